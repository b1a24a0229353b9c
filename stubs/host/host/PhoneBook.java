// The device's address book (the contacts provider, authority com.android.contacts): one row a phone number, read
// through ContactsContract's Phone columns; a picked row's Uri (Phone.CONTENT_URI/ID) answers that row, and the Data
// table answers each contact's name row and phone row. The start's `contact NUMBER NAME` step and tests write it with add().
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class PhoneBook extends ContentProvider {

    private static final String[] COLUMNS = {Phone._ID, Phone.CONTACT_ID, Phone.RAW_CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER};
    private static final List<Object[]> rows = new ArrayList<>();

    /** Makes the address book the device's contacts provider. */
    public static void install() {
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    /** A new contact with one number; apps watching the address book hear of it. */
    public static void add(String name, String number) {
        synchronized (rows) {
            long id = rows.size() + 1;
            rows.add(new Object[]{id, id, id, name, number});
        }
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        if (uri.equals(ContactsContract.Data.CONTENT_URI)) {
            return data(cursor, columns, selectionArgs[0]);
        }
        String picked = uri.getLastPathSegment();
        synchronized (rows) {
            for (Object[] row : rows) {
                if (picked.matches("\\d+") && !picked.equals(String.valueOf(row[0]))) {
                    continue;
                }
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    int column = java.util.Arrays.asList(COLUMNS).indexOf(columns[i]);
                    values[i] = column < 0 ? null : row[column];
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    /** The contact's rows in the Data table: its name (given name only) and its number, by MIME type. */
    private static Cursor data(MatrixCursor cursor, String[] columns, String rawContactId) {
        synchronized (rows) {
            for (Object[] row : rows) {
                if (!rawContactId.equals(String.valueOf(row[2]))) {
                    continue;
                }
                for (String[] item : new String[][]{{StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME, (String) row[3]},
                        {Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, (String) row[4]}}) {
                    Object[] values = new Object[columns.length];
                    for (int i = 0; i < columns.length; i++) {
                        values[i] = columns[i].equals(ContactsContract.Data.MIMETYPE) ? item[0]
                                : columns[i].equals(ContactsContract.Data.RAW_CONTACT_ID) ? row[2]
                                : columns[i].equals(item[1]) ? item[2] : null;
                    }
                    cursor.addRow(values);
                }
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return Phone.CONTENT_ITEM_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
