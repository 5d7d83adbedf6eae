package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import telsanix.activity.MainActivity;

public final class SaveNameListener implements DialogInterface.OnClickListener {
   final MainActivity activity;
   private final EditText input;

   public SaveNameListener(MainActivity activity, EditText input) {
      this.activity = activity;
      this.input = input;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // The text is stored as app.pod_comment_from and shown in the comment view. Empty text is saved as
      // well.
      String comment = this.input.getText().toString();
      this.activity.app.pod_comment_from = comment;
      MainActivity.getCommentText(this.activity).setText(comment);
   }
}
