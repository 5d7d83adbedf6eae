/*
 * Date slider callback for the order time. When MainActivity.isTimeValid accepts the pick, it
 * keeps the calendar and writes both the display text and the order timestamp.
 */
package unnamed;

import com.codeslap.dateslider.DateSlider;
import com.codeslap.dateslider.DateSlider.OnDateSetListener;

import java.util.Calendar;

import telsanix.activity.MainActivity;

public final class DateTimeSetListener implements OnDateSetListener {
   final MainActivity activity;

   public DateTimeSetListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onDateSet(DateSlider slider, Calendar calendar) {
      // An invalid time leaves kogdaText, mCurrentEventCal and orderDateTime unchanged.
      if(this.activity.isTimeValid(calendar)) {
         // The calendar is kept as given, so it still holds the unrounded minute.
         this.activity.app.mCurrentEventCal = calendar;
         // minutes rounded down to a multiple of five
         int minute = calendar.get(Calendar.MINUTE) / 5 * 5;
         this.activity.kogdaText.setText(String.format("%te %tB %tY %tH:%02d", calendar, calendar, calendar, calendar, minute));
         // Example: 14:37 on the 9th is stored as year-month-9 14:35. The month is two digits and
         // the day is not padded.
         this.activity.app.orderDateTime = String.format("%tY-%tm-%te %tH:%02d", calendar, calendar, calendar, calendar, minute);
      }

   }
}
