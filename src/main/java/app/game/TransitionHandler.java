package app.game;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ViewFlipper;

import com.melmerel.tiltsquish.MainActivity;
import com.melmerel.tiltsquish.R;

public class TransitionHandler {

	private MainActivity activity;
	private boolean transitionInProgress = false;

	public TransitionHandler(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Returns false and changes nothing while a transition is running. showAnim 0 switches at
	 * once, 1 slides left and 2 slides right.
	 */
	public boolean showContent(int contentLayoutResId, int showAnim, boolean showAd) {

		/**
		 * Transition page
		 * 
		 * @param contentLayoutResId
		 * 
		 * @param showAnim
		 * 
		 * 0="none"/1="left"/2="right"
		 * 
		 */

		if (transitionInProgress) {
			LogUtil.logVerbose("TransitionHandler", "ignored request tp change main view - inTransition" + transitionInProgress);
			return false;

		} else {
			// Set before any view work, so a request arriving mid-slide is rejected.
			transitionInProgress = true;

			LogUtil.logVerbose("TransitionHandler", "showing content with showAnim=" + showAnim + " adVisible=" + showAd);

			//get reference to layout
			final ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.viewFlipper);

			//get the scores view of the current layout
			View currentScoresView = flipper.findViewById(R.id.HiScoresView);

			//hide current scores before creating the new view
			if (currentScoresView != null)
				currentScoresView.setVisibility(View.INVISIBLE);

			//create new view
			final View content = activity.getLayoutInflater().inflate(contentLayoutResId, null, false);

			ViewGroup adLayout = (ViewGroup) content.findViewById(R.id.AdLayout);

			if (showAnim == 0) {
				//simply remove current view from screen and set new view without animating

				flipper.removeAllViews();
				flipper.addView(content);

				//show the scores view of the new layout
				View newScoresView = (content).findViewById(R.id.HiScoresView);
				if (newScoresView != null)
					newScoresView.setVisibility(View.VISIBLE);

				// With no animation the switch is already complete, so the flag is cleared at
				// once.
				transitionInProgress = false;

			} else if (showAnim == 1) {

				//slide to left animation
				flipper.addView(content);

				// The new view was appended at index 1. showNext slides to it, and the old view at
				// index 0 is removed when the slide ends.
				flipper.setOutAnimation(activity, R.anim.slide_out_left);
				flipper.setInAnimation(activity, R.anim.slide_in_left);
				flipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						// Posted so the removal runs after the animation callback has returned.
						flipper.post(new Runnable() {
							public void run() {
								LogUtil.logVerbose("TransitionHandler", "Animation complete - remove item 0");
 
								// Animations are cleared first so the child change caused by the
								// removal is not animated.
								flipper.setOutAnimation(null);
								flipper.setInAnimation(null);
								flipper.removeViewAt(0);

								//now new view is at top of stack so tell it to make visible its scores
								View scoresView = (content).findViewById(R.id.HiScoresView);
								if (scoresView != null)
									scoresView.setVisibility(View.VISIBLE);

								// Cleared only after the old view is gone, so the flipper again
								// holds a single child.
								transitionInProgress = false;
							}
						});
					}

					public void onAnimationRepeat(Animation animation) {
					}

				});
				// The listener is on the in-animation, so removal waits for the incoming view to
				// finish sliding.
				flipper.showNext();

			} else if (showAnim == 2) {

				//slide to right animation
				flipper.addView(content, 0);

				// The new view was inserted at index 0, pushing the old one to index 1.
				// showPrevious slides to it, and index 1 is removed afterwards.
				flipper.setOutAnimation(activity, R.anim.slide_out_right);
				flipper.setInAnimation(activity, R.anim.slide_in_right);
				flipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						flipper.post(new Runnable() {
							public void run() {
								LogUtil.logVerbose("TransitionHandler", "Animation complete - remove item 1");

								flipper.setOutAnimation(null);
								flipper.setInAnimation(null);
								flipper.removeViewAt(1);

								//now new view is at top of stack so tell it to make visible its scores
								View scoresView = (content).findViewById(R.id.HiScoresView);
								if (scoresView != null)
									scoresView.setVisibility(View.VISIBLE);

								transitionInProgress = false;
							}
						});
					}

					public void onAnimationRepeat(Animation animation) {
					}

				});
				flipper.showPrevious();

			}

			//transitioned ok
			return true;
		}
	}

}
