package game;

import java.util.List;
import java.util.StringTokenizer;

/**
 * Stores a level record
 *
 */
public class Record {


	
    private int level;
    private int[] times;
    
    private int points;
    
    
	
	public Record(int level, int score, int[] times) {
		this.level = level;
        this.points = score;
		this.times = times;
	}


	/**
	 * When true, canUnlock returns true for every level regardless of recorded times.
	 */
	private static boolean unlockAll = false;
	
	
    /**
     * Sum of first times needed to unlock level n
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
     * Calculates the total of the first times in all records.
     * @param records	All records of all game levels
     * @return	Sum of the first times
     */
    public static int sumFirstTimes(List<Record> records) {
    	int sum = 0;
    	for (Record record : records) {
    		// Reads index 0 of every record, so each record needs at least one time; parse always
    		// gives five.
    		sum += record.times[0];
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
		if (unlockAll || sumFirstTimes(records) >= thresholdFor(level)) {
			return true;
		} else {
			return false;
		}
	}


	public int getPoints() {
		return points;
	}
	
	
    public int getTime(int difficulty) {
    	return times[difficulty];
    }
    

	/**
	 * Update points and times with new values if they are better
	 * @param newScore	New score
	 * @param newTimes	New times
	 * @return	True if new values have really been used
	 */
	public boolean update(int newScore, int[] newTimes) {
		boolean updated = false;
		if (newScore > points) {
			points = newScore;
			updated = true;
		}
		// Only the first time decides, and the whole new array replaces the old one, so the later
		// times can get worse.
		if (newTimes[0] > times[0]) {
			times = newTimes;
			updated = true;
		}
		return updated;
	}
	

    /**
     * Expects "level,points,t0,...,t4". Fewer than three tokens gives null, missing times stay 0,
     * extra tokens are ignored, and a non-numeric field throws NumberFormatException.
     */
    public static Record parse(String line) {
        StringTokenizer st;
        if (line == null) {
        	return null;
        } else {
        	st = new StringTokenizer(line, ",");
        }
        int[] times = new int[5];
        int level = 0;
        int points = 0;
        
        if (st.countTokens() >= 3) {
        	level = Integer.parseInt(st.nextToken().trim());
                
        	points = Integer.parseInt(st.nextToken().trim());
            for (int i = 0; i < 5; i++) {
            	if (st.hasMoreTokens()) {
            		times[i] = Integer.parseInt(st.nextToken().trim());
            	}
            }
            return new Record(level, points, times);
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
    	for (int i = 0; i < times.length; i++) {
    		sb.append(String.valueOf(times[i]));
    		sb.append(',');
    	}
    	// The trailing comma and newline form one extra token that parse never reads once five
    	// times are present.
    	return sb.append('\n').toString();
    }
}
