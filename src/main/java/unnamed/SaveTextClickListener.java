package unnamed;

import android.view.View;
import android.widget.EditText;

import telsanix.activity.MainActivity;

/**
 * OK of the fixed-price dialog (fix_dialog): keeps the typed price (Last_DD_DATA, sent as fix_price)
 * and shows it with the currency on the surcharge row.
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
      // Blank or whitespace-only input leaves the price unchanged. The dialog still closes.
      if(text.trim().length() > 0) {
         this.activity.app.Last_DD_DATA = text;
         this.activity.app.priceText = text;
         // Shown as price, space, currency.
         this.activity.setNakrutkaText(this.activity.app.Last_DD_DATA + " " + this.activity.app.valuta);
      }

      this.activity.dialog.dismiss();
   }
}
