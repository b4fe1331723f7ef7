/*
 * Draws the main menu, leaderboard, option list and scrolling help text, and moves between them on
 * key presses. All drawing takes images, the font and score arrays from the shared game object.
 * keyPressed changes screen, menuIndex, optionIndex or scrollOffset and asks for a repaint, and
 * paint draws from those fields. Choosing a main menu row hands control back through
 * game.startLevel.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Screens by value of screen: 0 is the main menu, 2 the option list, 3 the scrolling help for
 * optionItems[optionIndex]. Screen 1 is the leaderboard, and any key returns it to 0.
 */
public final class MenuCanvas extends Canvas {
	private int menuIndex = 0;
	private int optionIndex = 0;
	/**
	 * Row count for main-menu wrapping; it matches the five entries of mainMenuItems.
	 */
	private int itemCount = 5;
	private SkyPatrol game = null;
	private int cursorX = 35;
	/**
	 * Cursor top on the first row, with text rows starting 3 pixels higher. Main menu rows are
	 * rowHeight+2 apart, so row 3 puts the cursor at 76+3×18 = 130.
	 */
	private int cursorY = 76;
	private int rowHeight = 16;
	private int scrollOffset = 0;
	private boolean canScroll = false;
	private boolean hasSave = true;
	private int screen = 0;
	private static final String[] mainMenuItems = {
			"新任务",
			"继续任务",
			"排行榜",
			"飞行指南",
			"退出"
	};

	private static final String[] optionItems = {
			"概要",
			"操作",
			"配置",
			"得分"
	};

	/**
	 * Indexed by optionIndex, so it parallels optionItems entry for entry.
	 */
	private static final String[] helpTexts = {
			"你需要操控一架直升机去荒漠营救你的同伴。\n\n你是直升机营救队的精锐成员，从事于在敌人的枪口下的营救工作。\n\n你的目标是营救出每一关所有的同伴，同时要避开敌人的坦克。",
			"使用左右方向键旋转你的直升机，上方向键直行，下方向键后退，中间键开火。\n\n你只有有限的燃料供应，在游戏中，屏幕边缘会适时出现小方向键标识被营救者的位置。\n\n你可以通过屏幕左上方的数字看到你飞机可承受被击毁的次数,一旦数字为0,你再被击中，游戏结束.\n\n飞机降落的时候，你需要时时注意避开敌人的射击。\n\n每当你成功营救一组人员你就会获得一个能保护飞机的防护罩.能获得的最大数量取决于你驾驶的直升机.\n\n一旦你救到人，你需要立即返回屏幕上空，确保不被击毁，营救顺利。\n\n",
			"自己选择你的直升机的配置。在选装备屏幕，你可以选择你需要的，从移动迟缓的重型机，到反应灵敏可是防御不坚固的机型。",
			"当你营救人或者击毁敌人坦克的时候你都会得分，在每一关结束的时候你也会得到燃料做为奖励。\n\n高分被存储在排行榜中，如果你获得了一个高分，需要你输入你的名字，并且保存它。"
	};

	public MenuCanvas(SkyPatrol game) {
		this.game = game;
		this.setFullScreenMode(true);
	}

	public final void setHasSave(boolean hasSave) {
		this.hasSave = hasSave;
	}

	public final boolean getHasSave() {
		return this.hasSave;
	}

	public final void showOptions() {
		this.screen = 2;
		this.repaint();
	}

	public final void showScores() {
		this.screen = 1;
		this.repaint();
	}

	private void showHelp() {
		this.screen = 3;
		this.scrollOffset = 0;
		this.repaint();
	}

