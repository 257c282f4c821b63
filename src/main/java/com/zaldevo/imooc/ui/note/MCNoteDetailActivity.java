/*
 * Shows the single note passed in the intent, filling the title, author, time and content views
 * from it.
 */
package com.zaldevo.imooc.ui.note;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import cn.mooc.plugin.res.R;

import com.zaldevo.base.format.DateUtil;
import com.zaldevo.imooc.logic.model.Note;
import com.zaldevo.imooc.ui.base.BaseActivity;

/**
 * 笔记详情：显示笔记列表点开的那条笔记（extra "note"）的标题、作者、更新时间和内容。
 */
public class MCNoteDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note_detail);
		// The note extra must be present. Its update time is parsed and reformatted with
		// DateUtil.DEFAULT_FORMAT, and its content is rendered as HTML, not shown as plain text.
		Note note = (Note) getIntent().getSerializableExtra("note");
		((TextView) findViewById(R.id.note_name)).setText(note.getTitle());
		((TextView) findViewById(R.id.note_user_name)).setText(note.getNickName());
		((TextView) findViewById(R.id.note_time)).setText(
				DateUtil.format(DateUtil.parseDate(note.getUpdateTime()), DateUtil.DEFAULT_FORMAT));
		((TextView) findViewById(R.id.note_content)).setText(Html.fromHtml(note.getContent()));
	}
}
