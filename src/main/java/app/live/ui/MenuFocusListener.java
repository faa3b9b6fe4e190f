package app.live.ui;

import android.graphics.Color;
import android.view.View;

import app.live.data.LiveState;
import app.ui.adapter.ChalListAdapter;

import com.models.live.datas.Chal;
import com.utils.AppMain;

import java.util.List;

/**
 * Focus listener for menu buttons in Live menu.
 * Handles background color and ChalList visibility changes.
 */
public final class MenuFocusListener implements View.OnFocusChangeListener {

	public final LiveMenuHolder holder;
	public final ChalListAdapter chalAdapter;

	public MenuFocusListener(LiveMenuHolder holder, ChalListAdapter chalAdapter) {
		this.holder = holder;
		this.chalAdapter = chalAdapter;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// The selected state tracks focus, so selected-state drawables follow it.
		view.setSelected(hasFocus);
		if (hasFocus) {
			holder.focused = true;
			// Highlight focused button
			view.setBackgroundResource(R.drawable.item);
			// Show channel list with all channels
			holder.livePage.getChalListView().setVisibility(View.VISIBLE);
			List<Chal> chals = LiveState.kindChals.get(AppMain.res().getString(R.string.all));
			chalAdapter.setItems(chals, -1);
		} else if (holder.focused) {
			// #00000000 is ARGB with zero alpha, fully transparent.
			view.setBackgroundColor(Color.parseColor("#00000000"));
			// Hide channel list when button loses focus
			holder.livePage.getChalListView().setVisibility(View.GONE);
		}
	}
}
