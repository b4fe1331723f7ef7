/*
 * Boots SkyPatrol in MicroEmulator's headless mode with an in-memory record store, and tests call
 * start first. press sends key codes to the current Displayable, then blocks until the display's
 * serial queue has drained twice. shown and screen read back that Displayable and its 176x208
 * pixels. newMission gives a test a LevelCanvas whose thread has stopped, so the test can call
 * tick itself.
 */
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs SkyPatrol in MicroEmulator's headless emulator, presses its keys and reads its screen. */
final class Phone {
	/**
	 * Key codes as passed to the emulator; LevelCanvas treats -7 as its menu key.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -7;
	static final int BACKGROUND = 0x1d3050, CURSOR = 0xffcc00, DISABLED_CURSOR = 0x808080;

	static SkyPatrol start() throws InterruptedException {
		// The system class loader lets tests reach the MIDlet's classes and package fields
		// directly.
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "SkyPatrol"});
		// Waits for startApp's setCurrent to take effect.
		press();
		return (SkyPatrol) MIDletBridge.getCurrentMIDlet();
	}

	static Displayable shown() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
	}

	/**
	 * Presses and releases each key, then waits until the events queued so far, and those they
	 * queued in turn (a setCurrent), have run.
	 */
	static void press(int... keyCodes) throws InterruptedException {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		for (int keyCode : keyCodes) {
			display.keyPressed(keyCode);
			display.keyReleased(keyCode);
		}
		// The first callSerially runs after the key events and the second after whatever they
		// queued; a 5 s timeout returns instead of failing.
		for (int round = 0; round < 2; round++) {
			CountDownLatch latch = new CountDownLatch(1);
			display.getDisplay().callSerially(latch::countDown);
			if (!latch.await(5, TimeUnit.SECONDS)) {
				return;
			}
		}
	}

	/**
	 * Only the press is sent, so the key stays held and move stays set.
	 */
	static void hold(int keyCode) throws InterruptedException {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
		press();
	}

	/** Starts a new mission from the main menu's first row and stops its thread, so the test steps it. */
	static LevelCanvas newMission() throws InterruptedException {
		press(FIRE);
		LevelCanvas level = (LevelCanvas) shown();
		// Clears the field so run's loop exits, then joins so no tick races the test.
		Thread thread = level.thread;
		level.thread = null;
		thread.join();
		return level;
	}

	static int[] screen() {
		Image image = Image.createImage(176, 208);
		MIDletBridge.getMIDletAccess().getDisplayAccess().paint(image.getGraphics());
		int[] rgb = new int[176 * 208];
		image.getRGB(rgb, 0, 176, 0, 0, 176, 208);
		for (int i = 0; i < rgb.length; i++) {
			// Drops alpha so pixels compare with plain RGB constants.
			rgb[i] &= 0xffffff;
		}
		return rgb;
	}

	static int pixel(int x, int y) {
		return screen()[y * 176 + x];
	}
}
