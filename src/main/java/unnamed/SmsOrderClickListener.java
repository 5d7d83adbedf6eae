/*
 * Switches the app to SMS ordering only when the sms_zakaz_nomer setting is non-empty. Otherwise
 * it shows an error alert and leaves the dialog open. On success it sets zakaz_text, which also
 * stops PeriodicTask's location requests. It then passes the allSlugbi setting to the API client,
 * enables SMS ordering on the activity, updates the main screen's order button if that screen
 * exists, and dismisses the dialog.
 */
package unnamed;

import android.view.View;

import telsanix.activity.lunchActivity;
import telsanix.grand.R;

public final class SmsOrderClickListener implements View.OnClickListener {

	public SmsOrderClickListener(lunchActivity activity) {
		this.activity = activity;
	}

	final lunchActivity activity;

  public final void onClick(View v)
  {
    if (lunchActivity.getApp(this.activity).lunchScreen.getSetting("sms_zakaz_nomer").length() != 0)
    {
      lunchActivity.getApp(this.activity).zakaz_text = true;
      lunchActivity.getApp(this.activity).apiClient.setServices(lunchActivity.getApp(this.activity).lunchScreen.getSetting("allSlugbi"));
      lunchActivity.enableSmsOrder(this.activity);
      if (lunchActivity.getApp(this.activity).mainActivity != null)
        lunchActivity.getApp(this.activity).mainActivity.updateOrderButton();
      lunchActivity.getDialog(this.activity).dismiss();
    }
    else
    {
      String err_toast = this.activity.getResources().getString(R.string.error);
      String mes = this.activity.getResources().getString(R.string.mes_phone_sms_not_set);
      this.activity.showAlert(err_toast, mes);
    }
  }
}
