/*
 * Date slider callback that writes the picked day, full month name and year into kogdaText under a
 * fixed caption. Nothing is stored on the app.
 */
package unnamed;

import com.codeslap.dateslider.DateSlider;
import com.codeslap.dateslider.DateSlider.OnDateSetListener;

import java.util.Calendar;

import telsanix.activity.MainActivity;

public final class DateOnlyDateSetListener implements OnDateSetListener {
   final MainActivity activity;

   public DateOnlyDateSetListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onDateSet(DateSlider slider, Calendar calendar) {
      // %n breaks the line. %te leaves the day unpadded, so day 5 shows as "5.".
      this.activity.kogdaText.setText(String.format(
         "The chosen date:%n%te. %tB %tY", calendar, calendar, calendar)
      );
   }
}
