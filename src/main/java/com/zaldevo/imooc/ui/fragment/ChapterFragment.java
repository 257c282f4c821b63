/*
 * Shows a course's chapters and their sections in a pinned-section list inside the host
 * ShowMoocActivity, and marks each section's learning status. Two loads run in parallel:
 * courseLoader delivers chapter groups to onLoaded, and LearningRecordServiceImpl delivers section
 * statuses to statusListener. Each load sets its loaded flag, and whichever arrives second calls
 * buildItems, which flattens both into the shared items list the adapter draws. highlightPlaying
 * marks the activity's current section as playing, and onItemClick restores the previous section's
 * status and asks the activity to play the clicked one. onCourseChanged clears both flags and
 * repeats the two loads.
 */
package com.zaldevo.imooc.ui.fragment;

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

import cn.mooc.plugin.res.R;

import com.zaldevo.base.model.ApiResult.ResultCodes;
import com.zaldevo.base.define.Constants.ContentType;
import com.zaldevo.base.net.NetworkHelper;
import com.zaldevo.imooc.logic.callback.CourseLogic;
import com.zaldevo.imooc.logic.callback.CourseLogicImpl;
import com.zaldevo.imooc.logic.callback.LearningRecordServiceImpl;
import com.zaldevo.imooc.logic.callback.ListLoadListener;
import com.zaldevo.imooc.logic.config.AppConstants;
import com.zaldevo.imooc.logic.model.ApiResponse;
import com.zaldevo.imooc.logic.model.ChapterItem;
import com.zaldevo.imooc.logic.model.Course;
import com.zaldevo.imooc.logic.model.CourseItem;
import com.zaldevo.imooc.logic.model.SectionGroup;
import com.zaldevo.imooc.logic.util.EventLogger;
import com.zaldevo.imooc.ui.base.BaseFragment;
import com.jalnorio.taiji.ui.course.ShowMoocActivity;
import com.zaldevo.uikit.pinnedlistview.PinnedSectionListView;
import com.jalnorio.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课程章节列表
 */
public class ChapterFragment extends BaseFragment implements AdapterView.OnItemClickListener, ListLoadListener {

    public static final String TAG = "ChapterFragment";
    private ProgressBar progressBar;
    /**
     * Section statuses from the record service; buildItems only uses them to look up a status by
     * section id.
     */
    private List<CourseItem> sections = new ArrayList<>();
    /**
     * Chapter groups from the chapter load, each holding its own sections.
     */
    private List<SectionGroup> chapters = new ArrayList<>();
    private ChapterAdapter adapter;
    private PinnedSectionListView listView;
    private Course course;
    private View rootView;
    /**
     * Set by setShowing and read by isShowing; nothing else in this class reads it.
     */
    private boolean visible;
    private CourseLogic courseLoader;
    /**
     * Section the list treats as current: first set to the first section seen in buildItems, then
     * replaced on each click.
     */
    private CourseItem currentSection;
    /**
     * Cached chapter JSON read in onActivityCreated and passed to every loadChapters call; stays
     * null if reading fails.
     */
    private String cachedJson;
    /**
     * The two flags make buildItems run only after both loads for the current course have arrived,
     * in whichever order.
     */
    private boolean sectionsLoaded = false;
    private boolean chaptersLoaded = false;
    /**
     * The same list instance is handed to the adapter, so buildItems must refill it in place
     * rather than replace it.
     */
    private List<ChapterItem> items = new ArrayList<>();

