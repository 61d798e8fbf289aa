package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handles maze asset
 */
public class Maze {
	private final static Logger logger = Logger.getAnonymousLogger();
    
    /** Line 1: Map name */
    private String mapName;
    /** Line 2: Maximum time, stored multiplied by 3 */
    private int maxTime;
    /** Line 3: Tileset name */
    private String tileset;
	/** Tileset variant */
    private int variant = 0;
	/** The ball the player controls */
	private Ball player = null;
    
    /** Maze tiles */
    private char[][] grid;
    /** List of bugs for this maze */
    private Vector<Bug> bugs;
    /** List of pickups in the maze, like keys, clocks, powerups and start positions */
    private Vector<Pickup> items;
    /** Doors array */
    private Vector<Door> doors;
    /** Pushers array */
    private Vector<Pusher> pushers;
    /** Exits array */
    private Vector<Exit> tunnels;
	/** Last directly collided point */
	private int[] hitPoint = null;

    /**
     * Maze constructor
     * @param data Map file contents
     */
    public Maze(byte[] data) {
        // Any parse error is only logged, so a broken map leaves a Maze whose grid, lists or
        // player may still be null.
        try {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            
            try {
                int lines = readMap(dis);
                logger.info("parsed map " + mapName + " with " + lines + " lines");
            } finally {
                dis.close();
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error: cannot parse map file", e);
        }
    }

    /**
     * Returns the number of tile lines read, counting lines past the 25th that are dropped.
     */
    private int readMap(DataInputStream dis) throws IOException {
        // Line 1: Map name
        mapName = dis.readLine();

        // Line 2: Max time, multiplied by 3
        maxTime = Integer.parseInt(dis.readLine()) * 3;
        
        // Line 3: Tileset name and optional variant
        String[] tsParts = dis.readLine().trim().split(",");
        // The part after the first comma, if any, is the variant; a non-numeric variant throws and
        // aborts the rest of the parse.
        tileset = tsParts[0];
        if (tsParts.length > 1) {
            variant = Integer.parseInt(tsParts[1]);
        }

        // Remaining lines: Maze tiles
        // Read file contents into Maze tiles array
        grid = new char[25][25];
        String line;
        int y = 0;
        do {
            line = dis.readLine();
            if (line == null) {
                break;
            }
            
            for (int x = 0; x < line.length(); x++) {
                // The grid is indexed [x][y]; columns and rows past 24 are dropped, and unfilled
                // cells stay '\0'.
                if (x < 25 && y < 25) {
                    grid[x][y] = line.charAt(x);
                }
            }
            y++;
        } while (line != null);

        // creating bugs, items, doors, etc.
        buildEntities();

        return y;
    }

    public char tileAt(int x, int y) {
        if (x < 0 || y < 0 || x >= 25 || y >= 25) {
            // Anything off the 25x25 board reads as a solid wall, so collisions and neighbor
            // checks treat the border as closed.
            return 'X';
        }
        return grid[x][y];
    }

	/**
	 * Collides the player against a tile and stores the hit point
	 * @param tileX	Tile column
	 * @param tileY	Tile row
	 * @param player Player 
	 * @return Collision normal vector, or null if there is no collision
	 */
	public float[] collideTile(int tileX, int tileY, Ball player) {
		if (tileAt(tileX, tileY) == 'X') {
			// Tiles are 1080 units wide; tile (2,3) covers x 2160..3239 and y 3240..4319.
			int ox = tileX * 1080;
			int oy = tileY * 1080;
			return collideRect(ox, oy, ox + 1080 - 1, oy + 1080 - 1, player);
		} else if (tileAt(tileX, tileY) == 'O') {
			return collideCircle(tileX * 1080 + 540, 
					tileY * 1080 + 540, 506, player);
		} else if (tileAt(tileX, tileY) == '/') {
			// '/' runs from the tile's top-right to its bottom-left corner; '\\' below runs from
			// top-left to bottom-right.
			return collideSegment((tileX + 1) * 1080, 
					tileY * 1080, 
					tileX * 1080, 
					(tileY + 1) * 1080, player);
		} else if (tileAt(tileX, tileY) == '\\') {
			return collideSegment(tileX * 1080, tileY * 1080, 
					(tileX + 1) * 1080, (tileY + 1) * 1080, player);
		} else if (tileAt(tileX, tileY) == 'Q') {
			// Neighbors come back as left, up, right, down. The quarter circle of radius 1046 is
			// centered on the tile corner where two neighboring walls meet, picked by the tile
			// holding the ball center; only the first matching corner is tested.
			boolean[] nwalls = wallNeighbors(tileX, tileY);
			int nx = player.getX() / 1080;
			int ny = player.getY() / 1080;
			if (nx >= tileX && ny >= tileY && nwalls[0] && nwalls[1]) {
				return collideCircle(tileX * 1080, tileY * 1080, 1046, player);
			} else if (nx <= tileX && ny >= tileY && nwalls[1] && nwalls[2]) {
				return collideCircle((tileX + 1) * 1080, tileY * 1080, 1046, player);
			} else if (nx >= tileX && ny <= tileY && nwalls[0] && nwalls[3]) {
				return collideCircle(tileX * 1080, (tileY + 1) * 1080, 1046, player);
			} else if (nx <= tileX && ny <= tileY && nwalls[2] && nwalls[3]) {
				return collideCircle((tileX + 1) * 1080, (tileY + 1) * 1080, 1046, player);
			}
		}
		return null;
	}

	/**
	 * Detects circle collision of ball against a circle
	 * @param x1
	 * @param y1
	 * @param r1
	 * @param player Ball
	 * @return Collision result {x,y} of projection vector
	 */
	public float[] collideCircle(int x1, int y1, int r1, Ball player) {
		int dx = player.getX() - x1;
		int dy = player.getY() - y1;
		double d2 = dx * dx + dy * dy;
		// The ball radius of 472 is added, so a hit means the two circles overlap. On the board
		// coordinates stay under 27000, which keeps dx*dx + dy*dy below the int limit.
		int r2 = r1 + 472;
		boolean hit = d2 < r2 * r2;

		if (hit) {
			float d = (float) Math.sqrt(d2);
			// Point on the obstacle's edge along the line toward the ball center.
			hitPoint = new int[] {x1 + (int) (r1 * dx / d), y1 + (int) (r1 * dy / d)};
			// calculating overlap fix vector
			float fix = r2 - d;
			// Moves the ball out by the overlap so the shapes just touch; the returned normal
			// points from the obstacle toward the ball.
			player.move(fix * dx / d, fix * dy / d);
			return new float[] {dx / d, dy / d};
		}
		return null;
	}


	public float[] collideSegment(int x1, int y1, int x2, int y2, Ball player) {
		int dx = x2 - x1;
		int dy = y2 - y1;
		// t is the projection of the ball center onto the segment, clamped to 0..1 so the nearest
		// point stays between the ends. Segment (0,0)-(1080,1080) with the ball at (1080,0) gives
		// t = 0.5 and nearest point (540,540).
		float t = MathUtil.clamp((float) ((player.getX() - x1) * dx + (player
                .getY() - y1)
				* dy) / (dx * dx + dy * dy), 0, 1);
		int xpt = (x1 + (int) (dx * t));
		int ypt = (y1 + (int) (t * dy));
		int dxpt = player.getX() - xpt;
		int dypt = player.getY() - ypt;
		double dist2 = dxpt * dxpt + dypt * dypt;
		// 472*472 = 222784
		boolean hit = dist2 < 222784;

		if (hit) {
			// fix overlap
			hitPoint = new int[] {xpt, ypt};
			float dist = (float) Math.sqrt(dist2);
			float fix = 472 - dist;
			player.move(fix * dxpt / dist, fix * dypt / dist);
			return new float[] {dxpt / dist, dypt / dist};
		}
		return null;
	}

	public float[] collideRect(int x1, int y1, int x2, int y2, Ball player) {
		// Clamping the ball center into the rectangle gives the nearest point on it.
		int xpt = MathUtil.clampInt(player.getX(), x1, x2);
		int ypt = MathUtil.clampInt(player.getY(), y1, y2);
		int dx = player.getX() - xpt;
		int dy = player.getY() - ypt;
		double dist2 = dx * dx + dy * dy;
		// 472*472 = 222784
		boolean hit = dist2 < 222784;

		if (hit) {
			hitPoint = new int[] {xpt, ypt};
			// fix overlap
			float dist = (float) Math.sqrt(dist2);
			float fix = 472 - dist;
			player.move(fix * dx / dist, fix * dy / dist);
			return new float[] {dx / dist, dy / dist};
		}
		return null;
	}

	public int countActiveBugs() {
		int count = 0;
		for (Bug bug : bugs) {
			if (bug.isActive()) {
				count++;
			}
		}
		return count;
	}

	public Ball getPlayer() {
		return player;
	}

	public Vector<Bug> getBugs() {
		return bugs;
	}
	
	public Vector<Door> getDoors() {
		return doors;
	}
	
	public Vector<Pickup> getItems() {
		return items;
	}

	/**
	 * Returns the only active bug, or null when none or several are active.
	 */
	public Bug getLoneBug() {
		if (countActiveBugs() == 1) {
			for (Bug bug : bugs) {
				if (bug.isActive()) {
					return bug;
				}
			}
		}
		return null;

	}

	/**
	 * Hit point of last collision
	 */
	public int[] getHitPoint() {
		// Overwritten by every hit and left unchanged by misses, so it holds the latest hit from
		// any collide call.
		return hitPoint;
	}

	public int getMaxTime() {
		return maxTime;
	}

	public Vector<Pusher> getPushers() {
		return pushers;
	}


	public boolean[] sameNeighbors(int tx, int ty, char c) {
		// Same order as wallNeighbors: left, up, right, down.
		return new boolean[] { tileAt(tx - 1, ty) == c, tileAt(tx, ty - 1) == c,
               tileAt(tx + 1, ty) == c, tileAt(tx, ty + 1) == c };
	}

	public Vector<Exit> getTunnels() {
		return tunnels;
	}

	public int getVariant() {
		return variant;
	}
	
	public String getTileset() {
		return tileset;
	}

	public boolean[] wallNeighbors(int tx, int ty) {
		return new boolean[] { isWall(tx - 1, ty), isWall(tx, ty - 1), isWall(tx + 1, ty), isWall(tx, ty + 1) };
	}



	/**
	 * Rebuilds every list from the grid. Entities sit at tile centers, so x = 2 gives ox = 2700.
	 * With several 'S' tiles the player is the last one scanned; with none it is the first 's',
	 * where placePlayer puts it back, and with neither it stays null.
	 */
	public void buildEntities() {
		Pickup.PickupType pt;
		items = new Vector<Pickup>();
		this.doors = new Vector<Door>();
		this.pushers = new Vector<Pusher>();
		this.tunnels = new Vector<Exit>();
		this.bugs = new Vector<Bug>();
        Pickup pu;

        for (int y = 0; y < 25; y++) {
			for (int x = 0; x < 25; x++) {
				int ox = x * 1080 + 540;
				int oy = y * 1080 + 540;

				if (grid[x][y] == 'S' || grid[x][y] == 's' && player == null) {
					// ball center position
					player = new Ball("Player", '\0', ox, oy);
				}

				// looking for items
				pu = null;

				if (grid[x][y] == '*') {
					pt = Pickup.PickupType.POWERUP;
					pu = new Pickup(pt, 'C', ox, oy, 1);
					pu.setKind(2);
				} else if (grid[x][y] == 'o') {
					pt = Pickup.PickupType.CLOCK;
					pu = new Pickup(pt, 'C', ox, oy, 1);
					pu.setKind(2);
				} else if (grid[x][y] == 'r') {
					pt = Pickup.PickupType.KEY;
					pu = new Pickup(pt, 'R', ox, oy, 1);
				} else if (grid[x][y] == 'g') {
					pt = Pickup.PickupType.KEY;
					pu = new Pickup(pt, 'G', ox, oy, 1);
				} else if (grid[x][y] == 'b') {
					pt = Pickup.PickupType.KEY;
					pu = new Pickup(pt, 'B', ox, oy, 1);
				} else if (grid[x][y] == 'k') {
					pt = Pickup.PickupType.KEY;
					pu = new Pickup(pt, 'K', ox, oy, 1);
				} else if (grid[x][y] == 'S' || grid[x][y] == 's') {
					pt = Pickup.PickupType.START;
					pu = new Pickup(pt, grid[x][y], ox, oy, 1);
				}
				if (pu != null) {
					items.addElement(pu);
				}

				// looking for doors
				char dt = grid[x][y];
				if (dt == 'E' || dt == 'R' || dt == 'G' || dt == 'B' || dt == 'K') {
					int dir;
					// Door direction is 0 with a wall directly above, otherwise 1; doors in the
					// top row are always 1.
					if (y > 0 && grid[x][y - 1] == 'X') {
						// wall on top
						dir = 0;
					} else {
						dir = 1;
					}

					Door door = new Door(dt, dir, ox, oy);
					doors.addElement(door);
				}

				if (grid[x][y] == 'U') {
					Pusher pusher = new Pusher(ox, oy, -10);
					pushers.add(pusher);
				} else if (grid[x][y] == 'N') {
					Pusher pusher = new Pusher(ox, oy, 10);
					pushers.add(pusher);
				}

				if (grid[x][y] == 'T') {
					// An exit shifts 360 units toward an adjacent '<' or '>' marker, or a '~'
					// above or below, checked in that order; the bound checks keep neighbor reads
					// inside the grid.
					if (x > 0 && grid[x - 1][y] == '<' || x < 24 && grid[x + 1][y] == '<') {
						ox -= 360;
					} else if (x > 0 && grid[x - 1][y] == '>' || x < 24 && grid[x + 1][y] == '>') {
						ox += 360;
					} else if (y > 0 && grid[x][y - 1] == '~') {
						oy -= 360;
					} else if (y < 24 && grid[x][y + 1] == '~') {
						oy += 360;
					}
					Exit exit = new Exit(ox, oy);
					tunnels.addElement(exit);
				}

				// looking for bugs
				if (grid[x][y] == '2' || grid[x][y] == '3' || grid[x][y] == '4' || grid[x][y] == '1'
						|| grid[x][y] == '5') {
					Bug bug = new Bug("Bug-" + grid[x][y], grid[x][y], ox, oy);
					bugs.addElement(bug);
				}

			}
		}

		logger.info("maze maxTime: " + maxTime);
		logger.config("items added: " + items.size());
		logger.config("doors added: " + doors.size());
		logger.config("traps added: " + tunnels.size());
		logger.info("bugs added: " + bugs.size());
	}

	public boolean isWall(int x, int y) {
		if (tileAt(x, y) == 'X' || tileAt(x, y) == 'O' || tileAt(x, y) == 'Q' || tileAt(x, y) == '\\'
				|| tileAt(x, y) == '/') {
			return true;
		}
		return false;
	}

	public void placePlayer() {
		// Prefers the start pickup keyed 'S'. Every exit is reactivated on each placement.
		Pickup pu = Pickup.findByTypeAndKey(items, Pickup.PickupType.START, 'S');
		if (pu == null) {
			logger.warning("Error: Map has no start position");
			pu = Pickup.findByTypeAndKey(items, Pickup.PickupType.START, '\0');
		}
		player.reset(pu.getX(), pu.getY());
		for (Exit exit : tunnels) {
			exit.setActive(true);
		}
	}

}
