/*
 * Shows video beside slides: before the base onCreate it sets the layout and the two panes' aspect
 * ratios, and it fills a horizontal thumbnail strip that highlights the current slide.
 * onTimeChanged picks the current slide of the current chapter from the playback time, refreshes
 * both adapters and scrolls the strip. currentIndex and positionCounts carry that scroll state,
 * which onLayoutChanged reuses after a resize.
 */
package com.zaldevo.imooc.ui.SFPscreen;

import android.os.Bundle;
import android.widget.RelativeLayout;

import cn.course.plugin.app.R;

import com.zaldevo.base.adapter.ItemAdapter;
import com.zaldevo.base.adapter.ViewHolder;
import com.zaldevo.base.asyncimage.MCImageView;
import com.zaldevo.base.model.PptItem;
import com.jalnorio.taiji.util.BitmapUtils;
import com.zaldevo.imooc.ui.view.HorizontalListView;

import java.util.HashMap;
import java.util.Map;

public class MCSFPScreenActivity extends BaseSfpActivity {

    private int currentIndex = 0;
    /**
     * Counts auto-scrolls per strip position; a position is scrolled at most twice while current,
     * and its entry is dropped when another position takes over.
     */
    private Map<Integer, Integer> positionCounts = new HashMap<Integer, Integer>();
    private HorizontalListView thumbnailList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLayoutId(R.layout.sfp_activity_layout);
        // Multiplying by 1.0 makes these floating divisions, 0.5625 and 0.75, instead of integer
        // ones that would give 0.
        ratios.put(R.id.fm_video_screen, 9 * 1.0 / 16);
        ratios.put(R.id.fm_video_ppt, 3 * 1.0 / 4);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        thumbnailList = (HorizontalListView) findViewById(R.id.hlv_thumbnail);
        thumbnailAdapter = new ItemAdapter(MCSFPScreenActivity.this, R.layout.sfp_thumb_item_layout) {

            protected void convert(ViewHolder holder, PptItem data) {
                MCImageView ppt_thumb_view = (MCImageView) holder.getView(R.id.iv_ppt_thumb);

                // Matching by label moves the theme-colour highlight whenever currentItem changes
                // and the adapter is notified.
                if (currentItem != null && data.getLabel().equals(currentItem.getLabel())) {
                    ppt_thumb_view.setBackgroundColor(getResources().getColor(R.color.theme_color));
                } else {
                    ppt_thumb_view.setBackgroundColor(getResources().getColor(R.color.sfp_thumb_bg));
                }
                if (data.isLocalImage()) {
                    ppt_thumb_view.setImageBitmap(BitmapUtils.loadBitmap(data.getImagePath()));
                } else {
                    ppt_thumb_view.setDefaultImageResId(R.drawable.course_default_bg);
                    ppt_thumb_view.setErrorImageResId(R.drawable.pic_load_fail_small);

                    ppt_thumb_view.setImageUrl(data.getImagePath());
                }
            }

            @Override
            protected void convert(ViewHolder viewHolder, Object item) {
                convert(viewHolder, (PptItem) item);
            }

        };
        thumbnailList.setAdapter(thumbnailAdapter);
        thumbnailList.setOnItemClickListener(this);
    }

    @Override
    public void onLayoutChanged(int width, int height, RelativeLayout.LayoutParams mediaParams) {
        super.onLayoutChanged(width, height, mediaParams);
        RelativeLayout.LayoutParams thumbListParams = (RelativeLayout.LayoutParams) thumbnailList.getLayoutParams();
        thumbListParams.width = width;
        thumbnailList.setLayoutParams(thumbListParams);
        thumbnailList.invalidate();
        // Puts thumbnail currentIndex - 2 at the left edge: with currentIndex 5 and 120-pixel
        // thumbnails it scrolls to 360; below index 2 the offset is negative.
        thumbnailList.scrollTo(thumbnailList.getSingleChildWidth() * (currentIndex - 2));
    }

    @Override
    public void onTimeChanged(int position) {
        PptItem temp_current = null;
        int currentPosition = 0;
        try {
            // last item of the current chapter that starts at or before the given time
            currentPosition = 0;
            // currentPosition counts items of every chapter and ends at the first same-chapter
            // item starting after position, or at the list size. With starts 0, 10, 20 and
            // position 15, temp_current is index 1 and currentPosition is 2.
            for (PptItem item : chapterItems) {
                if (item.getChapter().getLabel().equals(currentItem.getChapter().getLabel())) {
                    if (item.getStartTime() > position) {
                        break;
                    }
                    temp_current = item;
                }
                currentPosition++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (temp_current != null) {
            if (currentItem != temp_current) {
                currentItem = temp_current;
                adapter.notifyDataSetChanged();
                thumbnailAdapter.notifyDataSetChanged();
            }
            if (positionCounts.get(currentPosition) == null) {
                positionCounts.put(currentPosition, 0);
            }
            // While seeking, the scroll and its count are skipped so the position keeps its quota,
            // but currentIndex still moves and the old position's count is cleared.
            if (currentPosition >= 2 && positionCounts.get(currentPosition) < 2) {
                if (!player.isSeeking()) {
                    positionCounts.put(currentPosition, positionCounts.get(currentPosition) + 1);
                    thumbnailList.scrollTo(thumbnailList.getSingleChildWidth() * (currentPosition - 2));
                }
                if (currentIndex != currentPosition) {
                    positionCounts.remove(currentIndex);
                    currentIndex = currentPosition;
                }
            }
        }
    }
}
