/*
 * Builds HTML fragments used as mail bodies: weekly report, task, approval and leave templates, a
 * reply header quoting an original message, and blank compose bodies that end in either the user's
 * signature or a fixed footer line. Every method is static and keeps no state. Each one joins
 * inline-styled section and paragraph markup around its arguments and returns a StringBuffer or
 * String. Most arguments are inserted verbatim, so any markup in them stays markup and a null
 * argument shows up as the text "null"; only the reply header escapes its values. A
 * date-formatting helper and a feedback body carrying device and app version details sit
 * alongside.
 */
package com.tortatix.lib.base.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageTextUtils {

	/**
	 * 拼接周报邮件模板
	 * */
	public static StringBuffer processWeekMailText(String date, String doneWork, String plan, String otherText){
		// Each of the four blocks is a section with a heading paragraph followed by its value; the
		// date block uses the date itself as its heading. The blocks are appended after a large
		// title paragraph in the order date, done work, plan, other notes.
		String DateMail = "<section style=\"margin-bottom:15px;font-size:14px;line-height:1.7;color:#4C4E54;\">"
				+ "<p style=\"font-size:14px;font-weight:500;color: #000024;margin:0 0 8px 0;\">" + date + "</p>" + "</section>";
		String DoneWorkMail = "<section style=\"margin-bottom:15px;font-size:14px;line-height:1.7;color:#4C4E54;\">"
				+ "<p style=\"font-size:14px;font-weight:500;color: #000024;margin:0 0 8px 0;\">" + "本周完成工作" + "</P>" + doneWork + "</section>";
		String PlanMail = "<section style=\"margin-bottom:15px;font-size:14px;line-height:1.7;color:#4C4E54;\">"
				+ "<p style=\"font-size:14px;font-weight:500;color: #000024;margin:0 0 8px 0;\">" + "下周工作计划" + "</p>" + plan + "</section>";
		String ortherMail = "<section style=\"margin-bottom:15px;font-size:14px;line-height:1.7;color:#4C4E54;\">"
				+ "<p style=\"font-size:14px;font-weight:500;color: #000024;margin:0 0 8px 0;\">" + "其它说明" + "</p>" + otherText + "</section>";
		StringBuffer result = new StringBuffer();
		result.append("<p style=\"margin:0; font-size:20px;font-weight:600;color: #4C4E54;\">周报</P>").append(DateMail).append(DoneWorkMail).append(PlanMail).append(ortherMail);
		return result;
	}
	/**
	 * 拼接任务邮件模板
	 * */
	public static StringBuffer processTaskMailText(String endTime, String content){
		// The content section is appended first and the deadline heading and value last; the line
		// break after the content section separates the two.
		String TimeMail = "<p style=\"font-size:16px;font-weight:bold;color: #4C4E54;margin:0 24px 8px 0;\">" + "截止时间" + "</p>";
		String TimeMail2 = "<p style=\"margin:0;\">"+endTime+"</p>" + "</section>";
		String content1 = "<section style=\"margin-bottom:15px;font-size:14px;line-height:1.5;color:#4C4E54;\">"
				+ "<p style=\"font-size:16px;font-weight:bold;color: #4C4E54;margin:0 24px 8px 0;\">" + "任务内容" + "</p>" + content + "</section><br/>";
		StringBuffer result = new StringBuffer();
		result.append(content1).append(TimeMail).append(TimeMail2);
		return result;
	}
	/**
	 * 拼接工作流邮件模板
	 * */
	public static StringBuffer processWorkFlowMailText(String type,String content){
		// Holds two sections in one string, the approval type and then the approval content, each
		// placed unwrapped after its fixed heading paragraph.
		String contentMail = "<section style=\"margin-bottom:15px;font-size:14px;line-height:1.5;color:#4C4E54;\">"
				+ "<p style=\"font-size:16px;font-weight:500;color: #4C4E54;margin:0 24px 8px 0;\">" + "审批类型" + "</p>" + type + "</section>"
				+ "<section style=\"margin-bottom:15px;font-size:14px;line-height:1.5;color:#4C4E54;\">"
				+ "<p style=\"font-size:16px;font-weight:500;color: #4C4E54;margin:0 24px 8px 0;\">" + "审批内容" + "</p>" +  content +"</section>";

		StringBuffer result = new StringBuffer();
		result.append(contentMail);
		return result;
	}

	/**
	 * Builds four sections in fixed order: type, start time, end time and reason. The first three
	 * wrap their value in its own unstyled paragraph, while the reason shares the heading
	 * paragraph and is set off by a span with a right margin.
	 */
	public static StringBuffer processLeaveApprovalMailText(String type,String statartTime,String stopTime,String reason){
		String TypeMail = "<section style=\"margin-bottom:15px;font-size:14px;line-height:1.5;color:#4C4E54;\">"
				+ "<p style=\"font-size:16px;font-weight:500;color: #4C4E54;margin:0 24px 8px 0;\">" + "审批类型" + "</p>"+ "<p style=\"margin:0;\">"
				+ type +"</p>" + "</section>";

		String StartMail = "<section style=\"margin-bottom:15px;font-size:14px;line-height:1.5;color:#4C4E54;\">"
				+ "<p style=\"font-size:16px;font-weight:500;color: #4C4E54;margin:0 24px 8px 0;\">" + "开始时间" + "</p>"+ "<p style=\"margin:0;\">"
				+ statartTime + "</p>"+ "</section>";

		String StopMail = "<section style=\"margin-bottom:15px;font-size:14px;line-height:1.5;color:#4C4E54;\">"
				+ "<p style=\"font-size:16px;font-weight:500;color: #4C4E54;margin:0 24px 8px 0;\">" + "结束时间" + "</p>"+ "<p style=\"margin:0;\">"
				+ stopTime +"</p>" + "</section>";

		String ReasonMail = "<section style=\"margin-bottom:15px;font-size:14px;line-height:1.5;color:#4C4E54;\">"
				+ "<p style=\"font-size:16px;font-weight:500;color: #4C4E54;margin:0 24px 8px 0;\">"
				+ "<span style=\"margin-right:24px\">" + "请假原因" + "</span>"
				+ reason +"</p>" + "</section>";

		StringBuffer result = new StringBuffer();
		result.append(TypeMail).append(StartMail).append(StopMail).append(ReasonMail);
		return result;
	}

	/**
	 * The flag picks the approved or rejected label put before the content; two breaks and a
	 * horizontal rule then separate it from whatever follows.
	 */
	public static String processApprovalReplayMessage(boolean approval,String content){
		if (approval) {
			return "<p>审批已通过:" + content + "</p><br><br><hr>";
		}else {
			return "<p>审批已拒绝:" + content + "</p><br><br><hr>";
		}
	}
	/**
	 * 拼接普通邮件回复信息
	 *
	 * @param fromStr   原邮件发件人
	 * @param toStr     原邮件收件人
	 * @param cc        原邮件抄送
	 * @param sendTime  原邮件发送时间
	 * @param mailTitle 原邮件主题
	 * @param singInfo  签名信息
	 * @return
	 */
	public static String processNormalReplayMessage(String fromStr,String toStr, String cc, String sendTime, String mailTitle, String singInfo) {
		// Null and empty signatures both become an empty string, so nothing, not even the text
		// "null", is printed between the two breaks below.
		if (TextUtils.isEmpty(singInfo)) {
			singInfo = "";
		}
		StringBuffer buffer = new StringBuffer();
		// Four empty zero-margin paragraphs and a break leave blank space above the signature.
		buffer.append("<p style=\"margin:0;\"></p>");
		buffer.append("<p style=\"margin:0;\"></p>");
		buffer.append("<p style=\"margin:0;\"></p>");
		buffer.append("<p style=\"margin:0;\"></p>");
		buffer.append("<br>");
		buffer.append(singInfo);
		buffer.append("<br>");
		// A bold divider line marks where the quoted original message begins.
		buffer.append(" <blockquote  class=\"ReferenceQuote\" style=\"padding:0;margin:0;\">")
				.append("<b style=\"font-size: 12px;color: #111112;\">------------------ 原始邮件 ------------------</b>")
				.append("</blockquote>");
		// Header block for the original mail. Sender and recipient lists only have angle brackets
		// replaced, so a name followed by an address in brackets stays visible. Send time, cc and
		// subject go through TextUtils.htmlEncode, which also escapes ampersands and quotes. Empty
		// values pass through unchanged: an empty field renders as nothing and a null one as the
		// text "null".
		buffer.append("<blockquote class=\"ReferenceQuote\" style=\"padding:8px;margin:0;background: #F0F0F0;\">")
				.append("<div><b style=\"font-size: 12px;color: #4C4E54;\">发  件 人：</b><span id=\"rc_from\" style=\"font-size: 12px;color: #000024;line-height: 17px;\">")
				.append(!TextUtils.isEmpty(fromStr)?(fromStr.replaceAll("<","&lt;").replaceAll(">","&gt;")):fromStr)
				.append("</span></div>")
				.append("<div><b style=\"font-size: 12px;color: #4C4E54;\">发送时间：</b><span id=\"rc_senttime\" style=\"font-size: 12px;color: #000024;line-height: 17px;\">")
				.append(!TextUtils.isEmpty(sendTime)?TextUtils.htmlEncode(sendTime):sendTime)
				.append("</span></div>")
				.append("<div><b style=\"font-size: 12px;color: #4C4E54;\">收  件 人：</b>")
				.append("<span style=\"font-size: 12px;color: #000024;line-height: 17px;\">")
				.append(!TextUtils.isEmpty(toStr)?(toStr.replaceAll("<","&lt;").replaceAll(">","&gt;")):toStr)
				.append("</span></div>")
				.append("<div><b style=\"font-size: 12px;color: #4C4E54;\">抄      送：</b>")
				.append("<span style=\"font-size: 12px;color: #000024;line-height: 17px;\">")
				.append(!TextUtils.isEmpty(cc)?TextUtils.htmlEncode(cc):cc)
				.append("</span></div>")
				.append("<div><b style=\"font-size: 12px;color: #4C4E54;\">主      题：</b><span id=\"rc_senttime\"  style=\"font-size: 12px;color: #000024;line-height: 17px;\">")
				.append(!TextUtils.isEmpty(mailTitle)?TextUtils.htmlEncode(mailTitle):mailTitle)
				.append("</span></div>")
				.append("</blockquote>");
		// The result ends inside a newly opened quote block after a break, so text the caller
		// appends to the returned string lands within that block.
		buffer.append("<blockquote class=\"ReferenceQuote\" style=\"padding:0;margin:0;\">")
				.append("<br>");

		return buffer.toString();
	}

	/**
	 * 邮件回复和转发，拼接邮件内容
	 *
	 * @param newMailContent 邮件内容
	 * @return
	 */
	public static String assembleReplayForwardMessageContent(String newMailContent) {
		// Four line breaks put empty space above the supplied content; null content becomes the
		// text "null".
		StringBuffer buffer = new StringBuffer().append("<br/><br/><br/><br/>")
				.append(newMailContent);
		return buffer.toString();
	}


	/**
	 * 新邮件拼接
	 * */
	public static String assembleEmptyMessageWithSignature(String signature) {
			// Both branches start with eight breaks and five empty paragraphs. Without a
			// signature, the footer line is added in a colour passed through String.format's %s.
			// With one, the signature is wrapped in a div with id spnEditorSign, followed by two
			// empty paragraphs.
			StringBuffer buffer = new StringBuffer();
		if (TextUtils.isEmpty(signature)) {
			buffer.append(String.format("<br/><br/><br/><br/><br/><br/><br/><br/>" +
							"<p style=\"margin:0;\"></p>" +
							"<p style=\"margin:0;\"></p>" +
							"<p style=\"margin:0;\"></p>" +
							"<p style=\"margin:0;\"></p>" +
							"<p style=\"margin:0;\"></p>" +
							"<div><b style=\"font-size:16px; color:%s\">\n" +
							"邮件来自完美邮箱APP</b></div>", "#111112"));
		} else {
			buffer.append("<br/><br/><br/><br/><br/><br/><br/><br/>" +
					"<p style=\"margin:0;\"></p>" +
					"<p style=\"margin:0;\"></p>" +
					"<p style=\"margin:0;\"></p>" +
					"<p style=\"margin:0;\"></p>" +
					"<p style=\"margin:0;\"></p>" +
					"<div id=\"spnEditorSign\">");
			buffer.append(signature);
			buffer.append("</div><p style=\"margin:0;\"></p>" +
					"<p style=\"margin:0;\"></p>");
		}
		return buffer.toString();

	}


	/**
	 * 下面是用于邮件编辑时，拼接不同模板
	 *
	 * @param noteConent 笔记内容
	 * @param signature  签名信息
	 * @return
	 */

	public static String assembleNoteContentWithSignature(String noteConent, String signature) {
		StringBuffer buffer = new StringBuffer();
		// Note content, when present, comes first. The rest matches
		// assembleEmptyMessageWithSignature, so a null or empty note yields exactly that method's
		// output.
		if (!TextUtils.isEmpty(noteConent)) {
			buffer.append(noteConent);
		}
		if (TextUtils.isEmpty(signature)) {
			buffer.append(String.format("<br/><br/><br/><br/><br/><br/><br/><br/>" +
							"<p style=\"margin:0;\"></p>" +
							"<p style=\"margin:0;\"></p>" +
							"<p style=\"margin:0;\"></p>" +
							"<p style=\"margin:0;\"></p>" +
							"<p style=\"margin:0;\"></p>" +
							"<div><b style=\"font-size:16px; color:%s\">\n" +
							"邮件来自完美邮箱APP</b></div>", "#111112"));
		} else {
			buffer.append("<br/><br/><br/><br/><br/><br/><br/><br/>" +
					"<p style=\"margin:0;\"></p>" +
					"<p style=\"margin:0;\"></p>" +
					"<p style=\"margin:0;\"></p>" +
					"<p style=\"margin:0;\"></p>" +
					"<p style=\"margin:0;\"></p>" +
					"<div id=\"spnEditorSign\">");
			buffer.append(signature);
			buffer.append("</div><p style=\"margin:0;\"></p>" +
					"<p style=\"margin:0;\"></p>");
		}
		return buffer.toString();
	}

	/**
	 * 拼接组内消息邮件，空邮件
	 *
	 * @param signature
	 * @return
	 */
	public static String assembleTeamMessageWithSignature(String signature) {
		// Uses the same two branches as assembleEmptyMessageWithSignature but has no leading line
		// breaks and starts straight at the five empty paragraphs.
		StringBuffer buffer = new StringBuffer();
		if (TextUtils.isEmpty(signature)) {
			buffer.append(String.format("<p style=\"margin:0;\"></p>" +
					"<p style=\"margin:0;\"></p>" +
					"<p style=\"margin:0;\"></p>" +
					"<p style=\"margin:0;\"></p>" +
					"<p style=\"margin:0;\"></p>" +
					"<div><b style=\"font-size:16px; color:%s\">\n" +
					"邮件来自完美邮箱APP</b></div>", "#111112"));
		} else {
			buffer.append("<p style=\"margin:0;\"></p>" +
					"<p style=\"margin:0;\"></p>" +
					"<p style=\"margin:0;\"></p>" +
					"<p style=\"margin:0;\"></p>" +
					"<p style=\"margin:0;\"></p>" +
					"<div id=\"spnEditorSign\">");
			buffer.append(signature);
			buffer.append("</div><p style=\"margin:0;\"></p>" +
					"<p style=\"margin:0;\"></p>");
		}
		return buffer.toString();
	}

	/**
	 * 拼接意见反馈 空邮件
	 *
	 * @param signature
	 * @return
	 */
	public static String assembleFeedBackMessageWithSignature(String signature) {
		// Same as assembleEmptyMessageWithSignature, except that only two line breaks lead the
		// body instead of eight.
		StringBuffer buffer = new StringBuffer();
		if (TextUtils.isEmpty(signature)) {
			buffer.append(String.format("<br/><br/>" +
					"<p style=\"margin:0;\"></p>" +
					"<p style=\"margin:0;\"></p>" +
					"<p style=\"margin:0;\"></p>" +
					"<p style=\"margin:0;\"></p>" +
					"<p style=\"margin:0;\"></p>" +
					"<div><b style=\"font-size:16px; color:%s\">\n" +
					"邮件来自完美邮箱APP</b></div>", "#111112"));
		} else {
			buffer.append("<br/><br/>" +
					"<p style=\"margin:0;\"></p>" +
					"<p style=\"margin:0;\"></p>" +
					"<p style=\"margin:0;\"></p>" +
					"<p style=\"margin:0;\"></p>" +
					"<p style=\"margin:0;\"></p>" +
					"<div id=\"spnEditorSign\">");
			buffer.append(signature);
			buffer.append("</div><p style=\"margin:0;\"></p>" +
					"<p style=\"margin:0;\"></p>");
		}
		return buffer.toString();
	}


	/**
	 * 时间转换
	 * @param date
	 * @param pattern   坑：大写 MM 代表月份 分钟使用 小写 mm
	 * @return
	 */
	public static String formatDateTime(Date date, String pattern) {
		// A null date gives an empty string rather than an exception. A new SimpleDateFormat with
		// the default locale and time zone is built on every call, so no formatter is shared
		// between threads; an invalid pattern makes its constructor throw
		// IllegalArgumentException. With "yyyy-MM-dd HH:mm", MM gives the month and mm the
		// minutes, while "yyyy-mm-dd" would print minutes where the month should be.
		if (date == null) {
			return "";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(date);
	}

	/**
	 * 拼接意见反馈邮件内容
	 * */
	public static String assembleFeedBackMessageContent(Context context,String signature){
		StringBuffer buffer = new StringBuffer();
		String Brand = Build.BRAND;//手机品牌
		String Model = Build.MODEL;//手机型号
		String Version = Build.VERSION.RELEASE;//Android系统版本号
		String versionName = AppUtil.getAppVersionName(context);//获取应用程序版本
		// Joins device and app details as brand;model,release;appVersion, for example B;M,R;V for
		// brand B, model M, release R and app version V. String.concat throws NullPointerException
		// on a null argument, so a null version name fails here.
		String SystemInfo = Brand.concat(";").concat(Model).concat(",").concat(Version).concat(";").concat(versionName);
		// Both branches print the same blank lines, a prompt line and the device info; only the
		// signature branch adds the spnEditorSign div. Unlike the other blank bodies, no footer
		// line is added when the signature is empty.
		if (TextUtils.isEmpty(signature)) {
			buffer.append("<br/><br/><br/><br/><br/><br/>" +
					"<p style=\"margin:0;\"></p>" +
					"<p style=\"margin:0;\"></p>" +
					"<p style=\"margin:0;\"></p>" +
					"<p style=\"margin:0;\"></p>" +
					"<p style=\"margin:0;\"></p>" +
					"<p style=\"margin:0;\"></p>" +
					"<p style=\"margin:0;\">以下信息帮助我们定位问题:</p>" +
					"<p style=\"margin:0;\">" + SystemInfo + "</p>" +
					"<p style=\"margin:0;\"></p>" +
					"<p style=\"margin:0;\"></p>");
		} else {
			buffer.append("<br/><br/><br/><br/><br/><br/>" +
					"<p style=\"margin:0;\"></p>" +
					"<p style=\"margin:0;\"></p>" +
					"<p style=\"margin:0;\"></p>" +
					"<p style=\"margin:0;\"></p>" +
					"<p style=\"margin:0;\"></p>" +
					"<p style=\"margin:0;\"></p>" +
					"<p style=\"margin:0;\">以下信息帮助我们定位问题:</p>" +
					"<p style=\"margin:0;\">" + SystemInfo + "</p>" +
					"<p style=\"margin:0;\"></p>" +
					"<p style=\"margin:0;\"></p>" +
					"<div id=\"spnEditorSign\">");
			buffer.append(signature);
			buffer.append("</div><p style=\"margin:0;\"></p>" +
					"<p style=\"margin:0;\"></p>");
		}
		return buffer.toString();
	}
}
