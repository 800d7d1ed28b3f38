// Stand-in for the Android support library's AsyncTaskLoader (android.support.v4.content), built on the framework.
package android.support.v4.content;

import android.content.Context;
import android.os.AsyncTask;

/** Loads in an AsyncTask; only the newest load's result is delivered, on the main thread. */
public abstract class AsyncTaskLoader<D> extends Loader<D> {
    private int loads;

    public AsyncTaskLoader(Context context) {
        super(context);
    }

    public abstract D loadInBackground();

    @Override
    protected void onForceLoad() {
        final int load = ++loads;
        // An older task is not cancelled, only ignored; the library cancels the running load
        // first.
        new AsyncTask<Void, Void, D>() {
            @Override
            protected D doInBackground(Void... params) {
                return loadInBackground();
            }

            @Override
            protected void onPostExecute(D data) {
                if (load == loads) {
                    deliverResult(data);
                }
            }
        }.execute();
    }
}
