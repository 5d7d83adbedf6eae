/*
 * Click handler bound to one EditText at construction. Each click sets that field's text to the
 * empty string, whichever view was clicked.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import telsanix.activity.MainActivity;

public final class ClearTextClickListener implements View.OnClickListener {
   final MainActivity activity;
   private final EditText input;

   public ClearTextClickListener(MainActivity activity, EditText input) {
      this.activity = activity;
      this.input = input;
   }

   @Override
   public final void onClick(View view) {
      this.input.setText("");
   }
}
