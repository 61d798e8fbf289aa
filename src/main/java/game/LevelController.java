/*
 * Runs one maze per tick: it loads the maze lazily through the GameListener, steers the player,
 * moves bugs, spawns power-ups and clocks at set times, and handles pickups, traps, doors and bug
 * squashing, reporting each outcome to the listener. A StateTimer phase gates play, so time,
 * movement and aging run only after the current phase has expired. An expired DEAD phase respawns
 * the player or ends the game; an expired LEVEL_COMPLETE phase loads the next maze or ends the
 * game. toProperties saves progress and the Properties constructor restores it.
 */
package game;

import app.game.SavedGameHandler;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * The root controller for all data updates.
 */
public class LevelController {

    private static final Logger LOG = Logger.getAnonymousLogger();
    
    /**
     * Steering input for the player, kept within -32 to 32 by setTarget and zeroed on
     * construction, completion and respawn; it is passed to the ball on every playing tick.
     */
    private float targetX, targetY;
    private int timeLeft, stars, deathCount, clockSpawns, framesPlayed;
    private Maze maze;
    private boolean loading = true, gameOver = false;
    private Vector<FloatingText> popups = new Vector<FloatingText>();
    private GameListener listener;
    private int level, mazeCount;
    private AnimatedCounter score;
    private int bugsSquished;
    /**
     * Index 0 holds the running star total over all mazes; each other index holds the stars last
     * earned on the maze with that mazeCount.
     */
    private int[] starsPerLevel;
    private StateTimer phase;

    public LevelController(GameListener listener, int lvl, int mazes) {
        this.listener = listener;
        level = lvl;
        mazeCount = mazes;
        score = new AnimatedCounter();
        bugsSquished = 0;
        starsPerLevel = new int[5];
        resetTarget();
        phase = new StateTimer(StateTimer.Phase.GET_READY);
    }

    /**
     * Restores a game saved by toProperties, whose mazeCount is stored one past the maze being
     * played, so play resumes on the next maze; the maze stays null until the first update loads
     * it.
     */
    public LevelController(GameListener listener, Properties props) {
        this.listener = listener;
        starsPerLevel = new int[5];
        
        level = SavedGameHandler.getIntProperty(props, "level", level);
        mazeCount = SavedGameHandler.getIntProperty(props, "mazeCount", mazeCount);
        score = new AnimatedCounter(SavedGameHandler.getIntProperty(props, "score", 0));
        bugsSquished = SavedGameHandler.getIntProperty(props, "bugsSquished", bugsSquished);
        for (int i = 0; i < starsPerLevel.length; i++) {
            starsPerLevel[i] = SavedGameHandler.getIntProperty(props, "starsLevel" + i, starsPerLevel[i]);
        }
        
        resetTarget();
        phase = new StateTimer(StateTimer.Phase.GET_READY);
    }

    /**
     * Builds a fresh maze from the listener's data and resets the clock, popups, frame count,
     * deaths and clock spawns; loading is true only while this runs.
     */
    private void startLevel() {
        loading = true;
        maze = new Maze(listener.loadMaze(level, mazeCount));
        timeLeft = maze.getMaxTime();
        popups.removeAllElements();
        framesPlayed = 0;
        phase = new StateTimer(StateTimer.Phase.GET_READY);
        listener.onMazeLoaded(level, mazeCount);
        deathCount = 0;
        clockSpawns = 0;
        loading = false;
    }

    private void openExits() {
        for (int d = 0; d < maze.getDoors().size(); d++) {
            Door door = maze.getDoors().elementAt(d);
            if (door.getType() == 'E') {
                door.setActive(true);
            }
        }
    }

