/*
 * Steps LevelCanvas by hand once Phone.newMission has stopped its thread. It checks the level
 * save, continuing, pickup and banking, clearing a level, shell hits, running out of fuel and
 * shooting a tank.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class LevelTest {
	@Before
	public void start() throws InterruptedException {
		Phone.start();
	}

	private static void ticks(LevelCanvas level, int count) {
		for (int i = 0; i < count; i++) {
			level.tick();
		}
	}

	@Test
	public void newMissionStartsLevelOneAndSavesOnlyItOpen() throws InterruptedException {
		assertEquals(1, Phone.newMission().level);
		assertArrayEquals(new boolean[] {true, false, false, false, false}, SaveStore.loadLevelPurview());
	}

	@Test
	public void continueNeedsASaveAndStartsTheHighestOpenLevel() throws InterruptedException {
		// Continue is the second row; with no save it leaves the menu on screen.
		Phone.press(Phone.DOWN, Phone.FIRE);
		assertTrue(Phone.shown() instanceof MenuCanvas);
		// Starts a new mission, which writes a save, and BACK then returns to the menu.
		Phone.press(Phone.UP, Phone.FIRE);
		Phone.press(Phone.BACK);
		assertTrue(Phone.shown() instanceof MenuCanvas);
		// Overwrites the save so that continue must pick level 3.
		SaveStore.saveLevelPurview(new boolean[] {true, true, true, false, false});
		Phone.press(Phone.DOWN, Phone.FIRE);
		assertEquals(3, ((LevelCanvas) Phone.shown()).level);
	}

	@Test
	public void landingBesideAGroupTakesItAboardAndFlyingOffTheTopRescuesIt() throws InterruptedException {
		LevelCanvas level = Phone.newMission();
		level.tanks.removeAllElements();
		int[] group = (int[]) level.groups.elementAt(0);
		// Being 10 px off in x stays inside the 16 px pickup range.
		level.x = group[0] + 10;
		// With heading 0, DOWN gives move -1, so y climbs 3 a tick from 20 to 184 in 55 ticks; 70
		// leaves margin.
		Phone.hold(Phone.DOWN);
		ticks(level, 70);
		assertEquals(group[2], level.aboard);
		assertFalse(level.groups.contains(group));
		// Holding UP takes 62 ticks to rise from 184 to 0, where the load is banked.
		Phone.hold(Phone.UP);
		ticks(level, 70);
		assertEquals(0, level.aboard);
		assertEquals(group[2] * 100, level.score);
	}

	@Test
	public void rescuingTheLastGroupRewardsFuelAndOpensTheNextLevelUntilTheLast() throws InterruptedException {
		LevelCanvas level = Phone.newMission();
		level.groups.removeAllElements();
		// No groups and a load at y 0 make this one tick bank the load and clear the level.
		level.aboard = 2;
		level.y = 0;
		int fuel = level.fuel;
		level.tick();
		assertEquals(2, level.level);
		// One unit was burnt before the 500 reward.
		assertEquals(fuel - 1 + 500, level.fuel);
		assertEquals(3, level.groups.size());
		assertArrayEquals(new boolean[] {true, true, false, false, false}, SaveStore.loadLevelPurview());
		// Level 5 equals the five saved flags, so this clear ends the game.
		level.level = 5;
		level.groups.removeAllElements();
		level.aboard = 1;
		level.y = 0;
		level.tick();
		Phone.press();
		assertFalse(Phone.shown() instanceof LevelCanvas);
	}

	@Test
	public void aHitLowersTheNumberAndAHitAtZeroOrNoFuelEndsTheGame() throws InterruptedException {
		LevelCanvas level = Phone.newMission();
		level.tanks.removeAllElements();
		// A still shell on the helicopter counts as a hit on the next tick.
		level.shells.addElement(new int[] {level.x, level.y, 0, 0});
		level.tick();
		assertEquals(2, level.lives);
		level.lives = 0;
		level.shells.addElement(new int[] {level.x, level.y, 0, 0});
		level.tick();
		Phone.press();
		assertTrue(Phone.shown() instanceof MenuCanvas);
		level = Phone.newMission();
		level.fuel = 1;
		level.tick();
		Phone.press();
		assertTrue(Phone.shown() instanceof MenuCanvas);
	}

	@Test
	public void aShotDestroysATankAndScores() throws InterruptedException {
		LevelCanvas level = Phone.newMission();
		int[] tank = (int[]) level.tanks.elementAt(0);
		level.x = tank[0];
		// Four RIGHT turns give heading 4, straight down; the shot covers 40 px at 6 a tick and is
		// within 8 px after six ticks, while the tank has drifted only 6 px.
		level.y = tank[1] - 40;
		Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
		ticks(level, 10);
		assertFalse(level.tanks.contains(tank));
		assertEquals(50, level.score);
	}
}
