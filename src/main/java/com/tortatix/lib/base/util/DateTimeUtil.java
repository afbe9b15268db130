/*
 * Converts between epoch milliseconds, Date objects and formatted strings, and labels times for
 * display relative to the current day, week and year. Each method builds its own SimpleDateFormat
 * or Calendar, so calls share no formatter state, and every date result follows the device's
 * default time zone and clock. Parsing helpers mostly swallow failures and fall back to an empty
 * string, null, zero, today's date or the input itself instead of throwing. formatTimeForHuman
 * chains day-range checks with isThisWeek and isThisYear, and getSearchFormatTime relies on
 * isToDay, which in turn uses the private getDay(long).
 */
package com.tortatix.lib.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

/**
 * 将时间转成指定格式。
 * 
 */
public class DateTimeUtil {

	/**
	 * Returns today's local midnight in epoch milliseconds: the Calendar keeps today's date and
	 * only the time fields are zeroed, MILLISECOND included, so the value lands exactly on the day
	 * boundary.
	 */
	public static long getStartTime() {
		Calendar todayStart = Calendar.getInstance();
		todayStart.set(Calendar.HOUR_OF_DAY, 0);
		todayStart.set(Calendar.MINUTE, 0);
		todayStart.set(Calendar.SECOND, 0);
		todayStart.set(Calendar.MILLISECOND, 0);
		return todayStart.getTime().getTime();
	}

	/**
	 * Latest millisecond of today, 23:59:59.999 local time; together with getStartTime it bounds
	 * an inclusive range covering the whole day, e.g. end minus start is 86,399,999 on a day
	 * without a clock change.
	 */
	public static long getEndTime() {
		Calendar todayEnd = Calendar.getInstance();
		todayEnd.set(Calendar.HOUR_OF_DAY, 23);
		todayEnd.set(Calendar.MINUTE, 59);
		todayEnd.set(Calendar.SECOND, 59);
		todayEnd.set(Calendar.MILLISECOND, 999);
		return todayEnd.getTime().getTime();
	}

	public static String getTimeForNote(long time) {
		// Pattern letter a inserts the locale's AM/PM marker and hh is the 12-hour clock, so
		// afternoon hours print as 01 to 12 after the marker.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 ahh:mm:ss");
		return formatter.format(new Date(time));
	}

	public static String getTime(long time) {

		// 24-hour pattern; this is the same pattern that formatTime, getSearchFormatTime and
		// getTimeInt expect when parsing, so its output can be fed back to them.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(new Date(time));
	}
	
	public static String getTime(long time, String format) {

		// format is any SimpleDateFormat pattern; an invalid pattern throws
		// IllegalArgumentException here, uncaught.
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		return formatter.format(new Date(time));
	}
	

