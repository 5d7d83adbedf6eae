/*
 * Stand-in for the com.codeslap.dateslider library: a plain dialog (see DateSlider), not the original.
 * Shows the month and year.
 */
package com.codeslap.dateslider;

import android.content.Context;

import java.util.Calendar;

public class MonthYearDateSlider extends DateSlider {

    public MonthYearDateSlider(Context context, OnDateSetListener listener, Calendar initial) {
        super(context, listener, initial, MONTH_YEAR);
    }
}
