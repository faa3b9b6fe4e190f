/*
 * Runs the home screen: it wires the navigation buttons, category tabs, four recommended-movie
 * tiles, the banner and a clock, and opens fragments through changeFragment when they are clicked.
 * Account callbacks reach ActListener, which either works on the UI thread directly or packs a
 * Bundle and posts a numbered message to ActivityHandler. The handler then fills tiles, shows
 * login, payment or update dialogs, or ends the activity. onStart registers the listener and the
 * broadcast receiver, and unregisterActListener removes them. exitApp clears the shared fragment
 * stack and nulls the back-references in the handler and listener, so late messages or callbacks
 * return early.
 */
package com.models.skygo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.linklib.data.UsrInfo;
import com.linklib.listeners.OnSimpleActListener;
import com.linklib.utils.AppAdapter;
import com.linklib.utils.HostUtil;
import com.linklib.utils.MLog;
import com.linklib.utils.Utils;
import com.prinolix.db.cls.VodTagDBMgr;
import com.prinolix.db.datas.VodKind;
import com.prinolix.db.datas.VodMovie;
import com.prinolix.helpers.KindHelper;
import com.renbevia.BaseActivity;
import com.views.MGlideModule;
import com.widget.subtitle.utils.SubStorager;
import com.widget.subtitle.widget.utils.SubHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Future;

import account.AccountClient;
import account.PkgInfoTask;
import app.home.MovieDetailFragment;
import app.home.MoviesFragment;
import controllers.AppController;
import databinding.ActivityMainBinding;
import dialogs.LoginFailedDialog;
import dialogs.LoginMsgDialog;
import dialogs.MenuPop;
import dialogs.RegTestDialog;
import dialogs.ResetPwdDialog;
import dialogs.UpdateDialog;
import helpers.UiHelper;

/**
 * One instance serves as focus and click listener for many views; both callbacks switch on the
 * view id.
 */
public class MainActivity extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener{
	private static final String TAG = "NewVod/Main";
	public static final int defaultCode = 0;
	
	private ActivityMainBinding goMainBinding;
	private ActListener mOnActListener;
	private boolean actIsTaskRoot = true;
	/**
	 * Restored from saved state in onCreate; onUserInfoChecked takes a parameter of the same name,
	 * so it never reads this field.
	 */
	private boolean logined;
	private View contentV;
	/**
	 * "hh:mma" in English gives a 12-hour clock with no space, e.g. 21:05 shows as 09:05PM.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mma", Locale.ENGLISH);
	private UsrInfo usrInfo;
	private ActivityHandler mHandler;
	private AccountClient exActer;
	
	/**
	 * Stays empty until onImg supplies banner URLs; onResume restarts autoplay only when it is
	 * non-empty.
	 */
	private List<String> bannerData = new ArrayList<>();
	/**
	 * Parallel to movieNames and movieRoots: index i of each list is tile i, and message 3 writes
	 * all three at the same index.
	 */
	private List<ImageView> movieImgs = new ArrayList<>();
	private List<TextView> movieNames = new ArrayList<>();
	private List<FrameLayout> movieRoots = new ArrayList<>();
	
	private MoviesFragment mainKindFragment;
	private LoginMsgDialog loginMsgDialog;
	private String imgUrls;
	private String confStr = "conf";
	private String keyStr = "forcetv";
	private String comIdStr = "9999";
	/**
	 * Created once and reused on every later onStart, since unregisterActListener leaves the
	 * reference in place.
	 */
	private NetReceiver netReceiver;
	
