// Stand-in for the phone's SMS store (the system's "sms" content provider; a device part, not
// this project's code): an in-memory SQLite table of messages (address, person, body, date, type)
// that answers queries on content://sms/ and content://sms/inbox with the caller's selection and
// order, and tells the observers of content://sms/inbox when a message arrives. install() puts
// it in place for "sms" and lets the host app (com.tencent.mobileqq) read SMS, as a phone where
// the user allowed it; receive(...) delivers a message to the inbox.
package standin.phone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SmsInbox extends ContentProvider {

    public static final Uri INBOX = Uri.parse("content://sms/inbox");
    private static final int TYPE_INBOX = 1;

    private SQLiteDatabase db;

    public static void install() {
        Robolectric.setupContentProvider(SmsInbox.class, "sms");
        PackageInfo host = new PackageInfo();
        host.packageName = "com.tencent.mobileqq";
        host.requestedPermissions = new String[] {Manifest.permission.READ_SMS};
        host.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(host);
    }

    /** A message from the address arrives in the inbox, received at the given time (ms). */
    public static void receive(String address, String body, long date) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("body", body);
        v.put("date", date);
        RuntimeEnvironment.getApplication().getContentResolver().insert(INBOX, v);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, person TEXT, body TEXT,"
                + " date INTEGER, type INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        if ("inbox".equals(uri.getLastPathSegment())) {
            selection = "type = " + TYPE_INBOX + (selection == null ? "" : " AND (" + selection + ")");
        }
        return db.query("sms", projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values.put("type", TYPE_INBOX);
        long id = db.insert("sms", null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
