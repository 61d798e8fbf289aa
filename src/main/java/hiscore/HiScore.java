/*
 * Holds one score entry and orders entries by score and then by sub-score; its rank is set later
 * by whoever holds the list.
 */
package hiscore;

import java.util.Date;

public class HiScore implements Comparable<HiScore> {

    private Date date = null;

    private String game = null;

    private String version = null;

    private long userId = 0;

    private String name = null;

    private int score = 0;

    private int subScore = 0;

    private String extra = null;

    private int type = 0;

    private int rank = 1;

    public HiScore(Date date, String game, String version, long userId, String name, int score, int subScore,
            String extra, int type) {
        this.date = date;
        this.game = game;
        this.version = version;
        this.userId = userId;
        this.name = name;
        this.score = score;
        this.subScore = subScore;
        this.extra = extra;
        this.type = type;
        // The field starts at 1, but this sets it to 0, so an entry has rank 0 until setRank is
        // called.
        rank = 0;
    }

    @Override
    public int compareTo(HiScore other) {
        // A higher score compares greater, and on equal scores the higher sub-score wins; the
        // result is 0 only when both match. For example, score 10 with sub-score 3 against score
        // 10 with sub-score 5 returns -1.
        if (other.score < score) return 1;

        if ((other.score == score) && (other.subScore > subScore)) return -1;

        if (other.score > score) return -1;

        if ((other.score == score) && (other.subScore < subScore)) return 1;
        return 0;
    }

    public String getVersion() {
        return version;
    }

    public Date getDate() {
        return date;
    }

    public String getExtra() {
        return extra;
    }

    public int getSubScore() {
        return subScore;
    }

    public String getName() {
        return name;
    }

    public int getRank() {
        return rank;
    }

    public int getScore() {
        return score;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    @Override
    public String toString() {
        // version, subScore and type are left out of this text.
        return date + "," + game + "," + userId + "," + name + "," + score + "," + extra;
    }

}
