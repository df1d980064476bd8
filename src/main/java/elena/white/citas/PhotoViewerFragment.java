/*
 * Builds one pager page from its arguments. It fills in the title and caption, shows or hides the
 * caption panel, and sets the photo either at once from CaptionManager's cache or later through an
 * ImageLoadCallback keyed by the view's tag. setCaptionsVisible writes the choice back into the
 * arguments before it touches any view, so a page rebuilt from those arguments keeps the captions'
 * state, and a call made before onCreateView only records it.
 */
package elena.white.citas;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a detail screen: the photo with its title and caption.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ASSET_PATH = "assetPath";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_SHOWN = "captionsShown";

    private CaptionManager captionManager;
    private View captionPanel;

    /**
     * The values live in the arguments, so that the pager adapter can recreate the page.
     */
    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionsShown, CaptionManager captionManager) {
        Bundle args = new Bundle();
        args.putString(ASSET_PATH, assetPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTIONS_SHOWN, captionsShown);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        // The manager is a plain field, not an argument, so a fragment rebuilt by the system has
        // null here, and onCreateView then falls back to the shared instance.
        fragment.captionManager = captionManager;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_page, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(CAPTION));
        captionPanel = view.findViewById(R.id.caption_panel);
        // No fade on first layout: the panel simply starts in the saved state.
        setCaptionsVisible(args.getBoolean(CAPTIONS_SHOWN), false);

        ImageView photo = view.findViewById(R.id.photo);
        String assetPath = args.getString(ASSET_PATH);
        if (captionManager == null) {
            captionManager = CaptionManager.getInstance(getActivity());
        }
        // The tag is set before loading, so that a load finishing later can tell whether this view
        // still waits for this path.
        photo.setTag(assetPath);
        BitmapDrawable drawable = captionManager.loadDrawable(assetPath, new ImageLoadCallback(photo, assetPath));
        // On a cache hit loadDrawable returns at once and the callback is never called, so the tag
        // is cleared here just as the callback would clear it.
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
        // The long-press menu is the activity's.
        registerForContextMenu(photo);
        return view;
    }

    /**
     * Shows or hides the title and caption, fading them when animate is set.
     */
    public void setCaptionsVisible(boolean shown, boolean animate) {
        // Saved first, so the state is kept even while there is no view yet.
        getArguments().putBoolean(CAPTIONS_SHOWN, shown);
        if (captionPanel == null) {
            return;
        }
        if (animate) {
            // Fades in from transparent when showing and out from opaque when hiding, over the
            // platform's short animation time.
            Animation fade = new AlphaAnimation(shown ? 0f : 1f, shown ? 1f : 0f);
            fade.setDuration(captionPanel.getResources().getInteger(android.R.integer.config_shortAnimTime));
            captionPanel.startAnimation(fade);
        }
        captionPanel.setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
