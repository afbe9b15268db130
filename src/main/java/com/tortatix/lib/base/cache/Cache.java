package com.tortatix.lib.base.cache;

/***
 描述：缓存接口。
 */
public interface Cache<K,V> {

    /***
     * 保存缓存
     * @param key key
     * @param value value
     */
    void save(K key,V value);

    /***
     * 获取缓存
     * @param key key
     * @return V value
     */
    V get(K key);

    /***
     * 移除缓存
     * @param key key
     * @return 返回缓存需要移除的缓存data
     */
    V remove(K key);

}
