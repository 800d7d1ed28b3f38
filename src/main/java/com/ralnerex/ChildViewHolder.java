/*
 * Holds the year, mintage, three grade price and count views of one price row.
 */
package com.ralnerex;

import android.widget.TextView;

/**
 * Caches the views of one price row of a coin.
 */
class ChildViewHolder {
    TextView yearView;
    TextView mintageView;
    TextView vfView;
    TextView xfView;
    TextView uncView;
    TextView countView;
}
