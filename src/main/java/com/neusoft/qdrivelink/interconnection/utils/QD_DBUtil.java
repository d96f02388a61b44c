/*
 * Copies a database file bundled as a raw resource into a files directory, then answers lookups
 * against its "linkmanager" table. getInstance picks the directory and builds the one shared
 * instance, whose constructor performs the copy. Each of the three getDBInfo overloads then opens
 * the copied file, queries by a different set of keys, and reads only the first matching row into
 * a DBInfo. It closes the cursor and the database before returning. When no row matches, the
 * caller still gets a DBInfo with empty strings, port 0 and android false. An open failure returns
 * null, and so does an exception thrown before the result object is built.
 */
package com.neusoft.qdrivelink.interconnection.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import com.neusoft.interconnection.utils.LogUtils2;
import com.neusoft.qdrivelink.interconnection.bean.DBInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The constructor is private, so instances come only from getInstance, which keeps at most one per
 * process.
 */
public class QD_DBUtil {

    /**
     * Not final because getInstance overwrites it with the app's own files directory whenever the
     * package name is non-empty. This literal value is therefore only the fallback.
     */
    private static String DATABASE_PATH = "/data"
            + Environment.getDataDirectory().getAbsolutePath()
            + "/com.neusoft.ssp.assistant/files";
    /**
     * Shared file name. copyDB writes to DATABASE_PATH plus this name, and openDatabase opens that
     * same path, so both must agree.
     */
    private final String DATABASE_NAME = "linkmanager.db3";
    /**
     * Set once by the first getInstance call and never cleared. Later calls get this object and
     * ignore their context and dbResId arguments.
     */
    private static QD_DBUtil dbu;
    /**
     * Context from the first getInstance call. copyDB uses it only to open the raw resource.
     */
    private Context context;

    /**
     * Reassigned by every getDBInfo call. Each lookup closes it again before returning, so no
     * connection stays open between calls.
     */
    private SQLiteDatabase database;

    /**
     * 字段
     */
    private static final String COLUMN_FACTORY = "factory";
    /**
     * getColumnIndex uses these names to find values in the selected row, so they must match the
     * table's column names exactly.
     */
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_FACTORYID = "factoryid";
    private static final String COLUMN_TYPEID = "typeid";
    private static final String COLUMN_HUID = "huid";
    private static final String COLUMN_ANDROID = "android";
    private static final String COLUMN_PORT = "port";
    private static final String COLUMN_LINKAPPID = "linkappid";
    private static final String COLUMN_LINKAPPIDTEST = "linkappidtest";
    private static final String COLUMN_SCANKEY = "scankey";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_ICONURL = "iconurl";
    private static final String COLUMN_NOICONURL = "noiconurl";
    private static final String COLUMN_LINKIOSVER = "linkiosver";
    private static final String COLUMN_LINKANDROIDVER = "linkandroidver";
    private static final String COLUMN_EXTRAJSON = "extrajson";

    /**
     * The copy runs synchronously here, so getInstance does not return until the file has been
     * written or the copy has failed.
     */
    private QD_DBUtil(Context context, int dbResId) {
        this.context = context;
        copyDB(dbResId);
    }

