/*
 * Shows an About screen. It reads the app's own version name from the package manager and fills it
 * into the version label. The back control closes the screen. Pause and resume are reported to two
 * tracking helpers.
 */
package com.jalnorio.taiji.ui.more;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.util.ActivityTracker;
import com.zaldevo.base.event.EventTracker;
import com.zaldevo.imooc.ui.base.BaseActivity;

public class AboutMoocActivity extends BaseActivity {
	
	private TextView versionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		versionText = (TextView) findViewById(R.id.version);
		PackageInfo info = null;
		PackageManager manager = this.getPackageManager();
		try {
			// Flag 0 asks for no extra package details, because only versionName is read below.
			info = manager.getPackageInfo(this.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		versionText.setText(getString(R.string.version_label, info.versionName));
		// The back control only finishes this activity and passes no result.
		findViewById(R.id.back).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	public void onPause() {
		super.onPause();
		// These two calls pair with the start calls in onResume, in reverse order, so each visible
		// period is closed.
		ActivityTracker.onPause(this);
		EventTracker.trackStop(this);
	};
	@Override
	public void onResume() {
		super.onResume();
		ActivityTracker.onResume(this);
		EventTracker.trackStart(this);
	};
}
