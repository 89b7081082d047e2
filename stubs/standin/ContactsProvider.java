/*
 * Only query and insert do any work, and only for the seven URIs that MATCHER knows. Android's own
 * provider answers many more paths under the same authority, such as lookup and filter URIs.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts), over an in-memory
 * SQLite database with Android's column names. Inserting a raw contact makes its contact; a data
 * row is inserted with its mimetype, and a name row gives the contact its display name. Mimetype
 * ids are given in order of first use, the organisation's being 4.
 */
public class ContactsProvider extends ContentProvider {

    private static final int CONTACTS = 1, PHOTO = 2, RAW_CONTACTS = 3, DATA = 4, PHONES = 5, EMAILS = 6, POSTALS = 7;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", PHOTO);
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/emails", EMAILS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/postals", POSTALS);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                StringBuilder data = new StringBuilder();
                for (int i = 1; i <= 15; i++) {
                    data.append(", data").append(i);
                }
                // contacts holds only _id and display_name, so a projection naming another
                // Contacts column, such as has_phone_number, fails here; Android's provider fills
                // that column.
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)");
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER)");
                db.execSQL("CREATE TABLE mimetypes (_id INTEGER PRIMARY KEY AUTOINCREMENT, mimetype TEXT UNIQUE)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                        + " mimetype_id INTEGER" + data + ")");
                db.execSQL("CREATE VIEW view_data AS SELECT data.*, mimetype, contact_id FROM data"
                        + " JOIN mimetypes ON mimetypes._id = mimetype_id JOIN raw_contacts ON raw_contacts._id = raw_contact_id");
                for (String mimetype : new String[] { StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE,
                        Email.CONTENT_ITEM_TYPE, Organization.CONTENT_ITEM_TYPE }) {
                    mimetypeId(db, mimetype);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<String>();
        String table = "view_data";
        String where = "mimetype = ?";
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                table = "contacts";
                where = null;
                break;
            case RAW_CONTACTS:
                table = "raw_contacts";
                where = null;
                break;
            case DATA:
                where = null;
                break;
            case PHOTO:
                where = "contact_id = ? AND mimetype = ?";
                args.add(uri.getPathSegments().get(1));
                args.add(Photo.CONTENT_ITEM_TYPE);
                break;
            case PHONES:
                args.add(Phone.CONTENT_ITEM_TYPE);
                break;
            case EMAILS:
                args.add(Email.CONTENT_ITEM_TYPE);
                break;
            case POSTALS:
                args.add(StructuredPostal.CONTENT_ITEM_TYPE);
                break;
            default:
                throw new IllegalArgumentException("unknown uri " + uri);
        }
        if (selection != null) {
            where = where == null ? selection : where + " AND (" + selection + ")";
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        return helper.getReadableDatabase().query(table, projection, where, args.toArray(new String[0]),
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The given values are ignored here, so an account type and name passed for the raw
        // contact are dropped; Android's provider stores them.
        if (MATCHER.match(uri) == RAW_CONTACTS) {
            ContentValues raw = new ContentValues();
            raw.put(RawContacts.CONTACT_ID, db.insert("contacts", Contacts.DISPLAY_NAME, new ContentValues()));
            return ContentUris.withAppendedId(uri, db.insert("raw_contacts", null, raw));
        }
        if (MATCHER.match(uri) != DATA) {
            throw new IllegalArgumentException("unknown uri " + uri);
        }
        ContentValues row = new ContentValues(values);
        String mimetype = row.getAsString(Data.MIMETYPE);
        row.remove(Data.MIMETYPE);
        row.put("mimetype_id", mimetypeId(db, mimetype));
        long id = db.insert("data", null, row);
        if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
            db.execSQL("UPDATE contacts SET display_name = ? WHERE _id = (SELECT contact_id FROM raw_contacts WHERE _id = ?)",
                    new Object[] { row.getAsString(StructuredName.DISPLAY_NAME), row.getAsLong(Data.RAW_CONTACT_ID) });
        }
        return ContentUris.withAppendedId(uri, id);
    }

    private static long mimetypeId(SQLiteDatabase db, String mimetype) {
        Cursor cursor = db.rawQuery("SELECT _id FROM mimetypes WHERE mimetype = ?", new String[] { mimetype });
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put(Data.MIMETYPE, mimetype);
        return db.insert("mimetypes", null, values);
    }

    /**
     * Returns 0 and changes no row, where Android's provider updates the matching rows and returns
     * how many it changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Returns 0 and removes nothing, where Android's provider deletes the matching rows and
     * returns their count.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Gives null for every URI in this stub, unlike Android's provider, which returns the MIME
     * type of the URI's contents.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public void shutdown() {
        helper.close();
    }
}
