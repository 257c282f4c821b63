/*
 * Pages through a list of picture URLs full screen, starting at a given index and showing an
 * "n/total" label. Each page is an image view created on demand. Tapping any picture closes the
 * activity, and page changes update the label.
 */
package com.zaldevo.imooc.ui.showimage;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.mobile.plugin.resource.R;

import com.zaldevo.base.asyncimage.MCImageView;
import com.zaldevo.imooc.ui.base.BaseActivity;

import java.util.List;

/**
 * 问题图片全屏浏览：extras 里 "imgPath" 是图片地址列表，"startIndex" 是先显示的那张；左右滑动翻页，点图片返回。
 */
public class PicFullScreenShowActivity extends BaseActivity {

	private List<String> urls;
	private TextView indexText;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_fullscreen);
		urls = (List<String>) getIntent().getSerializableExtra("imgPath");
		// The start index may be missing. It is then null, and the pager starts at 0.
		Integer startIndex = (Integer) getIntent().getSerializableExtra("startIndex");
		indexText = (TextView) findViewById(R.id.tv_index);
		ViewPager pager = (ViewPager) findViewById(R.id.vp_pics);
		pager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its image view, so a view matches only itself.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A new view is built each time the pager asks for a page and is removed again in
				// destroyItem.
				MCImageView imageView = new MCImageView(PicFullScreenShowActivity.this);
				imageView.setErrorImageResId(R.drawable.pic_load_fail_small);
				imageView.setImageUrl(urls.get(position));
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		int start = startIndex == null ? 0 : startIndex;
		// Example: with three URLs and a startIndex of 2, the pager opens on the last picture and
		// the label reads 3/3.
		pager.setCurrentItem(start);
		// The first label is set directly, and later pages update it through onPageSelected.
		showIndex(start);
	}

	private void showIndex(int position) {
		// Position is zero-based, so position 0 of 5 pictures shows 1/5.
		indexText.setText((position + 1) + "/" + urls.size());
	}
}
