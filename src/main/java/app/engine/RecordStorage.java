package app.engine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * Base RMS persistence class.
 * Subclasses implement readData/writeData using DataInputStream/DataOutputStream.
 */
public abstract class RecordStorage {

    public abstract void readData(DataInputStream s) throws IOException;
    public abstract void onLoadFailed();
    public abstract void writeData(DataOutputStream s) throws IOException;

    public final void load() {
        try {
            // A missing store throws here and ends in onLoadFailed. All saved data lives in the
            // single record with id 1.
            RecordStore rs = RecordStore.openRecordStore("data", false);
            try {
                byte[] rec = rs.getRecord(1);
                readData(new DataInputStream(new ByteArrayInputStream(rec)));
            } finally {
                // Runs even when readData throws, so the store is closed before onLoadFailed is
                // called.
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            onLoadFailed();
        }
    }

    public final void save() {
        try {
            // Deleting first means the fresh store's first addRecord gets id 1, which load reads.
            // A failure here, such as no store yet, is ignored.
            RecordStore.deleteRecordStore("data");
        } catch (Exception e) {
        }
        try {
            RecordStore rs = RecordStore.openRecordStore("data", true);
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream ds = new DataOutputStream(bos);
                writeData(ds);
                byte[] data = bos.toByteArray();
                rs.addRecord(data, 0, data.length);
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }
}
