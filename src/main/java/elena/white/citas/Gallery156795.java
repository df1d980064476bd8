/*
 * Shows the gallery's asset photos as thumbnails, opens a detail screen on tap, and offers a
 * long-press menu to set a photo as wallpaper or share it. The adapter takes names from a string
 * array and loads thumbnails through CaptionManager, while each holder reports taps back through
 * PhotoClickListener. Wallpaper needs write-storage permission, so the chosen position is kept
 * while permission is requested and the work resumes in onRequestPermissionsResult. Sharing hands
 * out a content URI that FileAssetProvider serves. A receiver registered in onCreate and
 * unregistered in onDestroy confirms a pending wallpaper change.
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

/**
 * Presents a list of photos in a grid for users to select.
 *
 * Photo file data is configured in the string arrays:
 *
 * Gallery156795_photo_files
 * Gallery156795_photo_index_files
 */
public class Gallery156795 extends AndromoActivity implements PhotoClickListener {
	/**
	 * Controls both whether the share entry is added to the context menu and whether case 3 acts
	 * on it.
	 */
	private static boolean shareEnabled = true;
	/**
	 * Read once when the class loads, and consulted by the menu builder, the holder and the
	 * wallpaper code.
	 */
	private static boolean wallpaperEnabled = !WallpaperSupport.isWallpaperDisabled();
	private static AndromoActivity.ThemeHelper navigationHelper = new AndromoActivity.ThemeHelper();

	PhotoAdapter photoAdapter;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;

	/**
	 * Set to 2 before the permission request so the rationale dialog asks with the same code
	 * onRequestPermissionsResult handles.
	 */
	int pendingRequestCode;
	/**
	 * Keeps the photo index across the asynchronous permission request.
	 */
	private int selectedPosition;
	/**
	 * A value of -1 means the setting is not read yet, and onCreate then fills it from
	 * SettingsHelper.
	 */
	int layoutSetting = -1;

	private Uri copyPhotoToPictures (int position, boolean isWallpaper) {
		String assetName = getAssetPath(position);

		if (assetName != "") {
			Uri assetUri = Uri.parse(assetName);

			if (assetUri != null) {
				String fileName = assetUri.getLastPathSegment();
				// The extension keeps its dot, e.g. "photo01.jpg" gives ".jpg".
				String fileExt = fileName.substring(fileName.lastIndexOf("."));
				String outputName = fileName;

				if (isWallpaper) { // force wallpapers to a standard filename
					outputName = "wallpaper";

					if (fileName == null || "".equals(fileName)) {
						fileExt = ".jpg";
					} else {
						fileExt = fileName.substring(fileName.lastIndexOf(".")); // keeps the extension from the source file
					}
				} else {
					if (fileName == null || "".equals(fileName)) {
						outputName = "image";
						fileExt = ".jpg";
					}
				}

				File downloadDirectory;

				// Froyo and later use the public Pictures directory API; older builds build the
				// same path from external storage by hand.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
					downloadDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Elena G. White Citas bonitas");
				} else {
					downloadDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Elena G. White Citas bonitas");
				}

				// If creating the folder fails, the copy below fails with an IOException and null
				// is returned.
				if (!downloadDirectory.exists()) downloadDirectory.mkdirs(); // ignoring result

				String directoryPath = downloadDirectory.getAbsolutePath();
				String chosenFileName = null;
				Uri fileUri = null;
				File file = null;

				if (directoryPath != null) {
					// Gives a name no existing file uses, so earlier copies are never overwritten.
					chosenFileName = uniqueFileUri(directoryPath, outputName, fileExt);
				}

				if (chosenFileName != null) {
					fileUri = Uri.parse(chosenFileName);

					if (fileUri != null) {
						file = new File(fileUri.getPath());
					}
				}

				if (file != null) {
					try {
						AssetFileDescriptor fd = getResources().getAssets().openFd(assetName);
						copyStream(fd, file);
						// Asks the media scanner to index the new file, so setAsWallpaperFromIndex
						// can find it in MediaStore by path.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
					} catch (IOException x) {
						x.printStackTrace();
						// Removes the partly written file so a failed copy leaves nothing behind.
						file.delete();
						return null;
					}
				}

				return fileUri;
			}
		}

