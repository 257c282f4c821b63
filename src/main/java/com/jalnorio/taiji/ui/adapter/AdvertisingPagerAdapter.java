/*
 * Feeds a ViewPager with an advertising image strip that seems endless: each page's image comes
 * from an IndexHolder's resource id, and tapping any image asks the hosting TaijiMainActivity to
 * switch to tab 1.
 */
package com.jalnorio.taiji.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.model.IndexHolder;
import com.jalnorio.taiji.ui.index.TaijiMainActivity;

import java.util.List;

public class AdvertisingPagerAdapter extends PagerAdapter {
    private Context context;
    private List<IndexHolder> items ;

    public AdvertisingPagerAdapter(List<IndexHolder> items,Context context) {
        this.context = context;
        this.items = items;
    }
    @Override
    public int getCount() {
        // The huge count lets the pager scroll on as if unbounded, and instantiateItem folds every
        // position back onto the real list.
        return Integer.MAX_VALUE;
    }
 
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
 
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(context, R.layout.adapter_advertising, null);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        // Positions wrap by modulo, e.g. with 3 items position 7 shows items.get(1); an empty list
        // makes the modulo throw ArithmeticException.
        image.setImageResource(items.get(position%items.size()).getIndex());
        // The cast needs the context passed to the constructor to be a TaijiMainActivity, or a tap
        // throws ClassCastException.
        image.setOnClickListener(new View.OnClickListener() {
            //点击事件
            @SuppressLint("ShowToast")
            @Override
            public void onClick(View v) {
             ((TaijiMainActivity)context).showTab(1);
            }
        });
        container.addView(view);
        return view;
    }
 
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
