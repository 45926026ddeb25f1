/*
 * Stand-in for realm-searchview's RealmSearchView (not served): a search bar (search_bar, a
 * ClearableEditText) over a list; typing filters the list through its adapter.
 */
package co.moonmonkeylabs.realmsearchview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RealmSearchView extends LinearLayout {

    private final ClearableEditText searchBar;
    private final RecyclerView recyclerView;
    private RealmSearchAdapter adapter;

    public RealmSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        searchBar = new ClearableEditText(context);
        searchBar.setId(R.id.search_bar);
        searchBar.setSingleLine();
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null) {
                    adapter.filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        addView(searchBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the adapter's rows for the text already in the search bar.
     */
    public void setAdapter(RealmSearchAdapter adapter) {
        this.adapter = adapter;
        adapter.filter(searchBar.getText().toString());
        recyclerView.setAdapter(adapter);
    }
}
