/*
 * A fragment that shows one image from a URL kept in its arguments. newInstance stores the URL in
 * the arguments Bundle. onCreateView inflates the image row layout and asks the shared ImageLoader
 * to display that URL into the ImageViewPlus, using AppHandler's options for this context. The
 * listener shows the progress bar when loading starts and hides it when loading completes, fails
 * or is cancelled.
 */
package lk.bhasha.sdk.views;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import lk.bhasha.sdk.R;
import lk.bhasha.sdk.util.AppHandler;

/**
 * A page of {@link lk.bhasha.sdk.ImageViewActivity}: one image, with a progress bar while it loads
 */
public class ImageItemFragment extends Fragment {
    /**
     * The Bundle key written by newInstance and read back by onCreateView.
     */
    private static final String ARG_IMAGE_URL = "image_url";

    public static ImageItemFragment newInstance(String imageUrl) {
        ImageItemFragment fragment = new ImageItemFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IMAGE_URL, imageUrl);
        // Fragment arguments are kept by the framework when the fragment is recreated, so the URL
        // survives there, unlike a plain field.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false: the container adds the returned view itself.
        View view = inflater.inflate(R.layout.component_xml_image_content_row, container, false);
        ImageViewPlus imgImage = (ImageViewPlus) view.findViewById(R.id.img_image_content);
        final ProgressBar prgProgress = (ProgressBar) view.findViewById(R.id.prg_progress_content);

        ImageLoader imageLoader = ImageLoader.getInstance();
        // Precondition: the fragment was made through newInstance, since the arguments are read
        // without a null check.
        imageLoader.displayImage(getArguments().getString(ARG_IMAGE_URL), imgImage,
                AppHandler.getImageOption(imageLoader, getContext()), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // The bar is shown only once loading actually starts.
                        prgProgress.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Each of the three end callbacks hides the bar, whatever the outcome of
                        // the load.
                        prgProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        prgProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        prgProgress.setVisibility(View.GONE);
                    }
                });
        return view;
    }
}