		return null;
	}

	private static String uniqueFileUri (String directory, String name, String ext) {
		int suffix = 0;
		String fileName = name + ext;

		File testFile = new File(directory, fileName);

		while (testFile.exists()) {
			fileName = name + (++suffix) + ext;
			testFile = new File(directory, fileName);
		}

		return "file://" + directory + File.separator + fileName;
	}

	/**
	 * Copies in 8 KB chunks through buffered streams, closing both in finally. IOExceptions are
	 * rethrown so the caller can delete the partial file.
	 */
	private static void copyStream (AssetFileDescriptor src, File dest) throws IOException {
		InputStream in = null;
		OutputStream out = null;

		try {
			byte[] buffer = new byte[8192];
			int len;

			in = new BufferedInputStream(src.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dest));

			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException x) {
			x.printStackTrace();
			throw x;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException x) {
				x.printStackTrace();
				throw x;
			}
		}
	}

	/**
	 * Maps a position in the photo_files array to its asset path under the gallery folder. An
	 * empty array entry gives "", which callers treat as nothing to act on, and the position must
	 * be a valid array index.
	 */
	private String getAssetPath (int position) {
		String[] fileNames = getResources().getStringArray(R.array.Gallery156795_photo_files);

		String assetName = "";

		if (!"".equals(fileNames[position])) {
			assetName = "Gallery156795" + "/" + "gallery_816117_472066_156795" + "/" + fileNames[position];

		}

		return assetName;
	}

	/**
	 * Retrieves the photo asset with the given filename and uses it to set the wallpaper.
	 *
	 * @param position index of the photo to be set as wallpaper
	 */
	private void setAsWallpaperFromIndex (int position) {
		if (wallpaperEnabled) {
			// On pre-Gingerbread devices without a chooser preference, the asset is streamed
			// straight into WallpaperManager with no copy and no permission-dependent file.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD &&
					!WallpaperHelper.isSetAsChooserPreferred()) {
				String assetPath = getAssetPath(position);
				InputStream is;

				if (assetPath != "") {
					try {
						// Set before the write so the WALLPAPER_CHANGED broadcast that follows
						// shows the success toast; cleared on failure.
						wallpaperPending = true;
						is = getResources().getAssets().open(assetPath);
						try {
							WallpaperManager.getInstance(this).setStream(is);
						} finally {
							is.close();
						}
						getActivityTitleForAnalytics();

					} catch (IOException x) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}

				}
			} else if (wallpaperEnabled) {
				String assetPath = getAssetPath(position);
				InputStream is;

				if (assetPath != "") {
					// wallpaperEnabled is true inside this branch, so the copy is saved under the
					// standard "wallpaper" name.
					Uri fileUri = copyPhotoToPictures(position, wallpaperEnabled);
					if (fileUri == null) {
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						return;
					}
					File f = new File(fileUri.getPath());
					Uri uri = null;

					String fileName = f.getAbsolutePath();
					Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ",
							new String[]{fileName}, null);
					if (cursor != null && cursor.moveToFirst()) {
						int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
						uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
					} else if (f.exists()) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, fileName);
						uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					if (cursor != null) cursor.close();

					if (uri != null) {
						// ACTION_ATTACH_DATA with read and write grants lets the user pick an app
						// to set the image as wallpaper. The chooser needs NEW_TASK because it is
						// started with a flags-bearing intent.
						Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
						attachIntent.setDataAndType(uri, "image/*");
						attachIntent.putExtra("mimeType", "image/*");
						attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						String title = getString(R.string.set_as_chooser_title);
						Intent chooser = Intent.createChooser(attachIntent, title);
						chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getActivityTitleForAnalytics();

						try {
							startActivity(chooser);
						} catch (ActivityNotFoundException ex) {

							// When no app handles the chooser, WallpaperHelper's fallback is used
							// if present; otherwise the asset is streamed directly into
							// WallpaperManager as in the legacy branch.
							if (WallpaperHelper.hasWallpaperFallback()) {
								WallpaperHelper.showWallpaperFallback(this);
							} else {
								try {
									if (assetPath != "") {
										try {
											wallpaperPending = true;
											is = getResources().getAssets().open(assetPath);
											try {
												WallpaperManager.getInstance(this).setStream(is);
											} finally {
												is.close();
											}
											getActivityTitleForAnalytics();

										} catch (IOException x) {
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								} catch (java.lang.NullPointerException x) {
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public final void openPhotoDetail (int index) {
		Intent i = null;

		// The detail activity is found by name, here elena.white.citas.Gallery156795_Content. If
		// that class is absent, the tap does nothing.
		String detailClassName = "elena.white.citas." + "Gallery156795" + "_Content";

		try {
			i = new Intent(this, Class.forName(detailClassName));
		} catch (ClassNotFoundException x) {
			i = null;
		}

		if (i != null) {
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The tapped index travels as the "index_position" extra, and CLEAR_TOP reuses an
			// existing detail activity in the back stack.
			i.putExtra("index_position", index);
			Navigator.startActivity(this, i);
		}
	}

	@Override
	protected String getActivityTitleForAnalytics () {
		return getString(R.string.Gallery156795_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics () {
		return "Photo Index";
	}

	@Override
	protected boolean getHandleCustomWindowColor () {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray () {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity () {
		return false;
	}

	@Override
	protected boolean isParentReachable () {
		return navigationHelper.canNavigateToParent(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled () {
		return true;
	}

	@Override
	public void onBackPressed () {
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected (MenuItem item) {
		// The item id carries the adapter position and the group id the action (1 wallpaper, 3
		// share), as set up in onCreateContextMenu.
		int position = item.getItemId();

		if (position == RecyclerView.NO_POSITION) {
			return super.onContextItemSelected(item);
		}

		switch (item.getGroupId()) {
			case 1: {
				if (wallpaperEnabled) {
					pendingRequestCode = 2;
					selectedPosition = position;

					// Without write-storage permission, this shows a rationale dialog or requests
					// permission directly, then returns. The wallpaper is set later in
					// onRequestPermissionsResult with code 2.
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						// Should we show an explanation?
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							// show an explanation to the user *asynchronously* -- don't block this thread waiting for the user's response!
							// After the user sees the explanation, try again to request the permission.
							String message = getString(R.string.file_save_permission_request);

							DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
								@Override
								public final void onClick (DialogInterface dialog, int which) {
									switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
											ActivityCompat.requestPermissions(Gallery156795.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
											break;
										case DialogInterface.BUTTON_NEGATIVE:
											break;
									}
								}
							};

							AlertDialog.Builder builder = new AlertDialog.Builder(this);

							builder.setMessage(message).setPositiveButton(android.R.string.ok, dialogClickListener)
									.setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
						} else {
							// No explanation needed, we can request the permission.
							ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
						}

						return true;
					} else {
						// continue as normal
						setAsWallpaperFromIndex(selectedPosition);
					}
				}

				break;
			}

			// No menu entry is added with group 2, so this case only consumes the item.
			case 2:
				break;

			case 3: {
				if (shareEnabled) {
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("image/jpeg");

					String shareFile = getAssetPath(position);

					if (shareFile != "") {
						// The authority must match FileAssetProvider's registration. The URI path
						// "/Gallery156795/…" becomes the asset name once the provider strips the
						// leading slash.
						Uri uri = Uri.parse("content://elena.white.citas.provider.FileAssetProvider/" + shareFile);
						sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
						String title = getString(R.string.share_using);
						sendIntent = Intent.createChooser(sendIntent, title);
					} else {
						// An empty asset name starts nothing, yet the item still counts as
						// handled.
						sendIntent = null;
					}

					if (sendIntent != null) {
						startActivity(sendIntent);
						return true;
					}
				}

				break;
			}

			default:
				return super.onContextItemSelected(item);
		}

		return true;
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, both with the same receiver instance.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);
		layoutSetting = layoutSetting == -1 ? SettingsHelper.getLayoutSetting(this) : layoutSetting;

		setToolbarTitle(R.string.Gallery156795_activity_title);

		recyclerView = findViewById(R.id.recycler);

		if (recyclerView != null) {
			Display screen = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Worked example: on 1000×1800, thumbnails are min(333, 600) = 333, giving 3 columns.
			// Since 3 < 3.003, that rises to 4, and the final size is 1000/4 = 250. On 1080×1920,
			// 360 gives exactly 3 columns of 360.
			thumbnailSize = Math.min(screen.getWidth() / 3, screen.getHeight() / 3);
			columnCount = screen.getWidth() / thumbnailSize;

			if (columnCount < (double)screen.getWidth() / thumbnailSize) {
				columnCount++;
			}

			thumbnailSize = screen.getWidth() / columnCount;

			// this is a performance improvement.
			recyclerView.setHasFixedSize(true);

			// Style 0 gives a list and 1 a grid; any other value falls back to a list.
			switch (layoutStyle) {
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
					break;
			}

			recyclerView.setLayoutManager(layoutManager);
			photoAdapter = new PhotoAdapter(this, thumbnailSize, this);

			if (layoutStyle == 1) {
				// Grid spacing is added only for the grid style.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}

			recyclerView.setAdapter(photoAdapter);
		}

		// The ad is loaded here and again in onDelayedAdLoad.
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
	}

	private int thumbnailSize = 0;
	private int columnCount = 0;
	private int layoutStyle = 1;

	private int pendingIndex = -1;
	/**
	 * Set true just before a direct WallpaperManager write; cleared when that fails or when the
	 * receiver confirms the change.
	 */
	private boolean wallpaperPending = false;

	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad () {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onDestroy () {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause () {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult (int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			// Code 2 is the wallpaper request, and empty result arrays mean the user cancelled the
			// dialog.
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission was granted
					setAsWallpaperFromIndex(selectedPosition);
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onResume () {
		super.onResume();
	}

	@Override
	protected void onStart () {
		super.onStart();
	}

	@Override
	protected void onStop () {
		super.onStop();
	}

	/**
	 * Sets photo list layout
	 */
	@Override
	protected void setContentView () {
		setContentView(R.layout.photo_index_main);
	}

	public static final class PhotoAdapter extends RecyclerView.Adapter {
		private CaptionManager imageLoader = null;
		/**
		 * Thumbnail names come from the index_files array, separate from photo_files, which
		 * supplies the full-size assets.
		 */
		int fileArrayResId = R.array.Gallery156795_photo_index_files;
		private final LayoutInflater inflater;
		Resources resources;
		String[] photoFiles;
		private int thumbnailSize;
		private PhotoClickListener listener;

		// Provide a suitable constructor (depends on the kind of data set)
		public PhotoAdapter (Context context, int thumbnailSize, PhotoClickListener listener) {
			inflater = LayoutInflater.from(context);
			imageLoader = CaptionManager.getInstance(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(fileArrayResId);
			this.thumbnailSize = thumbnailSize;
			this.listener = listener;
		}

		@Override
		public final int getItemCount () {
			return photoFiles.length;
		}

		@Override
		public final void onBindViewHolder (RecyclerView.ViewHolder holder, int position) {
			ThumbnailHolder vh = (ThumbnailHolder) holder;

			if (vh != null && vh.thumbnail != null) {
				// Builds the thumbnail asset path under the same gallery folder that getAssetPath
				// uses.
				String filePath = "Gallery156795" + "/" + "gallery_816117_472066_156795" + "/" + photoFiles[position];
				ImageLoadCallback callback = new ImageLoadCallback(vh.thumbnail, filePath);
				// The tag records the path this view is waiting for. When loadDrawable returns a
				// drawable at once, it is shown immediately and the tag is cleared.
				vh.thumbnail.setTag(filePath);
				BitmapDrawable ic = imageLoader.loadDrawable(filePath, callback);

				if (ic != null) {
					vh.thumbnail.setImageDrawable(ic);
					vh.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
			// create a new view
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			// The holder sizes the thumbnail as a square of the size computed in onCreate.
			return new ThumbnailHolder(v, thumbnailSize, listener);
		}

		// Provide a reference to the views for each data item
		// Complex data items may need more than one view per item, and
		// you provide access to all the views for a data item in a view holder
		public final static class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			private PhotoClickListener listener;

			public ThumbnailHolder (View v, int size, PhotoClickListener listener) {
				super(v);
				this.listener = listener;
				v.setOnClickListener(this);

				// The long-press menu is attached only when at least one of its actions is
				// enabled.
				if (wallpaperEnabled || shareEnabled) {
					v.setOnCreateContextMenuListener(this);
				}

				thumbnail = v.findViewById(R.id.thumbnail);

				if (thumbnail != null) {
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
				}
			}

			@Override
			public final void onClick (View v) {
				if (listener != null) {
					// getAdapterPosition can be NO_POSITION (-1) while the holder is being
					// updated; the value is passed on unchanged.
					int position = getAdapterPosition();
					listener.openPhotoDetail(position);
				}
			}

			@Override
			public final void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);

				if (wallpaperEnabled) {
					// Stores the position as the item id and the action as the group id, both read
					// back in onContextItemSelected.
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}

				if (shareEnabled) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}

	/**
	 * Receives notification that a wallpaper has been set.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive (Context context, Intent intent) {
			// Only changes this activity started produce a toast; other wallpaper broadcasts are
			// ignored.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();

				wallpaperPending = false;
			}
		}
	}

	/**
	 * A single instance is kept so that unregisterReceiver gets the same object that
	 * registerReceiver did.
	 */
	private final WallpaperReceiver wallpaperReceiver = new WallpaperReceiver();
}
