/*
 * Shows a course's table of contents as a list with pinned headers and lets the user start a
 * section. On activity creation it starts two loads: the chapter tree through the course logic,
 * with this fragment as listener, and the per-section learning status through the record service.
 * Whichever load finishes second calls buildItems, which merges the statuses into the sections and
 * flattens groups and sections into the items list that the inner adapter draws. currentSection is
 * shared by buildItems, onItemClick and highlightCurrentSection to track the playing section and
 * to restore its earlier status when another one is picked.
 */
package com.jalnorio.taiji.ui.course;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.util.ActivityTracker;
import com.zaldevo.base.define.Constants.ContentType;
import com.zaldevo.base.net.NetworkHelper;
import com.zaldevo.base.model.ApiResult.ResultCodes;
import com.zaldevo.imooc.logic.callback.CourseLogic;
import com.zaldevo.imooc.logic.callback.CourseLogicImpl;
import com.zaldevo.imooc.logic.callback.LearningRecordServiceImpl;
import com.zaldevo.imooc.logic.callback.ListLoadListener;
import com.zaldevo.imooc.logic.config.AppConstants;
import com.zaldevo.imooc.logic.model.ApiResponse;
import com.zaldevo.imooc.logic.model.ChapterItem;
import com.zaldevo.imooc.logic.model.Course;
import com.zaldevo.imooc.logic.model.CourseItem;
import com.zaldevo.imooc.logic.model.CourseItem.SectionStatus;
import com.zaldevo.imooc.logic.model.SectionGroup;
import com.zaldevo.imooc.logic.util.EventLogger;
import com.zaldevo.imooc.ui.base.BaseFragment;
import com.zaldevo.uikit.pinnedlistview.PinnedSectionListView;
import com.jalnorio.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChapterFragment extends BaseFragment implements AdapterView.OnItemClickListener,ListLoadListener {
	
	public static final String TAG = "ChapterFragment";
	private View rootView;
	private PinnedSectionListView listView;
	/**
	 * Status list from the record service; buildItems reads only its id-to-status pairs.
	 */
	private List<CourseItem> sections = new ArrayList<CourseItem>();
	private List<SectionGroup> chapters = new ArrayList<SectionGroup>();
	/**
	 * Each flag is set by its own load callback, and buildItems runs only once both are true, so
	 * the two loads may finish in either order.
	 */
	private boolean sectionsLoaded = false;
	private boolean chaptersLoaded = false;
	private ChapterAdapter chapterAdapter;
	/**
	 * The adapter holds this same list instance, so the list is refilled in place rather than
	 * replaced.
	 */
	private List<ChapterItem> items = new ArrayList<ChapterItem>();
	private CourseLogic dataLoader;
	private Course course;
	private boolean userVisible;
	private ProgressBar loadingBar;
	private String cacheKey;
	//当前课程对象
	private CourseItem currentSection;
	
	/**
	 * Chapter load callback. The spinner is hidden on any result. Success stores the groups and
	 * builds rows only if the statuses have already arrived; an empty result is silent; any other
	 * failure shows the server message when the response asks for it.
	 */
	@Override
	public void onLoaded(ApiResponse result, List list) {
		if (loadingBar != null) {
			loadingBar.setVisibility(View.GONE);
		}
		if (result.getResultCode() == ResultCodes.MC_RESULT_CODE_SUCCESS) {
			this.chapters = list;
			this.chaptersLoaded = true;
			if(sectionsLoaded) {
				buildItems();
			}
		}else if(result.getResultCode() != ResultCodes.MC_RESULT_CODE_EMPTY && result.isShowMessage()) {
			ToastUtil.show(getActivity(),result.getMessage());
		}
	}

	
	/**
	 * Flattens the chapter tree into rows: each non-null group adds a header row (type 1 for first
	 * level, 2 otherwise) followed by one type-0 row per section. Each section gets its loaded
	 * status, or unplayed when its id has none, and that status is also saved as lastStatus for
	 * onItemClick to restore. For example, the three sections of the second non-null group are
	 * numbered chapter 2, sections 1 to 3.
	 */
	private void buildItems() {
		items.clear();
		List<ChapterItem> tempList = new ArrayList<ChapterItem>();
		// A later duplicate id overwrites an earlier one, so the last status in the list wins.
		Map<String,SectionStatus> sectionMap = new HashMap<String,SectionStatus>();
		for(CourseItem section : sections){
			sectionMap.put(section.getId(), section.getStatus());
		}
		// Counts only non-null groups of either level, giving each group's 1-based position among
		// the shown headers.
		int chapterIndex = 0;
		for(SectionGroup chapter : chapters) {
			if(chapter != null) {
				chapterIndex++;
				ChapterItem chapterItem = new ChapterItem();
				List<CourseItem> tempSections= chapter.getSections();
				if (chapter.isFirstLevel()) {
					chapterItem.setItemType(1);
				} else {
					chapterItem.setItemType(2);
				}
				chapterItem.setGroup(chapter);
				tempList.add(chapterItem);
                for(CourseItem section : tempSections) {
                	// Takes the first section of the first non-null group only while nothing is
                	// current yet; a later rebuild keeps the existing value.
                	if(currentSection == null) {
                		currentSection = section;
                	}
                	ChapterItem sectionItem = new ChapterItem();
                	sectionItem.setItemType(0);
                	sectionItem.setGroup(chapter);
                	section.setStatus(sectionMap.get(section.getId()));
                	if(section.getStatus() == null){
                		section.setStatus(SectionStatus.MC_SECTION_UNPLAY);
                	}
                	section.setLastStatus(section.getStatus());
                	section.setChapterId(chapter.getChapterId());
                	// 小节在目录中的位置（第几章第几节），缓存的小节按它排序
                	section.setChapterIndex(chapterIndex);
                	// indexOf returns the first equal element, plus one for a 1-based number, so
                	// the third section of a group gets 3.
                	section.setSectionIndex(tempSections.indexOf(section) + 1);
                	sectionItem.setSection(section);
                	tempList.add(sectionItem);
                }
			}
		}
		// Rows are built in a temporary list and copied in after the whole tree is walked, and
		// only then is the adapter notified.
		items.addAll(tempList);
		chapterAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Stores the flag that isUserVisible reads back.
	 */
	public void setUserVisible(boolean visible) {
		this.userVisible = visible;
        if (getActivity() != null && isAdded()) {
            if (visible) {
            }

        }
	}
	

	public boolean isUserVisible() {
		return userVisible;
	}

	public List<ChapterItem> getItems() {
		return items;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try {
			// If reading the stored key fails for any reason, including a null value, cacheKey
			// stays null and that null is passed to loadChapters.
			cacheKey = EventLogger.readValue(AppConstants.CACHE_KEY, this.getActivity()).toString();
		} catch (Exception e){
		}
		loadingBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
		loadingBar.setVisibility(View.VISIBLE);
		ShowMoocActivity activity = (ShowMoocActivity) getActivity();
		dataLoader = new CourseLogicImpl();
		// The list view is looked up in the activity's view tree, not in rootView.
		listView = (PinnedSectionListView) getActivity().findViewById(R.id.pinnedListview);
		chapterAdapter = new ChapterAdapter(getActivity(), items);
		listView.setAdapter(chapterAdapter);
		listView.setShadowVisible(false);
		listView.setOnItemClickListener(this);
		course = activity.getCourse();
		//load the chapters
		dataLoader.loadChapters(course,cacheKey, this, getActivity());
		//load the section status
		new LearningRecordServiceImpl().getCourseStatus(course.getId(), new ListLoadListener() {
			@Override
			public void onLoaded(ApiResponse result, List list) {
				ChapterFragment.this.sections = list;
				ChapterFragment.this.sectionsLoaded = true;
				if(ChapterFragment.this.chaptersLoaded) {
					buildItems();
				}
			}
		}, this.getActivity());
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.chapter_listview_layout, null);
		return rootView;
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long arg3) {
		ChapterItem item = (ChapterItem)parent.getAdapter().getItem(pos);
		//判断是否有网络
		if(!NetworkHelper.isNetworkAvailable(this.getActivity())) {
			ToastUtil.show(this.getActivity(),this.getResources().getString(R.string.download_nonetwork_label));
			return;
		}
        if(item.getSection() != null) {
        	CourseItem section = item.getSection();
        	if(currentSection != null && currentSection.getLastStatus() == SectionStatus.MC_SECTION_UNPLAY) {
        		currentSection.setStatus(SectionStatus.MC_SECTION_PLAYED);
        	} else {
        		currentSection.setStatus(currentSection.getLastStatus());
        	}
        	currentSection = section;
        	((ShowMoocActivity)this.getActivity()).playSection(item.getSection());
        }
	}
	
	/**
	 * Draws items with one inflated layout per row that holds chapter, lesson and section
	 * sub-layouts, and each row shows one of them by visibility. Only type-1 rows are pinned as
	 * sticky headers.
	 */
	class ChapterAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
		
		private Context context;
		private List items;
		private LayoutInflater inflater = null;
		
		public ChapterAdapter(Context context,List items) {
			this.context = context;
			this.items = items;
			inflater = LayoutInflater.from(this.context);
			
		}
	
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int pos) {
			return items.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			// Row ids are not used; every row reports 0.
			return 0;
		}
		
		@Override 
		public int getItemViewType(int position) {
			ChapterItem item = (ChapterItem)getItem(position);
			return item.getType();
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}
		

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row keeps whatever visibility was set last, so each branch below sets all
			// three sub-layouts.
			ViewHolder holder = null;
			if(convertView == null) {
				holder = new ViewHolder();
				LinearLayout chapterLayout = new LinearLayout(context);
				convertView = chapterLayout;
				inflater.inflate(R.layout.chapter_item_layout, chapterLayout);
				holder.sectionName = (TextView) chapterLayout.findViewById(R.id.section_name);
				holder.chapterName = (TextView) chapterLayout.findViewById(R.id.chapter_name);
				holder.downloadChecked = (ImageView)chapterLayout.findViewById(R.id.download_checked);
				holder.learnedStatus = (ImageView)chapterLayout.findViewById(R.id.learned_status);
				holder.chapterLayout = (LinearLayout) chapterLayout.findViewById(R.id.chapter_layout);
				holder.sectionLayout = (RelativeLayout) chapterLayout.findViewById(R.id.section_layout);
				holder.sectionLine = chapterLayout.findViewById(R.id.section_line);
				holder.mediaDuration = (TextView) chapterLayout.findViewById(R.id.media_duration);
				holder.lessonName = (TextView) chapterLayout.findViewById(R.id.lesson_name);
				holder.lessonLayout = (LinearLayout) chapterLayout.findViewById(R.id.lesson_layout);
				chapterLayout.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			ChapterItem item = (ChapterItem)getItem(position);
			item.getGroup().getSections();
			if(item.getItemType() == 1) {
				holder.chapterLayout.setVisibility(View.VISIBLE);
				holder.chapterName.setText(item.getGroup().getTitle());
				holder.sectionLayout.setVisibility(View.GONE);
				holder.lessonLayout.setVisibility(View.GONE);
			}else if (item.getItemType() == 2) {
				holder.lessonLayout.setVisibility(View.VISIBLE);
				holder.lessonName.setText(item.getGroup().getTitle());
				holder.sectionLayout.setVisibility(View.GONE);
				holder.chapterLayout.setVisibility(View.GONE);
			} else {
				CourseItem section = item.getSection();
				holder.sectionLayout.setVisibility(View.VISIBLE);
				holder.sectionName.setText(section.getName());
				holder.chapterLayout.setVisibility(View.GONE);
				holder.lessonLayout.setVisibility(View.GONE);
				// The status icon level packs media type and status together: the media value
				// times four, plus 0 for unplayed, 1 for playing, 2 for played and 3 for finished.
				// A played section with media value 1 gives level 6, and any other status uses
				// offset 0.
				int subLevel = section.getMediaType().getValue();
				if(section.getStatus() == SectionStatus.MC_SECTION_UNPLAY){
					holder.learnedStatus.getDrawable().setLevel(subLevel * 4 + 0);
					holder.sectionName.setTextAppearance(context, R.style.SectionNameTextStyle);
				}else if(section.getStatus() == SectionStatus.MC_SECTION_PLAYING){
					holder.learnedStatus.getDrawable().setLevel(subLevel * 4 + 1);
					holder.sectionName.setTextAppearance(context, R.style.SectionSelectNameTextStyle);
				}else if(section.getStatus() == SectionStatus.MC_SECTION_PLAYED){
					holder.learnedStatus.getDrawable().setLevel(subLevel * 4 + 2);
					holder.sectionName.setTextAppearance(context, R.style.SectionNameTextStyle);
				}else if(section.getStatus() == SectionStatus.MC_SECTION_FINISH){
					holder.learnedStatus.getDrawable().setLevel(subLevel * 4 + 3);
					holder.sectionName.setTextAppearance(context, R.style.SectionNameTextStyle);
				}else {
					holder.learnedStatus.getDrawable().setLevel(subLevel * 4 + 0);
					holder.sectionName.setTextAppearance(context, R.style.SectionNameTextStyle);
				}
				// INVISIBLE, unlike GONE, keeps the duration's space in the layout for non-video
				// sections.
				if(section.getMediaType() == ContentType.MC_VIDEO_TYPE) {
					holder.mediaDuration.setVisibility(View.VISIBLE);
					if(section.getMedia() != null) {
						holder.mediaDuration.setText(section.getMedia().getDurationText());
					}
				}else {
					holder.mediaDuration.setVisibility(View.INVISIBLE);
				}
				// Only the very last row of the whole list shows the separator line.
				if(position == getCount() - 1) {
					holder.sectionLine.setVisibility(View.VISIBLE);
				}else {
					holder.sectionLine.setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}
		
		class ViewHolder {
			TextView sectionName;
			ImageView downloadChecked;
			ImageView learnedStatus;
			TextView mediaDuration;
			View sectionLine;
			RelativeLayout sectionLayout;
			LinearLayout lessonLayout;
			LinearLayout chapterLayout;
			TextView chapterName;
			TextView lessonName;
			TextView subtitle;
		}


		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// First-level chapter headers (type 1) stay pinned at the top while their sections
			// scroll.
			return viewType == 1;
		}
		
	}
	
	/**
	 * Reloads chapters only when the id differs, and takes the course from the activity rather
	 * than from the argument. Section statuses are not reloaded, so the rebuild reuses the ones
	 * loaded at creation.
	 */
	public void onCourseChanged(Course newCourse){
		if(course != null && !course.getId().equals(newCourse.getId())){
			course = ((ShowMoocActivity) getActivity()).getCourse();
			dataLoader.loadChapters(course,cacheKey,this, getActivity());
		}
	}
	
	/**
	 * Marks as playing the first row whose id matches the activity's current section, or
	 * currentSection when the activity has none, and scrolls only if that row is off screen. The
	 * selection lands two rows above the match, so row 10 scrolls to row 8.
	 */
	public void highlightCurrentSection(){
		if(getActivity() != null){
	        CourseItem item = ((ShowMoocActivity) getActivity()).getCurrentSection();
	        if(item == null) {
	        	item = currentSection;
	        }
	        if(item != null){
	        	for(int i=0; i<items.size(); i++){
	        		ChapterItem chapterItem = items.get(i);
	    			if(chapterItem.getSection() != null && chapterItem.getSection().getId().equals(item.getId())){
	    				chapterItem.getSection().setStatus(SectionStatus.MC_SECTION_PLAYING);
                        chapterAdapter.notifyDataSetChanged();
	    				if(i <this.listView.getFirstVisiblePosition() || i > this.listView.getLastVisiblePosition()){
	    					this.listView.setSelection(i-2);
	    				}
	    				break;
	    			}
	    		}
	        }
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Forwards resume and pause, with the host activity, to ActivityTracker.
		ActivityTracker.onResume(this.getActivity());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		ActivityTracker.onPause(this.getActivity());
	}
}
