package unnamed;

import telsanix.activity.MainActivity;
import telsanix.grand.R;
import telsanix.grand.myApp;

/**
 * Posted on lunchScreen.handler after the service's options were applied: shows the selected
 * options (myApp.select_option) on the order screen's options row, or not_set when there are none.
 */
public final class OptionsRefresher implements Runnable {
   final myApp app;

   public OptionsRefresher(myApp app) {
      this.app = app;
   }

   @Override
   public final void run() {
      MainActivity main = this.app.mainActivity;
      if(main == null || main.optionText == null) {
         return;
      }

      if(this.app.select_option != null && this.app.select_option.length() > 0) {
         main.optionText.setText(this.app.select_option);
      } else {
         main.optionText.setText(main.getResources().getString(R.string.not_set));
      }
   }
}
