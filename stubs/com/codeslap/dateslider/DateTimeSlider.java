/*
 * Stand-in for the com.codeslap.dateslider library: a plain dialog (see DateSlider), not the original.
 * Shows the date and the time.
 */
package com.codeslap.dateslider;

import android.content.Context;

import java.util.Calendar;

public class DateTimeSlider extends DateSlider {

    public DateTimeSlider(Context context, OnDateSetListener listener, Calendar initial) {
        super(context, listener, initial, DATE_TIME);
    }
}
