/*
 * Wires the buttons of the "more" screen. Each opens a link from the activity's UriProvider
 * through MainActivity.openUri with its own tracking path, and the back button returns to the
 * intro. The constructor casts its context to MainActivity, so the view must be inflated there.
 */
package com.melmerel.tiltsquish;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import app.game.UriProvider;

import hiscore.PlayerInfo;

public class MoreView extends LinearLayout {

	private MainActivity activity;

	public MoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (MainActivity)context;
	}

	@Override
	public void onFinishInflate() {
		// Runs after the children are inflated, so findViewById can reach the buttons here.
		super.onFinishInflate();

		final UriProvider uriProvider = activity.getSiteLinks();
		final PlayerInfo player = activity.getPlayer();
		
		findViewById(R.id.view_melmerel)
			.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					activity.openUri("/homepage", uriProvider.homepageUri());
				}
			});

		((Button)findViewById(R.id.button_view_web))
			.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					activity.openUri("/webpage", uriProvider.webpageUri());
				}
			});

		((Button)findViewById(R.id.button_web_highs))
			.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The high-score link is built from the player's deviceId, the value saved in
					// preferences.
					activity.openUri("/webscores", uriProvider.hiscoreUri(player.getDeviceId()));
				}
			});

		final View moreAppsButton = findViewById(R.id.button_more_apps); 
		// The button is hidden when there is no market link. Its listener is still attached, but a
		// GONE view cannot be clicked.
		if (uriProvider.marketMoreUri() == null)
			moreAppsButton.setVisibility(View.GONE);
		moreAppsButton
			.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					activity.openUri("/marketapps", uriProvider.marketMoreUri());
				}
			});

		((ImageButton)findViewById(R.id.button_back))
			.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					activity.showIntro(2);
				}
			});
	}
}
