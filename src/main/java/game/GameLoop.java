package game;

import java.util.logging.Logger;

/**
 * Runs update and render on its own thread and sleeps to keep one cycle per frameDelay
 * milliseconds.
 */
public class GameLoop extends Thread {
    private static final Logger logger = Logger.getAnonymousLogger();

    public interface Listener {
        void update();
        void render();
        void onRatesMeasured(float fps, float ups);
    }

    private Listener listener;
    private volatile boolean running = false;
    private int frameDelay; // number of milliseconds between frames
    private int maxFrameSkip = 0; // number of renders after which the rate counters are
                                  // measured again (0 = never)

    // this stores the last time when the update (UPS) counters were updated
    private long lastTime;

    /**
     * The following are used to calculate the UPS and FPS value.
     */
    private int frameCount, updateCount; // number of frames since counters last updated

    private float frameRate, updateRate; // the current FPS and UPS

    public GameLoop(Listener listener, int frameDelay) {
        this.listener = listener;
        this.frameDelay = frameDelay;
    }

    public void measureFrameRate() {
        long timeDiff = System.currentTimeMillis() - lastTime;
        // The first call only records the start time; rates are computed from the second call on.
        if (lastTime != 0) {
            int msPerCycle = (int) (timeDiff / frameCount);
            frameRate = 1000.0f / msPerCycle;
            msPerCycle = (int) (timeDiff / updateCount);
            updateRate = 1000.0f / msPerCycle;
            listener.onRatesMeasured(frameRate, updateRate);
        }
        lastTime = System.currentTimeMillis();
        updateCount = frameCount = 0;
    }

    public void setMaxFrameSkip(int maxFrameSkip) {
        this.maxFrameSkip = maxFrameSkip;
    }

    public void stopLoop() {
        running = false;
    }

    @Override
    public void run() {
        logger.config("Game loop start");
        running = true;
        outer:
        while (true) {
            // measure the frame and update rates
            measureFrameRate();
            while (running) {
                long startTime = System.currentTimeMillis();
                listener.update();
                ++updateCount;
                listener.render();
                ++frameCount;
                long endTime = System.currentTimeMillis();
                int delay = (int) (frameDelay - (endTime - startTime));
                // For example, frameDelay 33 and a 40 ms cycle give -7. One extra update catches
                // up, and delay becomes 26.
                if (delay < 0) {
                    // the cycle took longer than the frame delay, so run an extra update
                    listener.update();
                    ++updateCount;
                    delay += frameDelay;
                }
                // A cycle still over budget after the extra update skips sleeping.
                if (running && delay > 0) {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        logger.config("Thread interrupted");
                        // An interrupt ends the loop after the current cycle.
                        stopLoop();
                    }
                }
                // For example, with maxFrameSkip 60 the rates are measured again after 61 renders.
                if (maxFrameSkip > 0 && frameCount > maxFrameSkip) {
                    // enough renders counted; measure the rates again
                    continue outer;
                }
            }
            // Reached only once running is false, which ends the thread.
            break;
        }
        logger.config("Game loop end");
    }

}
