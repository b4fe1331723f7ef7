/*
 * Runs one level of a helicopter rescue game. showNotify starts a thread that calls tick and then
 * repaint every 80 ms, until hideNotify or end clears the thread field. tick burns fuel and moves
 * the helicopter by heading and move, which the key handlers set. It picks up groups when the
 * helicopter lands beside them, banks them as score at the top of the screen, drives tanks and
 * their shells, and resolves hits, while paint reads the same vectors and fields. Clearing the
 * last group calls clear, which opens the next level through SaveStore and rebuilds the field with
 * setUp; running dry or a fatal hit passes the score to SkyPatrol.gameOver.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * One level on one screen: the helicopter, the groups of comrades waiting on the ground and the
 * tanks. It ticks on its own thread while it is shown. Every item is an int[] {x, y, ...}: a group
 * adds its people, a tank its x step, a shot or shell its x and y steps.
 */
public final class LevelCanvas extends Canvas implements Runnable {
	private static final int GROUND = 190;
	/**
	 * The helicopter's lowest y, which tick clamps to, so a pickup can test y == LANDED exactly.
	 */
	private static final int LANDED = GROUND - 6;
	// Eight headings clockwise from straight up.
	private static final int[] headingX = {0, 1, 1, 1, 0, -1, -1, -1};
	private static final int[] headingY = {-1, -1, 0, 1, 1, 1, 0, -1};
	private SkyPatrol game = null;
	/**
	 * Volatile because run polls it on the level thread while the UI thread and tests overwrite
	 * it.
	 */
	volatile Thread thread = null;
	int level;
	int score = 0;
	int fuel = 1000;
	int lives = 3;
	int x;
	int y;
	int aboard;
	/**
	 * Index into headingX and headingY, kept in 0..7 by keyPressed's modular turns.
	 */
	private int heading;
	/**
	 * 1 while UP is held, -1 while DOWN is held, otherwise 0; it scales the step along the
	 * heading, so DOWN flies in reverse.
	 */
	private int move = 0;
	/**
	 * setUp never resets this, so tank fire timing carries on across levels.
	 */
	private int ticks = 0;
	Vector groups;
	Vector tanks;
	private Vector shots;
	Vector shells;

	public LevelCanvas(SkyPatrol game, int level) {
		this.game = game;
		this.level = level;
		this.setFullScreenMode(true);
		this.setUp();
	}

	// Each level holds one group and one tank more than the one before.
	private void setUp() {
		int i;
		this.x = 88;
		this.y = 20;
		this.heading = 0;
		this.aboard = 0;
		this.groups = new Vector();
		this.tanks = new Vector();
		this.shots = new Vector();
		this.shells = new Vector();
		// Runs 0..level, so a level has level+1 groups. For level 1 and i=1: x = 16 + (67 + 29) %
		// 144 = 112, with 2 + 1 % 3 = 3 people.
		for (i = 0; i <= this.level; i++) {
			this.groups.addElement(new int[] {16 + (i * 67 + this.level * 29) % 144, GROUND - 4, 2 + i % 3});
		}

		for (i = 0; i < this.level; i++) {
			// i * 53 % 100 binds before the +, so i=1 gives x 40 + 53 = 93; directions alternate
			// right and left.
			this.tanks.addElement(new int[] {40 + i * 53 % 100, GROUND - 4, i % 2 == 0 ? 1 : -1});
		}
	}

	protected final void showNotify() {
		// A newly started thread replaces any older one, because the older one stops as soon as it
		// sees a different value here.
		this.thread = new Thread(this);
		this.thread.start();
	}

	protected final void hideNotify() {
		// No interrupt: the loop notices at its next check, up to one sleep later.
		this.thread = null;
	}

	public final void run() {
		Thread current = Thread.currentThread();
		while (this.thread == current) {
			this.tick();
			this.repaint();
			try {
				Thread.sleep(80);
			} catch (InterruptedException e) {
			}
		}
	}

	final void tick() {
		int i;
		int j;
		int[] item;
		int[] tank;
		// One fuel a tick, so 1000 lasts about 80 s at 80 ms a tick.
		if (--this.fuel <= 0) {
			this.end();
			return;
		}

		++this.ticks;
		// Each axis moves 3 px a tick, so diagonals move faster; the clamps to 0..176 and
		// 0..LANDED are what let y reach exactly 0 or LANDED.
		this.x = Math.min(Math.max(this.x + headingX[this.heading] * 3 * this.move, 0), 176);
		this.y = Math.min(Math.max(this.y + headingY[this.heading] * 3 * this.move, 0), LANDED);
		// Backwards so that removeElementAt skips nothing; every group within 16 px on both axes
		// is taken in the same tick.
		for (i = this.groups.size() - 1; i >= 0; i--) {
			item = (int[]) this.groups.elementAt(i);
			if (this.y == LANDED && near(item, this.x, this.y, 16)) {
				this.aboard += item[2];
				this.groups.removeElementAt(i);
			}
		}

		// Banking happens only at the very top, at 100 points a person, so 3 aboard gives 300; the
		// level clears only once the ground is empty and the last load is banked.
		if (this.y == 0 && this.aboard > 0) {
			this.score += this.aboard * 100;
			this.aboard = 0;
			if (this.groups.isEmpty()) {
				this.clear();
				return;
			}
		}

		for (i = 0; i < this.tanks.size(); i++) {
			item = (int[]) this.tanks.elementAt(i);
			item[0] += item[2];
			// The step flips after moving, so a tank can stand one step past 8 or 168 for a tick.
			if (item[0] <= 8 || item[0] >= 168) {
				item[2] = -item[2];
			}

			// A shell aimed at the helicopter, 4 px a tick along its longer axis.
			if ((this.ticks + i * 11) % 30 == 0) {
				// The i * 11 offset staggers each tank's 30-tick cycle. Example: helicopter at
				// (88,20) and tank at (40,186) give dx 48, dy -166 and distance 167, so the step
				// is (192/167, -664/167) = (1, -3).
				int dx = this.x - item[0];
				int dy = this.y - item[1];
				// The +1 keeps the divisor non-zero when the tank sits on the helicopter.
				int distance = Math.max(Math.abs(dx), Math.abs(dy)) + 1;
				this.shells.addElement(new int[] {item[0], item[1], dx * 4 / distance, dy * 4 / distance});
			}
		}

		// Items move before the hit checks, so the checks use the new positions.
		fly(this.shots);
		fly(this.shells);
		for (i = this.shots.size() - 1; i >= 0; i--) {
			item = (int[]) this.shots.elementAt(i);
			for (j = this.tanks.size() - 1; j >= 0; j--) {
				tank = (int[]) this.tanks.elementAt(j);
				if (near(tank, item[0], item[1], 8)) {
					this.tanks.removeElementAt(j);
					this.shots.removeElementAt(i);
					this.score += 50;
					// The shot at index i is gone, so leave the tank loop; each shot kills at most
					// one tank.
					break;
				}
			}
		}

		for (i = this.shells.size() - 1; i >= 0; i--) {
			item = (int[]) this.shells.elementAt(i);
			if (near(item, this.x, this.y, 6)) {
				this.shells.removeElementAt(i);
				// A hit taken with lives already at 0 ends the game, so starting from 3 the fourth
				// hit ends it.
				if (this.lives == 0) {
					this.end();
					return;
				}

				--this.lives;
			}
		}
	}

