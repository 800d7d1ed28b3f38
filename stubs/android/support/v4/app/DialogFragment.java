// Stand-in for the Android support library's DialogFragment (android.support.v4.app), built on the framework.
package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Shown through a FragmentManager (no container): the dialog from onCreateDialog is made when the
 * fragment reaches its activity, shown on start, and closing it removes the fragment.
 */
public class DialogFragment extends Fragment
        implements DialogInterface.OnDismissListener {
    private Dialog dialog;
    private boolean canCancel = true;
    private boolean dismissed;

    public void show(FragmentManager manager, String tag) {
        dismissed = false;
        manager.beginTransaction().add(this, tag).commit();
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity());
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void setCancelable(boolean cancelable) {
        canCancel = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    public void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        if (dialog != null) {
            dialog.dismiss();
        }
        if (isAdded()) {
            manager.beginTransaction().remove(this).commit();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        dismiss();
    }

    @Override
    void performActivityCreated() {
        if (containerId == 0 && !fromLayout) {
            // Here the dialog is made after onCreateView and no saved dialog state is restored;
            // the library makes it before the view is inflated and restores its saved state.
            dialog = onCreateDialog(saved);
            if (getView() != null) {
                dialog.setContentView(getView());
            }
            dialog.setOwnerActivity(getActivity());
            dialog.setCancelable(canCancel);
            dialog.setOnDismissListener(this);
        }
        super.performActivityCreated();
    }

    @Override
    void performStart() {
        super.performStart();
        if (dialog != null && !dismissed) {
            dialog.show();
        }
    }

    @Override
    void performDestroyView() {
        if (dialog != null) {
            Dialog closing = dialog;
            dialog = null;
            dismissed = true;
            closing.dismiss();
        }
        super.performDestroyView();
    }
}
