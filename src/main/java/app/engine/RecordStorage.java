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
            // Written out before the store is touched, so a failure here leaves the last save.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(bos);
            writeData(ds);
            byte[] data = bos.toByteArray();
            RecordStore rs = RecordStore.openRecordStore("data", true);
            try {
                // A new store's first addRecord gets id 1, which load reads; later saves replace
                // that record, which keeps the old one if the store has no room for the new.
                if (rs.getNumRecords() == 0)
                    rs.addRecord(data, 0, data.length);
                else
                    rs.setRecord(1, data, 0, data.length);
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }
}
