/*
 * Builds the home page once, when the view is created. onCreateView inflates the layout, and
 * initViews fills in every part of it. The advertising pager gets the four drawable ids, each
 * wrapped in an IndexHolder. Two text entries open activities through onClick, and a
 * TaijiCycleFragment is added into a container of this layout. The news list gets three
 * health-center entries built from ServerConfig URLs. Since loadData is empty, nothing further is
 * fetched when the page becomes visible.
 */
package com.jalnorio.taiji.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.model.IndexHolder;
import com.jalnorio.taiji.model.ResourceInfo;
import com.jalnorio.taiji.ui.activity.NewsWebActivity;
import com.jalnorio.taiji.ui.adapter.AdvertisingPagerAdapter;
import com.jalnorio.taiji.ui.adapter.NewsAdapter;
import com.jalnorio.taiji.ui.more.DetailedDraphicsAcitiviy;
import com.jalnorio.taiji.util.ServerConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：广告轮播（点击进入视频教学）、24式太极拳、太极新闻、太极圈和健康中心
 */
public class MyIndexFragment extends LazyFragment implements View.OnClickListener {

	/** 广告图片 */
	private static final int[] ADVERTISING_IMAGES = {R.drawable.taiji1, R.drawable.taiji2, R.drawable.taiji3, R.drawable.taiji4};

	/**
	 * Assigned in onCreateView; initViews finds every child through it, so it must be set before
	 * initViews runs.
	 */
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_my_index, container, false);
		// Must come after inflation, because every lookup in initViews goes through rootView.
		initViews();
		return rootView;
	}

	private void initViews() {
		List<IndexHolder> items = new ArrayList<IndexHolder>();
		for (int image : ADVERTISING_IMAGES) {
			IndexHolder item = new IndexHolder();
			// Each holder carries only the drawable resource id; the pager adapter receives these
			// holders in the same order as ADVERTISING_IMAGES.
			item.setIndex(image);
			items.add(item);
		}
		ViewPager advertisingPager = (ViewPager) rootView.findViewById(R.id.vp_advertising);
		advertisingPager.setAdapter(new AdvertisingPagerAdapter(items, getActivity()));

		rootView.findViewById(R.id.tv_taiji_draphics).setOnClickListener(this);
		rootView.findViewById(R.id.tv_taiji_news).setOnClickListener(this);

		// The child fragment is placed into fl_taiji_cycle, a container that exists only after
		// this fragment's layout is inflated.
		getFragmentManager().beginTransaction().add(R.id.fl_taiji_cycle, new TaijiCycleFragment()).commit();

		ListView newsList = (ListView) rootView.findViewById(R.id.lv_news);
		NewsAdapter newsAdapter = new NewsAdapter(getActivity(), loadHealthNews());
		newsList.setAdapter(newsAdapter);
		// The same NewsAdapter instance both supplies the rows and handles taps on them.
		newsList.setOnItemClickListener(newsAdapter);
	}

	/**
	 * 健康中心：每项的封面是健康中心图片，文章是对应的h5页面
	 */
	private List<ResourceInfo> loadHealthNews() {
		ServerConfig config = ServerConfig.getInstance();
		// images[i] is paired with pages[i] by index, and the loop runs over pages.length, so both
		// arrays must keep the same length (three here).
		String[] images = {config.healthImage1Url, config.healthImage2Url, config.healthImage3Url};
		String[] pages = {config.healthDetailUrl, config.healthDetail1Url, config.healthDetail2Url};
		List<ResourceInfo> newsList = new ArrayList<ResourceInfo>();
		for (int i = 0; i < pages.length; i++) {
			ResourceInfo news = new ResourceInfo();
			// Every entry gets the same health_center title; only the cover and page addresses
			// differ between entries.
			news.setTitle(getString(R.string.health_center));
			// The url field holds the cover image address, and the tag holds the article page
			// address.
			news.setUrl(images[i]);
			news.setTag(pages[i]);
			newsList.add(news);
		}
		return newsList;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_taiji_draphics:
			startActivity(new Intent(getActivity(), DetailedDraphicsAcitiviy.class));
			break;
		case R.id.tv_taiji_news:
			startActivity(new Intent(getActivity(), NewsWebActivity.class));
			break;
		// Clicks from any other view are ignored; only the two text entries register this
		// listener.
		default:
			break;
		}
	}

	@Override
	public void loadData() {

	}
}
