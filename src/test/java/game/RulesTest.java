package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.game.SavedGameHandler;

import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the game screen rests on, each run on a small map of its own. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/** 3000 updates of time; rows are padded with walls. */
	private static byte[] map(String... rows) {
		StringBuilder sb = new StringBuilder("test\n1000\nbrick\n");
		for (String row : rows)
			sb.append(row).append("XXXXXXXXXXXXXXXXXXXXXXXXX".substring(row.length())).append('\n');
		return sb.toString().getBytes();
	}

	/** Start, two clocks, a power-up, a tunnel, and a bug that walks its own corridor. */
	private static final byte[] ROOM = map("XXXXXXXX", "XS o o*X", "XT     X", "XXXXXXXX", "X1  X");

	private static LevelController game(final byte[] map, int level, Properties saved) {
		GameListener listener = new GameListener() {
			public void onLevelComplete(int level, int mazeCount) {}
			public void onBugSquished() {}
			public void onItemCollected(Pickup pickup) {}
			public void onGameOver() {}
			public void onPlayerDied() {}
			public void onHit() {}
			public byte[] loadMaze(int level, int mazeCount) { return map; }
			public void onMazeLoaded(int level, int mazeCount) {}
		};
		return saved != null ? new LevelController(listener, saved) : new LevelController(listener, level, 1);
	}

	/** Runs updates until the time left falls to the given value. */
	private static void runTo(LevelController game, int timeLeft) {
		do
			game.update();
		while (!game.getPhase().isDone() || game.getTimeLeft() > timeLeft);
	}

	private static void runFor(LevelController game, int updates) {
		for (int i = 0; i < updates; i++)
			game.update();
	}

	/** Puts the ball, at rest, on a point and runs one update. */
	private static void put(LevelController game, int x, int y) {
		Ball ball = game.getPlayer();
		ball.stop();
		ball.move(x - ball.getX(), y - ball.getY());
		game.update();
	}

	private static Properties saved(int level, int maze, int stars) {
		Properties props = new Properties();
		props.setProperty("level", "" + level);
		props.setProperty("mazeCount", "" + maze);
		props.setProperty("starsLevel0", "" + stars);
		return props;
	}

	@Test
	public void completionBonusAndStarsPerMaze() {
		LevelController game = game(map("XXXX", "XS X", "XXXX"), 2, null);
		runTo(game, 1500);
		game.finishLevel(); // half the time left, no deaths
		assertEquals(500 + 500 / 2 + 50 * 2, game.getScore().getTotal());
		assertEquals(2, game.getStarsPerLevel()[1]); // the third star needs over half the time
		assertEquals(2, game.getStarsPerLevel()[0]);

		game = game(map("XXXX", "XS X", "XXXX"), 2, null);
		runTo(game, 1530);
		game.getPlayer().setPowerUp(true);
		game.finishLevel();
		assertEquals((500 + 500 * 1530 / 3000 + 100) * 3, game.getScore().getTotal());
		assertEquals(3, game.getStarsPerLevel()[1]);

		game = game(map("XXXX", "XS X", "XXXX"), 8, null);
		runTo(game, 1020);
		game.finishLevel(); // 4 stars a maze from level 8: a third of the time is enough
		assertEquals(4, game.getStarsPerLevel()[1]);
	}

	@Test
	public void bonusMazeNeedsStarsAfterMazeFour() {
		// level, stars before maze 4, then maze 4 with all its stars: bonus maze or game over
		int[][] cases = {{1, 7, 0}, {1, 8, 1}, {5, 6, 0}, {5, 7, 1}, {7, 5, 0}, {7, 6, 1}, {8, 7, 0}, {8, 8, 1}};
		for (int[] c : cases) {
			LevelController game = game(ROOM, 0, saved(c[0], 4, c[1]));
			runFor(game, 241);
			game.finishLevel();
			runFor(game, 240);
			assertEquals(Arrays.toString(c), c[2] == 0, game.isGameOver());
			assertEquals(Arrays.toString(c), c[2] == 1, game.isFinalLevel());
		}
		LevelController last = game(ROOM, 0, saved(1, 5, 20));
		runFor(last, 241);
		assertTrue(last.getPlayer().hasPowerUp());
		last.finishLevel();
		assertEquals(20, last.getStarsPerLevel()[0]); // no stars on the bonus maze
		runFor(last, 240);
		assertTrue(last.isGameOver());
	}

	@Test
	public void tunnelKillsRespawnsAndLaterDeathsCostTime() {
		LevelController game = game(ROOM, 1, null);
		runTo(game, 2500);
		Exit tunnel = game.getMaze().getTunnels().get(0);
		Pickup start = game.getItems().get(0);
		put(game, tunnel.getX(), tunnel.getY());
		assertFalse(game.getPlayer().isAlive());
		assertEquals(2499, game.getTimeLeft()); // the first death is free
		runFor(game, 240);
		assertTrue(game.getPlayer().isAlive());
		assertEquals(start.getX(), game.getPlayer().getX());
		runFor(game, 240);
		int time = game.getTimeLeft();
		put(game, tunnel.getX(), tunnel.getY());
		assertEquals(time - 1 - 3000 / 8, game.getTimeLeft());

		game = game(ROOM, 0, saved(1, 5, 0));
		runTo(game, 2500);
		Exit tunnel2 = game.getMaze().getTunnels().get(0);
		put(game, tunnel2.getX(), tunnel2.getY());
		assertEquals(2499 - 3000 / 8, game.getTimeLeft()); // not free on the bonus maze

		game = game(map("XXXX", "XsTX", "XXXX"), 1, null); // no main start, only a secondary one
		runTo(game, 2500);
		put(game, game.getMaze().getTunnels().get(0).getX(), 1620);
		runFor(game, 240);
		assertEquals(1620, game.getPlayer().getX());
	}

	@Test
	public void clockAndPowerUpShowOnTimeAndLast() {
		LevelController game = game(ROOM, 1, null);
		runTo(game, 2751);
		assertNull(Pickup.pickRandom(game.getItems(), Pickup.PickupType.CLOCK, 1));
		game.update();
		Pickup clock = Pickup.pickRandom(game.getItems(), Pickup.PickupType.CLOCK, 1); // 250 updates in
		put(game, clock.getX(), clock.getY());
		assertEquals(3000, game.getTimeLeft()); // a fifth more, capped
		runTo(game, 2101);
		Pickup power = Pickup.findByTypeAndKey(game.getItems(), Pickup.PickupType.POWERUP, 'C');
		assertEquals(2, power.getKind());
		game.update();
		assertEquals(1, power.getKind()); // at 7/10 of the time
		put(game, power.getX(), power.getY());
		assertTrue(game.getPlayer().hasPowerUp());
		put(game, game.getEnemies().get(0).getX(), game.getEnemies().get(0).getY());
		assertEquals(750, game.getScore().getTotal());
		int updates = 1;
		for (; game.getPlayer().hasPowerUp(); updates++)
			game.update();
		assertEquals(900, updates);
		clock = Pickup.pickRandom(game.getItems(), Pickup.PickupType.CLOCK, 1); // the other one, shown at 2000
		int time = game.getTimeLeft();
		put(game, clock.getX(), clock.getY());
		assertEquals(time - 1 + 600, game.getTimeLeft());
	}

	@Test
	public void ballBouncesOffWallsAndDoorsWithoutKey() {
		Maze maze = new Maze(map("XXXXXXXXXXXXXXXXXXXXXXXXX", "XS   R                  E"));
		Ball ball = maze.getPlayer();
		boolean bounced = false;
		for (int i = 0; i < 40; i++) {
			ball.update(32, 0, maze);
			bounced |= ball.getVelocityX() == -108; // 180 into the door, back at 6/10
			assertTrue(ball.getX() <= 5 * 1080 - 472);
		}
		assertTrue(bounced);
		ball.appendKey('R');
		for (int i = 0; i < 200; i++)
			ball.update(32, 0, maze);
		assertTrue(ball.getX() > 6 * 1080);
		assertTrue(ball.getX() <= 24 * 1080 - 472); // the exit is closed too
		assertFalse(ball.isOffMap());
		ball.appendKey('E');
		for (int i = 0; i < 40; i++)
			ball.update(32, 0, maze);
		assertTrue(ball.isOffMap());

		ball.reset(1620, 1620);
		for (int i = 0; i < 40; i++)
			ball.update(0, -32, maze);
		assertEquals(1080 + 472, ball.getY(), 1); // resting on the wall above

		maze = new Maze(map("XXXXX", "X  U", "XXXXX")); // a pusher that pulls, at x 3780
		ball = new Ball("ball", '\0', 3780 - 700, 1620);
		ball.update(300, 0, maze); // 100 a step, then 97 as it coasts into the pusher's ring
		ball.update(0, 0, maze);
		ball.update(0, 0, maze);
		assertEquals(97, ball.getVelocityX()); // round(97 * friction) = 94, and the pull adds 10/3
	}

	@Test
	public void bugKeepsOffBlockedCells() {
		// above a floor mark, left a pusher, right a tunnel, below the exit
		Maze maze = new Maze(map("XXXXX", "XX-XX", "XU1TX", "XXEXX"));
		Bug bug = maze.getBugs().get(0);
		for (int i = 0; i < 5; i++)
			bug.chooseMove(maze, new Ball("ball", '\0', 540, 540));
		assertEquals(2 * 1080 + 540, bug.getX());
		assertEquals(2 * 1080 + 540, bug.getY());
	}

	@Test
	public void recordParseUpdateAndUnlock() {
		Record record = Record.parse("3, 1200, 9, 3");
		assertEquals(1200, record.getPoints());
		assertEquals(9, record.getStars(0));
		assertEquals(0, record.getStars(4));
		assertEquals("3,1200,9,3,0,0,0,\n", record.toString());
		assertNull(Record.parse("3,1200"));
		assertNull(Record.parse(null));

		assertFalse(record.update(1000, new int[] {9, 0, 0, 0, 0}));
		assertTrue(record.update(1000, new int[] {10, 0, 0, 0, 0})); // more stars, fewer points
		assertEquals(1200, record.getPoints());
		assertTrue(record.update(1300, new int[] {1, 0, 0, 0, 0}));
		assertEquals(10, record.getStars(0));

		java.util.List<Record> records = new java.util.ArrayList<Record>();
		records.add(record);
		assertTrue(Record.canUnlock(records, 2));
		assertFalse(Record.canUnlock(records, 3));
		records.add(Record.parse("1,100,6"));
		assertTrue(Record.canUnlock(records, 3)); // 16 stars
		assertEquals(1400, Record.sumPoints(records));
	}

	@Test
	public void savedGameRestoresFromNextMaze() {
		LevelController game = game(ROOM, 3, null);
		runTo(game, 2900);
		put(game, game.getEnemies().get(0).getX(), game.getEnemies().get(0).getY());
		game.finishLevel();
		SavedGameHandler files = new SavedGameHandler(RuntimeEnvironment.getApplication());
		assertTrue(files.saveGame(game.toProperties()));
		LevelController restored = game(ROOM, 0, files.loadGame());
		assertEquals(3, restored.getLevel());
		assertEquals(2, restored.getMazeCount());
		assertEquals(game.getScore().getTotal(), restored.getScore().getTotal());
		assertEquals(1, restored.getBugsSquished());
		assertTrue(Arrays.equals(game.getStarsPerLevel(), restored.getStarsPerLevel()));
		files.deleteSavedGame();
		assertNull(files.loadGame());
	}
}
