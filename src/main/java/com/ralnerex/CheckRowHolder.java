/*
 * Holds a row's id, name and text views and its check box, so they are looked up only once.
 */
package com.ralnerex;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Caches the views of a check box row or a spinner row.
 */
class CheckRowHolder {
    TextView idView;
    TextView nameView;
    CheckBox checkBox;
    TextView textView;
}
