package telsanix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import telsanix.grand.R;
import telsanix.grand.myApp;
import unnamed.AuthenticationCancelListener;
import unnamed.AuthenticationOkListener;

/**
 * Login: a dialog asking the client's phone and name (the name is the password). OK puts them in
 * app.REM_NOMERZAKAZ / REM_NAMEZAKAZ and runs app.authenticate, which saves them and finishes this
 * screen when the server accepts the login; until then the dialog stays open. Cancel closes it.
 */
public class AuthenticationActivity extends Activity {

	public static AuthenticationActivity instance;

	public myApp app;
	private AlertDialog dialog;
	private EditText phoneEdit;
	private EditText nameEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		app = (myApp) getApplication();
		app.loadPhone();

		View view = LayoutInflater.from(this).inflate(R.layout.auth_dialog, null);
		phoneEdit = (EditText) view.findViewById(R.id.authPhone);
		nameEdit = (EditText) view.findViewById(R.id.authName);
		phoneEdit.setText(app.REM_NOMERZAKAZ);
		nameEdit.setText(app.REM_NAMEZAKAZ);

		final AuthenticationOkListener okListener = new AuthenticationOkListener(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.auth_title).setView(view)
				.setPositiveButton(R.string.auth_enter, okListener)
				.setNegativeButton(R.string.cancel, new AuthenticationCancelListener(this));
		dialog = builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				if (!isFinishing()) {
					finish();
				}
			}
		});
		dialog.show();
		// OK first saves what was typed, then logs in; the dialog stays open until that succeeds.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (saveLogin()) {
					okListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			}
		});
	}

	/** Sets phone and name for the login request; false when one is empty. */
	private boolean saveLogin() {
		String phone = phoneEdit.getText().toString().trim();
		String name = nameEdit.getText().toString().trim();
		if (phone.equals("") || name.equals("")) {
			Toast.makeText(this, R.string.enter_error, Toast.LENGTH_SHORT).show();
			return false;
		}
		// app.authenticate sends these and, once the server accepts them, stores them as the
		// "phone" row that loadPhone reads.
		app.REM_NOMERZAKAZ = phone;
		app.REM_NAMEZAKAZ = name;
		return true;
	}

	@Override
	protected void onDestroy() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
}