	@Override
	public final void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		//隐藏标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		goMainBinding = DataBindingUtil.setContentView(this, R.layout.skygo_activity_main);
		MLog.d(TAG, "onCreate " + this);
		// This reads the same key that onSaveInstanceState writes, so it restores the
		// execStoped value.
		if (savedInstanceState != null) {
			// Stored under the same string key that onSaveInstanceState writes, but read into
			// logined.
			logined = savedInstanceState.getBoolean(getString(R.string.skygo_key_restarted));
		}
		//获取用户信息
		usrInfo = UsrInfo.Ins();
		//动作管理器
		exActer = AccountClient.getInstance();
		// Must exist before the listener is used, because ActListener.onSuccess and onFailed read
		// mHandler from the activity.
		mHandler = new ActivityHandler(this);
		//动作管理器
		exActer = AccountClient.getInstance();
		//设置回调
		mOnActListener = new ActListener(this);
		goMainBinding.navBtn1.setOnFocusChangeListener(this);
		goMainBinding.navBtn2.setOnFocusChangeListener(this);
		goMainBinding.navBtn3.setOnFocusChangeListener(this);
		movieImgs.add(goMainBinding.movieImg1);
		movieImgs.add(goMainBinding.movieImg2);
		movieImgs.add(goMainBinding.movieImg3);
		movieImgs.add(goMainBinding.movieImg4);
		movieNames.add(goMainBinding.movieName1);
		movieNames.add(goMainBinding.movieName2);
		movieNames.add(goMainBinding.movieName3);
		movieNames.add(goMainBinding.movieName4);
		movieRoots.add(goMainBinding.movieRoot1);
		movieRoots.add(goMainBinding.movieRoot2);
		movieRoots.add(goMainBinding.movieRoot3);
		movieRoots.add(goMainBinding.movieRoot4);
		// Tile clicks go to onClick, which opens a detail page only after message 3 has put a
		// movie in the tile's tag.
		for(int i = 0; i < movieRoots.size(); i++)
			movieRoots.get(i).setOnClickListener(this);
		goMainBinding.typeTab1.setOnClickListener(this);
		goMainBinding.typeTab2.setOnClickListener(this);
		goMainBinding.typeTab3.setOnClickListener(this);
		goMainBinding.typeTab4.setOnClickListener(this);
		goMainBinding.typeTab5.setOnClickListener(this);
		goMainBinding.typeTab6.setOnClickListener(this);
		// Login starts only when the user info is not yet valid; otherwise the click does nothing.
		goMainBinding.accountBtn.setOnClickListener(v -> {
			if (usrInfo.isInfoOK() == false) {
				exActer.startLogin(this, false);
			}
		});
		goMainBinding.navBtn1.setOnClickListener(this);
		goMainBinding.navBtn2.setOnClickListener(this);
		goMainBinding.navBtn3.setOnClickListener(this);
		// Posted so focus is requested after the view is attached and laid out, not during
		// onCreate.
		goMainBinding.typeTab1.post(new Runnable() {
			@Override
			public void run() {
				UiHelper.requestFocus(goMainBinding.typeTab1,true,true);
			}
		});
		
