/*
 * Stand-in for the com.codeslap.dateslider library: a plain dialog (see DateSlider), not the original.
 * Shows the date (day, month, year).
 */
package com.codeslap.dateslider;

import android.content.Context;

import java.util.Calendar;

public class DefaultDateSlider extends DateSlider {

    public DefaultDateSlider(Context context, OnDateSetListener listener, Calendar initial) {
        super(context, listener, initial, DATE);
    }
}
