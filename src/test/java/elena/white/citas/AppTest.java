package elena.white.citas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.FileNotFoundException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The launcher, FileAssetProvider's rules and the image loader's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * A URI under the FileAssetProvider authority whose path, without its leading slash, is an
     * asset path; appending .missing gives a name with no asset.
     */
    private static final String PHOTO = "content://elena.white.citas.provider.FileAssetProvider/"
            + "Gallery156805/gallery_816117_472066_156805/photo2.jpg";

    @Test
    public void launcherListsTheGalleriesAndOpensTheTappedOne() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = launcher.getListView();
        assertEquals(3, list.getCount());
        assertEquals(Arrays.asList("Gallery 1", "Gallery 2", "Gallery 3"),
                Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1), list.getItemAtPosition(2)));

        // Clicking row 1 must start the second gallery's class; the intent is read back from the
        // shadow rather than run.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(Gallery156805.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void assetProviderDescribesAnAssetAndLeavesTheSizeOutForAMissingOne() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        assertEquals("image/jpeg", resolver.getType(Uri.parse(PHOTO)));

        try (Cursor cursor = resolver.query(Uri.parse(PHOTO), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("photo2.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // The expected size comes from the asset itself: getPath keeps a leading slash, which
            // substring(1) drops to form the asset name.
            long size = RuntimeEnvironment.getApplication().getAssets().openFd(Uri.parse(PHOTO).getPath().substring(1)).getLength();
            assertEquals(size, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
            // The DATA column holds just the file name here, the same value as DISPLAY_NAME.
            assertEquals("photo2.jpg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
        }
        try (Cursor cursor = resolver.query(Uri.parse(PHOTO + ".missing"), null, null, null, null)) {
            // For a missing asset the cursor has no SIZE column at all, rather than a null or zero
            // value, yet it still has one row carrying the name.
            assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
            assertTrue(cursor.moveToFirst());
            assertEquals("photo2.jpg.missing", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        }
    }

    @Test
    public void openingAMissingAssetNamesTheUri() {
        Uri missing = Uri.parse(PHOTO + ".missing");
        try {
            RuntimeEnvironment.getApplication().getContentResolver().openInputStream(missing);
            fail();
        } catch (FileNotFoundException x) {
            // The exception message must name the whole URI that failed to open.
            assertEquals("Unable to open file " + missing, x.getMessage());
        }
    }

    @Test
    public void aRecycledViewDoesNotGetTheLateDrawable() {
        Context context = RuntimeEnvironment.getApplication();
        ImageView view = new ImageView(context);
        view.setTag("Gallery156795/a.jpg");
        ImageLoadCallback callback = new ImageLoadCallback(view, "Gallery156795/a.jpg");
        // The tag moves to b after the callback for a was made, as when a list reuses the view for
        // another photo, so the late drawable for a must be dropped and b's tag left in place.
        view.setTag("Gallery156795/b.jpg");

        callback.onImageLoaded(new BitmapDrawable(context.getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        assertNull(view.getDrawable());
        assertEquals("Gallery156795/b.jpg", view.getTag());
    }
}
