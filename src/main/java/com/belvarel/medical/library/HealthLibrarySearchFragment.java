/*
 * A list fragment that searches a remote health library with the text submitted in its search view
 * and shows the matching article summaries a page at a time. The query, the paging offset and the
 * adapter are static, so results outlive a recreated fragment. A submitted query goes through
 * onNewQueryReceived, which resets the offset, empties the adapter and tells the host to reset its
 * article view, then calls updateList. updateList sends the query and offset through Ion, and its
 * callback advances the offset and hands the page to the adapter. onAttach must run before any
 * query arrives, because it fetches both host callbacks that this path uses.
 */
package com.belvarel.medical.library;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SearchView;

import com.belvarel.medical.R;
import com.belvarel.medical.models.HealthLibraryArticleSummary;
import com.belvarel.medical.models.HealthLibrarySearchContainer;
import com.belvarel.medical.utils.UIWarnings;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

public class HealthLibrarySearchFragment extends ListFragment implements HealthArticleSummaryAdapter.LazyLoader {

    /**
     * Held in a static field so loaded results and the adapter survive the fragment being
     * recreated; only the first instance creates it, bound to the application context, and each new
     * instance becomes the one it asks for the next page.
     */
    static HealthArticleSummaryAdapter sHealthSummaryAdapter;
    private ListView mListView;
    private View mEmptyView;
    /**
     * Current search text, compared case-insensitively; it starts empty, and an empty query never
     * fetches.
     */
    static String sQuery = "";
    /**
     * Count of results already loaded, kept as a decimal string because it is sent as a request
     * parameter; for example it goes "0" to "20" after a 20-item page.
     */
    static String sOffset = String.valueOf(0);
    static final String ARG_QUERY = "query";
    /**
     * In-flight request; updateList starts a new one only when this is null or done, so repeated
     * next-page requests never overlap.
     */
    private Future<HealthLibrarySearchContainer> mFuture;
    /**
     * True when the host layout also holds the article fragment; set in onStart and used to scroll
     * back to the top after each page.
     */
    private boolean mTabletLayout;
    private OnArticleSelectedListener mCallback;
    private OnSearchClearedListener mClearCallback;

    public static HealthLibrarySearchFragment newInstance() {
        return new HealthLibrarySearchFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        if (sHealthSummaryAdapter == null) {
            sHealthSummaryAdapter = new HealthArticleSummaryAdapter(getActivity().getApplicationContext(), this);
        }
        sHealthSummaryAdapter.setLazyLoader(this);
        View rootView = inflater.inflate(R.layout.health_library_list, container, false);
        assert rootView != null;
        mEmptyView = rootView.findViewById(R.id.empty);
        mListView = (ListView) rootView.findViewById(android.R.id.list);
        mListView.setEmptyView(mEmptyView);
        mListView.setAdapter(sHealthSummaryAdapter);

        // After a simple recreation the static query still matches the saved one, so the existing
        // results are kept and no request is sent.
        if (savedInstanceState != null) {
            String query = savedInstanceState.getString(ARG_QUERY);
            if (!sQuery.equalsIgnoreCase(query)) {
                onNewQueryReceived(query);
            }
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(ARG_QUERY, sQuery);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        if (mListView != null && getFragmentManager() != null) {
            mTabletLayout = getFragmentManager().findFragmentById(R.id.fragment_article) != null;
            mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        }
        super.onStart();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (OnArticleSelectedListener) activity;
            mClearCallback = (OnSearchClearedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener and OnSearchClearedListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        assert menuItem != null;
        SearchView searchView = (SearchView) menuItem.getActionView();
        assert searchView != null;
        // Passing false fills in the current query without submitting it again.
        searchView.setQuery(sQuery, false);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                onNewQueryReceived(query);
                // Hides the keyboard once a search is submitted.
                InputMethodManager inputManager = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false means typing alone never starts a search; only submit does.
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    void onNewQueryReceived(String query) {
        // "Flu" after "flu" is ignored, which keeps the loaded results and the stored spelling.
        if (!sQuery.equalsIgnoreCase(query)) {
            sQuery = query;
            sOffset = String.valueOf(0);
            sHealthSummaryAdapter.clear();
            mClearCallback.onSearchCleared();
            // An empty query still clears the list and the article view, but sends no request.
            if (query.length() != 0) {
                updateList();
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Rows are article summaries; the host loads the article by its path, and the row is
        // checked so single-choice mode highlights it.
        HealthLibraryArticleSummary item = (HealthLibraryArticleSummary) l.getItemAtPosition(position);
        mCallback.onArticleSelected(item.getPath());
        mListView.setItemChecked(position, true);
    }

    /**
     * A callback interface that all containing activities must implement
     * for an article select to occur properly
     */
    public interface OnArticleSelectedListener {
        /**
         * Called when an article needs to be loaded
         */
        public void onArticleSelected(String path);
    }

    /**
     * A callback interface that all containing activities must implement
     * for reseting an article view properly
     */
    public interface OnSearchClearedListener {
        /**
         * Called when the search results are cleared for a new query
         */
        public void onSearchCleared();
    }


    /**
     * Also called by the adapter when it needs the next page, so it always requests from the
     * current offset.
     */
    @Override
    public void updateList() {
        if (sQuery != null) {
            if (mFuture == null || mFuture.isDone()) {
                // The URL comes from a format string filled with the provider and "search", with
                // query and offset added as parameters, and the response is parsed into a search
                // container.
                mFuture = Ion.with(getActivity(), String.format(getString(R.string.health_library_uri_format),
                        getString(R.string.medical_library_provider), "search"))
                        .addQuery(HealthLibrarySearchFragment.ARG_QUERY, sQuery)
                        .addQuery("offset", sOffset)
                        .as(new TypeToken<HealthLibrarySearchContainer>() {
                        })
                        .setCallback(new FutureCallback<HealthLibrarySearchContainer>() {
                            @Override
                            public void onCompleted(Exception e, HealthLibrarySearchContainer healthLibrarySearchContainer) {
                                // On failure the offset stays as it was, so the next call asks for
                                // the same page again.
                                if (e != null) {
                                    UIWarnings.displayGeneralNetworkWarning(getActivity());
                                    e.printStackTrace();
                                } else {
                                    ArrayList<HealthLibraryArticleSummary> list = healthLibrarySearchContainer.getList();
                                    if (list != null) {
                                        // The page size; for example, an offset of "20" plus a
                                        // 10-item page becomes "30", and an empty page leaves it
                                        // unchanged.
                                        int lastIndex = list.size();
                                        if (lastIndex > 0) {
                                            sOffset = String.valueOf(Integer.parseInt(sOffset) + lastIndex);
                                        }
                                        sHealthSummaryAdapter.update(list, lastIndex);
                                        if (mTabletLayout) {
                                            mListView.setSelection(0);
                                        }
                                    }
                                }
                            }
                        });
            }
        }

    }
}