    private void completeLevel() {
        resetTarget();
        maze.getPlayer().stop();
        // Example for level 2, maxTime 1000, timeLeft 500, no deaths: 500 + 500*500/1000 + 50*2 =
        // 850, or 2550 with a power-up; multiplying before dividing keeps the time fraction.
        int bonus = 500 + (level * 100 + 300) * timeLeft / maze.getMaxTime() + (level * 25) * Math.max(2 - deathCount, 0);
        int fonti = 1;
        if (maze.getPlayer().hasPowerUp()) {
            bonus *= 3;
            fonti = 2;
        }
        score.add(bonus);
        for (Door door : maze.getDoors()) {
            if (door.getType() == 'E') {
                popups.add(new FloatingText(fonti, "+" + bonus, door.getX(), Math.max(2, door.getY())));
            }
        }
        // The final maze awards none; otherwise one for finishing, one for no deaths, then on
        // three-star levels one for over half the time left, or on four-star levels one for at
        // most one death and one for over a third.
        stars = 0;
        if (!isFinalLevel()) {
            stars++;
            if (deathCount == 0) {
                stars++;
            }
            if (getStarCount() <= 3) {
                if (timeLeft * 100 / maze.getMaxTime() > 50) {
                    stars++;
                }
            } else {
                if (deathCount <= 1) {
                    stars++;
                }
                if (timeLeft * 100 / maze.getMaxTime() > 33) {
                    stars++;
                }
            }
          starsPerLevel[mazeCount] = stars;
          starsPerLevel[0] += stars;
        }
        listener.onLevelComplete(level, mazeCount);
        phase = new StateTimer(StateTimer.Phase.LEVEL_COMPLETE);
        LOG.info("Level " + level + " Complete: bonus=" + bonus + " stars=" + stars);
    }

    /**
     * After maze 5 the game ends; after maze 4 the final maze opens only if the star total reaches
     * a threshold; otherwise mazeCount moves on. The score animation is snapped to its total
     * first.
     */
    private boolean advanceLevel() {
        score.snapToTotal();
        if (mazeCount == 5) {
            return false;
        } else if (mazeCount == 4) {
            // Example: level 2 needs 3*4-1 = 11 stars, level 5 needs 3*4-2 = 10, level 8 needs 4*3
            // = 12.
            int bonusStarsNeeded;
            if (level <= 3) {
                bonusStarsNeeded = getStarCount() * mazeCount - 1;
            } else if (level <= 6) {
                bonusStarsNeeded = getStarCount() * mazeCount - 2;
            } else {
                bonusStarsNeeded = getStarCount() * (mazeCount - 1);
            }
            LOG.info("total stars obtained " + starsPerLevel[0] + " bonus req " + bonusStarsNeeded);
            if (starsPerLevel[0] < bonusStarsNeeded) {
                return false;
            }
        }
        mazeCount++;
        return true;
    }

    public boolean isGameOver() {
        return gameOver;
    }

    public boolean isLoading() {
        return loading;
    }

    public Properties toProperties() {
        Properties props = new Properties();
        props.setProperty("level", String.valueOf(level));
        props.setProperty("mazeCount", String.valueOf(mazeCount + 1));
        props.setProperty("score", String.valueOf(score.getTotal()));
        for (int i= 0; i < starsPerLevel.length; i++) {
            props.setProperty("starsLevel" + i, String.valueOf(starsPerLevel[i]));
        }
        props.setProperty("bugsSquished", String.valueOf(bugsSquished)); 
        return props;
    }
    
    public void setTarget(float newX, float newY) {
        targetX = MathUtil.clamp(newX, -32.0F, 32.0F);
        targetY = MathUtil.clamp(newY, -32.0F, 32.0F);
    }
    
    // Marks every pickup collected, hands the player its keys and opens the exits
    public void collectPickups() {
        // With no items the loop body never runs, so no 'E' key is added and no exit opens;
        // otherwise each item is set to kind 0.
        for (int i = 0; i < maze.getItems().size(); i++) {
            Pickup item = maze.getItems().elementAt(i);
            item.setKind(0);
            if (item.getType() == Pickup.PickupType.KEY) {
                maze.getPlayer().appendKey(item.getKey());
            }
            maze.getPlayer().appendKey('E');
            openExits();
        }
    }
    
    public void finishLevel() {
        completeLevel();
    }
    
    public void resetTarget() {
        targetX = 0;
        targetY = 0;
    }

