/*
 * The device's contacts and call-log providers, for the host and the tests: rows in SQLite, read
 * permission enforced as on a device.
 */
package device;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

public class DeviceProviders extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers both providers and returns them. */
    public static DeviceProviders install() {
        DeviceProviders p = Robolectric.setupContentProvider(DeviceProviders.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(DeviceProviders.class, CallLog.AUTHORITY).db = p.db;
        return p;
    }

    public DeviceProviders contact(long id, String name, String number) {
        db.execSQL("insert into data(contact_id, display_name, data1) values(?,?,?)", new Object[]{id, name, number});
        return this;
    }

    public DeviceProviders call(String number, int type, long date) {
        db.execSQL("insert into calls(number, type, date) values(?,?,?)", new Object[]{number, type, date});
        return this;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table data(_id integer primary key, contact_id, display_name, sort_key, data1, photo_id)");
        db.execSQL("create table calls(_id integer primary key, date, type, name, number, numbertype, numberlabel)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        boolean calls = CallLog.AUTHORITY.equals(uri.getAuthority());
        if (getContext().checkCallingOrSelfPermission(calls ? Manifest.permission.READ_CALL_LOG
                : Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("permission denied: " + uri);
        }
        if (calls) {
            return db.query("calls", projection, selection, args, null, null, sort);
        }
        // Lookup needs the stored number, minus dashes and spaces, to equal the last path segment
        // exactly, with a fixed type and empty label; a device's PhoneLookup also matches other
        // formats.
        if (uri.getPath().startsWith("/phone_lookup/")) {
            return db.rawQuery("select _id, data1 as number, display_name, 2 as type, '' as label"
                    + " from data where replace(replace(data1, '-', ''), ' ', '') = ?", new String[]{uri.getLastPathSegment()});
        }
        return db.query("data", projection, selection, args, null, null, sort);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Ignored here with null, where a device's provider stores the row.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
