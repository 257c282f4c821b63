/*
 * Pages through a list of guide views. Clicking the image on the last page marks the first start
 * as done, saves the app's version name, opens the main screen and finishes the guide activity.
 * setViews swaps the pages and notifies the pager.
 */
package com.jalnorio.taiji.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.ui.index.TaijiMainActivity;
import com.zaldevo.imooc.logic.util.EventLogger;

import java.util.ArrayList;

public class GuidePagerAdapter extends PagerAdapter {
	private ArrayList<View> views;
	private Activity activity;

	public GuidePagerAdapter(ArrayList<View> views, Activity activity) {
		this.activity = activity;
		this.views = views;
	}

	public void setViews(ArrayList<View> views) {
		this.views = views;
		this.notifyDataSetChanged();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view at this position, which is the same view instantiateItem added and
		// returned as the page key.
		container.removeView(views.get(position));
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position), 0);
		// Only the last page gets the click listener, and its layout must contain
		// lead_viewpage_item_lastImg or findViewById returns null and this throws.
		if (position == this.views.size() - 1) {
			views.get(position)
					.findViewById(R.id.lead_viewpage_item_lastImg)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							jumpToMain();
						}
					});
		}
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key is the view itself, so an identity comparison is enough.
		return view == (object);
	}

	private void jumpToMain() {

		// The first-start flag and version are saved before the main activity starts, then finish
		// ends the guide so Back does not return to it.
		EventLogger.setFirstStart(false, this.activity);
		EventLogger.saveVersionName(this.getVersionName(this.activity), this.activity);
		Intent intent = new Intent(this.activity, TaijiMainActivity.class);
		intent.putExtra("update", 333);
		this.activity.startActivity(intent);
		this.activity.finish();

	}

	public String getVersionName(Context context) {
		// Stays an empty string when the package lookup fails.
		String version = "";
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

}