	/**
	 * A square test, not a circle: both axis gaps must be strictly under distance.
	 */
	private static boolean near(int[] item, int x, int y, int distance) {
		return Math.abs(item[0] - x) < distance && Math.abs(item[1] - y) < distance;
	}

	/**
	 * Items are {x, y, dx, dy}; any that leave 0..176 across or 0..GROUND down are dropped,
	 * walking backwards so removal skips nothing.
	 */
	private static void fly(Vector items) {
		int[] item;
		for (int i = items.size() - 1; i >= 0; i--) {
			item = (int[]) items.elementAt(i);
			item[0] += item[2];
			item[1] += item[3];
			if (item[0] < 0 || item[0] > 176 || item[1] < 0 || item[1] > GROUND) {
				items.removeElementAt(i);
			}
		}
	}

	// Opens and saves the next level with a fuel reward, or ends the game after the last.
	private void clear() {
		// levels[k] means level k+1 is open, so setting levels[level] opens the next one; when
		// level equals the count there is no next level and the game ends.
		boolean[] levels = SaveStore.loadLevelPurview();
		if (this.level == levels.length) {
			this.end();
			return;
		}

		levels[this.level] = true;
		SaveStore.saveLevelPurview(levels);
		// setUp keeps score, lives and fuel but resets position, the load and every item.
		this.fuel += 500;
		++this.level;
		this.setUp();
	}

	private void end() {
		this.thread = null;
		this.game.gameOver(this.score);
	}

	public final void paint(Graphics graphics) {
		graphics.drawImage(this.game.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		graphics.setColor(0x806040);
		graphics.fillRect(0, GROUND, 176, 30);
		draw(graphics, this.groups, 0x00c000, 8);
		draw(graphics, this.tanks, 0x707070, 14);
		draw(graphics, this.shells, 0xff4040, 3);
		draw(graphics, this.shots, 0xffffff, 3);
		graphics.setColor(0x40a0ff);
		// A 12x8 body centred on x,y, with a 10 px line pointing along the heading.
		graphics.fillRect(this.x - 6, this.y - 4, 12, 8);
		graphics.drawLine(this.x, this.y, this.x + headingX[this.heading] * 10, this.y + headingY[this.heading] * 10);
		this.game.font.drawText(graphics, "" + this.lives, 2, 2);
		this.game.font.drawText(graphics, "燃料 " + this.fuel, 36, 2);
		this.game.font.drawText(graphics, "得分 " + this.score, 106, 2);
	}

	private static void draw(Graphics graphics, Vector items, int color, int width) {
		int[] item;
		// Boxes are centred on their x,y and capped at 8 px high, so tanks are 14x8.
		int height = Math.min(width, 8);
		graphics.setColor(color);
		for (int i = 0; i < items.size(); i++) {
			item = (int[]) items.elementAt(i);
			graphics.fillRect(item[0] - width / 2, item[1] - height / 2, width, height);
		}
	}

	protected final void keyPressed(int keyCode) {
		int action;
		// Key code -7 (BACK in the tests) shows the menu, which hides this canvas and so stops
		// ticking through hideNotify.
		if (keyCode == -7) {
			this.game.showMenu();
		} else if ((action = this.getGameAction(keyCode)) == LEFT) {
			// Adding 7 mod 8 turns one step anticlockwise without going negative: 0 becomes 7.
			this.heading = (this.heading + 7) % 8;
		} else if (action == RIGHT) {
			this.heading = (this.heading + 1) % 8;
		} else if (action == UP) {
			this.move = 1;
		} else if (action == DOWN) {
			this.move = -1;
		} else if (action == FIRE) {
			// Shots start at the helicopter and fly 6 px a tick along the heading.
			this.shots.addElement(new int[] {this.x, this.y, headingX[this.heading] * 6, headingY[this.heading] * 6});
		}
	}

	protected final void keyReleased(int keyCode) {
		int action;
		// Only releasing UP or DOWN stops the helicopter.
		if ((action = this.getGameAction(keyCode)) == UP || action == DOWN) {
			this.move = 0;
		}
	}
}
