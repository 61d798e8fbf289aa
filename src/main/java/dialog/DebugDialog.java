package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmerel.tiltsquish.MainActivity;
import com.melmerel.tiltsquish.R;

/**
 * Dialog that lets the user enter a command. This is for debugging.
 * For example, enter "id" to show the current player ID.
 */
public class DebugDialog {
    /**
     * Cached dialog. Non-null means one was built and has not yet been closed with the OK button
     * or the back key.
     */
    private static Dialog dialog;

    /** Shows the dialog. */
    public static void showDebugDialog(final MainActivity activity) {
        // Built once per opening. Calls made before it is closed reshow the cached instance,
        // keeping its activity and any typed text.
        if (dialog == null) {
            // Inflate and customise content view
            View v = activity.getLayoutInflater().inflate(R.layout.message_dlg, null);
            TextView tv = (TextView) v.findViewById(R.id.dialog_title);
            tv.setText(R.string.debug);
            // Add input box
            LinearLayout contentView = (LinearLayout) v.findViewById(R.id.dialog_content);
            final EditText edit = new EditText(activity);
            edit.setSingleLine(true);
            edit.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            contentView.addView(edit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // Add OK button
            Button submit = (Button) v.findViewById(R.id.dialog_button_l);
            submit.setText(android.R.string.ok);
            submit.setVisibility(View.VISIBLE);
            submit.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Clear the cache before running the command, so the next showDebugDialog
                    // builds a fresh dialog.
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    String cmd = edit.getText().toString();
                    // Only the exact text "id" is recognised; any other input just closes the
                    // dialog.
                    if (cmd.equals("id")) {
                        MessageDialog.showMessage(activity, "Query ID", R.drawable.android_market, "id=" + activity.getPlayer().getId(), LinearLayout.VERTICAL);
                    }
                }
            });
            // Create dialog
            AlertDialog.Builder b = new AlertDialog.Builder(activity);
            b.setView(v);
            // The back key cancels without pressing OK; clearing the field here stops the next
            // call from reshowing a dialog that may belong to a destroyed activity.
            b.setOnCancelListener(new OnCancelListener() {
                public void onCancel(DialogInterface dialogInterface) {
                    dialog = null;
                }
            });
            dialog = b.create();
            dialog.setCanceledOnTouchOutside(false);
            // This must run before the first show(), because window features have to be requested
            // before content is installed.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The window background is transparent, so only the inflated layout's own background
            // is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

}
