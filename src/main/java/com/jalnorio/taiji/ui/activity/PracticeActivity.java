/*
 * Music practice screen that lists cached songs from MusicPlayService, plays the tapped one and
 * stores the loop mode under the int "mode" in the "mode" preferences. initViews builds the list
 * adapter with no songs and no service yet, then starts and binds the service through the
 * Application. When the service connects, the callback fetches the playlist, fills the adapter and
 * hides the load hint. Taps on the hint or the load button open MoremusicActivity and close this
 * screen. The radio group rewrites the stored mode.
 */
package com.jalnorio.taiji.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.model.CacheRecord;
import com.jalnorio.taiji.ui.adapter.MusicListAdapter;
import com.jalnorio.taiji.ui.index.TJMainApplication;
import com.jalnorio.taiji.ui.more.MoremusicActivity;
import com.jalnorio.taiji.ui.service.MusicPlayService;

import java.util.List;

public class PracticeActivity extends TaijiBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
	private static String TAG = "PracticeActivity";

	public static String STOP_SERVICE_ACTION = "stopService";

	SharedPreferences prefs;

	private ImageView backButton;
	private TextView titleLabel;

	private LinearLayout uploadLayout;
	private LinearLayout loadLayout;
	private ListView musicList;
	private TextView loadHint;
	private RadioGroup radioGroup;
	private Button loadMusicButton;

	TJMainApplication app;
	MusicPlayService musicService;
	MusicListAdapter musicAdapter;

	private List<CacheRecord> songs = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taiji_practice);
		initViews();
	}

	private void initViews() {

		app = (TJMainApplication) this.getApplication();

		prefs = getSharedPreferences("mode", MODE_PRIVATE);
		// Writes 1, the all_loop value from onCheckedChanged, every time the screen is created, so
		// the stored mode starts as all-loop on each visit.
		prefs.edit().putInt("mode", 1).commit();

		musicList = (ListView) this.findViewById(R.id.music_list);
		loadHint = (TextView) this.findViewById(R.id.load_hint);
		radioGroup = (RadioGroup) this.findViewById(R.id.mradioGroup);

		backButton = (ImageView) this.findViewById(R.id.back);

		titleLabel = (TextView) this.findViewById(R.id.title_label);
		titleLabel.setText(this.getResources().getString(R.string.taiji_practice));

		uploadLayout = (LinearLayout) this.findViewById(R.id.upload_layout);
		loadLayout = (LinearLayout) this.findViewById(R.id.load_layout);
		loadMusicButton = (Button) this.findViewById(R.id.load_music);

		// songs and musicService are both still null here; the adapter only gets real data in
		// onServiceConnected.
		musicAdapter = new MusicListAdapter(this, songs, musicService);
		musicList.setAdapter(musicAdapter);
		// songs is always null at this point, so the hint shows until the service connection hides
		// it.
		if (songs == null || songs.size() < 0) {
			loadHint.setVisibility(View.VISIBLE);
		} else {
			loadHint.setVisibility(View.GONE);
		}

		bindListeners();

		startMusicService();
	}

	private void bindListeners() {
		loadHint.setOnClickListener(this);
		backButton.setOnClickListener(this);
		uploadLayout.setOnClickListener(this);
		loadLayout.setOnClickListener(this);
		loadMusicButton.setOnClickListener(this);
		musicList.setOnItemClickListener(this);
		radioGroup.setOnCheckedChangeListener(this);
	}

	/**
	 * Starting the service before binding keeps it running after the unbind in onDestroy.
	 */
	private void startMusicService() {
		Intent intent = new Intent(this, MusicPlayService.class);
		this.startService(intent);

		// Binding goes through the Application object, and onDestroy unbinds through the same
		// object so that the pair matches.
		app.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName arg0, IBinder arg1) {
			// The binder is cast to MusicPlayService.MusicBinder to reach the running service
			// instance. Each later step here relies on this field being set.
			musicService = ((MusicPlayService.MusicBinder) arg1).getService();
			musicService.setContext(PracticeActivity.this);
			musicService.messageHandler.sendEmptyMessage(0);
			// The adapter receives the playlist before notifyDataSetChanged, so the list redraws
			// with rows that position in onItemClick can index.
			songs = musicService.getPlaylist();
			musicAdapter.setMusics(songs);
			musicAdapter.notifyDataSetChanged();
			loadHint.setVisibility(View.GONE);

			musicService
					.setOnMusicChangeListener(new MusicPlayService.OnMusicChangeListener() {
						@Override
						public void onSongChanged(CacheRecord song) {
							musicAdapter.notifyDataSetChanged();
						}
					});
		}

		public void onServiceDisconnected(ComponentName arg0) {

		}
	};

	/**
	 * Holds the cache key of the last tapped song.
	 */
	String cureentSong = "";

	public MusicPlayService getMusicService() {
		return musicService;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the binding is released; the started service keeps running.
		app.unbindService(serviceConnection);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;

		// The hint and the load button behave identically: both open MoremusicActivity and finish
		// this screen, so returning from there creates a fresh one.
		case R.id.load_hint:
			startActivity(new Intent(PracticeActivity.this,MoremusicActivity.class));
			this.finish();
			break;
		case R.id.load_music:
			startActivity(new Intent(PracticeActivity.this,MoremusicActivity.class));
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows exist only after the playlist arrives, so position indexes songs. Without a service
		// the key is still stored but nothing plays.
		cureentSong = songs.get(position).getCacheKey();
		if (musicService != null) {
			musicService.playMusic(cureentSong);
			musicAdapter.setMusics(songs);
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Reads the checked id from the field rather than the checkedId argument. Random stores 0,
		// all 1 and single 2; any other id leaves the stored mode unchanged.
		int whichChecked = radioGroup.getCheckedRadioButtonId();
		switch (whichChecked) {
		case R.id.random_loop:
			prefs.edit().putInt("mode", 0).commit();
			break;
		case R.id.all_loop:
			prefs.edit().putInt("mode", 1).commit();
			break;
		case R.id.single_loop:
			prefs.edit().putInt("mode", 2).commit();
			break;
		}

	}

}
