/*
 * Sends one HTTP POST to a path under a base URL and hands the response stream to a subclass
 * through readResponse. The subclass sets the query and an optional form body with setQuery and
 * setPostData before calling send, which runs on the calling thread. Static helpers build a salted
 * MD5 hex signature and read a whole stream as UTF-8.
 */
package hiscore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class PostRequest {

    protected URL url = null;

    protected String path = "/";

    protected String game = "";

    protected String version = "";

    private String query = null;

    private String postData = null;

    protected boolean aborted = false;

    protected RequestLogger logger = null;

    public PostRequest(URL url, String path, String game, String version, RequestLogger logger) {
        this.url = url;
        this.path = path;
        this.game = game;
        this.version = version;
        this.logger = logger;
    }

    /** MD5 of a fixed salt followed by the given text, as lower-case hex. */
    protected static String signature(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest d = MessageDigest.getInstance("MD5");
        d.reset();
        d.update(String.copyValueOf(new char[] {'S', 'A', 'L', 'T', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R'}).getBytes("UTF-8"));
        d.update(text.getBytes("UTF-8"));
        return toHex(d.digest());
    }

    private static String toHex(byte[] bytes) {
        StringBuffer buf = new StringBuffer();
        for (int i=0; i<bytes.length;i++) {
            buf.append(Character.forDigit((bytes[i] >> 4) & 0xF, 16));
            // Each byte becomes two lower-case hex digits, high nibble first. The 0xF masks undo
            // sign extension, so the negative byte 0xF0 still gives "f0".
            buf.append(Character.forDigit((bytes[i] & 0xF), 16));
        }
        return buf.toString();
    }

    protected boolean send() {
        URL dest;
        try {
            if (query != null) {
                // A path that starts with '/', as the fetcher's does, replaces any path in the
                // base URL, keeping only its scheme, host and port.
                dest = new URL(url, path + "?" + query);
            } else {
                dest = new URL(url, path);
            }

            if (logger != null) logger.debug("url: " + dest);
            HttpURLConnection conn = (HttpURLConnection)dest.openConnection();

            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            // Output is enabled only when there is a body; without one, the request is still a
            // POST and carries only the query in the URL.
            conn.setDoOutput(postData != null);
            // Redirects are not followed, and the connection waits at most 6 s to connect and 12 s
            // per read; either timeout ends as an IOException and a false result.
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(6000);
            conn.setReadTimeout(12000);
            conn.setUseCaches(false);

            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

            if (postData != null) {
                if (logger != null) logger.debug("postdata: " + postData);
                PrintWriter out = new PrintWriter(conn.getOutputStream());
                try {
                    out.print(postData);
                } finally {
                    out.close();
                }
            }

            // The stream is closed even if readResponse throws, and any IOException from this step
            // or earlier is logged and turned into false.
            InputStream is = conn.getInputStream();
            try {
                readResponse(is);
            } finally {
                is.close();
            }

            if (logger != null) logger.info("content-type: " + conn.getContentType());

            return true;
        } catch (IOException ex) {
            if (logger != null) logger.error(ex);
            return false;
        }
    }

    abstract void readResponse(InputStream is) throws IOException ;

    protected String readAll(InputStream is) throws IOException {
        int cur;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        do {
            cur = is.read();
            if (cur >= 0) {
                baos.write(cur);
            }
        } while (cur >= 0);
        // Decoding all the bytes at once keeps multi-byte UTF-8 characters whole.
        return baos.toString("UTF-8");
    }

    protected void setPostData(String postData) {
        this.postData = postData;
    }

    protected void setQuery(String query) {
        this.query = query;
    }
}