    /**
     * The phase is ticked first, so an expired DEAD or LEVEL_COMPLETE phase is handled before any
     * movement, and completion is checked last, after pickups, traps and bugs have changed the
     * state.
     */
    public void update() {
        if (gameOver) {
            return;
        }
        // The first call loads the maze, so getters that read the maze need update to have run
        // once.
        if (maze == null) {
            startLevel();
        }
        Ball ball = maze.getPlayer();
        StateTimer.Phase result = phase.tick();
        score.animate();
        if (result == StateTimer.Phase.DEAD) {
            // Any death that leaves no time, from the clock or from a trap penalty, ends the game
            // instead of respawning.
            if (timeLeft <= 0) {
                gameOver = true;
                listener.onGameOver();
                return;
            }
            resetTarget();
            maze.placePlayer();
            phase = new StateTimer(StateTimer.Phase.GET_READY);
        }
        if (result == StateTimer.Phase.LEVEL_COMPLETE) {
            if (advanceLevel()) {
                startLevel();
            } else {
                gameOver = true;
                listener.onGameOver();
            }
            return;
        }
        // count down the remaining time
        if (phase.isDone()) {
            framesPlayed++;
            timeLeft--;
            // Running out of time kills the player and starts a DEAD phase, which halts this
            // countdown until it expires.
            if (timeLeft <= 0) {
                listener.onPlayerDied();
                ball.stop();
                ball.setAlive(false);
                phase = new StateTimer(StateTimer.Phase.DEAD);
            }
        }
        if (phase.isDone() && ball.isAlive()) {
            ball.update(targetX, targetY, maze);
        } else {
            if (ball.getTarget() != null) {
                ball.moveTowardTarget();
            }
        }
        // On the final maze the power-up is forced on each tick, so key, squash and completion
        // points there are tripled.
        if (isFinalLevel()) {
            if (!ball.hasPowerUp()) {
                ball.setPowerUp(true);
            }
        }
        if (phase.isDone()) {
            for (Pickup pickup : maze.getItems()) {
                pickup.incrementAge();   
            }
        }
        // enemy move
        if (phase.isDone()) {
            for (Bug bug : maze.getBugs()) {
                bug.chooseMove(maze, ball);
            }
        }
        // spawn power-up if necessary
        if (timeLeft == maze.getMaxTime() * 7 / 10) {
            if (Pickup.pickRandom(maze.getItems(), Pickup.PickupType.POWERUP, 1) == null) {
                Pickup oldPower = Pickup.pickRandom(maze.getItems(), Pickup.PickupType.POWERUP, 2);
                if (oldPower != null) {
                    oldPower.setKind(1);
                }
            }
        }
        // With maxTime 2000 the clock thresholds are 1750, 1250, 750 and 250; an uncollected clock
        // returns to kind 2 before a new one is picked.
        if (timeLeft == maze.getMaxTime() - 250 - maze.getMaxTime() * clockSpawns / 4) {
            for (Pickup item : Pickup.filterByTypeAndKind(maze.getItems(), Pickup.PickupType.CLOCK, 1)) {
                item.setKind(2);
            }
            Pickup clock = Pickup.pickRandom(maze.getItems(), Pickup.PickupType.CLOCK, 2);
            if (clock != null) {
                clock.setKind(1);
                clockSpawns++;
            }
        }
        // check pick-ups
        Pickup topPickup = ball.findPickup(maze.getItems());
        if (topPickup != null) {
            if (topPickup.getKind() == 1) {
                if (topPickup.getType() == Pickup.PickupType.START) {
                    // All start pickups are keyed 's' and then the touched one 'S', so exactly one
                    // carries 'S'.
                    for (Pickup spawn : Pickup.filterByType(maze.getItems(), Pickup.PickupType.START)) {
                        spawn.setKey('s');
                    }
                    topPickup.setKey('S');
                } else if (topPickup.getType() == Pickup.PickupType.CLOCK) {
                    listener.onItemCollected(topPickup);
                    topPickup.setKind(0);
                    popups.add(new FloatingText(1, "+time", topPickup.getX(), topPickup.getY()));
                    // A clock adds a fifth of maxTime, capped at maxTime: with maxTime 2000 and
                    // 1900 left, 2300 is cut to 2000.
                    timeLeft += maze.getMaxTime() / 5;
                    if (timeLeft > maze.getMaxTime()) {
                        timeLeft = maze.getMaxTime();
                    }
                } else if (topPickup.getType() == Pickup.PickupType.KEY) {
                    listener.onItemCollected(topPickup);
                    topPickup.setKind(0);
                    ball.appendKey(topPickup.getKey());
                    int bonus = 50;
                    int fonti = 1;
                    if (ball.hasPowerUp()) {
                        bonus = 150;
                        fonti = 2;
                    }
                    score.add(bonus);
                    popups.add(new FloatingText(fonti, "+" + bonus, topPickup.getX(), topPickup.getY()));
                } else if (topPickup.getType() == Pickup.PickupType.POWERUP) {
                    listener.onItemCollected(topPickup);
                    topPickup.setKind(0);
                    ball.setPowerUp(true);
                    popups.add(new FloatingText(2, "x3", topPickup.getX(), topPickup.getY()));
                }
            }
        }
        // check traps
        Exit deadlyExit = ball.findTrap(maze.getTunnels());
        // The trap is switched off at once so it kills only once, and while dead the ball is drawn
        // toward it.
        if (deadlyExit != null && deadlyExit.isActive()) {
            deadlyExit.setActive(false);
            listener.onHit();
            ball.stop();
            ball.setAlive(false);
            ball.setTarget(deadlyExit);
            deathCount++;
            // The first death on a normal maze costs no time; each later one, and each death on
            // the final maze, costs an eighth of maxTime.
            if (deathCount > 1 || isFinalLevel()) {
                int penalty = maze.getMaxTime() / 8;
                timeLeft -= penalty;
                popups.add(new FloatingText(0, "-time", deadlyExit.getX(), deadlyExit.getY()));
            }
            for (Pickup item : Pickup.filterByType(maze.getItems(), Pickup.PickupType.POWERUP)) {
                item.setKind(0);
            }
            phase = new StateTimer(StateTimer.Phase.DEAD);
        }
        // open doors
        for (int d = 0; d < maze.getDoors().size(); d++) {
            Door door = maze.getDoors().elementAt(d);
            // Door state is rebuilt each tick: open while the player holds a key equal to the
            // door's type, or while any active bug is near it.
            door.setActive(ball.containsKey(door.getType()));
            for (Bug bug : maze.getBugs()) {
                if (bug.isActive() && door.isNearBug(bug)) {
                    door.setActive(true);
                }
            }
        }
        // squash bugs
        Bug bug = ball.findCollidingBug(maze.getBugs());
        if (bug != null) {
            listener.onBugSquished();
            int basePoints = 25;
            // Speed adds points: velocity (180, 0) gives 32400*25/32400 = 25, plus 25 is 50, times
            // 10 is 500; a still ball earns 250. This local shadows the field, hence this.score.
            int score = ((ball.getVelocityX() * ball.getVelocityX() + ball.getVelocityY() * ball.getVelocityY()) * basePoints / 32400 + basePoints) * 10;
            int fonti = 1;
            if (ball.hasPowerUp()) {
                score *= 3;
                fonti = 2;
            }
            this.score.add(score);
            popups.add(new FloatingText(fonti, "+" + score, bug.getX(), bug.getY()));
            bug.setActive(false);
            bug.resetMoves();
            bugsSquished++;
            // Squashing the last active bug hands out the exit key and opens the exits.
            if (maze.countActiveBugs() == 0) {
                ball.appendKey('E');
                openExits();
            }
        }
        for (Iterator<FloatingText> itPopups = popups.iterator(); itPopups.hasNext();) {
            if (!itPopups.next().tick()) {
                itPopups.remove();
            }
        }
        if (phase.isDone()) {
            // The maze is won only during play, with the ball off the map and no active bugs left.
            if (ball.isOffMap() && maze.countActiveBugs() == 0) {
                completeLevel();
            }
        }

    }
    