	public final void paint(Graphics graphics) {
		int i;
		String[] lines;
		int y;
		if (this.screen == 0) {
			graphics.drawImage(this.game.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.game.logoImage, 38, 69, Graphics.TOP | Graphics.LEFT);

			y = this.cursorY - 3;
			for (i = 0; i < mainMenuItems.length; i++) {
				this.game.font.drawText(graphics, mainMenuItems[i], 55, y);
				y += this.rowHeight + 2;
			}

			// Row 1 is shown with the disabled cursor when there is no save to continue.
			if (this.menuIndex == 1 && !this.hasSave) {
				graphics.drawImage(this.game.disabledCursorImage, this.cursorX, this.cursorY + this.menuIndex * (this.rowHeight + 2), Graphics.TOP | Graphics.LEFT);
				return;
			} else {
				graphics.drawImage(this.game.cursorImage, this.cursorX, this.cursorY + this.menuIndex * (this.rowHeight + 2), Graphics.TOP | Graphics.LEFT);
			}
		} else if (this.screen == 1) {
			graphics.drawImage(this.game.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			this.game.font.drawText(graphics, mainMenuItems[2], 55, 40);
			y = this.cursorY - 3;

			// Stops at the first null name, so unfilled score slots are not drawn.
			for (i = 0; i < this.game.scores.length && this.game.scoreNames[i] != null; i++) {
				this.game.font.drawText(graphics, this.game.scoreNames[i], 38, y);
				this.game.font.drawText(graphics, "" + this.game.scores[i], 120, y);
				y += this.rowHeight + 2;
			}
		} else if (this.screen == 2) {
			graphics.drawImage(this.game.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(this.game.logoImage, 38, 69, Graphics.TOP | Graphics.LEFT);
			y = this.cursorY - 3;

			for (i = 0; i < optionItems.length; i++) {
				this.game.font.drawText(graphics, optionItems[i], 55, y);
				// Option rows are rowHeight+5 = 21 apart, matching the cursor step below.
				y += this.rowHeight + 5;
			}

			graphics.drawImage(this.game.cursorImage, this.cursorX, this.cursorY + this.optionIndex * (this.rowHeight + 5), Graphics.TOP | Graphics.LEFT);
		} else if (this.screen == 3) {
			graphics.drawImage(this.game.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			y = 73;
			// Reset on every paint and cleared only when the loop reaches the last line without
			// running past the bottom, so DOWN stops scrolling once the end is visible.
			this.canScroll = true;
			lines = BitmapFont.splitToArray("\n", helpTexts[this.optionIndex]);

			for (i = 0; i < lines.length; ++i) {
				// Lines of one character or less, such as the blanks between paragraphs, are
				// skipped but still count toward scrollOffset. At most 12 line indices from
				// scrollOffset are considered. The next line starts one font height below the last
				// wrapped row drawText reports.
				if (lines[i].trim().length() > 1 && i >= this.scrollOffset && i - this.scrollOffset < 12) {
					if ((y = this.game.font.drawText(graphics, lines[i], 38, y) + this.game.font.getHeight()) > 185) {
						// Returning here leaves canScroll true, so DOWN can still reveal more.
						return;
					}
				}

				if (i == lines.length - 1) {
					this.canScroll = false;
				}
			}
		}

	}

	public final void keyPressed(int keyCode) {
		// Key code -7 backs out of the option list and help screen. On other screens it falls
		// through to the handling below.
		if (keyCode == -7) {
			if (this.screen == 2) {
				this.screen = 0;
				this.repaint();
				return;
			}
			if (this.screen == 3) {
				this.screen = 2;
				this.repaint();
				return;
			}
		}

		// Any key leaves the leaderboard.
		if (this.screen == 1) {
			this.screen = 0;
			this.repaint();
		} else {
			int gameAction;
			if ((gameAction = this.getGameAction(keyCode)) == UP) {
				if (this.screen == 0) {
					--this.menuIndex;
					if (this.menuIndex < 0) {
						this.menuIndex = this.itemCount - 1;
					}
				} else if (this.screen == 2) {
					--this.optionIndex;
					if (this.optionIndex < 0) {
						// The option list wraps over its four entries, 0 to 3.
						this.optionIndex = 3;
					}
				} else if (this.screen == 3 && this.scrollOffset > 0) {
					--this.scrollOffset;
				}

				this.repaint();
			} else if (gameAction == DOWN) {
				if (this.screen == 0) {
					++this.menuIndex;
					if (this.menuIndex >= this.itemCount) {
						this.menuIndex = 0;
					}
				} else if (this.screen == 2) {
					++this.optionIndex;
					if (this.optionIndex > 3) {
						this.optionIndex = 0;
					}
				} else if (this.screen == 3 && this.canScroll) {
					++this.scrollOffset;
				}

				this.repaint();
			} else if (gameAction == FIRE) {
				if (this.screen == 0) {
					// The chosen row index is passed as-is to the game.
					this.game.startLevel(this.menuIndex);
				} else if (this.screen == 2) {
					this.showHelp();
				}

			}
		}
	}
}
