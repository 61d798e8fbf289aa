/*
 * Turns one comma-separated server line into a HiScore, reading the fields in the order date,
 * game, version, user id, name, score, extra and type. Missing trailing fields keep their
 * defaults. An unparseable date, user id or score rejects the line with null.
 */
package hiscore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

public class HiScoreParser {

    /**
     * SimpleDateFormat is not thread-safe, so every use below locks this shared instance.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static HiScore parseLine(String line) {

        Date date = null;
        String game = "";
        String version = "";
        long userId = 0;
        String name = "";
        int score = -1;
        int subScore = -1;
        String extra = "";
        int type = 0;

        // StringTokenizer skips empty tokens, so an empty field does not hold its place; with an
        // empty version field, the user id is read as the version.
        StringTokenizer tokenizer = new StringTokenizer(line, ",");

        if (tokenizer.hasMoreTokens()) {
            String dateString = tokenizer.nextToken().trim();
            try {
                synchronized (DATE_FORMAT) {
                    date = DATE_FORMAT.parse(dateString);
                }
            } catch (Exception e) {
                System.out.println("HiScoreReader couldn't parse date in : " + line);
                return null;
            }
        }

        if (tokenizer.hasMoreTokens()) {
            game = tokenizer.nextToken().trim();
        }

        if (tokenizer.hasMoreTokens()) {
            version = tokenizer.nextToken().trim();
        }

        if (tokenizer.hasMoreTokens()) {
            String userIdString = tokenizer.nextToken().trim();
            if (!userIdString.isEmpty()) {
                try {
                    userId = Long.parseLong(userIdString);
                } catch (NumberFormatException e) {
                    System.out.println("HiScore couldn't parse userid in : " + line);
                    return null;
                }
            }
        }

        if (tokenizer.hasMoreTokens()) {
            name = tokenizer.nextToken().trim();
            if (name == null) {
                System.out.println("HiScore couldn't parse name in : " + line);
                return null;
            }
        }

        if (tokenizer.hasMoreTokens()) {
            String scoreString = tokenizer.nextToken().trim();
            String subScoreString = null;

            // The score field carries the sub-score after a dot, so "1200.35" gives score 1200 and
            // sub-score 35, and "1200" gives sub-score -1. The part after the dot is parsed as an
            // integer, so "7.05" and "7.5" both give 5.
            int i = scoreString.indexOf('.');
            if (i >= 0) {
                subScoreString = scoreString.substring(i + 1).trim();
                scoreString = scoreString.substring(0, i).trim();
            }

            try {
                score = Integer.parseInt(scoreString);
                if (subScoreString != null) {
                    subScore = Integer.parseInt(subScoreString);
                } else {
                    subScore = -1;
                }
            } catch (NumberFormatException e) {
                // a bad sub-score keeps the score; a bad score leaves it at -1
                subScore = -1;
            }

            // A line with fewer than six fields never reaches this test and is kept with score -1,
            // while a literal score of -1 is rejected like a parse failure.
            if (score == -1) {
                System.out.println("HiScore couldn't parse score in : " + line);
                return null;
            }
        }
        if (tokenizer.hasMoreTokens()) {
            extra = tokenizer.nextToken().trim();
        }
        if (tokenizer.hasMoreTokens()) {
            String typeString = tokenizer.nextToken().trim();
            try {
                type = Integer.parseInt(typeString);
            } catch (NumberFormatException e) {
                // An unreadable type is only printed, and the entry keeps type 0.
                System.out.println("HiScore couldn't parse type in : " + line);
            }
        }

        return new HiScore(date, game, version, userId, name, score, subScore, extra, type);
    }
}
