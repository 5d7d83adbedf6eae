package telsanix.activity;

import telsanix.grand.R;

/**
 * Tariff picker (started by MainActivity.tarifLayoutOnClick): ChoiceOptionActivity over mas_tarif.
 * The "t"/"f" state per city goes with the order (getActiveOptionNames).
 */
public class ChoiceTarifsActivity extends ChoiceOptionActivity {
	public static ChoiceTarifsActivity instance;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	int open() {
		instance = this;
		return R.string.choice_tarifs_title;
	}

	@Override
	String[] names() {
		return app.mas_tarif;
	}

	@Override
	int[] ids() {
		return app.mas_id_tarif;
	}

	@Override
	String[] states() {
		return app.mas_tarif_ExpandList;
	}

	@Override
	String label(int id) {
		return app.getTarifLabel(id);
	}
}
