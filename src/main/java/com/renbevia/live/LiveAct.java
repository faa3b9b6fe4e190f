/*
 * Runs the full-screen live-TV player. It loads channel data through LiveHelper once login
 * succeeds, plays the current channel in the IJK video view, and lays three popup windows over it:
 * the kind and channel list on the left, a loading indicator in the center, and channel info at
 * the bottom. Remote keys, touch gestures, list callbacks, player listeners, account callbacks and
 * voice results are mostly turned into MainHandler messages, so window and playback changes run on
 * the handler in message order. LiveHelper's current and selected kind and channel indexes and the
 * listhide, centerhide and bottomhide flags are the shared state. Each listener reaches the
 * activity through its act field, and exitApp nulls the fields of the account and speed listeners
 * and the handler.
 */
package com.renbevia.live;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cache.ChalCache;
import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.models.live.datas.Chal;
import com.vallarex.live.ChalAdapter;
import com.vallarex.live.ForeshowAdapter;
import com.models.live.datas.Kind;
import com.vallarex.live.KindAdapter;
import com.vallarex.live.RecomAdapter;
import com.vallarex.live.RecomImgAdapter;
import com.vallarex.live.ViewHolder;
import com.linklib.data.UsrInfo;
import com.linklib.interfaces.OnSpeedListener;
import com.linklib.listeners.OnSimpleActListener;
import com.linklib.utils.AppAdapter;
import com.linklib.utils.HostUtil;
import com.linklib.utils.MLog;
import com.linklib.utils.Utils;
import com.models.vod.newvod.MainActivity;
import com.renbevia.BaseActivity;
import com.renbevia.playback.PlaybackAct;
import com.utils.AppMain;
import com.voiceprj.datas.MeanParser;
import com.widget.media.LiveIjkVideoView;

import account.AccountClient;
import databinding.BottomBinding;
import databinding.CenterBinding;
import databinding.ListBinding;
import databinding.LiveBinding;
import databinding.LoginBinding;
import gesture.MotionUtils;
import helper.LiveHelper;
import helper.PlaybackHelper;
import recom.RecomImgWindow;
import recom.RecomWindow;
import strings.StringUtils;
import stub.InflateListener;
import tips.TipManager;
import voice.AppType;
import voice.MeanType;
import voice.PlayCtrlType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The activity is its own gesture listener. onTouchEvent feeds every touch to mDetector, and only
 * onFling and onSingleTapConfirmed act on what it detects.
 */
