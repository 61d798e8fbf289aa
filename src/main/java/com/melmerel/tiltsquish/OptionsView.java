/*
 * Builds the options screen in code inside the optionsLayout container: a tilt sensitivity seek
 * bar, seven check boxes and a notes text. Each control starts from the activity's GameSettings
 * and writes every change straight back into that same object. Changes take effect in memory at
 * once and reach storage only when MainActivity.onStop saves them. The back button returns to the
 * intro.
 */
package com.melmerel.tiltsquish;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

public class OptionsView extends LinearLayout {

	private MainActivity activity;

	public OptionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The cast means this view can only be inflated with MainActivity as its context.
		activity = (MainActivity)context;
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		TextView textView;
		SeekBar seekBar;
		CheckBox checkBox;
		// Controls are appended to this container in the order below, after anything the layout
		// already holds there.
		ViewGroup container = findViewById(R.id.optionsLayout);

		textView = new TextView(activity);
		textView.setTextColor(Color.DKGRAY);
		textView.setTypeface(null, Typeface.BOLD);
		textView.setText("Tilt Sensitivity");
		container.addView(textView, new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		seekBar = new SeekBar(activity);
		seekBar.setPadding(5, 5, 5, 10);
		// Progress runs from 0 to 6 and is stored through setSensitivity.
		seekBar.setMax(6);
		// The stored value is set before the listener is attached, so setup fires no callback.
		// SeekBar clamps it to 0 to 6, and a clamped value reaches GameSettings only once the user
		// moves the bar.
		seekBar.setProgress(activity.getGameOptions().getSensitivity());
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Every step during a drag is written at once, not only when tracking stops.
				activity.getGameOptions().setSensitivity(progress);
			}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		container.addView(seekBar, new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// One checkBox variable is reused for all seven boxes. Each listener reads only its
		// checked argument, so the boxes do not interfere. setChecked runs before the listener is
		// attached, so setup writes nothing back.
		checkBox = new CheckBox(activity);
		checkBox.setTextColor(Color.DKGRAY);
		checkBox.setText(R.string.option_always_submit);
		checkBox.setChecked(activity.getGameOptions().isAutoSubmit());
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
				activity.getGameOptions().setAutoSubmit(checked);
			}
		});
		// Only this box gets explicit full-width parameters; the later boxes use the container's
		// default layout parameters.
		container.addView(checkBox, new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		checkBox = new CheckBox(activity);
		checkBox.setTextColor(Color.DKGRAY);
		checkBox.setText(R.string.option_enable_sounds);
		checkBox.setChecked(activity.getGameOptions().isSoundEnabled());
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
				activity.getGameOptions().setSoundEnabled(checked);
			}
		});
		container.addView(checkBox);

		checkBox = new CheckBox(activity);
		checkBox.setTextColor(Color.DKGRAY);
		checkBox.setText(R.string.option_enable_vibrate);
		checkBox.setChecked(activity.getGameOptions().isVibrationEnabled());
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
				activity.getGameOptions().setVibrationEnabled(checked);
			}
		});
		container.addView(checkBox);

		checkBox = new CheckBox(activity);
		checkBox.setTextColor(Color.DKGRAY);
		checkBox.setText(R.string.option_enable_bg_texture);
		checkBox.setChecked(activity.getGameOptions().isTextureEnabled());
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
				activity.getGameOptions().setTextureEnabled(checked);
			}
		});
		container.addView(checkBox);

		checkBox = new CheckBox(activity);
		checkBox.setTextColor(Color.DKGRAY);
		checkBox.setText(R.string.option_enable_maze_depth);
		checkBox.setChecked(activity.getGameOptions().isShadowEnabled());
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
				activity.getGameOptions().setShadowEnabled(checked);
			}
		});
		container.addView(checkBox);

		checkBox = new CheckBox(activity);
		checkBox.setTextColor(Color.DKGRAY);
		checkBox.setText(R.string.option_swap_tilt_axes);
		checkBox.setChecked(activity.getGameOptions().isSwapAxes());
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
				activity.getGameOptions().setSwapAxes(checked);
			}
		});
		container.addView(checkBox);

		checkBox = new CheckBox(activity);
		checkBox.setTextColor(Color.DKGRAY);
		checkBox.setText(R.string.option_invert_screen);
		// startGame passes this value to OrientationHelper.lockOrientation, so a change applies
		// from the next game started.
		checkBox.setChecked(activity.getGameOptions().isAmazonDevice());
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
				activity.getGameOptions().setAmazonDevice(checked);
			}
		});
		container.addView(checkBox);

		textView = new TextView(activity);
		textView.setTextColor(Color.DKGRAY);
		textView.setText(R.string.option_notes);
		container.addView(textView);

		((ImageButton)findViewById(R.id.button_back))
			.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Goes back to the intro with transition 2, as the back key does on non-game
					// screens.
					activity.showIntro(2);
				}
			});
	}
}
