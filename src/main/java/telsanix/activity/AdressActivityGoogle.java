package telsanix.activity;

import android.content.Context;
import android.view.Menu;
import android.widget.AdapterView;

import unnamed.AdressGoogleItemClickListener;

/**
 * Second address search with the contract of AdressActivity (same findAdress.php matches) but no
 * menu; a pick goes on through AdressGoogleItemClickListener. AdressActivity's menu starts it.
 */
public class AdressActivityGoogle extends AdressActivity {

	public static AdressActivityGoogle instance;
	public static Context context;

	@Override
	AdapterView.OnItemClickListener register() {
		instance = this;
		context = this;
		return new AdressGoogleItemClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
