/*
 * Holds the title, message and icon that the library's dialog fragments show, and builds an
 * AlertDialog.Builder from them. Callers set the content before the dialog is shown, because
 * subclasses read these fields through newBuilder in onCreateDialog. params() hands the fragment's
 * arguments to the button listeners.
 */
package com.lormetix.common;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

// Title, message and icon of the library's dialogs.
public class BaseDialogFragment extends DialogFragment {

    protected CharSequence title;
    protected CharSequence message;
    /**
     * A drawable resource id; 0 means no icon.
     */
    protected int icon;

    // Resource ids; 0 leaves that part out.
    public void setContentFromResources(int titleRes, int messageRes, int iconRes, Resources resources) {
        setContent(titleRes != 0 ? resources.getString(titleRes) : null,
                messageRes != 0 ? resources.getString(messageRes) : null, iconRes);
    }

    public void setContent(String title, String message, int icon) {
        this.title = title;
        this.message = message;
        this.icon = icon;
    }

    // A builder showing the content set above.
    protected AlertDialog.Builder newBuilder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (title != null) builder.setTitle(title);
        if (message != null) builder.setMessage(message);
        if (icon != 0) builder.setIcon(icon);
        return builder;
    }

    // What the listeners get: the arguments, or an empty bundle.
    protected Bundle params() {
        Bundle args = getArguments();
        // Listeners never receive null: without arguments they get a new, empty bundle.
        return args != null ? args : new Bundle();
    }
}
