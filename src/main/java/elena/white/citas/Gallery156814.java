/*
 * Shows a grid of photo thumbnails read from app assets, opens a detail screen on tap, and offers
 * a long-press menu to set a photo as wallpaper or share it. onCreate builds a RecyclerView whose
 * GalleryAdapter loads thumbnails through CaptionManager, and each ThumbnailHolder reports taps to
 * openPhotoDetail and builds the context menu. onContextItemSelected decodes the menu item,
 * securing storage permission before setAsWallpaper, with onRequestPermissionsResult resuming via
 * pendingPosition. Setting a wallpaper either streams the asset to WallpaperManager or copies it
 * to the public Pictures folder and offers it to other apps, while WallpaperReceiver toasts
 * success only while wallpaperPending is set.
 */
package elena.white.citas;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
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

public class Gallery156814 extends AndromoActivity implements PhotoClickListener {

    /**
     * Request code used by the rationale dialog; onContextItemSelected sets it to 2 so the answer
     * reaches the case 2 branch of onRequestPermissionsResult.
     */
    int pendingRequestCode;
    /**
     * -1 means no layout setting has been read yet.
     */
    int layoutSetting = -1;
    /**
     * onRequestPermissionsResult gets no menu item, so this field is its only source for the photo
     * position after the prompt.
     */
    private int pendingPosition;    // Position waiting for the storage permission before being set as wallpaper

    private int selectedIndex = -1;

    // Whether the wallpaper feature is enabled.
    private static boolean wallpaperEnabled = !WallpaperSupport.isWallpaperDisabled();

    // Whether the share feature is enabled.
    private static boolean shareEnabled = true;

    /**
     * Shared static helper; isParentReachable asks it whether up-navigation to a parent activity
     * is possible with the "material" theme.
     */
    private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();

    // Wallpaper receiver
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * Raised just before each direct WallpaperManager.setStream call and lowered on IOException,
     * so the receiver toasts only for wallpaper changes this activity started; the receiver clears
     * it after one toast, giving one success message per attempt.
     */
    private boolean wallpaperPending = false;

    /**
     * Listens for ACTION_WALLPAPER_CHANGED, registered in onCreate; as a non-static inner class it
     * reads and clears the activity's wallpaperPending flag.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Changes made by other apps, or through the chooser route of setAsWallpaper, leave
            // the flag false, so they show no toast.
            if (wallpaperPending) {
                Toast.makeText(context,
                        R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG)
                        .show();
                wallpaperPending = false;
            }
        }
    }

    // Recycler view item click listener.

    @Override
    public final void openPhotoDetail(int position) {
        // The content activity is looked up by name; it may not exist.
        try {
            // Resolving the class at runtime means a tap does nothing, instead of failing, when no
            // class with this name is present.
            Class contentActivityClass =
                    Class.forName("elena.white.citas.Gallery156814_Content");
            Intent contentIntent = new Intent(this, contentActivityClass);
            // If a detail activity is already on the back stack, the activities above it are
            // cleared and it is brought forward instead of stacking another copy.
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The adapter position travels under the key "index_position"; an activity reading the
            // index needs this exact key.
            contentIntent.putExtra("index_position", position);
            Navigator.startActivity(this, contentIntent);
        } catch (ClassNotFoundException e) {
            // No content activity; nothing to launch.
        }
    }

    /**
     * One grid cell; it is static, so the click target arrives as a PhotoClickListener rather than
     * through the outer activity.
     */
    public static final class ThumbnailHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener {
        ImageView thumbnail = null;
        private PhotoClickListener listener;

        public ThumbnailHolder(View container, int thumbSize, PhotoClickListener listener) {
            super(container);
            this.listener = listener;
            container.setOnClickListener(this);
            // With both features off no context-menu listener is attached, so a long press shows
            // nothing instead of an empty header.
            if (wallpaperEnabled || shareEnabled) {
                container.setOnCreateContextMenuListener(this);
            }
            // The thumbnail is forced square at thumbSize pixels, e.g. 360 by 360 on a
            // 1080-pixel-wide screen with three columns; a layout without this id still binds but
            // shows no image.
            thumbnail = container.findViewById(R.id.thumbnail);
            if (thumbnail != null) {
                thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
            }
        }

