package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Panel {
	// Draws digits from a horizontal strip of glyphCount glyphs; characters other than 0-9 use glyph 10.
	public static final void drawNumber(final Graphics graphics, final Image image, final String text, int x, int y, final int anchor, final int glyphCount) {

		final int glyphHeight = image.getHeight();
		// Glyph width is the strip width over the glyph count; a 121-pixel strip of 11 glyphs
		// gives 11-pixel glyphs.
		final int glyphWidth = image.getWidth() / glyphCount;
		// Bit 1 centres the text on x and bit 8 right-aligns it.
		if ((anchor & 0x1) != 0x0) {
			x -= glyphWidth * text.length() / 2;
		}
		else if ((anchor & 0x8) != 0x0) {
			x -= glyphWidth * text.length();
		}
		if ((anchor & 0x20) != 0x0) {
			y -= glyphHeight;
		}
		else if ((anchor & 0x2) != 0x0) {
			y -= glyphHeight / 2;
		}
		for (int i = 0; i < text.length(); ++i) {
			graphics.setClip(x, y, glyphWidth, glyphHeight);
			// Shifting the strip left by index times glyph width puts the wanted glyph inside the
			// clip.
			graphics.drawImage(image, x - ((text.charAt(i) - '0' < 10 && text.charAt(i) - '0' >= 0) ? (text.charAt(i) - '0') : 10) * glyphWidth, y, Graphics.TOP | Graphics.LEFT);
			x += glyphWidth;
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
	 * Draws a bevelled box at (x, y) of size width by height; sizes under 4 leave no inner fill.
	 */
	public static final void drawBox(final Graphics graphics, final int x, final int y, final int width, final int height) {
		graphics.setColor(0);
		graphics.fillRect(x + 2, y + 2, width - 4, height - 4);
		graphics.setColor(16777215);
		graphics.fillRect(x + 1, y, width - 2, 1);
		graphics.fillRect(x, y + 1, 1, height - 2);
		graphics.setColor(7829367);
		graphics.fillRect(x + width - 1, y + 1, 1, height - 2);
		graphics.fillRect(x + 1, y + height - 1, width - 2, 1);
		graphics.setColor(12303291);
		graphics.drawRect(x + 1, y + 1, width - 3, height - 3);

		graphics.fillRect(x + 2, y + 2, 1, 1);
		graphics.fillRect(x + width - 3, y + 2, 1, 1);
		graphics.fillRect(x + 2, y + height - 3, 1, 1);
		graphics.fillRect(x + width - 3, y + height - 3, 1, 1);
	}
}
