/*
 * Serves files packaged in the app's assets to other apps through content URIs: the URI path,
 * minus its leading slash, is taken as the asset name. The open methods return an asset descriptor
 * from the AssetManager captured in onCreate, and query answers with a one-row cursor describing
 * the asset. Every asset is reported with a fixed JPEG MIME type, and insert, update and delete
 * change nothing.
 */
package elena.white.citas;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This content provider opens requested files from the assets folder as AssetFileDescriptors.
 * It is invoked by intents sent to the Android share dialogue, and the returned AssetFileDescriptor is read to
 * obtain the content to be shared.
 */
public class FileAssetProvider extends ContentProvider {

	/**
	 * Formats the requested URI into the localized error text that becomes the
	 * FileNotFoundException message.
	 */
	private static String unableToOpenMessage (Uri requestedUri) {
		return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, requestedUri);
	}

	@Override
	public int delete (Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType (Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert (Uri uri, ContentValues values) {
		return null;
	}

	/**
	 * Set in onCreate, so every open and query call depends on the provider having been created
	 * first.
	 */
	private AssetManager assets;

	@Override
	public boolean onCreate () {
		assets = getContext().getAssets();

		return true;
	}

	@Override
	public AssetFileDescriptor openAssetFile (Uri uri, String mode) throws FileNotFoundException {
		// Strips the leading slash, e.g. "/Gallery/x.jpg" becomes the asset name "Gallery/x.jpg".
		String fileName = uri.getPath().substring(1);

		if (fileName == null) {
			throw new FileNotFoundException(unableToOpenMessage(uri));
		}

		try {
			// An IOException from openFd, for example for a missing asset, is rethrown as
			// FileNotFoundException, the only checked exception this method may throw.
			return assets.openFd(fileName);
		} catch (IOException x) {
			throw new FileNotFoundException(unableToOpenMessage(uri));
		}
	}

	@Override
	public ParcelFileDescriptor openFile (Uri uri, String mode) {
		return null;
	}

	@Override
	public AssetFileDescriptor openTypedAssetFile (Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
		String fileName = uri.getPath().substring(1);

		if (fileName == null) {
			throw new FileNotFoundException(unableToOpenMessage(uri));
		}

		try {
			return assets.openFd(fileName);
		} catch (IOException x) {
			throw new FileNotFoundException(unableToOpenMessage(uri));
		}
	}

	@Override
	public Cursor query (Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String fileName = uri.getPath().substring(1);
		// A length of 0 stands for "size unknown", whether the lookup failed or the asset is
		// empty.
		long fileLength = 0;

		if (fileName != null) {
			try {
				AssetFileDescriptor afd = assets.openFd(fileName);

				if (afd != null) {
					fileLength = afd.getLength();

					try {
						// The descriptor is opened only to read its length, so it is closed at
						// once; a failed close is ignored because the length is already known.
						afd.close();
					} catch (IOException x) {
						// do nothing
					}
				}
			} catch (IOException x) {
				fileLength = 0;
			}
		}

		// The SIZE column is left out when the length is 0, giving three columns instead of four.
		String[] columnNames = fileLength == 0
				? new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA}
				: new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};

		MatrixCursor cursor = new MatrixCursor(columnNames);

		// Row values must follow the same order as the column array chosen above.
		cursor.addRow
				(
						fileLength == 0
								? new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()}
								: new Object[]{uri.getLastPathSegment(), fileLength, "image/jpeg", uri.getLastPathSegment()}
				);

		return cursor;
	}

	@Override
	public int update (Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