		MGlideModule.setup(this, exActer);
	}
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the inherited execStoped flag under the key that onCreate reads back.
		outState.putBoolean(getString(R.string.skygo_key_restarted), this.execStoped);
	}

	@Override
	public final void onStart() {
		MGlideModule.setPaused(false);
		super.onStart();
		MLog.d(TAG, "onStart");
		//字幕初始化
		SubStorager.Ins().init(getApplicationContext());
		SubHelper.Ins().startInitSubCfg(getApplicationContext());
		// Paired with delActListener in unregisterActListener, so the listener is registered only between start
		// and stop.
		exActer.addActListener(mOnActListener);
		//时间显示
		updateTime();
		if (netReceiver == null)
			netReceiver = new NetReceiver(this);
		//广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

		// On newer platforms the receiver is registered as not exported; the actions listed here
		// are system broadcasts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			registerReceiver(netReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(netReceiver, filter);
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		MLog.d(TAG, "onResume");
		// Before any banner data has arrived there is nothing to play.
		if(bannerData.isEmpty() == false){
			goMainBinding.banner.startAutoPlay();
		}
	}
	
	@Override
	public final void onPause() {
		MLog.d(TAG, "onPause");
		super.onPause();
	}
	
	@Override
	public final void unregisterActListener() {
		MLog.d(TAG, "execExStop");
		goMainBinding.banner.stopAutoPlay();
		exActer.delActListener(mOnActListener);
		if (netReceiver != null) {
			unregisterReceiver(netReceiver);
		}
	}
	
	@Override
	public final void exitApp() {
		MLog.d(TAG, "execExDestroy");
		//clear fragments
		AppController fragmentStack = AppController.getInstance();
		if (fragmentStack.fragments != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			// Pops one back-stack entry for each tracked fragment (none once the state is saved),
			// then clears the list and the shared instance.
			while (fragmentStack.size-- > 0 && !fragmentManager.isStateSaved()) {
				fragmentManager.popBackStack();
			}
			fragmentStack.fragments.clear();
			fragmentStack.fragments = null;
		}
		AppController.instance = null;
		//释放全部 Subtitl
		SubStorager.Ins().release();
		SubHelper.Ins().release();
		if (mHandler != null) {
			mHandler.activity = null;
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		if (mOnActListener != null) {
			mOnActListener.activity = null;
			mOnActListener = null;
		}
		finish();
	}
	
	/**
	 * Static so it holds the activity only through this field; any of the three time actions
	 * refreshes the clock.
	 */
	public static final class NetReceiver extends BroadcastReceiver {
		public MainActivity activity;
		
		public NetReceiver(MainActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (activity == null)
				return;
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			}else if (   action.equals(Intent.ACTION_TIME_CHANGED) 
					  || action.equals(Intent.ACTION_TIME_TICK)
					  || action.equals(Intent.ACTION_TIMEZONE_CHANGED)){
				activity.updateTime();
			}
		}
	}
	
	/**
	 * Static handler whose activity field exitApp clears; every message is dropped once it is
	 * null.
	 */
	public static final class ActivityHandler extends Handler {
		public MainActivity activity;
		
		public ActivityHandler(MainActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public final void handleMessage(Message msg) {
			if (activity == null)
				return;
			switch (msg.what) {
				case 1:
					// Message 1 hides the empty-data placeholder.
					activity.goMainBinding.noDataView.setVisibility(View.GONE);
					break;
				// Message 3 carries the recommended movies. Tiles change only when there are
				// exactly four, one per tile. Tile i gets its title, an image loaded from the
				// current VOD host joined directly to the movie's image path with default image i
				// as placeholder and error, and the movie as its tag.
				case 3: {
					Bundle bundle = msg.getData();
					if (bundle != null) {
						ArrayList<VodMovie> movies = bundle.getParcelableArrayList(activity.getString(R.string.skygo_recom_movies_key));
						if (movies.size() == 4) {
							int[] defaultImgs = {R.drawable.skygo_movie_default1, R.drawable.skygo_movie_default2, R.drawable.skygo_movie_default3, R.drawable.skygo_movie_default4};
							for (int i = 0; i < movies.size(); i++) {
								VodMovie movie = movies.get(i);
								activity.movieNames.get(i).setText(movie.getTitle());
								Glide.with(activity).load(HostUtil.Ins().getCurVodHost()+movie.getImg()).placeholder(defaultImgs[i]).error(defaultImgs[i])
									.into(activity.movieImgs.get(i));
								activity.movieRoots.get(i).setTag(movie);
							}
						}
					}
				}
				break;
				// Message 26 (also sent by the login-failed dialog's retry) starts login only if
				// the user info is still invalid.
				case 26:
					if (UsrInfo.Ins().isInfoOK() == false) {
						if (activity.exActer != null) {
							activity.exActer.startLogin(activity, false);
						}
					}
					break;
				// Message 24 is sent by ActListener.onFailed. With 3 entries the loop pops 2,
				// leaving only the bottom fragment; the count is taken once, so the asynchronous
				// pops cannot change how many are requested.
				case 24:
					int count = activity.getSupportFragmentManager().getBackStackEntryCount();
					//只保留栈底的 Fragment
					while (count-- > 1) {
						activity.getSupportFragmentManager().popBackStack();//Fragment pop
					}
					// The caller receives the user's error tips under "INFO_KEY" before the
					// activity releases resources and exits.
					Intent i = new Intent();
					i.putExtra("INFO_KEY", UsrInfo.Ins().getErrTips());
					activity.setResult(Activity.RESULT_OK, i);
					activity.releaseAll();
					activity.exitActivity();
					break;
				// Message 21 comes from onPay, whose bundle uses the same string resources as
				// keys. Success shows a toast and starts login if needed. Failure shows a dialog
				// whose negative button sends message 22 and whose positive button starts login.
				case 21: {
					Bundle bundle = msg.getData();
					boolean paySuc = bundle.getBoolean(activity.getString(2131820920), false);
					if (paySuc) {
						UiHelper.showToast(activity, activity.getString(2131820919), Gravity.CENTER,
							0, 0, (int) activity.getResources().getDimension(2131166224));
						if (UsrInfo.Ins().isInfoOK() == false) {
							activity.exActer.startLogin(activity, false);
						}
					}
					else {
						String tips = bundle.getString(activity.getString(2131820918));
						new AlertDialog.Builder(activity)
							.setMessage(String.format("%s\n%s", activity.getString(2131820602), tips))
							.setCancelable(false)
							.setNegativeButton(activity.getString(2131820576), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									Utils.sendMsg(ActivityHandler.this, 22);
								}
							}).setPositiveButton(activity.getString(2131820601), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									if (UsrInfo.Ins().isInfoOK() == false) {
										activity.exActer.startLogin(activity, false);
									}
								}
							}).create().show();
					}
				}
					break;
				// Message 17 shows the registration-test dialog, stretched to fill the screen once
				// shown.
				case 17: {
					RegTestDialog regTest = new RegTestDialog(activity);
					regTest.show();
					regTest.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
					break;
				}
				// Message 16 shows the login-failed dialog near the top, offset by
				// skygo_dialog_top. Result 0 dismisses it, and any other result sends message 26
				// to retry login.
				case 16: {
					LoginFailedDialog alertDialog = new LoginFailedDialog(activity);
					//顶部居中
					Window window = alertDialog.getWindow();
					WindowManager.LayoutParams wl = window.getAttributes();
					window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					wl.y = (int) activity.getResources().getDimension(R.dimen.skygo_dialog_top);
					window.setAttributes(wl);
					alertDialog.setCancelable(false);
					//回调
					alertDialog.setOnResultListener(new LoginFailedDialog.OnResultListener() {
						@Override
						public void onResult(DialogInterface dialog, int which) {
							if (which == 0) {
								dialog.dismiss();
							}else {//try again
								Utils.sendMsg(ActivityHandler.this, 26);
							}
						}
					});
					alertDialog.show();
				}
				break;
				// Message 22, sent from the payment-failure dialog, shows the reset-password
				// dialog at the same top position; any result dismisses it.
				case 22: {
					ResetPwdDialog alertDialog = new ResetPwdDialog(activity);
					//顶部居中
					Window window = alertDialog.getWindow();
					WindowManager.LayoutParams wl = window.getAttributes();
					window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					wl.y = (int) activity.getResources().getDimension(R.dimen.skygo_dialog_top);
					window.setAttributes(wl);
					alertDialog.setCancelable(false);
					//回调
					alertDialog.setOnResultListener(new ResetPwdDialog.OnResultListener() {
						@Override
						public void onResult(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDialog.show();
				}
				break;
			}
		}
	}

	@Override
	public final void onUserInfoChecked(boolean logined) {
		if (logined) {
			if (UsrInfo.Ins().isInfoOK())
				mOnActListener.onSuccess();
			else//必须登录了才可以使用
				mOnActListener.onFailed();

			goMainBinding.loginedLayout.setVisibility(View.VISIBLE);
		} else {

			goMainBinding.loginedLayout.setVisibility(View.GONE);
		}

	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
			case R.id.skygo_nav_btn1:
			case R.id.skygo_nav_btn2:
			case R.id.skygo_nav_btn3: {
				//获得焦点放大, 失去焦点还原
				if (hasFocus) {
					ViewPropertyAnimatorCompat animator = ViewCompat.animate(v);
					if (v != null) {
						v.animate().scaleX(1.2F);
						v.animate().scaleY(1.2F);
					}
					animator.setDuration(200L);
					animator.start();
				} else {
					ViewPropertyAnimatorCompat animator = ViewCompat.animate(v);
					if (v != null) {
						v.animate().scaleX(1.0F);
						v.animate().scaleY(1.0F);
					}
					animator.setDuration(200L);
					animator.start();
				}
			}
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.skygo_movie_root1:
			case R.id.skygo_movie_root2:
			case R.id.skygo_movie_root3:
			case R.id.skygo_movie_root4: {
				// A tile clicked before message 3 has no tag and opens nothing.
				if (v.getTag() != null){
					super.changeFragment(new MovieDetailFragment((VodMovie) v.getTag()));
				}
			}
			break;
			case R.id.skygo_type_tab1:
			case R.id.skygo_type_tab2:
			case R.id.skygo_type_tab3:
			case R.id.skygo_type_tab4:
			case R.id.skygo_type_tab5:
			case R.id.skygo_type_tab6:
			case R.id.skygo_type_tab7: {
				// The tab's tag must be numeric; a tag of "5" is parsed to 5 and queried as "5",
				// while a non-numeric tag throws NumberFormatException.
				long typeId = Long.parseLong(String.valueOf(v.getTag()));
				VodKind storedKind = VodTagDBMgr.Ins()
					.queryKindForTypeId(String.valueOf(typeId));
				// A type id with no stored kind leaves the screen unchanged.
				if (storedKind != null) {
					mainKindFragment = new MoviesFragment(primaryKind(storedKind), null);
					super.changeFragment(mainKindFragment);
				}
			}
			break;
			case R.id.skygo_nav_btn1: {//视频
				changeToMedia(true);
			}
			break;
			case R.id.skygo_nav_btn2: {//音频
				changeToMedia(false);
			}
			break;
			case R.id.skygo_nav_btn3: {
				MenuPop menuPop = new MenuPop(this);
				PopupWindow popupWindow = menuPop.popupWindow;
				if (popupWindow != null) {
					popupWindow.showAtLocation(goMainBinding.rootLayout, Gravity.CENTER, 0, 0);
				}
			}
			break;
		}
	}
	
	/**
	 * Opens the movie list of the first video kind, or of the audio kind: the kinds data names it
	 * music.
	 */
	private void changeToMedia(boolean video) {
		String music = getString(com.renbevia.R.string.kind_music);
		for (VodKind kind : KindHelper.Ins().getPKinds()) {
			// With video true the first kind not named music is opened; with video false the first
			// kind named music is. If none matches, nothing opens.
			if (music.equals(kind.getName()) != video) {
				super.changeFragment(new MoviesFragment(kind, null));
				return;
			}
		}
	}

	/**
	 * The app's primary kind of the stored kind's type id: the one the movie list selects.
	 */
	private static VodKind primaryKind(VodKind stored) {
		for (VodKind kind : KindHelper.Ins().getPKinds()) {
			// The first primary kind with an equal type id wins; with no match the stored kind
			// itself is used.
			if (kind.getTypeId().equals(stored.getTypeId())) {
				return kind;
			}
		}
		return stored;
	}

	public final void updateTime() {
		// Returns quietly if the formatter is missing instead of throwing on the clock update.
		if (dateFormat == null)
			return;
		// The device's zone may have changed since the formatter was made.
		dateFormat.setTimeZone(TimeZone.getDefault());
		goMainBinding.timeText.setText(dateFormat.format(new Date()));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppController fragmentStack = AppController.getInstance();
			if (fragmentStack.size == 1) {
				//回到首页后焦点重新落在第一个分类上
				goMainBinding.typeTab1.post(new Runnable() {
					@Override
					public void run() {
						goMainBinding.typeTab1.requestFocus();
					}
				});
			}
		}
		return super.onKeyDown(keyCode,event);
	}
	
	@Override
	public void onBackPressed() {
		AppController fragmentStack = AppController.getInstance();
		int size = fragmentStack.size;
		Fragment fragmentTop;
		if (size == 0) {
			fragmentTop = null;
		} else {
			fragmentTop = fragmentStack.fragments.get(size - 1);
		}
		// A live detail page consumes back: open track or definition panels get a close message,
		// otherwise the control bar is shown. The activity does not go back in either case.
		if(fragmentTop instanceof MovieDetailFragment){
			MovieDetailFragment detailFragment = (MovieDetailFragment) fragmentTop;
			if(detailFragment.isAlive){
				//有弹框时交给播放页处理, 否则显示控制栏, 不退出
				if(detailFragment.trackPanel.isShown() || detailFragment.definitionPanel.isShown()) {
					Utils.sendMsg(detailFragment.handler, MovieDetailFragment.MSG_CLOSE_PANELS);
				}else {
					detailFragment.controlBar.setVisible(true);
					detailFragment.showControls();
				}
				return;
			}
		}
		super.onBackPressed();
	}
	
	/**
	 * Inner class, so it can also reach the outer fields; exitApp clears its activity field so
	 * later callbacks do nothing.
	 */
	public final class ActListener extends OnSimpleActListener {
		public MainActivity activity;
		
		public ActListener(MainActivity activity){
			this.activity = activity;
		}
		
		//登录后首页 banner图加载
		@Override
		public final void onImg(List<String> list) {
			if (activity == null || list == null)
				return;
			// List assignment and banner updates run on the UI thread; storing the list lets
			// onResume restart autoplay.
			activity.runOnUiThread(() -> {
				activity.bannerData = list;
				activity.goMainBinding.banner.setData(list, null);
				activity.goMainBinding.banner.startAutoPlay();
			});
		}

		@Override
		public final void onSuccess() {
			// Feeds the system image URLs through onImg, so they become the banner data.
			if (mOnActListener != null) {
				mOnActListener.onImg(AppAdapter.getInstance().getSysImgUrls(activity));
			}
			AccountClient acter = AccountClient.getInstance();
			MainActivity mainActivity = activity;
			ActivityHandler handler = mainActivity.mHandler;
			//取消上一次的任务后重新获取
			PkgInfoTask task = acter.pkgInfoTask;
			if (task != null) {
				task.cancel();
				acter.pkgInfoTask = null;
			}
			Future future = acter.pkgInfoFuture;
			if (future != null) {
				future.cancel(true);
				acter.pkgInfoFuture = null;
			}
			// Both the task and its future are kept on the client so the next onSuccess can cancel
			// them.
			acter.pkgInfoFuture = acter.submit(acter.pkgInfoTask = new PkgInfoTask(acter, mainActivity, handler));
		}

		@Override
		public final void onFailed() {
			// Posts message 24, which trims the back stack, sets the result and exits.
			Utils.sendMsg(activity.mHandler, 24);
		}

		@Override
		public final void onInfo(String ui, long timestamp) {
		}

		@Override
		public final void onPay(boolean flag, String tips) {
			if (activity == null)
				return;
			Bundle bundle = new Bundle();
			bundle.putBoolean(activity.getString(2131820920), flag);
			bundle.putString(activity.getString(2131820918), tips);
			Utils.sendMsg(activity.mHandler, bundle, 21);
		}
		
		@Override
		public final void onUpdate(File file, String tips) {
			if (activity != null && file != null){
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Checked again because exitApp can clear activity before this
						// runnable runs.
						if (activity != null) {
							UpdateDialog updateDialog = new UpdateDialog(activity);
							updateDialog.setCancelable(false);
							updateDialog.apkFile = file;
							updateDialog.tips = tips;
							updateDialog.show();
							updateDialog.getWindow().setLayout((int) activity.getResources().getDimension(R.dimen.skygo_update_dialog_w), (int) activity.getResources().getDimension(R.dimen.skygo_update_dialog_h));
						}
					}
				});
			}
		}
	}

	public final class HolderCreator {}

}
