/*
 * Runs each gallery's index and detail screens under Robolectric as a user would: the index grid
 * of three thumbnails, tapping a cell to open the detail pager, swiping, toggling captions across
 * recreation, sharing from both screens, and Up navigation. The parameter rows pair a gallery's
 * asset folder prefix and title with its index and detail activity classes, and asset() builds the
 * expected asset path from that prefix. Detail screens are started from the very intent the index
 * sent, so their extras are the ones the app itself produces.
 */
package elena.white.citas;

import static elena.white.citas.Screens.bytes;
import static elena.white.citas.Screens.idleUntil;
import static elena.white.citas.Screens.longPressItem;
import static elena.white.citas.Screens.page;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Each gallery's index and detail screens, as a user goes through them.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryTest {
    /**
     * name = {0} labels each run with the gallery's prefix.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> galleries() {
        return Arrays.asList(new Object[][]{
                {"Gallery156795", "Gallery 1", Gallery156795.class, Gallery156795_Content.class},
                {"Gallery156805", "Gallery 2", Gallery156805.class, Gallery156805_Content.class},
                {"Gallery156814", "Gallery 3", Gallery156814.class, Gallery156814_Content.class}});
    }

    private final String gallery;
    private final String title;
    private final Class<? extends Activity> index;
    private final Class<? extends Activity> detail;

    public GalleryTest(String gallery, String title, Class<? extends Activity> index, Class<? extends Activity> detail) {
        this.gallery = gallery;
        this.title = title;
        this.index = index;
        this.detail = detail;
    }

    private String asset(int position) {
        // substring(7) drops the seven letters of Gallery: for Gallery156805 and position 1 this
        // gives Gallery156805/gallery_816117_472066_156805/photo2.jpg, since positions count from
        // zero and photo files from one.
        return gallery + "/gallery_816117_472066_" + gallery.substring(7) + "/photo" + (position + 1) + ".jpg";
    }

    private String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Taps the grid cell and opens the detail screen from the intent that the index sends. */
    private ActivityController<? extends Activity> openDetail(int position) {
        Activity indexScreen = Robolectric.buildActivity(index).setup().get();
        ((RecyclerView) indexScreen.findViewById(R.id.recycler)).getChildAt(position).performClick();
        Intent sent = shadowOf(indexScreen).getNextStartedActivity();
        assertEquals(detail.getName(), sent.getComponent().getClassName());
        // The index must pass the tapped position as index_position; the default of -1 makes a
        // missing extra fail this check.
        assertEquals(position, sent.getIntExtra("index_position", -1));
        return Robolectric.buildActivity(detail, sent).setup();
    }

    @Test
    public void indexShowsItsTitleAndAThumbnailOfEachPhoto() throws Exception {
        Activity screen = Robolectric.buildActivity(index).setup().get();
        assertEquals(title, ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle());

        final RecyclerView grid = (RecyclerView) screen.findViewById(R.id.recycler);
        assertEquals(3, grid.getChildCount());
        // Thumbnails arrive from Glide on other threads, so the check polls until every visible
        // cell holds a BitmapDrawable or idleUntil gives up.
        assertTrue(idleUntil(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (!(((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() instanceof BitmapDrawable)) {
                    return false;
                }
            }
            return true;
        }));
    }

    @Test
    public void tappedPhotoOpensInTheDetailScreenAndSwipesToTheNext() throws Exception {
        Activity screen = openDetail(1).get();
        PhotoViewPager pager = (PhotoViewPager) screen.findViewById(R.id.pager);
        // The pager opens on the tapped position, and its page 1 shows photo 2's title and
        // caption.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Photo 2", text(page(pager, 1), R.id.title));
        assertEquals("Caption of photo 2", text(page(pager, 1), R.id.caption));
        final ImageView photo = (ImageView) page(pager, 1).findViewById(R.id.photo);
        assertTrue(idleUntil(() -> photo.getDrawable() instanceof BitmapDrawable));

        // Passing false jumps without a smooth scroll, so the current item is 2 right away.
        pager.setCurrentItem(2, false);
        assertEquals("Photo 3", text(page(pager, pager.getCurrentItem()), R.id.title));

        // A short drag that springs back on the last photo leaves just its two live pages.
        assertTrue(pager.beginFakeDrag());
        pager.fakeDragBy(5);
        // The sleep makes the drag slow enough not to count as a fling; the loop then advances the
        // looper clock in 20 ms steps and calls computeScroll so the spring-back finishes.
        SystemClock.sleep(500);
        pager.endFakeDrag();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            pager.computeScroll();
        }
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, pager.getChildCount());
    }

    @Test
    public void captionsItemHidesTheCaptionsOfTheLivePagesAndKeepsThemHidden() {
        ActivityController<? extends Activity> controller = openDetail(1);
        // Hides the captions through the menu item; the loop then checks all three pages twice, on
        // the screen as it is and after recreate, so the hidden state must survive recreation.
        shadowOf(controller.get()).clickMenuItem(R.id.captions);
        for (int round = 0; round < 2; round++) {
            // Looked up again each round because recreate builds a new activity with new views.
            PhotoViewPager pager = (PhotoViewPager) controller.get().findViewById(R.id.pager);
            for (int i = 0; i < 3; i++) {
                assertEquals(View.GONE, page(pager, i).findViewById(R.id.caption_panel).getVisibility());
            }
            controller.recreate();
        }
    }

    @Test
    public void indexSharesThePhotoThroughFileAssetProvider() throws Exception {
        Activity screen = Robolectric.buildActivity(index).setup().get();
        View cell = ((RecyclerView) screen.findViewById(R.id.recycler)).getChildAt(1);
        // Builds the cell's long-press menu and hands its Share item straight to the screen's
        // handler, as a tap on that item would.
        screen.onContextItemSelected(longPressItem(screen, cell, R.string.photo_context_menu_share));

        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The started intent is a chooser that carries the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The index shares the asset itself through FileAssetProvider, so the URI's path is the
        // asset path, and reading it must give the asset's bytes.
        assertEquals("content://elena.white.citas.provider.FileAssetProvider/" + asset(1), stream.toString());
        assertArrayEquals(bytes(screen.getAssets().open(asset(1))), bytes(screen.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void detailSharesACopyThroughFileProviderWrapper() throws Exception {
        // Clears FileProvider's cached roots so that the URI resolves against this test's files
        // folder.
        Screens.forgetFileProviderRoots();
        Activity screen = openDetail(2).get();
        shadowOf(screen).clickMenuItem(R.id.share);

        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("elena.white.citas.provider", stream.getAuthority());
        // The detail screen shares a copy under the app's FileProvider authority and must grant
        // read access to it.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(bytes(screen.getAssets().open(asset(2))), bytes(screen.getContentResolver().openInputStream(stream)));

        // With no room for the copy, share starts nothing and the screen stays.
        File files = screen.getFilesDir();
        // The folder is emptied first because a folder can be deleted only when it is empty.
        for (File copy : files.listFiles()) {
            assertTrue(copy.delete());
        }
        // Putting a plain file where the files folder was leaves no place to write the copy.
        assertTrue(files.delete() && files.createNewFile());
        shadowOf(screen).clickMenuItem(R.id.share);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void upFromTheIndexStartsTheLauncherAndFromTheDetailGoesBack() {
        Activity screen = Robolectric.buildActivity(index).setup().get();
        // Up on the index must start MainActivity with CLEAR_TOP and close the index.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(screen.isFinishing());

        Activity detailScreen = openDetail(0).get();
        shadowOf(detailScreen).clickMenuItem(android.R.id.home);
        assertTrue(detailScreen.isFinishing());
        // Up on a detail screen only finishes it and starts nothing.
        assertEquals(null, shadowOf(detailScreen).getNextStartedActivity());
    }
}
