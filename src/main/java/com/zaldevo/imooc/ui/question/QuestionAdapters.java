/*
 * Binds question data into list rows and fills a three-slot thumbnail grid shared by several
 * screens. Each of the three bind entry points looks up the slots pic_one, pic_two and pic_three
 * and the container pic_content from a holder, a view or an activity, then passes them to
 * fillPictureGrid. That method sizes the slots, loads the thumbnails and wires each tap to
 * openImagePreview. The factory methods return anonymous ItemAdapter subclasses whose convert
 * casts each item to Question and hands it to a bindItem method; the two question adapters finish
 * by binding the picture grid.
 */
package com.zaldevo.imooc.ui.question;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.mobile.plugin.resource.R;

import com.zaldevo.base.adapter.ItemAdapter;
import com.zaldevo.base.adapter.ViewHolder;
import com.zaldevo.base.asyncimage.DisplayOptions;
import com.zaldevo.base.asyncimage.ImageLoader;
import com.zaldevo.base.asyncimage.MCImageView;
import com.zaldevo.base.format.DateUtil;
import com.zaldevo.imooc.logic.config.AppConstants;
import com.zaldevo.imooc.logic.model.Question;
import com.zaldevo.imooc.logic.model.QuestionPicture;
import com.zaldevo.imooc.ui.showimage.PicFullScreenShowActivity;
import com.zaldevo.imooc.ui.view.CircleImageView;
import com.zaldevo.uikit.screen.ScreenUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QuestionAdapters {

	public static final String COUNT_SUFFIX = " 个问题";

	/**
	 * Slots are added in a fixed order, so slot i shows picture i of the list; the same order is
	 * used by the view and activity variants below.
	 */
	public static void bindPicturesToHolder(ViewHolder holder, List<QuestionPicture> list, Context context) {
		List<MCImageView> picViews = new ArrayList<MCImageView>();
		picViews.add((MCImageView) holder.getView(R.id.pic_one));
		picViews.add((MCImageView) holder.getView(R.id.pic_two));
		picViews.add((MCImageView) holder.getView(R.id.pic_three));
		fillPictureGrid(list, context, picViews, holder.getView(R.id.pic_content));
	}

	public static void bindPicturesToView(View view, List<QuestionPicture> list, Context context) {
		List<MCImageView> picViews = new ArrayList<MCImageView>();
		picViews.add((MCImageView) view.findViewById(R.id.pic_one));
		picViews.add((MCImageView) view.findViewById(R.id.pic_two));
		picViews.add((MCImageView) view.findViewById(R.id.pic_three));
		fillPictureGrid(list, context, picViews, view.findViewById(R.id.pic_content));
	}

	public static void bindPicturesToActivity(Activity activity, List<QuestionPicture> list, Context context) {
		List<MCImageView> picViews = new ArrayList<MCImageView>();
		picViews.add((MCImageView) activity.findViewById(R.id.pic_one));
		picViews.add((MCImageView) activity.findViewById(R.id.pic_two));
		picViews.add((MCImageView) activity.findViewById(R.id.pic_three));
		fillPictureGrid(list, context, picViews, activity.findViewById(R.id.pic_content));
	}

	/**
	 * The context is cast to Activity, so a non-Activity context throws ClassCastException. The
	 * urls list is cast to Serializable, so it must be a serializable List such as the ArrayList
	 * built in fillPictureGrid; it is passed with the start index under the keys "imgPath" and
	 * "startIndex".
	 */
	public static void openImagePreview(List<String> urls, int position,
			Context context) {
		Activity activity = (Activity) context;
		Intent intent = new Intent(activity, PicFullScreenShowActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("imgPath", (Serializable) urls);
		bundle.putSerializable("startIndex", position);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	private static void fillPictureGrid(List<QuestionPicture> list,
			final Context context, List<MCImageView> picViews, View contentView) {
		// 设置图片展示区域的宽高
		int screenWidth = ScreenUtils.getInstance(context).getScreenWidth(context);
		// Slots are square at 30 percent of the screen width; for example, a 1080 pixel screen
		// gives (int)(1080 * 0.3) = 324 pixels per side.
		int gridSize = (int) (screenWidth * 0.3);
		// All click listeners share this one list of full-size urls, while the slots display
		// thumbnails. Because urls are added in the same order as the visible slots, a slot's
		// position is also its index in this list.
		final List<String> urls = new ArrayList<String>();
		if (list != null && list.size() > 0) {
			contentView.setVisibility(View.VISIBLE);
			int count = list == null ? 0 : list.size();
			// Only the first three pictures are handled. With five pictures, slots 0 to 2 are
			// shown and urls holds three entries, so the preview cannot page to the fourth or
			// fifth.
			for (int i = 0; i < 3; i++) {
				MCImageView picView = picViews.get(i);
				ViewGroup.LayoutParams params = picView.getLayoutParams();
				// Every slot is resized, hidden ones included, so the row keeps the same geometry
				// whatever the picture count.
				params.width = gridSize;
				params.height = params.width;
				picView.setLayoutParams(params);
				if (i < count) {
					picView.setVisibility(View.VISIBLE);
					QuestionPicture pic = list.get(i);
					urls.add(pic.getUrl());
					picView.setErrorImageResId(R.drawable.pic_load_fail_small);
					picView.setImageUrl(pic.getThumbnailUrl(), ImageLoader.getInstance().getDefaultConfig());
					final int position = i;
					picView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openImagePreview(urls, position, context);
						}
					});
				} else {
					// INVISIBLE rather than GONE keeps the unused slots' space, so a single
					// picture still sits in the left third.
					picView.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			// A null or empty list collapses the whole grid with GONE.
			contentView.setVisibility(View.GONE);
		}
	}

	public static ItemAdapter createMineQuestionAdapter(final Context context) {

		ItemAdapter adapter = new ItemAdapter(context, R.layout.item_question_mine) {

			// The answer count is a string parsed with Integer.parseInt, so a null or non-numeric
			// value throws NumberFormatException while the row is binding.
			protected void bindItem(ViewHolder holder, Question question) {
				holder.setText(R.id.tv_desc, question.getDescription());
				Date date = DateUtil.parseDate(question.getCreateTime());
				holder.setText(R.id.tv_time, DateUtil.format(date, DateUtil.dotDateFormat));
				// For example, "0" shows the no-replies text and "3" shows "3答复".
				if (Integer.parseInt(question.getAnswerCount()) == 0) {
					holder.setText(R.id.tv_answer_count, "暂无答复");
				} else {
					holder.setText(R.id.tv_answer_count, question.getAnswerCount() + "答复");
				}

				// Both branches set visibility explicitly because rows are recycled; otherwise a
				// badge from an earlier recommended question could remain on the row.
				if (question.isRecommended()) {
					holder.setVisible(R.id.iv_recmd, true);
				} else {
					holder.setVisible(R.id.iv_recmd, false);
				}
				bindPicturesToHolder(holder, question.getPictures(), context);
			}

			@Override
			protected void convert(ViewHolder holder, Object obj) {
				bindItem(holder, (Question) obj);
			}

		};
		return adapter;
	}

	/**
	 * This adapter matches the one above but also binds the nickname and the avatar.
	 */
	public static ItemAdapter createQuestionAdapter(final Context context) {
		ItemAdapter adapter = new ItemAdapter(context, R.layout.item_question) {
			protected void bindItem(ViewHolder holder, Question question) {
				holder.setText(R.id.tv_desc, question.getDescription());
				holder.setText(R.id.tv_nick, question.getNickName());
				CircleImageView imgView = (CircleImageView) holder.getView(R.id.question_headimage);
				// The default image resource is set before the url so the avatar shows a
				// placeholder until loading finishes.
				imgView.setDefaultImageResId(R.drawable.user_default_img);
				imgView.setImageUrl(question.getHeadImageUrl(), ImageLoader.getInstance().getDefaultConfig());
				Date date = DateUtil.parseDate(question.getCreateTime());
				holder.setText(R.id.tv_time,
						DateUtil.format(date, DateUtil.dotDateFormat));
				if (Integer.parseInt(question.getAnswerCount()) == 0) {
					holder.setText(R.id.tv_answer_count, "暂无答复");
				} else {
					holder.setText(R.id.tv_answer_count, question.getAnswerCount() + "答复");
				}
				if (question.isRecommended()) {
					holder.setVisible(R.id.iv_recmd, true);
				} else {
					holder.setVisible(R.id.iv_recmd, false);
				}
				bindPicturesToHolder(holder, question.getPictures(), context);
			}

			@Override
			protected void convert(ViewHolder holder, Object obj) {
				bindItem(holder, (Question) obj);
			}

		};
		return adapter;
	}
	
	public static ItemAdapter createCourseNoteAdapter(final Context context, final String unit) {
		ItemAdapter adapter = new ItemAdapter(context, R.layout.item_coursenote_layout) {
			protected void bindItem(ViewHolder holder, Question obj) {
				holder.setText(R.id.name, obj.getName());
				// The unit text is appended straight to the learned time; for example, 12 and a
				// unit of "分钟" give "12分钟".
				holder.setText(R.id.learnedtime_tv, obj.getLearnedTime()+unit);
				
				ViewGroup.LayoutParams lp = holder.getView(R.id.image).getLayoutParams();
				// The width is scaled from AppConstants.COURSE_IMAGE_SIZE and the height is
				// derived from that width. content_layout is then given the same size, so the
				// overlay matches the image exactly.
				lp.width = ScreenUtils.getInstance(context)
						.scaleWidth(AppConstants.COURSE_IMAGE_SIZE);
				lp.height = ScreenUtils.getInstance(context).heightForWidth(lp.width);
				holder.getView(R.id.image).setLayoutParams(lp);
				
				ViewGroup.LayoutParams llp = holder.getView(R.id.content_layout).getLayoutParams();
				llp.width = lp.width;
				llp.height = lp.height;
				holder.getView(R.id.content_layout).setLayoutParams(llp);

				// The default background is set before the asynchronous load so a recycled row
				// does not show the previous course's image.
				holder.setImageResource(R.id.image, R.drawable.course_default_bg);
				holder.loadImage(R.id.image, obj.getImageUrl(), ImageLoader.getInstance().getDefaultConfig(),
						lp.width, lp.height, false,
						DisplayOptions.DisplayMode.CICLE_IMAGE, null);
			}

			@Override
			protected void convert(ViewHolder holder, Object obj) {
				// Every item is cast to Question, so a list holding any other type throws
				// ClassCastException here.
				bindItem(holder, (Question) obj);
			}
		};
		return adapter;
	}
}
