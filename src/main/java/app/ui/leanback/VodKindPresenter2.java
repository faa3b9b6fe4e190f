/*
 * Shows VodKind items as an icon with a caption and a badge, and reports clicks, key-downs and
 * focus gains to registered OnAdapterItemListener instances. Binding keeps the VodKind under
 * R.id.tag_extra and the holder under the plain tag, so the shared focus listener can recolor an
 * item from its view. bindStatus tints caption and icon with activeTint for a non-zero status and
 * inactiveTint for zero, and shows or hides the badge. Focus draws status 2 and losing it restores
 * the item's own status. Items are focusable without any mode check, and every focus gain notifies
 * listeners.
 */
package app.ui.leanback;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;
import androidx.recyclerview.widget.RecyclerView;

import com.linklib.listeners.OnAdapterItemListener;
import com.prinolix.db.datas.VodKind;

import java.util.ArrayList;

/**
 * 分类类型栏目 适配器
 */
public final class VodKindPresenter2 extends Presenter {
    /**
     * Listeners are called in insertion order. addListener skips null and duplicates by equals.
     */
    public ArrayList<OnAdapterItemListener> listeners = new ArrayList<>();

    public LayoutInflater inflater;
    public ColorStateList activeTint;
    public ColorStateList inactiveTint;

    public KindClickListener clickListener;
    public KindKeyListener keyListener;
    public KindFocusListener focusListener;

    public VodKindPresenter2(Context context){
        Resources resource = context.getResources();

        this.inflater = LayoutInflater.from(context);
        this.clickListener =  new KindClickListener(this);
        this.keyListener = new KindKeyListener(this);
        this.focusListener = new KindFocusListener(this);

        // The active tint comes from a color resource loaded as a state list. The inactive tint is
        // one fixed color.
        this.activeTint  = context.getColorStateList(R.color.white);
        this.inactiveTint = ColorStateList.valueOf(resource.getColor(R.color.text_primary_half));
    }

    public void addListener(OnAdapterItemListener listener){
        if( listener!=null ){
            if( listeners.contains(listener)==false ){
                listeners.add(listener);
            }
        }
    }

    public void delListener(OnAdapterItemListener listener){
        if( listener!=null ){
            listeners.remove(listener);
        }
    }

    @Override
    public final void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

    }

    @Override
    public final Presenter.ViewHolder onCreateViewHolder(ViewGroup parent)
    {
        View view = inflater.inflate(R.layout.adapter_vod_category_with_icon, parent, false);
        // The holder attaches the shared listeners and caches the caption, icon and badge views
        // once per view.
        return new KindViewHolder(view,this);
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder holder, Object item)
    {
        KindViewHolder kindHolder = (KindViewHolder)holder;
        VodKind value = (VodKind)item;

        // The focus listener reads this tag to restore the item's status when focus leaves.
        kindHolder.view.setTag(R.id.tag_extra,value);
        kindHolder.title.setText(value.getUiName());
        // An item with no icon of its own shows the layout's default one.
        kindHolder.poster.setImageResource(value.getIconResId() != 0 ? value.getIconResId() : R.drawable.default_vod);
        // Reapplying the status on each bind clears the tints and badge state a reused view had
        // for its previous item.
        kindHolder.bindStatus(value.getStatus(),this);

    }


    public static final class KindViewHolder extends Presenter.ViewHolder {
        public View badge;
        public ImageView poster;
        public TextView  title;

        public KindViewHolder(View itemView, VodKindPresenter2 presenter) {
            super(itemView);
            // The plain tag carries the holder back to KindFocusListener.
            itemView.setTag(this);
            itemView.setOnClickListener(presenter.clickListener);
            itemView.setOnKeyListener(presenter.keyListener);
            itemView.setFocusable(true);
            itemView.setFocusableInTouchMode(true);
            itemView.setOnFocusChangeListener(presenter.focusListener);

            // Child 0 is a group holding the icon (0) and caption (1), and root child 2 is the
            // badge. Root child 1 is not read here.
            ViewGroup icon = (ViewGroup)((ViewGroup)itemView).getChildAt(0);
            this.poster = (ImageView)icon.getChildAt(0);
            this.title  = (TextView)icon.getChildAt(1);
            this.badge  = ((ViewGroup)itemView).getChildAt(2);
        }

        public final void bindStatus(int status, VodKindPresenter2 presenter) {
            if( status!=0 ){
                title.setTextColor(presenter.activeTint);
                // The tint is also applied to the default drawable set when an item has no icon.
                poster.setImageTintList(presenter.activeTint);
                // A focused active item hides its badge, and an unfocused active item shows it in
                // the active tint.
                if( view.isFocused() ) {
                    badge.setVisibility(View.GONE);
                } else {
                    badge.setVisibility(View.VISIBLE);
                    badge.setBackgroundTintList(presenter.activeTint);
                }
            }
            else {
                title.setTextColor(presenter.inactiveTint);
                poster.setImageTintList(presenter.inactiveTint);
                // For status 0 the badge is shown in the inactive tint whether or not the item is
                // focused.
                badge.setBackgroundTintList(presenter.inactiveTint);
                badge.setVisibility(View.VISIBLE);
            }
        }
    }

    public static final class KindClickListener implements View.OnClickListener {
        public VodKindPresenter2 owner = null;

        public KindClickListener(VodKindPresenter2 owner){
            this.owner = owner;
        }

        @Override
        public void onClick(View view) {
            if( owner == null ){
                return;
            }

            try {
                // If the parent is not a RecyclerView, or a listener throws, the catch ends
                // dispatch for the remaining listeners.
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

    public static final class KindKeyListener implements View.OnKeyListener {
        public VodKindPresenter2 owner = null;

        public KindKeyListener(VodKindPresenter2 owner){
            this.owner = owner;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent)
        {
            if( owner == null ){
                return false;
            }

            // Only ACTION_DOWN is forwarded. Returning false keeps default handling such as focus
            // movement.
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

    public static final class KindFocusListener implements View.OnFocusChangeListener {

        public VodKindPresenter2 owner = null;

        public KindFocusListener(VodKindPresenter2 owner){
            this.owner = owner;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if( this.owner == null ){
                return;
            }

            try {
                int index = ((RecyclerView)view.getParent()).getChildAdapterPosition(view);

                // Gaining focus notifies listeners; losing it only recolors.
                if( hasFocus ) {
                    int i=0,count = owner.listeners.size();
                    for(; i<count; i++) {
                        OnAdapterItemListener listener = owner.listeners.get(i);
                        listener.onItemSelected(view,index);
                    }
                }

                // Both tags are set by this presenter, and the item is recolored only when both
                // are present.
                KindViewHolder holder = (KindViewHolder)view.getTag();
                VodKind value = (VodKind)view.getTag(R.id.tag_extra);

                if( holder!=null && value!=null ) {
                    // For an item with status 1: focus gives 2, active tint with the badge hidden;
                    // losing focus gives 1, active tint with the badge shown. Status 0 goes back
                    // to the inactive tint with the badge visible.
                    int status = hasFocus ? 2 : value.getStatus();
                    holder.bindStatus(status,owner);
                }
            }
            catch (Exception e){

            }
        }

    }
}
