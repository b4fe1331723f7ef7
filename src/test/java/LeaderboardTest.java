/*
 * Drives the leaderboard through the headless phone. A game is ended by giving a level a score and
 * a single unit of fuel. The first case types a name, then compares the scores screen before and
 * after entry and again after the emulator restarts the MIDlet. The second fills the table so that
 * a lower score goes straight back to the menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

public class LeaderboardTest {
	private SkyPatrol game;

	@Before
	public void start() throws InterruptedException {
		this.game = Phone.start();
	}

	private static void endGameWith(int score) throws InterruptedException {
		LevelCanvas level = Phone.newMission();
		level.score = score;
		// With fuel 1 the next tick reaches zero and calls end, which hands the set score to
		// gameOver.
		level.fuel = 1;
		level.tick();
		// An empty press waits until the screen change queued by gameOver has happened.
		Phone.press();
	}

	@Test
	public void aHighScoreTypedUnderANameStaysInTheLeaderboardAfterARestart() throws InterruptedException {
		// Two DOWNs from the first row reach the scores row; this empty board is kept for
		// comparison.
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		int[] empty = Phone.screen();
		Phone.press(Phone.FIRE, Phone.UP, Phone.UP);
		endGameWith(700);
		TextBox box = (TextBox) Phone.shown();
		box.setString("ACE");
		// Stands in for the box's OK key; commandAction never reads the command.
		this.game.commandAction(null, box);
		Phone.press();
		int[] board = Phone.screen();
		assertFalse(Arrays.equals(empty, board));

		Phone.press(Phone.FIRE, Phone.UP, Phone.FIRE);
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertArrayEquals(board, Phone.screen());
	}

	@Test
	public void aScoreBelowTheFifthIsNotAskedFor() throws InterruptedException {
		Arrays.fill(this.game.scoreNames, "ACE");
		// Five entries of 500 put 400 at or below fifth place.
		Arrays.fill(this.game.scores, 500);
		endGameWith(400);
		assertTrue(Phone.shown() instanceof MenuCanvas);
	}
}
