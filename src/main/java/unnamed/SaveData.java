package unnamed;

import app.engine.RecordStorage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SaveData extends RecordStorage {
	public byte       musicVolume;
	public byte       sfxVolume;
	public int        timeLimit;
	public byte       initialLives;
	public int        bonus;
	public boolean    vibrationOn;
	public boolean    soundOn;
	public boolean    tipsOn;
	public boolean    flagOn;
	public String     playerName;
	public String[]   names;
	public int[]      scores;
	public int        lives;
	public int        level;

	public SaveData() {
		this.names = new String[10];
		this.scores = new int[10];
		this.playerName = "NOVAX";
	}

	// Inserts the score into the sorted top-ten table and returns its rank, or -1; a null name only queries the rank.
	public final int rankScore(final String s, final int n) {
		int n2 = -1;
		// The strict comparison ranks a tied score below the existing entries.
		for (int i = 0; i < 10; ++i) {
			if (n > this.scores[i]) {
				n2 = i;
				break;
			}
		}
		if (s == null) {
			return n2;
		}
		if (n2 >= 0) {
			// Shifting from the bottom up drops the tenth entry without overwriting any kept one.
			for (int j = 9; j > n2; --j) {
				this.names[j] = this.names[j - 1];
				this.scores[j] = this.scores[j - 1];
			}
			this.names[n2] = s;
			this.scores[n2] = n;
			// Storage is written only when the table changes.
			this.save();
			return n2;
		}
		return n2;
	}

	/**
	 * Field order must match writeData exactly, or loaded saves are misread.
	 */
	public final void readData(final DataInputStream dataInputStream) throws IOException {
		for (int i = 0; i < 10; ++i) {
			this.names[i] = dataInputStream.readUTF();
			this.scores[i] = dataInputStream.readInt();
		}
		this.lives = dataInputStream.readInt();
		this.vibrationOn = dataInputStream.readBoolean();
		this.tipsOn = dataInputStream.readBoolean();
		this.flagOn = dataInputStream.readBoolean();
		this.level = dataInputStream.readInt();
		this.soundOn = dataInputStream.readBoolean();
		this.bonus = dataInputStream.readInt();
		this.initialLives = dataInputStream.readByte();
		this.timeLimit = dataInputStream.readInt();
		this.musicVolume = dataInputStream.readByte();
		this.sfxVolume = dataInputStream.readByte();
	}

	/**
	 * Defaults used when stored data can't be read; every table slot takes the current player
	 * name.
	 */
	public final void onLoadFailed() {
		for (int i = 0; i < 10; ++i) {
			this.names[i] = this.playerName;
			this.scores[i] = 0;
		}
		this.lives = 3;
		this.vibrationOn = true;
		this.tipsOn = true;
		this.flagOn = false;
		this.level = 0;
		this.soundOn = true;
		this.initialLives = 3;
		this.timeLimit = 100;
		this.musicVolume = 0;
		this.sfxVolume = 0;
		this.bonus = 0;
	}

	public final void writeData(final DataOutputStream dataOutputStream) throws IOException {
		for (int i = 0; i < 10; ++i) {
			// Names must be non-null here, because writeUTF throws on null.
			dataOutputStream.writeUTF(this.names[i]);
			dataOutputStream.writeInt(this.scores[i]);
		}
		dataOutputStream.writeInt(this.lives);
		dataOutputStream.writeBoolean(this.vibrationOn);
		dataOutputStream.writeBoolean(this.tipsOn);
		dataOutputStream.writeBoolean(this.flagOn);
		dataOutputStream.writeInt(this.level);
		dataOutputStream.writeBoolean(this.soundOn);
		dataOutputStream.writeInt(this.bonus);
		dataOutputStream.writeByte(this.initialLives);
		dataOutputStream.writeInt(this.timeLimit);
		dataOutputStream.writeByte(this.musicVolume);
		dataOutputStream.writeByte(this.sfxVolume);
	}
}
