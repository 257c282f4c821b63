/*
 * Formats Date values as text and parses text back into dates, using SimpleDateFormat patterns
 * kept in public static fields, plus small checks that compare dates with the current clock. Most
 * helpers go through format or parseDate. getCurrentTime, getYear, parseMillis, isInFuture and the
 * one-argument parseDate all reach getDefaultFormat, which returns the seconds pattern. parseDate
 * and parseAnyDate print or swallow a parse failure and return a null Date instead of throwing.
 */
package com.zaldevo.base.format;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.impl.cookie.DateUtils;

/**
 * 日期tool类，定义非常用的日期格式，和转化日期的非常用方法
 */
public class DateUtil {

  // -------------- 定义一些默认的格式 ------------------------------------------
  public static String dateFormat = "yyyy-MM-dd";
  public static String dotDateFormat = "yyyy.MM.dd";
  // 添加一个精确到时间的日期格式
  public static String minuteFormat = "yyyy-MM-dd HH:mm";
  public static String dotMinuteFormat = "yyyy.MM.dd HH:mm";
  // 添加一个精确到小时的日期格式
  public static String hourFormat = "yyyy-MM-dd HH";
  /**
   * The fields are non-final, so reassigning one changes every later call that reads it;
   * formatDefault and parseDefault read this one through getDefaultFormat.
   */
  public static String secondFormat = "yyyy-MM-dd HH:mm:ss";
  public static String millisFormat = "yyyy-MM-dd HH:mm:ss.S";
  public static String chineseDateFormat = "yyyy年MM月dd";
  public static String chineseTimeFormat = "yyyy年MM月dd日  HH时mm分ss秒";
  public static String chineseTimeMillisFormat = "yyyy年MM月dd日  HH时mm分ss秒SSS毫秒";
  public static String dashMinuteFormatAlt = "yyyy-MM-dd HH:mm";
  public static String shortMinuteFormat = "MM-dd HH:mm";
  public static String dotDateFormatAlt = "yyyy.MM.dd";
  public static String dotMonthDayFormat = "MM.dd";
  public static String dotShortYearFormat = "yy.MM.dd";
  public static String timeFormat = "HH:mm:ss";
  /**
   * Holds only a copy of the pattern taken at class load; getDefaultFormat returns secondFormat
   * directly, so reassigning this field leaves the default used by the other methods unchanged.
   */
  public static String DEFAULT_FORMAT = secondFormat;


  /**
   * 用指定格式对date转化为字符串
   */
  public static String format(Date date, String format) {
    // A null date skips formatting and yields the empty string.
    String str = "";
    if (date != null) {
      // A fresh SimpleDateFormat for each call means no formatter instance is shared between
      // threads.
      SimpleDateFormat sdf = new SimpleDateFormat(format);
      str = sdf.format(date);
    }
    return str;
  }

  public static String getDefaultFormat() {
    return secondFormat;
  }

  /**
   * format current dataTime
   * 
   * @return "yyyy-MM-dd HH:mm:ss" String
   */
  public static String getCurrentTime() {
    Date now = new Date();
    return formatDefault(now);
  }

  /**
   * format current dataTime
   * 
   * @return the format string
   */
  public static String formatCurrent(String format) {
    Date now = new Date();
    return format(now, format);
  }

  /**
   * 将date用默认格式转为字符串
   */
  public static String formatDefault(Date date) {
    return format(date, getDefaultFormat());
  }

  /**
   * 将字符串用默认格式转为date
   */
  public static Date parseDefault(String date) {
    return parseDate(date, getDefaultFormat());
  }


  /**
   * parse a time-string to date
   */
  public static Date parseDate(String dateString, String format) {
    Date date = null;
    SimpleDateFormat sdf = new SimpleDateFormat(format);
    try {
      // On a ParseException the trace is printed and null is returned, so callers have to handle a
      // null Date.
      date = sdf.parse(dateString);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return date;
  }

  public static Date parseDate(String dateString) {
    return parseDefault(dateString);
  }

  /**
   * try to parse time-string by lots of formats to date
   */
  public static Date parseAnyDate(String dateString) {
    Date date = null;
    try {
      String[] DATE_PATTERNS =
          new String[] {dateFormat, secondFormat, millisFormat, minuteFormat, hourFormat};
      // Apache's DateUtils tries each pattern in array order and throws when none matches; that or
      // any other exception leaves date null.
      date = DateUtils.parseDate(dateString, DATE_PATTERNS);
    } catch (Exception e) {

    }

    return date;
  }

  /**
   * the default time format is "yyyy-MM-dd HH:mm:ss"
   * 
   * @return millis(ms)
   */
  public static long parseMillis(String date) {
    Date d = parseDefault(date);
    return d.getTime();
  }

  /**
   * @return the year str
   */
  public static String getYear(Date date) {
    // The default pattern begins with the four-digit year, so characters 0 to 3 are the year.
    return formatDefault(date).substring(0, 4);
  }

  /**
   * 判断本地时间是否在远端时间之前一分钟到之后十分钟的范围内
   * 
   * @return boolean
   */
  public static boolean isNear(Date local, Date remote) {
    long timeDiff = local.getTime() - remote.getTime();
    // Both bounds are strict. Example: local 30 seconds behind remote gives -30000, which is
    // inside; local exactly ten minutes ahead gives 600000, which is outside.
    if (-60 * 1000 < timeDiff && timeDiff < 10 * 60 * 1000) {
      return true;
    }
    return false;
  }

  // yyyy-mm-dd HH:mm:ss --->>> yyyy.mm.dd HH:mm
  public static String convertDateFormat(String beforFormat, String before, String after) {
    String result = "";
    // 考虑要转换的时间是否为空
    if (!TextUtils.isEmpty(beforFormat)) {
      SimpleDateFormat formatBefore = new SimpleDateFormat(before);
      try {
        // 转换原始时间成date(此处需要try catch)
        Date date = formatBefore.parse(beforFormat);
        SimpleDateFormat formatAfter = new SimpleDateFormat(after);
        result = formatAfter.format(date);
      } catch (ParseException e) {
        e.printStackTrace();
      }
    }
    return result;

  }

  public static boolean isInFuture(String date) {
    Date now = new Date();
    // True only when the time parsed with the default pattern is strictly later than now.
    return now.before(parseDefault(date));
  }
}