	/**
	 * 收件箱的时间格式：传入进来的格式化是yyyy-MM-dd HH:mm:ss 输出格式化的时间 MM-dd
	 * @param sendTime
	 * @return
	 */
	public static String formatTime(String sendTime) {
		// Stays empty if parsing fails, so callers receive "" instead of an exception.
		String dateTime = "";
		try {
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Requires the full date and time; a date-only string throws ParseException and ends
			// in the empty result.
			Date date = df.parse(sendTime);
			calendar.setTime(date);
			// Output keeps only the zero-padded month and day, e.g. month 3 day 5 prints "03-05".
			df = new SimpleDateFormat("MM-dd");
			dateTime = df.format(date);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return dateTime;
	}

	/**
	 * 字符串转date 格式
	 * 
	 * @param timeString
	 * @param formateString
	 * @return
	 */
	public static Date convertString2Date(String timeString, String formateString) {
		try {
			// The broad catch turns any failure, including a null argument or an invalid pattern,
			// into null, so callers must null-check.
			SimpleDateFormat format = new SimpleDateFormat(formateString);
			return format.parse(timeString);
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * 根据当前时间，格式化输入时间的状态，若不是当天，显示日期
	 * 
	 * @param sendTime
	 * @return
	 */
	public static String getSearchFormatTime(String sendTime) {
		SimpleDateFormat df = null;

		try {
			// Input must match yyyy-MM-dd HH:mm:ss; otherwise the ParseException is ignored and
			// the original string is returned unchanged below.
			df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = df.parse(sendTime);

			long temp = date.getTime();
			boolean isToday = isToDay(temp);
			// Today shows only hours and minutes; any other day, past or future, shows yyyy/MM/dd.
			if (isToday) {
				df = new SimpleDateFormat("HH:mm");
			} else {
				df = new SimpleDateFormat("yyyy/MM/dd");
			}
			// format receives the Long millis, which DateFormat accepts as a Number and treats as
			// epoch milliseconds.
			return df.format(temp);
		} catch (ParseException e) {

		}
		return sendTime;
	}

	public static boolean isToDay(long time) {

		long currentTime = System.currentTimeMillis();
		// Year and month are compared as one yyyy-MM string and the day of month separately, so
		// all three must match; the day alone would also match the same day number in another
		// month.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		Date date2 = new Date(time);
		Date date3 = new Date(currentTime);

		if (sdf.format(date2).equals(sdf.format(date3)) && getDay(currentTime) == getDay(time)) {
			return true;
		} else {
			return false;
		}
	}

	private static int getDay(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		// %1$td yields the zero-padded day of month, e.g. "07", which parseInt turns into 7.
		return Integer.parseInt(new Formatter(Locale.CHINA).format("%1$td", cal).toString());
	}

	public static String formatTimeForHuman(String strTime) {
		if (strTime == null) {
			return null;
		}

		SimpleDateFormat dff = null;
		// Strings holding both '-' and ':' are parsed as full timestamps; anything else is parsed
		// as a date-only yyyy-MM-dd value, which lands on midnight.
		if (strTime.contains("-") && strTime.contains(":")) {
			dff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		} else {
			dff = new SimpleDateFormat("yyyy-MM-dd");
		}
		try {

			Date date = dff.parse(strTime);
			// Both instants are reduced to whole seconds so they compare directly with curDate
			// below.
			long inputTime = date.getTime() / 1000;
			long curTime = new Date().getTime() / 1000;
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, 0);// 今天 时分秒
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			// MILLISECOND is not zeroed above; the division by 1000 drops it, leaving curDate at
			// exactly today's midnight in seconds.
			long curDate = calendar.getTime().getTime() / 1000;// 00:00:00
			// Each day includes its own midnight, so a date-only string for today or yesterday
			// matches that day.
			if (inputTime >= curDate && inputTime < curDate + 24 * 60 * 60) {// 今天0点和明天0点之间
				return "今天";
			} else if (inputTime < curDate && inputTime >= curDate - 24 * 60 * 60) {// 昨天之间
				return "昨天";
			} else if (isThisWeek(inputTime * 1000)) {// 本周之间
				return "本周";
			} else if (isThisYear(strTime)) {// 今年之间
				// Same-year times show only the month number, e.g. "3月"; other years fall through
				// to getYear.
				return getMonth(date);
			} else {
				return getYear(date);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Reached only after a ParseException, so null here means unparseable input, just as it
		// means null input above.
		return null;
	}

	public static String getYear(Date time) {
		return new SimpleDateFormat("yyyy").format(time) + "年";
	}

	public static boolean isThisYear(String time) {
		String curDateYear = new SimpleDateFormat("yyyy").format(new Date());
		// The year is the text before the first '-', so the string must start with a four-digit
		// year to match; a string without '-' is compared as a whole.
		String inputYear = time.split("-")[0];
		if (curDateYear != null && curDateYear.equals(inputYear)) {
			return true;
		} else {
			return false;
		}
	}

	public static String getMonth(Date time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(time);
		// Calendar.MONTH counts from 0, so January is 0 and becomes "1月" after the +1.
		int month = calendar.get(Calendar.MONTH) + 1;
		return month + "月";
	}

	public static String getDay(Date time) {
		// Pattern d has no zero padding, so the ninth prints "9日".
		return new SimpleDateFormat("d").format(time) + "日";
	}

	public static boolean isThisWeek(long time) {
		Calendar calendar = Calendar.getInstance();
		// WEEK_OF_YEAR is compared and the time must lie within seven days of now, so the same
		// week number in another year does not match. Where a week starts follows the default locale.
		int currentWeek = calendar.get(Calendar.WEEK_OF_YEAR);
		Date date = new Date(time);
		calendar.setTime(date);
		int paramWeek = calendar.get(Calendar.WEEK_OF_YEAR);
		if (currentWeek == paramWeek
				&& Math.abs(System.currentTimeMillis() - time) < 7L * 24 * 60 * 60 * 1000) {
			return true;
		}
		return false;
	}


	/**
	 * StringTime must be yyyy-MM-dd HH:mm:ss; it is reformatted with filter and read as an int,
	 * e.g. filter HH gives the hour. Non-numeric output, or overflow such as the ten digits of
	 * yyyyMMddHH, throws into the catch and yields 0.
	 */
	public static int getTimeInt(String StringTime, String filter) {
		int timeInt = 0;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(filter);
			String time = formatter.format(new Date(getTimeLong("yyyy-MM-dd HH:mm:ss", StringTime)));
			timeInt = Integer.parseInt(time);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return timeInt;
	}


	/**
	 * Returns 0 when parsing fails or either argument is invalid; the primitive is boxed, so the
	 * result is never null.
	 */
	public static Long getTimeLong(String filter, String date) {
		long time = 0;
		try {
			SimpleDateFormat myFmt2 = new SimpleDateFormat(filter);
			time = myFmt2.parse(date).getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	public static String getChineseWeekDay(String dateString) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		try {
			// If parsing fails, the calendar keeps the current time, and the method returns
			// today's weekday instead of failing.
			calendar.setTime(format.parse(dateString));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		String weekDay;
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, regardless of the locale's first
		// day of the week.
		switch (calendar.get(Calendar.DAY_OF_WEEK)) {
		case 1:
			weekDay = "星期" + "日";
			break;
		case 2:
			weekDay = "星期" + "一";
			break;
		case 3:
			weekDay = "星期" + "二";
			break;
		case 4:
			weekDay = "星期" + "三";
			break;
		case 5:
			weekDay = "星期" + "四";
			break;
		case 6:
			weekDay = "星期" + "五";
			break;
		case 7:
			weekDay = "星期" + "六";
			break;
		default:
			throw new IllegalArgumentException("Illegal date format");
		}
		return weekDay;
	}

	public static String getWeekDay(String dateString) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		try {
			// Same fallback as getChineseWeekDay: a parse failure leaves the current time in
			// place.
			calendar.setTime(format.parse(dateString));
		} catch (ParseException e) {

			e.printStackTrace();
		}

		String weekDay;
		// Same 1 = Sunday mapping as getChineseWeekDay, with the shorter 周 prefix.
		switch (calendar.get(Calendar.DAY_OF_WEEK)) {
		case 1:
			weekDay = "周" + "日";
			break;
		case 2:
			weekDay = "周" + "一";
			break;
		case 3:
			weekDay = "周" + "二";
			break;
		case 4:
			weekDay = "周" + "三";
			break;
		case 5:
			weekDay = "周" + "四";
			break;
		case 6:
			weekDay = "周" + "五";
			break;
		case 7:
			weekDay = "周" + "六";
			break;
		default:
			throw new IllegalArgumentException("Illegal date format");
		}
		return weekDay;
	}

	public static String getWeekDay(long dateString) {
		 Calendar ca = Calendar.getInstance();//得到一个Calendar的实例
		 
		 try {
			 // The millis are used as given; the weekday is read in the default time zone, so one
			 // instant can map to different weekdays in different zones.
			 ca.setTimeInMillis(dateString);
		} catch (Exception e) {
			e.printStackTrace();
 		}  
 
		 String weekDay;
		 switch (ca.get(Calendar.DAY_OF_WEEK)) {
		 case 1:
		  weekDay = "周" + "日";
		  break;
		 case 2:
		  weekDay = "周" + "一";
		  break;
		 case 3:
		  weekDay = "周" + "二";
		  break;
		 case 4:
		  weekDay = "周" + "三";
		  break;
		 case 5:
		  weekDay = "周" + "四";
		  break;
		 case 6:
		  weekDay = "周" + "五";
		  break;
		 case 7:
		  weekDay = "周" + "六";
		  break;
		 default:
			 throw new IllegalArgumentException("Illegal date format");
		 }
	 
		return weekDay;
	}

	public static String getTimeLocalString(String filter, String inputtime,
			String filteroutside) {
		// Two-step conversion between patterns; the intermediate value is epoch milliseconds in
		// the default time zone.
		return getTimeString(getTimeLong(filter, inputtime), filteroutside);
	}

	public static final String getTimeString(long inputtime,
			String filteroutside) {
		SimpleDateFormat timefm = new SimpleDateFormat(filteroutside);
		return timefm.format(new Date(inputtime));
	}


	/**
	 * 转换毫秒数为分钟
	 * 
	 */
	public static long formatDuring(long mss) {
		long minutes = 0;
		try {
			// Counts only the minutes within the current hour, because the modulo removes full
			// hours, e.g. 3,723,000 ms (1 h 2 min 3 s) leaves 123,000 ms, which gives 2. Negative
			// input gives zero or a negative count.
			minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return minutes;
	}

}
