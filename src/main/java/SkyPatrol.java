import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. MenuCanvas draws with its images and font and hands the chosen main-menu row to
 * startLevel.
 */
public final class SkyPatrol extends MIDlet {
	public Image backgroundImage = null;
	public Image logoImage = null;
	public Image cursorImage = null;
	public Image disabledCursorImage = null;
	public BitmapFont font = null;
	private MenuCanvas menu = null;

	protected final void startApp() {
		// A resume keeps what the first start built.
		if (this.menu != null) {
			return;
		}

		try {
			this.backgroundImage = Image.createImage("/background.png");
			this.logoImage = Image.createImage("/logo.png");
			this.cursorImage = Image.createImage("/cursor.png");
			this.disabledCursorImage = Image.createImage("/cursor_disabled.png");
		} catch (IOException e) {
			System.out.println(e.toString());
		}

		this.font = new BitmapFont("font");
		this.menu = new MenuCanvas(this);
		this.menu.setHasSave(SaveStore.recordStoreExists("levelPurview"));
		Display.getDisplay(this).setCurrent(this.menu);
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) {
	}

	public final void startLevel(int item) {
		int i;
		boolean[] levels;
		if (item == 0) {
			levels = new boolean[5];
			levels[0] = true;
			SaveStore.saveLevelPurview(levels);
			this.menu.setHasSave(true);
			Display.getDisplay(this).setCurrent(new LevelCanvas(this, 1));
		} else if (item == 1 && this.menu.getHasSave()) {
			levels = SaveStore.loadLevelPurview();
			i = levels.length - 1;
			while (!levels[i]) {
				--i;
			}

			Display.getDisplay(this).setCurrent(new LevelCanvas(this, i + 1));
		} else if (item == 3) {
			this.menu.showOptions();
		} else if (item == 4) {
			this.destroyApp(true);
			this.notifyDestroyed();
		}
	}

	public final void showMenu() {
		Display.getDisplay(this).setCurrent(this.menu);
	}

	public final void gameOver(int score) {
		this.showMenu();
	}
}
