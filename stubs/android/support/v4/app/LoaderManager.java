// Stand-in for the Android support library's LoaderManager (android.support.v4.app), built on the framework.
package android.support.v4.app;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.util.SparseArray;

/** One per activity; a loader starts loading when it is made and delivers on the main thread. */
public class LoaderManager {
    public interface LoaderCallbacks<D> {
        Loader<D> onCreateLoader(int id, Bundle args);

        void onLoadFinished(Loader<D> loader, D data);

        void onLoaderReset(Loader<D> loader);
    }

    private final SparseArray<Info<?>> infos = new SparseArray<>();
    private boolean destroyed;

    private class Info<D> implements Loader.OnLoadCompleteListener<D> {
        final int id;
        final Loader<D> loader;
        LoaderCallbacks<D> callbacks;
        D data;
        boolean haveData;

        Info(int id, Bundle args, LoaderCallbacks<D> callbacks) {
            this.id = id;
            this.callbacks = callbacks;
            loader = callbacks.onCreateLoader(id, args);
        }

        @Override
        public void onLoadComplete(Loader<D> l, D d) {
            // Results of a replaced loader, or arriving after the activity ended, are dropped.
            if (!destroyed && infos.get(id) == this) {
                data = d;
                haveData = true;
                callbacks.onLoadFinished(l, d);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <D> Loader<D> initLoader(int id, Bundle args, LoaderCallbacks<D> callback) {
        Info<D> info = (Info<D>) infos.get(id);
        if (info == null) {
            return restartLoader(id, args, callback);
        }
        info.callbacks = callback;
        if (info.haveData) {
            callback.onLoadFinished(info.loader, info.data);
        }
        return info.loader;
    }

    public <D> Loader<D> restartLoader(int id, Bundle args, LoaderCallbacks<D> callback) {
        Info<D> info = new Info<>(id, args, callback);
        // An earlier loader under this id is replaced without being reset or stopped; the library
        // destroys it.
        infos.put(id, info);
        info.loader.registerListener(id, info);
        info.loader.forceLoad();
        return info.loader;
    }

    @SuppressWarnings("unchecked")
    public <D> Loader<D> getLoader(int id) {
        Info<D> info = (Info<D>) infos.get(id);
        return info == null ? null : info.loader;
    }

    void destroy() {
        destroyed = true;
        for (int i = 0; i < infos.size(); i++) {
            // Only onLoaderReset is called; the loaders are not reset or unregistered, unlike the
            // library's destroy.
            reset(infos.valueAt(i));
        }
    }

    private <D> void reset(Info<D> info) {
        if (info.haveData) {
            info.callbacks.onLoaderReset(info.loader);
        }
    }
}
