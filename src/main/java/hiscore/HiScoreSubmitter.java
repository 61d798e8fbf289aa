/*
 * Builds a URL-encoded form post for one score, signs it, and sends it through PostRequest either
 * on the calling thread or on a new one. submit returns false when encoding or signing fails, the
 * result of send when synchronous, and true at once when asynchronous, before anything is sent.
 * readResponse reads the reply whole and turns a reply that starts with #Error: into an
 * IOException.
 */
package hiscore;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;

/**
 * Posts one score to the hi-score server. The reply is read whole; an #Error: line fails the
 * request.
 */
public class HiScoreSubmitter extends PostRequest {

    /**
     * False by default, so submit blocks on send unless setAsync(true) was called before it.
     */
    private boolean async = false;

    public HiScoreSubmitter(URL url, String game, String version, HiScoreCallback callback) {
        super(url, "/hiscore/submit.php", game, version, callback);
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    /** The signature covers game, user id and score, the fields a forged post would change. */
    public boolean submit(PlayerInfo player, int score, int subScore, String extra, int created) {
        try {
            // A null name and a null extra are posted as empty strings, since URLEncoder.encode
            // fails on null.
            String name = player.getName() == null ? "" : player.getName();
            setPostData("game=" + enc(game) + "&version=" + enc(version) + "&userid=" + player.getUserId()
                    + "&name=" + enc(name) + "&score=" + score + "&subscore=" + subScore
                    + "&extra=" + enc(extra == null ? "" : extra) + "&created=" + created
                    + "&sig=" + signature(game + "," + player.getUserId() + "," + score));
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            // logger may be null; the failure then shows only as the false return.
            if (logger != null) logger.error(e);
            return false;
        }
        if (!async) {
            return send();
        }
        // The thread is started and never joined, so the true return only says the post was begun.
        new Thread(new Runnable() {
            public void run() {
                send();
            }
        }).start();
        return true;
    }

    private static String enc(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }

    @Override
    void readResponse(InputStream is) throws IOException {
        String reply = readAll(is);
        // The whole reply is read before the prefix check; the trimmed reply becomes the exception
        // message.
        if (reply.startsWith("#Error:")) {
            throw new IOException(reply.trim());
        }
    }
}
