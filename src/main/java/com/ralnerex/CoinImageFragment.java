/*
 * Shows a coin image, loaded from the tag string, in a zoomable TouchImageView, or a placeholder
 * when no tag is set. The tag survives recreation through the saved-state bundle under
 * "image_tag". updateImage runs once the view exists and again whenever the tag is set, so a tag
 * set before the view is created is only stored and shown later.
 */
package com.ralnerex;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormetix.common.BitmapUtils;
import com.lormetix.common.TouchImageView;

// Displays a zoomable coin image.
public class CoinImageFragment extends Fragment {

    private TouchImageView imageView;
    private String imageTag;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            imageTag = savedInstanceState.getString("image_tag");
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.coin_image_fragment,
                container,
                false);
    }

    @Override
    public void onViewCreated(
            View view,
            Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageView = (TouchImageView)view.findViewById(R.id.imageCoin);
        updateImage();
    }

    /**
     * Does nothing until onViewCreated has found the image view. A set tag is decoded by
     * BitmapUtils with 300 and 300 and allows zoom up to 3, while a null or empty tag shows the
     * holder_big drawable at zoom 1.
     */
    private void updateImage() {
        if (imageView != null)
        {
            if (imageTag != null && !imageTag.isEmpty())
            {
                imageView.setMaxZoom(3);
                Bitmap sampledBitmap = BitmapUtils.decodeSampledBitmap(
                        imageTag,
                        300,
                        300);
                imageView.setImageBitmap(sampledBitmap);
            }
            else
            {
                imageView.setMaxZoom(1);
                imageView.setImageResource(R.drawable.holder_big);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("image_tag", imageTag);
    }

    public void setImageTag(String imageTag) {
        this.imageTag = imageTag;
        updateImage();
    }
}
