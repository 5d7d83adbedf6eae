package unnamed;

import android.view.View;
import android.widget.EditText;

import telsanix.activity.MainActivity;
import telsanix.grand.myApp;

/**
 * Saves the entered client name and updates the shown full name.
 */
public final class SaveTextClickListener implements View.OnClickListener {
   final MainActivity activity;
   private final EditText input;

   public SaveTextClickListener(MainActivity activity, EditText input) {
      this.activity = activity;
      this.input = input;
   }

   @Override
   public final void onClick(View view) {
      String text = this.input.getText().toString();
      // Blank or whitespace-only input leaves the name unchanged. The dialog still closes.
      if(text.trim().length() > 0) {
         this.activity.app.Last_DD_DATA = text;
         this.activity.app.com_text = text;
         MainActivity target = this.activity;
         // Shown as name, space, surname. A null surname appears as "null".
         StringBuilder fullName = (new StringBuilder(String.valueOf(this.activity.app.Last_DD_DATA))).append(" ");
         myApp app = this.activity.app;
         String surname = app.valuta;
         target.setNakrutkaText(fullName.append(surname).toString());
      }

      this.activity.dialog.dismiss();
   }
}
