/*
 * Keeps a running total and a displayed value that lags behind it. Gains raise only the total, and
 * animate then walks the displayed value up toward it, while losses lower both at once.
 */
package game;

public class AnimatedCounter {
    private int total;
    private int shown;
    private int lastGain;

    public AnimatedCounter() {
        this.total = 0;
        this.shown = 0;
    }

    public AnimatedCounter(int value) {
        this.total = value;
        this.shown = value;
    }

    public void add(int diff) {
        if (diff > 0) {
            lastGain = diff;
        } else {
            this.shown += diff;
        }
        this.total += diff;
    }

    public void animate() {
        // Steps by 7 per call and never overshoots, so shown 10 with total 20 gives 17, then 20.
        if (shown + 7 < total) {
            shown += 7;
        } else if (shown < total) {
            shown = total;
        }
    }

    public int getTotal() {
        return total;
    }

    public int getShown() {
        return shown;
    }

    public void snapToTotal() {
        shown = total;
    }
}
