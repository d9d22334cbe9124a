/*
 * Stands in for the device's "diagnostics" system service (IDiagnosticService), which the DDT
 * diagnostics app runs on the device. It records events, requests and log transfers in SQLite,
 * takes the files it is handed into a folder and keeps the DDT configuration that the
 * "configure" / "configure_set {json}" commands read and write.
 */
package com.garrobex.stubs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.ParcelFileDescriptor;

import com.garrobex.ddt.IDiagnosticService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiagnosticsServiceStub extends IDiagnosticService.Stub {

    private SQLiteDatabase db;
    private File fileDir;

    /** Starts over with no records, files or configuration. */
    void reset(Context context) {
        if (db != null && db.isOpen()) {
            db.close();
        }
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE records (_id INTEGER PRIMARY KEY AUTOINCREMENT, tool_id INTEGER,"
                + " details TEXT, app_name TEXT, cmds TEXT)");
        db.execSQL("CREATE TABLE requests (euid INTEGER, kind TEXT, log_id INTEGER, command TEXT)");
        db.execSQL("CREATE TABLE files (euid INTEGER, name TEXT, mime TEXT, path TEXT)");
        db.execSQL("CREATE TABLE configuration (name TEXT PRIMARY KEY, value TEXT)");
        fileDir = new File(context.getFilesDir(), "diagnostics");
    }

    @Override
    public long createRecord(int toolId, int freezeId, int reqPerm, int appendId, int transPerm,
            String appName, String version) {
        ContentValues values = new ContentValues();
        values.put("tool_id", toolId);
        values.put("details", freezeId + "," + reqPerm + "," + appendId + "," + transPerm);
        values.put("app_name", appName);
        values.put("cmds", version);
        long id = db.insert("records", null, values);
        return id == -1 ? 0 : id;
    }

    private boolean hasRecord(long euid) {
        try (Cursor c = db.query("records", new String[] {"_id"}, "_id = ?",
                new String[] {Long.toString(euid)}, null, null, null)) {
            return c.moveToFirst();
        }
    }

    private int addRequest(long euid, String kind, int logId, String command) {
        if (!hasRecord(euid)) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("euid", euid);
        values.put("kind", kind);
        values.put("log_id", logId);
        values.put("command", command);
        db.insert("requests", null, values);
        return 0;
    }

    @Override
    public int submitRequest(long euid, String command) {
        return addRequest(euid, "request", 0, command);
    }

    @Override
    public int queueTransfer(long euid, int logCatId, String commandLine) {
        return addRequest(euid, "transfer", logCatId, commandLine);
    }

    private File addFile(long eventId, String filename, String mimeType) throws IOException {
        File dir = new File(fileDir, Long.toString(eventId));
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, new File(filename).getName());
        ContentValues values = new ContentValues();
        values.put("euid", eventId);
        values.put("name", filename);
        values.put("mime", mimeType);
        values.put("path", file.getAbsolutePath());
        db.insert("files", null, values);
        return file;
    }

    @Override
    public ParcelFileDescriptor openFile(long eventId, String filename, String mimeType) {
        if (!hasRecord(eventId)) {
            return null;
        }
        try {
            return ParcelFileDescriptor.open(addFile(eventId, filename, mimeType),
                    ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE
                            | ParcelFileDescriptor.MODE_WRITE_ONLY);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public int uploadFile(long eventId, ParcelFileDescriptor pfd, String filename, long size) {
        if (!hasRecord(eventId) || pfd == null) {
            return -1;
        }
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(pfd);
                OutputStream out = new FileOutputStream(addFile(eventId, filename, "application/octet-stream"))) {
            byte[] buffer = new byte[4096];
            long left = size;
            int n;
            while (left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
                out.write(buffer, 0, n);
                left -= n;
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /** The record with its requests and files as JSON, or null for an unknown id. */
    @Override
    public String getReport(long eventId) {
        String[] id = {Long.toString(eventId)};
        try (Cursor r = db.query("records", null, "_id = ?", id, null, null, null);
                Cursor q = db.query("requests", null, "euid = ?", id, null, null, null);
                Cursor f = db.query("files", null, "euid = ?", id, null, null, null)) {
            if (!r.moveToFirst()) {
                return null;
            }
            JSONObject report = row(r);
            JSONArray requests = new JSONArray();
            while (q.moveToNext()) {
                requests.put(row(q));
            }
            JSONArray files = new JSONArray();
            while (f.moveToNext()) {
                files.put(row(f));
            }
            report.put("requests", requests);
            report.put("files", files);
            return report.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    private static JSONObject row(Cursor c) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < c.getColumnCount(); i++) {
            o.put(c.getColumnName(i), c.getString(i));
        }
        return o;
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public String getValueFor(String parameter) {
        try {
            if ("configure".equals(parameter)) {
                return answer(0, "");
            }
            if (parameter != null && parameter.startsWith("configure_set ")) {
                JSONArray items = new JSONObject(parameter.substring("configure_set ".length()))
                        .getJSONArray("configuration");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    ContentValues values = new ContentValues();
                    values.put("name", item.getString("name"));
                    values.put("value", item.optString("value", ""));
                    db.insertWithOnConflict("configuration", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
                return answer(0, "");
            }
            return answer(-1, "unknown command: " + parameter);
        } catch (JSONException e) {
            try {
                return answer(-1, e.getMessage());
            } catch (JSONException ignored) {
                return null;
            }
        }
    }

    private String answer(int code, String message) throws JSONException {
        JSONArray configuration = new JSONArray();
        try (Cursor c = db.query("configuration", null, null, null, null, null, "name")) {
            while (c.moveToNext()) {
                configuration.put(row(c));
            }
        }
        return new JSONObject()
                .put("ret_code", new JSONArray().put(new JSONObject().put("code", code).put("message", message)))
                .put("configuration", configuration)
                .toString();
    }

    @Override
    public int getState() {
        return 0;
    }
}
