/*
 * Pins an activity to the screen orientation it currently shows, and later releases it. Each lock
 * or capture stores the configuration orientation and display rotation in public static fields for
 * other code to read. In portrait, rotations 0 and 270 request portrait, and any other rotation
 * requests reverse portrait. In landscape, the invertSensor flag picks between landscape and
 * reverse landscape. Any other orientation value requests nothing.
 */
package app.game;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;

public class OrientationHelper {

	public static int orientation;
	public static int rotation;

	public static void lockOrientation(Activity activity, boolean invertSensor) {

		orientation = activity.getResources().getConfiguration().orientation;
		rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

		LogUtil.logVerbose("OrientationHelper", "disableRotation orientation = " + orientation + " rotation = " + rotation + " invertSensor = " + invertSensor);

		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270)
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

			// rotations 0 and 90 flip the sensor direction
			if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
				// Example: landscape at rotation 90 with invertSensor false flips it to true and
				// requests SCREEN_ORIENTATION_LANDSCAPE, while rotation 270 keeps false and
				// requests reverse landscape.
				invertSensor = !invertSensor;
			}

			activity.setRequestedOrientation(invertSensor ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		}

	}

	public static void unlockOrientation(Activity activity) {
		// UNSPECIFIED hands the choice of orientation back to the system.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

	}

	public static void captureOrientation(Activity activity) {
		orientation = activity.getResources().getConfiguration().orientation;
		rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		LogUtil.logVerbose("OrientationHelper", "orientation=" + orientation + ", rotation=" + rotation);
	}

}
