package app.engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Glyph-based bitmap text renderer.
 * Glyphs are cut out of a strip image by clipping; characters from U+0E01 up
 * are shifted into the font's single-byte range, and some codes are marks drawn
 * over the previous glyph.
 */
public final class FontRenderer {

    /**
     * loadGlyphs reads five header bytes (line height, ascent, space width, letter spacing, accent
     * raise) and then one width per code 0 to 255. The array therefore needs at least 261 entries.
     */
    private static final byte[] metrics = {
            13, 11, 2, 1, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 3, 7, 5, 10, 7, 1, 3, 3, 5, 7, 2, 3, 1, 3, 5,
            3, 5, 5, 5, 5, 5, 5, 5, 5, 1, 2, 6, 7, 6, 4, 9, 6, 5, 6, 6, 5, 5, 6, 6, 3, 4, 5, 4, 7, 6, 7, 5, 7, 6, 5, 5, 6, 5, 9, 5, 5, 5, 3, 3, 3, 7, 6, 2, 5, 5, 4, 5, 5, 3, 5, 5,
            1, 2, 5, 1, 7, 5, 5, 5, 5, 3, 4, 3, 5, 5, 7, 5, 5, 4, 4, 1, 4, 7, 0, 6, 0, 0, 0, 0, 7, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 4, 4, 4, 6, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            5, 6, 6, 6, 6, 6, 4, 4, 6, 7, 8, 7, 8, 6, 6, 5, 8, 9, 7, 6, 6, 5, 7, 5, 6, 6, 6, 5, 5, 6, 6, 6, 6, 4, 4, 5, 5, 6, 4, 6, 7, 6, 6, 7, 5, 6, 5, 5, 4, 4, 7, 4, 4, 5, 4, 2,
            4, 1, 0, 0, 0, 0, 5, 2, 5, 4, 4, 5, 4, 4, 4, 1, 4, 4, 3, 3, 2, 2, 5, 5, 5, 6, 6, 7, 7, 6, 7, 7, 7, 0, 0, 0, 0, 0, 0
    };

    private byte ascent = 0;
    private Image[] glyphs;
    private byte lineHeight = 0;
    private int glyphIndex = 0;
    private byte spaceWidth = 0;
    private byte letterSpacing = 0;
    private byte accentRaise = 0;
    private byte[] advances = new byte[256];
    private short[] offsets = new short[256];
    private int[] codes;

    public FontRenderer(int[] codes) {
        this.codes = codes;
    }

    /** Converts a String to font char codes, then draws it. */
    public final void drawString(Graphics g, int x, int y, String text) {
        byte[] data = new byte[text.length()];
        for (int i = 0; i < data.length; i++) {
            int ch = text.charAt(i);
            // Shift characters from U+0E01 up into the font's byte range
            if (ch >= 3585) ch -= 3424;
            // The cast keeps only the low 8 bits, so codes still above 255 wrap. For example,
            // U+0E01 (3585) becomes 161.
            data[i] = (byte) ch;
        }
        drawBytes(g, x, y, data);
    }

