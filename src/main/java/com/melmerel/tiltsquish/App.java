/*
 * Application subclass that, at startup, fills static fields with the app name, version and market
 * label, then creates the shared Analytics object and a Tracker kept in static fields. trackScreen
 * and dispatchAnalytics read those static fields, so they only work after onCreate has run.
 */
package com.melmerel.tiltsquish;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.game.LogUtil;

import analytics.Analytics;
import analytics.HitBuilder;
import analytics.Tracker;

public class App extends Application {

	static public final String TAG = App.class.getName();

	static public String appName;
	static public String versionName;
	static public String marketName;

	static public Analytics analytics;
	static public Tracker tracker;
	
	private String getVersionName() {
		// Get the version name from the package info
		try {
			PackageInfo packageInfo;
			String packageName = getPackageName();
			packageInfo = getPackageManager().getPackageInfo(packageName, 0);
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// A package-manager lookup failure yields "?" instead of an exception.
		return "?";
	}
	
	private void initTracker() {
		LogUtil.logVerbose(TAG, "tracker init");
		tracker = analytics.newTracker("UA-0000000-0");
		tracker.enableExceptionReporting(true);
		tracker.setAnonymizeIp(true);
	}
	
	public void trackScreen(String screenName) {
		LogUtil.logVerbose(TAG, "track view "+screenName);
		tracker.setScreenName(screenName);
		// Build and send an appview, including some custom metadata
		HitBuilder bld = new HitBuilder().setCustomDimension(1, versionName).setCustomDimension(2, marketName);
		tracker.send(bld.build());
	}

	public void dispatchAnalytics() {
		LogUtil.logVerbose(TAG, "tracker dispatch");
		analytics.dispatch();
	}

	@Override
	public void onCreate() {
		appName = getString(R.string.app_name);
		// versionName must be filled here because trackScreen later sends it with each hit.
		versionName = getVersionName();
		marketName = getString(R.string.market_name);
		LogUtil.logVerbose(TAG, "onCreate "+appName+" "+versionName+" "+marketName);
		// Init analytics
		analytics = Analytics.getInstance(this);
		// The dispatch period is set on the shared Analytics object before initTracker creates the
		// tracker from it.
		analytics.setDispatchPeriod(300);
		// Init tracker
		initTracker();
	}

}
