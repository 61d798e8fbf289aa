package hiscore;

/** Receives a request's progress: debug lines while sending, info once a response was read. */
public interface RequestLogger {

    void debug(String message);

    void info(String message);

    void error(Exception e);
}
