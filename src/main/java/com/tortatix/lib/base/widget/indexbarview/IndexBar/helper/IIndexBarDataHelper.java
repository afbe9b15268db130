package com.tortatix.lib.base.widget.indexbarview.IndexBar.helper;

import com.tortatix.lib.base.widget.indexbarview.IndexBar.bean.BaseIndexPinyinBean;

import java.util.List;

/**
 * Each step returns the helper itself, so the steps can be chained one after another on the same
 * source list.
 */
public interface IIndexBarDataHelper {


  /**
   * 汉字转换成拼音
   *
   * @param sourceDatas source datas
   * @return this
   */
  IIndexBarDataHelper convert(List<? extends BaseIndexPinyinBean> sourceDatas);


  /**
   * 填充排序
   *
   * @param sourceDatas source datas
   * @return this
   */
  IIndexBarDataHelper fillInexTag(List<? extends BaseIndexPinyinBean> sourceDatas);


  /**
   * 对原数据进行排序,通过比较器
   *
   * @param sourceDatas source datas
   * @return this
   */
  IIndexBarDataHelper sortSourceDatas(List<? extends BaseIndexPinyinBean> sourceDatas);

  /**
   * 获得Indexbar数据源
   *
   * @param baseIndexPinyinBeans 数据源
   * @param indexDataNoRepeat    indexBar的索引表（需要显示的），无重复
   * @return this
   */
  IIndexBarDataHelper getSortedIndexDatas(List<? extends BaseIndexPinyinBean> baseIndexPinyinBeans, List<String> indexDataNoRepeat);

}
