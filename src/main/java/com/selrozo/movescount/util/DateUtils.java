/*
 * Nudges a DateTime's millisecond by its last digit. Digits 1, 4 and 8 go down by one, 2, 6 and 9
 * go up by one, 5 goes up by two, and 0, 3 and 7 stay. For example .121 becomes .120 and .125
 * becomes .127.
 */
package com.selrozo.movescount.util;

import org.joda.time.DateTime;

public class DateUtils {
    public static DateTime roundDateTime(DateTime dateTime) {
        DateTime newDateTime;
        switch (dateTime.getMillisOfSecond() % 10) {
            case 0:
            case 3:
            case 7:
            default:
                newDateTime = dateTime;
                break;
            case 1:
            case 4:
            case 8:
                newDateTime = dateTime.minusMillis(1);
                break;
            case 5:
                newDateTime = dateTime.plusMillis(2);
                break;
            case 2:
            case 6:
            case 9:
                newDateTime = dateTime.plusMillis(1);
                break;
        }
        return newDateTime;
    }

}
