/*
 * Looks up the main screen's views once, in the constructor, and keeps them as public final
 * fields: navigation buttons, four movie slots, six type tabs, the account button, the banner and
 * several status views. findViewById returns null for an id missing from the inflated layout, so
 * any field can be null.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.renbevia.R;
import com.stx.xhb.androidx.XBanner;

/**
 * The binding of layout skygo_activity_main.
 */
public class ActivityMainBinding extends ViewDataBinding {
    public final View navBtn1;
    public final View navBtn2;
    public final View navBtn3;
    /**
     * The image, name and root fields with the same number come from ids with that number, so code
     * addressing one slot must use all three of that number.
     */
    public final ImageView movieImg1;
    public final ImageView movieImg2;
    public final ImageView movieImg3;
    public final ImageView movieImg4;
    public final TextView movieName1;
    public final TextView movieName2;
    public final TextView movieName3;
    public final TextView movieName4;
    public final FrameLayout movieRoot1;
    public final FrameLayout movieRoot2;
    public final FrameLayout movieRoot3;
    public final FrameLayout movieRoot4;
    /**
     * The tabs are typed as plain View, so callers cast to use anything beyond View methods.
     */
    public final View typeTab1;
    public final View typeTab2;
    public final View typeTab3;
    public final View typeTab4;
    public final View typeTab5;
    public final View typeTab6;
    public final View accountBtn;
    /**
     * The XBanner comes from the com.stx.xhb.androidx library. It is found like the other fields,
     * so it is null if the layout has no skygo_banner.
     */
    public final XBanner banner;
    public final View noDataView;
    public final View loginedLayout;
    public final TextView timeText;
    public final View rootLayout;

    /**
     * The root passed in must be the inflated skygo_activity_main layout, because every lookup
     * searches only its subtree.
     */
    public ActivityMainBinding(View root) {
        super(root);
        navBtn1 = root.findViewById(R.id.skygo_nav_btn1);
        navBtn2 = root.findViewById(R.id.skygo_nav_btn2);
        navBtn3 = root.findViewById(R.id.skygo_nav_btn3);
        movieImg1 = root.findViewById(R.id.skygo_movie_img1);
        movieImg2 = root.findViewById(R.id.skygo_movie_img2);
        movieImg3 = root.findViewById(R.id.skygo_movie_img3);
        movieImg4 = root.findViewById(R.id.skygo_movie_img4);
        movieName1 = root.findViewById(R.id.skygo_movie_name1);
        movieName2 = root.findViewById(R.id.skygo_movie_name2);
        movieName3 = root.findViewById(R.id.skygo_movie_name3);
        movieName4 = root.findViewById(R.id.skygo_movie_name4);
        movieRoot1 = root.findViewById(R.id.skygo_movie_root1);
        movieRoot2 = root.findViewById(R.id.skygo_movie_root2);
        movieRoot3 = root.findViewById(R.id.skygo_movie_root3);
        movieRoot4 = root.findViewById(R.id.skygo_movie_root4);
        typeTab1 = root.findViewById(R.id.skygo_type_tab1);
        typeTab2 = root.findViewById(R.id.skygo_type_tab2);
        typeTab3 = root.findViewById(R.id.skygo_type_tab3);
        typeTab4 = root.findViewById(R.id.skygo_type_tab4);
        typeTab5 = root.findViewById(R.id.skygo_type_tab5);
        typeTab6 = root.findViewById(R.id.skygo_type_tab6);
        accountBtn = root.findViewById(R.id.skygo_account_btn);
        banner = root.findViewById(R.id.skygo_banner);
        noDataView = root.findViewById(R.id.skygo_no_data_view);
        loginedLayout = root.findViewById(R.id.skygo_logined_layout);
        timeText = root.findViewById(R.id.skygo_time_text);
        rootLayout = root.findViewById(R.id.skygo_root_layout);
    }
}
