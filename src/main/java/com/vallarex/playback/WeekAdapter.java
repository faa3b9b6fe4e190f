/*
 * Shows one row per ChalDate, labelling it with a weekday and the date in two text sizes, and
 * links day selection to the hosting PlaybackAct. A single key listener, click listener and focus
 * listener are shared by all rows. Each one finds its row with getChildAdapterPosition, records it
 * in weekSelIndex and reaches the host through the WeekItemListener set with
 * setOnAdapterItemListener, moving focus between the channel, day and programme lists. mvHolder
 * remembers the last holder looked up, so resumeCurDate can later clear its activated state.
 */
package com.vallarex.playback;

import textutils.StringUtils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.linklib.utils.MLog;
import com.renbevia.playback.PlaybackAct;
import com.utils.AppMain;

import viewutil.ViewUtils;
import com.linklib.listeners.OnAdapterItemListener;
import helpers.UiHelper;

public class WeekAdapter extends RecyclerView.Adapter<WeekAdapter.MVHolder> {
    public static class MVHolder extends RecyclerView.ViewHolder {
        public TextView weekName;
        public MVHolder(View view) {
            super(view);
            weekName = view.findViewById(R.id.item_week_name);
        }
    }
    /**
     * One instance serves every row; it holds the adapter only until release(), after which events
     * fall through to returning false.
     */
    public static class MOnKeyListener implements View.OnKeyListener{

