/*
 * Displays a gallery's bundled asset photos as a grid of square thumbnails and lets the user open
 * one, set it as the wallpaper or share it. onCreate sizes the cells from the display and gives a
 * RecyclerView a PhotoAdapter. Each ThumbnailViewHolder forwards taps to openPhotoDetail and
 * builds a long-press menu whose item id carries the photo position. onContextItemSelected routes
 * wallpaper requests through a storage permission check into setAsWallpaper, which copies the
 * asset to public Pictures and offers a 'set as' chooser or sets it directly. The
 * wallpaperSetPending flag, shared with WallpaperReceiver, turns the next wallpaper-changed
 * broadcast into a success toast.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery156805 extends AndromoActivity implements PhotoClickListener {
    /**
     * Static, so the nested static ThumbnailViewHolder can read it when deciding whether to
     * register a context menu and add the share entry.
     */
    private static boolean shareEnabled = true;
    /**
     * Evaluated once, when the class is loaded, so the wallpaper menu entry and setAsWallpaper
     * both follow a single decision for the life of the process.
     */
    private static boolean wallpaperEnabled = !WallpaperSupport.isWallpaperDisabled();
    /**
     * Shared by every instance; isParentReachable asks it whether up-navigation to a parent screen
     * is possible.
     */
    private static AndromoActivity.ThemeHelper navigationHelper = new AndromoActivity.ThemeHelper();
    PhotoAdapter photoAdapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * -1 means not yet read; onCreate loads it from SettingsHelper only while it still holds that
     * value.
     */
    int layoutSetting = -1;
    /**
     * Set to 2 before a permission request so that onRequestPermissionsResult's case 2 recognises
     * the answer.
     */
    int storagePermissionRequestCode;
    private int lastLayoutSetting = -1;
    /**
     * Remembers which photo asked for the wallpaper, because the permission result arrives later
     * in a separate callback.
     */
    private int selectedPosition;
    /**
     * Raised just before a direct WallpaperManager.setStream call and cleared on failure or after
     * the success toast, so only a change this screen started is announced.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Both sizes stay 0 until onCreate computes them from the display, and the adapter receives
     * the computed thumbnail size in pixels.
     */
    private int thumbnailSize = 0;
    private int spanCount = 0;
    // 0 = linear list, 1 = grid
    private int layoutType = 1;

    /**
     * Copy this photo out of the assets to the public pictures folder on the device
     * and notify the media scanner that a new photo is available.
     *
     * @param position The position of the item whose asset should be copied.
     * @param isWallpaper Whether the copy should be named as a wallpaper.
     * @return Uri of the item after copying out, or null if there is no photo or the copy fails.
     */
    private Uri copyPhotoToGallery(int position, boolean isWallpaper) {
        // Asset-relative path such as "Gallery156805/gallery_816117_472066_156805/sunset.jpg", or
        // "" when the array entry for this position is empty.
        String fileLocation = getPhotoPath(position);
        Uri fileUri = null;
        File file = null;

        // Ensure we have a valid file name.
        if ((fileLocation != "") && ((fileUri = Uri.parse(fileLocation)) != null)) {
            // The extension is taken from the last dot, so "sunset.jpg" yields the name
            // "sunset.jpg" and the extension ".jpg".
            String fileName = fileUri.getLastPathSegment(), extension = fileName.substring(fileName.lastIndexOf("."));

            // Wallpaper copies are renamed while keeping their extension, so "sunset.png" becomes
            // "wallpaper.png", and uniqueFileUri may turn that into "wallpaper1.png" if the name
            // is already taken.
            if (isWallpaper) {
                if ((fileName != null) && !"".equals(fileName)) {
                    extension = fileName.substring(fileName.lastIndexOf("."));
                    fileName = "wallpaper";
                } else {
                    fileName = "wallpaper";
                    extension = ".jpg";
                }
            } else if ((fileName == null) || "".equals(fileName)) {
                fileName = "image";
                extension = ".jpg";
            }

            File albumStorageDir = null;
            // From API 8 onward the system's public Pictures directory is used; older devices
            // build the same Pictures path by hand under the external storage root. Both place the
            // copy in the app's own album folder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                albumStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator
                        + "Elena G. White Citas bonitas");
            } else {
                albumStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator
                        + "Elena G. White Citas bonitas");
            }

            // Creates the album folder, and any missing parent folders, the first time a photo is
            // copied out.
            if (!albumStorageDir.exists()) {
                albumStorageDir.mkdirs();
            }

            String albumStorageDirPath = albumStorageDir.getAbsolutePath();
            String filePath = null;
            if (albumStorageDirPath != null) {
                filePath = uniqueFileUri(albumStorageDirPath, fileName, extension);
            }
            if (filePath != null) {
                fileUri = Uri.parse(filePath);
                if (fileUri != null) {
                    file = new File(fileUri.getPath());
                }
            } else {
                fileUri = null;
            }

            // Create file if we have a pointer to one
            if (file != null) {
                // A failed copy is logged, its partial file removed, and null returned.
                try {
                    // openFd reads the photo straight from the APK assets; it throws a
                    // FileNotFoundException, which is an IOException, if the asset is missing or
                    // cannot be opened as a descriptor, and that is handled by the catch below.
                    AssetFileDescriptor afd = getResources().getAssets().openFd(fileLocation);
                    copyAssetToFile(afd, file);
                    // Asks the media scanner to index the new file so that gallery apps and
                    // MediaStore can see it; setAsWallpaper later looks the file up in MediaStore
                    // by its path.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                    sendBroadcast(intent);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    file.delete();
                    return null;
                }
            }
        }

        return fileUri;
    }

    /**
     * Given a directory and filename, return a unique full path that does not yet exist.
     *
     * @param directory File directory.
     * @param filename  Name of file.
     * @param extension File extension to be appended to the filename.
     * @return Unique full path URI.
     */
    private static String uniqueFileUri(String directory, String filename, String extension) {
        String returnUri = null;
        String fullName = filename + extension;
        File uniqueFile = new File(directory, fullName);
        int i = 0;

        while (uniqueFile.exists()) {
            fullName = filename + (++i) + extension;
            uniqueFile = new File(directory, fullName);
        }

        returnUri = "file://" + directory + File.separator + fullName;

        return returnUri;
    }

    /**
     * Copy an ASSET file to a writable location on disk. This method is used to copy
     * photos out of assets so that they can be shared.
     *
     * @param fd       A open assets file descriptor.
     * @param destFile A file destination.
     * @throws java.io.IOException
     */
    private static void copyAssetToFile(AssetFileDescriptor fd, File destFile) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new BufferedInputStream(fd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(destFile));
            // Copies in 8 KB chunks; read returns -1 at end of stream, and length can be smaller
            // than the buffer on the last chunk, hence write with an explicit length.
            byte[] buffer = new byte[8192];
            int length;
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            // Closing the buffered output stream flushes its remaining bytes to disk, so a failure
            // here means the copy is incomplete and is rethrown for the caller, which deletes the
            // partial file.
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException ex2) {
                ex2.printStackTrace();
                throw ex2;
            }
        }
    }

    /**
     * Get the asset path of the photo item addressed in the backing
     * resource array, if any.
     *
     * @param position The photo item.
     * @return Asset path to photo file, or an empty string.
     */
    private String getPhotoPath(int position) {
        // The position comes from the thumbnail grid, which is built from a different array, so
        // this array needs an entry at every thumbnail position; an index past its end throws
        // ArrayIndexOutOfBoundsException.
        String[] photos = this.getResources().getStringArray(R.array.Gallery156805_photo_files);
        String ret = "";

        if (!"".equals(photos[position])) {
            // The folder prefix makes the entry a path relative to the assets root, usable both
            // with AssetManager.open and openFd and inside the share provider URI.
            ret = "Gallery156805/gallery_816117_472066_156805/" + photos[position];
        }

        return ret;
    }

    /**
     * Set the selected photo as the device wallpaper.
     *
     * On old devices the wallpaper is set directly from the asset. Otherwise the photo
     * is copied to public storage and the system's 'attach data to' chooser is shown
     * for it. If no chooser is available, the wallpaper is set directly.
     *
     * @param position The photo item.
     */
    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            // The direct setStream route is taken only below API 9 and only when WallpaperHelper
            // does not prefer the chooser; every other case falls through to the copy-and-chooser
            // route below.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperHelper.isSetAsChooserPreferred()) {
                // Set wallpaper using the API 7 approach
                String fileLocation = getPhotoPath(position);

                if (fileLocation != "") {
                    try {
                        // The flag is set before setStream so that the wallpaper-changed broadcast
                        // finds it raised and WallpaperReceiver shows the success toast.
                        wallpaperSetPending = true;
                        InputStream is = getResources().getAssets().open(fileLocation);
                        try {
                            WallpaperManager.getInstance(this).setStream(is);
                        } finally {
                            is.close();
                        }
                        this.getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // Lowered again on failure, so a later wallpaper change made elsewhere is
                        // not reported as a success.
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                // Returns so that the chooser route below is not also run after a direct set.
                return;
            }

            if (wallpaperEnabled) {
                String fileLocation = getPhotoPath(position);
                if (fileLocation != "") {

                    // Copy the starting file to a place on public storage
                    Uri fileUri = copyPhotoToGallery(position, wallpaperEnabled);
                    if (fileUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Get this file's URI or create a new one
                    File rawWallpaperFile = new File(fileUri.getPath());
                    String filePath = rawWallpaperFile.getAbsolutePath();
                    Uri photoUri = null;
                    // Looks for the MediaStore row whose DATA column equals the copy's absolute
                    // path. The scanner broadcast sent during the copy may not have finished yet,
                    // so when no row is found but the file exists, a row is inserted directly to
                    // obtain a content URI.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
                    if ((cursor != null) && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (rawWallpaperFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    // Closed whichever branch ran, including when the query matched nothing.
                    if (cursor != null) {
                        cursor.close();
                    }

                    // Invoke the photo chooser menu.
                    if (photoUri != null) {
                        // ACTION_ATTACH_DATA with an image content URI lets the user pick a 'set
                        // as' target such as the system wallpaper picker; the grant flags let the
                        // chosen app open that MediaStore URI.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(photoUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK makes the chooser start as its own task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        this.getActivityTitleForAnalytics();

                        try {
                            // ActivityNotFoundException means nothing on the device handles the
                            // chooser; WallpaperHelper's fallback is used if it has one, otherwise
                            // the asset is written directly with setStream, with the same
                            // pending-flag handling as the older-device route.
                            startActivity(chooser);
                        } catch (ActivityNotFoundException ex) {
                            if (WallpaperHelper.hasWallpaperFallback()) {
                                WallpaperHelper.showWallpaperFallback(this);
                            } else {
                                try {
                                    if (fileLocation != "") {
                                        // Set wallpaper using the API 7 approach
                                        try {
                                            wallpaperSetPending = true;
                                            InputStream is = getResources().getAssets().open(fileLocation);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(is);
                                            } finally {
                                                is.close();
                                            }
                                            this.getActivityTitleForAnalytics();
                                        } catch (IOException e) {
                                            wallpaperSetPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException ex2) {
                                    ;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Resolves the detail activity by class name and passes the tapped position as
     * "index_position". CLEAR_TOP brings back an existing instance from the back stack instead of
     * stacking a new one; if the class cannot be found, the tap does nothing.
     */
    @Override
    public final void openPhotoDetail(int position) {
        // Figure out the next activity type to open.
        try {
            Class<?> itemClass = Class.forName("elena.white.citas.Gallery156805_Content");
            Intent i = new Intent(this, itemClass);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("index_position", position);
            Navigator.startActivity(this, i);
        } catch (ClassNotFoundException ex) {
            ;
        }
    }

    /**
     * The title string for this screen, also used by setToolbarTitle in onCreate.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery156805_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * The parent screen class names used for up navigation come from a shared resource array.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Parent reachability is decided by the shared ThemeHelper for the "material" style.
     */
    @Override
    protected boolean isParentReachable() {
        return navigationHelper.canNavigateToParent(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Items added in onCreateContextMenu carry the photo position as the item id and the action as
     * the group id: 1 for wallpaper, 3 for share.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();

        // NO_POSITION is -1, the value getAdapterPosition reports for a holder without a bound
        // position; such items are left to the superclass.
        if (position != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        // The request code and position are stored before any permission request,
                        // because the answer arrives in onRequestPermissionsResult, which resumes
                        // with selectedPosition.
                        storagePermissionRequestCode = 2;
                        selectedPosition = position;

                        // Writing the copy to public Pictures needs WRITE_EXTERNAL_STORAGE, so the
                        // wallpaper action waits until it is granted.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // After an earlier denial, an explanation dialog is shown first; only
                            // its OK button requests the permission, and Cancel leaves the
                            // wallpaper unset.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                final String message = getString(R.string.file_save_permission_request);
                                final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    public final void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery156805.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        storagePermissionRequestCode);
                                                break;
                                        }
                                    }
                                };

                                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener).create().show();
                            } else {
                                // Uses the literal 2, which is the same value stored in
                                // storagePermissionRequestCode above.
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                        } else {
                            // The permission is already held, so the wallpaper is set straight
                            // away.
                            setAsWallpaper(position);
                        }
                    }
                    break;

                // No item created in this class uses group 2, so such an item is consumed without
                // action.
                case 2:
                    break;

                case 3:
                    if (shareEnabled) {
                        // Sharing sends a content URI built from the asset path to the app's file
                        // asset provider, so no copy to storage is made; the type is declared as
                        // JPEG.
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("image/jpeg");
                        String fileLocation = getPhotoPath(position);

                        if (fileLocation != "") {
                            i.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://elena.white.citas.provider.FileAssetProvider/" + fileLocation));
                            i = Intent.createChooser(i, getString(R.string.share_using));
                        } else {
                            i = null;
                        }

                        if (i != null) {
                            startActivity(i);
                        }
                    }
                    break;

                default:
                    // Unknown groups go to the superclass, whose result is returned instead of
                    // true.
                    return super.onContextItemSelected(item);
            }

            return true;
        }
        else
            return super.onContextItemSelected(item);
    }

    /**
     * Initialize activity.
     *
     * @param savedInstanceState Saved activity states.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Listens for ACTION_WALLPAPER_CHANGED so that a successful direct set can be confirmed to
        // the user.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(wallpaperReceiver, filter);

        if (layoutSetting == -1) {
            layoutSetting = SettingsHelper.getLayoutSetting(this);
        }

        this.setToolbarTitle(R.string.Gallery156805_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            // Adjust cell size on the fly.
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Cells start at a third of the shorter side, and spanCount is then rounded up so that
            // whole cells fill the width. For 1080x1920: min(360, 640) is 360, 1080 / 360 is
            // exactly 3, and the size stays 360. For 1000x1600: the size is 333, 1000 / 333 gives
            // 3, and 3 < 3.003 raises it to 4, so the size becomes 1000 / 4 = 250.
            this.thumbnailSize = Math.min((display.getWidth() / 3), (display.getHeight() / 3));
            this.spanCount = display.getWidth() / this.thumbnailSize;
            if (this.spanCount < ((double) display.getWidth() / this.thumbnailSize))
                this.spanCount++;
            this.thumbnailSize = display.getWidth() / this.spanCount;

            // The RecyclerView's own size does not depend on its item count, so adapter changes do
            // not trigger a full relayout.
            recyclerView.setHasFixedSize(true);

            // Configure the grid layout.
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;

                case 1:
                    // The grid uses the span count computed above, so each row holds spanCount
                    // cells of thumbnailSize pixels.
                    layoutManager = new GridLayoutManager(this, this.spanCount);
                    break;

                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            // Configure the caching adapter and adjust image
            // thumbnail size as needed.
            photoAdapter = new PhotoAdapter(this, this.thumbnailSize, this);

            // Spacing between cells is added only in grid mode, with 4.0f as the spacing value.
            if (this.layoutType == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }

            recyclerView.setAdapter(photoAdapter);
        }

        // Obtain references to ad control.
        LinearLayout adcontrol = findViewById(R.id.contentAdLayout);
        // The ad container is passed to AdLoader.loadAd here, and again in onDelayedAdLoad.
        AdLoader.loadAd(this, adcontrol);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Obtain references to ad control.
        LinearLayout adcontrol = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adcontrol);
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in onCreate; a receiver still registered when the
        // activity is destroyed is reported by Android as leaked.
        super.onDestroy();

        this.unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Case 2 matches storagePermissionRequestCode. A cancelled request has empty arrays, and a
     * denial leaves the wallpaper unset without any message; other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // Continues the wallpaper action with the position saved before the request.
                    setAsWallpaper(selectedPosition);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Supplies photo_index_main, whose recycler and contentAdLayout views are looked up in
     * onCreate.
     */
    @Override
    protected void setContentView() {
        this.setContentView(R.layout.photo_index_main);
    }

    /**
     * Photo index custom adapter for random access to image resources.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private CaptionManager imageCache = null;
        /**
         * Thumbnails come from photo_index_files, while getPhotoPath reads photo_files; both are
         * indexed by the same adapter position.
         */
        int fileArrayResId = R.array.Gallery156805_photo_index_files;
        Resources resources;
        String[] photoFiles;
        private int thumbnailSize;
        private PhotoClickListener clickListener;

        public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener clickListener) {
            this.inflater = LayoutInflater.from(context);

            // The drawable cache is obtained through CaptionManager.getInstance with the adapter's
            // context.
            imageCache = CaptionManager.getInstance(context);
            this.resources = context.getResources();
            photoFiles = resources.getStringArray(this.fileArrayResId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        /**
         * Return the number of items in our photo file array.
         *
         * @return Number of photos in array.
         */
        @Override
        public final int getItemCount() {
            // The item count is the length of the thumbnail array, so getPhotoPath is only called
            // with positions below it.
            return photoFiles.length;
        }

        /**
         * Load a photo thumbnail from the image cache and bind it to the photo view.
         *
         * @param viewHolder The ThumbnailViewHolder object at the position.
         * @param position   The position in the photo file array for which to get a bound item.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The cast holds because onCreateViewHolder creates only ThumbnailViewHolder
            // instances.
            final ThumbnailViewHolder thumbnailViewHolder = (ThumbnailViewHolder) viewHolder;

            if ((thumbnailViewHolder != null) && (thumbnailViewHolder.thumbnail != null)) {
                final String assetLocation = "Gallery156805/gallery_816117_472066_156805/" + photoFiles[position];
                ImageLoadCallback callback = new ImageLoadCallback(thumbnailViewHolder.thumbnail, assetLocation);

                // Place cached asset into image view.
                thumbnailViewHolder.thumbnail.setTag(assetLocation);
                // The tag records which asset the view is waiting for. When the cache returns a
                // drawable at once, it is shown and the tag cleared; otherwise the drawable is
                // left to the callback created above.
                BitmapDrawable bitmap = imageCache.loadDrawable(assetLocation, callback);
                if (bitmap != null) {
                    thumbnailViewHolder.thumbnail.setImageDrawable(bitmap);
                    thumbnailViewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent for layout params but not attached, because RecyclerView
            // attaches item views itself.
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailViewHolder(view, this.thumbnailSize, this.clickListener);
        }

        /**
         * ViewHolder for our photo thumbnail image cells...
         */
        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            public ThumbnailViewHolder(View v, int thumbnailSize, PhotoClickListener clickListener) {
                super(v);

                // open the photo when a list item is clicked
                this.clickListener = clickListener;
                v.setOnClickListener(this);

                // A long-press menu is registered only if at least one of its actions is enabled,
                // so with both off a long press shows nothing.
                if (wallpaperEnabled || shareEnabled) {
                    v.setOnCreateContextMenuListener(this);
                }

                // Set image size dynamically.
                this.thumbnail = v.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    // Forces a square cell of the computed size; LinearLayout.LayoutParams assumes
                    // the thumbnail's parent in index_grid_entry is a LinearLayout.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View v) {
                if (this.clickListener != null) {
                    // The current adapter position is passed to openPhotoDetail as it is.
                    int position = getAdapterPosition();
                    clickListener.openPhotoDetail(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each item's id and the group selects the action, which is
                // how onContextItemSelected knows which photo and action were chosen.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * An inner class, so it reads and clears the activity's pending flag; any wallpaper change
     * that arrives while the flag is raised is treated as this screen's own and confirmed with a
     * toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }
}
