/*
 * Reads packed resources. A pack starts with an unsigned-short entry count, then one
 * unsigned-short length per entry, then the entries back to back. loadBytes and loadImages call
 * readOffsets to position the stream at an entry. Most loaders return null instead of throwing
 * when a read fails.
 */
package app.engine;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Resource loading utilities.
 */
public final class ResourceLoader {

    /**
     * Returns null on any failure, including an idx at or past the count. Example: with lengths 4,
     * 10 and 6 and idx 2, it skips 14 bytes and reads 6.
     */
    public static final byte[] loadBytes(String res, int idx) {
        DataInputStream in = null;
        try {
            in = new DataInputStream(res.getClass().getResourceAsStream(res));
            int[] offsets = readOffsets(in, in.readUnsignedShort(), idx);
            byte[] buf = new byte[offsets[idx]];
            in.readFully(buf);
            return buf;
        } catch (Exception e) {
            return null;
        } finally {
            try { in.close(); } catch (Exception ignored) {}
        }
    }

    /**
     * Widens each byte to the range 0..255, so byte -1 becomes 255.
     */
    public static final int[] loadInts(String res, int idx) {
        byte[] data = loadBytes(res, idx);
        int[] result = new int[data.length];
        for (int i = 0; i < data.length; i++)
            result[i] = data[i] < 0 ? (data[i] + 256) : data[i];
        return result;
    }

    public static final Image[] loadImages(String res, int startIdx, int count, boolean progress) {
        DataInputStream in = null;
        try {
            in = new DataInputStream(res.getClass().getResourceAsStream(res));
            int total = in.readUnsignedShort();
            int[] offsets = readOffsets(in, total, startIdx);
            // A count of zero or less means every entry from startIdx onward. n is capped at the
            // number of entries left, so total 10, startIdx 4 and count 0 gives n = 6.
            if (count <= 0) count = total;
            int n = Math.min(total - startIdx, count);
            Image[] images = new Image[n];
            for (int i = startIdx, j = 0; j < n; j++, i++) {
                byte[] buf = new byte[offsets[i]];
                in.readFully(buf);
                images[j] = Image.createImage(buf, 0, buf.length);
                // Each decoded image bumps the engine's progress counter and forces an immediate
                // repaint, so a loading screen can advance per image.
                if (progress) {
                    GameCanvasBase engine = GameCanvasBase.getInstance();
                    engine.loadProgress++;
                    engine.repaintNow();
                }
            }
            return images;
        } catch (Exception e) {
            return null;
        } finally {
            try { in.close(); } catch (Exception ignored) {}
        }
    }

    public static final byte[] readFile(String res) {
        InputStream in = res.getClass().getResourceAsStream(res);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int read;
            while ((read = in.read(buf)) > 0)
                out.write(buf, 0, read);
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            try { in.close(); } catch (Exception ignored) {}
        }
    }

    /**
     * Despite the name, the table holds lengths rather than positions. All lengths are read first,
     * then the first startIdx entries are skipped, which leaves the stream at entry startIdx.
     */
    public static final int[] readOffsets(DataInputStream in, int total, int startIdx) throws IOException {
        int[] offsets = new int[total];
        for (int i = 0; i < total; i++)
            offsets[i] = in.readUnsignedShort();
        for (int i = 0; i < startIdx; i++)
            in.skipBytes(offsets[i]);
        return offsets;
    }

    /**
     * Each delimiter ends a field, even an empty one, and CR and LF are dropped. Trailing text is
     * kept only if it is non-empty, so "a,,b," gives "a", "", "b".
     */
    public static final String[] split(String str, char delim) {
        StringBuffer buf = new StringBuffer();
        Vector temp = new Vector(16);
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == delim) {
                temp.addElement(buf.toString());
                buf.setLength(0);
            } else if (c != '\n' && c != '\r')
                buf.append(c);
        }
        if (buf.length() != 0) {
            temp.addElement(buf.toString());
            buf.setLength(0);
        }
        String[] result = new String[temp.size()];
        temp.copyInto(result);
        return result;
    }

    /**
     * Skips the first skip strings, then reads count strings in order. Returns null if opening or
     * any read throws.
     */
    public static final String[] loadStrings(String res, int skip, int count) {
        String[] strings = new String[count];
        ResourceReader reader = new ResourceReader();
        try {
            reader.open(res);
            reader.skipStrings(skip);
            for (int i = 0; i < count; i++)
                strings[i] = reader.readString();
            reader.release();
            reader = null;
        } catch (Exception e) {
            return null;
        }
        return strings;
    }
}
