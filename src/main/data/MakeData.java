/*
 * Generates the game's data files in an output folder from text sources in a source folder:
 * strings, packs of placeholder PNG images, WAV tones, a MIDI tune, byte tables and level maps.
 * main must run first, because it sets the static src and out folders that every reader and writer
 * uses. Most outputs go through pack, which puts a count and each entry's size ahead of the
 * entries. Images are drawn with AWT and encoded by ImageIO, while sounds are assembled byte by
 * byte. The font strip takes its cell widths from the engine's FontRenderer source, so that file
 * must sit at its fixed path relative to the source folder.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Build step: makes the game's data files from the readable sources beside this file.
 * Usage: java MakeData.java SOURCE_DIR OUTPUT_DIR
 *
 * Packs (ResourceLoader's format): unsigned 16-bit count, that many unsigned 16-bit entry sizes,
 * then the entries. Images are placeholders: plain filled rectangles, or plain-font text where
 * an image stands for words or digits.
 */
public class MakeData {
    /**
     * Both are null until main sets them from its arguments, and every file read or written
     * resolves against them.
     */
    static File src, out;

    /**
     * Needs two arguments; with fewer, args[0] or args[1] throws ArrayIndexOutOfBoundsException
     * before anything is written.
     */
    public static void main(String[] args) throws IOException {
        src = new File(args[0]);
        out = new File(args[1]);
        // Creates the output folder and any missing parents; an existing folder is left as it is.
        out.mkdirs();
        write("t.en", pack(texts("text.txt")));
        write("d0", pack(screenPack()));
        write("d1", pack(uiPack()));
        write("d2", pack(spritePack()));
        // Entry 0 is the MIDI tune, and entries 1 and 2 are 120 ms tones at 880 Hz and 440 Hz.
        write("song", pack(List.of(midi(), wav(880, 120), wav(440, 120))));
        String[] clips = {"act_front", "act_back", "act_up", "act_down"};
        // Clip i gets 500 + 150·i Hz, so the four clips are 500, 650, 800 and 950 Hz, each lasting
        // 250 ms.
        for (int i = 0; i < clips.length; i++) write(clips[i] + ".wav", wav(500 + 150 * i, 250));
        // stage01 to stage06 run from 360 Hz to 660 Hz in 60 Hz steps, each lasting 400 ms.
        for (int i = 1; i <= 6; i++) write("stage0" + i + ".wav", wav(300 + 60 * i, 400));
        // Each of these packs holds one entry, which is the whole byte table.
        write("actions", pack(List.of(numbers("actions.txt"))));
        write("scripts", pack(List.of(numbers("scripts.txt"))));
        write("maps", pack(maps("maps.txt")));
    }

    static void write(String name, byte[] data) throws IOException {
        Files.write(new File(out, name).toPath(), data);
    }

    /**
     * Counts and sizes must stay below 65536, because writeShort keeps only the low 16 bits. All
     * sizes come before any data, so entry k starts at 2 + 2n plus the sizes of the earlier
     * entries; three entries of 5, 2 and 7 bytes give a 22-byte pack.
     */
    static byte[] pack(List<byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeShort(entries.size());
        for (byte[] e : entries) data.writeShort(e.length);
        for (byte[] e : entries) data.write(e);
        return bytes.toByteArray();
    }

    static List<String> lines(String file) throws IOException {
        List<String> result = new ArrayList<>();
        for (String line : Files.readAllLines(new File(src, file).toPath(), StandardCharsets.UTF_8)) {
            // Only lines that start with # are dropped; blank lines are kept, so each callee
            // decides what a blank line means.
            if (!line.startsWith("#")) result.add(line);
        }
        return result;
    }

    /** One string a line, as UTF-16BE chars; lines starting with # are comments. */
    static List<byte[]> texts(String file) throws IOException {
        List<byte[]> result = new ArrayList<>();
        // Each char becomes two bytes, so "Hi" gives 4 bytes, and a blank line gives a zero-length
        // entry that keeps later strings at their line positions.
        for (String line : lines(file)) result.add(line.getBytes(StandardCharsets.UTF_16BE));
        return result;
    }

