/*
 * Shows an alert dialog titled with the app name, whose body is a WebView loading an HTML page
 * from the assets folder. The page name comes from the new_version_msg string resource plus
 * ".html", so each resource locale can name its own file. The OK button has no listener and simply
 * closes the dialog.
 */
package com.ralnerex;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.webkit.WebView;

import com.lormetix.common.BaseDialogFragment;

public class NewVersionDialog extends BaseDialogFragment
{

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final WebView webView = (WebView) LayoutInflater.from(getActivity()).inflate(R.layout.new_version_dialog, null);
        webView.loadUrl("file:///android_asset/" + getResources().getString(R.string.new_version_msg) + ".html");
        setHasOptionsMenu(true);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setView(webView)
                .setIcon(R.drawable.ic_launcher)
            .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