public class LiveAct extends BaseActivity
		implements
			GestureDetector.OnGestureListener,
			GestureDetector.OnDoubleTapListener
{
	private static final String TAG = "LiveAct";
	
	/**
	 * Holds the digits of a channel number typed on the number keys or set by voice or
	 * startNumPlayTask. MSG_LIV_CHANGE_CHAL parses it as a 1-based number and then empties it.
	 */
	private final StringBuilder keyBuilder = new StringBuilder();

	/**
	 * Receives login, token and data-load callbacks from AccountClient. It is registered in
	 * onCreate and in onStart, and exitApp detaches it from this activity.
	 */
	private ActListener mOnActListener;
	/**
	 * The one queue that overlay, list and playback steps go through. exitApp clears its pending
	 * messages and nulls it.
	 */
	private MainHandler mHandler;
	
	/**
	 * exitApp sets this to null, and hideCenter, showBottomInfo and the play and overlay messages
	 * dereference it without a check.
	 */
	private AccountClient accountClient;
	/**
	 * Set false when MSG_LIV_PLAY starts a channel and true on prepare or at the end of buffering.
	 * While it is false, closing the list shows the center and bottom overlays again.
	 */
	private boolean isPlaying;
	private LiveBinding binding;

	private AudioManager audioManager;// 音频管理器
	/**
	 * Holds the channel data and the index state. The cur fields name what is playing and the sel
	 * fields what the list highlights. curChalNum is the size of the list that curChalIndex steps
	 * through.
	 */
	private LiveHelper liveHelper;
	/**
	 * Only its foreshowFuture is used here: the pending foreshow load for the highlighted channel.
	 */
	private PlaybackHelper playBackHelper;
	private GestureDetector mDetector; // 手势

	/**
	 * True while the list window is not shown. The dismiss listener sets it back, so a dismissal
	 * not made by hideList also counts.
	 */
	private boolean listhide = true;
	/**
	 * The list layout holds lvKinds on the left and lvChals on the right. Focus moves between them
	 * with the D-pad handlers set in onCreate.
	 */
	private ListBinding listLayoutBinding;
	private PopupWindow listWindow; // 左侧可隐藏布局
	private PopupWindow centerWindow;
	private CenterBinding centerLoadLayoutBinding;
	/**
	 * True while the bottom info window is not shown. Together with centerhide it decides whether
	 * speed checks keep running.
	 */
	private boolean bottomhide = true;
	private BottomBinding bottomLayoutBinding;
	private PopupWindow bottomWindow;
	
	// Load窗口动画布局
	private boolean centerhide = true;
	/**
	 * The frame animation of the loading image. showCenter starts it and hideCenter stops it.
	 */
	private AnimationDrawable centerAnim;
	/**
	 * Replaced by a new adapter each time a kind's channels are loaded into lvChals. Selection,
	 * long press and FavTask all read it or refresh through it.
	 */
	private ChalAdapter chalAdapter;
	private ForeshowAdapter foreshowAdapter;
	private AlertDialog dialog;
	
	/**
	 * Formats today's date for the foreshow query. calendar is reset to the current time just
	 * before each format.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
	private Calendar calendar = Calendar.getInstance();

	/**
	 * True until the first digit of a number entry arrives. That digit schedules
	 * MSG_LIV_CHANGE_CHAL 3 s later, later digits in that window only append, and the message sets
	 * this back to true.
	 */
	private boolean firstPressNumKey = true;
	private LoginBinding loginLayoutBinding;
	/**
	 * This class never assigns it. onCreate reads it straight after inflating the login stub
	 * through an InflateListener that is given this activity.
	 */
	public ViewDataBinding loginBind;
	private UsrInfo usrInfo;

	/**
	 * Only its write lock is taken, by FavTask, around edits of the favourite lists.
	 */
	private ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
	
	private RecomWindow recomWindow;

	private RecomImgWindow recomImgWindow;
	/**
	 * A fling changes channel only after more than this many pixels of vertical travel and a
	 * vertical speed above minVelocity pixels per second.
	 */
	private int verticalMinDistance = 50;
	private int minVelocity = 10;

	/**
	 * The extras this activity was started with. MSG_LOADING_OVER reads a MeanParser from them
	 * once, then drops them together with the intent's extras so the command is not run again.
	 */
	private Bundle othAppBundle;

	/**
	 * Builds the views, windows, listeners and helpers, then starts or abandons the data load
	 * depending on the login state. The handler is created first because every listener built
	 * after it posts to it.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Keeps the screen on for as long as this window is visible, so the display does not sleep
		// during playback.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mHandler = new MainHandler(this);
		
		accountClient = AccountClient.getInstance();
		this.usrInfo = UsrInfo.Ins();
		
		mOnActListener = new ActListener(this);
		mOnSpeedListener = new SpeedListener(this);

		liveHelper = new LiveHelper();
		playBackHelper = new PlaybackHelper();
		
		enableAutoStart(false);
		execDNS(false);
		
		// 接收语音库传递的信息
		Intent intent = getIntent();
		// Launches without extras leave othAppBundle null, which MSG_LOADING_OVER treats as no
		// incoming command.
		this.othAppBundle = (intent == null) ? null : intent.getExtras();

		LayoutInflater inflater = LayoutInflater.from(AppMain.ctx());

		// 设置显示界面
		binding = DataBindingUtil.setContentView(this, R.layout.live_main);
		
		// The login stub is inflated at once so that loginBind exists before Glide targets the
		// start background image inside it.
		binding.loginStub.setOnInflateListener(new InflateListener(this));
		binding.loginStub.getViewStub().inflate();

		// The overlay layouts are inflated with no parent because each becomes the content of its
		// own PopupWindow below.
		this.listLayoutBinding = DataBindingUtil.inflate(inflater, R.layout.live_list, null, false);
		this.centerLoadLayoutBinding = DataBindingUtil.inflate(inflater, R.layout.live_center, null, false);
		this.bottomLayoutBinding = DataBindingUtil.inflate(inflater, R.layout.live_bottom, null, false);
		loginLayoutBinding = DataBindingUtil.inflate(inflater, R.layout.live_login, null, false);
		
		SPUtils spUtils = SPUtils.getInstance();
		
		// The start background's image source comes from preferences, and live_start_bg is shown
		// as the placeholder while it loads.
		String imgFileName = spUtils.getString("LIVE_START_BG", "");
		Glide.with(this)
		.load(imgFileName)
		.placeholder(R.drawable.live_start_bg)
		.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
		.into((ImageView)loginBind.getRoot().findViewById(R.id.live_start_bg_img));
		
		// Wraps content width and fills the height. It is focusable so that D-pad keys go to the
		// two lists while it is open.
		this.listWindow = new PopupWindow(listLayoutBinding.getRoot(),
				 ViewGroup.LayoutParams.WRAP_CONTENT, 
				 ViewGroup.LayoutParams.MATCH_PARENT);
		listWindow.setFocusable(true);
		listWindow.setTouchable(true); // 加上触屏事件
		listWindow.setOutsideTouchable(false);
		// A background drawable is set because PopupWindow on older Android handles back-key and
		// outside dismissal only when it has one.
		listWindow.setBackgroundDrawable(new BitmapDrawable());
		listWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				listhide = true;
			}
		});
		
		// Not made focusable, so keys keep going to the activity while the loading indicator
		// shows.
		this.centerWindow = new PopupWindow(centerLoadLayoutBinding.getRoot(),
											ViewGroup.LayoutParams.WRAP_CONTENT,
											ViewGroup.LayoutParams.WRAP_CONTENT 
											);

		centerWindow.setTouchable(true); // 加上触屏事件
		centerWindow.setOutsideTouchable(false);

		// Spans the full width and takes no touches, so taps pass through to the gesture detector
		// under it.
		this.bottomWindow = new PopupWindow(bottomLayoutBinding.getRoot(), 
											ViewGroup.LayoutParams.MATCH_PARENT,
											ViewGroup.LayoutParams.WRAP_CONTENT);
		bottomWindow.setTouchable(false);
		bottomWindow.setOutsideTouchable(false);
		
		// Each player listener keeps this activity in its act field and returns early when that
		// field is null.
		mOnPreparedListener = new PreparedListener(this);
		binding.videoView.setOnPreparedListener(mOnPreparedListener);

		mOnErrorListener = new ErrorListener(this);
		binding.videoView.setOnErrorListener(mOnErrorListener);

		mOnInfoListener = new InfoListener(this);
		binding.videoView.setOnInfoListener(mOnInfoListener);

		binding.videoView.setOnCompletionListener(mOnCompletionListener = new CompletionListener(this));

		this.mDetector  = new GestureDetector(this, this);
		mDetector.setOnDoubleTapListener(this);
		
		// 获取系统的音频管理器
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		// The cast requires live_loading to be an animation-list drawable, or getDrawable would
		// not return an AnimationDrawable.
		centerLoadLayoutBinding.imgLoading.setImageResource(R.drawable.live_loading);
		this.centerAnim = (AnimationDrawable) centerLoadLayoutBinding.imgLoading.getDrawable();

	    // Reacts only while lvKinds has focus, so selections made from code do not reload
	    // channels. Moving to another kind resets selChalIndex to 0, loads that kind's channels
	    // into a new ChalAdapter and marks the name to highlight. Any selection restarts the 10 s
	    // dismiss timer.
	    listLayoutBinding.lvKinds.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public final void onItemSelected(AdapterView<?> parent, View view, 
					                   int position, long id)
			{
				if(listLayoutBinding.lvKinds.isFocused() 
						&& liveHelper != null) {
					if(position != liveHelper.selKindIndex) {
						liveHelper.selKindIndex = position;
						liveHelper.selChalIndex = 0;
						
						ArrayList<Kind> kindList = liveHelper.kindList;
						Kind kind;
						// With no kind data the handler returns without touching the channel list
						// or the dismiss timer.
						if(kindList != null && liveHelper.kindNum > 0) {
							kind = kindList.get(position);
						} else {
							kind = null;
						}
						if(kind == null) {
							return ;
						}
						
						String kindName = kind.getName();
						// 加载频道列表
						List<Chal> chalList = liveHelper.getChalList(kindName);
						
						liveHelper.selChalNum = chalList.size();
						chalAdapter = new ChalAdapter(chalList);
						
						if(!TextUtils.isEmpty(kindName)) {
							String curChalName;
							// In the decoder kind the rows are decoder modes, so the marked row
							// comes from the saved dec_index: 0 marks the dec string and any other
							// value the dec1 string.
							if(kindName.equals("\u89e3\u7801\u5668/Decoder"))
							{
								int decIndex = AppAdapter.getInstance().getInt("dec_index");
								if(decIndex == 0) {
									curChalName = AppMain.res().getString(R.string.dec);
								} else {
									curChalName = AppMain.res().getString(R.string.dec1);
								}
							} else {
								curChalName = liveHelper.getCurChalName();
							}
							
							chalAdapter.setCurName(curChalName);
						}
						listLayoutBinding.lvChals.setAdapter(chalAdapter);
					}
					Utils.sendMsg(mHandler, MainHandler.MSG_LIV_LIST_DISMISS,
							10000L);
				}
			}

			@Override
			public final void onNothingSelected(AdapterView<?> parent)
			{
			}
	      });
	    
	    // A click on the row whose text is the live_close_list string closes the list at once. Any
	    // other row loads its kind's channels as selection does, but keeps selChalIndex.
	    listLayoutBinding.lvKinds.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				ViewHolder viewHolder = (ViewHolder)view.getTag();
				String text = viewHolder.textV.getText().toString().trim();
				if(!TextUtils.isEmpty(text) && StringUtils.isResString(
						R.string.live_close_list, text)) {
					Utils.sendMsg(mHandler, MainHandler.MSG_LIV_LIST_DISMISS, 
							0L);
					return ;
				}
				
				if(position != liveHelper.selKindIndex) {
					liveHelper.selKindIndex = position;
				}
				
				String kindName = liveHelper.getSelKindName();
				List<Chal> chalList = liveHelper.getChalList(kindName);
				liveHelper.selChalNum = chalList.size();
				listLayoutBinding.lvChals.setAdapter(chalAdapter = new ChalAdapter(chalList));
				chalAdapter.setCurName(liveHelper.getCurChalName());
				
				Utils.sendMsg(mHandler, MainHandler.MSG_LIV_LIST_DISMISS, 
						10000L);
			}
	    });
	    
	    // Both callbacks restart the dismiss timer only once data is ready. onScroll also needs
	    // the first visible row to have moved, as scrolled decides.
	    listLayoutBinding.lvKinds.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public final void  onScrollStateChanged(AbsListView view, int scrollState)
			{
				if(!liveHelper.isDataReady()) {
					return ;
				}
				
				Utils.sendMsg(mHandler, MainHandler.MSG_LIV_LIST_DISMISS,
						10000L);
			}
			
			@Override
			public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				if(!liveHelper.isDataReady() || !scrolled(view, firstVisibleItem)) {
					return ;
				}
				Utils.sendMsg(mHandler, MainHandler.MSG_LIV_LIST_DISMISS,
						10000L);
			}
	    });

	    // Only key-down events restart the dismiss timer, so each press counts once. The listener
	    // returns false so the ListView still handles the key itself.
	    listLayoutBinding.lvKinds.setOnKeyListener(new View.OnKeyListener()
	    {
			@Override
			public final boolean onKey(View view, int keyCode, KeyEvent event)
			{
				if(event.getAction() == KeyEvent.ACTION_UP) {
					return false;
				} else {
					Utils.sendMsg(mHandler, MainHandler.MSG_LIV_LIST_DISMISS,
							10000L);
				}
				
				// RIGHT moves focus to the channel list if it has rows. The selection is posted so
				// it runs after the focus change: it goes to the playing channel when the
				// highlighted kind is the playing kind, else to the last highlighted channel.
				if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
				{
					listLayoutBinding.lvKinds.setSelector(R.drawable.live_list_selector_kind);
					if(listLayoutBinding.lvChals.getChildCount() > 0) {
						listLayoutBinding.lvChals.requestFocus();
						listLayoutBinding.lvChals.setSelector(R.drawable.live_list_selector_focus);
						
						listLayoutBinding.lvChals.post(new Runnable()
						{
							@Override
							public final void run() {
								if(liveHelper.selKindIndex == liveHelper.curKindIndex) {
									listLayoutBinding.lvChals.setSelection(
											liveHelper.curChalIndex);
								} else {
									listLayoutBinding.lvChals.setSelection(
											liveHelper.selChalIndex);
								}
							}
						});
					}
				}
				
				return false;
			}
	    });
	    
	    // A click either picks a decoder mode or switches channel, and then closes the list at
	    // once.
	    listLayoutBinding.lvChals.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				ViewHolder viewHolder = (ViewHolder)view.getTag();
				String text = viewHolder.textV.getText().toString().trim();
				
				if(chalAdapter != null) {
					chalAdapter.setCurName(text);
				}
				
				// In the decoder kind the clicked position is saved as dec_index, so rows 0 and 1
				// pick modes 0 and 1 and changeDec maps any other value to 0. getChildAt counts
				// visible rows, and each row is taken to be a RelativeLayout whose first child's
				// first child is the marker.
				if(text.contains(AppMain.res().getString(R.string.dec)) 
					|| text.contains(AppMain.res().getString(R.string.dec1))	) {
					showToast(String.format(
						AppMain.res().getString(R.string.set_mode)
						, text));
					
					int oldDecIndex = AppAdapter.getInstance().getInt("dec_index");
					if(oldDecIndex != position) {
						ViewGroup row = (RelativeLayout) listLayoutBinding.lvChals
								.getChildAt(oldDecIndex);
						if(row != null) {
							((ViewGroup) row.getChildAt(0))
								.getChildAt(0).setVisibility(View.INVISIBLE);
						}
						
						viewHolder.markerV.setVisibility(View.VISIBLE);
						AppAdapter.getInstance().saveInt("dec_index", position);
						changeDec();
						Utils.sendMsg(mHandler, MainHandler.MSG_LIV_PLAY);						
					}
					MLog.d(TAG, "decIndex = " + oldDecIndex);
				} else {
					// The selected kind's list becomes the current list. startChalIndex is the
					// playing channel's place in it (-1 if absent), and index turns that into a
					// visible-row number: playing position 12 with first visible row 8 gives child
					// 4, whose marker is hidden.
					List<Chal> chalList = liveHelper.getChalList(liveHelper.getSelKindName());
					liveHelper.curChalNum = chalList.size();
					int startChalIndex = chalList.indexOf(liveHelper.playingChal.get());
					int index = startChalIndex - listLayoutBinding.lvChals.getFirstVisiblePosition();
					
					liveHelper.curChalIndex = position;
					// A new play request goes out only when the clicked name differs from
					// getCurChalName. Otherwise the click only closes the list.
					if(!chalList.get(position).getName().equals(liveHelper.getCurChalName())) {
						if(index >= 0) {
							ViewGroup row = (RelativeLayout)listLayoutBinding.lvChals.getChildAt(index);
							if(row != null) {
								((ViewGroup) row.getChildAt(0))
									.getChildAt(0).setVisibility(View.INVISIBLE);
							}
						}
						
						viewHolder.markerV.setVisibility(View.VISIBLE);
						Utils.sendMsg(mHandler, MainHandler.MSG_LIV_PLAY, 0L);
	    			}
					
					// A channel taken from another kind makes that kind current and persists its
					// name as CUR-KIND.
					if(liveHelper.selKindIndex != liveHelper.curKindIndex) {
						liveHelper.curKindIndex = liveHelper.selKindIndex;
						AppAdapter.getInstance().saveStr("CUR-KIND", liveHelper.getCurKindName());
	    			}
				}
				
				Utils.sendMsg(mHandler, MainHandler.MSG_LIV_LIST_DISMISS);
			}
	    });
	    
	    // Reacts only while lvChals has focus. It records the highlighted index and loads that
	    // channel's foreshow for today's date. Any earlier foreshow task is cancelled first, so
	    // only the latest highlight's result is pending.
	    listLayoutBinding.lvChals.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public final void onItemSelected(AdapterView<?> parent, View view, 
						int position, long id)
				{
					if(!listLayoutBinding.lvChals.isFocused()) {
						return ;
					}
					
					liveHelper.selChalIndex = position;
					
					final Chal chal = (Chal) chalAdapter.getItem(position);
					if(chal != null) {
						if(!TextUtils.isEmpty(chal.getForeshow())) {
							// 加载节目预告
							PlaybackHelper helper = playBackHelper;
							String foreshow = chal.getForeshow();
							calendar.setTimeInMillis(System.currentTimeMillis());
							String date = sdf.format(calendar.getTime());
							MainHandler handler = mHandler;
							MLog.d("c", "loadForeshow " + foreshow + " " + date);
							Future<?> future = helper.foreshowFuture;
							if(future != null) {
								future.cancel(true);
								helper.foreshowFuture = null;
							}
							// The task runs on AccountClient's executor and reports back through
							// mHandler.
							helper.foreshowFuture = AccountClient.getInstance().submit(
									new PlaybackHelper.ForeshowTask(LiveAct.this, helper, foreshow, date, handler));
						} else {
							Utils.sendMsg(mHandler, MainHandler.MSG_PLAYBACK_HIDE_FORESHOW);
						}
					}
					
					Utils.sendMsg(mHandler, MainHandler.MSG_LIV_LIST_DISMISS,
							10000L);
				}
				
				@Override
				public final void onNothingSelected(AdapterView<?> parent)
				{
				}
	      });
	    
	    // LEFT turns the channel selector idle, focuses the kind list and posts its selection back
	    // to selKindIndex so it runs after the focus change. RIGHT only turns the channel selector
	    // idle.
	    listLayoutBinding.lvChals.setOnKeyListener(new View.OnKeyListener()
	    {
			@Override
			public final boolean onKey(View view, int keyCode, KeyEvent event)
			{
				if(event.getAction() == KeyEvent.ACTION_UP) {
					return false;
				} else {
					Utils.sendMsg(mHandler, MainHandler.MSG_LIV_LIST_DISMISS,
							10000L);
				}
				
				switch(keyCode) {
				case KeyEvent.KEYCODE_DPAD_LEFT:
					listLayoutBinding.lvChals.setSelector(R.drawable.live_list_selector_idle);
					listLayoutBinding.lvKinds.requestFocus();
					listLayoutBinding.lvKinds.setSelector(R.drawable.live_list_selector_focus);
					listLayoutBinding.lvKinds.post(new Runnable()
					{
						@Override
						public final void run()
						{
							listLayoutBinding.lvKinds.setSelection(
									liveHelper.selKindIndex);
						}
					});
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					listLayoutBinding.lvChals.setSelector(
							R.drawable.live_list_selector_idle);
					break;
				}

				return false;
			}
	    });
	    
	    listLayoutBinding.lvChals.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
	    {
			@Override
			public final boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The favourite toggle runs on the UI thread, which reads the lists the adapters
				// show. Returning true consumes the long press so no item click follows it.
				new FavTask(position).run();
				Utils.sendMsg(mHandler, MainHandler.MSG_LIV_LIST_DISMISS,
						10000L);
				return true;
			}
	    });
	    
	    // Same dismiss-timer rules as the kind list's scroll listener.
	    listLayoutBinding.lvChals.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public final void  onScrollStateChanged(AbsListView view, int scrollState)
			{
				if(!liveHelper.isDataReady()) {
					return ;
				}
				
				Utils.sendMsg(mHandler, MainHandler.MSG_LIV_LIST_DISMISS, 
						10000L);
			}
			
			@Override
			public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				if(!liveHelper.isDataReady() || !scrolled(view, firstVisibleItem)) {
					return ;
				}
				Utils.sendMsg(mHandler, MainHandler.MSG_LIV_LIST_DISMISS,
						10000L);
			}
	    });

		if(accountClient != null)
		{
			accountClient.addActListener(mOnActListener);
			accountClient.addSpeedListener(mOnSpeedListener);
		}
		
		// The login state at creation decides right away. Logged in starts the data load through
		// onSuccess. Otherwise onFailed queues MSG_LIV_QUIT, which closes this activity.
		if(UsrInfo.Ins().isLoginOK())
		{
			mOnActListener.onSuccess();
		} else
		{
			mOnActListener.onFailed();
		}
		
		// The recommendation windows are built last and are given the handler created at the top.
		recomWindow = new RecomWindow(this, mHandler);
		recomImgWindow = new RecomImgWindow(this, mHandler);
	}

	@Override
	public void onBackPressed()
	{
		// Teardown runs before super.onBackPressed ends the activity.
		stopBeforeExit();
		releaseBeforeExit();
		
		super.onBackPressed();
	}
	
	@Override
	public final void onStart()
	{
		super.onStart();
		MLog.d(TAG, "onStart");

		// Listeners are added again on each start, paired with their removal in
		// unregisterActListener.
		if(accountClient != null)
		{
			accountClient.addActListener(mOnActListener);
			accountClient.addSpeedListener(mOnSpeedListener);
		}
	}

    @Override
    public final void onPause()
    {
        super.onPause();
    }
    
	@Override
	public final void onRestart()
	{
		super.onRestart();
	}
	
	@Override
	public final void onResume()
	{
		super.onResume();
	}

	/**
	 * Restores the player volume that onKeyDown muted before speech listening, then passes speech
	 * results to TipManager. Data without the TipManager request code is ignored.
	 */
	@Override
    public final void onActivityResult(int requestCode, 
    		int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		IMediaPlayer mp = binding.videoView.mMediaPlayer;
		if(mp != null)
		{
			mp.setVolume(1.0f, 1.0f);
		}
		
		if (requestCode == TipManager.REQUEST_CODE
				&& data != null)
		{
			TipManager.ins().handleResults(this, AppType.LIVE, mHandler,
					data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS));
		}
    }
	  
	/**
	 * Cancels the running data load, detaches its task from the helper, clears the channel cache
	 * and kind list and drops the helper. It then nulls the act field of the account and speed
	 * listeners and the handler, so later callbacks through them return early. After this
	 * liveHelper is null, and onKeyDown and onKeyUp check for that.
	 */
	@Override
	public final void exitApp()
	{
		MLog.d(TAG, "execExDestroy");
		
		LiveHelper liveHelper = this.liveHelper;
		if (null != liveHelper)
		{
			Future<?> liveFuture = liveHelper.liveFuture;
			if (liveFuture != null) {
				liveFuture.cancel(true);
				liveHelper.liveFuture = null;
			}
			LiveHelper.LiveTask liveTask = liveHelper.liveTask;
			if (liveTask != null) {
				liveTask.helper = null;
				liveHelper.liveTask = null;
			}
			ChalCache chalCache = liveHelper.chalCache;
			if (chalCache != null) {
				chalCache.clear();
				liveHelper.chalCache = null;
			}
			ArrayList<Kind> kindList = liveHelper.kindList;
			if (kindList != null) {
				kindList.clear();
				liveHelper.kindList = null;
			}
			liveHelper.loadFlag = null;
			liveHelper.playingChal = null;
			this.liveHelper = null;
		}
		
		if (null != mOnActListener)
		{
			mOnActListener.act = null;
			mOnActListener = null;
		}	
		if ( null != mOnSpeedListener)
		{
			mOnSpeedListener.act = null;
			mOnSpeedListener = null;
		}
		if(mHandler != null) {
			// Passing null removes every pending message and posted runnable on this handler
			// before it is dropped.
			mHandler.removeCallbacksAndMessages(null);
			mHandler.act = null;
			mHandler = null;
		}
		
		accountClient = null;
		centerWindow = null;
	}

	/**
	 * Stops the speed checks, pending messages, overlays and playback while the activity stays
	 * alive.
	 */
	@Override
	public final void unregisterActListener()
	{
		MLog.d(TAG, "execExStop");
		
		// Relies on accountClient and mHandler still being set, so this must run before exitApp, which
		// nulls both.
		accountClient.delActListener(mOnActListener);
		accountClient.delSpeedListener(mOnSpeedListener);
		accountClient.stopSpeedCheck();
		mHandler.removeCallbacksAndMessages(null);
		
		hideCenter();
		hideList();
		binding.videoView.stopPlayback();
	}

	/**
	 * Ignored while data is loading or the list is open. The direction code comes from
	 * MotionUtils, and the function returns true for any direction once past the first check, even
	 * when nothing changes.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY)
	{
		if(!liveHelper.isDataReady() || !listhide) {
			return false;
		}

		switch (MotionUtils.getDirection(e1, e2))
		{
			case 1:
			case 2:
			case 8:
			{
				// Advances only when the finger ended more than 50 px above where it started. The
				// index wraps: with curChalNum 5, index 4 goes to 0.
				if (e1.getY() - e2.getY() > verticalMinDistance
						&& Math.abs(velocityY) > minVelocity
						&& listhide && liveHelper.isDataReady())
				{
					int next = liveHelper.curChalIndex + 1;
					liveHelper.curChalIndex = (next < liveHelper.curChalNum) ?
					                next : 0;
					showBottomInfo();
					
					Utils.sendMsg(mHandler, MainHandler.MSG_LIV_PLAY, 0L);
				}
			}
			break;

			case 3:
				increaseVolume();
				break;
				
			case 4:
			case 5:
			case 6:
			{
				if (e2.getY() - e1.getY() > verticalMinDistance
						&& Math.abs(velocityY) > minVelocity
						&& listhide && liveHelper.isDataReady())
				{
					// Steps back only when the finger ended more than 50 px below where it
					// started. From index 0 it wraps to curChalNum - 1.
					int prev = liveHelper.curChalIndex - 1;
					liveHelper.curChalIndex = (prev < 0) ? liveHelper.curChalNum - 1
							: prev;
					showBottomInfo();

					Utils.sendMsg(mHandler, MainHandler.MSG_LIV_PLAY, 0L);
				}
			}
			break;

			case 7:
			{
				// Lowers the music stream by one step and shows the system volume UI.
				int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				int newVolume = curVolume - 1;

				if (curVolume < 0)
				{
					break;
				}
				this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						newVolume,
						AudioManager.FLAG_SHOW_UI);
			}
			break;

			default:
				break;
		}

		return true;
	}

	/**
	 * A list calls onScroll after every layout too. Only a moved first row is a scroll, so the
	 * layout that follows a choice does not put its immediate list dismiss off by 10 s.
	 */
	static boolean scrolled(AbsListView view, int firstVisibleItem) {
		// The view's tag keeps the last first-visible position. The first call finds no tag and
		// counts as no scroll. With tag 3, a new value of 3 gives false and 4 gives true.
		Object last = view.getTag();
		view.setTag(firstVisibleItem);
		return last != null && !last.equals(firstVisibleItem);
	}

	/**
	 * Returns null after exitApp.
	 */
	public Handler getMhandle() {
		return mHandler;
	}

	public View getChalListView() {
		return listLayoutBinding.lvChals;
	}

	/**
	 * Toggles the channel of the selected kind as a favourite.
	 */
	public void startFavTask(Chal chal, View view) {
		// A channel that is not in the selected kind's list is ignored.
		int index = liveHelper.getChalList(liveHelper.getSelKindName()).indexOf(chal);
		if (index >= 0) {
			new FavTask(index).run();
		}
	}

	/**
	 * Plays the channel of that number, as the number keys do.
	 */
	public void startNumPlayTask(String chalId) {
		// Replaces any digits already typed, and the message is sent without the 3 s wait used for
		// key entry.
		keyBuilder.setLength(0);
		keyBuilder.append(chalId);
		Utils.sendMsg(mHandler, MainHandler.MSG_LIV_CHANGE_CHAL);
	}

	/**
	 * Applies the saved decoder choice to the video view. Values other than 0 and 1 are reset to 0
	 * and saved, so a stored 3 plays with decoder 0.
	 */
	public void changeDec() {
		int decIndex = AppAdapter.getInstance().getInt("dec_index");
		
		if(decIndex != 0 && decIndex != 1) {
			decIndex = 0;
			AppAdapter.getInstance().saveInt("dec_index", 0);
		}
		
		binding.videoView.setDecIndex(decIndex);
	}
	
	/**
	 * Until data is ready, every key gets default handling. Except RIGHT, which is consumed, each
	 * handled key still falls through to super.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		MLog.d(TAG, "onKeyDown");
		
		if (liveHelper == null 
				|| !liveHelper.isDataReady()) {
			return super.onKeyDown(keyCode, event);
		}
		
		if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			if(listhide) {
				// With the list hidden, LEFT lowers the volume by one step. With it shown, the
				// list's own key listener handles the press.
				int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				int newVolume = curVolume - 1;
				
				if (curVolume >= 0)
				{
					this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							newVolume,
							AudioManager.FLAG_SHOW_UI);
				}
			}
		} else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			if(listhide) {
				increaseVolume();
			}
			return true;
		} else if(KeyEvent.KEYCODE_0 <= keyCode
				&& KeyEvent.KEYCODE_9 >= keyCode)
		{
			// KEYCODE_0 to KEYCODE_9 are consecutive, so subtracting KEYCODE_0 gives the digit:
			// KEYCODE_5 appends 5. Keys 1 then 2 within 3 s collect "12", which
			// MSG_LIV_CHANGE_CHAL turns into channel index 11.
			keyBuilder.append(keyCode - KeyEvent.KEYCODE_0);

			if (!binding.tvChalNum.isShown()) {
				binding.tvChalNum.setVisibility(View.VISIBLE);
			}
			binding.tvChalNum.setText(keyBuilder);

			Utils.sendMsg(mHandler, MainHandler.MSG_LIV_LIST_DISMISS);

			// Only the first digit of an entry starts the 3 s timer, so the channel changes 3 s
			// after that digit, however many follow.
			if (firstPressNumKey) {
				firstPressNumKey = false;
				Utils.sendMsg(mHandler, MainHandler.MSG_LIV_CHANGE_CHAL, 3000L);
			}
		} else if(keyCode == KeyEvent.KEYCODE_SOFT_LEFT
				|| keyCode == KeyEvent.KEYCODE_MENU
				|| keyCode == KeyEvent.KEYCODE_SEARCH
				|| keyCode == 217) {
			// 启动语音识别
			if(TipManager.ins().isReady()) {
				// The player is muted while speech is captured. onActivityResult sets the volume
				// back to full.
				IMediaPlayer mp = binding.videoView.mMediaPlayer;
				if(mp != null)
				{
					mp.setVolume(0.0f, 0.0f);
				}
				Utils.sendMsg(mHandler, MainHandler.MSG_LIV_LIST_DISMISS);
				hideRecomWindows();
				TipManager.ins().reset();
				
				String speechHint = AppAdapter.getInstance().getStr(
						getString(R.string.English_sub_undrstd_ask_ai));
				TipManager.ins().startListen(this, speechHint);
			} else {
				TipManager.ins().showTip(getString(R.string.hint_speech_mode));
			}
		} else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER
					|| keyCode == KeyEvent.KEYCODE_ENTER)
		{
			if(!bottomhide)
			{
				Utils.sendMsg(mHandler, MainHandler.MSG_BOTTOM_GONE);	
			}
			
			if(!centerhide)
			{
				Utils.sendMsg(mHandler, MainHandler.MSG_CENTER_GONE);
			}
			
			// The list opens on what is playing, with the highlight synced to the current kind and
			// channel.
			liveHelper.selKindIndex = liveHelper.curKindIndex;
			liveHelper.selChalIndex = liveHelper.curChalIndex;

			Utils.sendMsg(mHandler, MainHandler.MSG_LIST_SHOW);
		} else if(keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			if (liveHelper.isDataReady())
			{
				// UP and DOWN only move the index and show the bottom info. The play request is
				// sent from onKeyUp, so repeated key-downs step through channels and playback
				// starts on release.
				int next = liveHelper.curChalIndex + 1;
				liveHelper.curChalIndex = (next < liveHelper.curChalNum) ? next : 0;
				Utils.sendMsg(mHandler, MainHandler.MSG_SHOW_BOTTOM);
			}
		} else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
		{
			if (liveHelper.isDataReady())
			{
				int prev = liveHelper.curChalIndex - 1;
				liveHelper.curChalIndex = (prev < 0) ? liveHelper.curChalNum - 1 : prev;
				
				Utils.sendMsg(mHandler, MainHandler.MSG_SHOW_BOTTOM);
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}

	// 处理松开按键处理
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		MLog.d(TAG, "onKeyUp");
		
		if (liveHelper == null
				|| !liveHelper.isDataReady()) {
			return super.onKeyUp(keyCode, event);
		}
		
		// While the channel list is visible, key releases are left to the list.
		if(listLayoutBinding.lvChals.isShown()) {
			return super.onKeyUp(keyCode, event);
		}

		if(keyCode == KeyEvent.KEYCODE_DPAD_UP 
				|| keyCode ==KeyEvent.KEYCODE_DPAD_DOWN) {
			Utils.sendMsg(mHandler, MainHandler.MSG_LIV_PLAY);
		}
		
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		MLog.d(TAG, "onSingleTapConfirmed " + e.getAction());

		// A tap opens the list only once data is ready and the user is logged in, with both lists
		// set to what is playing.
		if(liveHelper.isDataReady() && accountClient != null && UsrInfo.Ins().isLoginOK())
		{
			int chalIndex = liveHelper.selChalIndex = liveHelper.curChalIndex;
			listLayoutBinding.lvChals.setSelection(chalIndex);
			listLayoutBinding.lvChals.requestFocus();
			int kindIndex = liveHelper.selKindIndex = liveHelper.curKindIndex;
			listLayoutBinding.lvKinds.setSelection(kindIndex);
			listLayoutBinding.lvKinds.setSelector(R.drawable.live_list_selector_kind);
			
			showList();
		}
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, 
					 float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Every touch goes to the gesture detector, and its result is what this method returns.
		return mDetector.onTouchEvent(event);
	}

	// 长按频道时加入或移出收藏
	public final class FavTask extends Thread
	{
		public static final int NONE = 0;
		public int index;
		
		public FavTask(int index) {
			this.index = index;
		}
		
		@Override
		public final void run() {
			// The write lock guards the favourite lists while they are edited.
			readWriteLock.writeLock().lock();
			
			try {
				final List<Chal> chalList = liveHelper.getChalList(
						liveHelper.getSelKindName());
				// An index outside the list throws in chalList.get, and the catch below logs and
				// swallows that.
				if(chalList == null) {
					return ;
				}
				
				final Chal chal = chalList.get(index);
				
				// Favourite channel names are persisted under FAV-LIST. When nothing is stored
				// yet, a new empty list starts.
				List<String> favChalNameList = (List<String>) 
						AppAdapter.getInstance().getObj("FAV-LIST");
				if(null == favChalNameList) {
					favChalNameList = new ArrayList<String>();
				}
				
				Kind favKind = new Kind();
				favKind.setName("\u6536\u85cf/Fav");
				ArrayList<Kind> kindList = liveHelper.kindList;
				int favKindIndex;
				if(kindList == null) {
					favKindIndex = -1;
				} else {
					// The Fav kind's position is looked up by indexOf with a new Kind that carries
					// only that name. It is -1 when there is no kind list.
					favKindIndex = kindList.indexOf(favKind);
				}
				final List<Chal> favChalList = liveHelper.getChalList(
						"\u6536\u85cf/Fav");
				
				// Toggles membership by name: an absent name is added to the stored names and to
				// the Fav channel list, and a present one is removed from both. The toast shows
				// the channel name either way.
				if(favChalNameList.indexOf(chal.getName()) < 0) {					
					favChalNameList.add(chal.getName());
					favChalList.add(chal);
					
					runOnUiThread(() -> showToast(chal.getName()));
				} else {
					favChalNameList.remove(chal.getName());
					favChalList.remove(chal);
					
					runOnUiThread(() -> showToast(chal.getName()));
				}
				
				AppAdapter.getInstance().saveObj("FAV-LIST", 
						favChalNameList);
				final int selKindIndex = liveHelper.selKindIndex;
				
				MLog.d(TAG, "AppMain.selKindIndex = " 
						+ selKindIndex);
				MLog.d(TAG, "favKindIndex = " + favKindIndex);
				
				final int chalLen = favChalList.size();
				// Only when the Fav kind is the one shown are the counts updated and the adapter
				// refreshed. selChalIndex goes to the last row when it falls past the end and to 0
				// otherwise: with 3 favourites, index 3 becomes 2, index 1 becomes 0, and an empty
				// list gives 0.
				if(selKindIndex == favKindIndex) {
					liveHelper.curChalNum = chalLen;
					liveHelper.selChalNum = chalLen;
					
					if(liveHelper.selChalIndex >= chalLen
							&& chalLen != 0) {
						liveHelper.selChalIndex = chalLen - 1;
					} else {
						liveHelper.selChalIndex = 0;
					}
					
					runOnUiThread(() -> chalAdapter.notifyDataSetChanged());
				}
			} catch(Exception e) {
				e.printStackTrace();
				MLog.e(TAG, "");
			} finally {
				// The unlock sits in finally so the write lock is released even when the toggle
				// throws or returns early.
				try
				{
					readWriteLock.writeLock().unlock();
					MLog.d(TAG, "readWriteLock unlock");
				} catch(Exception e)
				{
					e.printStackTrace();
					MLog.e(TAG, "FavTask unlock err");
				}
			}
		}
	}

	@Override
	public boolean handleAppLunch(MeanParser meanParser, Bundle b) {
		try {
			int ordinal = AppType.valueOf(meanParser.getJumpAppName()).ordinal();
			if(ordinal == 1) {
				launchActivity(LiveAct.class, b);
			} else if(ordinal == 2) {
				Objects.toString(b.getParcelable(getString(R.string.result_mean_parser)));
				launchActivity(MainActivity.class, b);
			} else if(ordinal == 3) {
				launchActivity(PlaybackAct.class, b);
			}
			return true;
		} catch(Exception e) {
			return false;
		}
	}

	/**
	 * Needs an app name or a package and returns quietly with neither. The package only gates the
	 * jump: the launch itself goes by handleAppLunch's app type.
	 */
	public final void jumpToOtherApp(MeanParser meanParser, Bundle b) {
		String jumpAppName = meanParser.getJumpAppName();
		String jumpAppPck = meanParser.getJumpAppPck();
		MLog.d(TAG, String.format("jumpToOthApp appName=%s appPckName=%s", jumpAppName, jumpAppPck));
		if(TextUtils.isEmpty(jumpAppName) && TextUtils.isEmpty(jumpAppPck)) {
			return ;
		}
		
		// 只有应用名时, 从配置中查找包名
		if(!TextUtils.isEmpty(jumpAppName) && TextUtils.isEmpty(jumpAppPck)) {
			// Each array entry is three fields joined by "-": the name to match, the package and
			// the display name. An entry "X-p.q-Y" matched by X gives package p.q and display name
			// Y. The first match wins, and with no match the package stays empty and nothing
			// launches.
			String[] appInfos = AppMain.res().getStringArray(R.array.app_name_package_arr);
			for(String appInfo : appInfos) {
				String[] infos = appInfo.split("-");
				if(infos[0].equals(jumpAppName)) {
					jumpAppPck = infos[1];
					jumpAppName = infos[2];
					break;
				}
			}
		}
		
		if(!TextUtils.isEmpty(jumpAppPck)) {
			// A target package equal to this class's package only shows a tip that the app is
			// already open.
			if(jumpAppPck.equals(getClass().getPackage().getName())) {
				TipManager.ins().showTip(getString(R.string.hint_to_current_app, jumpAppName));
				return ;
			}
			if(!TextUtils.isEmpty(jumpAppName)) {
				TipManager.ins().showTip(getString(R.string.recognised_lunch_app, jumpAppName));
			}
			// When a name is known, a tip has already announced the launch, so the success tip
			// shows only for package-only jumps. A failed launch with a name shows the
			// not-installed tip.
			if(handleAppLunch(meanParser, b)) {
				if(TextUtils.isEmpty(jumpAppName)) {
					TipManager.ins().showTip(getString(R.string.lunch_app_success));
				}
			} else if(!TextUtils.isEmpty(jumpAppName)) {
				TipManager.ins().showTip(getString(R.string.App_not_installed, jumpAppName));
			}
		}
	}
	
	/**
	 * Forwards the extras when given, starts the target with request code 0, then finishes this
	 * activity.
	 */
	public final void launchActivity(Class<?> clazz, Bundle b) {
		Intent intent = new Intent(this, clazz);
		
		if(b != null) {
			intent.putExtras(b);
		}
		startActivityForResult(intent, 0);
		
		finish();
	}

	public final void increaseVolume() {
		// Raises the music stream by one step and shows the system volume UI.
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int newVolume = curVolume + 1;
		
		if(curVolume <= maxVolume) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume,
					AudioManager.FLAG_SHOW_UI);
		}
	}

	/**
	 * Cancels the pending dismiss so it cannot fire after this, then sets both list selectors
	 * idle.
	 */
	public final void hideList() {
		this.listhide = true;
		
		mHandler.removeMessages(MainHandler.MSG_LIV_LIST_DISMISS);
		listWindow.dismiss();

		listLayoutBinding.lvKinds.setSelector(R.drawable.live_list_selector_idle);
		listLayoutBinding.lvChals.setSelector(R.drawable.live_list_selector_idle);
	}

	/**
	 * Speed checks stop only when the bottom window is hidden too. MSG_BOTTOM_GONE mirrors this,
	 * so checks run while either overlay is visible.
	 */
	public final void hideCenter()
	{
		if (bottomhide)
		{		
			accountClient.stopSpeedCheck();
		}

		if (centerAnim.isRunning())
		{
			centerAnim.stop();
		}

		if (!centerhide)
		{
			centerWindow.dismiss();
		}

		centerhide = true;
	}
	
	/**
	 * Opens the list on the playing kind and channel and schedules its dismissal in 10 s. The
	 * earlier dismiss is removed first, so only this one stays pending.
	 */
	public final void showList() {
		listWindow.setFocusable(true);
		listWindow.showAtLocation(binding.getRoot(), Gravity.LEFT,
				0, 0);
		listhide = false;
		
		mHandler.removeMessages(MainHandler.MSG_LIV_LIST_DISMISS);
		Utils.sendMsg(mHandler, MainHandler.MSG_LIV_LIST_DISMISS,
				10000L);	
		
		// A new KindAdapter is filled on every open, so the kind list shows the helper's current
		// kind data.
		KindAdapter kindAdapter = new KindAdapter();
		listLayoutBinding.lvKinds.setAdapter(kindAdapter);
		kindAdapter.setDatas(liveHelper.kindList);
		
		String kindName = liveHelper.getCurKindName();
		List<Chal> chalList = liveHelper.getChalList(kindName);
		liveHelper.curChalNum = chalList.size();
		chalAdapter = new ChalAdapter(chalList);
		final String curChalName = liveHelper.getCurChalName();
		chalAdapter.setCurName(curChalName);
		listLayoutBinding.lvChals.setAdapter(chalAdapter);	
		liveHelper.selKindIndex = liveHelper.curKindIndex;
		
		// Focus is posted so it runs after the new adapters lay out. An empty current kind puts
		// focus on the kinds, otherwise on the playing channel.
		if(chalList.isEmpty()) {
			listLayoutBinding.lvChals.post(() -> focusKinds(this));
		} else {
			listLayoutBinding.lvChals.post(() -> focusChals(this));
		}
		
		listLayoutBinding.lvChals.requestFocus();
		listLayoutBinding.lvChals.setSelector(R.drawable.live_list_selector_focus);
		
		int kindIndex = liveHelper.selKindIndex = liveHelper.curKindIndex;
		listLayoutBinding.lvKinds.setSelection(kindIndex);
		listLayoutBinding.lvKinds.setSelector(R.drawable.live_list_selector_kind);
	}

	/**
	 * Runs posted from showList. It makes the kind list focusable and selects the playing kind.
	 */
	public static void focusKinds(LiveAct act) {
		act.listLayoutBinding.lvKinds.setFocusable(true);
		act.listLayoutBinding.lvKinds.setFocusableInTouchMode(true);
		act.listLayoutBinding.lvKinds.requestFocus();
		act.listLayoutBinding.lvKinds.setSelection(act.liveHelper.curKindIndex);
	}

	/**
	 * Runs posted from showList. It selects the playing channel and syncs selChalIndex to it.
	 */
	public static void focusChals(LiveAct act) {
		act.listLayoutBinding.lvChals.setFocusable(true);
		act.listLayoutBinding.lvChals.setFocusableInTouchMode(true);
		act.listLayoutBinding.lvChals.requestFocus();
		act.listLayoutBinding.lvChals.setSelection(act.liveHelper.curChalIndex);
		LiveHelper liveHelper = act.liveHelper;
		liveHelper.selChalIndex = liveHelper.curChalIndex;
	}
	
	/**
	 * Static and built on the application context, so handler code can show it without holding
	 * this activity. It appears at the top, centered, offset down by live_toast_offset.
	 */
	public static void showToast(String msg)
	{
		View view = LayoutInflater.from(AppMain.ctx()).inflate(
				R.layout.live_toast, null);
		TextView textView = view.findViewById(R.id.live_toast_text);
		textView.setText(msg);
		
		int paddingTop = (int) AppMain.res().getDimension(R.dimen.live_toast_offset);

		Toast toast = new Toast(AppMain.ctx());
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 
				0,
				paddingTop);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}
	
	/**
	 * Does nothing while the list is open. Otherwise it starts speed checks, shows the current
	 * channel's id and name, and schedules the window's removal in 10 s.
	 */
	public void showBottomInfo() {
		if(!listhide) {
			return;
		}
		
		accountClient.startSpeedCheck();
		
		Chal chal = liveHelper.getCurChal();
		if(chal != null) {
			bottomLayoutBinding.tvChalInfo.setText(chal.getId() + " " + chal.getName());
			
			System.out.println("linecount" + bottomLayoutBinding.tvChalInfo.getLineCount());
			// A name that wraps past one line is forced onto one line at text size 30.
			if(bottomLayoutBinding.tvChalInfo.getLineCount() > 1) {
				bottomLayoutBinding.tvChalInfo.setSingleLine(true);
				bottomLayoutBinding.tvChalInfo.setTextSize(30f);
			}
		}

		if(listhide)
		{
			bottomWindow.showAtLocation(binding.getRoot(),
					Gravity.BOTTOM, 0, 0);
		}
		
		bottomhide = false;

		Utils.sendMsg(mHandler, MainHandler.MSG_BOTTOM_GONE,
				10000L);
	}

	private SpeedListener mOnSpeedListener;

	private PreparedListener mOnPreparedListener;

	private InfoListener mOnInfoListener;

	private CompletionListener mOnCompletionListener;

	private ErrorListener mOnErrorListener;

	/**
	 * Once the stream is prepared, removes any queued play or play-fail message, so a retry queued
	 * earlier, such as ErrorListener's 3 s retry, does not restart a working stream.
	 */
	public static final class PreparedListener implements IMediaPlayer.OnPreparedListener
	{
		public LiveAct act;

		public PreparedListener(LiveAct act)
		{
			this.act = act;
		}

		@Override
		public final void onPrepared(IMediaPlayer mp)
		{
			if (act == null)
			{
				return;
			}

			act.isPlaying = true;
			Utils.removeMsg(act.mHandler, MainHandler.MSG_LIV_PLAY);
			Utils.removeMsg(act.mHandler, MainHandler.MSG_LIV_PLAY_FAIL);
			
			Utils.sendMsg(act.mHandler, MainHandler.MSG_LIV_PREPARED);
			Utils.sendMsg(act.mHandler, MainHandler.MSG_CENTER_GONE);
		}
	}

	/**
	 * Any info event removes a queued play request. Buffering start and end each remove pending
	 * show-center and center-gone messages, so only the newest of the two stays queued.
	 */
	public static final class InfoListener implements IMediaPlayer.OnInfoListener
	{
		public LiveAct act;

		public InfoListener(LiveAct act)
		{
			this.act = act;
		}

		@Override
		public final boolean onInfo(IMediaPlayer mp, int what, int extra)
		{
			if (act == null)
			{
				return false;
			}
			
			Utils.removeMsg(act.mHandler, MainHandler.MSG_LIV_PLAY);
			switch (what)
			{
			case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
				Utils.removeMsg(act.mHandler, MainHandler.MSG_CENTER_GONE);
				Utils.removeMsg(act.mHandler, MainHandler.MSG_SHOW_CENTER);
				Utils.sendMsg(act.mHandler, MainHandler.MSG_SHOW_CENTER);
				break;

			case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
				act.isPlaying = true;
				Utils.removeMsg(act.mHandler, MainHandler.MSG_CENTER_GONE);
				Utils.removeMsg(act.mHandler, MainHandler.MSG_SHOW_CENTER);
				Utils.sendMsg(act.mHandler, MainHandler.MSG_CENTER_GONE);
				break;
			}

			return false;
		}
	}

	/**
	 * When the stream ends, the current channel is requested again.
	 */
	public static final class CompletionListener implements IMediaPlayer.OnCompletionListener
	{
		public LiveAct act;

		public CompletionListener(LiveAct act)
		{
			this.act = act;
		}

		@Override
		public final void onCompletion(IMediaPlayer mp)
		{
			MLog.d(TAG, "onCompletion");

			if (act != null)
			{
				Utils.sendMsg(act.mHandler, MainHandler.MSG_LIV_PLAY);
			}
		}
	}

	/**
	 * On a player error, the next data host is chosen and the current channel retried after 3 s.
	 * onPrepared removes that retry if playback recovers first. Returning false leaves the error
	 * unhandled by this listener.
	 */
	public static final class ErrorListener implements IMediaPlayer.OnErrorListener
	{
		public LiveAct act;

		public ErrorListener(LiveAct act)
		{
			this.act = act;
		}

		@Override
		public final boolean onError(IMediaPlayer mp, int framework_err, int impl_err)
		{
			if (act == null)
			{
				return false;
			}
			
			// 切换数据服务器后重新播放
			HostUtil.Ins().switchNextDataHost();
			Utils.sendMsg(act.mHandler, MainHandler.MSG_LIV_PLAY,
					3000L);
			
			return false;
		}
	}

	/**
	 * Passes the speed string in a bundle to MSG_LIV_RATE, which shows it only while the loading
	 * indicator is up.
	 */
	public static final class	SpeedListener implements OnSpeedListener
	{
		public LiveAct act;

		public SpeedListener(LiveAct act)
		{
			this.act = act;
		}

		@Override
		public final void onSpeed(String speed)
		{
			if (act == null)
				return;

			Bundle b = new Bundle();
			b.putString("speed", speed);

			Utils.sendMsg(act.mHandler, b, MainHandler.MSG_LIV_RATE);
		}
	}

	/**
	 * Turns AccountClient events into data loads and handler messages. Each callback returns early
	 * when act is null, except that onToken goes on to read act's helper without a null check.
	 */
	public static final class ActListener extends OnSimpleActListener
	{
		public LiveAct act;

		public ActListener(LiveAct act)
		{
			this.act = act;
		}
		
		@Override
		public final void onGetDataOver()
		{
			String usrToken = act == null ? null : act.usrInfo.getUsrTOKEN();

			MLog.d(TAG, "onGetDataOver" + usrToken);
			
			if (act == null 
					|| act.liveHelper == null)
			{
				return;
			}

			if (act.liveHelper.isDataReady())
			{
				Utils.sendMsg(act.mHandler, MainHandler.MSG_LOADING_OVER);
			} else {
				Utils.sendMsg(act.mHandler, 
						AppMain.res().getString(R.string.live_load_failed,
								UsrInfo.Ins().getUsrSN(), "-", "-"), 
						MainHandler.MSG_LOADING_FAILED);
			}
		}

		@Override
		public final void onSuccess()
		{
			if (act == null || act.liveHelper == null)
			{
				return;
			}
			
			updateHeaders(act);
			LiveHelper liveHelper = act.liveHelper;
			
			liveHelper.loadFlag.set(false);
			
			if (liveHelper.liveFuture != null)
			{
				liveHelper.liveFuture.cancel(true);
				liveHelper.liveFuture = null;
			}

			if (liveHelper.liveTask != null)
			{
				liveHelper.liveTask.helper = null;
				liveHelper.liveTask = null;
			}

			liveHelper.liveTask = new LiveHelper.LiveTask(liveHelper);
			liveHelper.liveFuture = AccountClient.getInstance().submit(liveHelper.liveTask);			
		}

		@Override
		public final void onFailed()
		{
			if (act == null)
			{
				return;
			}

			Utils.sendMsg(act.mHandler, MainHandler.MSG_LIV_QUIT);
		}
		
		@Override
		public final void onToken()
		{
			if(act == null) {
				return ;
			}
			
			updateHeaders(act);
			
			if(!act.binding.videoView.isPlaying() 
					&& act.liveHelper.isDataReady()) {
				Utils.sendMsg(act.mHandler, MainHandler.MSG_LIV_PLAY);
			}
		}

		@Override
		public final void onImg(List<String> list)
		{
			super.onImg(list);
		}
	}
	
	/**
	 * Runs on the looper of the thread that built it in onCreate. Every case reads act without a
	 * null check, and exitApp removes pending messages before it nulls act.
	 */
	public static final class MainHandler extends Handler {		
		private static final int MSG_SHOW_TOAST = 5;
		private static final int MSG_LIV_PLAY = 9;
		private static final int MSG_LIV_PLAY_FAIL = 10;
		private static final int MSG_LIV_PREPARED = 11;
		private static final int MSG_LIV_RATE = 12;
		private static final int MSG_LOADING_OVER = 13;
		private static final int MSG_LOADING_FAILED = 14;
		private static final int MSG_LIV_LIST_DISMISS = 15;
		private static final int MSG_BOTTOM_GONE = 16;
		private static final int MSG_CENTER_GONE = 17;
		private static final int MSG_SHOW_BOTTOM = 18;
		private static final int MSG_SHOW_CENTER = 19;
		private static final int MSG_LIV_CHANGE_CHAL = 20;
		private static final int MSG_LIST_SHOW = 21;
		private static final int MSG_LIV_DATA_OK = 22;
		private static final int MSG_LIV_QUIT = 27;
		private static final int MSG_LIV_SHOW_RECOM = 29;
		private static final int MSG_PLAY_URL = 35;
		private static final int MSG_PLAYBACK_HIDE_FORESHOW = 56;
		private static final int MSG_SPEECH_LIB_VOICE_RES = 84;
		private static final int MSG_SPEECH_LIB_QUERY = 86;
		private static final int MSG_PLAYBACK_TOAST = 87;
		private static final int MSG_SPEECH_LIB_JUMP_OTH_APP = 88;
		
		public LiveAct act;
		
		public MainHandler(LiveAct act) { 
			this.act = act;
		}
		
		@Override
        public final void handleMessage(Message msg)
        {
			MLog.d(TAG, "handleMessage " + msg.what);
			
            switch (msg.what)
            {
			case MSG_SHOW_TOAST:
				showToast(msg.obj.toString());
				break;
				
			case MSG_LOADING_FAILED:
				showToast(msg.obj.toString());
				break;

			// Hands the error tips back as the INFO_KEY result and leaves through onBackPressed,
			// so the teardown in that method runs too.
			case MSG_LIV_QUIT:
				{
					Intent intent = new Intent();
					intent.putExtra("INFO_KEY", UsrInfo.Ins().
							getErrTips());
					act.setResult(Activity.RESULT_OK, intent);
					act.onBackPressed();
				}
				break;
				
			case MSG_LIV_SHOW_RECOM: 
				{
					Bundle data = msg.getData();
					updateRecomList(act, 
							data.getString(act.getString(R.string.key_query_db_con)), 
							data.getParcelableArrayList(act.getString(R.string.key_voice_results)));
				}
				break;
				
			// A URL message plays that stream directly. Empty URLs are ignored.
			case MSG_PLAY_URL:
				{
					String url = (String) msg.obj;
					if(!TextUtils.isEmpty(url)) {
						startPlay(act, url);
					}
				}
				break;
				
			case MSG_SPEECH_LIB_VOICE_RES:
				{
					handleVoiceResult(act, msg.getData());
				}
				break;
				
			// Starts the current channel. Speed checks start here only when both overlays are
			// hidden; otherwise one of them already started them. The channel name is saved as
			// CUR-CHAL, which MSG_LIV_LIST_DISMISS uses to find the channel again. The overlay
			// messages queued here run after startPlay.
			case MSG_LIV_PLAY:
				{
					act.isPlaying = false;
					if(act.centerhide && act.bottomhide) {
						act.accountClient.startSpeedCheck();
					}
					
					Chal chal = act.liveHelper.getCurChal();
					if(chal != null) {
						Utils.sendMsg(act.mHandler, MainHandler.MSG_SHOW_CENTER);
						Utils.sendMsg(act.mHandler, MainHandler.MSG_SHOW_BOTTOM);
						
						AppAdapter.getInstance().saveStr("CUR-CHAL", chal.getName());
						startPlay(act, chal.getUrl());
					}
				}
				break;
				
			// Switches to the next data host and retries at once.
			case MSG_LIV_PLAY_FAIL:
				{
					HostUtil.Ins().switchNextDataHost();
					Utils.sendMsg(act.mHandler, MainHandler.MSG_LIV_PLAY);
				}
				break;
				
			// Hides the loading indicator now and the bottom info after 3 s.
			case MSG_LIV_PREPARED:
				{
					act.isPlaying = true;
					Utils.sendMsg(act.mHandler, MainHandler.MSG_BOTTOM_GONE, 3000L);
					Utils.sendMsg(act.mHandler, MainHandler.MSG_CENTER_GONE);
				}
				break;
				
			case MSG_LIV_RATE:
				{
					String speed = msg.getData().getString("speed");

					if (!act.centerhide)
					{
						act.centerLoadLayoutBinding.tvSpeed.setText(speed);
					}
				}
				break;
				
			// Runs only when data is ready and the user is logged in. It hides the login screen,
			// applies the decoder choice before the first play, and shows the video view.
			case MSG_LOADING_OVER:
				{
					if(!act.liveHelper.isDataReady() || !UsrInfo.Ins().isLoginOK()) {
						break;
					}
					
					if(act.binding.loginStub.isInflated()) {
						act.loginBind.getRoot().setVisibility(View.INVISIBLE);
					}
					
					Utils.sendMsg(act.mHandler, MainHandler.MSG_LIV_DATA_OK);
					act.changeDec();
					act.binding.videoView.setVisibility(View.VISIBLE);
					
					final String meanBPKey = act.getString(R.string.result_mean_parser);
					MeanParser meanParser = null;
					if(act.othAppBundle != null) {
						meanParser = act.othAppBundle.getParcelable(meanBPKey);
					}
					// Without an incoming command, the current channel starts playing.
					if (meanParser == null) {
						Utils.sendMsg(this, MSG_LIV_PLAY);
						break;
					}
					
					// 处理其它应用带入的语音指令
					act.getIntent().replaceExtras(new Bundle());
					meanParser.setQueryDBCon("LIVE" + act.getString(R.string.live_title_suffix));
					if(meanParser.getMeanType() != MeanType.MEAN_NUM_SWITCH) {
						meanParser.setMeanType(MeanType.MEAN_OPEN);
					}
					Bundle meanBundle = new Bundle();
					meanBundle.putParcelable(meanBPKey, meanParser);
					Utils.sendMsg(this, meanBundle, MainHandler.MSG_SPEECH_LIB_VOICE_RES);
					act.othAppBundle = null;
				}
				break;
				
			// Closes the list and aligns the highlight with what is playing. When the current list
			// is empty, it falls back to kind 0 and to the channel whose name matches the saved
			// CUR-CHAL, matched by indexOf with a Chal that carries only that name, or index 0
			// when none matches. If nothing is playing, both overlays are shown again.
			case MSG_LIV_LIST_DISMISS:
				{
					act.hideList();
					
					if(act.liveHelper.curChalNum == 0) {
						act.liveHelper.curKindIndex = 0;
						
						List<Chal> chalList = act.liveHelper.getChalList(
								act.liveHelper.getCurKindName());
						int size = chalList.size();
						act.liveHelper.curChalNum = size;
						String curChalName = 
								AppAdapter.getInstance().getStr("CUR-CHAL");
						Chal chal = new Chal();
						chal.setName(curChalName);
						int index = chalList.indexOf(chal);
						act.liveHelper.curChalIndex = (index >= 0) ? index : 0;
					}
					act.liveHelper.selChalIndex = act.liveHelper.curChalIndex;
					
					act.liveHelper.selKindIndex = act.liveHelper.curKindIndex;
					MLog.d(TAG, "isPlaying = " + act.isPlaying);
					if(!act.isPlaying)
					{
						Utils.sendMsg(act.mHandler, MainHandler.MSG_SHOW_CENTER);
						Utils.sendMsg(act.mHandler, MainHandler.MSG_SHOW_BOTTOM);
					}
				}
				break;
				
			// Speed checks stop only when the center is hidden too.
			case MSG_BOTTOM_GONE:
				{
					if (act.centerhide)
					{
						act.accountClient.stopSpeedCheck();
					}

					if (!act.bottomhide)
					{
						act.bottomWindow.dismiss();
					}

					act.bottomhide = true;
				}
				break;
				
			case MSG_CENTER_GONE:
				act.hideCenter();
				break;
				
			case MSG_SHOW_BOTTOM:
				act.showBottomInfo();
				break;
				
			case MSG_SHOW_CENTER:
				showCenter(act);
				break;
				
			// Parses the typed digits as a 1-based channel number in the first kind only. "12"
			// gives index 11, valid when firstKindSize exceeds 11. Empty text, text too long for
			// an int and "0" all end below 0 or fail to parse, and show the invalid-number toast.
			// The typed digits and their display are cleared either way.
			case MSG_LIV_CHANGE_CHAL: 
				{
					act.firstPressNumKey = true;
					
					int chalNum = -1;
					try {
						chalNum = -1 + Integer.valueOf(act.keyBuilder.toString()).intValue();
					} catch(Exception e) {
					}
					
					int chalTotal = act.liveHelper.firstKindSize;
					if(chalNum >= 0 && chalNum < chalTotal) {
						act.liveHelper.curChalNum = chalTotal;
						act.liveHelper.curKindIndex = 0;
						act.liveHelper.selKindIndex = 0;
						AppAdapter.getInstance().saveStr("CUR-KIND",
								act.liveHelper.getCurKindName());
						act.liveHelper.curChalIndex = chalNum;
						act.liveHelper.selChalIndex = chalNum;
						Utils.sendMsg(act.mHandler, MainHandler.MSG_SHOW_BOTTOM);
						Utils.sendMsg(act.mHandler, MainHandler.MSG_LIV_PLAY);
					} else {
						showToast(AppMain.res().getString(R.string.invalid_chal_num));
					}
					
					act.keyBuilder.setLength(0);
					act.binding.tvChalNum.setVisibility(View.GONE);
				}
				break;
				
			case MSG_LIST_SHOW:
				if(act.liveHelper.isDataReady()) {
					act.showList();
				}
				break;
				
			// Cancels any earlier voice query so only the latest runs, then submits the new one on
			// AccountClient's executor.
			case MSG_SPEECH_LIB_QUERY:
				{
					LiveHelper liveHelper = act.liveHelper;
					Bundle data = msg.getData();
					Future<?> voiceFuture = liveHelper.voiceFuture;
					if(voiceFuture != null) {
						voiceFuture.cancel(true);
						liveHelper.voiceFuture = null;
					}
					liveHelper.voiceFuture = AccountClient.getInstance().submit(
							new LiveHelper.VoiceTask(act, this, data));
				}
				break;
				
			case MSG_PLAYBACK_TOAST:
				{
					Bundle data = msg.getData();
					// The text is read under the key named by the default_str resource, and empty
					// text shows nothing.
					String toastMsg = data == null ? "" : data.getString(act.getString(R.string.default_str));
					if(!TextUtils.isEmpty(toastMsg)) {
						TipManager.ins().showTip(toastMsg);
					}
				}
				break;
				
			// The bundle carries the MeanParser under the result_mean_parser key and is forwarded
			// whole.
			case MSG_SPEECH_LIB_JUMP_OTH_APP:
				{
					Bundle b = msg.getData();
					MLog.d(TAG, "SPEECH_LIB_JUMP_OTH_APP " + b);
					if(b != null) {
						act.jumpToOtherApp(
								b.getParcelable(
										act.getString(R.string.result_mean_parser)),
								b);
					}
				}
				break;
				
			default:
				break;
			}
        }
	}
	
	/**
	 * Dismisses both recommendation windows when they exist.
	 */
	public final void hideRecomWindows()
	{
		RecomWindow recomWindow = this.recomWindow;
		if (recomWindow != null) {
			recomWindow.dismiss();
		}
		RecomImgWindow recomImgWindow = this.recomImgWindow;
		if(recomImgWindow != null) {
			recomImgWindow.dismiss();
		}
	}

	/**
	 * Picks the window from the query condition: LIVE_TITLE opens the text list and VOD_TITLE the
	 * image list with a results-count title. Each starts at page 0 and loads through LiveHelper
	 * into the window's own loadHandler. Any other condition only hides both windows.
	 */
	public final void showRecomWindow(MeanParser meanParser) {
		hideRecomWindows();
		String queryDBCon = meanParser.getQueryDBCon();
		if(queryDBCon.contains("LIVE_TITLE")) {
			RecomWindow recomWindow = this.recomWindow;
			if(recomWindow != null) {
				LiveIjkVideoView videoView = binding.videoView;
				recomWindow.liveHelper = liveHelper;
				if(videoView != null) {
					PopupWindow popupWindow = recomWindow.popupWindow;
					if(popupWindow != null) {
						popupWindow.showAtLocation(videoView, Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, 0);
						recomWindow.meanParser = meanParser;
						meanParser.setPageIndex(0);
						LiveHelper helper = recomWindow.liveHelper;
						if(helper != null) {
							helper.loadRecom(recomWindow.loadHandler, recomWindow.meanParser);
						}
						recomWindow.updateTitle();
					}
				}
			}
		} else if(queryDBCon.contains("VOD_TITLE")) {
			RecomImgWindow recomImgWindow = this.recomImgWindow;
			if(recomImgWindow != null) {
				LiveIjkVideoView videoView = binding.videoView;
				recomImgWindow.liveHelper = liveHelper;
				if(videoView != null) {
					PopupWindow popupWindow = recomImgWindow.popupWindow;
					if(popupWindow != null) {
						popupWindow.showAtLocation(videoView, Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, 0);
						recomImgWindow.meanParser = meanParser;
						meanParser.setPageIndex(0);
						recomImgWindow.tvTitle.setText(AppMain.ctx()
								.getString(R.string.vod_results_found, Integer.valueOf(recomImgWindow.meanParser.getItemNum())));
						LiveHelper helper = recomImgWindow.liveHelper;
						if(helper != null) {
							helper.loadRecom(recomImgWindow.loadHandler, meanParser);
						}
					}
				}
			}
		}
	}

	/**
	 * Shows the loading indicator only while the list and the indicator are both hidden, starting
	 * the speed checks and the animation with it.
	 */
	public static void showCenter(LiveAct act)
	{
		MLog.d(TAG, "showCenter");
		
		if(act.listhide && act.centerhide) {
			act.accountClient.startSpeedCheck();

			if (!act.centerAnim.isRunning())
			{
				act.centerAnim.start();
			}
			
			if(act.centerhide)
			{
				act.centerWindow.showAtLocation(act.binding.getRoot(),
						Gravity.CENTER, 0, 0);
			}
			
			act.centerhide = false;
		}
	}

	/**
	 * Always stops the current stream first, so an empty URL leaves the player stopped. A URL that
	 * does not start with "http" is prefixed with the current data host: host H and path /a give
	 * H/a. YouTube page URLs go to parseYoutube with the handler instead of the player.
	 */
	public static void startPlay(LiveAct act, String url) {
		act.binding.videoView.stopPlayback();
		if(TextUtils.isEmpty(url)) {
			return ;
		}
		
		// 相对地址时拼接当前数据服务器
		if(!url.startsWith("http")) {
			String curDataHost = HostUtil.Ins().getCurDataHost();
			if(!TextUtils.isEmpty(url)) {
				url = String.format("%s%s", curDataHost, url);
			}
		}
		MLog.d(TAG, "startPlay " + url);
		
		if(url.startsWith("https://www.youtube.com")) {
			act.accountClient.parseYoutube(url, act.mHandler);
		} else {
			act.binding.videoView.setVideoPath(url);
			act.binding.videoView.start();
		}
	}
	
	/**
	 * Acts on a parsed voice command by its MeanType ordinal. A missing parser, a missing type or
	 * MEAN_UNKNOWN shows the not-supported tip.
	 */
	public static void handleVoiceResult(LiveAct act, 
			Bundle b) {
		if(b == null) {
			return ;
		}
		
		MeanParser meanParser = b.getParcelable(act.
				getString(R.string.result_mean_parser));
		MLog.d(TAG, "handleVoiceResult " + meanParser);
		
		MeanType meanType = meanParser == null ? null : meanParser.getMeanType();
		if(meanType == null
				|| meanType.equals(MeanType.MEAN_UNKNOWN))
		{
			TipManager.ins().showTip(
					act.getString(R.string.mean_not_support));
			return;
		}

		int ordinal = meanType.ordinal();
		if(ordinal == 2) {
            try {
                // Ordinal 2 is a query. A condition starting with LIVE means channel results.
                // Other results are paged by voice_page_size with rounding up: 25 results at 10
                // per page give 2 pages plus 1 for the remaining 5, so 3.
                boolean isLiveTag = meanParser.getQueryDBCon().startsWith("LIVE");
                // The results window opens when there is more than one live result or for any
                // non-live result. A live query is also passed to queryVoiceChal, even when it
                // found only one channel.
                if(meanParser.getItemNum() > 1 || !isLiveTag) {
					if(!isLiveTag) {
						// 分页
						int dbLimitNum = act.getResources().getInteger(R.integer.voice_page_size);
						int totalNum = meanParser.getItemNum(); 
						int pageNum = totalNum / dbLimitNum;
						if(totalNum % dbLimitNum != 0) {
							pageNum += 1;
						}
						meanParser.setDbLimit(dbLimitNum);
						meanParser.setPageNum(pageNum);
					}
					
					TipManager.ins().showTip(
							AppMain.ctx().getString(isLiveTag ? R.string.live_results_found
							        : R.string.vod_results_found
							        , Integer.valueOf(meanParser.getItemNum())));
					act.showRecomWindow(meanParser);
                }
                
                if(isLiveTag) {
					act.liveHelper.queryVoiceChal(act.mHandler, meanParser, null);
                }
            } catch(Exception e) {
                e.printStackTrace();
                MLog.e(TAG, "handleVoiceResult "
                		+ meanParser + "err:" + e.getMessage());
                
                // When the query throws, playback is restarted if nothing is playing.
                if (!act.isPlaying)
                {
                    Utils.sendMsg(act.mHandler, MainHandler.MSG_LIV_PLAY);
                }
            }
		} else if(ordinal == 3) {
			// Ordinal 3 jumps to another app only when the command names no main app or names
			// LIVE.
			AppType appType = meanParser.getMainAppType();
			if (appType == null || 
					appType.equals(AppType.LIVE))
			{
				act.jumpToOtherApp(meanParser, b);
			}
		} else if(ordinal == 4) {
			// 按序号换台
			act.keyBuilder.setLength(0);
			// Ordinal 4 switches by number through keyBuilder and sends MSG_LIV_CHANGE_CHAL
			// straight away, so there is no 3 s wait as with typed digits.
			act.keyBuilder.append(meanParser.getItemIndex());
			if(!act.binding.tvChalNum.isShown()) {
				act.binding.tvChalNum.setVisibility(View.VISIBLE);
			}
			act.binding.tvChalNum.setText(act.keyBuilder);
			
			Utils.sendMsg(act.mHandler, MainHandler.MSG_LIV_LIST_DISMISS);
			Utils.sendMsg(act.mHandler, MainHandler.MSG_LIV_CHANGE_CHAL);
		} else if(ordinal == 6) {
			TipManager.ins().showTip(
					act.getString(R.string.mean_unsupported));
		} else if(ordinal == 8) {
			boolean handled = false;
			// Ordinal 8 is a playback control. Control ordinals 9 and 10 replay an UP or DOWN key
			// press and release, so the channel steps and then plays as with the remote. Other
			// controls show the not-supported tip.
			PlayCtrlType type = meanParser.getPlayCtrlType();
			if (type != null)
			{
				int ctrlOrdinal = type.ordinal();
				if(ctrlOrdinal == 9) {
					act.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, null);
					act.onKeyUp(KeyEvent.KEYCODE_DPAD_UP, null);
					handled = true;
				} else if(ctrlOrdinal == 10) {
					act.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, null);
					act.onKeyUp(KeyEvent.KEYCODE_DPAD_DOWN, null);
					handled = true;
				}
			}

			if (!handled)
			{
				TipManager.ins().showTip(act.getString(R.string.ctrl_not_support));
			}
		}
	}
	
	/**
	 * Loads a page of voice results into the adapter of the window that matches the condition,
	 * starting at index 0. Any other condition is ignored.
	 */
	public static void updateRecomList(LiveAct act,
			String queryDBCon,
			ArrayList voiceIJKParamList) {
		
		if(queryDBCon.contains("LIVE_TITLE")) {
			RecomWindow recomWindow = act.recomWindow;
			if(recomWindow != null) {
				RecomAdapter recomAdapter = recomWindow.recomAdapter;
				if(recomAdapter != null) {
					recomAdapter.loadDatas(voiceIJKParamList, 0);
				}
			}
		} else if(queryDBCon.contains("VOD_TITLE")) {
			RecomImgWindow recomImgWindow = act.recomImgWindow;
			if(recomImgWindow != null) {
				RecomImgAdapter recomImgAdapter = recomImgWindow.recomImgAdapter;
				if(recomImgAdapter != null) {
					recomImgAdapter.loadDatas(voiceIJKParamList, 0);
				}
			}
		}
	}
	
	/**
	 * Copies AccountClient's request headers to the video view. It is called on login success and
	 * token refresh, and does nothing when the client, binding or video view is null or no headers
	 * come back.
	 */
	public static void updateHeaders(LiveAct act) {
		MLog.d(TAG, "updateHeaders");
		
		if(act.accountClient == null
				|| act.binding == null
				|| act.binding.videoView == null) {
			return ;
		}
		
		Map<String, String> headers = act.accountClient.getHeaders(act, false);
		if(headers != null) {
			act.binding.videoView.setHeaders(headers);
		}
	}
}
