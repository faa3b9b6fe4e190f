/*
 * loadDatas replaces the rows with one page of items and records that page number. Each row shows
 * its item's String.valueOf in a live list row from ViewHolder.
 */
package com.vallarex.live;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * The rows of a voice result window: one page of results, shown by their text.
 */
public class RecomAdapter extends BaseAdapter
{
	protected final ArrayList<Object> items = new ArrayList<>();
	/**
	 * Page number from the last loadDatas call; public for callers to read.
	 */
	public int page;

	public void loadDatas(ArrayList<?> datas, int page)
	{
		this.page = page;
		items.clear();
		if (datas != null)
		{
			// Elements are copied into items, so later changes to the caller's list don't show;
			// null leaves the adapter empty.
			items.addAll(datas);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = ViewHolder.of(convertView, parent);
		// Uses String.valueOf, so a null item shows as "null".
		holder.textV.setText(String.valueOf(items.get(position)));
		return (View) holder.textV.getParent().getParent();
	}
}
