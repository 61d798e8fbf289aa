/*
 * Turns raw touch events into four-way swipe callbacks. A DOWN event stores the start point, and
 * later MOVE or UP events compare the finger with it and report the dominant direction once it is
 * more than 30 pixels away.
 */
package com.melmerel.tiltsquish;

import android.view.MotionEvent;

public class SwipeDetector {

    private int startX = -1;
    private int startY = -1;

    private SwipeListener listener;

    public SwipeDetector(SwipeListener listener) {
        this.listener = listener;
    }

    public void reset() {
        startX = -1;
        startY = -1;
    }

    public boolean handleTouch(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            setStart((int)ev.getX(), (int)ev.getY());
            return true;
        } else if (ev.getAction() == MotionEvent.ACTION_UP
                || ev.getAction() == MotionEvent.ACTION_MOVE) {
            // -1 marks that there is no start point, so moves before any DOWN, or after reset, are
            // ignored.
            if (startX <= -1 || startY <= -1)
                return false;
            int swipeX = (int)ev.getX() - startX;
            int swipeY = (int)ev.getY() - startY;
            // A tie goes to the vertical branch. From (100,100) to (60,110), swipeX = -40 beats
            // swipeY = 10, so onSwipeLeft receives (100,100), the start and not the end. The start
            // is kept after firing, so each further MOVE past 30 reports again until reset or a
            // new DOWN.
            if (Math.abs(swipeX) > Math.abs(swipeY)) {
                if (swipeX < -30) {
                    listener.onSwipeLeft(startX, startY);
                    return true;
                } else if (swipeX > 30) {
                    listener.onSwipeRight(startX, startY);
                    return true;
                }
            } else {
                if (swipeY < -30) {
                    listener.onSwipeUp(startX, startY);
                    return true;
                } else if (swipeY > 30) {
                    listener.onSwipeDown(startX, startY);
                    return true;
                }
            }
        }
        return false;
    }

    public void setStart(int x, int y) {
        startX = x;
        startY = y;
    }

    public interface SwipeListener {
        public void onSwipeDown(int x, int y);
        public void onSwipeUp(int x, int y);
        public void onSwipeLeft(int x, int y);
        public void onSwipeRight(int x, int y);
    }
}
