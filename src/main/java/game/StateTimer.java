/*
 * Counts a phase down over 240 ticks and reports it once on expiry.
 */
package game;

public class StateTimer {

    public enum Phase {
        GET_READY,
        LEVEL_COMPLETE,
        DEAD
    };
    
    private int timer;
    private Phase state;
    
    public StateTimer(Phase newState) {
        state = newState;
        timer = 240;
    }
    
    /**
     * Returns the phase exactly on the 240th tick, then parks the timer at -1 so later ticks
     * return null and isDone stays true.
     */
    public Phase tick() {
        if (timer > 0) {
            timer--;
        }
        if (timer == 0) {
            timer = -1;
            return state;
        }
        return null;
    }
    
    public float getProgress() {
        return (240 - timer) / 240.0F;
    }
    
    public Phase getState() {
        return state;
    }
    
    public boolean isDone() {
        return timer == -1;
    }
}