        private WeekAdapter adapter;
        public MOnKeyListener(WeekAdapter adapter){
            this.adapter=adapter;
        }
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if(adapter!=null){
                if(adapter.rv!=null){
                    int action = event.getAction();
                    if (action == KeyEvent.ACTION_UP) {
                        return false;
                    }
                    // Taken from the view because the listener is shared, and stored on every
                    // key-down, so weekSelIndex follows the day that has focus.
                    int weekSelIndex = adapter.rv.getChildAdapterPosition(v);
                    adapter.weekSelIndex=weekSelIndex;
                    if (adapter.onAdapterItemListener != null) {
                        // The cast requires the listener given to setOnAdapterItemListener to be a
                        // PlaybackAct.WeekItemListener; any other type throws ClassCastException
                        // here.
                        PlaybackAct.WeekItemListener listener = (PlaybackAct.WeekItemListener) adapter.onAdapterItemListener;
                        PlaybackAct act = listener.host;
                        if (act != null) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                                // move focus down into the program list when it has items
                                if (PlaybackAct.getEpgAdapter(act).getItemCount() > 0) {
                                    // Activating the current day keeps it highlighted after focus
                                    // leaves for the programme list, and markCurDate(0) then
                                    // focuses the first programme.
                                    PlaybackAct.getWeekAdapter(act).activeViewHolder();
                                    UiHelper.requestFocus(PlaybackAct.getEpgList(act), true, true);
                                    PlaybackAct.getEpgAdapter(act).markCurDate(0);
                                }
                            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && weekSelIndex == 0) {
                                // leaving the first day to the left goes back to the channel list
                                UiHelper.requestFocus(PlaybackAct.getChalList(act), true, true);
                                // As focus returns to the channel list, both the day highlight and
                                // the channel highlight are cleared.
                                PlaybackAct.getWeekAdapter(act).resumeCurDate();
                                PlaybackAct.getChalAdapter(act).resumeViewHolder();
                            }
                        }
                    }
                    // DOWN and UP are always consumed, even when the programme list is empty, so
                    // the default search never moves focus vertically out of the day row; LEFT and
                    // RIGHT fall through.
                    return keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP;
                }
            }
            return false;
        }
        public void release(){
            adapter=null;
        }
    }
    /**
     * A click makes a day the chosen one: the previously chosen view loses its selected and
     * activated states, the clicked view is stored on the host, and selectWeek runs with the
     * clicked index.
     */
    public static class MOnClickListener implements View.OnClickListener{
        private WeekAdapter adapter;
        public MOnClickListener(WeekAdapter adapter){
            this.adapter=adapter;
        }
        @Override
        public void onClick(View v) {
            if(adapter!=null){
                if(adapter.rv!=null){
                    int weekSelIndex = adapter.rv.getChildAdapterPosition(v);
                    adapter.weekSelIndex=weekSelIndex;
                    if (adapter.onAdapterItemListener != null) {
                        PlaybackAct.WeekItemListener listener = (PlaybackAct.WeekItemListener) adapter.onAdapterItemListener;
                        PlaybackAct act = listener.host;
                        if (act != null) {
                            // Clears the activated state of whichever holder was looked up last,
                            // before the chosen view is replaced.
                            PlaybackAct.getWeekAdapter(act).resumeCurDate();
                            if (PlaybackAct.getSelWeekView(act) != null) {
                                PlaybackAct.getSelWeekView(act).setSelected(false);
                                PlaybackAct.getSelWeekView(act).setActivated(false);
                            }
                            PlaybackAct.setSelWeekView(act, v);
                            PlaybackAct.getWeekAdapter(act).setWeekSelIndex(weekSelIndex);
                            act.selectWeek(weekSelIndex);
                        }
                    }
                }
            }
        }
        public void release(){
            adapter=null;
        }
    }
    /**
     * Gaining focus also chooses a day, so moving along the row with the D-pad calls selectWeek
     * for each day reached, without a click.
     */
    public static class MOnFocusChangeListener implements View.OnFocusChangeListener{
        private WeekAdapter adapter;
        public MOnFocusChangeListener(WeekAdapter adapter){
            this.adapter=adapter;
        }
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(adapter!=null){
                if(adapter.rv!=null){
                    if (hasFocus) {
                        int weekSelIndex = adapter.rv.getChildAdapterPosition(v);
                        adapter.weekSelIndex=weekSelIndex;
                        if (adapter.onAdapterItemListener != null) {
                            // The activated state marks a chosen day whose focus is elsewhere, so
                            // the focused view drops it; without a host link nothing here happens.
                            v.setActivated(false);
                            PlaybackAct.WeekItemListener listener = (PlaybackAct.WeekItemListener) adapter.onAdapterItemListener;
                            MLog.d("TV_BACK", "onItemSelected " + weekSelIndex);
                            PlaybackAct act = listener.host;
                            if (act != null) {
                                PlaybackAct.getWeekAdapter(act).setWeekSelIndex(weekSelIndex);
                                act.selectWeek(weekSelIndex);
                            }
                        }
                    }
                }
            }
        }
        public void release(){
            adapter=null;
        }
    }

    /**
     * Keyed by adapter position; onBindViewHolder expects keys 0 to size-1 to be present.
     */
    private SparseArray<ChalDate> dateArr;
    private OnAdapterItemListener onAdapterItemListener;
    private MOnFocusChangeListener mOnFocusChangeListener = new MOnFocusChangeListener(this);
    private MOnClickListener mOnClickListener = new MOnClickListener(this);
    private MOnKeyListener mOnKeyListener = new MOnKeyListener(this);

    private RecyclerView rv;
    private int weekSelIndex;
    /**
     * Last holder found by activeViewHolder, markCurDate or selCurDate; resumeCurDate acts on this
     * holder, not on weekSelIndex.
     */
    private WeekAdapter.MVHolder mvHolder;
    /**
     * Count cached by setDatas; getItemCount returns it instead of asking dateArr.
     */
    private int size;
    private static final String TAG="WeekAdapter";
    /**
     * Empties the array itself as well as dropping the reference, so an array passed in earlier is
     * left empty for anyone else holding it.
     */
    private void clearDatas(){
        if(dateArr!=null){
            dateArr.clear();
            dateArr=null;
        }
    }
    public void activeViewHolder() {
        // rv is set only on attachment and is read here without a check, so this must run while
        // the adapter is attached and not released.
        mvHolder = (MVHolder) rv.findViewHolderForAdapterPosition(weekSelIndex);
        if (mvHolder != null) {
            mvHolder.itemView.setActivated(true);
        }
    }

    /**
     * Same scroll-then-post approach as EpgAdapter.markCurDate: an off-screen row is scrolled into
     * layout, and focus is requested after the next layout pass.
     */
    public void markCurDate(final int position) {
        if (rv == null || position < 0) {
            return;
        }
        mvHolder = (MVHolder) rv.findViewHolderForAdapterPosition(position);
        if (mvHolder == null) {
            rv.scrollToPosition(position);
            rv.post(new Runnable() {
                public void run() {
                    // release() may have run before this.
                    if (rv == null) {
                        return;
                    }
                    mvHolder = (MVHolder) rv.findViewHolderForAdapterPosition(position);
                    if (mvHolder != null) {
                        mvHolder.itemView.requestFocus();
                    }
                }
            });
        } else {
            mvHolder.itemView.requestFocus();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // This is the only place rv is assigned; every holder lookup depends on it.
        rv=recyclerView;
    }

    /**
     * After this, markCurDate and selCurDate return early and the shared listeners ignore events;
     * rows bound afterwards get null listeners.
     */
    public void release() {
        clearDatas();
        rv=null;
        mvHolder=null;
        onAdapterItemListener=null;
        if(mOnKeyListener!=null){
            mOnKeyListener.release();
            mOnKeyListener=null;
        }
        if(mOnClickListener!=null){
            mOnClickListener.release();
            mOnClickListener=null;
        }
        if(mOnFocusChangeListener!=null){
            mOnFocusChangeListener.release();
            mOnFocusChangeListener=null;
        }
    }
    public void resumeCurDate() {
        if (mvHolder != null) {
            mvHolder.itemView.setActivated(false);
        }
    }
    /**
     * Marks a row as chosen by setting it selected and running the select animation; unlike
     * markCurDate it does not move focus.
     */
    public void selCurDate(final int position) {
        MLog.d(TAG,"position "+position);
        if (rv == null || position < 0) {
            return;
        }
        mvHolder = (MVHolder) rv.findViewHolderForAdapterPosition(position);
        if (mvHolder == null) {
            rv.scrollToPosition(position);
            rv.post(new Runnable() {
                public void run() {
                    // If release() ran first, rv and mvHolder are both null, so the posted step
                    // marks nothing.
                    if (rv != null) {
                        mvHolder = (MVHolder) rv.findViewHolderForAdapterPosition(position);
                    }
                    if (mvHolder != null) {
                        mvHolder.itemView.setSelected(true);
                        ViewUtils.animateSelect(mvHolder.itemView);
                    }
                }
            });
        } else {
            mvHolder.itemView.setSelected(true);
            ViewUtils.animateSelect(mvHolder.itemView);
        }
    }
    public void setDatas(SparseArray<ChalDate> dates){
        // Passing a different array empties the old one first, while passing the same array again
        // keeps its contents. Rows are not redrawn here, so the caller still has to notify the
        // adapter.
        if(dateArr!=dates){clearDatas();}
        dateArr=dates;
        this.size=dates==null?0:dates.size();
    }
    @Override
    public void onBindViewHolder(WeekAdapter.MVHolder viewHolder, int position) {
        if(this.size<=0){return;}
        TextView weekNameV = viewHolder.weekName;
        viewHolder.itemView.setOnClickListener(mOnClickListener);
        viewHolder.itemView.setOnKeyListener(mOnKeyListener);
        viewHolder.itemView.setOnFocusChangeListener(mOnFocusChangeListener);
        ChalDate chalDate = dateArr.get(position);
        // This plain text is replaced by the spanned label below.
        weekNameV.setText(chalDate.getDate());
        String weekName = "";
        // weekId 0 gives the 星期日 label and 1 to 6 follow in order; any other value gets the same
        // label as 1.
        switch (chalDate.getWeekId()) {
            case 0:
                weekName = StringUtils.newBuilder("星期日\n").append(chalDate.getDate()).toString();
                break;
            case 1:
                weekName = StringUtils.newBuilder("星期一\n").append(chalDate.getDate()).toString();
                break;
            case 2:
                weekName = StringUtils.newBuilder("星期二\n").append(chalDate.getDate()).toString();
                break;
            case 3:
                weekName = StringUtils.newBuilder("星期三\n").append(chalDate.getDate()).toString();
                break;
            case 4:
                weekName = StringUtils.newBuilder("星期四\n").append(chalDate.getDate()).toString();
                break;
            case 5:
                weekName = StringUtils.newBuilder("星期五\n").append(chalDate.getDate()).toString();
                break;
            case 6:
                weekName = StringUtils.newBuilder("星期六\n").append(chalDate.getDate()).toString();
                break;
            default:
                weekName = StringUtils.newBuilder("星期一\n").append(chalDate.getDate()).toString();
                break;
        }
        // Each label is three characters, then a newline at index 3, then the date, so span 0-3
        // sets the label small and 4-to-end sets the date big. For example, a date of five
        // characters gives length 9 and a big span of 4-9.
        SpannableString ss = new SpannableString(weekName);
        int smallSize = (int) AppMain.res().getDimension(R.dimen.TEXT_SIZE_MODE_SMALL);
        ss.setSpan(new AbsoluteSizeSpan(smallSize, false), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int bigSize = (int) AppMain.res().getDimension(R.dimen.TEXT_SIZE_MODE_BIG);
        ss.setSpan(new AbsoluteSizeSpan(bigSize, false), 4, weekName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        weekNameV.setText(ss);
    }

    @Override
    public WeekAdapter.MVHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View item = LayoutInflater.from(AppMain.ctx()).inflate(R.layout.item_week, viewGroup, false);
        return new WeekAdapter.MVHolder(item);
    }

    @Override
    public int getItemCount() {
        return size;
    }
    public ChalDate getSelDate(int position){
        // Returns null when no data is set or the position is at or past size.
        return (dateArr!=null&&position<size)?dateArr.get(position):null;
    }
    public int getWeekSelIndex() {
        return weekSelIndex;
    }
    public void setOnAdapterItemListener(OnAdapterItemListener onAdapterItemListener) {
        this.onAdapterItemListener = onAdapterItemListener;
    }
    public void setWeekSelIndex(int weekSelIndex) {
        this.weekSelIndex = weekSelIndex;
    }
}
