/*
 * Shows kind names in live list rows with the marker hidden; setDatas replaces the list and
 * redraws.
 */
package com.vallarex.live;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.models.live.datas.Kind;

import java.util.ArrayList;

/**
 * The kind list of the live screen.
 */
public class KindAdapter extends BaseAdapter
{
	private ArrayList<Kind> kinds = new ArrayList<>();

	public void setDatas(ArrayList<Kind> kinds)
	{
		// Null becomes an empty list; any other list is kept by reference, not copied.
		this.kinds = kinds == null ? new ArrayList<>() : kinds;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return kinds.size();
	}

	@Override
	public Object getItem(int position)
	{
		// No range check here: a bad position throws IndexOutOfBoundsException.
		return kinds.get(position);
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
		holder.textV.setText(kinds.get(position).getName());
		// GONE, so the marker takes no space in kind rows.
		holder.markerV.setVisibility(View.GONE);
		return (View) holder.textV.getParent().getParent();
	}
}
