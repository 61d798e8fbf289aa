/*
 * Downloads a high-score list into a HiScoreTable on a background thread. start() builds the query
 * from the table's filters, sets the table state to 1 and runs the inherited send(), which passes
 * the reply body to readResponse. parseLine routes each line into table parameters, a comment
 * buffer or parsed entries. After that, ranks are assigned and the state becomes 2, or 3 if
 * reading fails.
 */
package hiscore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HiScoreFetcher extends PostRequest {

    private HiScoreTable table = null;

    private HiScoreParser parser = new HiScoreParser();

    private RequestLogger log = null;

    private String marketName = null;

    public HiScoreFetcher(URL url, HiScoreTable table, RequestLogger logger) {
        super(url, "/hiscore/gethi.php", table.getGame(), table.getVersion(), logger);
        this.table = table;
        this.log = logger;
    }

    /**
     * Optional filters are added only when set, so null strings, a negative capacity and -1 for
     * recentDays or type are left out. For a table from HiScoreTable.create with game g, version 1
     * and recentDays 7, the query is game=g&version=1&count=50&recentDays=7.
     */
    private boolean buildQuery() {

        StringBuffer sb = new StringBuffer();
        sb.append("game=" + table.getGame());
        sb.append("&version=" + table.getVersion());
        if (marketName != null) {
            sb.append("&marketName=" + marketName);
        }

        if (table.getCapacity() >= 0) {
            sb.append("&count=" + table.getCapacity());
        }
        if (table.getUser() != null) {
            // With a linked account, both ids go into one comma-separated userids parameter;
            // otherwise only userid is sent.
            if (table.getUser().getLinkedUserId() != null) {
                sb.append("&userids=" + table.getUser().getUserId() + "," + table.getUser().getLinkedUserId());
            } else {
                sb.append("&userid=" + table.getUser().getUserId());
            }
        }
        if (table.getYear() != null) {
            sb.append("&year=" + table.getYear());
        }
        if (table.getMonth() != null) {
            sb.append("&month=" + table.getMonth());
        }
        if (table.getRecentDays() >= 0) {
            sb.append("&recentDays=" + table.getRecentDays());
        }
        if (table.getType() >= 0) {
            sb.append("&type=" + table.getType());
        }

        if (log != null) log.debug("query: " + sb);
        setQuery(sb.toString());

        return true;
    }

    @Override
    void readResponse(InputStream is) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8), 4096);

        StringBuffer extra = new StringBuffer();
        int lineCount = 0;
        try {
            try {
                String line = null;
                do {
                    line = br.readLine();
                    if (line != null) {
                        ++lineCount;
                        parseLine(line, extra);
                    }
                } while (line != null);
            } finally {
                br.close();
            }
        } catch (IOException e) {
            // An #Error: line reaches this catch as an IOException, so it also sets state 3.
            // send() then logs the exception and returns false. A failure before the body is read
            // never gets here and leaves the state at 1.
            table.setState(3);
            throw e;
        }

        table.assignRanks();
        table.setState(2);
        if (log != null) {
            log.debug("Read data: game=" + table.getGame() + " lines_read=" + lineCount + " table_size="
                    + table.getEntryCount());
        }
    }

    void parseLine(String line, StringBuffer extra) throws IOException {
        if (line.startsWith("#Error:")) {
            throw new IOException("Received Error Response");
        } else if (line.startsWith("#Param:")) {
            String paramStr = line.substring(7);
            // Only the text before the first ';' counts, and only the first two pieces of the
            // split are used, so "#Param: a = b=c" stores a mapped to b.
            if (paramStr.indexOf(';') >= 0) {
                paramStr = paramStr.substring(0, paramStr.indexOf(';'));
            }
            String[] keyPair = paramStr.split("=");
            if (keyPair.length >= 2) {
                table.putParameter(keyPair[0].trim(), keyPair[1].trim());
            }
        } else if (line.startsWith("#")) {
            extra.append(line).append('\n');
        } else {
            HiScore hiscore = parser.parseLine(line);
            if (hiscore != null) {
                table.addEntry(hiscore);
            }
        }
    }

    public synchronized boolean start() {
        if (!buildQuery()) {
            return false;
        }
        // The state is set before the thread starts, so once start returns true a caller polling
        // the table sees 1 and not the old state.
        table.setState(1);

        new Thread(new Runnable() {
            public void run() {
                send();
            }
        }).start();

        return true;
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }
}
