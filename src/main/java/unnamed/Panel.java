package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Panel {
	// Draws digits from a horizontal strip of n2 glyphs; characters other than 0-9 use glyph 10.
	public static final void drawNumber(final Graphics graphics, final Image image, final String s, int x, int y, final int n, final int n2) {

		final int n5 = image.getHeight();
		// Glyph width is the strip width over the glyph count; a 121-pixel strip of 11 glyphs
		// gives 11-pixel glyphs.
		final int n4 = image.getWidth() / n2;
		// Bit 1 centres the text on x and bit 8 right-aligns it.
		if ((n & 0x1) != 0x0) {
			x -= n4 * s.length() / 2;
		}
		else if ((n & 0x8) != 0x0) {
			x -= n4 * s.length();
		}
		if ((n & 0x20) != 0x0) {
			y -= n5;
		}
		else if ((n & 0x2) != 0x0) {
			y -= n5 / 2;
		}
		for (int i = 0; i < s.length(); ++i) {
			graphics.setClip(x, y, n4, n5);
			// Shifting the strip left by index times glyph width puts the wanted glyph inside the
			// clip; 0x14 anchors it top-left.
			graphics.drawImage(image, x - ((s.charAt(i) - '0' < 10 && s.charAt(i) - '0' >= 0) ? (s.charAt(i) - '0') : 10) * n4, y, 0x14);
			x += n4;
		}
		// Restores the full 176x208 screen clip for later drawing.
		graphics.setClip(0, 0, 176, 208);
	}

	public static final void drawSoftKeyBar(final Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 194, 176, 14);
		graphics.setColor(7829367);
		graphics.drawLine(0, 192, 176, 192);
		graphics.drawLine(0, 207, 176, 207);
		graphics.drawLine(0, 193, 0, 208);
		graphics.drawLine(175, 193, 175, 208);
		graphics.setColor(12303291);
		graphics.drawLine(0, 193, 176, 193);
	}

	/**
	 * Draws a bevelled box at (n, n2) of size n3 by n4; sizes under 4 leave no inner fill.
	 */
	public static final void drawBox(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
		graphics.setColor(0);
		graphics.fillRect(n + 2, n2 + 2, n3 - 4, n4 - 4);
		graphics.setColor(16777215);
		graphics.fillRect(n + 1, n2, n3 - 2, 1);
		graphics.fillRect(n, n2 + 1, 1, n4 - 2);
		graphics.setColor(7829367);
		graphics.fillRect(n + n3 - 1, n2 + 1, 1, n4 - 2);
		graphics.fillRect(n + 1, n2 + n4 - 1, n3 - 2, 1);
		graphics.setColor(12303291);
		graphics.drawRect(n + 1, n2 + 1, n3 - 3, n4 - 3);

		graphics.fillRect(n + 2, n2 + 2, 1, 1);
		graphics.fillRect(n + n3 - 3, n2 + 2, 1, 1);
		graphics.fillRect(n + 2, n2 + n4 - 3, 1, 1);
		graphics.fillRect(n + n3 - 3, n2 + n4 - 3, 1, 1);
	}
}
