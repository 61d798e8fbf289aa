/*
 * Loads every bundled maze resource and checks that each one parses with a player, the expected
 * bug count and the expected time limit. Any mismatch throws an Exception. testAllMaps drives the
 * loop over levels and variants, and checkLimits holds the table of expected values.
 */
package game;

import android.content.Context;
import app.game.ResourceHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MazeTest {
 
    private final static Logger logger = Logger.getAnonymousLogger();
	
    private void assertEqual(int expected, int actual) throws Exception {
        if (expected != actual) {
            throw new Exception("Expected " + expected + " was " + actual);
        }
    }
    
    private void assertNotNull(Object object) throws Exception {
        if (object == null) {
            throw new Exception("Object was null");
        }
    }

	
    private void checkLimits(int level, int variant, Maze maze) throws Exception {
        assertNotNull(maze.getPlayer());
        
        // Variant 5 is tested first, so it overrides the level bands: the fifth variant of any
        // level must have 6 bugs and a limit of 500.
        if (variant == 5) {
            assertEqual(6, maze.getBugs().size());
            // getMaxTime returns the file value times 3, so dividing by 3 gives back the number
            // written in the map.
            assertEqual(500, maze.getMaxTime() / 3);
        } else if (level <= 3) {
            assertEqual(3, maze.getBugs().size());
            assertEqual(1000, maze.getMaxTime() / 3);
        } else if (level <= 6) {
            assertEqual(4, maze.getBugs().size());
            assertEqual(1500, maze.getMaxTime() / 3);
        } else if (level <= 9) {
            assertEqual(5, maze.getBugs().size());
            assertEqual(2000, maze.getMaxTime() / 3);
        } else if (level <= 12) {
            assertEqual(6, maze.getBugs().size());
            assertEqual(2500, maze.getMaxTime() / 3);
        } else if (level <= 15) {
            assertEqual(7, maze.getBugs().size());
            assertEqual(2500, maze.getMaxTime() / 3);
        } else {
            throw new IllegalArgumentException("Unknown maze level " + level);
        }
    }
	
	
    public void testAllMaps(Context ctx) throws Exception {
		logger.setLevel(Level.ALL);
		
        for (int level = 1; level <= 15; level++) {
            for (int variant = 1; variant <= 5; variant++) {
                // Adding 1 to 5 to the backtick character gives the letters a to e, so level 3
                // variant 2 loads map_3b.
                String mazeFilename = "map_" + level + (char) ('`' + variant);
                logger.info("Testing maze filename " + mazeFilename);
                
                byte[] data = new ResourceHandler(ctx).loadRawResource(mazeFilename);
                // The Maze constructor logs and swallows parse errors, so a broken file is caught
                // by checkLimits rather than at this line.
                Maze maze = new Maze(data);
                checkLimits(level, variant, maze);
            }
        }
    }
}
