/*
 * Finds a row's label and marker once when the row is inflated and stores the holder as the row's
 * tag. of reuses that tag for a recycled row, so rows are never searched twice.
 */
package com.vallarex.live;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbevia.R;

/**
 * The views of a row of the live lists: its label and its current marker.
 */
public class ViewHolder
{
	public TextView textV;
	public ImageView markerV;

	public ViewHolder(View row)
	{
		textV = row.findViewById(R.id.live_item_text);
		markerV = row.findViewById(R.id.live_item_marker);
		// of finds the holder through this tag, so any recycled view passed to it must have been
		// built here, or the cast fails.
		row.setTag(this);
	}

	public static ViewHolder of(View convertView, android.view.ViewGroup parent)
	{
		if (convertView != null)
		{
			return (ViewHolder) convertView.getTag();
		}
		// Inflated with attachToRoot false; the adapter returns the row itself to the list.
		View row = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.live_list_item, parent, false);
		return new ViewHolder(row);
	}
}
