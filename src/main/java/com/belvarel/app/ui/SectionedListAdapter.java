package com.belvarel.app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One list made of sections, each a header row followed by its adapter's rows. Each section
 * keeps its own view types (offset past those of the sections before it), so a row view is only
 * handed back to the section that made it; headers are not recycled. Row views are returned as
 * the sections make them, since clicks read their tags.
 */
public class SectionedListAdapter extends BaseAdapter {

	/** A section: its rows, and a header shown above them (null for an empty header). */
	public interface SectionAdapter extends ListAdapter {
		View getHeaderView(View convertView, ViewGroup parent);
	}

	private final List<SectionAdapter> mSections = new ArrayList<SectionAdapter>();

	public void addSection(SectionAdapter section) {
		mSections.add(section);
	}

	public void clearSections() {
		mSections.clear();
	}

	@Override
	public int getCount() {
		int count = 0;
		for (SectionAdapter section : mSections) {
			count += 1 + section.getCount();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		for (SectionAdapter section : mSections) {
			if (position == 0) {
				return null;
			}
			if (position <= section.getCount()) {
				return section.getItem(position - 1);
			}
			position -= 1 + section.getCount();
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		int count = 0;
		for (SectionAdapter section : mSections) {
			count += section.getViewTypeCount();
		}
		return Math.max(1, count);
	}

	@Override
	public int getItemViewType(int position) {
		int typeOffset = 0;
		for (SectionAdapter section : mSections) {
			if (position == 0) {
				return IGNORE_ITEM_VIEW_TYPE;
			}
			if (position <= section.getCount()) {
				int type = section.getItemViewType(position - 1);
				return type < 0 ? type : typeOffset + type;
			}
			position -= 1 + section.getCount();
			typeOffset += section.getViewTypeCount();
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		for (SectionAdapter section : mSections) {
			if (position == 0) {
				return false;
			}
			if (position <= section.getCount()) {
				return section.isEnabled(position - 1);
			}
			position -= 1 + section.getCount();
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (SectionAdapter section : mSections) {
			if (position == 0) {
				View header = section.getHeaderView(convertView, parent);
				return header != null ? header : new View(parent.getContext());
			}
			if (position <= section.getCount()) {
				return section.getView(position - 1, convertView, parent);
			}
			position -= 1 + section.getCount();
		}
		return null;
	}
}
