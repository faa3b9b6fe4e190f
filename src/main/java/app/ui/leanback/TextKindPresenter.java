/*
 * Shows VodKind items as plain text labels and reports clicks, key-downs and focus gains to
 * registered OnAdapterItemListener instances. Binding stores the VodKind on the view under
 * R.id.tag_extra and the holder under the plain tag; the shared focus listener reads both back to
 * recolor the label. A non-zero status is drawn with activeTint and zero with inactiveTint. A
 * focused label is drawn with status 2, and losing focus restores the item's own status. In
 * compact mode labels cannot take focus, and focus neither notifies listeners nor changes the
 * color.
 */
package app.ui.leanback;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;
import androidx.recyclerview.widget.RecyclerView;

import com.linklib.listeners.OnAdapterItemListener;
import com.utils.AppMain;
import com.prinolix.db.datas.VodKind;

import java.util.ArrayList;

/**
 * 只显示文字分类 适配器
 */
public final class TextKindPresenter extends Presenter {
    /**
     * Order of addition is call order. addListener ignores null and entries already present.
     */
    public ArrayList<OnAdapterItemListener> listeners = new ArrayList<>();

    public LayoutInflater inflater;
    public ColorStateList activeTint;
    public ColorStateList inactiveTint;

    public TextKindClickListener clickListener;
    public TextKindKeyListener keyListener;
    public TextKindFocusListener focusListener;

    public TextKindPresenter(Context context){
        Resources resource = context.getResources();

        this.inflater = LayoutInflater.from(context);
        this.clickListener =  new TextKindClickListener(this);
        this.keyListener = new TextKindKeyListener(this);
        this.focusListener = new TextKindFocusListener(this);
        // valueOf wraps one color, so inactive labels look the same in every view state.
        this.inactiveTint = ColorStateList.valueOf( resource.getColor(R.color.text_primary_half) );

        // Loaded as a state list, so the active color can still vary with the view's state.
        // Context.getColorStateList requires API level 23 or later.
        this.activeTint = context.getColorStateList(R.color.text_primary);
    }

    public void addListener(OnAdapterItemListener listener){
        if( listener!=null ){
            if( this.listeners.contains(listener)==false ){
                this.listeners.add(listener);
            }
        }
    }

    public void delListener(OnAdapterItemListener listener){
        if( listener!=null ){
            this.listeners.remove(listener);
        }
    }

    @Override
    public final void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

    }

    @Override
    public final Presenter.ViewHolder onCreateViewHolder(ViewGroup parent)
    {
        // The root of this layout must itself be a TextView, because binding and bindStatus cast
        // the holder's view to TextView.
        View view = inflater.inflate(R.layout.adapter_text_category,parent,false);
        // The holder wires the shared listeners at creation, so each view is set up once.
        return new TextKindViewHolder(view,this);
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder holder, Object item)
    {
        TextKindViewHolder kindHolder = (TextKindViewHolder)holder;
        VodKind value = (VodKind)item;

        // The focus listener reads this tag to find the item's own status, so it must be set
        // before the view can change focus.
        kindHolder.view.setTag(R.id.tag_extra,value);
        ((TextView)kindHolder.view).setText(value.getUiName());
        // Recoloring on every bind resets a reused label to the new item's status.
        kindHolder.bindStatus(value.getStatus(),this);

    }


    public static final class TextKindViewHolder extends Presenter.ViewHolder {
        public TextKindViewHolder(View itemView, TextKindPresenter presenter) {
            super(itemView);

            // The plain tag holds the holder so TextKindFocusListener can call bindStatus from the
            // view alone.
            itemView.setTag(this);
            itemView.setOnClickListener(presenter.clickListener);
            itemView.setOnKeyListener(presenter.keyListener);

            // In compact mode labels cannot take focus, so only clicks reach them.
            boolean focusable = AppMain.isCompactMode() == false;
            itemView.setFocusable(focusable);
            itemView.setFocusableInTouchMode(focusable);

            itemView.setOnFocusChangeListener(presenter.focusListener);

        }

        public final void bindStatus(int status, TextKindPresenter presenter) {
            // Any non-zero status counts as active: 1 from data, or the 2 the focus listener
            // passes while focused.
            if( status!=0 ){
                ((TextView)view).setTextColor(presenter.activeTint);
            }
            else {
                ((TextView)view).setTextColor(presenter.inactiveTint);
            }

        }
    }

    public static final class TextKindClickListener implements View.OnClickListener {
        public TextKindPresenter owner = null;

        public TextKindClickListener(TextKindPresenter owner){
            this.owner = owner;
        }

        @Override
        public void onClick(View view) {
            if( this.owner == null ){
                return;
            }

            try {
                // A parent that is not a RecyclerView, or an exception from a listener, ends
                // dispatch inside the catch.
                int position = ((RecyclerView)view.getParent()).getChildAdapterPosition(view);

                int i=0,count = owner.listeners.size();
                for(; i<count; i++) {
                    OnAdapterItemListener listener = owner.listeners.get(i);
                    listener.onItemClick(view, position);
                }
            }
            catch (Exception e){

            }
        }

    }

    public static final class TextKindKeyListener implements View.OnKeyListener {
        public TextKindPresenter owner = null;

        public TextKindKeyListener(TextKindPresenter owner){
            this.owner = owner;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent)
        {
            if( this.owner == null ){
                return false;
            }

            // Only ACTION_DOWN reaches listeners. Returning false keeps the view's default key
            // handling.
            if( keyEvent.getAction() == KeyEvent.ACTION_DOWN ){
                try {
                    int position = ((RecyclerView)view.getParent()).getChildAdapterPosition(view);
                    int i=0,count = owner.listeners.size();
                    for(; i<count; i++) {
                        OnAdapterItemListener listener = owner.listeners.get(i);
                        listener.onItemKeyCode(view, keyCode, keyEvent, position);
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }

            return false;
        }

    }

    public static final class TextKindFocusListener implements View.OnFocusChangeListener {

        public TextKindPresenter owner = null;

        public TextKindFocusListener(TextKindPresenter owner){
            this.owner = owner;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if( this.owner == null ){
                return;
            }

            try {
                int index = ((RecyclerView)view.getParent()).getChildAdapterPosition(view);
                boolean compactMode = AppMain.isCompactMode();

                // Selection is reported only on focus gain, and only outside compact mode.
                if( compactMode == false) {
                    // 非紧凑模式才通知选中
                    if( hasFocus ) {
                        int i=0,count =  owner.listeners.size();
                        for(; i<count; i++) {
                            OnAdapterItemListener listener = owner.listeners.get(i);
                            listener.onItemSelected(view,index);
                        }
                    }
                }

                // Both tags come from the holder constructor and onBindViewHolder. If either is
                // missing, the color is left unchanged.
                TextKindViewHolder holder = (TextKindViewHolder)view.getTag();
                VodKind value = (VodKind)view.getTag(R.id.tag_extra);

                if( holder!=null && value!=null ) {
                    // Outside compact mode, focus gives 2 (active). Losing focus gives the item's
                    // status, such as 0, which draws inactive. In compact mode the item's own
                    // status is always used.
                    int status = (hasFocus && compactMode == false) ? 2 : value.getStatus();
                    holder.bindStatus(status,owner);
                }
            }
            catch (Exception e){

            }
        }

    }
}
