/*
 * Dialog button handler for the client's phone number. An entry longer than 10 characters is
 * stored with a leading '+' in app.clientPhone. Then clientPhone is saved to the phoneclient2
 * setting and shown again.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import telsanix.activity.MainActivity;
import telsanix.grand.R;

public final class PhoneNumberSaveListener implements DialogInterface.OnClickListener {
   final MainActivity activity;
   private final EditText input;

   public PhoneNumberSaveListener(MainActivity activity, EditText input) {
      this.activity = activity;
      this.input = input;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      String phone = this.input.getText().toString();
      // Characters are counted, not digits, so any 11 characters pass. Example: an 11-character
      // entry starting with 8 becomes "+7" followed by the other ten characters.
      if(phone.length() > 10) {
         String normalized = phone;
         // a leading 8 is replaced by 7
         if(phone.startsWith("8")) {
            normalized = "7" + phone.substring(1, phone.length());
         }

         this.activity.app.clientPhone = "+" + normalized;
      } else {
         String title = this.activity.getResources().getString(R.string.enter_error);
         String message = this.activity.getResources().getString(R.string.number_should11);
         this.activity.showMessageDialog(title, message);
      }

      // This runs in both branches, so after the error dialog the previous clientPhone is saved
      // again and shown unchanged.
      this.activity.app.lunchScreen.setSetting("phoneclient2", this.activity.app.clientPhone);
      this.activity.showClientPhone();
   }
}