    @Override
    public void onLoaded(ApiResponse response, List sectionGroups) {
        // The spinner is hidden whatever the result code.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (response.getResultCode() == ResultCodes.MC_RESULT_CODE_SUCCESS) {
            this.chapters = sectionGroups;
            chaptersLoaded = true;
            if (sectionsLoaded) {
                buildItems();
            }
        } else if (response.getResultCode() != ResultCodes.MC_RESULT_CODE_EMPTY && response.isServerError()) {
            ToastUtil.show(getActivity(), response.getMessage());
        }
    }

    private void buildItems() {
        // Rows are rebuilt into a local list and copied into the shared list at the end, after it
        // has been cleared.
        items.clear();
        List<ChapterItem> items = new ArrayList<>();
        // Statuses are indexed by section id so each chapter section can pick up its status in one
        // lookup.
        Map<String, CourseItem.SectionStatus> statusMap = new HashMap<>();
        for (CourseItem one : sections) {
            statusMap.put(one.getId(), one.getStatus());
        }
        int currentCount = 0;
        for (SectionGroup chapter : chapters) {
            if (chapter != null) {
                ChapterItem chapterModel = new ChapterItem();
                List<CourseItem> sections = chapter.getResources();
                // Index 1 marks a visible chapter drawn as a chapter header, index 2 a chapter
                // drawn with the lesson layout, and index 0 (set below) a section row; getView
                // switches on this index.
                if (chapter.isVisible()) {
                    chapterModel.setIndex(1);
                } else {
                    chapterModel.setIndex(2);
                }
                chapterModel.setChapter(chapter);
                items.add(chapterModel);
                // 遍历章下的小节
                for (CourseItem section : sections) {
                    // Only the first section of the first non-null chapter becomes current, and
                    // only if none was set before, so a rebuild keeps the existing one.
                    if (currentSection == null) {
                        currentSection = section;
                    }
                    ChapterItem sectionModel = new ChapterItem();
                    sectionModel.setIndex(0);
                    sectionModel.setChapter(chapter);
                    section.setStatus(statusMap.get(section.getId()));
                    // Sections without a recorded status default to unplayed.
                    if (section.getStatus() == null) {
                        section.setStatus(CourseItem.SectionStatus.MC_SECTION_UNPLAY);
                    }
                    // lastStatus keeps the status from before any playing highlight, so
                    // onItemClick can restore it.
                    section.setLastStatus(section.getStatus());
                    section.setCount(chapter.getCount());
                    sectionModel.setSection(section);
                    items.add(sectionModel);
                    currentCount++;
                }

            }
        }
        this.items.addAll(items);
        // The adapter reads items directly, so one notify redraws all rebuilt rows.
        adapter.notifyDataSetChanged();
    }

    public void highlightPlaying() {
        if (getActivity() != null) {
            // The activity's current section wins; currentSection is only the fallback, and with
            // neither, nothing is marked.
            CourseItem section = ((ShowMoocActivity) getActivity()).getCurrentSection();
            if (section == null) {
                section = currentSection;
            }
            if (section == null) {
                return;
            }
            // Linear search by section id; only the first matching row is marked playing.
            for (int i = 0; i < items.size(); i++) {
                ChapterItem item = items.get(i);
                if (item.getSection() != null && item.getSection().getId().equals(section.getId())) {
                    item.getSection().setStatus(CourseItem.SectionStatus.MC_SECTION_PLAYING);
                    adapter.notifyDataSetChanged();
                    // Scrolls only when the row is off screen, making the row two above it the
                    // first visible; for example, row 10 selects position 8.
                    if (i < listView.getFirstVisiblePosition() || i > listView.getLastVisiblePosition()) {
                        listView.setSelection(i - 2);
                    }
                    break;
                }
            }
        }
    }


    public boolean isShowing() {
        return visible;
    }

    public List<ChapterItem> getItems() {
        return items;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            // Any exception while reading or converting the cache leaves cachedJson at its prior
            // value, which is null on first creation.
            cachedJson = EventLogger.read(AppConstants.KEY_CHAPTER_CACHE, getActivity()).toString();
        } catch (Exception e) {
        }
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        progressBar.setVisibility(View.VISIBLE);
        ShowMoocActivity activity = (ShowMoocActivity) getActivity();
        courseLoader = new CourseLogicImpl();
        // The list view is looked up in the activity's view hierarchy, not in rootView.
        listView = (PinnedSectionListView) getActivity().findViewById(R.id.pinnedListview);
        adapter = new ChapterAdapter(this, getActivity(), items);
        listView.setAdapter(adapter);
        listView.setShadowVisible(false);
        listView.setOnItemClickListener(this);
        course = activity.getCourse();
        // Both loads start here; their callbacks may arrive in either order, which the loaded
        // flags handle.
        courseLoader.loadChapters(course, cachedJson, this, getActivity());
        new LearningRecordServiceImpl().getCourseStatus(course.getId(), statusListener, getActivity());
        super.onActivityCreated(savedInstanceState);
    }

    /** Takes a course's section statuses; this callback ignores the response code and stores list as given. */
    private final ListLoadListener statusListener = new ListLoadListener() {
        @Override
        public void onLoaded(ApiResponse response, List list) {
            sections = list;
            sectionsLoaded = true;
            if (chaptersLoaded) {
                buildItems();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.chapter_listview_layout, null);

        return rootView;
    }

    class ChapterAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

        /**
         * The fragment's own items list, so changes made by buildItems and highlightPlaying show
         * after notifyDataSetChanged.
         */
        private List items;
        private LayoutInflater inflater = null;
        private Context context;

        public ChapterAdapter(ChapterFragment chapterFragment, Context context, List items) {
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Row types come from ChapterItem.getType and must lie in 0 to 1, since
            // getViewTypeCount reports two types; type 1 rows are pinned.
            return ((ChapterItem) getItem(position)).getType();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            LinearLayout layout = null;
            // New rows wrap the inflated item layout in a LinearLayout and cache its views in a
            // ViewHolder tag; recycled rows reuse that holder.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                layout = new LinearLayout(context);
                convertView = layout;
                inflater.inflate(R.layout.chapter_item_layout, layout);
                viewHolder.sectionName = (TextView) layout.findViewById(R.id.section_name);
                viewHolder.chapterName = (TextView) layout.findViewById(R.id.chapter_name);
                viewHolder.downloadChecked = (ImageView) layout.findViewById(R.id.download_checked);
                viewHolder.learnedStatus = (ImageView) layout.findViewById(R.id.learned_status);
                viewHolder.chapterLayout = (LinearLayout) layout.findViewById(R.id.chapter_layout);
                viewHolder.sectionLayout = (RelativeLayout) layout.findViewById(R.id.section_layout);
                viewHolder.sectionLine = layout.findViewById(R.id.section_line);
                viewHolder.mediaDuration = (TextView) layout.findViewById(R.id.media_duration);
                viewHolder.lessonName = (TextView) layout.findViewById(R.id.lesson_name);
                viewHolder.lessonLayout = (LinearLayout) layout.findViewById(R.id.lesson_layout);
                layout.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ChapterItem item = (ChapterItem) getItem(position);
            item.getChapter().getResources();
            // 章节
            if (item.getIndex() == 1) {
                // Each branch sets all three layouts, since a recycled row may still show a
                // different kind.
                viewHolder.chapterLayout.setVisibility(View.VISIBLE);
                viewHolder.chapterName.setText(item.getChapter().getSectionTitle());
                viewHolder.sectionLayout.setVisibility(View.GONE);
                viewHolder.lessonLayout.setVisibility(View.GONE);
            } else if (item.getIndex() == 2) {
                viewHolder.lessonLayout.setVisibility(View.VISIBLE);
                viewHolder.lessonName.setText(item.getChapter().getSectionTitle());
                viewHolder.sectionLayout.setVisibility(View.GONE);
                viewHolder.chapterLayout.setVisibility(View.GONE);
            } else {
                // 小节
                CourseItem section = item.getSection();
                viewHolder.sectionLayout.setVisibility(View.VISIBLE);
                viewHolder.sectionName.setText(section.getTitle());
                viewHolder.chapterLayout.setVisibility(View.GONE);
                viewHolder.lessonLayout.setVisibility(View.GONE);
                // The status icon level is itemType * 4 plus 0 for unplayed, 1 for playing, 2 for
                // played and 3 for finished, so each content type owns four levels; for example,
                // type value 2 with played gives level 10.
                int itemType = section.getItemType().getValue();
                if (section.getStatus() == CourseItem.SectionStatus.MC_SECTION_UNPLAY) {
                    viewHolder.learnedStatus.getDrawable().setLevel(itemType * 4 + 0);
                    viewHolder.sectionName.setTextAppearance(context, R.style.SectionNameTextStyle);
                } else if (section.getStatus() == CourseItem.SectionStatus.MC_SECTION_PLAYING) {
                    viewHolder.learnedStatus.getDrawable().setLevel(itemType * 4 + 1);
                    // Only the playing section gets the selected text style.
                    viewHolder.sectionName.setTextAppearance(context, R.style.SectionSelectNameTextStyle);
                } else if (section.getStatus() == CourseItem.SectionStatus.MC_SECTION_PLAYED) {
                    viewHolder.learnedStatus.getDrawable().setLevel(itemType * 4 + 2);
                    viewHolder.sectionName.setTextAppearance(context, R.style.SectionNameTextStyle);
                } else if (section.getStatus() == CourseItem.SectionStatus.MC_SECTION_FINISH) {
                    viewHolder.learnedStatus.getDrawable().setLevel(itemType * 4 + 3);
                    viewHolder.sectionName.setTextAppearance(context, R.style.SectionNameTextStyle);
                } else {
                    // Any other status uses the unplayed level and style.
                    viewHolder.learnedStatus.getDrawable().setLevel(itemType * 4 + 0);
                    viewHolder.sectionName.setTextAppearance(context, R.style.SectionNameTextStyle);
                }
                // Only video sections show a duration; others hide it but keep its space.
                if (section.getItemType() == ContentType.MC_VIDEO_TYPE) {
                    viewHolder.mediaDuration.setVisibility(View.VISIBLE);
                    if (section.getProgress() != null) {
                        viewHolder.mediaDuration.setText(section.getProgress().getText());
                    }
                } else {
                    viewHolder.mediaDuration.setVisibility(View.INVISIBLE);
                }
                // 最后一个小节显示分割线
                if (position == this.getCount() - 1) {
                    // Only the very last row of the whole list shows the divider line.
                    viewHolder.sectionLine.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.sectionLine.setVisibility(View.INVISIBLE);
                }
            }

            if (layout != null) {
                convertView = layout;
            }
            return convertView;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // Rows of view type 1 stick at the top while scrolling.
            return viewType == 1;
        }

        class ViewHolder {
            TextView sectionName;
            TextView lessonName;
            TextView chapterName;
            TextView extraText;
            ImageView learnedStatus;
            ImageView downloadChecked;
            RelativeLayout sectionLayout;
            TextView mediaDuration;
            LinearLayout chapterLayout;
            LinearLayout lessonLayout;
            View sectionLine;
        }

    }

    public void onCourseChanged(Course course) {
        if (this.course != null) {
            // Reloads only when the id differs, and takes the course from the activity rather than
            // from the argument.
            if (!this.course.getId().equals(course.getId())) {
                this.course = ((ShowMoocActivity) getActivity()).getCourse();
                // Chapters and section statuses are both reloaded for the new course; the rows are
                // rebuilt once both have arrived.
                chaptersLoaded = sectionsLoaded = false;
                courseLoader.loadChapters(this.course, cachedJson, this, getActivity());
                new LearningRecordServiceImpl().getCourseStatus(this.course.getId(), statusListener, getActivity());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        final ChapterItem item = (ChapterItem) parent.getAdapter().getItem(position);
        // Without a network only a toast is shown; header rows, which carry no section, are
        // ignored.
        if (!NetworkHelper.isNetworkAvailable(getActivity())) {
            ToastUtil.show(getActivity(), getResources().getString(R.string.download_nonetwork_label));
        } else if (item.getSection() != null) {
            CourseItem nextSection = item.getSection();
            // The previous section leaves the playing highlight: if it was unplayed before, it
            // becomes played; otherwise it returns to its earlier status.
            if (currentSection != null && currentSection.getLastStatus() == CourseItem.SectionStatus.MC_SECTION_UNPLAY) {
                currentSection.setStatus(CourseItem.SectionStatus.MC_SECTION_PLAYED);
            } else {
                currentSection.setStatus(currentSection.getLastStatus());
            }
            currentSection = nextSection;
            ((ShowMoocActivity) getActivity()).playSection(item.getSection());
        }
    }

    public void setShowing(boolean b) {
        // Only stores the flag read by isShowing.
        this.visible = b;
        if (getActivity() != null && isAdded() && b) {
        }
    }
}
