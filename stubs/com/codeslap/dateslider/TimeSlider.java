/*
 * Stand-in for the com.codeslap.dateslider library: a plain dialog (see DateSlider), not the original.
 * Shows the time (hours, minutes).
 */
package com.codeslap.dateslider;

import android.content.Context;

import java.util.Calendar;

public class TimeSlider extends DateSlider {

    public TimeSlider(Context context, OnDateSetListener listener, Calendar initial) {
        super(context, listener, initial, TIME);
    }
}
