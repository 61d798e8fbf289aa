/*
 * Keeps a bounded list of HiScore entries, best first, along with the filters a fetch sends, the
 * parameters the server returns and a numeric state. HiScoreFetcher fills it from its own thread
 * through addEntry, putParameter, assignRanks and setState, while other callers read the state,
 * ranges and ranks.
 */
package hiscore;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class HiScoreTable {

    private Vector<HiScore> entries = null;

    private String gameName = null;

    private String game = null;

    private String version = null;

    private PlayerInfo user = null;

    private String year = null;

    private String month = null;

    private int recentDays = -1;

    private int type = -1;

    private int capacity = 0;

    /**
     * It is volatile because the fetch thread writes it while other threads poll it; isReady
     * treats 0 and 4 as ready, and updateState leaves -1 untouched.
     */
    private volatile int state = 0;

    private boolean closed = false;

    private Map<String, String> parameters = null;

    private HiScoreTable(String gameName, String game, String version, PlayerInfo user, String year, String month,
            int recentDays, int type, int capacity) {
        this.gameName = gameName;
        this.game = game;
        this.version = version;
        this.user = user;
        this.year = year;
        this.month = month;
        this.recentDays = recentDays;
        this.type = type;
        this.capacity = capacity;
        entries = new Vector<HiScore>(this.capacity);
        parameters = new HashMap<String, String>();
        state = 0;
    }

    public static HiScoreTable create(String gameName, String game, String version, int recentDays) {
        // Creates a table with no user, year, month or type filter and room for 50 entries.
        return new HiScoreTable(gameName, game, version, null, null, null, recentDays, -1, 50);
    }

    public void addEntry(HiScore entry) {

        // entries are kept best first
        int i;
        // Walks back from the worst entry while the new one compares greater, then inserts it
        // after the first entry that is at least as good, so ties go behind existing equals. With
        // capacity 3 and scores 30, 20 and 10, adding 25 stops at index 0, inserts at 1 and then
        // drops the 10. When the table is full, an entry no better than the last is skipped.
        for (i = entries.size() - 1; i >= 0 && entry.compareTo(entries.elementAt(i)) > 0; --i) {
        }

        if (i + 1 < capacity) {
            entries.insertElementAt(entry, i + 1);
        }

        if (entries.size() > capacity) {
            entries.removeElementAt(capacity);
        }

    }

    public void putParameter(String key, String value) {
        parameters.put(key, value);
    }

    public void updateState(int newScore) {
        if (state == -1) {
            return;
        }
        // An empty table always qualifies, and getLowestScore ignores sub-scores.
        if (newScore > getLowestScore() || getEntryCount() < getCapacity()) {
            state = 4;
        }
    }

    public void clear() {
        entries.clear();
        state = 0;
    }

    public String getGame() {
        return game;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Positions are 1-based and inclusive, and the array is sized for the whole range, so with 3
     * entries getRange(2, 5) returns entries 2 and 3 followed by two nulls.
     */
    public HiScore[] getRange(int start, int end) {
        if (start > end || start < 1) {
            return new HiScore[0];
        }

        HiScore[] range = new HiScore[end - start + 1];

        int index = 0;
        for (int i = start - 1; i <= end - 1; ++i) {
            if (i < entries.size()) {
                range[index] = entries.elementAt(i);
                ++index;
            }
        }

        return range;
    }

    public int getCapacity() {
        return capacity;
    }

    public int getLowestScore() {
        int lowest = -1;
        for (int i = 0; i < entries.size(); ++i) {
            HiScore score = entries.elementAt(i);
            if (i == 0 || score.getScore() < lowest) {
                lowest = score.getScore();
            }
        }
        return lowest;
    }

    public String getMonth() {
        return month;
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    public int getRecentDays() {
        return recentDays;
    }

    /**
     * Ranks exist only after assignRanks; before that every entry has rank 0. For a shared rank
     * the first match is returned, and 0 is returned when no entry has the rank.
     */
    public int getScoreByRank(int rank) {
        for (int i = 0; i < entries.size(); ++i) {
            HiScore score = entries.elementAt(i);
            if (score.getRank() == rank) {
                return score.getScore();
            }
        }
        return 0;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public int getState() {
        return state;
    }

    public String getGameName() {
        return gameName;
    }

    public int getType() {
        return type;
    }

    public PlayerInfo getUser() {
        return user;
    }

    public String getYear() {
        return year;
    }

    public boolean isReady() {
        return state == 0 || state == 4;
    }

    /**
     * An entry's rank is 1 plus the number of earlier entries that compare strictly greater, so
     * ties share a rank and the next rank skips: scores 50, 40, 40 and 30 get ranks 1, 2, 2 and 4.
     * This depends on the best-first order that addEntry keeps.
     */
    public void assignRanks() {
        for (int i = 0; i < entries.size(); ++i) {
            HiScore score = entries.elementAt(i);
            int r = 1;
            for (int j = 0; j < i; ++j) {
                if (entries.elementAt(j).compareTo(score) > 0) {
                    ++r;
                }
            }
            score.setRank(r);
        }
    }

    public void setState(int state) {
        this.state = state;
    }

}
