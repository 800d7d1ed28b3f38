package com.ralnerex;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the views of an image row so an adapter can rebind it without looking them up again.
 */
class ImageRowHolder {
    TextView idView;
    TextView nameView;
    ImageView iconView;
    ImageView flagView;
    ImageView badgeView;
}
