/*
 * Groups two TextViews and three ImageViews under named fields; it has no behaviour of its own.
 */
package com.ralnerex;

import android.widget.ImageView;
import android.widget.TextView;

class ImageRowHolder {
    TextView nameView;
    TextView descriptionView;
    ImageView obverseView;
    ImageView reverseView;
    ImageView badgeView;
}
