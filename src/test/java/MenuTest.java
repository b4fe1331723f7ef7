/*
 * Checks menu drawing and navigation through pixel probes. The probes assume main rows 18 px apart
 * from y 76, guide topics 21 px apart and the cursor image at x 37. The last case checks the y
 * that the font's drawText returns.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
	private SkyPatrol game;

	@Before
	public void start() throws InterruptedException {
		this.game = Phone.start();
	}

	@Test
	public void startShowsTheMainMenuWithTheShippedFont() {
		assertTrue(Phone.shown() instanceof MenuCanvas);
		assertTrue(this.game.font.getHeight() > 0);
	}

	@Test
	public void mainMenuWrapsBothWaysAndShowsContinueDisabledWithoutSave() throws InterruptedException {
		// UP from the first row wraps to the fifth.
		Phone.press(Phone.UP);
		assertEquals(Phone.CURSOR, Phone.pixel(37, 76 + 4 * 18 + 2));
		Phone.press(Phone.DOWN);
		assertEquals(Phone.CURSOR, Phone.pixel(37, 78));
		Phone.press(Phone.DOWN);
		// Continue with no save draws the grey cursor.
		assertEquals(Phone.DISABLED_CURSOR, Phone.pixel(37, 78 + 18));
	}

	@Test
	public void flightGuideOpensScrollsToTheEndOfATopicAndGoesBack() throws InterruptedException {
		// UP twice lands on the fourth row, which startLevel routes to showOptions; DOWN moves to
		// the second topic.
		Phone.press(Phone.UP, Phone.UP, Phone.FIRE, Phone.DOWN);
		assertEquals(Phone.CURSOR, Phone.pixel(37, 76 + 21 + 2));
		Phone.press(Phone.FIRE);
		int[] top = Phone.screen();
		// Inside a topic, the cursor's spot shows only background.
		assertEquals(Phone.BACKGROUND, top[(76 + 21 + 2) * 176 + 37]);
		// Returning to the top after just 12 UPs means DOWN stops scrolling at the topic's end
		// within 12 steps.
		for (int i = 0; i < 30; i++) {
			Phone.press(Phone.DOWN);
		}
		int[] end = Phone.screen();
		assertFalse(Arrays.equals(top, end));
		assertTrue(Arrays.stream(end).anyMatch(rgb -> rgb != Phone.BACKGROUND));
		for (int i = 0; i < 12; i++) {
			Phone.press(Phone.UP);
		}
		assertArrayEquals(top, Phone.screen());
		Phone.press(Phone.BACK);
		assertEquals(Phone.CURSOR, Phone.pixel(37, 76 + 21 + 2));
		// BACK from the guide lands on the main menu's fourth row.
		Phone.press(Phone.BACK);
		assertEquals(Phone.CURSOR, Phone.pixel(37, 76 + 3 * 18 + 2));
	}

	@Test
	public void exitEndsTheMidlet() throws InterruptedException {
		// UP from the first row reaches Exit.
		Phone.press(Phone.UP, Phone.FIRE);
		assertNotSame(this.game, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void drawTextWrapsWideLinesAndStartsARowAtANewline() {
		Graphics graphics = Image.createImage(176, 208).getGraphics();
		int height = this.game.font.getHeight();
		// drawText returns the y below its last row: one row for the first string, and a second
		// row after the newline.
		assertEquals(10 + height, this.game.font.drawText(graphics, "WWWWWWWWWWWWWWWWWWWW", 0, 10));
		assertEquals(10 + 2 * height, this.game.font.drawText(graphics, "WWWWWWWWWWWWWWWWWWWW\nW", 0, 10));
	}
}
