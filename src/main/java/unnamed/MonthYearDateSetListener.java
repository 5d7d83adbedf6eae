/*
 * Date slider callback that shows only the full month name and year of the pick in kogdaText, on a
 * line below a fixed caption.
 */
package unnamed;

import com.codeslap.dateslider.DateSlider;
import com.codeslap.dateslider.DateSlider.OnDateSetListener;

import java.util.Calendar;

import telsanix.activity.MainActivity;

public final class MonthYearDateSetListener implements OnDateSetListener {
   final MainActivity activity;

   public MonthYearDateSetListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onDateSet(DateSlider slider, Calendar calendar) {
      // The %tB month name follows the default locale. Nothing is stored on the app.
      this.activity.kogdaText.setText(String.format("The chosen date:%n%tB %tY",
         calendar, calendar)
      );
   }
}
