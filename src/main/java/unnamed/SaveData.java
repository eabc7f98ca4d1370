/*
 * Holds the saved game state: a ten-entry high-score table, the audio, tips and control options,
 * the language, a lives setting, and a stored run's score, lives, health and stage. readData and
 * writeData handle the same fields in the same order, so a field change must be made in both or
 * later fields will be misread. onLoadFailed sets defaults for every field, including a table full
 * of defaultName at zero. rankScore keeps the table sorted from highest to lowest and calls save
 * after each insertion.
 */
package unnamed;

import app.engine.RecordStorage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SaveData extends RecordStorage {
	public byte       savedStage;
	public byte       savedSubStage;
	public int        savedHealth;
	public byte       savedLives;
	public int        savedScore;
	public boolean    musicOn;
	public boolean    soundOn;
	public boolean    tipsOn;
	public boolean    altControls;
	public String     defaultName;
	public String[]   names;
	public int[]      scores;
	public int        lives;
	public int        language;

	public SaveData() {
		// The names start as nulls until readData or onLoadFailed fills all ten slots.
		this.names = new String[10];
		this.scores = new int[10];
		this.defaultName = "NOVAX";
	}

	// Inserts the score into the sorted top-ten table and returns its rank, or -1; a null name only queries the rank.
	public final int rankScore(final String name, final int score) {
		int rank = -1;
		for (int i = 0; i < 10; ++i) {
			// The strict comparison ranks a tie below the existing score. With scores 500, 300,
			// 200, a new 300 gets rank 2, not 1. A score of zero or less never beats a zero entry
			// and gets -1.
			if (score > this.scores[i]) {
				rank = i;
				break;
			}
		}
		if (name == null) {
			return rank;
		}
		if (rank >= 0) {
			// Moves the entries from rank onward down one slot, starting at the end, so the old
			// tenth entry is dropped. For example, rank 3 copies slot 8 into 9, and so on until
			// slot 3 is copied into 4.
			for (int j = 9; j > rank; --j) {
				this.names[j] = this.names[j - 1];
				this.scores[j] = this.scores[j - 1];
			}
			this.names[rank] = name;
			this.scores[rank] = score;
			this.save();
			return rank;
		}
		return rank;
	}

	public final void readData(final DataInputStream dataInputStream) throws IOException {
		for (int i = 0; i < 10; ++i) {
			this.names[i] = dataInputStream.readUTF();
			this.scores[i] = dataInputStream.readInt();
		}
		this.lives = dataInputStream.readInt();
		this.musicOn = dataInputStream.readBoolean();
		this.tipsOn = dataInputStream.readBoolean();
		this.altControls = dataInputStream.readBoolean();
		this.language = dataInputStream.readInt();
		this.soundOn = dataInputStream.readBoolean();
		this.savedScore = dataInputStream.readInt();
		this.savedLives = dataInputStream.readByte();
		this.savedHealth = dataInputStream.readInt();
		this.savedStage = dataInputStream.readByte();
		this.savedSubStage = dataInputStream.readByte();
	}

	public final void onLoadFailed() {
		for (int i = 0; i < 10; ++i) {
			this.names[i] = this.defaultName;
			this.scores[i] = 0;
		}
		this.lives = 3;
		this.musicOn = true;
		this.tipsOn = true;
		this.altControls = false;
		this.language = 0;
		this.soundOn = true;
		this.savedLives = 3;
		this.savedHealth = 100;
		this.savedStage = 0;
		this.savedSubStage = 0;
		this.savedScore = 0;
	}

	public final void writeData(final DataOutputStream dataOutputStream) throws IOException {
		for (int i = 0; i < 10; ++i) {
			// writeUTF throws on a null name, so every slot must hold a string before writing.
			dataOutputStream.writeUTF(this.names[i]);
			dataOutputStream.writeInt(this.scores[i]);
		}
		dataOutputStream.writeInt(this.lives);
		dataOutputStream.writeBoolean(this.musicOn);
		dataOutputStream.writeBoolean(this.tipsOn);
		dataOutputStream.writeBoolean(this.altControls);
		dataOutputStream.writeInt(this.language);
		dataOutputStream.writeBoolean(this.soundOn);
		dataOutputStream.writeInt(this.savedScore);
		dataOutputStream.writeByte(this.savedLives);
		dataOutputStream.writeInt(this.savedHealth);
		dataOutputStream.writeByte(this.savedStage);
		dataOutputStream.writeByte(this.savedSubStage);
	}
}