        @Override
        public final void onClick(View view) {
            if (listener != null) {
                // The position is handed on as it stands; getAdapterPosition returns
                // RecyclerView.NO_POSITION while the holder is not bound to an adapter position.
                int position = getAdapterPosition();
                listener.openPhotoDetail(position);
            }
        }

        @Override
        public final void onCreateContextMenu(ContextMenu menu, View v,
                                              ContextMenu.ContextMenuInfo menuInfo) {
            // The menu item id carries the adapter position and the group id picks the action (1
            // wallpaper, 3 share); onContextItemSelected decodes both and passes NO_POSITION to
            // the superclass.
            int adapterPosition = getAdapterPosition();
            menu.setHeaderTitle(R.string.photo_context_menu_title);
            if (wallpaperEnabled) {
                menu.add(1, adapterPosition, 0, R.string.photo_context_menu_wallpaper);
            }
            if (shareEnabled) {
                menu.add(3, adapterPosition, 0, R.string.photo_context_menu_share);
            }
        }
    }

    /**
     * File names come from the photo_index_files array, read once in the constructor; getPhotoPath
     * uses the photo_files array for the same position, so the two arrays have to stay aligned
     * index by index.
     */
    public static final class GalleryAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private CaptionManager imageLoader = null;
        /**
         * Read only in the constructor, so changing it later has no effect on an existing adapter.
         */
        int photoArrayResId = R.array.Gallery156814_photo_index_files;
        String[] photoFiles;
        Resources resources;

        private int thumbSize;
        private PhotoClickListener clickListener;

