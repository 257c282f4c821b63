/*
 * Message list built on BaseListActivity. initViews supplies an ItemAdapter that fills title,
 * content and publish time from each MCNotice. loadData asks a new UserServiceImpl for the current
 * page, passing this activity for the two remaining parameters.
 */
package com.jalnorio.taiji.ui.more;

import com.jalnorio.taiji.R;
import com.zaldevo.base.adapter.ItemAdapter;
import com.zaldevo.base.adapter.ViewHolder;
import com.zaldevo.imooc.logic.callback.UserServiceImpl;
import com.zaldevo.imooc.logic.model.MCNotice;
import com.zaldevo.imooc.ui.base.BaseListActivity;

/**
 * 我的消息：服务器上发给登录用户的消息，没有消息时显示"暂无消息"。
 */
public class MessageActivity extends BaseListActivity {

	@Override
	public void initViews() {
		// Assigns the adapter field inherited from BaseListActivity.
		adapter = new ItemAdapter(this, R.layout.item_notic_list) {

			@Override
			protected void convert(ViewHolder holder, Object item) {
				MCNotice message = (MCNotice) item;
				holder.setText(R.id.tv_title, message.getTitle());
				holder.setText(R.id.tv_desc, message.getContent());
				holder.setText(R.id.tv_time, message.getPublishTime());
				// Hidden on every row, since convert also runs for recycled rows that could carry
				// an earlier state.
				holder.setVisible(R.id.iv_top, false);
			}
		};
	}

	@Override
	public String getTitleText() {
		return getString(R.string.more_message);
	}

	@Override
	public String getEmptyText() {
		return getString(R.string.message_empty);
	}

	@Override
	public void loadData() {
		// page is the base class's page counter.
		new UserServiceImpl().loadMessages(page, this, this);
	}

	/**
	 * Tapping a message does nothing.
	 */
	@Override
	public void onItemSelected(Object obj) {
	}
}
