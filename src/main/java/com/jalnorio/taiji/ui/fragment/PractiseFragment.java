/*
 * Practice tab that lists cached music from a bound MusicPlayService, lets the user pick a play
 * mode from a popup, jumps to the download tab and starts video recording after login. initViews
 * binds the service; until onServiceConnected runs, playService and musicItems stay null, so item
 * clicks and the visibility hook do nothing. The chosen play mode is stored in the "mode"
 * SharedPreferences as an int plus a label, and the label is read back when the view is created.
 * The connection also installs a song-change listener that refreshes the list.
 */
package com.jalnorio.taiji.ui.fragment;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.model.CacheRecord;
import com.jalnorio.taiji.ui.adapter.MusicListAdapter;
import com.jalnorio.taiji.ui.index.TaijiMainActivity;
import com.jalnorio.taiji.ui.login.LoginHelper;
import com.jalnorio.taiji.ui.login.NewLoginActivity;
import com.jalnorio.taiji.ui.service.MusicPlayService;
import com.jalnorio.taiji.ui.video.RecordVideoActivity;
import com.zaldevo.base.format.ValueConverter;
import com.zaldevo.imooc.ui.view.NetworkDialog;
import com.jalnorio.common.update.DialogUtils;

import java.util.List;

public class PractiseFragment extends LazyFragment implements View.OnClickListener ,AdapterView.OnItemClickListener{

