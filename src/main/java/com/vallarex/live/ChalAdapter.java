/*
 * Binds each channel's name into a row from ViewHolder and shows the marker only on the row whose
 * name equals curName, compared by string value. The list is held by reference, so changes to it
 * show after the next notifyDataSetChanged.
 */
package com.vallarex.live;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.models.live.datas.Chal;

import java.util.List;

/**
 * The channel list of the live screen: one row per channel name, the current one marked.
 */
public class ChalAdapter extends BaseAdapter
{
	private final List<Chal> chals;
	/**
	 * Null marks no row, except that TextUtils.equals(null, null) is true, so a channel with a
	 * null name is marked while this is null.
	 */
	private String curName;

	public ChalAdapter(List<Chal> chals)
	{
		this.chals = chals;
	}

	public void setCurName(String curName)
	{
		this.curName = curName;
		// Every visible row rebinds, so only the row matching the new name shows the marker.
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return chals.size();
	}

	@Override
	public Object getItem(int position)
	{
		// An out-of-range position returns null instead of throwing.
		return position >= 0 && position < chals.size() ? chals.get(position) : null;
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
		String name = chals.get(position).getName();
		holder.textV.setText(name);
		holder.markerV.setVisibility(TextUtils.equals(name, curName) ? View.VISIBLE : View.INVISIBLE);
		// Returns the row root as the label's grandparent, so the row layout must keep the label
		// exactly two levels below its root.
		return (View) holder.textV.getParent().getParent();
	}
}
