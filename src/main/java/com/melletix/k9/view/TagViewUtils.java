/*
 * Fills a container with label views for a mail's tags, showing at most two. Each tag string is
 * matched first against a fixed set of reserved codes, each with its own drawable, color and text,
 * and otherwise against the user's tags by name. A string that matches nothing is skipped and does
 * not count toward the limit. Each resolved style becomes a single-line text view with shortened
 * text.
 */
package com.melletix.k9.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortatix.lib.base.manager.MessageTagStyle;
import com.melletix.k9.mail.store.http.TagResult;
import com.melletix.k9.ui.R;
import com.melletix.k9.ui.folders.TagIconProvider;
import com.tortatix.lib.base.util.LayoutUtils;

import java.util.List;

public class TagViewUtils {

    /**
     * Existing children are removed first, so a reused container shows only the labels from this
     * call.
     */
    public static void setMailTags(ViewGroup viewContainer, List<TagResult.TagBean> userTag, List<String> tagsStrings) {
        viewContainer.removeAllViews();
        int i = 0;
        for (String tag : tagsStrings) {
            MessageTagStyle messageTagStyle;
            switch (tag) {
                case ":tt": // 工单
                    messageTagStyle = new MessageTagStyle(R.drawable.tag_task_mail,
                            viewContainer.getContext().getResources().getColor(R.color.tag_task_mail),
                            viewContainer.getContext().getString(R.string.task_mail));
                    break;
                case ":ta": // 流程
                    messageTagStyle = new MessageTagStyle(R.drawable.tag_normal_approval,
                            viewContainer.getContext().getResources().getColor(R.color.tag_normal_approval),
                            viewContainer.getContext().getString(R.string.workflow_mail));
                    break;
                case ":tl": // 请假
                    messageTagStyle = new MessageTagStyle(R.drawable.tag_leave_approval,
                            viewContainer.getContext().getResources().getColor(R.color.tag_leave_approval),
                            viewContainer.getContext().getString(R.string.ask_leave_mail));
                    break;
                case ":tr": // 周报
                    messageTagStyle = new MessageTagStyle(R.drawable.tag_weekly_report,
                            viewContainer.getContext().getResources().getColor(R.color.tag_weekly_report),
                            viewContainer.getContext().getString(R.string.week_report_mail));
                    break;
                case ":ask_join_team": // 加群
                    messageTagStyle = new MessageTagStyle(R.drawable.tag_join_group,
                            viewContainer.getContext().getResources().getColor(R.color.tag_join_group),
                            viewContainer.getContext().getString(R.string.ask_join_team));
                    break;
                // Any string outside the reserved codes is treated as a user tag name and may
                // resolve to null.
                default:
                    messageTagStyle = getUserTagStyle(viewContainer.getContext(), userTag, tag);
                    break;
            }

            if (messageTagStyle != null) {
                addMailTag(viewContainer.getContext(), viewContainer, messageTagStyle);
                i++;
            }

            // The counter grows only when a label was added, so unmatched strings don't use up the
            // two slots; the loop stops once two labels are shown.
            if (i >= 2) {
                break;
            }
        }
    }

    /**
     * Returns the style for the first user tag whose name equals the string, with background and
     * text color chosen by TagIconProvider from that tag's color; a null or empty list, an empty
     * string or no match gives null.
     */
    private static MessageTagStyle getUserTagStyle(Context context, List<TagResult.TagBean> userTag, String tagString) {
        MessageTagStyle messageTagStyle = null;
        if (userTag != null && !userTag.isEmpty()) {
            TagIconProvider tagIconProvider = new TagIconProvider(context.getResources());
            for (TagResult.TagBean tagBean : userTag) {
                if (!TextUtils.isEmpty(tagString) && tagString.equals(tagBean.name)) {
                    int tagBg = tagIconProvider.getTagBg(tagBean.color);
                    int tagTextColor = tagIconProvider.getTagTextColor(tagBean.color);
                    messageTagStyle = new MessageTagStyle(tagBg, tagTextColor, tagString);
                    break;
                }
            }
        }
        return messageTagStyle;
    }

    private static void addMailTag(Context context, ViewGroup viewContainer, MessageTagStyle messageTagStyle) {
        if (messageTagStyle == null) {
            return;
        }
        TextView textView = new TextView(context);
        textView.setTextAppearance(context, R.style.ListMessageTag);
        textView.setBackgroundResource(messageTagStyle.backGround);
        textView.setTextColor(messageTagStyle.textColor);
        String tagTextStr = messageTagStyle.text;
        // Text longer than four characters keeps its first four plus an ellipsis, so "Quarterly"
        // becomes "Quar..."; length counts UTF-16 units.
        if (tagTextStr.length() > 4) {
            tagTextStr = tagTextStr.substring(0, 4).concat("...");
        }
        textView.setText(tagTextStr);
        textView.setMaxLines(1);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutUtils.setViewMargin(textView, 0, 15, 0, 0);
        // setPadding takes raw pixels, so this padding does not scale with screen density.
        textView.setPadding(10, 5, 10, 5);
        viewContainer.addView(textView);
    }

}