	private static String TAG = "PracticeActivity";
	private View rootView ;
	private LinearLayout downloadTextLayout ;
	private ListView musicList ;
	private TextView playModeText;
	private RelativeLayout startPrimaryLayout ;
	private MusicListAdapter musicAdapter;
	/**
	 * Stays null until the service connects and its playlist is copied in.
	 */
	private List<CacheRecord> musicItems = null;
	private PlayModeClickListener modeClickListener = new PlayModeClickListener();
	PopupWindow modePopup ;
	Intent serviceIntent; 
	MusicPlayService playService;
	public static String STOP_SERVICE_ACTION= "stopService";
	SharedPreferences modePrefs ;
	String modeText ;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.practise_fragment_layout, container, false);
		initViews();
		return rootView ;
	}

	@Override
	public void setUserVisibleHint(boolean visible) {
		super.setUserVisibleHint(visible);
		// Acts only once the service is bound: becoming visible sends message 0 to the service's
		// handler and reapplies the playlist.
		if(visible && playService !=null)
		{
			playService.messageHandler.sendEmptyMessage(0);
			musicAdapter.setMusics(musicItems);
		}
	};
	private void initViews() {
		modePrefs = getActivity().getSharedPreferences("mode", Context.MODE_PRIVATE);
		playModeText = (TextView)rootView.findViewById(R.id.play_mode_text);
		// Label shown when no mode has been saved yet.
		modeText = modePrefs.getString("modetext", "全部循环");
		playModeText.setText(modeText);
		downloadTextLayout = (LinearLayout)rootView.findViewById(R.id.download_text_layout);
		musicList = (ListView)rootView.findViewById(R.id.music_list);
		startPrimaryLayout = (RelativeLayout)rootView.findViewById(R.id.start_pri);
		// playService is still null here because binding starts afterwards in bindMusicService;
		// the adapter gets the real list through setMusics once the service connects.
		musicAdapter = new MusicListAdapter(getActivity(),musicItems,playService);
		musicList.setAdapter(musicAdapter);
		bindClickListeners();
		bindMusicService();
	}

	
	private void bindClickListeners() {
		playModeText.setOnClickListener(this);
		downloadTextLayout.setOnClickListener(this);
		startPrimaryLayout.setOnClickListener(this);
		musicList.setOnItemClickListener(this);
	}
	
	private void bindMusicService() {
		serviceIntent = new Intent(getActivity(),MusicPlayService.class);
		// BIND_AUTO_CREATE creates the service if needed; onDestroy unbinds with the same
		// serviceConnection instance.
		getActivity().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	public MusicPlayService getPlayService()
	{
		return playService;
	}
	
	private ServiceConnection serviceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Requires the service's binder to be a MusicPlayService.MusicBinder.
			playService = ((MusicPlayService.MusicBinder) service).getService();
			playService.setContext(getActivity());
			playService.messageHandler.sendEmptyMessage(0);
			musicItems = playService.getPlaylist();
			musicAdapter.setMusics(musicItems);
			playService.stopSelf();
			musicAdapter.notifyDataSetChanged();
			playService.setOnMusicChangeListener(new MusicPlayService.OnMusicChangeListener() {
				
				@Override
				public void onSongChanged(CacheRecord song) {
					musicAdapter.notifyDataSetChanged();
				
				}
			});
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unbindService(serviceConnection);
		if(playService !=null)
		{
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play_mode_text:
			// showModePopup replaces modePopup with a newly built window on every click, so the
			// isShowing check below runs against that new window.
			showModePopup();
			if(modePopup !=null)
			{
				if(modePopup.isShowing()){
					modePopup.dismiss();
				} else {
					// Tells the listener which label to update, then drops the popup 50 px left of
					// the label's left edge.
					modeClickListener.setModeView(playModeText);
					modePopup.showAsDropDown(playModeText, -50, 0);
				}
			}
			break;
		case R.id.download_text_layout:
			((TaijiMainActivity) getActivity()).showTab(3);
			break;
		case R.id.start_pri:
			if (LoginHelper.isLoggedIn(getActivity())) {
				showRecordDialog();
			} else {
				Intent intent = new Intent(getActivity(), NewLoginActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if(playService !=null){
			TextView pathText = (TextView)v.findViewById(R.id.music_name);
			// The played path comes from the tag on the row's music_name view, not from musicItems
			// by position.
			Object tag =pathText.getTag();
			String path = ValueConverter.toString(tag);
			playService.playMusic(path);
			musicAdapter.setMusics(musicItems);
		}		
	}
	
	/**
	 * Holds the Dialog returned by DialogUtils; both dialog callbacks dismiss through this field.
	 */
	private Dialog networkDialog ;
	private void showRecordDialog() {
		NetworkDialog dialog = new NetworkDialog(getActivity(), getActivity().getResources().getString(R.string.download_network1_title),
				getActivity().getResources().getString(R.string.record_video_tips), "取消",
				"拍摄");
		dialog.setNetworkListener(new NetworkDialog.NetworkListener() {
			@Override
			public void onCancel() {
				networkDialog.dismiss();
			}
			@Override
			public void onConfirm() {
				Intent intent = new Intent(getActivity(), RecordVideoActivity.class);
				getActivity().startActivity(intent);
				networkDialog.dismiss();
			}
		});
		networkDialog = DialogUtils.showDialog(dialog, R.style.NetworkDialogStyle, getActivity());
	}
	
	/**
	 * Stores the mode as int 0, 1 or 2 under "mode" and its label under "modetext", in two
	 * separate commits; initViews reads only the label back. Example: tapping
	 * tv_functionpop_set_ring stores 1 and the same label initViews uses as its default.
	 */
	private class PlayModeClickListener implements View.OnClickListener {

		private TextView modeView ;
		public void setModeView(TextView v)
		{
			modeView=v;
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_functionpop_rename:
				modeView.setText("随机循环");
				modePrefs.edit().putInt("mode", 0).commit();
				modePrefs.edit().putString("modetext", "随机循环").commit();
				break;
			case R.id.tv_functionpop_set_ring:
				modeView.setText("全部循环");	
				modePrefs.edit().putInt("mode", 1).commit();
				modePrefs.edit().putString("modetext", "全部循环").commit();
				break;
			case R.id.tv_functionpop_add_to:
				modeView.setText("单曲循环");
				modePrefs.edit().putInt("mode", 2).commit();
				modePrefs.edit().putString("modetext", "单曲循环").commit();
				break;
			default:
				break;
			}
			// Dismisses after any click, including ids that match no case.
			if (modePopup != null) {
				modePopup.dismiss();
			}
		}
	}
	
	public Display getDisplay(Context context) {
		WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		return manager.getDefaultDisplay(); 
	}

	public void showModePopup() {
		View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_function_music1, null);
		// Popup width is a third of the default display width, e.g. 360 px on a 1080 px wide
		// screen.
		modePopup = new PopupWindow(popupView, getDisplay(getActivity()).getWidth()/3,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		modePopup.setFocusable(true);
		modePopup.setOutsideTouchable(true);
		// A background drawable is set alongside outside-touchable so that tapping outside
		// dismisses the popup.
		modePopup.setBackgroundDrawable(new BitmapDrawable());
		TextView randomLoopText = (TextView)popupView.findViewById(R.id.tv_functionpop_rename);
		TextView allLoopText = (TextView)popupView.findViewById(R.id.tv_functionpop_set_ring);
		TextView singleLoopText = (TextView)popupView.findViewById(R.id.tv_functionpop_add_to);
		randomLoopText.setOnClickListener(modeClickListener);
		allLoopText.setOnClickListener(modeClickListener);
		singleLoopText.setOnClickListener(modeClickListener);
	}
	
	
	@Override
	public void loadData() {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		com.umeng.a.c.a("PractiseFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		com.umeng.a.c.b("PractiseFragment");
	}
}
