/*
 * Shows the obverse and reverse images of one owned item in a detail pane, and hides the whole
 * pane when no usable item is given. onCreateView inflates the layout and keeps references to the
 * pane, both image views and their wrapper views. showItem and adjustImageMargins use those
 * references, so they must only be called after the view exists. loadImage decodes each picture
 * from a file path to a square target size, or falls back to a placeholder drawable.
 * adjustImageMargins gives both image wrappers a fixed margin; it runs on configuration changes
 * and when the hosting activity calls refreshLayout.
 */
package com.ralnerex;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

import com.lormetix.common.BitmapUtils;

public class MOwnDetailFragment extends Fragment {
    private View layout;
    private ImageView imageObv;
    private ImageView imageRev;
    private View detailObvLayout;
    private View detailRevLayout;
    /**
     * Requested width and height in pixels passed to the bitmap decoder for both images; onCreate
     * sets it to 500.
     */
    private int imageSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageSize = 500;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mownitem_detail, container, false);
        layout = rootView.findViewById(R.id.layoutMOwnDetail);
        detailObvLayout = rootView.findViewById(R.id.detailImageObverseL);
        imageObv = (ImageView) rootView.findViewById(R.id.imageObv);
        detailRevLayout = rootView.findViewById(R.id.detailImageReverseL);
        imageRev = (ImageView) rootView.findViewById(R.id.imageRev);
        // A retained fragment instance survives configuration changes, so imageSize and the cached
        // view references are kept on the same object instead of a new fragment being created.
        setRetainInstance(true);
        return rootView;
    }

    /*
        Shows MOwnItem data
     */
    public void showItem(final MOwnItem mownItem) {
        // A null item or an id of 0 or below counts as "no item". The default MOwnItem() has id 0,
        // so it hides the pane instead of showing images.
        if (mownItem != null && mownItem.id > 0) {
            if (layout.getVisibility() == View.GONE) {
                layout.setVisibility(View.VISIBLE);
            }
            // Each side is loaded on its own, so a missing obverse file shows the placeholder
            // while the reverse can still show its picture.
            loadImage(mownItem.obverse, imageObv, imageSize);
            loadImage(mownItem.reverse, imageRev, imageSize);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /*
        Loads obverse / reverse image
     */
    private void loadImage(final String imgFile, final ImageView imageHolder, final int reqSize) {
        // Clears whatever image the view showed for the previously selected item before the new
        // one is set.
        imageHolder.setImageURI(null);
        if (TextUtils.isEmpty(imgFile)) {
            imageHolder.setImageURI(null);
            imageHolder.setImageResource(R.drawable.holder_big);
        } else {
            File f = new File(imgFile);
            // A path that is set but no longer exists on disk gets the same placeholder as an
            // empty path. Decoding is only attempted for files that exist.
            if (f.exists()) {
                // Width and height are requested with the same value, e.g. 500 x 500 with the
                // default imageSize.
                imageHolder.setImageBitmap(BitmapUtils.decodeSampledBitmap(imgFile, reqSize, reqSize));
            } else {
                imageHolder.setImageURI(null);
                imageHolder.setImageResource(R.drawable.holder_big);
            }
        }
    }

    /*
        Sets fixed margins around the obverse / reverse images
     */
    private void adjustImageMargins() {
        final DisplayMetrics metrics = new DisplayMetrics();
        // getActivity() is dereferenced here, so this must only run while the fragment is attached
        // to an activity.
        final Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        LinearLayout.LayoutParams obvLp = (LinearLayout.LayoutParams) detailObvLayout.getLayoutParams();
        // Margins are 5 raw pixels on every side; the value is not scaled by screen density.
        obvLp.setMargins(5, 5, 5, 5);
        // Changed LayoutParams only take effect on the next layout pass, which requestLayout
        // schedules; the same applies to the reverse wrapper below.
        detailObvLayout.requestLayout();

        LinearLayout.LayoutParams revLp = (LinearLayout.LayoutParams) detailRevLayout.getLayoutParams();
        revLp.setMargins(5, 5, 5, 5);
        detailRevLayout.requestLayout();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        adjustImageMargins();
    }

    /**
     * Public entry point that the hosting activity calls in two-pane mode right after it finds
     * this fragment.
     */
    public void refreshLayout() {
        adjustImageMargins();
    }
}