        public GalleryAdapter(Context context, int thumbnailSize, PhotoClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageLoader = CaptionManager.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayResId);
            thumbSize = thumbnailSize;
            clickListener = listener;
        }

        @Override
        public final int getItemCount() {
            // One cell per entry of the index array; an empty array gives an empty grid.
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
            // The cast holds because onCreateViewHolder only ever creates ThumbnailHolder
            // instances.
            if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
                // Paths are relative to the assets root, e.g. entry "a.jpg" becomes
                // "Gallery156814/gallery_816117_472066_156814/a.jpg".
                String assetPath = "Gallery156814/gallery_816117_472066_156814/"
                        + photoFiles[position];
                ImageLoadCallback callback = new ImageLoadCallback(thumbnailHolder.thumbnail,
                        assetPath);
                // The tag records the asset path this view asked for; ImageLoadCallback is given
                // the same view and path.
                thumbnailHolder.thumbnail.setTag(assetPath);
                BitmapDrawable image = imageLoader.loadDrawable(assetPath, callback);
                // A non-null return means the drawable was available at once, so it is shown now
                // and the tag is cleared.
                if (image != null) {
                    thumbnailHolder.thumbnail.setImageDrawable(image);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches item views itself.
            View view = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.index_grid_entry, container, false);
            return new ThumbnailHolder(view, thumbSize, clickListener);
        }
    }

    /**
     * Returns "" when the photo_files entry is empty, otherwise the asset path under the gallery
     * folder; itemPosition must index that array, or ArrayIndexOutOfBoundsException is thrown.
     */
    private String getPhotoPath(int itemPosition) {
        String fileName = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery156814_photo_files);
        if (!"".equals(photoFiles[itemPosition])) {
            fileName =
                    "Gallery156814/gallery_816117_472066_156814/" + photoFiles[itemPosition];
        }
        return fileName;
    }

    /**
     * Two routes: below Gingerbread, unless the helper prefers the chooser, the asset is streamed
     * straight into WallpaperManager; otherwise it is copied to the gallery, looked up or added in
     * MediaStore, and offered through an ACTION_ATTACH_DATA chooser, with a fallback when no app
     * can take it.
     */
    private void setAsWallpaper(int itemPosition) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
                    && !WallpaperHelper.isSetAsChooserPreferred()) {
                // Set the wallpaper directly from the asset
                String assetPath = getPhotoPath(itemPosition);
                if (assetPath != "") {
                    AssetManager assetsManager = getResources().getAssets();
                    try {
                        // Raised before setStream because setStream triggers the
                        // ACTION_WALLPAPER_CHANGED broadcast the receiver waits for; lowered on
                        // failure so a later unrelated change shows no toast.
                        wallpaperPending = true;
                        InputStream is = assetsManager.open(assetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(is);
                        } finally {
                            // Closing in finally frees the asset stream even when setStream
                            // throws; the exception still reaches the catch below.
                            is.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this,
                                R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG)
                                .show();
                    }
                }
                // Ends the direct route so the chooser route below never runs as well, even when
                // the path is empty.
                return;
            }
            if (wallpaperEnabled) {
                // Copy the image to the gallery and let the user pick an app to set it with
                String assetPath = getPhotoPath(itemPosition);
                if (assetPath != "") {
                    // Writing to shared storage needs WRITE_EXTERNAL_STORAGE, which
                    // onContextItemSelected secures before this method runs; null means the copy
                    // failed.
                    Uri srcUri = copyAssetToGallery(itemPosition, wallpaperEnabled);
                    if (srcUri == null) {
                        Toast.makeText(this,
                                R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG)
                                .show();
                        return;
                    }
                    File sourceFile = new File(srcUri.getPath());
                    String filePath = sourceFile.getAbsolutePath();
                    ContentResolver contentResolver = getContentResolver();
                    Uri uri;
                    Cursor cursor = contentResolver.query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.ImageColumns._ID},
                            MediaStore.Images.ImageColumns.DATA + "=? ",
                            new String[]{filePath}, null);
                    // An indexed file gives a URI from its row id; an existing but unindexed file
                    // gets a new row, since the scan requested in copyAssetToGallery runs
                    // asynchronously; otherwise uri stays null and nothing is launched.
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(
                                cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        // For row id 42 this gives the external images content URI followed by
                        // "/42".
                        uri = Uri.withAppendedPath(baseUri, String.valueOf(id));
                    } else if (sourceFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        uri = contentResolver.insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        uri = null;
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (uri != null) {
                        Intent attachDataIntent =
                                new Intent(Intent.ACTION_ATTACH_DATA);
                        attachDataIntent.setDataAndType(uri, "image/*");
                        attachDataIntent.putExtra("mimeType", "image/*");
                        // Let the receiving app read and write the image
                        attachDataIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser =
                                Intent.createChooser(attachDataIntent,
                                        getString(R.string.set_as_chooser_title));
                        // NEW_TASK lets the chosen app start in its own task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException notFound) {
                            // A helper-provided fallback takes precedence over setting the
                            // wallpaper directly.
                            if (WallpaperHelper.hasWallpaperFallback()) {
                                WallpaperHelper.showWallpaperFallback(this);
                                return;
                            }
                            try {
                                // No app can take the image; set the wallpaper directly
                                if (assetPath != "") {
                                    try {
                                        // Same direct-stream path as the pre-Gingerbread branch,
                                        // so the receiver toasts on success.
                                        wallpaperPending = true;
                                        InputStream is = getResources().getAssets().open(assetPath);
                                        try {
                                            WallpaperManager.getInstance(this)
                                                    .setStream(is);
                                        } finally {
                                            is.close();
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException ioe) {
                                        wallpaperPending = false;
                                        Toast.makeText(
                                                this,
                                                R.string.failed_to_set_wallpaper,
                                                Toast.LENGTH_LONG)
                                                .show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                                // Ignore errors
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed label reported as this screen's type for analytics.
        return "Photo Index";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery156814_activity_title);
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from the activity_000_classes string array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        // False marks this as an index screen rather than a detail screen.
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return themeHelper.canNavigateToParent(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    GalleryAdapter adapter;

    // Grid layout state
    private int thumbnailSize = 0;
    /**
     * Set in onCreate from the display width; also the span count given to GridLayoutManager.
     */
    private int columnCount = 0;
    /**
     * Nothing in this class assigns it after initialization, so onCreate takes the grid branch and
     * adds the spacing decoration.
     */
    private int layoutType = 1; // linear: 0, grid: 1

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the adapter position stored by ThumbnailHolder.onCreateContextMenu.
        int position = item.getItemId();
        if (position == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1: { // Set as wallpaper
                if (wallpaperEnabled) {
                    // Code and position are stored before any prompt, because the permission
                    // callback only receives the request code.
                    pendingRequestCode = 2;
                    pendingPosition = position;
                    int result = ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // With permission already granted, control falls through to setAsWallpaper
                    // without a prompt.
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(
                                this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // Explain why the permission is needed before asking for it.
                            String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener clickListener =
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            // Only the OK button requests the permission; cancel
                                            // just closes the dialog and no wallpaper is set.
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                ActivityCompat.requestPermissions(
                                                        Gallery156814.this,
                                                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        pendingRequestCode);
                                            }
                                        }
                                    };
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            AlertDialog dialog = builder
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, clickListener)
                                    .setNegativeButton(android.R.string.cancel, clickListener)
                                    .create();
                            dialog.show();
                        } else {
                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(
                                    this,
                                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2);
                        }
                        // The item counts as handled; the wallpaper is set later from
                        // onRequestPermissionsResult if permission is granted.
                        return true;
                    }
                    setAsWallpaper(pendingPosition);
                }
                break;
            }
            case 2: {
                // Unused.
                break;
            }
            case 3: { // Share
                if (shareEnabled) {
                    // Shares through a content URI on the FileAssetProvider authority, e.g.
                    // ".../FileAssetProvider/Gallery156814/gallery_816117_472066_156814/a.jpg", so
                    // no copy is written to storage.
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("image/jpeg");
                    String fileName = getPhotoPath(position);
                    if (fileName != "") {
                        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(
                                "content://elena.white.citas.provider.FileAssetProvider/" + fileName));
                        sendIntent = Intent.createChooser(sendIntent,
                                getString(R.string.share_using));
                    } else {
                        // An empty photo entry yields no intent, so nothing is launched.
                        sendIntent = null;
                    }
                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                }
                break;
            }
            default:
                return super.onContextItemSelected(item);
        }
        // Returning true tells the framework the selection was consumed.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final IntentFilter wallpaperFilter =
                new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; both must stay in place, or the receiver
        // leaks or unregistering throws IllegalArgumentException.
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        // -1 means no layout setting has been loaded yet; the stored value is read only then.
        if (layoutSetting == -1) {
            layoutSetting = SettingsHelper.getLayoutSetting(this);
        }

        setToolbarTitle(R.string.Gallery156814_activity_title);

        // The layout may lack the recycler; then no grid is built and only the ad is loaded.
        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();

            // Determine the thumbnail size and the number of columns in the grid
            thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);
            // Columns are rounded up so cells fill the width: 1080x1920 gives min(360, 640) = 360,
            // 3 columns, size 360; 1920x1080 gives 360, 1920/360 = 5 < 5.33, so 6 columns of 320.
            columnCount = (display.getWidth() / thumbnailSize);
            if (columnCount < (double)display.getWidth() / (double)thumbnailSize) {
                columnCount++;
            }
            // Integer division may leave up to columnCount - 1 spare pixels at the edge.
            thumbnailSize = display.getWidth() / columnCount;

            // Item changes never resize the RecyclerView, letting it skip relayout of itself.
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
                case 1: {
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                }
                default: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
            }

            recyclerView.setLayoutManager(layoutManager);

            // The activity is the click listener, so taps from every cell reach openPhotoDetail.
            adapter = new GalleryAdapter(this, thumbnailSize, this);

            if (layoutType == 1) {
                // Spacing is added only in grid mode, matching the layout manager chosen above.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }

        // Enable ad display
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    // Copy the current image to the gallery
    private Uri copyAssetToGallery(int itemPosition, boolean isWallpaper) {
        Uri fileUri = null;
        String assetPath = getPhotoPath(itemPosition);
        if (assetPath != "") {
            // Parsing the relative asset path lets getLastPathSegment pick out the file name, e.g.
            // "a.jpg".
            fileUri = Uri.parse(assetPath);
        }
        Uri destinationUri = null;
        if (fileUri != null) {
            File file = null;
            String fileName = fileUri.getLastPathSegment();
            // The extension keeps its dot; a name without a dot makes lastIndexOf return -1 and
            // substring throw StringIndexOutOfBoundsException.
            String extension = fileName.substring(fileName.lastIndexOf("."));
            // With isWallpaper true the copy is always named "wallpaper" plus the extension,
            // e.g. "wallpaper.jpg". Repeated copies are kept apart by uniqueFileUri.
            if (isWallpaper) {
                // Wallpaper copies keep the original extension under the name "wallpaper"
                if (fileName != null && !"".equals(fileName)) {
                    extension = fileName.substring(fileName.lastIndexOf("."));
                    fileName = "wallpaper";
                } else {
                    // Fall back to a default wallpaper filename and extension
                    fileName = "wallpaper";
                    extension = ".jpg";
                }
            } else {
                if (fileName == null || "".equals(fileName)) {
                    // Fall back to a default filename and extension
                    fileName = "image";
                    extension = ".jpg";
                }
            }
            // Froyo and later use the public Pictures directory; older versions build the same
            // "Pictures" path under external storage by hand.
            File folder = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                folder = new File(
                        Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES),
                        File.separator + "Elena G. White Citas bonitas");
            } else {
                folder = new File(Environment.getExternalStorageDirectory() + File.separator
                        + "Pictures" + File.separator + "Elena G. White Citas bonitas");
            }
            if (!folder.exists()) {
                // If the folder cannot be created, the FileOutputStream opened later throws and
                // the catch below returns null.
                folder.mkdirs();
            }
            String fileUriPrefix = folder.getAbsolutePath();
            if (fileUriPrefix != null) {
                fileUriPrefix = uniqueFileUri(fileUriPrefix, fileName, extension);
            }
            if (fileUriPrefix != null) {
                destinationUri = Uri.parse(fileUriPrefix);
                if (destinationUri != null) {
                    // getPath drops the scheme, leaving the absolute path to write.
                    file = new File(destinationUri.getPath());
                }
            }
            if (file != null) {
                try {
                    // openFd works only for assets stored uncompressed in the package; a
                    // compressed asset throws an IOException, handled below.
                    AssetFileDescriptor assetFd = getResources().getAssets().openFd(assetPath);
                    copyAssetTo(assetFd, file);
                    // Asks the media scanner to index the copy so it shows in the gallery and can
                    // be found through MediaStore.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationUri);
                    sendBroadcast(intent);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Removes any partial file so a broken copy is not left behind.
                    file.delete();
                    return null;
                }
            }
        }
        return destinationUri;
    }

    private static String uniqueFileUri(String directory, String fileName, String extension) {
        String uniqueName = fileName + extension;
        File file = new File(directory, uniqueName);
        int count = 0;
        while (file.exists()) {
            count++;
            uniqueName = fileName + count + extension;
            file = new File(directory, uniqueName);
        }
        return "file://" + directory + File.separator + uniqueName;
    }

    private static void copyAssetTo(AssetFileDescriptor assetFd, File destinationFile)
            throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            // Copies in 8 KB chunks until end of stream; exceptions are logged and rethrown so
            // copyAssetToGallery can clean up.
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destinationFile));
            int count;
            // read returns -1 at the end, and a short read writes only count bytes, so the last
            // chunk is not padded.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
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
                    // Closing the buffered stream flushes its last partial buffer; any failure
                    // there is rethrown as well.
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Reloads the ad into the same container after the base class finishes its delayed load.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Code 2 is the one onContextItemSelected uses for the storage request; other codes go to
        // the superclass.
        switch (requestCode) {
            case 2: {
                // If request was cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    // Only one permission is requested, so only the first result is checked before
                    // resuming with the stored position.
                    setAsWallpaper(pendingPosition);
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

    @Override
    protected void setContentView() {
        // Supplies the views onCreate looks up by id, the recycler and contentAdLayout.
        setContentView(R.layout.photo_index_main);
    }
}