    /** Draws a byte[] of font char codes, clipping each glyph out of the strip image. */
    public final void drawBytes(Graphics g, int x, int y, byte[] text) {
        int sx = g.getClipX();
        int sy = g.getClipY();
        int sw = g.getClipWidth();
        int sh = g.getClipHeight();

        int px = x;
        for (int i = 0; i < text.length; i++) {
            int c = text[i];
            // Bytes are signed, so adding 256 restores codes 128 to 255 before they index the
            // 256-entry tables.
            if (c < 0) c += 256;

            // Space character
            if (c == 32) {
                px += spaceWidth;
                continue;
            }

            // Ordinary glyphs (drawn at px and advance the pen)
            if ((c > 32 && c < 209) || (c > 223 && c < 231) || c == 210 || c > 239) {
                // Set clip + draw glyph at px
                setClipRect(g, sx, sy, sw, sh, px, y, advances[c], lineHeight);
                // All glyphs sit side by side in one strip image. offsets[c] shifts the strip left
                // to glyph c, and the clip to advances[c] hides its neighbours.
                g.drawImage(glyphs[glyphIndex], px - offsets[c], y, Graphics.TOP | Graphics.LEFT);
                px += advances[c] + letterSpacing;

            } else if ((c > 215 && c < 219) || c == 209 || (c > 211 && c < 216)) {
                // Marks drawn over the previous glyph, without advancing
                int prevX = px - advances[c] - letterSpacing;
                // Stepping back by the mark's own width puts the mark's right edge on the previous
                // glyph's right edge.
                setClipRect(g, sx, sy, sw, sh, prevX, y, advances[c], lineHeight);
                g.drawImage(glyphs[glyphIndex], prevX - offsets[c], y, Graphics.TOP | Graphics.LEFT);

            } else if (c == 211) {
                // Glyph 237 over the previous glyph, then glyph 210 at px
                int prevX = px - advances[237] - letterSpacing;
                setClipRect(g, sx, sy, sw, sh, prevX, y, advances[237], lineHeight);
                g.drawImage(glyphs[glyphIndex], prevX - offsets[237], y, Graphics.TOP | Graphics.LEFT);
                setClipRect(g, sx, sy, sw, sh, px, y, advances[210], lineHeight);
                g.drawImage(glyphs[glyphIndex], px - offsets[210], y, Graphics.TOP | Graphics.LEFT);
                // Only 210 advances the pen. measureBytes adds the same width for 211, so the two
                // must change together.
                px += advances[210] + letterSpacing;

            } else if (c > 230 && c < 237) {
                // Mark over the previous glyph, possibly raised
                int prev = (i > 0) ? text[i - 1] : 0;
                // At either end of the text the neighbour is taken as 0, which matches no raise
                // condition.
                if (prev < 0) prev += 256;
                int next = (i + 1 < text.length) ? text[i + 1] : 0;
                if (next < 0) next += 256;

                // Raise the mark when the previous code is a mark or the next code is 211
                if (prev == 209 || (prev > 210 && prev < 216) || next == 211) {
                    int prevX = px - advances[c] - letterSpacing;
                    // Moving both the clip and the image up by accentRaise stacks this mark above
                    // the other mark drawn over the same base glyph.
                    setClipRect(g, sx, sy, sw, sh, prevX, y - accentRaise, advances[c], lineHeight);
                    g.drawImage(glyphs[glyphIndex], prevX - offsets[c], y - accentRaise, Graphics.TOP | Graphics.LEFT);
                } else {
                    int prevX = px - advances[c] - letterSpacing;
                    setClipRect(g, sx, sy, sw, sh, prevX, y, advances[c], lineHeight);
                    g.drawImage(glyphs[glyphIndex], prevX - offsets[c], y, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        // Restore clip
        g.setClip(sx, sy, sw, sh);
    }

    public final int lineHeight() {
        return lineHeight;
    }

    /**
     * Must classify codes exactly as drawBytes does, or measured and drawn widths differ. Codes 0
     * to 31, 219 to 223 and 237 to 239 add no width in either method.
     */
    public final int measureBytes(byte[] text) {
        int w = 0;
        for (int i = 0; i < text.length; i++) {
            int c = text[i];
            if (c < 0) c += 256;

            if (c == 32) {
                w += spaceWidth;
            } else if ((c > 32 && c < 209) || (c > 223 && c < 231) || c == 210 || c > 239) {
                w += advances[c] + letterSpacing;
            } else if ((c > 215 && c < 219) || c == 209 || (c > 211 && c < 216)) {
                // Mark over the previous glyph: no extra width
            } else if (c == 211) {
                w += advances[210] + letterSpacing;
            }
            // c > 230 && c < 237: mark over the previous glyph, no extra width
        }
        return w;
    }

    /** Parses metrics array, populates advances[] and offsets[]. */
    public final void setImages(Image[] images) {
        int idx = 0;
        glyphs = images;
        lineHeight = metrics[idx++];
        ascent = metrics[idx++];
        spaceWidth = metrics[idx++];
        letterSpacing = metrics[idx++];
        accentRaise = metrics[idx++];
        short off = 0;
        // offsets[i] is the sum of the widths of codes 0 to i-1. For example, widths 3 and 5 for
        // codes 0 and 1 put code 2 at x = 8 in the strip.
        for (int i = 0; i < 256; i++) {
            byte adv = metrics[idx++];
            offsets[i] = off;
            advances[i] = adv;
            off += adv;
        }
    }

    /**
     * Intersects the saved clip (a) with the glyph box (b), so a glyph never draws outside the
     * caller's clip.
     */
    public final void setClipRect(Graphics g, int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
        int right = ax + aw; int bRight = bx + bw;
        int bottom = ay + ah; int bBottom = by + bh;
        if (right > bRight) right = bRight;
        if (ax < bx) ax = bx;
        if (bottom > bBottom) bottom = bBottom;
        if (ay < by) ay = by;
        g.setClip(ax, ay, right - ax, bottom - ay);
    }

    /**
     * Chooses which strip image later draws use. An unknown code falls back to strip 0.
     */
    public final void setColor(int code) {
        boolean found = false;
        int idx = 0;
        for (idx = 0; idx < codes.length; idx++) {
            if (codes[idx] == code) {
                found = true;
                break;
            }
        }
        if (!found) idx = 0;
        glyphIndex = idx;
    }

    /**
     * Uses the same shift and byte cast as drawString so that measured and drawn widths agree.
     */
    public final int stringWidth(String text) {
        byte[] data = new byte[text.length()];
        for (int i = 0; i < data.length; i++) {
            int ch = text.charAt(i);
            if (ch >= 3585) ch -= 3424;
            data[i] = (byte) ch;
        }
        return measureBytes(data);
    }
}
