/*
 * Builds the row adapters for the note screens and filters course lists. Each factory method
 * returns an ItemAdapter subclass whose convert casts the row object and passes it to a bind
 * method that fills that row's views. Two adapters render Note rows, and only createNoteAdapter
 * adds the author's name and avatar. The third renders Course rows with a screen-scaled image.
 * removeEmptyCourses works on the caller's own list, keeping only courses that have notes.
 */
package com.zaldevo.imooc.ui.note;

import android.content.Context;
import android.text.Html;
import android.view.View;

import cn.mooc.plugin.res.R;

import com.zaldevo.base.adapter.ItemAdapter;
import com.zaldevo.base.adapter.ViewHolder;
import com.zaldevo.base.asyncimage.ImageLoader;
import com.zaldevo.base.asyncimage.DisplayOptions;
import com.zaldevo.base.asyncimage.MCImageView;
import com.zaldevo.base.format.DateUtil;
import com.zaldevo.imooc.logic.config.AppConstants;
import com.zaldevo.imooc.logic.model.Course;
import com.zaldevo.imooc.logic.model.Note;
import com.zaldevo.uikit.screen.ScreenUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoteAdapterFactory {

	/**
	 * Adapter for the user's own notes: it binds title, time, content and the recommended badge,
	 * but no author name or avatar.
	 */
	public static ItemAdapter createMineNoteAdapter(Context context){
		ItemAdapter adapter = new ItemAdapter(context, R.layout.item_note_mine){
			@Override
			protected void convert(
					com.zaldevo.base.adapter.ViewHolder holder, Object data) {
				Note note = (Note) data;
				bind(holder, note);
			}

			protected void bind(
					com.zaldevo.base.adapter.ViewHolder holder, Note note) {
				holder.setText(R.id.note_name, note.getTitle());
				// The stored update-time string is parsed into a Date and re-formatted, so every
				// row shows DateUtil.DEFAULT_FORMAT whatever format the server sent.
				Date updatedate=DateUtil.parseDate(note.getUpdateTime());
                holder.setText(R.id.note_time, DateUtil.format(updatedate,DateUtil.DEFAULT_FORMAT));

				// The HTML body is flattened to plain text, so tags and styling never reach the
				// row.
				holder.setText(R.id.note_content, Html.fromHtml(note.getContent()).toString());
				// Visibility is set in both branches so the badge reflects only the current note,
				// whatever state the view had before.
				if (note.isRecommended()) {
					holder.getView(R.id.iv_recmd).setVisibility(View.VISIBLE);
				} else {
					holder.getView(R.id.iv_recmd).setVisibility(View.GONE);
				}
			}
		};
		return adapter;
	}

	public static ItemAdapter createNoteAdapter(Context context) {
		return new ItemAdapter(context, R.layout.item_note) {
			@Override
			protected void convert(ViewHolder holder,
							 Object data) {
				Note note = (Note) data;
				bind(holder, note);
			}

			protected void bind(ViewHolder holder,
								Note note) {
				holder.setText(R.id.note_user_name, note.getNickName());
				holder.setText(R.id.note_name, note.getTitle());
				Date updatedate=DateUtil.parseDate(note.getUpdateTime());
				holder.setText(R.id.note_time, DateUtil.format(updatedate,DateUtil.DEFAULT_FORMAT));
				holder.setText(R.id.note_content, Html.fromHtml(note.getContent()).toString());
				if (note.isRecommended()) {
					holder.getView(R.id.iv_recmd).setVisibility(View.VISIBLE);
				} else {
					holder.getView(R.id.iv_recmd).setVisibility(View.GONE);
				}
				// The author's avatar is requested from the note's URL, with user_default_img set
				// as the view's default image.
				MCImageView miv = (MCImageView) holder.getView(R.id.note_headimage);
				miv.setImageUrl(note.getHeadImageUrl());
				miv.setDefaultImageResId(R.drawable.user_default_img);
			}
		};
	}

	/**
	 * Filters in place and keeps the original order, dropping null entries and courses whose note
	 * count is zero or negative. A null or empty list is left as it is. Example: [A(3), null,
	 * B(0), C(1)] becomes [A, C].
	 */
	public static void removeEmptyCourses(List<Course> items) {
		List<Course> clearedList;
		if (items != null && items.size() > 0) {
			clearedList = new ArrayList<Course>();
			for (Course course : items) {
				if (course != null && course.getNoteCount() > 0) {
					clearedList.add(course);
				}
			}
			// The list is cleared and refilled rather than reassigned, because only mutating the
			// object the caller passed makes the result visible to that caller.
			items.clear();
			items.addAll(clearedList);
		}
	}

	/**
	 * 课程类型笔记列表Adapter
	 */
	public static ItemAdapter createCourseNoteAdapter(Context context) {
		ItemAdapter coursenoteAdapter=new ItemAdapter(context, R.layout.item_coursenote_layout) {

			@Override
			protected void convert(ViewHolder holder,
									 Object data) {
				Course course = (Course) data;
				bind(holder, course);
			}

			protected void bind(ViewHolder holder,
								Course course) {
				holder.setText(R.id.name, course.getName());
				holder.setText(R.id.desc, course.getDescription());
				// The note count is shown followed by the label "笔记", e.g. 5 gives "5笔记".
				holder.setText(R.id.learnedtime_tv, course.getNoteCount() + "笔记");
				// The image width is COURSE_IMAGE_SIZE scaled to this screen, and the height is
				// derived from that width by heightForWidth.
				android.view.ViewGroup.LayoutParams lp = holder.getView(R.id.image).getLayoutParams();
		        lp.width = ScreenUtils.getInstance(context).scaleWidth(AppConstants.COURSE_IMAGE_SIZE);
		        lp.height = ScreenUtils.getInstance(context).heightForWidth(lp.width);
		        holder.getView(R.id.image).setLayoutParams(lp);
		        // The content layout is given exactly the image's size so the two occupy the same
		        // box.
		        android.view.ViewGroup.LayoutParams contentLP = holder.getView(R.id.content_layout).getLayoutParams();
		        contentLP.width = lp.width;
		        contentLP.height = lp.height;
		        holder.getView(R.id.content_layout).setLayoutParams(contentLP);
		        // The placeholder is shown first, then loadImage fetches the course image at the
		        // computed width and height with display mode CICLE_IMAGE.
		        holder.setImageResource(R.id.image, R.drawable.course_default_bg);
				holder.loadImage(R.id.image, course.getImageUrl(), ImageLoader.getInstance().getDefaultOptions(), lp.width, lp.height, false, DisplayOptions.DisplayMode.CICLE_IMAGE, null);
			}
			
		};
		return coursenoteAdapter;
	}
}
