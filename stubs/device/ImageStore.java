// Stands in for MediaStore's image provider (authority "media"): each inserted image gets a row
// and a file of its own, and the call "scan_file" takes an existing file in; openFile reads or
// writes a row's file; queries answer the rows' columns (_id, and the file's path in DATA) for
// one image's Uri, or for a collection filtered by a selection "(column=?)".
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImageStore extends ContentProvider {

    private final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    private long lastId;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return ContentUris.withAppendedId(uri, add(values, new File(dir, (lastId + 1) + ".jpg").getPath()));
    }

    private long add(ContentValues values, String path) {
        ContentValues row = new ContentValues(values);
        row.put(MediaStore.MediaColumns._ID, ++lastId);
        row.put(MediaStore.MediaColumns.DATA, path);
        rows.put(lastId, row);
        return lastId;
    }

    /** "scan_file": the row of the file at {@code arg} (added on its first scan), as EXTRA_STREAM. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        long id = 0;
        for (Map.Entry<Long, ContentValues> e : rows.entrySet()) {
            if (arg.equals(e.getValue().getAsString(MediaStore.MediaColumns.DATA))) id = e.getKey();
        }
        if (id == 0) id = add(new ContentValues(), arg);
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        if (row == null) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(new File(row.getAsString(MediaStore.MediaColumns.DATA)),
                ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection
                : new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
        String column = selection == null ? null : selection.replaceAll("\\W*(\\w+)\\s*=\\s*\\?\\W*", "$1");
        boolean item = uri.getLastPathSegment().matches("\\d+");
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map.Entry<Long, ContentValues> e : rows.entrySet()) {
            ContentValues row = e.getValue();
            if (item && e.getKey() != ContentUris.parseId(uri)) continue;
            if (column != null && !selectionArgs[0].equals(row.getAsString(column))) continue;
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        if (row == null) return 0;
        row.putAll(values);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ContentValues row = rows.remove(ContentUris.parseId(uri));
        if (row == null) return 0;
        new File(row.getAsString(MediaStore.MediaColumns.DATA)).delete();
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }
}
