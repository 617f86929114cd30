package com.brivivia.androidalarmfree.retreivers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

//this class is responsible for getting and returning the date, time, and AM/PM.

public class DateTimeRetriever {
  /**
   * The shared date changes only through updateDateTime, so all getters report the same instant.
   */
  private static Date date = new Date();
  /**
   * Long patterns give full names, for example "Monday, January 5".
   */
  private static DateFormat dateFormatter = new SimpleDateFormat("EEEEE, MMMMM d");
  /**
   * Twelve-hour time without a leading zero, for example "9:05"; AM/PM comes from getAmPm.
   */
  private static DateFormat timeFormatter = new SimpleDateFormat("h:mm");
  private static DateFormat amPmFormatter = new SimpleDateFormat("a");
  
  //get the date formatted
  public static String getDate() {
    return dateFormatter.format(date);
  }
  //get the time
  public static String getTime() {
    return timeFormatter.format(date);
  }
  //get A.M./P.M.
  public static String getAmPm() {
    return amPmFormatter.format(date);
  }
  //update the date
  public static void updateDateTime(){
    date = new Date();
  }

}
