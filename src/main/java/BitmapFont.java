/*
 * Loads per-character width and offset tables for a named font from a ".dat" resource once its
 * ".png" resource is found to load, while all measuring and drawing use the small monospace system
 * font. The constructor makes both paths absolute and calls loadFont. loadFont reads the data
 * through readText and splitToVector, applies "$" settings via parseSetting, and fills four tables
 * in file order: uppercase, lowercase, numbers, symbols. drawText wraps and clips text through
 * drawWrappedText.
 */
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
	/**
	 * Width tables are indexed by position in their data line. Unlisted entries stay 0, and every
	 * table stays null if the image fails to load.
	 */
	private int[] upperWidths;
	private int[] upperOffsets;
	private int[] lowerWidths;
	private int[] lowerOffsets;
	private int[] numberWidths;
	private int[] numberOffsets;
	private int[] symbolWidths;
	private int[] symbolOffsets;
	private Font font = null;
	/**
	 * Stays 0 when the image cannot be created, since loadFont returns before setting it.
	 */
	private int lineHeight;
	/**
	 * A "$png_character_spacing" line replaces this, but only for tables parsed after that line.
	 */
	private int charSpacing = 1;

	public BitmapFont(String name) {
		// lineHeight comes from this font.
		this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		String imagePath;
		if (!(imagePath = name + ".png").startsWith("/")) {
			imagePath = "/" + imagePath;
		}

		String dataPath;
		if (!(dataPath = name + ".dat").startsWith("/")) {
			dataPath = "/" + dataPath;
		}

		this.loadFont(imagePath, dataPath);
	}

	private void loadFont(String imagePath, String dataPath) {
		Vector lines;
		int line;
		System.out.println("Loading font " + imagePath + " ...");
		// The image is created only to check that it loads and is then discarded.
		try {
			Image.createImage(imagePath);
		} catch (Exception e) {
			System.out.println("Unable to load font resource: " + imagePath);
			return;
		}

		this.lineHeight = this.font.getHeight();
		line = 0;
		// The text must hold four width lines; running out of lines stops loading with an index
		// error. readText gives "" for a missing resource, which yields no lines.
		lines = splitToVector("\n", this.readText(dataPath));

		// Blank lines, "#" comments and "$" settings come before each width list
		while(((String)lines.elementAt(line)).length() == 0 || ((String)lines.elementAt(line)).startsWith("#") || ((String)lines.elementAt(line)).startsWith("$")) {
			if (((String)lines.elementAt(line)).startsWith("$")) {
				this.parseSetting((String)lines.elementAt(line));
			}

			++line;
		}

		Vector upperList = splitToVector(",", (String)lines.elementAt(line++));

		while(((String)lines.elementAt(line)).length() == 0 || ((String)lines.elementAt(line)).startsWith("#") || ((String)lines.elementAt(line)).startsWith("$")) {
			if (((String)lines.elementAt(line)).startsWith("$")) {
				this.parseSetting((String)lines.elementAt(line));
			}

			++line;
		}

		Vector lowerList = splitToVector(",", (String)lines.elementAt(line++));

		while(((String)lines.elementAt(line)).length() == 0 || ((String)lines.elementAt(line)).startsWith("#") || ((String)lines.elementAt(line)).startsWith("$")) {
			if (((String)lines.elementAt(line)).startsWith("$")) {
				this.parseSetting((String)lines.elementAt(line));
			}

			++line;
		}

		Vector numberList = splitToVector(",", (String)lines.elementAt(line++));

		while(((String)lines.elementAt(line)).length() == 0 || ((String)lines.elementAt(line)).startsWith("#") || ((String)lines.elementAt(line)).startsWith("$")) {
			if (((String)lines.elementAt(line)).startsWith("$")) {
				this.parseSetting((String)lines.elementAt(line));
			}

			++line;
		}

		// The symbol line is the last one read, and any lines after it are ignored.
		Vector symbolList = splitToVector(",", (String)lines.elementAt(line));
		this.upperWidths = new int[26];
		this.upperOffsets = new int[26];
		this.lowerWidths = new int[26];
		this.lowerOffsets = new int[26];
		this.numberWidths = new int[17];
		this.numberOffsets = new int[17];
		this.symbolWidths = new int[26];
		this.symbolOffsets = new int[26];

		int offset;
		for(offset = 0; offset < this.upperWidths.length; ++offset) {
			this.upperOffsets[offset] = 0;
			this.upperWidths[offset] = 0;
		}

		for(offset = 0; offset < this.lowerWidths.length; ++offset) {
			this.lowerOffsets[offset] = 0;
			this.lowerWidths[offset] = 0;
		}

		for(offset = 0; offset < this.numberWidths.length; ++offset) {
			this.numberOffsets[offset] = 0;
			this.numberWidths[offset] = 0;
		}

		for(offset = 0; offset < this.symbolWidths.length; ++offset) {
			this.symbolOffsets[offset] = 0;
			this.symbolWidths[offset] = 0;
		}

		int index;
		Enumeration values;

		values = upperList.elements();
		index = 0;

		// Offsets are running sums of width plus charSpacing, restarting at 0 for each table:
		// widths 5,6,4 with spacing 1 give offsets 0,6,13. Entries reach parseInt untrimmed, so
		// "5, 6" fails on " 6".
		for(offset = 0; values.hasMoreElements(); ++index) {
			if (index >= this.upperWidths.length) {
				System.out.println("Warning: Too many character widths defined for uppercase characters");
				break;
			}

			this.upperWidths[index] = Integer.parseInt((String)values.nextElement());
			this.upperOffsets[index] = offset;
			offset += this.upperWidths[index] + this.charSpacing;
		}

		// index counts entries read, so 24 entries warn of 2 missing, and those slots keep width
		// 0.
		if (index < this.upperWidths.length) {
			System.out.println("Warning: Missing " + (this.upperWidths.length - index) + " character definitions for uppercase characters");
		}

		values = lowerList.elements();
		index = 0;

		for(offset = 0; values.hasMoreElements(); ++index) {
			if (index >= this.lowerWidths.length) {
				System.out.println("Warning: Too many character widths defined for lowercase characters");
				break;
			}

			this.lowerWidths[index] = Integer.parseInt((String)values.nextElement());
			this.lowerOffsets[index] = offset;
			offset += this.lowerWidths[index] + this.charSpacing;
		}

		if (index < this.lowerWidths.length) {
			System.out.println("Warning: Missing " + (this.lowerWidths.length - index) + " character definitions for lowercase characters");
		}

		values = numberList.elements();
		index = 0;

		for(offset = 0; values.hasMoreElements(); ++index) {
			if (index >= this.numberWidths.length) {
				System.out.println("Warning: Too many character widths defined for number characters");
				break;
			}

			this.numberWidths[index] = Integer.parseInt((String)values.nextElement());
			this.numberOffsets[index] = offset;
			offset += this.numberWidths[index] + this.charSpacing;
		}

		if (index < this.numberWidths.length) {
			System.out.println("Warning: Missing " + (this.numberWidths.length - index) + " character definitions for number characters");
		}

		values = symbolList.elements();
		index = 0;

		for(offset = 0; values.hasMoreElements(); ++index) {
			if (index >= this.symbolWidths.length) {
				System.out.println("Warning: Too many character widths defined for symbol characters");
				break;
			}

			this.symbolWidths[index] = Integer.parseInt((String)values.nextElement());
			this.symbolOffsets[index] = offset;
			offset += this.symbolWidths[index] + this.charSpacing;
		}

		if (index < this.symbolWidths.length) {
			System.out.println("Warning: Missing " + (this.symbolWidths.length - index) + " character definitions for symbol characters");
		}

		System.gc();
	}

	/**
	 * Key and value are lowercased and trimmed, so "$ PNG_Character_Spacing = 2" sets charSpacing
	 * to 2. That key alone changes state. Baseline, colour and font_spacing values are only
	 * checked to be integers, and other keys are ignored silently.
	 */
	private void parseSetting(String setting) {
		System.out.println("Parsing setting " + setting);
		String body;
		int separator;
		if (setting.startsWith("$")) {
			// Splits at the first "=", so any later "=" stays in the value; a line with no "="
			// only prints a warning.
			if ((separator = (body = setting.substring(1)).indexOf("=")) >= 0) {
				String key = body.substring(0, separator).toLowerCase().trim();
				String value = body.substring(separator + 1).toLowerCase().trim();
				if (key.equals("baseline")) {
					try {
						Integer.parseInt(value);
					} catch (NumberFormatException e) {
						System.out.println("Warning: Illegal integer setting value $" + body);
					}
				} else if (key.equals("colour")) {
					try {
						Integer.parseInt(value);
					} catch (NumberFormatException e) {
						System.out.println("Warning: Illegal integer setting value $" + body);
					}
				} else if (key.equals("png_character_spacing")) {
					try {
						this.charSpacing = Integer.parseInt(value);
					} catch (NumberFormatException e) {
						System.out.println("Warning: Illegal integer setting value $" + body);
					}
				} else if (key.equals("font_spacing")) {
					try {
						Integer.parseInt(value);
					} catch (NumberFormatException e) {
						System.out.println("Warning: Illegal integer setting value $" + body);
					}
				}
			} else {
				System.out.println("Warning: Invalid setting $" + body);
			}
		}

	}

	/**
	 * A line step of -1 selects the font height. Text wraps at 120 pixels wide and stops after 120
	 * pixels of lines.
	 */
	public final int drawText(Graphics graphics, String text, int x, int y) {
		return this.drawWrappedText(graphics, text, x, y, -1, 7405427, 120, 120);
	}

	// Draws text wrapped at maxWidth and stops once maxHeight is reached; returns the y of the last line
	private int drawWrappedText(Graphics graphics, String text, int x, int y, int lineStep, int color, int maxWidth, int maxHeight) {
		int step;
		if (lineStep != -1) {
			step = lineStep;
		} else {
			step = this.font.getHeight();
		}

		if (color != -1) {
			graphics.setColor(color);
		}

		int length;
		if ((length = text.length()) == 0) {
			return 0;
		} else {
			int dx = 0;
			int dy = 0;

			for(int i = 0; i < length; ++i) {
				char ch;
				if ((ch = text.charAt(i)) == '\n') {
					dy += step;
					dx = 0;
					// maxHeight is checked only when a new line starts: with a 15-pixel step,
					// lines at dy 0 to 105 are drawn and reaching 120 stops.
					if (dy >= maxHeight) {
						break;
					}
				} else if (dx + this.font.charWidth(ch) > maxWidth) {
					dy += step;
					dx = 0;
					--i;
					if (dy >= maxHeight) {
						break;
					}
				} else {
					// 185 is an absolute screen limit independent of maxHeight; drawing ends at
					// the first character starting below it.
					if (y + dy > 185) {
						break;
					}

					graphics.drawChar(ch, x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
					dx += this.font.charWidth(ch) + 2;
				}
			}

			// Returns the top of the line last reached, so single-line text returns y (empty text
			// instead returns 0).
			return dy + y;
		}
	}

	/**
	 * Uses the system font without drawWrappedText's 2-pixel gap per character.
	 */
	public final int stringWidth(String text) {
		return this.font.stringWidth(text);
	}

	public final int getHeight() {
		return this.lineHeight;
	}

	public final int getLineHeight() {
		return this.lineHeight;
	}

	/**
	 * Each byte becomes one char, so text is read as single-byte characters. A missing resource
	 * gives "" silently, and a read error gives "" with a message.
	 */
	private String readText(String path) {
		StringBuffer buffer = new StringBuffer();

		try {
			InputStream in;
			if ((in = this.getClass().getResourceAsStream(path)) != null) {
				int read;
				while((read = in.read()) != -1) {
					buffer.append((char)read);
				}

				in.close();
			}
		} catch (Exception e) {
			System.out.println("Unable to load text resource: " + path);
			return "";
		}

		return buffer.toString();
	}

	/**
	 * Pieces are not trimmed, and at most trimmed-length rounds run, each adding one piece. For
	 * "a,b" (length 3) it adds "a", finds no separator in "b", adds it and stops. Blank text gives
	 * an empty vector.
	 */
	private static Vector splitToVector(String separator, String text) {
		Vector parts = new Vector();
		int remaining = text.trim().length();

		while(remaining != 0) {
			--remaining;
			int index;
			if ((index = text.indexOf(separator)) < 0) {
				parts.addElement(text);
				break;
			}

			parts.addElement(text.substring(0, index));
			text = text.substring(index + separator.length(), text.length());
		}

		return parts;
	}

	public static String[] splitToArray(String separator, String text) {
		Vector parts;
		String[] result = new String[(parts = splitToVector(separator, text)).size()];

		for(int i = 0; !parts.isEmpty(); ++i) {
			result[i] = (String)parts.firstElement();
			parts.removeElementAt(0);
		}

		return result;
	}
}
