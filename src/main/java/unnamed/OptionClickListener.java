package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import telsanix.activity.lunchActivity;
import telsanix.grand.myApp;

/**
 * Entrance pick of myApp.showEntranceDialog (pickup chosen from history, favourites or the map).
 * Does what DomCitySelectListener does: stores the entrance, saves the address to history and goes
 * back to the order screen.
 */
public final class OptionClickListener implements DialogInterface.OnClickListener {
	final myApp app;
	private final String[] items;
	private final Activity ctx;

	public OptionClickListener(myApp app, String[] items, Activity ctx) {
		this.app = app;
		this.items = items;
		this.ctx = ctx;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		app.podezd_from = items[which];
		app.adresSummary = myApp.formatAddress(app.name_from, app.dom_from, app.korpus_from, app.stroenie_from, app.podezd_from);
		app.insertHistory(app.name_from, app.dom_from, app.region_from, app.name_city_from, app.podezd_from, app.pod_comment_from, app.adresSummary, app.aktif_adres, app.name_orgFrom);
		dialog.dismiss();
		ctx.startActivity(new Intent(ctx, lunchActivity.class));
		ctx.finish();
	}
}
