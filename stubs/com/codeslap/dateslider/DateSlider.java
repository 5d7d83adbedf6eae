/*
 * Stand-in for the com.codeslap.dateslider library: a plain dialog built in code, not the original
 * slider widget. Each field (day, month, year, hours, minutes, as the mode asks) has a "-" and a "+"
 * button; "Готово" passes the chosen Calendar to the listener and closes the dialog.
 */
package com.codeslap.dateslider;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

public class DateSlider extends Dialog {

    public interface OnDateSetListener {
        void onDateSet(DateSlider view, Calendar selected);
    }

    /** Modes the subclasses pass: which fields the dialog shows. */
    static final int DATE = 0, MONTH_YEAR = 1, TIME = 2, DATE_TIME = 3;

    private static final int[][] FIELDS = {
            {Calendar.DAY_OF_MONTH, Calendar.MONTH, Calendar.YEAR},
            {Calendar.MONTH, Calendar.YEAR},
            {Calendar.HOUR_OF_DAY, Calendar.MINUTE},
            {Calendar.DAY_OF_MONTH, Calendar.MONTH, Calendar.YEAR, Calendar.HOUR_OF_DAY, Calendar.MINUTE}};

    private static final String[] TITLES = {
            "Выберите дату", "Выберите месяц", "Выберите время", "Выберите дату и время"};

    private final OnDateSetListener listener;
    private final int[] fields;
    private final TextView[] values;
    private Calendar time;

    /** Confirms the choice: calls onDateSet(this, getTime()) and dismisses. */
    public final Button okButton;

    public DateSlider(Context context, OnDateSetListener listener, Calendar initial) {
        this(context, listener, initial, DATE);
    }

    DateSlider(Context context, OnDateSetListener listener, Calendar initial, int mode) {
        super(context);
        this.listener = listener;
        fields = FIELDS[mode];
        values = new TextView[fields.length];
        setTitle(TITLES[mode]);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(24, 16, 24, 16);
        for (int i = 0; i < fields.length; i++) {
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.addView(stepButton(context, "-", fields[i], -1));
            values[i] = new TextView(context);
            values[i].setGravity(Gravity.CENTER);
            values[i].setTextSize(20);
            row.addView(values[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(stepButton(context, "+", fields[i], 1));
            root.addView(row);
        }
        okButton = new Button(context);
        okButton.setText("Готово");
        okButton.setOnClickListener(v -> {
            this.listener.onDateSet(this, getTime());
            dismiss();
        });
        root.addView(okButton);
        setContentView(root);
        setTime(initial);
    }

    /** A "-" or "+" button; minutes move in steps of 5, other fields by 1. */
    private Button stepButton(Context context, String text, int field, int sign) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(v -> {
            time.add(field, field == Calendar.MINUTE ? 5 * sign : sign);
            showTime();
        });
        return button;
    }

    /** A copy of the date and time the dialog currently shows. */
    public Calendar getTime() {
        return (Calendar) time.clone();
    }

    public void setTime(Calendar calendar) {
        time = (Calendar) calendar.clone();
        showTime();
    }

    private void showTime() {
        for (int i = 0; i < fields.length; i++) {
            int field = fields[i];
            values[i].setText(field == Calendar.MONTH
                    ? time.getDisplayName(Calendar.MONTH, Calendar.LONG_STANDALONE, Locale.getDefault())
                    : String.format(field == Calendar.HOUR_OF_DAY || field == Calendar.MINUTE ? "%02d" : "%d",
                            time.get(field)));
        }
    }
}
