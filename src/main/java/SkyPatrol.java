/*
 * Builds the game once: it loads images, the saved leaderboard and the font before showing
 * MenuCanvas, then routes menu choices, level endings and name entry. startLevel either writes a
 * fresh level save or reads the highest open level, then shows a LevelCanvas. gameOver, called
 * from LevelCanvas, either returns to the menu or asks for a name; newScore carries the score to
 * commandAction. commandAction then slots it into the sorted arrays and writes the filled places
 * back through SaveStore.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. MenuCanvas draws with its images and font and hands the chosen main-menu row to
 * startLevel. The leaderboard, best first, is kept in record 1 of "highScores" as a name and a
 * score for each filled place; an empty place has no name and score 0.
 */
public final class SkyPatrol extends MIDlet implements CommandListener {
	public Image backgroundImage = null;
	public Image logoImage = null;
	public Image cursorImage = null;
	public Image disabledCursorImage = null;
	public BitmapFont font = null;
	/**
	 * Parallel arrays, best first; the first null name marks the end of the filled places.
	 */
	public String[] scoreNames = new String[5];
	public int[] scores = new int[5];
	private int newScore = 0;
	private MenuCanvas menu = null;

	protected final void startApp() {
		int i;
		byte[] data;
		DataInputStream in;
		// A resume keeps what the first start built.
		if (this.menu != null) {
			return;
		}

		try {
			// A missing image only prints the error and leaves its field null.
			this.backgroundImage = Image.createImage("/background.png");
			this.logoImage = Image.createImage("/logo.png");
			this.cursorImage = Image.createImage("/cursor.png");
			this.disabledCursorImage = Image.createImage("/cursor_disabled.png");
		} catch (IOException e) {
			System.out.println(e.toString());
		}

		if ((data = SaveStore.readRecord("highScores")) != null) {
			in = new DataInputStream(new ByteArrayInputStream(data));
			try {
				// Reads name and score pairs until the record's bytes run out; commandAction never
				// writes more than five.
				for (i = 0; in.available() > 0; i++) {
					this.scoreNames[i] = in.readUTF();
					this.scores[i] = in.readInt();
				}
			} catch (IOException e) {
				System.out.println(e.toString());
			}
		}

		this.font = new BitmapFont("font");
		this.menu = new MenuCanvas(this);
		// Continue is enabled only when the levelPurview store exists.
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
			// A new mission overwrites any save with five levels and only level 1 open.
			levels = new boolean[5];
			levels[0] = true;
			SaveStore.saveLevelPurview(levels);
			this.menu.setHasSave(true);
			Display.getDisplay(this).setCurrent(new LevelCanvas(this, 1));
		} else if (item == 1 && this.menu.getHasSave()) {
			levels = SaveStore.loadLevelPurview();
			// Scans down to the highest open flag; flag i opens level i+1, so
			// {true,true,true,false,false} starts level 3.
			i = levels.length - 1;
			while (!levels[i]) {
				--i;
			}

			Display.getDisplay(this).setCurrent(new LevelCanvas(this, i + 1));
		} else if (item == 2) {
			this.menu.showScores();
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

	// A score that makes the table asks for the name; commandAction puts it in its place.
	public final void gameOver(int score) {
		TextBox box;
		// A tie with fifth place doesn't enter; empty places hold 0, so any positive score enters
		// while the table has room.
		if (score <= this.scores[this.scores.length - 1]) {
			this.showMenu();
			return;
		}

		this.newScore = score;
		box = new TextBox("请输入你的名字", "", 8, TextField.ANY);
		box.addCommand(new Command("确定", Command.OK, 1));
		box.setCommandListener(this);
		Display.getDisplay(this).setCurrent(box);
	}

	public final void commandAction(Command command, Displayable box) {
		int i;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Shifts lower entries down one place, dropping the fifth, until the place above holds at
		// least newScore, so the older of two equal scores stays above. Scores {900,500,0,0,0}
		// with 700 put it at index 1 and move 500 to index 2.
		for (i = this.scores.length - 1; i > 0 && this.newScore > this.scores[i - 1]; i--) {
			this.scores[i] = this.scores[i - 1];
			this.scoreNames[i] = this.scoreNames[i - 1];
		}

		this.scores[i] = this.newScore;
		this.scoreNames[i] = ((TextBox) box).getString();
		try {
			// Stops at the first null name, so empty places are never written.
			for (i = 0; i < this.scores.length && this.scoreNames[i] != null; i++) {
				out.writeUTF(this.scoreNames[i]);
				out.writeInt(this.scores[i]);
			}
		} catch (IOException e) {
			System.out.println(e.toString());
		}

		SaveStore.writeRecord(bytes.toByteArray(), "highScores");
		this.showMenu();
		this.menu.showScores();
	}
}
