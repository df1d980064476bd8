/*
 * Shows a swipeable gallery of photos bundled as app assets, one fragment per page, where the user
 * can toggle captions, share a photo or set it as wallpaper. The pager adapter builds each page
 * from three parallel string arrays (files, titles, captions) and keeps weak references to the
 * fragments it has handed out, so the activity can push caption visibility to pages that are still
 * alive. Sharing copies the asset into private storage and exposes it through a file provider.
 * Setting the wallpaper first secures external-storage write permission, then either streams the
 * asset straight to WallpaperManager or exports a copy to public Pictures, registers it with the
 * media store and offers an attach-data chooser. A broadcast receiver registered in onCreate and
 * unregistered in onDestroy shows a success toast when a wallpaper change arrives while one is
 * pending.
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

public class Gallery156795_Content extends AndromoActivity
    implements ViewPager.OnPageChangeListener {
  /**
   * Bundle key for captionsShown; it is written in onSaveInstanceState and read back in both
   * onCreate and onRestoreInstanceState.
   */
  private static final String BUNDLE_CAPTION_STATE = "CaptionState";

  /**
   * Creates one PhotoViewerFragment per photo and records each fragment it hands out, so the
   * activity can reach live pages without going through the fragment manager.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Maps page position to a weak reference to its fragment. instantiateItem writes it and
     * destroyItem clears it, and the captions menu action walks it. Weak references let destroyed
     * fragments be collected even while their entries stay in the map.
     */
    Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<>();

    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
      // Only the reference is cleared and the map entry is kept, so a later lookup for this
      // position returns a reference whose get() yields null until the page is instantiated again.
      WeakReference<Fragment> reference = fragmentCache.get(position);
      if (reference != null) {
        reference.clear();
      }
    }

    @Override
    public int getCount() {
      // The page count is the length of the files array; titles and captions are indexed by the
      // same position, so they need at least as many entries.
      return getResources().getStringArray(
          R.array.Gallery156795_photo_files).length;
    }

    @Override
    public Fragment getItem(int position) {
      Fragment fragment = null;
      Resources resources = getResources();
      if (resources != null) {
        String[] files = resources.getStringArray(
            R.array.Gallery156795_photo_files);
        String[] titles = resources.getStringArray(
            R.array.Gallery156795_photo_titles);
        String[] captions = resources.getStringArray(
            R.array.Gallery156795_photo_captions);
        if (files != null && titles != null && captions != null) {
          // This asset folder prefix is the same one getPhotoPath builds, so pages and
          // share/wallpaper actions resolve the same file.
          String file = "Gallery156795/gallery_816117_472066_156795/" +
              files[position];
          // New pages take the current captionsShown, so a page recreated after a toggle starts in
          // the activity's present caption state.
          fragment = PhotoViewerFragment.newInstance(file, titles[position],
              captions[position], captionsShown, captionManager);
        }
      }
      return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // The superclass returns the fragment already held by the fragment manager or calls getItem
      // to create one, so setFragmentCaptions can use this to fetch a page, creating it if needed.
      Object obj = super.instantiateItem(container, position);
      if (obj != null) {
        // The cast holds because getItem only produces PhotoViewerFragment instances.
        PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
        WeakReference<Fragment> reference = fragmentCache.get(position);
        if (reference != null) {
          reference.clear();
        }
        // Replaces any older reference for this position so the cache points at the live fragment.
        fragmentCache.put(position, new WeakReference<>(fragment));
      }
      return obj;
    }
  }

  PhotoViewPager viewPager;
  PhotoPagerAdapter pagerAdapter;
  int selectedIndex = -1;
  private static ThemeHelper navigationHelper = new ThemeHelper();
  /**
   * When true, onCreate jumps to the page given by the launching intent's "index_position" extra.
   */
  private boolean restorePositionFromIntent = true;
  /**
   * Evaluated once when the activity is constructed; it gates the wallpaper menu entries and
   * setWallpaper.
   */
  private boolean wallpaperSupported = !WallpaperSupport.isWallpaperDisabled();
  private boolean shareEnabled = true;
  private boolean captionsEnabled = true;
  private final BroadcastReceiver wallpaperReceiver =
      new WallpaperChangedReceiver();
  /**
   * Set just before the direct WallpaperManager path runs and cleared by the receiver or on
   * failure. The receiver toasts only while it is true, and the chooser path never sets it.
   */
  private boolean wallpaperPending = false;
  /**
   * Field initializers run in declaration order, so captionsEnabled is already true here; onCreate
   * may overwrite this from saved state.
   */
  private boolean captionsShown = captionsEnabled;
  private CaptionManager captionManager = null;
  /**
   * Set to 2 in requestWallpaperPermission; onRequestPermissionsResult reacts to request code 2.
   */
  private int permissionRequestCode;

  private Uri exportPhoto(int index, boolean isWallpaper) {
      Uri imageUri = null;

      // Get the image to be exported

      String imagePath = getPhotoPath(index);
      if (imagePath != "") {
          // The asset-relative path is parsed as a Uri only so its last segment can serve as the
          // file name.
          imageUri = Uri.parse(imagePath);
          if (imageUri != null) {

              // Configure filename

              String filename = imageUri.getLastPathSegment();
              // The extension runs from the last dot, for example "p1.png" gives ".png".
              String extension = filename.substring(filename.lastIndexOf("."));
              String baseName = null;
              if (isWallpaper) {
                  if (filename != null && !"".equals(filename)) {
                      extension = filename.substring(filename.lastIndexOf("."));
                  } else {
                      extension = ".jpg";
                  }
                  // All wallpaper exports share this base name; buildUniqueFileUrl appends a
                  // counter so earlier copies are not overwritten.
                  baseName = "wallpaper";
              } else {
                  baseName = filename;
                  if (filename == null || "".equals(filename)) {
                      extension = ".jpg";
                      baseName = "image";
                  }
              }

              // Get output directory

              File outputDirectory = null;
              // API 8 and later ask the platform for the public Pictures directory; older builds
              // compose the same location from the storage root.
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                  outputDirectory = new File(
                      Environment.getExternalStoragePublicDirectory(
                          Environment.DIRECTORY_PICTURES),
                      File.separator + "Elena G. White Citas bonitas");
              } else {
                  outputDirectory = new File(
                      Environment.getExternalStorageDirectory() +
                      File.separator + "Pictures" +
                      File.separator + "Elena G. White Citas bonitas");
              }
              if (!outputDirectory.exists()) {
                  // Creates the target folder together with any missing parent folders.
                  outputDirectory.mkdirs();
              }

              // Build a unique file name for the output file

              String outputUrl = outputDirectory.getAbsolutePath();
              if (outputUrl != null) {
                  outputUrl = buildUniqueFileUrl(outputUrl, baseName, extension);
              }
              Uri outputPath = null;
              File outputFile = null;
              if (outputUrl != null) {
                  outputPath = Uri.parse(outputUrl);
                  if (outputPath != null) {
                      outputFile = new File(outputPath.getPath());
                  }
              }
              if (outputFile != null) {
                  try {

                      // Save the media to the output file

                      copyAssetToFile(getResources().getAssets().openFd(imagePath),
                          outputFile);

                      // Ask the media scanner to index the new file

                      Intent intent = new Intent(
                          Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputPath);
                      // The media scanner broadcast makes the copy visible to gallery apps and
                      // lets the MediaStore lookup in setWallpaper find it by path.
                      sendBroadcast(intent);
                      imageUri = outputPath;
                  } catch (IOException error) {
                      error.printStackTrace();
                      // The partial output is removed and null is returned, so setWallpaper shows
                      // its failure toast.
                      outputFile.delete();
                      imageUri = null;
                  }
              } else {
                  // outputFile can only be null when outputPath is null, so this returns null.
                  imageUri = outputPath;
              }
          }
      }
      return imageUri;
  }

  private static String buildUniqueFileUrl(String outputDirectory,
          String baseName, String extension) {
      String newFileName = baseName + extension;
      File outputFile = new File(outputDirectory, newFileName);
      int index = 0;
      while (outputFile.exists()) {
          index++;
          newFileName = baseName + index + extension;
          outputFile = new File(outputDirectory, newFileName);
      }
      return "file://" + outputDirectory + File.separator + newFileName;
  }

  /**
   * Entry point for every wallpaper action. If write permission is already granted, it sets the
   * current page as wallpaper at once. Otherwise it requests the permission, after a rationale
   * dialog when the platform asks for one, and onRequestPermissionsResult continues with
   * setWallpaper once the permission is granted.
   */
  private void requestWallpaperPermission() {
    permissionRequestCode = 2;
    if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
        Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
        PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this,
          Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        String request = getString(
            R.string.file_save_permission_request);
        DialogInterface.OnClickListener listener =
            new DialogInterface.OnClickListener() {
              @Override
              public final void onClick(DialogInterface dialog, int which) {
                // Only the OK button issues the request; Cancel falls through the switch and does
                // nothing.
                switch (which) {
                  case DialogInterface.BUTTON_POSITIVE:
                    ActivityCompat.requestPermissions(
                      Gallery156795_Content.this,
                      new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                      permissionRequestCode);
                    return;
                }
              }
            };
        android.support.v7.app.AlertDialog.Builder builder =
            new android.support.v7.app.AlertDialog.Builder(this)
            .setMessage(request)
            .setPositiveButton(android.R.string.ok, listener)
            .setNegativeButton(android.R.string.cancel, listener);
        builder.create().show();
        // Returning here keeps the direct request below from firing while the rationale dialog is
        // open.
        return;
      }

      // No explanation needed, we can request the permission

      ActivityCompat.requestPermissions(this,
          new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
          2);

      // 2 is an app-defined int
      // constant. The callback method gets the result of the request.
    } else {

      // Permission has already been granted

    setWallpaper(viewPager.getCurrentItem());
    }
  }

  /**
   * Listens for ACTION_WALLPAPER_CHANGED; wallpaper changes made while nothing is pending from
   * this activity pass silently.
   */
  private final class WallpaperChangedReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully,
            Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }

  // Refresh the captions of the pages that become visible while scrolling
  @Override
  public final void onPageScrolled(int position, float positionOffset,
      int positionOffsetPixels) {
    // During a swipe, both the page at position and the next one are partly visible. For the last
    // page, position + 1 is rejected by the range check in setFragmentCaptions.
    setFragmentCaptions(position, captionsShown, false);
    setFragmentCaptions(position + 1, captionsShown, false);
  }

  @Override
  public final void onPageSelected(int position) {
    viewPager.pendingItem = null;
    setFragmentCaptions(position, captionsShown, false);
  }

  @Override
  public final void onPageScrollStateChanged(int state) {
  }

  /**
   * The range check keeps the adapter from being asked for -1 or for a position past the end.
   * instantiateItem may create the fragment, and force is passed unchanged to the fragment.
   */
  private void setFragmentCaptions(int position, boolean showCaptions,
      boolean force) {
    if (position >= 0 && position < pagerAdapter.getCount()) {
      PhotoViewerFragment fragment = (PhotoViewerFragment)
          pagerAdapter.instantiateItem(viewPager, position);
      if (fragment != null) {
        fragment.setCaptionsVisible(showCaptions, force);
      }
    }
  }

  /**
   * Copies in 8 KB chunks. Read or write errors are logged and rethrown so exportPhoto can delete
   * the partial file.
   */
  private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor,
      File outputFile) throws IOException {
    InputStream inputStream = null;
    OutputStream outputStream = null;
    byte[] buffer = new byte[8192];
    int readCount;
    try {
      inputStream = new BufferedInputStream(
          assetFileDescriptor.createInputStream());
      outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
      while ((readCount = inputStream.read(buffer)) != -1) {
        outputStream.write(buffer, 0, readCount);
      }
    } catch (IOException error) {
      error.printStackTrace();
      throw error;
    } finally {
      try {
        if (inputStream != null) {
          inputStream.close();
        }
        if (outputStream != null) {
          outputStream.close();
        }
      } catch (IOException error) {
        error.printStackTrace();
        throw error;
      }
    }
  }

  /**
   * Copies the asset into the app's private files directory under a name of the current
   * milliseconds plus the asset's extension, for example "<millis>.jpg". It then wraps that file
   * in a content Uri from the file provider whose authority is the package name plus ".provider",
   * and grants read access. It returns null when sharing is off, the index has no photo, or any
   * step throws.
   */
  private Intent createShareIntent(int index) {
    if (!shareEnabled) {
      return null;
    }
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("image/*");
    String current_pic_path = getPhotoPath(index);
    if (current_pic_path != "") {
      String extension = current_pic_path.substring(
          current_pic_path.lastIndexOf("."));
      String filename = System.currentTimeMillis() + extension;
      File pictureFile = new File(this.getFilesDir(), filename);
      InputStream inputStream = null;
      OutputStream outputStream = null;
      try {
        inputStream = this.getAssets().open(current_pic_path);
        byte[] buffer = new byte[1024];
        outputStream = new FileOutputStream(pictureFile);
        int readCount = 0;
        // The loop stops on end of stream (-1) and also on a zero-length read.
        while ((readCount = inputStream.read(buffer, 0, 1024)) > 0) {
          outputStream.write(buffer, 0, readCount);
        }
        // The streams are closed before the Uri is built so the shared file is complete; the
        // finally block covers the paths that throw earlier.
        outputStream.close();
        inputStream.close();
        Uri imageUri = FileProviderWrapper.getUriForFile(getApplicationContext(),
            getPackageName() + ".provider", pictureFile);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        return shareIntent;
      } catch (Exception ignoreException) {
        return null;
      } finally {
        try {
          if (inputStream != null) {
            inputStream.close();
          }
          if (outputStream != null) {
            outputStream.close();
          }
        } catch (IOException ignoreException) {
        }
      }
    }
    return null;
  }

  /**
   * Wraps the share intent in a chooser titled by share_using, so the user picks a target each
   * time; a null intent passes through as null.
   */
  private Intent createShareChooser(int index) {
    if (!shareEnabled) {
      return null;
    }
    Intent shareIntent = createShareIntent(index);
    if (shareIntent != null) {
      shareIntent = Intent.createChooser(shareIntent,
          getString(R.string.share_using));
    }
    return shareIntent;
  }

  /**
   * Returns the asset path for index, or "" when the index is out of range or the array entry is
   * empty. Callers check for "" before using the result.
   */
  private String getPhotoPath(int index) {
    String result = "";
    String[] photoFiles = this.getResources().getStringArray(
        R.array.Gallery156795_photo_files);
    if (index >= 0 && index < photoFiles.length &&
        !"".equals(photoFiles[index])) {
      result = "Gallery156795/gallery_816117_472066_156795/" +
          photoFiles[index];
    }
    return result;
  }

  /**
   * Uses one of two strategies. Below API 9, unless WallpaperHelper prefers the chooser, it
   * streams the asset straight into WallpaperManager. Otherwise it exports a copy, finds or
   * inserts its MediaStore row to get a content Uri, and starts an attach-data chooser. If no
   * activity can handle the chooser, it falls back to WallpaperHelper's fallback or to the direct
   * stream.
   */
  private void setWallpaper(int index) {
    if (wallpaperSupported) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD &&
          !WallpaperHelper.isSetAsChooserPreferred()) {
        // Set the wallpaper directly from the asset
        String pic_path = getPhotoPath(index);
        if (pic_path != "") {
          try {
            // Set before setStream so the wallpaper-changed broadcast it triggers finds the flag
            // and shows the success toast.
            wallpaperPending = true;
            InputStream ims = this.getResources().getAssets().open(pic_path);
            try {
              WallpaperManager.getInstance(this).setStream(ims);
            } finally {
              ims.close();
            }
            getActivityTitleForAnalytics();
          } catch (IOException error) {
            wallpaperPending = false;
            Toast.makeText(this,
                R.string.failed_to_set_wallpaper,
                Toast.LENGTH_LONG).show();
          }
        }
        return;
      }
      if (wallpaperSupported) {
        String pic_path = getPhotoPath(index);
        if (pic_path != "") {
          Uri imageUri = exportPhoto(index, wallpaperSupported);
          if (imageUri == null) {
            Toast.makeText(this, R.string.failed_to_set_wallpaper,
                Toast.LENGTH_LONG).show();
            return;
          }
          File wallpaperFile = new File(imageUri.getPath());
          String wallpaperPath = wallpaperFile.getAbsolutePath();

          // Get the public URI of the wallpaper

          imageUri = null;
          // Looks up the exported file by its absolute path in the DATA column to reuse an
          // existing media row and its id.
          Cursor cursor = getContentResolver().query(
              MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
              new String[] { MediaStore.Images.Media._ID },
              MediaStore.Images.Media.DATA + "=? ",
              new String[] { wallpaperPath }, null);
          if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(
                MediaStore.MediaColumns._ID));
            imageUri = Uri.withAppendedPath(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                String.valueOf(id));
          } else if (wallpaperFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, wallpaperPath);
            imageUri = getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
          }
          if (cursor != null) {
            cursor.close();
          }

          // Set the wallpaper

          if (imageUri != null) {
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.setDataAndType(imageUri, "image/*");
            intent.putExtra("mimeType", "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Intent chooser = Intent.createChooser(intent,
                getString(R.string.set_as_chooser_title));
            // NEW_TASK lets the receiving app run in its own task.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivityTitleForAnalytics();
            try {
              startActivity(chooser);
              return;
            } catch (ActivityNotFoundException error) {
              // Reached only when no installed app handles the attach-data chooser.
              if (WallpaperHelper.hasWallpaperFallback()) {
                WallpaperHelper.showWallpaperFallback(this);
              } else {
                try {
                  if (pic_path != "") {
                    try {
                      wallpaperPending = true;
                      InputStream ims = this.getResources().getAssets().open(pic_path);
                      try {
                        WallpaperManager.getInstance(this).setStream(ims);
                      } finally {
                        ims.close();
                      }
                      getActivityTitleForAnalytics();
                      return;
                    } catch (IOException error2) {
                      wallpaperPending = false;
                      Toast.makeText(this,
                          R.string.failed_to_set_wallpaper,
                          Toast.LENGTH_LONG).show();
                      return;
                    }
                  }
                } catch (NullPointerException excep) {
                  return;
                }
              }
            }
          }
        }
      }
    }
  }

  @Override
  public String[] getParentClassNamesArray() {
    return this.getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return this.getString(R.string.Gallery156795_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }

  /**
   * Maps the two unpinned detail styles to their pinned counterparts and returns any other style
   * id unchanged.
   */
  @Override
  protected int getDetailOverridesResId() {
    int id = super.getDetailOverridesResId();
    if (id == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      id = R.style.DetailOverrides_PinnedWithBackgroundImage;
    } else if (id == R.style.DetailOverrides_UnpinnedNoImage) {
      id = R.style.DetailOverrides_PinnedNoImage;
    }
    return id;
  }

  @Override
  protected boolean isDetailActivity() {
    return true;
  }

  @Override
  protected boolean isParentReachable() {
    return navigationHelper.canNavigateToParent(this, "material");
  }

  @Override
  protected void setContentView() {
    this.setContentView(R.layout.photo_main);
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
   * Group ids match onCreateContextMenu: 1 sets the wallpaper and 3 shares the current photo.
   * Group 2 is consumed without action, and any other group goes to the superclass.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    int index = viewPager.getCurrentItem();
    if (index != -1) {
      switch (item.getGroupId()) {
        case 1:
            if (wallpaperSupported) {
              requestWallpaperPermission();
            }
            break;
        case 2:
            break;
        case 3:
          if (shareEnabled) {
            Intent shareIntent = createShareChooser(index);
            if (shareIntent != null) {
              startActivity(shareIntent);
            }
          }
          break;
        default:
          return super.onContextItemSelected(item);
      }
      return true;
    } else {
      return super.onContextItemSelected(item);
    }
  }

  /**
   * The order matters: captionsShown is settled before the adapter is attached, so the pages
   * created by setAdapter start with the right caption state. The receiver registered here is
   * unregistered in onDestroy.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setToolbarTitle(R.string.Gallery156795_activity_title);
    // A bundle without the key falls back to true rather than to captionsEnabled.
    captionsShown = savedInstanceState != null ?
        savedInstanceState.getBoolean(BUNDLE_CAPTION_STATE, true) :
        captionsEnabled;
    captionManager = CaptionManager.getInstance(this);
    IntentFilter wallpaperFilter = new IntentFilter(
        Intent.ACTION_WALLPAPER_CHANGED);
    registerReceiver(wallpaperReceiver, wallpaperFilter);
    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    viewPager = findViewById(R.id.pager);
    // Converts 16 dp to pixels for the gap between pages; at a density of 2.0 this gives 32 px.
    viewPager.setPageMargin((int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
    viewPager.setAdapter(pagerAdapter);
    viewPager.setOnPageChangeListener(this);

    // Start the viewer in the current position

    if (restorePositionFromIntent) {
      Bundle extras = getIntent().getExtras();
      int photoIndex = -1;
      if (extras != null) {
        // -1 is the sentinel for no requested page, which leaves the pager on its first page.
        photoIndex = extras.getInt("index_position", -1);
      }
      if (photoIndex != -1) {
        // false jumps without the swipe animation.
        viewPager.setCurrentItem(photoIndex, false);
      }
    }
    AdLoader.loadAd(this,
        findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
  }

  /**
   * Group ids 1 and 3 are the values that onContextItemSelected switches on; entries are added
   * only for enabled features.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
      ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if (wallpaperSupported) {
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }
    if (shareEnabled) {
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
  }

  /**
   * Removes inflated entries for disabled features and adds a share action that always shows in
   * the toolbar with its icon.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
    if (menu != null) {
      if (!captionsEnabled) {
        menu.removeItem(R.id.captions);
      }
      if (!wallpaperSupported) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }
    MenuItem item;
    if (shareEnabled) {
      item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
      if (item != null) {
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(R.drawable.ic_share_black_24dp);
      }
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    AdLoader.loadAd(this,
        findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    unregisterReceiver(wallpaperReceiver);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.set_as_wallpaper:
          requestWallpaperPermission();
        return true;
      // Forces the current page so its captions update immediately, then updates other cached live
      // pages without forcing. Pages whose fragments are gone pick up the new state from getItem
      // when they are recreated.
      case R.id.captions:
        captionsShown = !captionsShown;
        int currentItem = viewPager.getCurrentItem();
        setFragmentCaptions(currentItem, captionsShown, true);
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
          Fragment cached = null;
          // The cache may hold no entry for a position, or an entry whose referent was cleared or
          // collected, so cached can stay null here.
          WeakReference<Fragment> reference = pagerAdapter.fragmentCache.get(i);
          if (reference != null) {
            cached = reference.get();
          }
          PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
          if (i != currentItem && fragment != null) {
            fragment.setCaptionsVisible(captionsShown, false);
          }
        }
        return true;
      case R.id.share:
        Intent shareChooser = createShareChooser(viewPager.getCurrentItem());
        if (shareChooser != null) {
          startActivity(shareChooser);
        }
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  /**
   * Only request code 2 is handled here. A cancelled request delivers empty result arrays, and
   * then nothing happens.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode,
      String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 2:
        // If request is cancelled, the result arrays are empty

        if (grantResults.length > 0 &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // Set the wallpaper with the permission granted
          setWallpaper(viewPager.getCurrentItem());
        }
        break;
      default:
        super.onRequestPermissionsResult(
          requestCode, permissions, grantResults);
        break;
    }
  }

  /**
   * Runs after onCreate and reads the same key, so the restored caption state wins over the one
   * set in onCreate.
   */
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      captionsShown = savedInstanceState.getBoolean(BUNDLE_CAPTION_STATE, true);
    }
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * Saves the caption toggle so a recreated activity shows captions the same way.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (outState != null) {
      outState.putBoolean(BUNDLE_CAPTION_STATE, captionsShown);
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
}
