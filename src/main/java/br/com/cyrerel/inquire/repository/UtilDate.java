/*
 * Converts between Date, Calendar and two text formats: one for SQLite storage and one for display
 * in day/month/year order. Each method builds its own SimpleDateFormat, so no formatter instance
 * is shared between calls or threads.
 */
package br.com.cyrerel.inquire.repository;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UtilDate {
  /**
   * Includes milliseconds and a numeric time-zone offset, so the stored text keeps the offset it
   * was written with.
   */
  private String patternSqlite="yyyy-MM-dd HH:mm:ss.SSSZ";
  private String patternDateTimeBr="dd/MM/yyyy HH:mm";

  public String atualSqlite(){
    @SuppressLint("SimpleDateFormat") DateFormat df =
            new SimpleDateFormat(patternSqlite);
    Date now = Calendar.getInstance().getTime();
    return df.format(now);
  }

  /**
   * Returns null for null or empty input, and for text that does not match patternSqlite.
   */
  public Date from(String dateStr){
    Date date= null;

    if(!TextUtils.isEmpty(dateStr)){
      @SuppressLint("SimpleDateFormat") DateFormat df =
              new SimpleDateFormat(patternSqlite);

      try {
        date = df.parse(dateStr);
      } catch (ParseException e) {
        date= null;
      }
    }

    return date;
  }

  public String dateToSqlite(Date date){
    @SuppressLint("SimpleDateFormat") DateFormat df =
            new SimpleDateFormat(patternSqlite);
    return df.format(date);
  }

  /**
   * Formats in the device's default time zone, down to minutes, without seconds.
   */
  public String dateTimeBr(Date date){
    @SuppressLint("SimpleDateFormat") DateFormat df =
            new SimpleDateFormat(patternDateTimeBr);
    return df.format(date);
  }

  public Calendar DateToCalendar(String dateStr)
  {
    Calendar cal = Calendar.getInstance();
    Date  data = from(dateStr);
    // A string that doesn't parse leaves the calendar at the current time.
    if (data != null) {
      cal.setTime(data);
    }

    return cal;
  }
}
