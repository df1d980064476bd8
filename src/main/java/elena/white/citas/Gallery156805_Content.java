/*
 * Shows the photos bundled as app assets in a swipeable pager, one PhotoViewerFragment per entry
 * of the files string array, and lets the user toggle captions, share a photo or set it as
 * wallpaper. PhotoPagerAdapter builds each page from the parallel files, titles and captions
 * arrays and keeps weak references to live pages, so a caption toggle can be pushed to every page
 * still in memory. Wallpaper requests pass through ensureStoragePermission and then
 * setAsWallpaper, which either streams the asset straight to WallpaperManager or copies it to the
 * public Pictures folder, registers it in MediaStore and offers it through an attach chooser. A
 * receiver registered in onCreate and unregistered in onDestroy shows a success toast when a
 * wallpaper change arrives while wallpaperPending is set. Sharing copies the asset into private
 * storage and exposes it through a file provider URI.
 */
package elena.white.citas;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery156805_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Asset folder placed before each entry of the files array; getPhotoPath repeats the same
     * literal, so a change to one must be made to both.
     */
    private static final String FILE_PREFIX = "Gallery156805/gallery_816117_472066_156805/";

    PhotoViewPager pager;
    PhotoPagerAdapter adapter;
    int currentPosition = -1;
    private static final String EXTRA_CAPTION_STATE = "CaptionState";
    /**
     * When true, onCreate jumps to the page given by the "index_position" intent extra.
     */
    private boolean restorePosition = true;
    /**
     * Read once when the activity object is built; it gates the wallpaper menu entries, the
     * context menu handling and both branches of setAsWallpaper.
     */
    private boolean wallpaperAllowed = !WallpaperSupport.isWallpaperDisabled();
    private boolean shareAllowed = true;
    private boolean captionsAllowed = true;
    private final BroadcastReceiver wallpaperReceiver =
        new WallpaperChangeReceiver();
    /**
     * Set just before a direct setStream call and cleared on IOException or by
     * WallpaperChangeReceiver, so the success toast appears only for a change this activity
     * started.
     */
    private boolean wallpaperPending = false;
    /**
     * Starts equal to captionsAllowed, which is true here; onCreate and onRestoreInstanceState
     * overwrite it with any saved value.
     */
    private boolean captionsShown = captionsAllowed;
    /**
     * ensureStoragePermission sets this to 2 before the rationale dialog uses it;
     * onRequestPermissionsResult handles request code 2 and nothing else itself.
     */
    private int permissionRequestCode;
    private CaptionManager captionManager = null;
    /**
     * Static, so one instance is shared by every instance of this activity.
     */
    private static ThemeHelper parentChecker = new ThemeHelper();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery156805_activity_title);

        // A fresh start follows captionsAllowed; after recreation the saved flag wins, and a
        // bundle lacking the key falls back to true.
        captionsShown =
            (savedInstanceState!=null) ?
                savedInstanceState.getBoolean(EXTRA_CAPTION_STATE,true) :
                captionsAllowed;
        captionManager=CaptionManager.getInstance(this);

        IntentFilter intentFilter =
            new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; the two must stay balanced, because
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        registerReceiver(wallpaperReceiver, intentFilter);

        adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        // Converts 16 dp of gap between pages into pixels for the current screen, e.g. 32 px at a
        // density of 2.0.
        pager.setPageMargin((int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,16,
            getResources().getDisplayMetrics()));
        pager.setAdapter(adapter);
        // The listener is attached before the jump below, so a start position other than 0 reaches
        // onPageSelected and the start page gets the current caption state.
        pager.setOnPageChangeListener(this);
        if (restorePosition) {
            int startPosition=-1;
            Bundle b=getIntent().getExtras();
            if (b!=null) {
                // -1 marks a missing extra, in which case the pager stays on page 0.
                startPosition=b.getInt("index_position",-1);
            }
            if (startPosition!=-1) {
                pager.setCurrentItem(startPosition,false);
            }
        }
        // Load ads
        LinearLayout layout = findViewById(R.id.contentAdLayout);
        // onDelayedAdLoad repeats this same call into the same layout.
        AdLoader.loadAd(this, layout, AdConfig.AdPlacement.CONTENT);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /** A callback that is used when this activity is being destroyed by the system. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo
        menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // Entries are told apart by group id alone (1 wallpaper, 3 share), because every item id
        // is 0; onContextItemSelected switches on getGroupId for that reason.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperAllowed) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareAllowed) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = pager.getCurrentItem();
        // With no current page the item is handed to the superclass instead of being handled here.
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperAllowed) {
                    // The wallpaper work runs inside ensureStoragePermission when the permission
                    // is held, or later from onRequestPermissionsResult once it is granted.
                    ensureStoragePermission();
                }
                return true;

            // No entry in group 2 is added by onCreateContextMenu; such an item is still consumed
            // here.
            case 2:
                return true;

            case 3:
                if (shareAllowed) {
                    final Intent chooser = createShareChooser(position);
                    if (chooser != null) {
                        startActivity(chooser);
                    }
                }
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Determines whether this is a detail activity.
     * @return true
     */
    @Override
    protected boolean isDetailActivity () {
        return true;
    }

    /**
     * Determines whether a toolbar is enabled for this activity.
     *
     * @return true
     */
    @Override
    protected boolean isToolbarEnabled () {
        return true;
    }

    /**
     * Determines whether the parent activity can be reached.
     *
     * @return true if the parent activity can be reached, else false
     */
    @Override
    protected boolean isParentReachable() {
        // The decision rests on ThemeHelper given this activity and the "material" string.
        return parentChecker.canNavigateToParent(this,
            "material");
    }

    /**
     * Loads the content ad when delayed ad loading is triggered.
     */
    @Override
    public void onDelayedAdLoad () {
        super.onDelayedAdLoad();

        final LinearLayout layout =
            findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, layout, AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onRequestPermissionsResult (int requestCode,
                                            String[] permissions,
                                            int[] grantResults) {
        // Only request code 2 is handled here; a denial or an empty result, as when the request is
        // cancelled, does nothing.
        if (requestCode!=2) {
            super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        } else if (grantResults.length > 0 &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Uses the page showing when the result arrives, which can differ from the one showing
            // at the request if the user swiped in between.
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsAllowed) {
                menu.removeItem(R.id.captions);
            }
            // The captions and wallpaper entries come from the menu resource and are removed when
            // disabled, whereas the share entry is added in code below.
            if (!wallpaperAllowed) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareAllowed) {
            // Added in group 0 with id R.id.share, so onOptionsItemSelected reaches it through
            // getItemId; it always appears as an icon in the toolbar.
            MenuItem item =
                menu.add(0,R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected int getDetailOverridesResId() {
        // Unpinned detail styles are swapped for their pinned versions; any other style id is
        // returned unchanged.
        int resId = super.getDetailOverridesResId();

        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;

        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }

        return resId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        if (inState != null) {
            // Same fallback of true as in onCreate; the value comes from onSaveInstanceState under
            // EXTRA_CAPTION_STATE.
            captionsShown = inState.getBoolean(EXTRA_CAPTION_STATE, true);
        }
        super.onRestoreInstanceState(inState);
    }

    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean(EXTRA_CAPTION_STATE, captionsShown);
        }
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.
            activity_000_classes);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                // Unlike the context menu path, wallpaperAllowed is not checked here because the
                // entry is removed from the menu when it is false.
                ensureStoragePermission();
                return true;
            case R.id.share: {
                final Intent chooser = createShareChooser(pager.getCurrentItem());
                if (chooser != null) {
                    startActivity(chooser);
                }
                return true;
            }
            case R.id.captions: {
                captionsShown = !captionsShown;
                int position = pager.getCurrentItem();
                // The visible page changes with animation; the loop below updates the other live
                // pages without it.
                setFragmentCaptions(position, captionsShown, true);
                for (int i = 0; i < adapter.getCount(); i++) {
                    Fragment fragment = null;
                    // fragmentRefs is keyed by position; a missing key or a cleared reference
                    // yields null and that page is skipped. Pages created later still get the new
                    // state, since getItem passes captionsShown to newInstance.
                    WeakReference<Fragment> fragmentRef = adapter.fragmentRefs.get(i);
                    if (fragmentRef != null) {
                        fragment = fragmentRef.get();
                    }
                    PhotoViewerFragment f =
                        (PhotoViewerFragment) fragment;
                    if (i != position && f != null) {
                        f.setCaptionsVisible(captionsShown, false);
                    }
                }
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void ensureStoragePermission() {
        permissionRequestCode = 2;
        // Already granted leads straight to setAsWallpaper; otherwise a rationale dialog or a
        // direct request comes first.
        if (ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
            PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final String message = getString(
                    R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener =
                    new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface
                                                      dialogInterface, int
                                                      i) {
                            // Only the OK button sends the request; Cancel leaves without a
                            // request, so no wallpaper is set.
                            if (i == DialogInterface.BUTTON_POSITIVE) {
                                ActivityCompat.requestPermissions(
                                    Gallery156805_Content.this,
                                    new String[]{
                                        Manifest.permission.
                                            WRITE_EXTERNAL_STORAGE
                                    },
                                    permissionRequestCode);
                            }
                        }
                    };
                AlertDialog.Builder builder =
                    new AlertDialog.Builder(this).
                        setMessage(message).
                        setPositiveButton(android.R.string.ok, listener).
                        setNegativeButton(android.R.string.cancel, listener);
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                // Uses the literal 2, equal to permissionRequestCode, so the result lands in the
                // branch of onRequestPermissionsResult that sets the wallpaper.
                ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    2);
            }
        } else {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    protected String getActivityTitleForAnalytics () {
        return getString(R.string.Gallery156805_activity_title);
    }

    protected String getActivityTypeForAnalytics () {
        return "Photo";
    }

    private void setFragmentCaptions(int index,
                                     boolean shown,
                                     boolean animate) {
        // Guards calls such as onPageScrolled's position+1, which equals getCount while scrolling
        // on the last page.
        if (index < 0 || index>=adapter.getCount()) {
            return;
        }

        // FragmentStatePagerAdapter.instantiateItem returns the fragment it already holds for this
        // position, or builds one through getItem, which also records it in fragmentRefs.
        PhotoViewerFragment f = (PhotoViewerFragment)
            adapter.instantiateItem(pager, index);
        if (f!=null) {
            f.setCaptionsVisible(shown,animate);
        }
    }

    public void onPageScrolled (int position,
                                float positionOffset,
                                int positionOffsetPixels) {
        // During a swipe the page leaving the screen and the page coming in both get the current
        // caption state without animation, so the incoming page never shows the wrong state.
        setFragmentCaptions(position,captionsShown,false);
        setFragmentCaptions(position+1,captionsShown,false);
    }

    public void onPageSelected(int position) {
        pager.pendingItem = null;
        setFragmentCaptions(position,captionsShown,false);
    }

    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Pages are built on demand from the resource arrays; the map below lets the activity reach
     * live pages without holding them in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        public PhotoPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        /**
         * Weak references leave fragment lifetime to the fragment manager; entries are cleared
         * rather than removed, so a key can map to an empty reference.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new
            HashMap<Integer, WeakReference<Fragment>>();

        @Override
        public final void destroyItem(final ViewGroup container,
                                      final int position,
                                      final Object object) {
            // Clearing the reference once the page is destroyed keeps the caption loop from
            // updating a fragment the pager no longer shows.
            super.destroyItem(container, position, object);
            final WeakReference<Fragment> fragmentRef =
                fragmentRefs.get(position);
            if (fragmentRef != null) {
                fragmentRef.clear();
            }
        }

        @Override
        public final Object instantiateItem(final ViewGroup container,
                                            final int position) {
            final Object object = super.instantiateItem(container, position);
            if (object != null) {
                final PhotoViewerFragment fragment =
                    (PhotoViewerFragment) object;
                final WeakReference<Fragment> fragmentRef =
                    fragmentRefs.get(position);
                // A new instance for a position replaces the earlier reference, and the old one is
                // cleared first.
                if (fragmentRef != null) {
                    fragmentRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return object;
        }

        @Override
        public final int getCount() {
            // The page count is the length of the files array alone; getItem indexes titles and
            // captions with the same position, so those arrays must be at least as long.
            return getResources().
                getStringArray(R.array.Gallery156805_photo_files).length;
        }

        @Override
        public final Fragment getItem(final int position) {
            Fragment photoViewerFragment;
            final Resources resources = getResources();
            if (resources!=null) {
                final String[] files =
                    resources.getStringArray(R.array.Gallery156805_photo_files);
                final String[] titles =
                    resources.getStringArray(R.array.Gallery156805_photo_titles);
                final String[] captions =
                    resources.getStringArray(R.array.Gallery156805_photo_captions);
                // A null page is returned if any array is missing.
                if (files==null || titles==null || captions==null) {
                    photoViewerFragment=null;
                } else {
                    photoViewerFragment = PhotoViewerFragment.newInstance(
                        FILE_PREFIX+files[position],
                        titles[position],
                        captions[position],
                        captionsShown,
                        captionManager);
                }
            } else {
                photoViewerFragment = null;
            }
            return photoViewerFragment;
        }
    }

    /**
     * Copies the asset in 8 KB chunks to the target file; failures are printed and rethrown so
     * saveImage can delete the partial file and return null.
     */
    private static void copyAsset(final AssetFileDescriptor f,
                                  final File outPath) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            byte[] buff = new byte[8192];
            is = new BufferedInputStream(f.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(outPath));
            int byteCount;
            // read returns -1 at the end of the stream, and each chunk writes only the bytes
            // actually read.
            while ((byteCount = is.read(buff)) != -1) {
                os.write(buff, 0, byteCount);
            }
        } catch (final IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (final IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Copies the photo at the given position into the public pictures folder.
     *
     * @return null if the photo path is empty or the copy fails
     */
    private Uri saveImage(final int position, final boolean wallpaper) {
        Uri uri;
        // getPhotoPath gives the prefixed asset path, or "" for a position outside the files array
        // or an empty entry.
        String path = getPhotoPath(position);
        if (path != "") {
            uri = Uri.parse(path);
        } else {
            uri=null;
        }
        if (uri == null) {
            return null;
        }
        String baseName;
        String extension;
        String filename = uri.getLastPathSegment();
        // The extension keeps its dot, e.g. "rose.png" gives ".png".
        extension=filename.substring(filename.lastIndexOf("."));
        if (wallpaper) {
            // Wallpaper copies are named "wallpaper" plus the extension, then numbered by
            // uniqueFileUri, e.g. wallpaper.png, wallpaper1.png.
            baseName = "wallpaper";
            if (filename != null && !"".equals(filename)) {
                extension=filename.substring(filename.lastIndexOf("."));
            } else {
                extension=".jpg";
            }
        } else if (filename == null || "".equals(filename)) {
            baseName = "image";
            extension=".jpg";
        } else {
            // The asset's own file name is kept as the base name.
            baseName = filename;
        }

        File parent;
        String folder=File.separator+"Elena G. White Citas bonitas";
        // From API 8 the public Pictures directory comes from the platform; older releases build
        // the same Pictures path by hand, and both end in the same subfolder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            parent=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),folder);
        } else {
            parent = new File(Environment.getExternalStorageDirectory()+
                File.separator+"Pictures"+
                File.separator+"Elena G. White Citas bonitas");
        }
        // If the folder cannot be created, opening the target in copyAsset throws IOException and
        // the method returns null.
        parent.mkdirs();
        File to = null;
        String name=null;
        if (parent!=null) {
            name=parent.getAbsolutePath();
        }
        if (name!=null) {
            name=uniqueFileUri(name,baseName,extension);
        }
        if (name!=null) {
            uri=Uri.parse(name);
            if (uri!=null) {
                to=new File(uri.getPath());
            }
        }
        if (to!=null) {
            try {
                AssetFileDescriptor asset =
                    getResources().getAssets().openFd(path);
                copyAsset(asset, to);
                // The media scanner broadcast makes the new file visible to gallery and picker
                // apps.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            } catch (IOException e) {
                e.printStackTrace();
                // Deletes any partially written copy so a failed attempt leaves no broken image
                // behind.
                to.delete();
                return null;
            }
            return uri;
        } else {
            return null;
        }
    }

    private static String uniqueFileUri(final String outputDirectory,
                                        final String imageName,
                                        final String suffix) {
        int count = 0;
        String imageNameVariation = imageName + suffix;
        File dir = new File(outputDirectory);
        File containingDirPlusFile = new File(dir, imageNameVariation);
        while (containingDirPlusFile!=null && containingDirPlusFile.exists()) {
            imageNameVariation = imageName + ++count + suffix;
            containingDirPlusFile = new File(dir, imageNameVariation);
        }
        return "file://"+outputDirectory+File.separator+imageNameVariation;
    }

    private String getPhotoPath(final int position) {
        String path;
        String[] files=
            getResources().getStringArray(R.array.Gallery156805_photo_files);
        // Out-of-range positions and empty entries both give "", which every caller checks before
        // touching the assets.
        if (position>=0 && position<files.length && !"".equals(files[position])) {
            String prefix=
                "Gallery156805/gallery_816117_472066_156805/";
            path=prefix+files[position];
        } else {
            path="";
        }
        return path;
    }

    private void setAsWallpaper(final int position) {
        // The direct WallpaperManager path runs only below API 9 when WallpaperHelper does not
        // prefer the chooser; all other cases save the image and offer it to other apps.
        if (wallpaperAllowed &&
            (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD &&
            !WallpaperHelper.isSetAsChooserPreferred())) {
            String path = getPhotoPath(position);
            if (path != "") {
                try {
                    // Set before setStream so the ACTION_WALLPAPER_CHANGED broadcast that follows
                    // finds the flag and shows the success toast.
                    wallpaperPending = true;
                    InputStream is = getResources().getAssets().open(path);
                    try {
                        WallpaperManager.getInstance(this).setStream(is);
                    } finally {
                        is.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper,
                        Toast.LENGTH_LONG).show();
                }
            }
        } else if (wallpaperAllowed) {
            // Save the image, register it in the Media Store and offer it
            // to the apps that can use it, e.g. as wallpaper.
            final String path = getPhotoPath(position);
            if (path!="") {
                // wallpaperAllowed is true in this branch, so the saved copy gets the "wallpaper"
                // base name.
                final Uri imageUri = saveImage(position, wallpaperAllowed);
                if (imageUri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper,
                        Toast.LENGTH_LONG).show();
                    return;
                }
                Uri uri = null;
                File file = new File(imageUri.getPath());
                String filePath = file.getAbsolutePath();
                // Looks the saved file up by its path in the DATA column so an existing MediaStore
                // row is reused instead of a second one being inserted.
                Cursor cursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID},
                    MediaStore.Images.Media.DATA + "=? ",
                    new String[]{filePath},
                    null);
                if (cursor != null && cursor.moveToFirst()) {
                    // Image already exists in Media Store.
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    // Builds the content URI from the row id, e.g. id 42 gives the external images
                    // URI followed by "/42".
                    uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        String.valueOf(id));
                } else if (file!=null && file.exists()) {
                    // Add image to Media Store.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, filePath);
                    uri = getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        values);
                }
                if (cursor != null) {
                    cursor.close();
                }
                if (uri != null) {
                    // ATTACH_DATA with an image type lets the user pick an app that uses the
                    // image, such as a wallpaper picker; the flags grant that app read and write
                    // access to the content URI.
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Intent chooser =
                        Intent.createChooser(intent,
                            getString(R.string.set_as_chooser_title));
                    // The chooser is started as a new task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    } catch (final ActivityNotFoundException e) {
                        // No activity handles the attach request.
                        if (WallpaperHelper.hasWallpaperFallback()) {
                            WallpaperHelper.showWallpaperFallback(this);
                        } else {
                            try {
                                if (path != "") {
                                    try {
                                        wallpaperPending = true;
                                        InputStream is = getResources().getAssets().open(path);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(is);
                                        } finally {
                                            is.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException ioException) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                            Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                                // Ignored.
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Listens for ACTION_WALLPAPER_CHANGED; it toasts only when this activity started the change,
     * then clears the flag so later changes stay silent.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context,
                                    final Intent intent) {
            if (wallpaperPending) {
                wallpaperPending = false;
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                    Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns null when sharing is off or the share intent could not be built; both callers skip
     * startActivity in that case.
     */
    private Intent createShareChooser(int position) {
        if (shareAllowed) {
            Intent intent = createShareIntent(position);
            Intent chooser = null;
            if (intent != null) {
                chooser = Intent.createChooser(intent,
                    getString(R.string.share_using));
            }
            return chooser;
        } else {
            return null;
        }
    }

    /**
     * Copies the asset into the app's private files directory under a name made of the current
     * millisecond count and the original extension, then attaches a file provider URI to an
     * ACTION_SEND intent; any failure returns null.
     */
    private Intent createShareIntent(int position) {
        if (shareAllowed) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            String path = getPhotoPath(position);
            if (path!="") {
                String extension = path.substring(path.lastIndexOf("."));
                String filename = System.currentTimeMillis() + extension;
                File file = new File(getFilesDir(), filename);
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    is = getAssets().open(path);
                    int size = 1024;
                    byte[] buffer = new byte[size];
                    fos = new
                        FileOutputStream(file);
                    int count;
                    // Reads up to 1 KB at a time; the loop ends when read returns -1 at the end of
                    // the asset.
                    while ((count=is.read(buffer,0,size))>0) {
                        fos.write(buffer, 0, count);
                    }
                    // The streams are closed before the URI is made so the copy is complete when
                    // shared; the finally block closes them again, which also covers the failure
                    // path.
                    fos.close();
                    is.close();

                    // The authority is the package name plus ".provider", which has to match a
                    // file provider declared for this app for getUriForFile to succeed.
                    Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(),
                        getPackageName() + ".provider", file);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                } catch (final Exception e) {
                    // Any exception, including one from the file provider, drops the intent, so no
                    // share happens.
                    shareIntent = null;
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                    }
                }
            } else {
                shareIntent = null;
            }
            return shareIntent;
        } else {
            return null;
        }
    }
}
