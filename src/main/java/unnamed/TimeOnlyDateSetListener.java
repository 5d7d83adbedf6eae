/*
 * Date slider callback that writes only the picked time into kogdaText under a fixed caption. %tR
 * gives 24-hour hours:minutes, for example 09:05.
 */
package unnamed;

import com.codeslap.dateslider.DateSlider;
import com.codeslap.dateslider.DateSlider.OnDateSetListener;

import java.util.Calendar;

import telsanix.activity.MainActivity;

public final class TimeOnlyDateSetListener implements OnDateSetListener {
   final MainActivity activity;

   public TimeOnlyDateSetListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onDateSet(DateSlider slider, Calendar calendar) {
      this.activity.kogdaText.setText(String.format("The chosen time:%n%tR", calendar));
   }
}
