/*
 * Builds a focusable popup holding a title and a film grid inflated from a layout, with an adapter
 * for the results. The caller fills the public fields and shows the popup; dismiss does nothing
 * when the popup is not showing.
 */
package recom;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renbevia.R;
import com.renbevia.live.LiveAct;
import com.vallarex.live.RecomImgAdapter;
import com.voiceprj.datas.MeanParser;

import helper.LiveHelper;

/**
 * The window of films that a spoken title found.
 */
public class RecomImgWindow
{
	public LiveHelper liveHelper;
	public PopupWindow popupWindow;
	public MeanParser meanParser;
	public Handler loadHandler;
	public TextView tvTitle;
	public RecomImgAdapter recomImgAdapter;

	public RecomImgWindow(LiveAct act, Handler handler)
	{
		this.loadHandler = handler;
		// Inflated without a parent, because the popup window becomes its container.
		View root = LayoutInflater.from(act).inflate(R.layout.live_recom_img, null);
		tvTitle = root.findViewById(R.id.live_recom_title);
		GridView grid = root.findViewById(R.id.live_recom_grid);
		recomImgAdapter = new RecomImgAdapter();
		grid.setAdapter(recomImgAdapter);
		// The popup sizes itself to its content.
		popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the popup receives D-pad keys and the grid can be navigated.
		popupWindow.setFocusable(true);
	}

	public void dismiss()
	{
		if (popupWindow != null && popupWindow.isShowing())
		{
			popupWindow.dismiss();
		}
	}
}
