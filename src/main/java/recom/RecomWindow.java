/*
 * Builds a focusable popup listing the live channels a spoken title found. Picking a Chal points
 * the LiveHelper's current indices at it within the first kind, asks the handler to play it with
 * message 9 (as queryVoiceChal does) and closes the popup. updateTitle shows the meanParser's
 * result count.
 */
package recom;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.models.live.datas.Chal;
import com.renbevia.R;
import com.renbevia.live.LiveAct;
import com.vallarex.live.RecomAdapter;
import com.voiceprj.datas.MeanParser;

import helper.LiveHelper;

/**
 * The window of live channels that a spoken title found; choosing one plays it.
 */
public class RecomWindow
{
	public LiveHelper liveHelper;
	public PopupWindow popupWindow;
	public MeanParser meanParser;
	public Handler loadHandler;
	public RecomAdapter recomAdapter;
	private final LiveAct act;
	private final TextView tvTitle;

	public RecomWindow(LiveAct act, Handler handler)
	{
		this.act = act;
		this.loadHandler = handler;
		// Inflated without a parent, because the popup window becomes its container.
		View root = LayoutInflater.from(act).inflate(R.layout.live_recom, null);
		tvTitle = root.findViewById(R.id.live_recom_title);
		ListView list = root.findViewById(R.id.live_recom_list);
		recomAdapter = new RecomAdapter();
		list.setAdapter(recomAdapter);
		list.setOnItemClickListener((parent, view, position, id) -> {
			Object item = recomAdapter.getItem(position);
			LiveHelper helper = liveHelper;
			// With no helper or a non-Chal item the popup just closes.
			if (helper != null && item instanceof Chal)
			{
				// Uses the first kind, the same list queryVoiceChal searches.
				helper.curKindIndex = 0;
				helper.curChalNum = helper.getChalList(helper.getCurKindName()).size();
				// A channel not in that list falls back to index 0, so the kind's first channel
				// plays.
				helper.curChalIndex = Math.max(0, helper.getChalList(helper.getCurKindName()).indexOf(item));
				com.linklib.utils.Utils.sendMsg(loadHandler, 9);
			}
			// Every pick closes the popup, whether or not it played anything.
			dismiss();
		});
		popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
	}

	public void updateTitle()
	{
		if (meanParser != null)
		{
			// Does nothing until a parser is set; the item count fills the string resource's
			// placeholder.
			tvTitle.setText(act.getString(R.string.live_results_found, meanParser.getItemNum()));
		}
	}

	public void dismiss()
	{
		if (popupWindow != null && popupWindow.isShowing())
		{
			popupWindow.dismiss();
		}
	}
}
