/*
 * Stand-in for Android's calendar provider, which Robolectric does not have. Events live in an
 * in-memory SQLite table and come in by insert on Events.CONTENT_URI. The app's two queries are
 * answered for real, with the caller's projection, selection and sort order: Instances for the
 * begin/end window that the URI carries (one instance per event, as events here do not repeat),
 * and Events.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.CalendarContract;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ContentProviderController;

import java.util.List;

public class CalendarProviderStub extends ContentProvider {

    private static ContentProviderController<CalendarProviderStub> registered;
    private SQLiteDatabase db;

    /** Puts a new, empty calendar in place of the provider for CalendarContract.AUTHORITY. */
    public static void register() {
        if (registered != null) {
            registered.shutdown();
        }
        registered = Robolectric.buildContentProvider(CalendarProviderStub.class).create(CalendarContract.AUTHORITY);
    }

    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                + " dtstart INTEGER, dtend INTEGER, eventLocation TEXT)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, db.insert("events", null, values));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (!path.get(0).equals("instances")) {
            return db.query("events", projection, selection, selectionArgs, null, null, sortOrder);
        }
        // instances/when/<begin>/<end>: every event that overlaps the window.
        String instances = "(SELECT _id AS event_id, title, dtstart AS begin, dtend AS end, eventLocation"
                + " FROM events WHERE dtstart <= CAST(? AS INTEGER) AND IFNULL(dtend, dtstart) >= CAST(? AS INTEGER))";
        String sql = SQLiteQueryBuilder.buildQueryString(false, instances, projection, selection, null, null, sortOrder, null);
        String[] args = new String[2 + (selectionArgs == null ? 0 : selectionArgs.length)];
        args[0] = path.get(3);
        args[1] = path.get(2);
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, 2, selectionArgs.length);
        }
        return db.rawQuery(sql, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
