package game;

import java.util.List;
import java.util.StringTokenizer;

/**
 * Stores a level record
 *
 */
public class Record {


	
    private int level;
    private int[] stars;
    
    private int points;
    
    
	
	public Record(int level, int score, int[] stars) {
		this.level = level;
        this.points = score;
		this.stars = stars;
	}


	/**
	 * When true, canUnlock returns true for every level regardless of recorded stars.
	 */
	private static boolean unlockAll = false;
	
	
    /**
     * Sum of star totals needed to unlock level n
     */
	final private static int[] thresholds = {0, 0, 8, 16, 24, 32, 40, 48, 60, 72, 84, 96, 108, 120, 132, 
        144};
    
    /**
     * Calculates total points in all records.
     * @param records	All records of all game levels
     * @return	Number of points
     */
    public static int sumPoints(List<Record> records) {
    	int sum = 0;
    	for (Record record : records) {
    		sum += record.points;
    	}
    	return sum;
    }
    
    
    /**
     * Calculates the total of the star totals in all records.
     * @param records	All records of all game levels
     * @return	Sum of the star totals
     */
    public static int sumStars(List<Record> records) {
    	int sum = 0;
    	for (Record record : records) {
    		// Reads index 0 of every record, so each record needs at least one count; parse always
    		// gives five.
    		sum += record.stars[0];
    	}
    	return sum;
    }
    

	/**
	 * Returns the first record with a matching level, or null when none matches.
	 */
	public static Record findByLevel(List<Record> records, int level) {
    	for (Record record : records) {
    		if (record.level == level) {
    			return record;
    		}
    	}
    	return null;
    }
    

    public static int thresholdFor(int level) {
    	// The level indexes thresholds directly, so only 0 to 15 are valid; level 8, for example,
    	// needs a sum of 60.
    	return thresholds[level];
    }
    

	public static boolean canUnlock(List<Record> records, int level) {
		if (unlockAll || sumStars(records) >= thresholdFor(level)) {
			return true;
		} else {
			return false;
		}
	}


	public int getPoints() {
		return points;
	}
	
	
    public int getStars(int index) {
    	return stars[index];
    }
    

	/**
	 * Update points and stars with new values if they are better
	 * @param newScore	New score
	 * @param newStars	New stars
	 * @return	True if new values have really been used
	 */
	public boolean update(int newScore, int[] newStars) {
		boolean updated = false;
		if (newScore > points) {
			points = newScore;
			updated = true;
		}
		// Only the star total decides, and the whole new array replaces the old one, so the later
		// counts can get worse.
		if (newStars[0] > stars[0]) {
			stars = newStars;
			updated = true;
		}
		return updated;
	}
	

    /**
     * Expects "level,points,s0,...,s4". Fewer than three tokens gives null, missing stars stay 0,
     * extra tokens are ignored, and a non-numeric field throws NumberFormatException.
     */
    public static Record parse(String line) {
        StringTokenizer st;
        if (line == null) {
        	return null;
        } else {
        	st = new StringTokenizer(line, ",");
        }
        int[] stars = new int[5];
        int level = 0;
        int points = 0;
        
        if (st.countTokens() >= 3) {
        	level = Integer.parseInt(st.nextToken().trim());
                
        	points = Integer.parseInt(st.nextToken().trim());
            for (int i = 0; i < 5; i++) {
            	if (st.hasMoreTokens()) {
            		stars[i] = Integer.parseInt(st.nextToken().trim());
            	}
            }
            return new Record(level, points, stars);
        }
        return null;
    }
    
    
	@Override
    public String toString() {
    	StringBuilder sb = new StringBuilder();
    	sb.append(String.valueOf(level));
    	sb.append(',');
    	sb.append(String.valueOf(points));
    	sb.append(',');
    	for (int i = 0; i < stars.length; i++) {
    		sb.append(String.valueOf(stars[i]));
    		sb.append(',');
    	}
    	// The trailing comma and newline form one extra token that parse never reads once five
    	// counts are present.
    	return sb.append('\n').toString();
    }
}