    /**
     * Streams the resource into DATABASE_PATH/DATABASE_NAME in 1024-byte chunks. FileOutputStream
     * truncates any file already at that path. Errors are only logged, so construction still
     * succeeds and a failure shows up later as a failed query.
     */
    private void copyDB(int dbResId) {
        String databaseFilename = DATABASE_PATH + "/" + DATABASE_NAME;
        File dir = new File(DATABASE_PATH);
        LogUtils2.log(databaseFilename);
        // mkdir creates only the final path segment, so the parent directory must already exist.
        if (!dir.exists())
            dir.mkdir();
        InputStream is;
        is = context.getResources().openRawResource(dbResId);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(databaseFilename);
            byte[] buffer = new byte[1024];
            int count = 0;
            // read returns -1 at end of stream, which ends the loop. For example, a 2500-byte
            // resource is written as 1024, 1024 and then 452 bytes.
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            fos.close();
            is.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LogUtils2.log("FileNotFoundException==" + e);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils2.log("IOException==" + e);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils2.log("Exception==" + e);
        }

    }

    /**
     * Only the first call does real work: it chooses the directory, constructs the instance and
     * copies the file. Every later call returns the stored instance unchanged.
     */
    public static QD_DBUtil getInstance(Context context, int dbResId) {
        if (dbu == null) {
            String packageName = context.getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                // The path must be set before the constructor runs, because copyDB reads it. With
                // an empty package name the static default under com.neusoft.ssp.assistant is
                // kept. The app's own files directory also holds for other users and profiles.
                DATABASE_PATH = context.getFilesDir().getAbsolutePath();
            }
            dbu = new QD_DBUtil(context, dbResId);
        }
        return dbu;
    }

    /**
     * openOrCreateDatabase creates an empty database when the file is absent. A failed copy
     * therefore usually returns a handle here, and the later query fails instead. This returns
     * null only when opening itself throws.
     */
    private SQLiteDatabase openDatabase() {
        try {
            String databaseFilename = DATABASE_PATH + "/" + DATABASE_NAME;
            LogUtils2.log("222databaseFilename==" + databaseFilename);
            return SQLiteDatabase.openOrCreateDatabase(databaseFilename, null);
        } catch (Exception e) {
            LogUtils2.log("openDatabase Exception==" + e);
            return null;
        }
    }

    /**
     * Matches the id columns factoryid, typeid and huid. The three arguments are bound as
     * selection parameters rather than spliced into the SQL. The result's id fields echo the
     * arguments, while the factory and type names come from the row.
     */
    public DBInfo getDBInfo(String f, String t, String huname) {
        LogUtils2.log("factory==" + f + "--type==" + t + "--huId==" + huname);
        database = openDatabase();
        DBInfo info = null;
        if (database != null) {
            Cursor cursor = null;
            try {
                // The table name is a literal. The null column list selects every column, so each
                // getColumnIndex lookup below can find its column.
                cursor = database
                        .query("linkmanager", null,
                                "factoryid = ? AND typeid = ? AND huid = ?",
                                new String[]{f, t, huname}, null, null, null);
                String factory = "";
                String type = "";
                boolean isAndroid = false;
                int port = 0;
                String linkappid = "";
                String linkappidtest = "";
                String scankey = "";
                String name = "";
                String iconurl = "";
                String noiconurl = "";
                String linkiosver = "";
                String linkandroidver = "";
                String extrajson = "";

                // A new cursor sits before the first row, so one moveToNext reaches the first
                // match. Any further matching rows are ignored. With no match, every local keeps
                // its default.
                if (cursor.moveToNext()) {
                    factory = cursor.getString(cursor
                            .getColumnIndex(COLUMN_FACTORY));
                    type = cursor.getString(cursor.getColumnIndex(COLUMN_TYPE));
                    int android = cursor.getInt(cursor
                            .getColumnIndex(COLUMN_ANDROID));
                    // Only the stored value 1 means true. For example, 0 or 2 both leave isAndroid
                    // false.
                    isAndroid = android == 1 ? true : false;
                    port = cursor.getInt(cursor.getColumnIndex(COLUMN_PORT));
                    linkappid = cursor.getString(cursor
                            .getColumnIndex(COLUMN_LINKAPPID));
                    linkappidtest = cursor.getString(cursor
                            .getColumnIndex(COLUMN_LINKAPPIDTEST));
                    scankey = cursor.getString(cursor
                            .getColumnIndex(COLUMN_SCANKEY));
                    name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
                    iconurl = cursor.getString(cursor
                            .getColumnIndex(COLUMN_ICONURL));
                    noiconurl = cursor.getString(cursor
                            .getColumnIndex(COLUMN_NOICONURL));
                    linkiosver = cursor.getString(cursor
                            .getColumnIndex(COLUMN_LINKIOSVER));
                    linkandroidver = cursor.getString(cursor
                            .getColumnIndex(COLUMN_LINKANDROIDVER));
                    // Has its own try so that a failure reading extrajson only leaves it empty.
                    // The values already read from the row are kept.
                    try {
                        extrajson = cursor.getString(cursor.getColumnIndex(COLUMN_EXTRAJSON));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Both are closed before the result is filled in, so the DBInfo carries only
                // values already copied into locals.
                cursor.close();
                database.close();
                // A DBInfo is built even when no row matched. Callers must check the fields, such
                // as an empty name or port 0, rather than null, to detect a miss.
                info = new DBInfo();
                info.setFac(factory);
                info.setType(type);
                info.setAndroid(isAndroid);
                info.setPort(port);
                info.setFacID(f);
                info.setTypeID(t);
                info.setHuID(huname);

                info.setLinkappid(linkappid);
                info.setLinkappidtest(linkappidtest);
                info.setScankey(scankey);
                info.setName(name);
                info.setIconurl(iconurl);
                info.setNoiconurl(noiconurl);
                info.setLinkiosver(linkiosver);
                info.setLinkandroidver(linkandroidver);
                info.setExtrajson(extrajson);

                LogUtils2.log(info.toString());
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils2.log("Exception e==" + e);
                if (cursor != null) cursor.close();
                // The isOpen check matters because the exception may come after the normal close
                // already ran.
                if (database.isOpen()) database.close();
            }

        }
        return info;
    }


    /**
     * Matches the name columns factory and type. Here the name fields of the result echo the
     * arguments, while factoryid, typeid and huid are read from the row. For a miss, that leaves
     * those ids empty.
     */
    public DBInfo getDBInfo(String f, String t) {
        LogUtils2.log("f==" + f + "--t==" + t);
        database = openDatabase();
        DBInfo info = null;
        if (database != null) {
            Cursor cursor = null;
            try {
                // Same query shape as the id lookup, but the where clause uses factory and type.
                // Only the first matching row is used.
                cursor = database
                        .query("linkmanager", null, "factory = ? AND type = ?",
                                new String[]{f, t}, null, null, null);
                String huId = "";
                String factoryId = "";
                String typeId = "";
                boolean isAndroid = false;
                int port = 0;
                String linkappid = "";
                String linkappidtest = "";
                String scankey = "";
                String name = "";
                String iconurl = "";
                String noiconurl = "";
                String linkiosver = "";
                String linkandroidver = "";
                String extrajson = "";

                // Reads the id columns, including huid, from the row because this overload has no
                // head-unit argument to echo.
                if (cursor.moveToNext()) {
                    factoryId = cursor.getString(cursor
                            .getColumnIndex(COLUMN_FACTORYID));
                    typeId = cursor.getString(cursor
                            .getColumnIndex(COLUMN_TYPEID));
                    huId = cursor.getString(cursor.getColumnIndex(COLUMN_HUID));
                    int android = cursor.getInt(cursor
                            .getColumnIndex(COLUMN_ANDROID));
                    isAndroid = android == 1 ? true : false;
                    port = cursor.getInt(cursor.getColumnIndex(COLUMN_PORT));
                    linkappid = cursor.getString(cursor
                            .getColumnIndex(COLUMN_LINKAPPID));
                    linkappidtest = cursor.getString(cursor
                            .getColumnIndex(COLUMN_LINKAPPIDTEST));
                    scankey = cursor.getString(cursor
                            .getColumnIndex(COLUMN_SCANKEY));
                    name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
                    iconurl = cursor.getString(cursor
                            .getColumnIndex(COLUMN_ICONURL));
                    noiconurl = cursor.getString(cursor
                            .getColumnIndex(COLUMN_NOICONURL));
                    linkiosver = cursor.getString(cursor
                            .getColumnIndex(COLUMN_LINKIOSVER));
                    linkandroidver = cursor.getString(cursor
                            .getColumnIndex(COLUMN_LINKANDROIDVER));
                    // Kept separate, as in the other lookups, so that extrajson alone falls back
                    // to empty.
                    try {
                        extrajson = cursor.getString(cursor.getColumnIndex(COLUMN_EXTRAJSON));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Closed before building the result, matching the other overloads.
                cursor.close();
                database.close();
                info = new DBInfo();
                info.setFacID(factoryId);
                info.setTypeID(typeId);
                info.setHuID(huId);
                info.setAndroid(isAndroid);
                info.setPort(port);

                info.setLinkappid(linkappid);
                info.setFac(f);
                info.setType(t);
                info.setLinkappidtest(linkappidtest);
                info.setScankey(scankey);
                info.setName(name);
                info.setIconurl(iconurl);
                info.setNoiconurl(noiconurl);
                info.setLinkiosver(linkiosver);
                info.setLinkandroidver(linkandroidver);
                info.setExtrajson(extrajson);

                LogUtils2.log(info.toString());
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils2.log("Exception e==" + e);
                if (cursor != null) cursor.close();
                if (database.isOpen()) database.close();
            }

        }
        return info;
    }


    /**
     * Matches only the scankey column. Every field except scankey comes from the row; scankey is
     * echoed from the argument. For a miss, this gives empty names and ids, port 0 and android
     * false.
     */
    public DBInfo getDBInfo(String scankey) {
        LogUtils2.log("scankey==" + scankey);
        database = openDatabase();
        DBInfo info = null;
        if (database != null) {
            Cursor cursor = null;
            try {
                // The scankey argument is bound as the single selection parameter.
                cursor = database
                        .query("linkmanager", null, "scankey = ?",
                                new String[]{scankey}, null, null, null);
                String huId = "";
                String factoryId = "";
                String typeId = "";
                String factory = "";
                String type = "";
                boolean isAndroid = false;
                int port = 0;
                String linkappid = "";
                String linkappidtest = "";
                String name = "";
                String iconurl = "";
                String noiconurl = "";
                String linkiosver = "";
                String linkandroidver = "";
                String extrajson = "";

                // Only the first row with this scankey is read.
                if (cursor.moveToNext()) {
                    factory = cursor.getString(cursor.getColumnIndex(COLUMN_FACTORY));
                    type = cursor.getString(cursor.getColumnIndex(COLUMN_TYPE));
                    factoryId = cursor.getString(cursor
                            .getColumnIndex(COLUMN_FACTORYID));
                    typeId = cursor.getString(cursor
                            .getColumnIndex(COLUMN_TYPEID));
                    huId = cursor.getString(cursor.getColumnIndex(COLUMN_HUID));
                    int android = cursor.getInt(cursor.getColumnIndex(COLUMN_ANDROID));
                    // As in the other lookups, only 1 gives true.
                    isAndroid = android == 1 ? true : false;
                    port = cursor.getInt(cursor.getColumnIndex(COLUMN_PORT));
                    linkappid = cursor.getString(cursor.getColumnIndex(COLUMN_LINKAPPID));
                    linkappidtest = cursor.getString(cursor.getColumnIndex(COLUMN_LINKAPPIDTEST));
                    name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
                    iconurl = cursor.getString(cursor.getColumnIndex(COLUMN_ICONURL));
                    noiconurl = cursor.getString(cursor.getColumnIndex(COLUMN_NOICONURL));
                    linkiosver = cursor.getString(cursor.getColumnIndex(COLUMN_LINKIOSVER));
                    linkandroidver = cursor.getString(cursor.getColumnIndex(COLUMN_LINKANDROIDVER));
                    // A failure here leaves extrajson empty without discarding the other fields.
                    try {
                        extrajson = cursor.getString(cursor.getColumnIndex(COLUMN_EXTRAJSON));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Cursor and database are closed before the DBInfo is assembled.
                cursor.close();
                database.close();
                info = new DBInfo();
                info.setFacID(factoryId);
                info.setTypeID(typeId);
                info.setHuID(huId);
                info.setAndroid(isAndroid);
                info.setPort(port);

                info.setLinkappid(linkappid);
                info.setFac(factory);
                info.setType(type);
                info.setLinkappidtest(linkappidtest);
                // The scankey field is set from the argument, not the row, so it matches what the
                // caller searched for.
                info.setScankey(scankey);
                info.setName(name);
                info.setIconurl(iconurl);
                info.setNoiconurl(noiconurl);
                info.setLinkiosver(linkiosver);
                info.setLinkandroidver(linkandroidver);
                info.setExtrajson(extrajson);

                LogUtils2.log(info.toString());
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils2.log("Exception e==" + e);
                if (cursor != null) cursor.close();
                // Closes the database only if the normal path did not already close it.
                if (database.isOpen()) database.close();
            }

        }
        // Null means the open or query failed. A DBInfo with empty fields means no row matched.
        return info;
    }
}
