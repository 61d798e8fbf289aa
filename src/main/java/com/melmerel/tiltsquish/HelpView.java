package com.melmerel.tiltsquish;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.game.UriProvider;

import dialog.DebugDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * View showing game help information and various links
 */
public class HelpView extends LinearLayout {

	private MainActivity activity = null;
	/**
	 * Captures the leading version of entries such as "v1.4: Faster start"; the leading v is
	 * optional.
	 */
	private final Pattern versionPattern = Pattern.compile("[v|V]?([\\d\\.]+):.*");

	public HelpView(Context context, AttributeSet attributes) {
		super(context, attributes);
		// The context must be a MainActivity, otherwise this cast throws ClassCastException.
		activity = (MainActivity)context;
	}

	@Override
	public void onFinishInflate () {
		super.onFinishInflate();
		// Get site links
		final UriProvider uriProvider = activity.getSiteLinks();
		// Show recent changes, marking those included in this version
		TextView label = (TextView) findViewById(R.id.helpRecentChanges);
		// The label is filled and made visible only when there are recent changes, given as a
		// '|'-separated list.
		if (label != null && !TextUtils.isEmpty(activity.getRecentChanges())) {
			// Clears any text from the layout before the bold header is appended.
			label.setText(null);
			label.append(Html.fromHtml("<b>Recent Changes:</b>"));
			for (String rc : activity.getRecentChanges().split("\\|")) {
				Matcher m = versionPattern.matcher(rc); 
				label.append("\n");
				// Entries without a leading version are still listed, but get no mark.
				if (m.matches()) {
					// Versions compare as strings, character by character. An entry for "1.2"
					// under running version "1.3" gets a tick; an entry for a later version gets a
					// cross.
					label.append(m.group(1).compareTo(App.versionName) <= 0 ? "\u2713 " : "\u2717 ");
				}
				label.append(rc);
			}
			label.setVisibility(VISIBLE);
		}
		// Load help details into the web view
		WebView hw = (WebView) this.findViewById(R.id.helpWebView);
		hw.loadUrl(activity.getResources().getString(R.string.help_file));
		// Show webpage button
		Button wp = ((Button) findViewById(R.id.buttonShowWebPage));
		// uriProvider is read once at inflation, so clicks use the links as they were at that
		// point.
		wp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Visit the web page 
				activity.openUri("/webpage", uriProvider.webpageUri());
			}
		});
		// Show marketplace view button, hidden with the rating if there is no market link
		Button ta = ((Button) findViewById(R.id.buttonShowThisApp));
		// With no market link, both the button and the rating prompt are hidden.
		if (uriProvider.marketAppUri(activity.getPackageName()) == null) {
			ta.setVisibility(GONE);
			this.findViewById(R.id.helpRating).setVisibility(GONE);
		}
		ta.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Visit the marketplace 
				activity.openUri("/marketapp-"+activity.getPackageName(), uriProvider.marketAppUri(activity.getPackageName()));
			}
		});
		// Show copyright
		((TextView)this.findViewById(R.id.helpCopyright)).setText(App.appName+" v"+App.versionName+"-"+App.marketName+"\n\u00A92010-2015 Example Studio");
		// Debug dialog on click
		((TextView)this.findViewById(R.id.helpDebug)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DebugDialog.showDebugDialog(activity);
			}
		});
		// Add back-button listener
		ImageButton bb =  (ImageButton)this.findViewById(R.id.button_back);
		bb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.showIntro(2);
			}
		});
	}

}