    /** Whitespace-separated numbers, each one byte (negative ones as two's complement). */
    static byte[] numbers(String file) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (String line : lines(file)) {
            // Trimming first stops leading spaces from producing an empty first token; a blank
            // line still yields one empty token, which the next check skips.
            for (String token : line.trim().split("\\s+")) {
                // write keeps the low 8 bits, so -1 is stored as 255 and 300 as 44; a token that
                // is not an integer throws NumberFormatException.
                if (!token.isEmpty()) bytes.write(Integer.parseInt(token));
            }
        }
        return bytes.toByteArray();
    }

    // ---- maps ----

    /** Map cells: tile (back tile value), flag. Back tile values are tile+1, 0 for none. */
    static final Map<Character, int[]> CELLS = Map.ofEntries(
            Map.entry('.', new int[] {0, 0}), Map.entry('=', new int[] {1, 1}), Map.entry('#', new int[] {2, 1}),
            Map.entry('H', new int[] {3, 2}), Map.entry('s', new int[] {4, 3}), Map.entry('P', new int[] {0, 4}),
            Map.entry('1', new int[] {0, 5}), Map.entry('2', new int[] {0, 6}), Map.entry('3', new int[] {0, 7}),
            Map.entry('4', new int[] {0, 8}), Map.entry('5', new int[] {0, 9}), Map.entry('6', new int[] {0, 10}),
            Map.entry('R', new int[] {0, 11}), Map.entry('X', new int[] {0, 12}), Map.entry('Y', new int[] {0, 13}),
            Map.entry('Z', new int[] {0, 14}), Map.entry('a', new int[] {0, 15}), Map.entry('b', new int[] {0, 16}),
            Map.entry('c', new int[] {0, 17}), Map.entry('d', new int[] {0, 18}), Map.entry('e', new int[] {0, 19}),
            Map.entry('o', new int[] {0, 0}), Map.entry('O', new int[] {5, 0x81}), Map.entry('f', new int[] {0, 0}));

    /**
     * Levels start with "level TILESET" and go on with one text row a map row. 'o' puts an overlay
     * tile behind the fighters, 'O' a solid block drawn in front of them, 'f' a front tile.
     */
    static List<byte[]> maps(String file) throws IOException {
        List<byte[]> result = new ArrayList<>();
        List<String> rows = new ArrayList<>();
        // -1 means no level is open yet, so any rows before the first level line are cleared, not
        // built.
        int tileSet = -1;
        List<String> all = new ArrayList<>(lines(file));
        // This sentinel header flushes the last real level; its own tile set of -1 means nothing
        // is built after it.
        all.add("level -1");
        for (String line : all) {
            if (line.startsWith("level ")) {
                // The level that is ending is built with the tile set from its own header. For
                // "level 2", ".=", "#s", "level 0", the first level has two rows and tile set 2.
                if (tileSet >= 0) result.add(level(rows, tileSet));
                // The 6 characters skipped are "level ".
                tileSet = Integer.parseInt(line.substring(6).trim());
                rows.clear();
            } else if (!line.isEmpty()) {
                rows.add(line);
            }
        }
        return result;
    }

    static byte[] level(List<String> rows, int tileSet) {
        // The width is taken from the first row; every row must be that long for each plane to be
        // cols × rows bytes.
        int cols = rows.get(0).length();
        boolean front = false;
        // The front plane is written only when some row holds an 'f'.
        for (String row : rows) front |= row.indexOf('f') >= 0;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Width, then height, each as a big-endian 16-bit value.
        bytes.write(cols >> 8);
        bytes.write(cols);
        bytes.write(rows.size() >> 8);
        bytes.write(rows.size());
        // Back tile plane; a character missing from CELLS makes get return null and throws
        // NullPointerException.
        for (String row : rows) for (char c : row.toCharArray()) bytes.write(CELLS.get(c)[0]);
        // Overlay plane: 1 under 'o' and 'O', 0 elsewhere.
        for (String row : rows) for (char c : row.toCharArray()) bytes.write(c == 'o' || c == 'O' ? 1 : 0);
        // Flag plane, written in the same row order as the planes before it.
        for (String row : rows) for (char c : row.toCharArray()) bytes.write(CELLS.get(c)[1]);
        // Flag byte saying whether the front plane follows; worked layout for the row ".f" with
        // tile set 3: 0,2,0,1 | 0,0 | 0,0 | 0,0 | 1 | 0,1 | 3, which is 14 bytes.
        bytes.write(front ? 1 : 0);
        if (front) for (String row : rows) for (char c : row.toCharArray()) bytes.write(c == 'f' ? 1 : 0);
        // Written last, and only its low 8 bits are kept.
        bytes.write(tileSet);
        return bytes.toByteArray();
    }

    // ---- images ----

    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Encodes to PNG in memory; nothing touches the disk until write.
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    static BufferedImage image(int w, int h, int argb) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        // The true flag takes alpha from the top byte, so an argb of 0 gives a fully transparent
        // image.
        g.setColor(new Color(argb, true));
        g.fillRect(0, 0, w, h);
        g.dispose();
        return image;
    }

    static byte[] rect(int w, int h, int rgb) throws IOException {
        // Forces the alpha byte to FF, so every rect is opaque whatever rgb holds.
        return png(image(w, h, 0xFF000000 | rgb));
    }

    /** Words on a plain background (transparent where bg is 0), in a plain font. */
    static byte[] label(int w, int h, int fg, int bg, String text) throws IOException {
        // A bg of 0 means transparent, so a black background cannot be requested; 0x000000 also
        // gives transparency.
        BufferedImage image = image(w, h, bg == 0 ? 0 : 0xFF000000 | bg);
        Graphics2D g = image.createGraphics();
        // The size is capped at 12 and kept 2 below the height: h = 8 gives 6, and h = 14 gives
        // 12.
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.min(12, h - 2)));
        // This constructor ignores the top byte, so the text is always opaque.
        g.setColor(new Color(fg));
        int width = g.getFontMetrics().stringWidth(text);
        // Centres the text on both axes; a width of 80 in a 120-wide label starts it at x = 20,
        // with the baseline half an ascent below the middle.
        g.drawString(text, (w - width) / 2, (h + g.getFontMetrics().getAscent()) / 2 - 1);
        g.dispose();
        return png(image);
    }

    static List<byte[]> rects(int count, int w, int h, int rgb) throws IOException {
        List<byte[]> result = new ArrayList<>();
        // Shades cycle through four steps of 0x0A0A0A so neighbouring entries differ; for base
        // 0x8080A0, i = 5 gives 0x8A8AAA.
        for (int i = 0; i < count; i++) result.add(rect(w, h, rgb + 0x0A0A0A * (i % 4)));
        return result;
    }

    /**
     * screenPack adds a plain label and then a highlighted label for each item, in this order, so
     * the order fixes their entry indices.
     */
    static final String[] MENU = {"New game", "Continue", "High scores", "Options", "Help", "About", "Exit"};

    /**
     * Entries in order: 0 background, 1 prompt, 2 the 176×208 picture, 3–9 plain menu labels,
     * 10–16 highlighted labels, 17–28 twelve panels.
     */
    static List<byte[]> screenPack() throws IOException {
        List<byte[]> pack = new ArrayList<>();
        pack.add(rect(120, 60, 0x2040A0));
        pack.add(label(120, 14, 0xFFFFFF, 0, "Press any key"));
        pack.add(rect(176, 208, 0x603010));
        for (String item : MENU) pack.add(label(100, 16, 0xFFFFFF, 0x402010, item));
        for (String item : MENU) pack.add(label(100, 16, 0xFFFF00, 0xC02020, item));
        // Panel i adds 0x101004·i; at i = 11 this reaches 0xD0F08C, with no carry between
        // channels.
        for (int i = 0; i < 12; i++) pack.add(rect(176, 110, 0x204060 + 0x101004 * i));
        return pack;
    }

    /** The font strip: each code's glyph in a cell of FontRenderer's width for it. */
    static byte[] fontStrip(int rgb) throws IOException {
        int[] widths = fontWidths();
        int total = 0;
        for (int w : widths) total += w;
        // The strip is as wide as all the cells together, 13 pixels high, and transparent outside
        // the glyphs.
        BufferedImage image = image(total, 13, 0);
        Graphics2D g = image.createGraphics();
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 11));
        g.setColor(new Color(rgb));
        int x = 0;
        for (int c = 0; c < 256; c++) {
            // Glyphs are drawn only for printable codes 33 to 126 with a non-zero width.
            if (c > 32 && c < 127 && widths[c] > 0) {
                // The child context is translated to the cell and clipped to it, so a glyph cannot
                // spill into a neighbouring cell.
                Graphics2D cell = (Graphics2D) g.create(x, 0, widths[c], 13);
                double glyph = g.getFontMetrics().charWidth((char) c);
                // A glyph wider than its cell is squeezed horizontally; a narrower one is never
                // stretched.
                double scale = Math.min(1.0, widths[c] / glyph);
                cell.scale(scale, 1.0);
                // The x offset is in scaled space: a 6-pixel glyph in a 4-pixel cell gets scale
                // 0.667 and offset 0, and in an 8-pixel cell it gets scale 1 and offset 1.
                cell.drawString(String.valueOf((char) c), (float) ((widths[c] / scale - glyph) / 2), 10f);
                cell.dispose();
            }
            // Every code advances x, drawn or not, so each cell starts at the sum of all earlier
            // widths.
            x += widths[c];
        }
        g.dispose();
        return png(image);
    }

    /** FontRenderer's glyph widths for codes 0 to 255, read from its metrics table. */
    static int[] fontWidths() throws IOException {
        // The path goes up from the source folder to the engine's own source file.
        String source = Files.readString(new File(src, "../java/app/engine/FontRenderer.java").toPath());
        // Takes the text between "metrics = {" (11 characters) and the first "};" after it; the
        // table must hold only comma-separated integers.
        String table = source.substring(source.indexOf("metrics = {") + 11, source.indexOf("};", source.indexOf("metrics = {")));
        String[] values = table.replaceAll("\\s", "").split(",");
        int[] widths = new int[256];
        // Skips the first five values, so the table needs at least 261 values or this throws.
        for (int c = 0; c < 256; c++) widths[c] = Integer.parseInt(values[5 + c]);
        return widths;
    }

    static List<byte[]> uiPack() throws IOException {
        List<byte[]> pack = new ArrayList<>();
        // The white strip comes first and the black strip second.
        pack.add(fontStrip(0xFFFFFF));
        pack.add(fontStrip(0x000000));
        pack.addAll(rects(8, 8, 8, 0x8080A0));
        pack.add(rect(16, 16, 0xFFFF80));
        pack.add(rect(12, 12, 0xFFFFC0));
        pack.add(rect(20, 20, 0xFF8040));
        pack.add(rect(14, 14, 0xFFC080));
        // A background of 0x000000 counts as 0, so both labels are transparent behind their text.
        pack.add(label(30, 12, 0xFFFFFF, 0x000000, "Next"));
        pack.add(label(30, 12, 0xFFFFFF, 0x000000, "Skip"));
        pack.add(rect(12, 12, 0xFF4000));
        pack.add(rect(10, 10, 0x40E040));
        pack.add(rect(12, 12, 0x20A020));
        pack.add(rect(10, 10, 0xE0E000));
        pack.add(rect(12, 12, 0xFFB000));
        pack.add(rect(10, 14, 0x4080FF));
        pack.addAll(rects(30, 20, 40, 0x2060E0));
        pack.addAll(rects(34, 16, 16, 0x306030));
        pack.addAll(rects(96, 16, 16, 0x708050));
        pack.add(rect(176, 32, 0x303030));
        pack.add(rect(1, 4, 0xE02020));
        pack.add(rect(1, 4, 0x20A0E0));
        pack.add(digits());
        // A 4×8 label gets a 6-point font under the cap in label.
        pack.add(label(4, 8, 0xFFFFFF, 0, ":"));
        // Dialog portraits: the player and the enemies.
        pack.add(rect(26, 24, 0x2060E0));
        pack.add(rect(26, 24, 0xC03030));
        return pack;
    }

    /** The HUD's digit strip: 0 to 9, each in a 6x8 cell. */
    static byte[] digits() throws IOException {
        // Ten cells of 6 pixels make the 60-pixel width.
        BufferedImage image = image(60, 8, 0);
        Graphics2D g = image.createGraphics();
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 9));
        g.setColor(Color.WHITE);
        // Digit d starts at x = d·6 with its baseline on the bottom edge of the strip.
        for (int d = 0; d < 10; d++) g.drawString(String.valueOf(d), d * 6, 8);
        g.dispose();
        return png(image);
    }

    static List<byte[]> spritePack() throws IOException {
        List<byte[]> pack = new ArrayList<>();
        pack.addAll(rects(10, 20, 40, 0xA06040));
        pack.addAll(rects(12, 20, 40, 0x806090));
        pack.addAll(rects(16, 20, 40, 0x909020));
        pack.add(rect(20, 30, 0xC04040));
        pack.add(rect(20, 30, 0xFF8080));
        pack.add(rect(20, 30, 0xC04040));
        pack.add(rect(30, 14, 0xC04040));
        pack.add(rect(36, 28, 0x806040));
        pack.addAll(rects(20, 24, 44, 0xB02020));
        pack.addAll(rects(15, 24, 44, 0x602080));
        pack.addAll(rects(15, 24, 44, 0x202020));
        pack.add(rect(64, 16, 0x306020));
        pack.add(rect(32, 32, 0x508030));
        pack.add(rect(48, 32, 0x506070));
        pack.add(rect(24, 40, 0x405060));
        pack.add(rect(120, 100, 0x402040));
        // The five tile sets follow 98 earlier sprite entries in set order; for example, set 2
        // starts at entry 98 + 60 + 32 = 190.
        int[] tileCounts = {60, 32, 96, 64, 56};
        int[] colors = {0x806040, 0x707070, 0x605030, 0x405070, 0x503050};
        for (int set = 0; set < 5; set++) pack.addAll(rects(tileCounts[set], 16, 16, colors[set]));
        return pack;
    }

    // ---- sounds ----

    /** A short mono 8-bit PCM WAV tone. */
    static byte[] wav(int hz, int ms) throws IOException {
        int rate = 8000;
        // The sample count: 120 ms at 8000 Hz gives 960 one-byte samples.
        int n = rate * ms / 1000;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write("RIFF".getBytes(StandardCharsets.US_ASCII));
        // The RIFF size excludes its first 8 bytes; the header is 44 bytes, so this is 36 + n.
        le(bytes, 36 + n, 4);
        bytes.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        // fmt chunk length 16, format 1 (PCM), 1 channel, the sample rate, a byte rate equal to
        // the rate because each sample is one byte, block align 1, and 8 bits per sample.
        le(bytes, 16, 4);
        le(bytes, 1, 2);
        le(bytes, 1, 2);
        le(bytes, rate, 4);
        le(bytes, rate, 4);
        le(bytes, 1, 2);
        le(bytes, 8, 2);
        bytes.write("data".getBytes(StandardCharsets.US_ASCII));
        le(bytes, n, 4);
        // 8-bit PCM is unsigned and centred on 128, so with amplitude 60 the samples stay between
        // 68 and 188.
        for (int i = 0; i < n; i++) bytes.write(128 + (int) (60 * Math.sin(2 * Math.PI * hz * i / rate)));
        return bytes.toByteArray();
    }

    static void le(ByteArrayOutputStream bytes, int value, int count) {
        // Little-endian, low byte first; write keeps the low 8 bits, so 960 becomes C0 03 00 00.
        for (int i = 0; i < count; i++) bytes.write(value >> (8 * i));
    }

    /** A one-track MIDI file of a short tune. */
    static byte[] midi() throws IOException {
        ByteArrayOutputStream track = new ByteArrayOutputStream();
        int[] notes = {60, 64, 67, 72, 67, 64, 62, 65, 69, 74, 69, 65};
        for (int note : notes) {
            // Zero delta, note-on on channel 0 at velocity 96.
            track.write(new byte[] {0, (byte) 0x90, (byte) note, 96});
            // The delta 0x81 0x40 is a variable-length 192 ticks, or two beats at 96 ticks per
            // beat, then a note-off at velocity 0.
            track.write(new byte[] {(byte) 0x81, 0x40, (byte) 0x80, (byte) note, 0});
        }
        // End-of-track meta event; the track totals 12 × 9 + 4 = 112 bytes.
        track.write(new byte[] {0, (byte) 0xFF, 0x2F, 0});
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        data.writeBytes("MThd");
        // Header length 6, format 0, one track, 96 ticks per quarter note.
        data.writeInt(6);
        data.writeShort(0);
        data.writeShort(1);
        data.writeShort(96);
        data.writeBytes("MTrk");
        // The track length is big-endian and must match the bytes that follow.
        data.writeInt(track.size());
        data.write(track.toByteArray());
        return bytes.toByteArray();
    }
}
