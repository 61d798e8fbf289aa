/*
 * Shows a modal message built from the shared dialog layout: a title, an image and a text in a
 * content row whose orientation the caller chooses, plus an OK button. The dialog is cached in a
 * static field until OK or the back key closes it.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmerel.tiltsquish.App;
import com.melmerel.tiltsquish.MainActivity;
import com.melmerel.tiltsquish.R;

/** Displays a dialog title, image, message and OK button, and waits for user to dismiss it. */
public class MessageDialog {
    private static Dialog dialog;

    /** Shows the dialog. */
    public static void showMessage(final MainActivity activity, String title, int icon, String message, int orientation) {
        // While a message is still open, a further call reshows it with its first title, image and
        // text; the new arguments are ignored.
        if (dialog == null) {
            View v = activity.getLayoutInflater().inflate(R.layout.message_dlg, null);
            TextView tv = (TextView) v.findViewById(R.id.dialog_title);
            // A null title falls back to the application name.
            tv.setText(title == null ? App.appName : title);
            LinearLayout contentView = (LinearLayout) v.findViewById(R.id.dialog_content);
            contentView.setOrientation(orientation);
            ImageView iv = new ImageView(activity);
            iv.setImageResource(icon);
            // 20 density-independent pixels converted to pixels; e.g. density 2.0 gives 40 pixels
            // on each side of the image.
            int padding = (int) (activity.getResources().getDisplayMetrics().density * 20);
            iv.setPadding(padding, 0, padding, 0);
            contentView.addView(iv);
            TextView tv2 = new TextView(activity);
            tv2.setText(message);
            tv2.setTextColor(Color.BLACK);
            tv2.setTextSize(16);
            contentView.addView(tv2);
            Button ok = (Button) v.findViewById(R.id.dialog_button_r);
            ok.setText(android.R.string.ok);
            ok.setVisibility(View.VISIBLE);
            ok.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            });
            AlertDialog.Builder b = new AlertDialog.Builder(activity);
            b.setView(v);
            b.setOnCancelListener(new OnCancelListener() {
                public void onCancel(DialogInterface dialogInterface) {
                    // Dismisses and clears the cache so the next call builds a new dialog with its
                    // own message.
                    dialogInterface.dismiss();
                    dialog = null;
                }
            });
            dialog = b.create();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.show();
    }

}
