/*
 * Builds HTML fragments for outgoing mail bodies: weekly reports, tasks, approvals, leave
 * requests, approval replies and the quoted header of a reply or forward. Each method wraps its
 * arguments in inline-styled section, p, span, div or blockquote markup with fixed Chinese labels
 * and returns the result for the caller to send or extend. Only the reply header HTML-escapes its
 * values; every other method inserts its arguments verbatim, so any markup they hold is kept.
 * assembleReplayForwardMessageContent joins a typed reply to the main content, and formatDateTime
 * formats a date with a pattern.
 */
package com.tortatix.module.mail.compose;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageContentUtils {

    /**
     * Produces a large 工作周报 (weekly report) heading followed by five blocks in a fixed order: the
     * description, completed work, summary, next-week plan and other notes. A StringBuffer is
     * returned so callers can keep appending.
     */
    public static StringBuffer processWeekMailText(String descText, String finishedWork, String summaryText, String nextPlan, String explainInfo) {

        StringBuffer builder = new StringBuffer();

        String paragraph = "<section style=\"margin-bottom:15px;font-size:14px;line-height:1.7;color:#4C4E54;\">";
        String endParagraph = "</section>";

        String titleStyle = "<p style=\"font-size:14px;font-weight:500;color: #000024;margin:0 0 8px 0;\">";
        String endTitle = "</p>";

        String finalElement = "</section>";
        // The description block has no label; descText itself becomes the bold title line inside
        // its section.
        descText = paragraph.concat(titleStyle).concat(descText).concat(endTitle).concat(endParagraph);

        // Each remaining block follows one pattern: section open, bold label paragraph, the
        // caller's text, then section close. For example, finishedWork "A" becomes section + title
        // p + 本周完成工作 + closing P + "A" + closing section.
        finishedWork = paragraph.concat(titleStyle).concat("本周完成工作").concat("</P>").concat(finishedWork).concat(finalElement);

        summaryText = paragraph.concat(titleStyle).concat("本周工作总结").concat(endTitle).concat(summaryText).concat(finalElement);

        nextPlan = paragraph.concat(titleStyle).concat("下周工作计划").concat(endTitle).concat(nextPlan).concat(finalElement);

        explainInfo = paragraph.concat(titleStyle).concat("其它说明").concat(endTitle).concat(explainInfo).concat(finalElement);

        String descTMEL = "<p style=\"margin:0; font-size:20px;font-weight:600;color: #4C4E54;\">工作周报</P>";

        builder.append(descTMEL).append(descText).append(finishedWork).append(summaryText).append(nextPlan).append(explainInfo);

        return builder;
    }

    /*
     * 处理任务邮件
     */
    public static StringBuffer processTaskMailText(String issuedTime, String descText) {

        // Produces a 截止时间 (deadline) label paragraph, the time in a margin-free paragraph, then a
        // section headed 任务内容 (task content) holding descText.
        StringBuffer builder = new StringBuffer();

        String paragraph = "<p style=\"font-size:16px;font-weight:500;color: #4C4E54;margin:0 24px 8px 0;\">";
        String endParagraph = "</p>";

        String subParagraph = "<p style=\"margin:0;\">";
        String subEndParagraph = "</p>";

        String head = paragraph.concat("截止时间").concat(endParagraph);

        String finalElement = subEndParagraph.concat("</section>");
        // finalElement closes the time paragraph and then emits a closing section tag right after
        // it.
        issuedTime = subParagraph.concat(issuedTime).concat(finalElement);


        // titleStyle opens a section and the label paragraph in one string, so each use begins a
        // new labelled block.
        String titleStyle = "<section style=\"margin-bottom:15px;font-size:14px;line-height:1.5;color:#4C4E54;\">".concat(paragraph);
        descText = titleStyle.concat("任务内容").concat(endParagraph).concat(descText).concat("</section>");

        builder.append(head).append(issuedTime).append(descText);

        return builder;
    }

    /*
     * 处理审批邮件
     */
    public static StringBuffer processWorkFlowMailText(String wmlType, String descText) {

        StringBuffer builder = new StringBuffer();

        // paragraph opens both a section and a label paragraph. Each block below closes the label
        // with subParagraph, adds the value, then closes the section.
        String paragraph = "<section style=\"margin-bottom:15px;font-size:14px;line-height:1.5;color:#4C4E54;\">".concat("<p style=\"font-size:16px;font-weight:500;color: #4C4E54;margin:0 24px 8px 0;\">");
        String endParagraph = "</section>";
        String subParagraph = "</p>";

        // For example, wmlType "X" yields the opening markup + 审批类型 + closing p + "X" + closing
        // section.
        String wmlTypeText = paragraph.concat("审批类型").concat(subParagraph).concat(wmlType).concat(endParagraph);

        String descTmlText = paragraph.concat("审批内容").concat(subParagraph).concat(descText).concat(endParagraph);

        builder.append(wmlTypeText).append(descTmlText);

        return builder;
    }

    /**
     * 处理请假审批
     */
    public static StringBuffer processLeaveApprovalMailText(String wmlTypeText, String startTimeText, String endTimeText, String descText) {

        StringBuffer builder = new StringBuffer();

        // Each leave field becomes one section: a label paragraph, then the value in its own
        // margin-free paragraph.
        String paragraph = "<section style=\"margin-bottom:15px;font-size:14px;line-height:1.5;color:#4C4E54;\">".concat("<p style=\"font-size:16px;font-weight:500;color: #4C4E54;margin:0 24px 8px 0;\">");
        String subParagraph = "</p>";
        String endParagraph = "</section>";
        String subTemp = "<p style=\"margin:0;\">";

        // The order of closing tags matters: the first subParagraph closes the label and the
        // second closes the value paragraph before the section ends.
        String wmlTypeTempText = paragraph.concat("请假类型").concat(subParagraph).concat(subTemp).concat(wmlTypeText).concat(subParagraph).concat(endParagraph);

        String startTimeTempText = paragraph.concat("开始时间").concat(subParagraph).concat(subTemp).concat(startTimeText).concat(subParagraph).concat(endParagraph);

        String endTimeTempText = paragraph.concat("结束时间").concat(subParagraph).concat(subTemp).concat(endTimeText).concat(subParagraph).concat(endParagraph);

        // The reason is laid out differently from the other fields: the 请假原因 label sits in a
        // right-margined span inside the label paragraph, and descText follows in that same
        // paragraph.
        String descTmlText = paragraph.concat("<span style=\"margin-right:24px\">").concat("请假原因").concat("</span>").concat(descText).concat(subParagraph).concat(endParagraph);

        builder.append(wmlTypeTempText).append(startTimeTempText).append(endTimeTempText).append(descTmlText);

        return builder;
    }

    /**
     * 处理审批回复邮件的内容
     */
    public static String processApprovalReplayMessage(boolean isPass, String time) {
        // Only the label differs between the two branches: 审批已通过 (approved) or 审批已拒绝 (rejected).
        // The time follows after a colon, then two line breaks and a horizontal rule.
        if (isPass) {
            return "<p>审批已通过:".concat(time).concat("</p>").concat("<br>").concat("<br>").concat("<hr>");
        } else {
            return "<p>审批已拒绝:".concat(time).concat("</p>").concat("<br>").concat("<br>").concat("<hr>");
        }
    }

    /**
     * 处理回复邮件
     */
    public static String processNormalReplayMessage(String from, String to, String cc, String backTime, String subject) {

        StringBuffer builder = new StringBuffer();

        // The leading blockquote holds only the bold 原始邮件 (original message) divider, and subHead
        // closes it.
        String head = "<br> <blockquote  class=\"ReferenceQuote\" style=\"padding:0;margin:0;\">";
        String endHead = "</blockquote>";
        String subHead = "<b style=\"font-size: 12px;color: #111112;\">------------------ 原始邮件 ------------------</b>".concat(endHead);

        String tag = "<b style=\"font-size: 12px;color: #4C4E54;\">";
        String endTag = "</b>";
        String spanStyle = "style=\"font-size: 12px;color: #000024;line-height: 17px;\">";
        String temp = "<span ".concat(spanStyle);
        String endTemp = "</span>";

        String divHead = "<blockquote class=\"ReferenceQuote\" style=\"padding:8px;margin:0;background: #F0F0F0;\">";
        String divEndHead = "</blockquote>";

        String headTag = "<div>";
        String headEndTag = "</div>";

        // Each header row is a div with a bold label and a styled span. The value passes through
        // TextUtils.htmlEncode, so characters such as < or & in an address or subject show up as
        // text rather than markup.
        String fromName = headTag.concat(tag).concat("发  件 人：").concat(endTag).concat("<span id=\"rc_from\" ").concat(spanStyle).concat(TextUtils.htmlEncode(from)).concat(endTemp).concat(headEndTag);
        String backTimeName = headTag.concat(tag).concat("发送时间：").concat(endTag).concat("<span id=\"rc_senttime\" ").concat(spanStyle).concat(TextUtils.htmlEncode(backTime)).concat(endTemp).concat(headEndTag);
        String toUserName = headTag.concat(tag).concat("收  件 人：").concat(endTag).concat(temp).concat(TextUtils.htmlEncode(to)).concat(endTemp).concat(headEndTag);
        String ccName = headTag.concat(tag).concat("抄      送：").concat(endTag).concat(temp).concat(TextUtils.htmlEncode(cc)).concat(endTemp).concat(headEndTag);
        String subjectName = headTag.concat(tag).concat("主      题：").concat(endTag).concat("<span id=\"rc_senttime\"  ").concat(spanStyle).concat(TextUtils.htmlEncode(subject)).concat(endTemp).concat(headEndTag);
        // The five rows sit in a grey padded blockquote in this order: from, sent time, to, cc,
        // subject.
        String headTempMessage = divHead.concat(fromName).concat(backTimeName).concat(toUserName).concat(ccName).concat(subjectName).concat(divEndHead);
        // This last blockquote is opened but not closed here, so anything the caller appends after
        // the returned string lands inside it.
        String endTemMassage = "<blockquote class=\"ReferenceQuote\" style=\"padding:0;margin:0;\">".concat("<br>");
        builder.append(head).append(subHead).append(headTempMessage).append(endTemMassage);
        return builder.toString();
    }


    /**
     * 合并回复邮件内容和内容mainContent
     */
    public static String assembleReplayForwardMessageContent(String replayMessage, String mainContent) {
        //回复编辑框中换成文字做一个p标签包裹
        StringBuffer buffer = new StringBuffer();
        // The reply text goes into a margin-free paragraph ended by a line break and a closing p,
        // and mainContent follows after it. For example, "Hi" and "X" give the opening p + "Hi" +
        // line break + closing p + "X".
        String head = "<p style=\"margin:0;\">";
        head = buffer.append(head).append(replayMessage).toString();
        String footer = "<br></p>";
        buffer = new StringBuffer();
        buffer.append(head).append(footer);
        mainContent = buffer.append(mainContent).toString();

        return mainContent;
    }

    public static String formatDateTime(Date date, String pattern) {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // calls. It uses the default locale, and an invalid pattern throws
        // IllegalArgumentException.
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        return formatter.format(date);
    }

}
