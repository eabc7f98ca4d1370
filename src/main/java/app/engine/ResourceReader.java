/*
 * Reads a packed resource that starts with an unsigned-short entry count and one unsigned-short
 * byte length per entry. open must run first. readString and skipStrings then consume entries in
 * order, sharing the entry index and the stream position.
 */
package app.engine;

import java.io.DataInputStream;
import java.io.IOException;

public final class ResourceReader {
	DataInputStream input;
	int index;
	int[] lengths;
	int count;

	public final void release() {
		this.lengths = null;
		try {
			input.close();
		}
		catch (Exception ex) {}
	}

	// Reads the entry count and the byte length of each entry.
	public final void open(final String s) throws IOException {
		this.input = new DataInputStream(this.getClass().getResourceAsStream(s));
		this.index = 0;
		this.count = this.input.readUnsignedShort();
		this.lengths = new int[count];
		for (int i = 0; i < this.count; ++i) {
			this.lengths[i] = this.input.readUnsignedShort();
		}
	}

	public final String readString() throws IOException {
		int index = this.lengths[this.index++];
		final StringBuffer sb = new StringBuffer();
		while (index >= 2) {
			sb.append(this.input.readChar());
			index -= 2;
		}
		// An odd length leaves one byte after the two-byte chars. For example, length 5 reads two
		// chars and then skips 1, so the stream ends at the next entry's start.
		this.input.skipBytes(index);
		return sb.toString();
	}

	public final void skipStrings(final int n) throws IOException {
		for (int i = n; i > 0; --i) {
			this.input.skipBytes(this.lengths[this.index++]);
		}
	}
}
