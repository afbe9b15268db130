/*
 * Shows a message body in a BaseWebView configured for the current account, and exposes that web
 * view to the consecutive scroller as its only scrolled view. refreshView uses the HTML part if
 * present, otherwise the text part, wraps it with WebViewUtil and loads it. The selection-action
 * callback either copies the selected text to the clipboard or turns it into a one-paragraph note
 * document opened in the note editor. Text zoom comes from the WMKV "key_text_size" value and is
 * reapplied through the activity's font-size callback.
 */
package com.tortatix.module.mail.read.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.model.mail.MessageContent;
import com.tortatix.lib.base.model.mail.note.NoteDetailVosBean;
import com.tortatix.lib.base.util.LogUtil;
import com.tortatix.lib.base.util.WebViewUtil;
import com.tortatix.lib.base.widget.consecutivescroller.IConsecutiveScroller;
import com.tortatix.lib.base.widget.webview.BaseWebView;
import com.tortatix.module.mail.R;
import com.tortatix.module.mail.read.ReadThreadActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 详情：显示邮件的正文区域
 */
public class MessageContentView extends LinearLayout implements IConsecutiveScroller {

  private BaseWebView webView;
  private ImageView mTagView;
  private ReadThreadActivity mReadThreadActivity;

  public MessageContentView(Context context) {
    super(context);
  }

  public MessageContentView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // The context must be a ReadThreadActivity. It is stored before initView because configure
    // needs its current account.
    mReadThreadActivity = (ReadThreadActivity) context;
    LayoutInflater.from(context).inflate(R.layout.mail_message_content, this);

    initView();
  }

  /**
   * 初始化
   */
  private void initView() {
    mTagView = findViewById(R.id.mail_tag_icon);
    webView = findViewById(R.id.webView);
    webView.configure(mReadThreadActivity.getCurrentAccount());
    webView.setActionSelectListener((action, content) -> {
      if ("复制".equals(action)) {
        ClipboardManager clipboard = (ClipboardManager) mReadThreadActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", content);
        clipboard.setPrimaryClip(clip);
      } else if ("存至便签".equals(action)) {
        if (TextUtils.isEmpty(content)) {
          return;
        }
        NoteDetailVosBean item = new NoteDetailVosBean();
        item.viewType = NoteDetailVosBean.ViewTypeNote;
        // This is a document with one paragraph holding one text node, and %s receives the escaped
        // selection.
        String strContent = "{\"type\":\"doc\",\"content\":[{\"type\":\"paragraph\",\"content\":[{\"type\":\"text\",\"text\":\"%s\"}]}]}";
        // escape the selected text so it stays a valid JSON string value
        String quoted = JSONObject.quote(content);
        // JSONObject.quote adds surrounding double quotes, which the substring drops because the
        // template already has them. For example, a"b quotes to "a\"b", and a\"b is inserted.
        String template = String.format(strContent, quoted.substring(1, quoted.length() - 1));
        item.content = template;
        // The summary is capped at 200 characters, while the subject keeps the full selection.
        item.summary = content.length() > 200 ? content.substring(0, 200) : content;
        item.subject = content;
        ARouter.getInstance()
                .build("/mail/WriteNoteAct")
                .withSerializable("k_note_item", item)
                .navigation(mReadThreadActivity);
      } else if ("存至便签".equals(action)) {
        LogUtil.e("zh9898", content);
      }
    });
    setTextSize();
    // The zoom is reapplied whenever the activity reports a font-size change.
    mReadThreadActivity.setFontSizeChangedCallback(() -> setTextSize());
  }

  private void setTextSize() {
    // The value is a percentage for setTextZoom, and the default of 100 means no scaling.
    int size = WMKV.getInt("key_text_size", 100);
    if (webView != null)
      webView.getSettings().setTextZoom(size);
  }

  public void refreshView(MessageContent content) {
    mTagView.setVisibility(GONE);
    // Requires that at least one of html or text is non-null.
    String body = (content.html != null ? content.html : content.text).content;
    boolean isHtml = content.html != null;
    body = WebViewUtil.wrapMessageContent(getContext(), mReadThreadActivity.getCurrentAccount(), body, isHtml);
    webView.loadHtmlContent(body);
  }

  public void setTagView(int tag) {
    mTagView.setVisibility(VISIBLE);
    mTagView.setImageResource(tag);
  }

  @Override
  public View getCurrentScrollerView() {
    return webView;
  }

  /**
   * Return scrolled views array.
   */
  @Override
  public List<View> getScrolledViews() {
    // The web view is the only view handed to the consecutive scroller.
    List<View> viewArray = new ArrayList<>();
    viewArray.add(webView);
    return viewArray;
  }

   public interface FontSizeChangedCallback {
    void onFontSizeChanged();
  }
}
