package com.belvarel.medical.library;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvarel.medical.R;
import com.belvarel.medical.models.HealthLibraryArticleSummary;

import java.util.ArrayList;

/**
 * Search results of the health library, page after page. Showing the last row asks the loader for
 * the next page, until a page comes back empty.
 */
public class HealthArticleSummaryAdapter extends BaseAdapter {

    /**
     * Called when the last row is shown and another page may exist.
     */
    public interface LazyLoader {
        void updateList();
    }

    private final LayoutInflater mInflater;
    private LazyLoader mLoader;
    private final ArrayList<HealthLibraryArticleSummary> mSummaries = new ArrayList<HealthLibraryArticleSummary>();
    private boolean mHasMore;

    public HealthArticleSummaryAdapter(Context context, LazyLoader loader) {
        mInflater = LayoutInflater.from(context);
        mLoader = loader;
    }

    /**
     * The search screen that asks for the next pages; a new screen takes over the kept results.
     */
    public void setLazyLoader(LazyLoader loader) {
        mLoader = loader;
    }

    public void clear() {
        mSummaries.clear();
        mHasMore = false;
        notifyDataSetChanged();
    }

    /**
     * Appends a page; pageSize is the number of results it held, and 0 ends paging.
     */
    public void update(ArrayList<HealthLibraryArticleSummary> page, int pageSize) {
        mSummaries.addAll(page);
        mHasMore = pageSize > 0;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSummaries.size();
    }

    @Override
    public Object getItem(int position) {
        return mSummaries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.health_library_summary_item, parent, false);
        }
        HealthLibraryArticleSummary summary = mSummaries.get(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(summary.getTitle());
        String text = summary.getSummary();
        ((TextView) convertView.findViewById(R.id.description)).setText(text == null ? "" : Html.fromHtml(text));
        if (mHasMore && position == mSummaries.size() - 1) {
            mHasMore = false;
            mLoader.updateList();
        }
        return convertView;
    }
}
