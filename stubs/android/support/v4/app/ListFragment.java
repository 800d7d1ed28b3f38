// Stand-in for the Android support library's ListFragment (android.support.v4.app), built on the framework.
package android.support.v4.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/** Its view is a vertical LinearLayout holding a ListView with the id android.R.id.list. */
public class ListFragment extends Fragment {
    private ListAdapter adapter;
    private ListView list;
    private View listRoot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No progress indicator or empty-text view is built, unlike the library's default layout.
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ListView listView = new ListView(getActivity());
        listView.setId(android.R.id.list);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    public ListView getListView() {
        View root = getView();
        if (root != listRoot) {
            listRoot = root;
            // A null view gives a null list here; the library throws IllegalStateException when
            // the content view is not yet created.
            list = root == null ? null : (ListView) root.findViewById(android.R.id.list);
            if (list != null) {
                list.setOnItemClickListener((parent, view, position, id) ->
                        onListItemClick((ListView) parent, view, position, id));
                if (adapter != null) {
                    list.setAdapter(adapter);
                }
            }
        }
        return list;
    }

    public void setListAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        ListView listView = getListView();
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    public void onListItemClick(ListView listView, View view, int position, long id) {
    }
}