    /**
     * Runs update() three times.
     */
    
    public void updateFrames() {
        for (int i = 0; i < 3; i++) {
            update();
        }
    }

    public Ball getPlayer() {
        return maze.getPlayer();
    }

    public Vector<FloatingText> getPopups() {
        return popups;
    }

    public Vector<Bug> getEnemies() {
        return maze.getBugs();
    }
    
    public int getBugsSquished() {
        return bugsSquished;
    }
    
    public int getFramesPlayed() {
        return framesPlayed;
    }
    
    public Vector<Door> getGates() {
        return maze.getDoors();
    }

    public Vector<Pickup> getItems() {
        return maze.getItems();
    }

    public int getLevel() {
        return level;
    }

    public int getMaxStars() {
        return getStarCount() * 4;
    }

    public int getStarCount() {
        // Levels above 7 allow four stars per maze, matching the extra star test in completeLevel.
        return level > 7 ? 4 : 3;
    }

    public Maze getMaze() {
        return maze;
    }

    public int getMazeCount() {
        return mazeCount;
    }

    public AnimatedCounter getScore() {
        return score;
    }
    
    public int[] getStarsPerLevel() {
        return starsPerLevel;
    }

    public int getStarsEarned() {
        return stars;
    }

    public float[] getTarget() {
        return new float[]{targetX, targetY};
    }

    public int getTimeLeft() {
        return timeLeft;
    }

    public StateTimer getPhase() {
        return phase;
    }

    public boolean isFinalLevel() {
        return mazeCount == 5;
    }
}
