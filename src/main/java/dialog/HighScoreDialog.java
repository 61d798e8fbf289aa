/*
 * Builds and shows a modal dialog offering to submit a new personal best. The title shows the
 * score and stars, the name field is prefilled from the player, and a checkbox mirrors the
 * auto-submit game option. One instance is cached in a static field, and Cancel, Submit and the
 * back key each clear it so the next call builds a fresh dialog. Submit stores the typed name and
 * the checkbox state before handing the score to the level loader.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmerel.tiltsquish.MainActivity;
import com.melmerel.tiltsquish.R;

import hiscore.PlayerInfo;

/** Enables user to submit high-score. */
public class HighScoreDialog {
    /**
     * Cached dialog; non-null while one built here has not been closed by Cancel, Submit or the
     * back key, and later calls reshow it instead of building another.
     */
    private static Dialog dialog;

    /** Shows a dialog which enables user to submit high-score. */
    public static void showHighScoreSubmit(final MainActivity activity, final int score, final int stars, final String levelId, final int levelNum) {
        // The click handlers capture score, stars, levelId and levelNum from the call that built
        // the dialog. Later calls made while it is still showing submit those first values.
        if (dialog == null) {
            View v = activity.getLayoutInflater().inflate(R.layout.message_dlg, null);
            TextView tv = (TextView) v.findViewById(R.id.dialog_title);
            // Only this title line shows the score and stars; the body text below is fixed.
            tv.setText("Total Score: " + score + "  Total Stars: " + stars);
            // Add input box
            LinearLayout contentView = (LinearLayout) v.findViewById(R.id.dialog_content);
            TextView tv2 = new TextView(activity);
            tv2.setTextColor(Color.BLACK);
            tv2.setTextSize(16);
            tv2.setText("New personal best!\nSubmit to global high score table.\n");
            contentView.addView(tv2, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            TextView tv3 = new TextView(activity);
            tv3.setText("Enter Name:");
            tv3.setTextColor(Color.BLACK);
            tv3.setTextSize(16);
            contentView.addView(tv3, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            final EditText edit = new EditText(activity);
            edit.setSingleLine(true);
            // Names longer than 16 characters cannot be entered; the length filter truncates typed
            // or pasted input.
            edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            edit.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            edit.setTextColor(Color.BLACK);
            edit.setTextSize(16);
            // Single-line text, with the keyboard capitalising the first letter of each word.
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
            contentView.addView(edit, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            final PlayerInfo player = activity.getPlayer();
            // With a stored name the field starts filled and the cursor sits after its last
            // character, so the player can submit at once or keep typing.
            if (player.hasName()) {
                edit.setText(player.getName());
                edit.setSelection(player.getName().length());
            }
            final CheckBox chkAlways = new CheckBox(activity);
            chkAlways.setText("Always submit personal bests to global high-score table");
            chkAlways.setTextColor(Color.BLACK);
            chkAlways.setTextSize(16);
            // The checkbox starts from the saved auto-submit option; its state is written back
            // only on Submit, so Cancel or the back key leave the option unchanged.
            chkAlways.setChecked(activity.getGameOptions().isAutoSubmit());
            contentView.addView(chkAlways, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // Add Cancel button
            Button cancel = (Button) v.findViewById(R.id.dialog_button_l);
            cancel.setText(android.R.string.cancel);
            cancel.setVisibility(View.VISIBLE);
            cancel.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Clearing the field lets the next call build a new dialog with that call's
                    // score values.
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            });
            // Add Submit button
            Button submit = (Button) v.findViewById(R.id.dialog_button_r);
            submit.setText(R.string.submit_score);
            submit.setVisibility(View.VISIBLE);
            submit.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    // The name is read after dismissal; the EditText still holds its text, and an
                    // empty field is passed on as an empty string.
                    String name = edit.getText().toString();
                    player.setName(name, true);
                    activity.getGameOptions().setAutoSubmit(chkAlways.isChecked());
                    // Runs after the name and option are stored, so the loader receives the player
                    // already carrying the name entered here.
                    activity.getLevelLoader().submitScore(player, score, stars, levelId, levelNum, true);
                }
            });
            // Create dialog
            AlertDialog.Builder b = new AlertDialog.Builder(activity);
            b.setView(v);
            // The back key cancels without pressing a button. Clearing the field here makes the
            // next call build a dialog with its own score.
            b.setOnCancelListener(new OnCancelListener() {
                public void onCancel(DialogInterface dialogInterface) {
                    dialog = null;
                }
            });
            dialog = b.create();
            // Outside taps are ignored.
            dialog.setCanceledOnTouchOutside(false);
            // Called before the first show(), when the dialog installs its content, so the window
            // has no title bar and only the layout's own title appears.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.show();
    }

}
