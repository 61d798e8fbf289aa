/*
 * Turns string resources into Uris for the homepage, the web page, market links and a hi-score
 * page. hiscoreServer is static, so callers without a Context, HiScoreHandler among them, can use
 * it.
 */
package app.game;

import android.content.Context;
import android.net.Uri;

import com.melmerel.tiltsquish.R;

public class UriProvider {

	private final Context context;

	public UriProvider(Context context) {
		this.context = context;
	}

	public Uri homepageUri() {
		return Uri.parse(context.getString(R.string.homepage_uri));
	}

	public Uri marketAppUri(String pkg) {
		String str = context.getString(R.string.market_app_uri_mf, pkg);
		// Returns null rather than parsing when the resource lookup gives no string.
		return str == null ? null : Uri.parse(str);
	}

	public Uri marketMoreUri() {
		String str = context.getString(R.string.market_more_uri);
		return str == null ? null : Uri.parse(str);
	}

	public Uri webpageUri() {
		return Uri.parse(context.getString(R.string.webpage_uri));
	}

	public Uri hiscoreUri(long score) {
		// Fills the format resource with the server base, the "tiltsquish_new_a" table id and the
		// score as decimal text.
		return Uri.parse(context.getString(R.string.hiscore_uri_mf, hiscoreServer(), "tiltsquish_new_a", String.valueOf(score)));
	}

	/** The hi-score server; the system property tiltsquish.server points it elsewhere. */
	public static String hiscoreServer() {
		return System.getProperty("tiltsquish.server", "https://games.example/");
	}
}
