/*
 * Returns the current time as a new Calendar in the default time zone and locale.
 */
package net.milerel.common;

import java.util.Calendar;

public class TimeProvider {
    public Calendar now() {
        return Calendar.getInstance();
    }
}
