/*
 * Holds the header table and the text views for both sides' descriptions and legends, plus the
 * edge, catalog number, weight, diameter, mint and material.
 */
package com.ralnerex;

import android.view.View;
import android.widget.TextView;

/**
 * Caches the views of a coin's description header.
 */
class HeaderViewHolder {
    View headerTable;
    TextView descriptionObv;
    TextView descriptionRev;
    TextView legendObv;
    TextView legendRev;
    TextView edge;
    TextView catalogNum;
    TextView weight;
    TextView diameter;
    TextView mint;
    TextView material;
}
