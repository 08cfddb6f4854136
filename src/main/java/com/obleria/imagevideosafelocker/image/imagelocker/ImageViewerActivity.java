/*
 * Shows one folder's images full screen in a swipeable pager, starting at the position passed in.
 * init reads the child-list and position extras. The pager adapter inflates a zoomable PhotoView
 * per page and loads each bean's thumbnail path through the shared ImageLoader, showing a progress
 * bar while loading and a toast on failure. Each page it builds records itself in currentImage and
 * imgView, which a configuration change reloads. Leaving through the home key reports 1234 to the
 * caller and finishes.
 */
package com.obleria.imagevideosafelocker.image.imagelocker;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obleria.imagevideosafelocker.R;
import com.obleria.imagevideosafelocker.commonutils.Common;
import com.obleria.imagevideosafelocker.gallerylock.TopParentActivity;
import com.obleria.imagevideosafelocker.image.datasources.ImageListBean;
import com.obleria.imagevideosafelocker.image.utils.HackyViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class ImageViewerActivity extends TopParentActivity {

    ViewPager pager;
    PhotoView imgView;
    /**
     * Index of the page most recently built by instantiateItem, which is not necessarily the one
     * on screen, since the pager also builds neighbouring pages.
     */
    int currentImage;

    boolean isHomePress;
    private boolean isRestoreClick = false;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    ArrayList<ImageListBean> allImages = new ArrayList<ImageListBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLock = true;
        setContentView(R.layout.image_viewer_activity);
        bindView();
        init();

    }

    private void bindView() {
        pager = (HackyViewPager) findViewById(R.id.pager);
    }

    private void init() {

        // Unchecked cast of the serialized child list sent by the caller; the position extra
        // defaults to the first image.
        allImages = (ArrayList<ImageListBean>) getIntent()
                .getSerializableExtra("childlist");
        currentImage = getIntent().getIntExtra("position", 0);

        // Images are stretched to the view's size and faded in over 300 ms; no in-memory caching
        // is requested here.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_image)
                .showImageOnFail(R.drawable.ic_image).resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)).build();
        pager.setAdapter(new ImagePagerAdapter(allImages));
        pager.setCurrentItem(currentImage);

    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Because the flag is set just before the check, every leave hint ends this screen with
        // result 1234.
        isHomePress = true;
        isResume = true;
        if (isHomePress) {
            setResult(1234, new Intent());
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isHomePress = true;
    }

    @Override
    public void onBackPressed() {
        // Finishes directly without calling super, so no result is set on back.
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Common.logI("ImageView", "@@@@@@@@@@@@@ onConfig");
        // Reloads the image at currentImage into imgView; both values come from the most recent
        // instantiateItem call.
        imageLoader.displayImage("file://"
                + allImages.get(currentImage).getThumbnailpath(), imgView);
    }

    private class ImagePagerAdapter extends PagerAdapter {

        private ArrayList<ImageListBean> allImages;
        private LayoutInflater inflater;

        ImagePagerAdapter(ArrayList<ImageListBean> allImages) {
            this.allImages = allImages;
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return allImages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            View imageLayout = inflater.inflate(R.layout.image_viewer_item, view, false);
            final PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
            final ProgressBar progressBar = (ProgressBar) imageLayout
                    .findViewById(R.id.loading);

            // Each page that is built overwrites these shared fields, so after the pager builds a
            // neighbour they point at that neighbour.
            currentImage = position;
            imgView = imageView;
            imageLoader.displayImage("file://"
                    + allImages.get(position).getThumbnailpath(), imageView,
                    options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                FailReason failReason) {
                            // Shows the failure's cause when one is given, otherwise its type.
                            Toast.makeText(ImageViewerActivity.this,
                                    failReason.getCause() != null
                                            ? failReason.getCause().toString()
                                            : failReason.getType().toString(),
                                    Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                Bitmap loadedImage) {
                            progressBar.setVisibility(View.GONE);
                        }
                    });

            ((ViewPager) view).addView(imageLayout, 0);
            // The page view itself is returned as the key, which isViewFromObject compares against
            // and destroyItem removes.
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved or restored across recreation.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    @Override
    public void onResume() {
        // The flags are reset before super.onResume runs, so the superclass sees isResume as
        // false.
        if (isRestoreClick) {
            isRestoreClick = false;
            isResume = false;
        }
        super.onResume();
    }
}
