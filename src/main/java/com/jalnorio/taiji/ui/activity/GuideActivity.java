/*
 * Runs a three-page guide in a ViewPager: two full-screen images decoded from drawables and a
 * final page inflated from lead_vp_last_itemview. initPager creates the shared page list and
 * adapter, fillPages fills the list before attaching the adapter, and initDots maps one indicator
 * from ll_dot to each page. onPageSelected moves the highlight, where a disabled dot marks the
 * current page and currentPage remembers which one.
 */
package com.jalnorio.taiji.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.ui.adapter.GuidePagerAdapter;

import java.io.InputStream;
import java.util.ArrayList;

public class GuideActivity extends TaijiBaseActivity implements ViewPager.OnPageChangeListener {

    private static final int[] GUIDE_IMAGES = {R.drawable.lead_2, R.drawable.lead_3};

    private GuidePagerAdapter pagerAdapter;
    private ArrayList<View> pages;

    private ViewPager viewPager;

    private ImageView[] dots;

    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initPager();
        fillPages();
    }

    private void initPager() {
        pages = new ArrayList<>();
        viewPager = (ViewPager) findViewById(R.id.vp_guide);
        // The adapter is given this same list, so the pages added later in fillPages are what it
        // displays.
        pagerAdapter = new GuidePagerAdapter(pages, this);
    }

    private void fillPages() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        for (int image : GUIDE_IMAGES) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(layoutParams);
            imageView.setImageBitmap(loadBitmap(this, image));
            pages.add(imageView);
        }
        View lastView = LayoutInflater.from(this).inflate(R.layout.lead_vp_last_itemview, null);
        pages.add(lastView);
        // Attached only after all three pages are in the list, so the pager reads the full count.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        initDots();
    }

    private void initDots() {
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_dot);

        // ll_dot must have at least as many children as there are pages, three here, since each
        // dot is taken by index from it.
        dots = new ImageView[pages.size()];

        // 循环取得小点图片
        for (int i = 0; i < dots.length; i++) {
            dots[i] = (ImageView) ll.getChildAt(i);
            dots[i].setEnabled(true);
            dots[i].setTag(i);// 设置位置tag，方便取出与当前位置对应
        }

        currentPage = 0;
        // Page 0 starts selected, so its dot is the one disabled.
        dots[currentPage].setEnabled(false);// 选中状态
    }

    public static Bitmap loadBitmap(Context context, int id) {
        //获取资源图片
        InputStream is = context.getResources().openRawResource(id);
        BitmapFactory.Options options = new BitmapFactory.Options();
        //设置像素格式
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeStream(is, null, options);
    }


    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int position, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        selectDot(position);
    }

    private void selectDot(int position) {
        //判断是否是当前选中的position,如果是则直接return不执行后续操作
        if (position < 0 || position > pages.size() - 1 || currentPage == position) {
            return;
        }

        dots[position].setEnabled(false);
        dots[currentPage].setEnabled(true);
        currentPage = position;
    }
}
