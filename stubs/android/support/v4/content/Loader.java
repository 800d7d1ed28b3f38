// Stand-in for the Android support library's Loader (android.support.v4.content), built on the framework.
package android.support.v4.content;

import android.content.Context;

public class Loader<D> {
    public interface OnLoadCompleteListener<D> {
        void onLoadComplete(Loader<D> loader, D data);
    }

    private final Context context;
    private OnLoadCompleteListener<D> listener;

    public Loader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerListener(int id, OnLoadCompleteListener<D> listener) {
        // Replaces any listener; the library throws IllegalStateException if one is already
        // registered.
        this.listener = listener;
    }

    public void forceLoad() {
        onForceLoad();
    }

    protected void onForceLoad() {
    }

    public void deliverResult(D data) {
        if (listener != null) {
            listener.onLoadComplete(this, data);
        }
    }
}
