/*
 * Collects feedback text for an order in a dialog, sends it on a worker thread and shows the reply
 * in a second dialog. The sending flag links the two dialogs. Once send or showResult sets it,
 * dismissing the input dialog no longer finishes the activity, so the reply dialog stays up.
 * Closing the input dialog without sending finishes the screen. The order id comes from the intent
 * extra "id_order".
 */
package telsanix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import unnamed.FeedbackCancelListener;
import unnamed.FeedbackKeyListener;
import unnamed.FeedbackOkListener;

import telsanix.grand.R;
import telsanix.grand.myApp;

/**
 * Feedback on a past order (extra "id_order"). A dialog takes the text, feedback.php stores it on a
 * worker thread, and the reply dialog's OK (FeedbackOkListener) closes the screen. Closing the input
 * dialog without sending closes the screen too.
 */
public class FeedbackActivity extends Activity {

	private myApp app;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private EditText editText;
	/**
	 * Set before the input dialog dismisses itself after OK; read by that dialog's dismiss
	 * listener.
	 */
	private boolean sending;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (myApp) getApplication();
		editText = new EditText(this);
		editText.setHint(R.string.feedback_hint);
		editText.setMinLines(3);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.feedback_title).setView(editText)
				.setPositiveButton(R.string.feedback_send, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						send(editText.getText().toString().trim());
					}
				})
				.setNegativeButton(getResources().getString(R.string.cancel), new FeedbackCancelListener(this))
				.setOnKeyListener(new FeedbackKeyListener(this));
		AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (!sending) {
					finish();
				}
			}
		});
		dialog.show();
	}

	/** Posts feedback.php (id_order, text, phone, password) on a worker thread and shows the reply. */
	void send(final String text) {
		// Empty text is not sent. The reply dialog says so, and its OK closes the screen.
		if (text.length() == 0) {
			showResult(getResources().getString(R.string.feedback_empty));
			return;
		}
		sending = true;
		final String orderId = getIntent().getStringExtra("id_order");
		new Thread() {
			@Override
			public void run() {
				String reply;
				try {
					// A null order id is sent as an empty string.
					reply = app.apiClient.call("feedback", "id_order", orderId == null ? "" : orderId, "text", text);
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception is mapped to "connectionerror", so it gets the
					// connection-error message rather than the generic failure.
					reply = "connectionerror";
				}
				// A null reply becomes "" and so falls into the not-sent case.
				final String result = reply == null ? "" : reply.trim();
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Only a reply that trims to exactly "ok" counts as sent.
						if (result.equals("ok")) {
							showResult(getResources().getString(R.string.feedback_sent));
						} else if (result.equals("connectionerror")) {
							showResult(getResources().getString(R.string.orders_connection_error));
						} else {
							showResult(getResources().getString(R.string.feedback_not_sent));
						}
					}
				});
			}
		}.start();
	}

	/** The reply dialog: OK closes the screen. */
	private void showResult(String message) {
		// Set here as well because the empty-text path reaches showResult without passing through
		// send's assignment. Without it, the dismiss listener would finish the screen.
		sending = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// With cancel disabled, the reply dialog can only be left through OK.
		builder.setTitle(R.string.feedback_title).setMessage(message).setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.yes), new FeedbackOkListener(this));
		builder.create().show();
	}
}
