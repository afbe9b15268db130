/*
 * Builds HTML fragments for the bodies of several office-form mails: a weekly report, a task, an
 * approval, a leave request, an approval reply line and the quoted header of a replied message.
 * Each form builder wraps fixed Chinese labels and the caller's values in inline-styled section
 * and p tags, and joins the pieces in a fixed order with String.concat and a StringBuffer. No
 * state is kept between calls. Only the quoted-header builder passes its values through
 * escapeHtml; the other builders place their arguments in the markup as given.
 * assembleReplayForwardMessageContent puts a reply paragraph in front of a prepared original
 * block, and formatDateTime renders a Date by a caller-supplied pattern.
 */
package com.melletix.k9.activity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageTextUtils {
    /**
     * 获取工作周报邮件内容
     *
     * @param weekwork    周数
     * @param words1      本周完成工作
     * @param words2      本周工作总结
     * @param words3      下周工作计划
     * @param introdution 其他说明
     *
     * @return stringBuffer
     */
    public static StringBuffer processWeekMailText(String weekwork, String words1, String words2, String words3, String introdution) {
        // Each section is a 15px-spaced block with a bold title paragraph. Here the week text
        // itself is the title and nothing follows it. String.concat throws NullPointerException on
        // a null argument, so weekwork and every other parameter of this method must be non-null.
        String weekText = "<section style=\"margin-bottom:15px;font-size:14px;line-height:1.7;color:#4C4E54;\">".concat("<p style=\"font-size:14px;font-weight:500;color: #000024;margin:0 0 8px 0;\">").concat(weekwork).concat("</p>").concat("</section>");

        // words1 is appended right after the label paragraph with no wrapping tag, so any markup
        // it contains is rendered as part of the section body.
        String words1Text = "<section style=\"margin-bottom:15px;font-size:14px;line-height:1.7;color:#4C4E54;\">".concat("<p style=\"font-size:14px;font-weight:500;color: #000024;margin:0 0 8px 0;\">").concat("本周完成工作").concat("</P>").concat(words1).concat("</section>");

        String words2Text = "<section style=\"margin-bottom:15px;font-size:14px;line-height:1.7;color:#4C4E54;\">" .concat( "<p style=\"font-size:14px;font-weight:500;color: #000024;margin:0 0 8px 0;\">").concat("本周工作总结").concat("</p>").concat(words2).concat("</section>");

        String words3Text = "<section style=\"margin-bottom:15px;font-size:14px;line-height:1.7;color:#4C4E54;\">".concat("<p style=\"font-size:14px;font-weight:500;color: #000024;margin:0 0 8px 0;\">").concat("下周工作计划").concat("</p>").concat(words3).concat("</section>");

        String introductionText = "<section style=\"margin-bottom:15px;font-size:14px;line-height:1.7;color:#4C4E54;\">".concat("<p style=\"font-size:14px;font-weight:500;color: #000024;margin:0 0 8px 0;\">").concat("其它说明").concat("</p>").concat(introdution).concat("</section>");

        // The append order fixes the order in the mail: the large "weekly report" heading, then
        // the week, the work done, the summary, next week's plan and the other notes.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("<p style=\"margin:0; font-size:20px;font-weight:600;color: #4C4E54;\">工作周报").append("</P>")
                .append(weekText)
                .append(words1Text)
                .append(words2Text)
                .append(words3Text)
                .append(introductionText);

        // Returns the buffer itself rather than a String, so the caller can keep appending before
        // converting.
        return stringBuffer;
    }

    /**
     * 获取事务邮件内容
     *
     * @param dealLine  截止时间
     * @param taskBrief 任务内容
     *
     * @return stringBuffer
     */
    public static StringBuffer processTaskMailText(String dealLine, String taskBrief) {
        // The deadline is built as a bare label paragraph plus a separate margin-free value
        // paragraph, and is followed by the task section. That section holds the brief as raw
        // markup after its label.
        String dealLineText = "<p style=\"font-size:16px;font-weight:500;color: #4C4E54;margin:0 24px 8px 0;\">".concat("截止时间").concat("</p>");
        String dealLineValueText = "<p style=\"margin:0;\">".concat(dealLine).concat("</p>").concat("</section>");
        String taskBriefText = "<section style=\"margin-bottom:15px;font-size:14px;line-height:1.5;color:#4C4E54;\">".concat("<p style=\"font-size:16px;font-weight:500;color: #4C4E54;margin:0 24px 8px 0;\">").concat("任务内容").concat("</p>").concat(taskBrief).concat("</section>");

        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(dealLineText)
                .append(dealLineValueText)
                .append(taskBriefText);

        return stringBuffer;
    }

    /**
     * 获取审批邮件的内容
     *
     * @param workFlowCategory  审批类型
     * @param workFlowReason    审批内容
     *
     * @return stringBuffer
     */
    public static StringBuffer processWorkFlowMailText(String workFlowCategory, String workFlowReason) {
        // Both parts use the same layout: a 16px label paragraph followed by the caller's value,
        // inside a section. String.concat requires both values to be non-null.
        String category = "<section style=\"margin-bottom:15px;font-size:14px;line-height:1.5;color:#4C4E54;\">".concat("<p style=\"font-size:16px;font-weight:500;color: #4C4E54;margin:0 24px 8px 0;\">").concat("审批类型").concat("</p>").concat(workFlowCategory).concat("</section>");
        String reason = "<section style=\"margin-bottom:15px;font-size:14px;line-height:1.5;color:#4C4E54;\">".concat("<p style=\"font-size:16px;font-weight:500;color: #4C4E54;margin:0 24px 8px 0;\">").concat("审批内容").concat("</p>").concat(workFlowReason).concat("</section>");

        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(category)
                .append(reason);

        return stringBuffer;
    }

    /**
     * 获取请假单邮件内容
     *
     * @param leaveCategory  请假类型
     * @param startTime      开始时间
     * @param endTime        结束时间
     * @param leaveReason        请假原因
     *
     * @return stringBuffer
     */
    public static StringBuffer processLeaveApprovalMailText(String leaveCategory, String startTime, String endTime, String leaveReason) {
        // Category, start and end times are each wrapped in a margin-free paragraph of their own,
        // so each value sits on its own line under its label.
        String category = "<section style=\"margin-bottom:15px;font-size:14px;line-height:1.5;color:#4C4E54;\">".concat("<p style=\"font-size:16px;font-weight:500;color: #4C4E54;margin:0 24px 8px 0;\">").concat("请假类型").concat("</p>").concat("<p style=\"margin:0;\">").concat(leaveCategory).concat("</p>").concat("</section>");
        String start = "<section style=\"margin-bottom:15px;font-size:14px;line-height:1.5;color:#4C4E54;\">".concat("<p style=\"font-size:16px;font-weight:500;color: #4C4E54;margin:0 24px 8px 0;\">").concat("开始时间").concat("</p>").concat("<p style=\"margin:0;\">").concat(startTime).concat("</p>").concat("</section>");
        String end = "<section style=\"margin-bottom:15px;font-size:14px;line-height:1.5;color:#4C4E54;\">".concat("<p style=\"font-size:16px;font-weight:500;color: #4C4E54;margin:0 24px 8px 0;\">").concat("结束时间").concat("</p>").concat("<p style=\"margin:0;\">").concat(endTime).concat("</p>").concat("</section>");
        // Unlike the three sections above, the reason is placed inline in the label paragraph,
        // after a span with a 24px right margin that separates label and text.
        String reasonText = "<section style=\"margin-bottom:15px;font-size:14px;line-height:1.5;color:#4C4E54;\">".concat("<p style=\"font-size:16px;font-weight:500;color: #4C4E54;margin:0 24px 8px 0;\">").concat("<span style=\"margin-right:24px\">").concat("请假原因").concat("</span>").concat(leaveReason).concat("</p>").concat("</section>");

        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(category)
                .append(start)
                .append(end)
                .append(reasonText);

        return stringBuffer;
    }

    /**
     * 处理审批回复的邮件
     *
     * @param approveMessage 审批的情况
     * @param remark 审批的备注
     *
     * @return approveReplayForm
     */
    public static String processApprovalReplayMessage(boolean approveMessage,String remark){
        String approveReplayForm;
        // The flag picks only the prefix: true gives "approval passed:" and false gives "approval
        // rejected:". For example, (true, "ok") yields <p>审批已通过:ok</p><br><br><hr>. The two breaks
        // and the rule separate the reply from whatever follows, and a null remark makes concat
        // throw.
        if (approveMessage)
            approveReplayForm = "<p>审批已通过:".concat(remark).concat("</p><br><br><hr>");
        else
            approveReplayForm = "<p>审批已拒绝:".concat(remark).concat("</p><br><br><hr>");

        return approveReplayForm;
    }



    /**
     * 处理申请邮件的回复（普通的邮件）
     *
     * @param sender 发件人
     * @param receiver 收件人
     * @param toCC    抄送人
     * @param sendDate 发邮件的日期
     * @param theme    主题
     *
     * @return normalApproveReplayForm
     */
    public static String processNormalReplayMessage(String sender, String receiver, String toCC, String sendDate, String theme) {
        StringBuffer stringBuffer = new StringBuffer();

        // Emits a bold "original message" title, then a grey quote block with rows for sender,
        // send time, recipient, CC and subject. Every value goes through escapeHtml; a null value
        // comes back as null and string + turns it into the text "null". The string ends by
        // opening another blockquote that it does not close, so content appended after it appears
        // inside that quote.
        return stringBuffer
                .append("<br> <blockquote  class=\"ReferenceQuote\" style=\"padding:0;margin:0;\"><b style=\"font-size: 12px;color: #111112;\">------------------ 原始邮件 ------------------</b></blockquote>" +
                        "<blockquote class=\"ReferenceQuote\" style=\"padding:8px;margin:0;background: #F0F0F0;\">" +
                        "<div><b style=\"font-size: 12px;color: #4C4E54;\">发  件 人：</b><span id=\"rc_from\" style=\"font-size: 12px;color: #000024;line-height: 17px;\">" + escapeHtml(sender) + "</span></div>" +
                        "<div><b style=\"font-size: 12px;color: #4C4E54;\">发送时间：</b><span id=\"rc_senttime\" style=\"font-size: 12px;color: #000024;line-height: 17px;\">" +  escapeHtml(sendDate) + "</span></div>" +
                        "<div><b style=\"font-size: 12px;color: #4C4E54;\">收  件 人：</b><span style=\"font-size: 12px;color: #000024;line-height: 17px;\">" + escapeHtml(receiver) + "</span></div>" +
                        "<div><b style=\"font-size: 12px;color: #4C4E54;\">抄      送：</b><span style=\"font-size: 12px;color: #000024;line-height: 17px;\">" + escapeHtml(toCC) + "</span></div>" +
                        "<div><b style=\"font-size: 12px;color: #4C4E54;\">主      题：</b><span id=\"rc_senttime\"  style=\"font-size: 12px;color: #000024;line-height: 17px;\">" +  escapeHtml(theme) + "</span></div>" +
                        "</blockquote><blockquote class=\"ReferenceQuote\" style=\"padding:0;margin:0;\"><br>")
                .toString();
    }

    /**
     * 组装回复的邮件和原邮件的内容
     *
     * @param   replayMessage 回复的内容
     * @param   originMessageFormat  原邮件的内容
     *
     * @return 组装后的邮件内容
     */
    public static String assembleReplayForwardMessageContent(String replayMessage, String originMessageFormat){
        StringBuffer stringBuffer;

        stringBuffer = new StringBuffer();
        // The reply goes into a margin-free paragraph ending in a line break, and the original
        // block is appended unchanged after it. With a null argument, StringBuffer.append writes
        // the text "null" instead of failing.
        stringBuffer.append("<p style=\"margin:0;\">").append(replayMessage).append("<br></p>")
                .append(originMessageFormat);

        return stringBuffer.toString();
    }

    /**
     * Replaces the five HTML-special characters with entities and copies the others as they are,
     * so Tom & "Jerry" becomes Tom &amp; &quot;Jerry&quot;. Null input returns null rather than
     * throwing.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        // The capacity is only a starting size; the builder grows when entities make the output
        // longer than the input.
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Each character is handled exactly once, so text that already holds an entity is
            // escaped again; for example, &lt; becomes &amp;lt;.
            switch (c) {
                case '<': builder.append("&lt;"); break;
                case '>': builder.append("&gt;"); break;
                case '&': builder.append("&amp;"); break;
                case '"': builder.append("&quot;"); break;
                case '\'': builder.append("&#39;"); break;
                default: builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Formats with the default locale and time zone; a pattern SimpleDateFormat cannot parse
     * throws IllegalArgumentException.
     */
    public static String formatDateTime(Date date, String pattern) {
        SimpleDateFormat simpleDateFormat;

        // A new formatter is created on every call, so no SimpleDateFormat instance is ever shared
        // between threads.
        simpleDateFormat = new SimpleDateFormat(pattern);

        return simpleDateFormat.format(date);
    }
}
