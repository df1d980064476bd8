/*
 * Shows a swipeable gallery of photos bundled as app assets; each page is a viewer fragment that
 * the inner pager adapter builds from three parallel resource arrays of file names, titles and
 * captions. Sharing copies the current asset into private storage and offers it through a chooser
 * with a file-provider URI. Setting a wallpaper first checks external-storage write permission,
 * then either streams the asset straight to the wallpaper service or saves a copy under Pictures
 * and offers it to other apps. One caption-visibility flag is pushed to live fragments, saved
 * across recreation and handed to new fragments. A receiver registered in onCreate and
 * unregistered in onDestroy reports a wallpaper change only while a set is pending.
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
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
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

public class Gallery156814_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so every instance shares it; here it only decides whether parent navigation is
     * offered.
     */
    private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager photoPager;
    int selectedIndex = -1;
    /**
     * When true, onCreate moves the pager to the page given by the "index_position" intent extra.
     */
    private boolean useIntentIndex = true;
    private int permissionRequestCode;
    /**
     * Evaluated once when the activity is constructed; gates the wallpaper menu items, the context
     * entry and both wallpaper paths.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    /**
     * Kept in a final field so that onDestroy unregisters the same instance that onCreate
     * registered.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set to true just before a direct stream set and cleared on failure or by the receiver, so
     * that the success toast belongs to one attempt.
     */
    private boolean wallpaperPending = false;
    /**
     * Starts from captionsEnabled. onCreate overwrites it from saved state (absent key means
     * true), and the captions menu item toggles it.
     */
    private boolean captionsVisible = captionsEnabled;
    private CaptionManager captionManager = null;

    private Uri saveImageToPictures(int index, boolean isWallpaperMode) {
        String sourceUrl = getPhotoAssetPath(index);
        if (sourceUrl != "") {
            Uri image = Uri.parse(sourceUrl);
            if (image != null) {

                File file = null;
                Uri fileUri = null;
                String fileName = image.getLastPathSegment();

                // The extension keeps its leading dot, for example "photo.jpg" gives ".jpg".
                String extension = fileName.substring(fileName.lastIndexOf("."));
                if (isWallpaperMode) {
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        extension = ".jpg";
                        fileName = "wallpaper";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        extension = ".jpg";
                        fileName = "image";
                    }
                }

                String pictureDirectoryPath = "";

                File pictureDirectory = null;
                // Chooses the public Pictures directory through the platform call where it is
                // available, and otherwise builds the same path by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    pictureDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Elena G. White Citas bonitas");
                } else {
                    pictureDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Elena G. White Citas bonitas");
                }
                // Creates the folder on first use, so that the unique-name probe and the copy have
                // a directory to work in.
                if (!pictureDirectory.exists()) {
                    pictureDirectory.mkdirs();
                }
                pictureDirectoryPath = pictureDirectory.getAbsolutePath();
                if (pictureDirectoryPath != null) {
                    pictureDirectoryPath = buildUniqueFileUrl(pictureDirectoryPath, fileName, extension);

                }

                if (pictureDirectoryPath != null) {
                    fileUri = Uri.parse(pictureDirectoryPath);
                    if (fileUri != null) {
                        file = new File(fileUri.getPath());
                    }
                }

                if (file != null) {
                    try {
                        // The path here is relative to the assets folder. openFd works only for
                        // assets stored uncompressed; otherwise it throws an IOException subtype,
                        // which is handled below.
                        AssetFileDescriptor assetFd = getResources().getAssets().openFd(sourceUrl);
                        copyAssetToFile(assetFd, file);
                        // The scan lets gallery apps see the new file and lets the later
                        // MediaStore lookup by path find its row.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    } catch (IOException e) {
                        // A failed copy is logged, its partial file removed, and no URI returned.
                        e.printStackTrace();
                        file.delete();
                        return null;
                    }
                }
                return fileUri;
            }
        }
        return null;
    }

    private static String buildUniqueFileUrl(String destinationDir, String baseFileName, String extension) {

        String fileName = baseFileName + extension;
        int count = 0;
        File f = new File(destinationDir, fileName);
        while (f.exists()) {
            count++;
            fileName = baseFileName + count + extension;
            f = new File(destinationDir, fileName);
        }
        return "file://" + destinationDir + File.separator + fileName;
    }

    /**
     * If the write permission is already granted, sets the wallpaper from the current page at
     * once. Otherwise it requests the permission with code 2, first showing a rationale dialog
     * when the platform asks for one. The grant arrives in onRequestPermissionsResult, which
     * resumes the set. Cancel in the dialog, or a denial, does nothing.
     */
    private void requestWallpaperPermission() {
        // The dialog's OK button reads this field; onRequestPermissionsResult matches the literal
        // 2.
        permissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String msg = getString(R.string.file_save_permission_request);

                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int button) {
                        switch (button) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery156814_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };
                android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
                dialogBuilder.setMessage(msg).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            setWallpaperFromAsset(photoPager.getCurrentItem());
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery156814_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // Maps each unpinned detail style to its pinned counterpart and returns any other style
        // unchanged.
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return themeHelper.canNavigateToParent(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Both the current page and the next one can be on screen during a drag, so both get the
        // current caption state. A position past the last page is dropped by the range check in
        // updateCaptionState.
        updateCaptionState(position, captionsVisible, false);
        updateCaptionState(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Once a page is settled, the pager's pending item no longer applies.
        photoPager.pendingItem = null;
        updateCaptionState(position, captionsVisible, false);
    }

    /**
     * Group ids match onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2 is consumed
     * without action. Handled groups return true even when their feature is disabled.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent;
        int idx = photoPager.getCurrentItem();
        if (idx != -1) {
            switch (item.getGroupId()) {
                case 3: {
                    if (shareEnabled) {
                        intent = createShareChooser(idx);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    return true;
                }
                case 1: {
                    if (wallpaperEnabled) {
                        requestWallpaperPermission();
                    }
                    return true;
                }
                case 2: {

                    return true;
                }
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery156814_activity_title);
        // The saved flag wins on recreation, and a missing key counts as visible. On a fresh start
        // the configured default applies.
        captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;
        captionManager = CaptionManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; the receiver listens for wallpaper changes
        // made by any app.
        registerReceiver(wallpaperReceiver, intentFilter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        photoPager = findViewById(R.id.pager);

        // Converts 16dp to pixels for the gap between pages, for example 32 px at a density of
        // 2.0.
        int pgMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        photoPager.setPageMargin(pgMargin);
        // The adapter must be attached before setCurrentItem so that the requested index has pages
        // to land on.
        photoPager.setAdapter(pagerAdapter);
        photoPager.setOnPageChangeListener(this);
        if (useIntentIndex) {
            Bundle activityParams = getIntent().getExtras();
            // A missing extra gives -1, which leaves the pager on its first page.
            int index = (activityParams != null) ? activityParams.getInt("index_position", -1) : -1;
            if (index != -1) {
                // Passing false jumps without the scroll animation.
                photoPager.setCurrentItem(index, false);
            }
        }
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // The same load runs again from onDelayedAdLoad.
        AdLoader.loadAd(this, adLayout, AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // These group ids are the ones onContextItemSelected switches on.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items for disabled features are removed from the inflated menu. Share is added in code
        // under R.id.share and shown in the toolbar when there is room.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);

            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.set_as_wallpaper: {
                requestWallpaperPermission();
                result = true;
                break;
            }
            case R.id.captions: {
                // The current page is animated. Other fragments that are still alive switch
                // without animation, and fragments created later take the flag from getItem.
                captionsVisible = !captionsVisible;
                int idx = photoPager.getCurrentItem();
                updateCaptionState(idx, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                    // Only touch fragments that are already alive.
                    Fragment cached = null;
                    // A reference is missing for pages never instantiated and may be cleared after
                    // destroyItem or garbage collection; those pages are skipped.
                    WeakReference<Fragment> ref = pagerAdapter.fragmentCache.get(i);
                    if (ref != null) {
                        cached = ref.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                    if (i != idx && fragment != null) {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }
                result = true;
                break;
            }
            case R.id.share: {
                Intent intent = createShareChooser(photoPager.getCurrentItem());
                if (intent != null) {
                    startActivity(intent);
                }
                result = true;
                break;
            }
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 comes from requestWallpaperPermission; a grant resumes the set on whatever page
        // is current now. A denial is silent.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setWallpaperFromAsset(photoPager.getCurrentItem());
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        if (savedState != null) {
            // Read before super so that the flag is ready when the framework restores the views.
            captionsVisible = savedState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Same key that onCreate and onRestoreInstanceState read back.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Builds the asset-relative path from the fixed folder prefix and the file name at index, for
     * example "a.jpg" gives "Gallery156814/gallery_816117_472066_156814/a.jpg". It returns "" for
     * an index out of range or a blank entry, and callers test for "".
     */
    private String getPhotoAssetPath(int index) {
        Resources resources = getResources();
        String[] filenames = resources.getStringArray(R.array.Gallery156814_photo_files);

        String path = "";
        if (index >= 0 && index < filenames.length) {
            if (!"".equals(filenames[index])) {
                path = "Gallery156814/gallery_816117_472066_156814/";
                path += filenames[index];
            }
        }
        return path;
    }

    /**
     * instantiateItem returns the fragment already attached for that position or creates one, so
     * this call can build a page. The range check turns position+1 on the last page into a no-op.
     */
    private void updateCaptionState(int idx, boolean visible, boolean animate) {
        if (idx >= 0 && idx < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(photoPager, idx);
            if (fragment != null) {
                fragment.setCaptionsVisible(visible, animate);
            }
        }
    }

    /**
     * Copies in 8 KB chunks, closes both streams in finally and rethrows any failure to the
     * caller. An exception thrown while closing replaces the one from the copy.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File file) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));
            int len = 0;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Wraps the share intent in a chooser titled with share_using. Returns null when sharing is
     * off or the intent could not be built.
     */
    private Intent createShareChooser(int index) {
        Intent intent;

        if (shareEnabled) {
            intent = createShareIntent(index);
            if (intent != null) {
                intent = Intent.createChooser(intent, getString(R.string.share_using));
            }
        } else {
            intent = null;
        }
        return intent;
    }

    /**
     * Copies the asset into the app's private files directory under a timestamped name that keeps
     * the extension (for example, 1234.jpg). It then shares it as a content URI from the provider
     * with authority package name plus ".provider" and grants read access. Any exception during
     * the copy or URI lookup yields null.
     */
    private Intent createShareIntent(int index) {
        Intent shareIntent = null;
        if (shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String path = getPhotoAssetPath(index);
            if (path != "") {
                String fileName = path.substring(path.lastIndexOf("."));
                fileName = System.currentTimeMillis() + fileName;
                File file = new File(getFilesDir(), fileName);
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    in = getAssets().open(path);
                    byte[] buffer = new byte[1024];
                    int readCount = 0;
                    out = new FileOutputStream(file);
                    // Reads in 1 KB chunks; a read count of zero or -1 ends the loop.
                    while ((readCount = in.read(buffer, 0, 1024)) > 0) {
                        out.write(buffer, 0, readCount);
                    }
                    // Closing here flushes the copy before the provider URI is made. The finally
                    // block closes the streams again, which has no effect on already-closed file
                    // streams.
                    out.close();
                    in.close();
                    Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                } catch (Exception e) {
                    shareIntent = null;
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                    }
                }
            } else {
                shareIntent = null;
            }
        }
        return shareIntent;
    }

    /**
     * Sets the wallpaper from the asset at index in one of two ways. Below Gingerbread, unless the
     * chooser is preferred, it writes the asset stream straight to the wallpaper service.
     * Otherwise it saves a copy to Pictures, resolves a media-store URI for it and offers an
     * attach-data chooser. Failures show the failed_to_set_wallpaper toast.
     */
    private void setWallpaperFromAsset(int index) {
        Uri wallpaperImageUrl = null;
        if (wallpaperEnabled) {
            String path = null;
            // The direct path applies only below Gingerbread and only when the chooser is not
            // preferred.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD &&
                    !WallpaperHelper.isSetAsChooserPreferred()) {
                // Older platforms: set the wallpaper directly from the asset stream.
                path = getPhotoAssetPath(index);
                if (path != "") {
                    try {
                        // Set before setStream so that the wallpaper-changed broadcast shows the
                        // success toast.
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
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // Save a copy to Pictures and let the user pick an app to apply it.
                if (wallpaperEnabled) {
                    path = getPhotoAssetPath(index);
                    if (path != "") {
                        // wallpaperEnabled is true on this path, so the copy is saved as
                        // "wallpaper" plus a counter and extension.
                        wallpaperImageUrl = saveImageToPictures(index, wallpaperEnabled);
                        if (wallpaperImageUrl == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        File wallpaperImage = new File(wallpaperImageUrl.getPath());
                        String imagePath = wallpaperImage.getAbsolutePath();
                        // Looks up an existing media-store row whose data path equals the saved
                        // file, in order to share a content URI instead of a file URI.
                        Cursor c = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ",
                                new String[]{imagePath}, null
                        );
                        if (c != null && c.moveToFirst()) {
                            final int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                            // For example, row id 42 gives EXTERNAL_CONTENT_URI with "/42"
                            // appended.
                            wallpaperImageUrl = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (wallpaperImage.exists()) {
                            // If the scanner has not indexed the file yet, a row is inserted for
                            // its path. If the file is gone, the URI becomes null and nothing is
                            // offered.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.ImageColumns.DATA, imagePath);

                            wallpaperImageUrl = getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        } else {
                            wallpaperImageUrl = null;
                        }
                        if (c != null) {
                            c.close();
                        }

                        if (wallpaperImageUrl != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(wallpaperImageUrl, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // Lets the app chosen from the list read, and write, the image through
                            // that URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK lets the chooser start as its own task.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();
                            try {
                                // ActivityNotFoundException is raised when nothing can handle the
                                // chooser; it is caught below.
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException e) {
                                // No app can take the image: fall back to setting the stream directly.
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
                                            } catch (IOException e1) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException npe) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps each position to a weak reference to the fragment last instantiated there. Caption
         * toggles can reach live pages through it without keeping destroyed ones in memory.
         */
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The map entry stays, with a cleared referent, until the position is instantiated
            // again.
            WeakReference<Fragment> ref = fragmentCache.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public final int getCount() {
            // Read from resources on every call, so the count follows the file-names array.
            return getResources().getStringArray(R.array.Gallery156814_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment f = null;
            Resources resources = getResources();
            if (resources != null) {
                String[] filenames = resources.getStringArray(R.array.Gallery156814_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery156814_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery156814_photo_captions);
                if (filenames != null && titles != null && captions != null) {
                    String path = "Gallery156814/gallery_816117_472066_156814/";
                    // The three arrays are indexed by the same position, so they must be at least
                    // as long as the file-names array. The caption flag is captured at creation
                    // time.
                    f = PhotoViewerFragment.newInstance(path + filenames[position], titles[position], captions[position], captionsVisible, captionManager);
                }
            }
            return f;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // Super returns either the fragment already restored for this position or a new one
            // from getItem; any older reference is cleared and replaced.
            Object object = super.instantiateItem(container, position);
            if (object != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) object;
                WeakReference<Fragment> ref = fragmentCache.get(position);
                if (ref != null) {
                    ref.clear();
                }
                fragmentCache.put(position, new WeakReference<Fragment>(fragment));
            }
            return object;
        }
    }

    /**
     * The system delivers the wallpaper-changed broadcast for changes from any source. Resetting
     * the flag after the toast keeps later changes made elsewhere silent.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only show the toast if we just set the wallpaper.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
