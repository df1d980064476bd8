/*
 * A parameterized Robolectric test that runs every test once for each of six screens, the index
 * and detail screen of three galleries, and checks the set-as-wallpaper action on the first photo.
 * Each test builds the screen over a media provider and opens the action through the photo's
 * long-press menu. With storage permission, the test expects a byte-for-byte copy of the photo
 * asset in the public Pictures folder and a chooser wrapping an attach-data intent for it. Other
 * tests check that permission is requested first, with a rationale where Android asks for one, and
 * the fallback when no chooser app exists.
 */
package elena.white.citas;

import static elena.white.citas.Screens.bytes;
import static elena.white.citas.Screens.longPressItem;
import static elena.white.citas.Screens.page;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Set as wallpaper, from each index screen's long-press menu and each detail screen's menus.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class WallpaperTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][]{
                {Gallery156795.class, "Gallery156795"}, {Gallery156795_Content.class, "Gallery156795"},
                {Gallery156805.class, "Gallery156805"}, {Gallery156805_Content.class, "Gallery156805"},
                {Gallery156814.class, "Gallery156814"}, {Gallery156814_Content.class, "Gallery156814"}});
    }

    private final Class<? extends AndromoActivity> screenClass;
    private final String asset;
    private AndromoActivity screen;

    public WallpaperTest(Class<? extends AndromoActivity> screenClass, String gallery) {
        this.screenClass = screenClass;
        // "Gallery" is seven characters, so for "Gallery156795" the path is
        // "Gallery156795/gallery_816117_472066_156795/photo1.jpg", the asset the saved copy must
        // match.
        this.asset = gallery + "/gallery_816117_472066_" + gallery.substring(7) + "/photo1.jpg";
    }

    @Before
    public void openScreen() {
        // Registered before the activity is built, so a provider answers under the media authority
        // from the screen's first call; the chooser's data URI is later checked to carry this
        // authority.
        Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
        screen = Robolectric.buildActivity(screenClass).setup().get();
    }

    /** Long-presses the first photo and chooses set as wallpaper. */
    private void chooseWallpaper() {
        // Detail screens hold their photos in pager pages, and index screens hold them as list
        // rows, so the first photo is found differently for each.
        View photo = screen.isDetailActivity()
                ? page((PhotoViewPager) screen.findViewById(R.id.pager), 0).findViewById(R.id.photo)
                : ((RecyclerView) screen.findViewById(R.id.recycler)).getChildAt(0);
        // The wallpaper entry of the photo's long-press menu is handed straight to the screen, as
        // a user's tap on it would be.
        screen.onContextItemSelected(longPressItem(screen, photo, R.string.photo_context_menu_wallpaper));
    }

    private File saved(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Elena G. White Citas bonitas/" + name);
    }

    private void assertSavedAndOffered(String name) throws Exception {
        // The copy is compared byte for byte with the bundled asset, so any recoding or truncation
        // of the photo fails here.
        assertArrayEquals(bytes(screen.getAssets().open(asset)), bytes(new FileInputStream(saved(name))));
        // Each call takes the next started intent off Robolectric's queue, so a second check sees
        // only what was started after the first.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        assertEquals(MediaStore.AUTHORITY, attach.getData().getAuthority());
    }

    @Test
    public void withThePermissionTheCopyIsOfferedToTheSetAsChooser() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        chooseWallpaper();
        assertSavedAndOffered("wallpaper.jpg");

        // Detail screens also expose the action as a menu item; index screens get a second
        // long-press instead, so both paths are checked.
        if (screen.isDetailActivity()) {
            shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper);
        } else {
            chooseWallpaper();
        }
        // A second save must go to a new name rather than overwrite the first copy.
        assertSavedAndOffered("wallpaper1.jpg");
    }

    @Test
    public void withoutThePermissionItIsAskedForAndOnlyAGrantSetsTheWallpaper() throws Exception {
        chooseWallpaper();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // The request code must match the code fed back through onRequestPermissionsResult below.
        assertEquals(2, request.requestCode);
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(request.requestedPermissions));
        assertFalse(saved("wallpaper.jpg").exists());
        shadowOf(screen).getNextStartedActivity(); // the request itself

        screen.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(saved("wallpaper.jpg").exists());
        // Nothing may be started after a denial.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The grant is set in the shadow as well as reported in the result, so it holds whether
        // the screen reads the result array or checks the permission again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        screen.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertSavedAndOffered("wallpaper.jpg");
    }

    @Test
    public void aRationaleIsShownFirstWhenAndroidWantsOne() {
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        chooseWallpaper();
        // While a rationale is due, the permission is not requested yet.
        assertNull(shadowOf(screen).getLastRequestedPermission());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs any work the click posted before the request is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withNoChooserTheWallpaperIsSetFromThePhotoAndToastedOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Robolectric then rejects intents that no activity resolves, so the chooser cannot start
        // and the screen has to set the wallpaper itself.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        chooseWallpaper();
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(screen);
        assertNotNull(shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // Two change broadcasts, each delivered by idling the looper, must still give a single
        // success toast.
        for (int i = 0; i < 2; i++) {
            screen.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(screen.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }
}
