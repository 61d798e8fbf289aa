package hiscore;

/**
 * A RequestLogger that reports to the caller: info, sent only after the response was read, is
 * success.
 */
public abstract class HiScoreCallback implements RequestLogger {

    public abstract void onError(Exception e);

    public abstract void onProgress(String message);

    public abstract void onSuccess(String message);

    public void debug(String message) {
        onProgress(message);
    }

    public void info(String message) {
        onSuccess(message);
    }

    public void error(Exception e) {
        onError(e);
    }
}
