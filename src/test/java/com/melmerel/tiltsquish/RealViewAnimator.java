package com.melmerel.tiltsquish;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own ViewAnimator shadow switches children without their animations, so the
 * screen slides of TransitionHandler never end. This shadow implements nothing: the real
 * ViewFlipper runs, and Robolectric plays the animations as the host would.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
