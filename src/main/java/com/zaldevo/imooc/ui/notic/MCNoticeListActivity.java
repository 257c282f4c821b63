/*
 * Shows the notices of one course, page by page. onCreate reads the course id and creates the
 * loader before the base setup, and loadData asks MCTestDataLoader for the current page with this
 * activity as listener. When page 1 arrives with items, the adapter is cleared and the notices are
 * saved through NoticeDao for the course. Tapping a notice opens MCNoticeDetailActivity. On return
 * with result 200, the matching notice's view count is raised by one in memory and the list
 * redrawn, without reloading.
 */
package com.zaldevo.imooc.ui.notic;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import cn.mooc.plugin.res.R;

import com.zaldevo.base.adapter.ItemAdapter;
import com.zaldevo.base.adapter.ViewHolder;
import com.jalnorio.common.util.Logger;
import com.zaldevo.imooc.logic.callback.MCTestDataLoader;
import com.zaldevo.imooc.logic.db.dao.base.NoticeDao;
import com.zaldevo.imooc.logic.model.MCNotice;
import com.zaldevo.imooc.ui.base.BaseListActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MCNoticeListActivity extends BaseListActivity {
	private MCTestDataLoader dataLoader;
	/**
	 * 课程id
	 */
	private String courseId;

	@Override
	public String getTitleText() {
		return "课程通知";
	}
	
	@Override
	public String getEmptyText() {
		return "通知列表为空";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// courseId and the loader are set before super.onCreate, so they already hold values
		// whenever the base setup runs.
		if(getIntent()!=null){
			courseId=getIntent().getStringExtra("courseId");
		}
		dataLoader = new MCTestDataLoader();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void loadData() {
		dataLoader.loadNotices(this.courseId,this.page, this, this);
	}
	
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Only the result code is checked, not the request code. Every item whose id matches is
    	// updated; e.g. a notice at 5 views shows "浏览: 6 次".
    	if(200==resultCode){
    	 	Iterator it = adapter.getItems().iterator();
    	 	Logger.debug("noticeId", "回来了:"+data.getStringExtra("noticeId"));
        	while(it.hasNext()){
        		MCNotice notice = (MCNotice) it.next();
        		if(notice.getId().equals(data.getStringExtra("noticeId"))){
        			notice.setViewCount(notice.getViewCount()+1);
        		}
        	}
        	adapter.notifyDataSetChanged();
    	}
	
    }
	
	/**
	 * Each image in the notice HTML is drawn as the same img_ico icon, with bounds 10 pixels wider
	 * and taller than its intrinsic size; the real image is never fetched.
	 */
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = MCNoticeListActivity.this.getResources().getDrawable(R.drawable.img_ico);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth()+10, 
					drawable.getIntrinsicHeight()+10);
			return drawable;
		}
	};

	@Override
	public void initViews() {
		this.adapter = new ItemAdapter(this, R.layout.item_notic_list) {
			protected void bindNotice(ViewHolder holder, MCNotice notice) {
				holder.setText(R.id.tv_time, notice.getPublishTime());
				holder.setText(R.id.tv_look_count, "浏览: "+notice.getViewCount() + " 次");
				holder.setText(R.id.tv_title, notice.getTitle());
				
				// The content keeps its HTML styling as a Spanned, with images replaced by
				// imageGetter.
				Spanned spanned = Html.fromHtml(notice.getContent(),imageGetter, null);
				((TextView)holder
						.getView(R.id.tv_desc)).setText(spanned);
				
				// The pin icon shows only when the top flag is exactly "1".
				holder.setVisible(R.id.iv_top, "1".equals(notice.getTopFlag()));
			}

			@Override
			protected void convert(ViewHolder holder, Object data) {
				MCNotice notice = (MCNotice) data;
				bindNotice(holder, notice);
			}
		};
	}

	@Override
	public void onDataLoaded(List data) {
		// Only the first page clears the adapter and caches; an empty first page leaves the
		// current items in place.
		if (this.page == 1) {
				if (data.size() > 0) {
					adapter.clear();
					try {
						// Failures while saving are caught and printed, so caching errors do not
						// stop the list.
						NoticeDao noticeDao = new NoticeDao() ;
						List<MCNotice> noticeData = new ArrayList<MCNotice>() ;
						noticeData.addAll(data) ;
						noticeDao.saveNotices(noticeData,courseId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
		} 
	}
	
	@Override
	public void onItemSelected(Object item) {
		MCNotice notice = (MCNotice)item;
		
		Intent intent = new Intent(this,MCNoticeDetailActivity.class);
		// The notice is passed as the "MCNotice" extra that MCNoticeDetailActivity reads with
		// getParcelableExtra.
		intent.putExtra("MCNotice", notice);
		startActivityForResult(intent, 0);
	}
	

}
