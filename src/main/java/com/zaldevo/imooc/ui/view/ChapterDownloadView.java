/*
 * Builds a popup panel that lists a course's chapters, lessons and sections, where the user ticks
 * sections to cache and then starts the download. The outer view owns two selection lists, one for
 * video sections and one for courseware sections. Click handlers fill those lists, and the inner
 * adapter reads them to draw each tick. Section rows that are already cached (a download state
 * plus a local file) cannot be ticked. The download button checks the network and a settings flag,
 * hands each non-empty list to CourseLogicImpl, and closes the popup; setPop must be called before
 * back or download is clicked.
 */
package com.zaldevo.imooc.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.app.plugin.res.R;

import com.zaldevo.base.define.Constants.ContentType;
import com.zaldevo.base.download.ResourceInfo;
import com.zaldevo.base.download.UserSession;
import com.zaldevo.base.net.NetworkConstants;
import com.zaldevo.base.net.NetworkHelper;
import com.zaldevo.base.storage.StorageHelper;
import com.zaldevo.imooc.logic.config.AppConstants;
import com.zaldevo.imooc.logic.callback.CourseLogicImpl;
import com.zaldevo.imooc.logic.callback.ListLoadListener;
import com.zaldevo.imooc.logic.model.ApiResponse;
import com.zaldevo.imooc.logic.model.ChapterItem;
import com.zaldevo.imooc.logic.model.Course;
import com.zaldevo.imooc.logic.model.CourseItem;
import com.zaldevo.imooc.logic.util.StorageUtils;
import com.jalnorio.common.update.DialogUtils;
import com.jalnorio.common.util.ToastUtil;
import com.zaldevo.uikit.pinnedlistview.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the three header controls and as the item listener for the list,
 * so all selection state lives in this one instance.
 */
public class ChapterDownloadView extends RelativeLayout implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    public static final String TAG = "ChapterDownloadView";
    private LayoutInflater inflater;

    private ImageView backButton;
    private TextView checkAllText;
    private TextView downloadText;
    private PinnedSectionListView listView;
    private Context context;
    /**
     * This is the raw list passed in by the caller. Each element is cast to ChapterItem, so an
     * element of any other type throws ClassCastException during construction.
     */
    private List chapters;
    private Course course;
    private ChapterAdapter adapter;
    /**
     * This is the popup that holds the panel. The back button and startDownload both clear its
     * focus and dismiss it to close the panel.
     */
    private PopupWindow popupWindow;
    /**
     * Holds the ticked video sections. The adapter's getView reads this list and
     * selectedCoursewares to draw each tick, so every change must be followed by
     * notifyDataSetChanged.
     */
    private List<ChapterItem> selectedVideos=new ArrayList<ChapterItem>();
    private List<ChapterItem> selectedCoursewares=new ArrayList<ChapterItem>();
    /**
     * Counted once in the constructor, this includes videos that are already cached. For example,
     * with 3 videos of which 1 is cached, the count is 3, so ticking the other 2 by hand gives
     * size 2 and the header label does not change.
     */
    private int videoCount=0;
    /**
     * Holds the mobile-network confirmation dialog from the moment it is shown until one of its
     * callbacks closes it.
     */
    private Dialog dialog;

    public void setPop(PopupWindow popupWindow){
        this.popupWindow=popupWindow;
    }

    /**
     * Inflates the panel layout with no parent and adds it as this layout's only child. It then
     * wires the listeners, builds the adapter over the same list object, and counts the video
     * sections.
     */
    public ChapterDownloadView(Context context, List chapters, Course course) {
        super(context);
        this.context = context;
        this.chapters=chapters;
        this.course=course;
        this.inflater = LayoutInflater.from(this.context);
        View topView = this.inflater
                .inflate(R.layout.chapter_download_layout, null);
        this.backButton = ((ImageView) topView.findViewById(R.id.back));
        this.backButton.setOnClickListener(this);
        this.checkAllText = ((TextView) topView.findViewById(R.id.checkedAll_tv));
        this.checkAllText.setOnClickListener(this);
        this.downloadText = ((TextView) topView.findViewById(R.id.download_tv));
        this.downloadText.setOnClickListener(this);
        this.listView = ((PinnedSectionListView) topView.findViewById(R.id.pinnedListview));
        // The adapter keeps the same list reference, so both indexes point at identical items. The
        // adapter does not store its first argument.
        this.adapter=new ChapterAdapter(this,this.context,chapters);
        this.listView.setAdapter(this.adapter);
        this.listView.setShadowVisible(false);
        this.listView.setOnItemClickListener(this);
        // Rows without a section (chapter and lesson headers) are skipped, and only video-type
        // sections add to videoCount.
        for(ChapterItem item:(List<ChapterItem>)chapters){
            if(item.getSection()!=null){
                if(item.getSection().getItemType()==ContentType.MC_VIDEO_TYPE){
                    videoCount++;
                }
            }
        }
        this.addView(topView);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            popupWindow.setFocusable(false);
            popupWindow.dismiss();
        } else if (id == R.id.checkedAll_tv) {
            // Both label states start from an empty video selection. The uncheck branch only
            // relabels and redraws, while the check branch refills the list. Courseware ticks are
            // kept in either case.
            this.selectedVideos.clear();
            // Compares the shown label with the uncheck-all string to tell which action the button
            // is currently offering.
            if(this.checkAllText.getText().equals(this.context.getResources().getString(R.string.chapter_download_uncheckedall))){
                this.adapter.notifyDataSetChanged();
                this.checkAllText.setText(this.context.getResources().getString(R.string.chapter_download_checkedall));
                this.adapter.notifyDataSetChanged();
            }else {
                // Select-all adds a video only if it has no download state, or if its resource is
                // downloadable and its local file is missing. For example, a video whose state
                // holds a non-downloadable resource stays unticked.
                for(ChapterItem item:(List<ChapterItem>)chapters){
                    if(item.getSection()!=null){
                        if(item.getSection().getItemType()== ContentType.MC_VIDEO_TYPE){
                            try {
                                if(UserSession.downloadStates.get(item.getSection().getId())==null){
                                    this.selectedVideos.add(item);
                                }else {
                                    ResourceInfo res = UserSession.downloadStates.get(item.getSection().getId()).getResource();
                                    if(res.isDownloadable()){
                                        if(!StorageUtils.fileExists(res.getLocalPath(),this.context)){
                                            this.selectedVideos.add(item);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // When nothing could be added, the label stays on check-all and the list is only
                // redrawn.
                if(this.selectedVideos.size()<=0){
                    this.adapter.notifyDataSetChanged();
                }else {
                    this.checkAllText.setText(this.context.getResources().getString(R.string.chapter_download_uncheckedall));
                    this.adapter.notifyDataSetChanged();
                }
            }
        } else if (id == R.id.download_tv) {
            // Any status other than mobile WWAN starts the download at once, even with nothing
            // ticked. In that case startDownload only closes the popup.
            if(NetworkHelper.getNetworkStatus(this.context)!= NetworkConstants.NetworkStatus.MC_NETWORK_STATUS_WWAN){
                this.startDownload();
            }else {
                // On mobile data, downloading goes ahead only when the mobile-download setting is
                // on, and even then only after the user confirms in a dialog.
                if (StorageHelper.getPrefs(context, AppConstants.PREFS_SETTINGS).getBoolean(AppConstants.KEY_MOBILE_DOWNLOAD)) {
                    NetworkDialog dialog = new NetworkDialog(this.context, this.context.getString(R.string.download_network_title), this.context.getString(R.string.nowifi_download_label));
                    // The callbacks dismiss the dialog field assigned below from
                    // DialogUtils.showDialog, not this local NetworkDialog. They run only after that
                    // assignment.
                    dialog.setNetworkListener(new NetworkDialog.NetworkListener() {
                        @Override
                        public void onCancel() {
                            ChapterDownloadView.this.dialog.dismiss();
                        }
                        @Override
                        public void onConfirm() {
                            ChapterDownloadView.this.dialog.dismiss();
                            // Starts when a video or a courseware is ticked, as on other networks.
                            if(ChapterDownloadView.this.selectedVideos.size()>0||ChapterDownloadView.this.selectedCoursewares.size()>0){
                                ChapterDownloadView.this.startDownload();
                            }
                        }
                    });
                    this.dialog = DialogUtils.showDialog(dialog, R.style.NetworkDialogStyle,this.context);
                } else {
                    // With the setting off, only a toast is shown and nothing is queued.
                    ToastUtil.show(this.context, "现在是非WiFi环境不允许下载！！如有需要请在设置中设置");
                }
            }
        }
    }

    /**
     * Sends each non-empty selection to CourseLogicImpl with its own loading dialog. When that
     * list's listener fires, the dialog is dismissed and the response message is shown as a toast.
     * For example, with 2 videos and 1 courseware ticked, the user sees two loading dialogs and
     * two toasts.
     */
    private void startDownload() {
        final MessageDialog dialog;
        final MessageDialog coursewareDialog;
        CourseLogicImpl logic = new CourseLogicImpl();
        if(this.selectedVideos.size()>0) {
            dialog = new MessageDialog(this.context, MessageDialog.TYPE_LOADING, "正在添加到缓存队列~");
            logic.cacheVideos(this.course, this.selectedVideos, new ListLoadListener() {
                @Override
                public void onLoaded(ApiResponse response, List data) {
                    dialog.dismiss();
                    ToastUtil.show(ChapterDownloadView.this.context, response.getMessage());
                }
            },this.context);
            // The video dialog is shown after cacheVideos has been called, whereas the courseware
            // dialog is shown before its call.
            dialog.show();
        }
        if(this.selectedCoursewares.size()>0) {
            coursewareDialog = new MessageDialog(this.context, MessageDialog.TYPE_LOADING, "缓存的视频中有电子课件类型，\n操作时间可能会稍长，请稍后~");
            coursewareDialog.show();
            logic.cacheCoursewares(this.course, this.selectedCoursewares, new ListLoadListener() {
                @Override
                public void onLoaded(ApiResponse response, List data) {
                    coursewareDialog.dismiss();
                    ToastUtil.show(ChapterDownloadView.this.context, response.getMessage());
                }
            },this.context);
        }
        // The popup closes straight away, without waiting for either listener, whether or not
        // anything was queued.
        this.popupWindow.setFocusable(false);
        this.popupWindow.dismiss();
    }

    /**
     * Toggles the tapped section in the matching selection list. Header rows, which have no
     * section, and section types other than video and courseware do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        ChapterItem chapterItem = (ChapterItem) parent.getAdapter().getItem(position);
        if(chapterItem.getSection()!=null){
            if(chapterItem.getSection().getItemType()== ContentType.MC_VIDEO_TYPE){
                // A video with no download state can always be toggled.
                if(UserSession.downloadStates.get(chapterItem.getSection().getId())==null){
                    if(this.selectedVideos.contains(chapterItem)){
                        this.selectedVideos.remove(chapterItem);
                    }else {
                        this.selectedVideos.add(chapterItem);
                    }
                    // When the ticked count reaches videoCount (for example 4 of 4), the header
                    // offers uncheck-all. Any other count offers check-all.
                    if (this.selectedVideos.size()==this.videoCount) {
                        this.checkAllText.setText(this.getResources().getString(R.string.chapter_download_uncheckedall));
                    }else {
                        this.checkAllText.setText(this.getResources().getString(R.string.chapter_download_checkedall));
                    }
                    this.adapter.notifyDataSetChanged();
                }else {
                    // A video that has a download state toggles only while its local file is
                    // missing. Once the file exists, the tap is ignored.
                    ResourceInfo res = UserSession.downloadStates.get(chapterItem.getSection().getId()).getResource();
                    if(!StorageUtils.fileExists(res.getLocalPath(), this.context)){
                        if(this.selectedVideos.contains(chapterItem)){
                            this.selectedVideos.remove(chapterItem);
                        }else {
                            this.selectedVideos.add(chapterItem);
                        }
                        if (this.selectedVideos.size()==videoCount) {
                            this.checkAllText.setText(this.getResources().getString(R.string.chapter_download_uncheckedall));
                        }else {
                            this.checkAllText.setText(this.getResources().getString(R.string.chapter_download_checkedall));
                        }
                        this.adapter.notifyDataSetChanged();
                    }
                }
            }else if(chapterItem.getSection().getItemType()==ContentType.MC_COURSEWARE_TYPE){
                if(this.selectedCoursewares.contains(chapterItem)){
                    this.selectedCoursewares.remove(chapterItem);
                }else {
                    this.selectedCoursewares.add(chapterItem);
                }
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A non-static inner adapter, so getView can read the outer selection lists. It draws three
     * kinds of row based on ChapterItem.getIndex: 1 is a chapter header, 2 is a lesson header, and
     * any other value is a section row.
     */
    public class ChapterAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter{

        private List<ChapterItem> items;
        private Context context;
        private LayoutInflater inflater=null;


        public ChapterAdapter(ChapterDownloadView downloadView, Context context, List items){
            super();
            this.context=context;
            this.items=items;
            this.inflater=LayoutInflater.from(this.context);
        }

        /**
         * Rows of view type 1 stay pinned at the top while the list scrolls; getItemViewType takes
         * the type from ChapterItem.getType.
         */
        @Override
        public boolean isItemViewTypePinned(int viewType) {
            if(viewType==1){
                return true;
            }
            return false;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }
        
        public ChapterItem getItemAt(int position){
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. The item click handler looks items up by position instead of
            // by id.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // getType must return 0 or 1 to fit the two view types declared by getViewTypeCount,
            // because ListView keeps its recycled views in one pool per type.
            return getItemAt(position).getType();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows carry their holder in the view tag, so findViewById runs only when a
            // new row is inflated.
            ViewHolder holder=null;
            if(convertView ==null){
                holder=new ViewHolder();
                convertView=this.inflater.inflate(R.layout.chapter_download_item_layout,null);
                holder.sectionName= (TextView) convertView.findViewById(R.id.section_name);
                holder.chapterName= (TextView) convertView.findViewById(R.id.chapter_name);
                holder.checkedIcon= (ImageView) convertView.findViewById(R.id.download_checked);
                holder.chapterLayout= (LinearLayout) convertView.findViewById(R.id.chapter_layout);
                holder.sectionLayout= (RelativeLayout) convertView.findViewById(R.id.section_layout);
                holder.sectionLine=convertView.findViewById(R.id.section_line);
                holder.sectionType= (ImageView) convertView.findViewById(R.id.section_type);
                holder.lessonName = (TextView) convertView.findViewById(R.id.lesson_name);
                holder.lessonLayout = (LinearLayout) convertView.findViewById(R.id.lesson_layout);
                convertView.setTag(holder);
            }else {
                holder= (ViewHolder) convertView.getTag();
            }

            ChapterItem item = this.getItemAt(position);

            // Rows are recycled across kinds, so each branch must set the visibility of all three
            // layouts. Otherwise a reused row could show a stale layout.
            if(item.getIndex()==1){
                holder.chapterLayout.setVisibility(VISIBLE);
                holder.chapterName.setText(item.getChapter().getTitle());
                holder.sectionLayout.setVisibility(GONE);
                holder.lessonLayout.setVisibility(GONE);
            }else if(item.getIndex()==2){
                holder.lessonLayout.setVisibility(VISIBLE);
                holder.lessonName.setText(item.getChapter().getTitle());
                holder.sectionLayout.setVisibility(GONE);
                holder.chapterLayout.setVisibility(GONE);
            }else{
                CourseItem section = item.getSection();
                // The drawable level of the type icon is set from the level of the section's
                // content type.
                int level = section.getItemType().getLevel();
                holder.sectionType.getDrawable().setLevel(level);
                holder.sectionLayout.setVisibility(VISIBLE);
                holder.sectionName.setText(section.getTitle());
                holder.chapterLayout.setVisibility(GONE);
                holder.checkedIcon.setVisibility(VISIBLE);
                holder.lessonLayout.setVisibility(GONE);
                // Only the last row shows the section line. Other rows set it to INVISIBLE, which
                // still takes up space.
                if(position==getCount()-1){
                    holder.sectionLine.setVisibility(VISIBLE);
                }else {
                    holder.sectionLine.setVisibility(View.INVISIBLE);
                }
                // Background level 1 marks a row found in either selection list, and level 0 marks
                // an unticked row.
                if(selectedVideos.contains(item)||selectedCoursewares.contains(item)){
                    holder.checkedIcon.getBackground().setLevel(1);
                }else {
                    holder.checkedIcon.getBackground().setLevel(0);
                }

                // For a video, the tick box stays visible when there is no state, or when the
                // resource is downloadable and its local file is missing; otherwise it is hidden.
                if(section.getItemType()==ContentType.MC_VIDEO_TYPE){
                    if(UserSession.downloadStates==null||UserSession.downloadStates.get(section.getId())==null){
                        holder.checkedIcon.setVisibility(VISIBLE);
                    }else {
                        if(UserSession.downloadStates.get(section.getId()).getResource().isDownloadable()){
                            if(!StorageUtils.fileExists(UserSession.downloadStates.get(section.getId()).getResource().getLocalPath(),this.context)){
                                holder.checkedIcon.setVisibility(VISIBLE);
                            }else {
                                holder.checkedIcon.setVisibility(INVISIBLE);
                            }
                        }else {
                            holder.checkedIcon.setVisibility(INVISIBLE);
                        }
                    }
                }else if(section.getItemType()==ContentType.MC_COURSEWARE_TYPE){
                    // courseware downloads are keyed by the section id with an "SFP" suffix
                    if(UserSession.downloadStates.get(section.getId()+"SFP")==null){
                        holder.checkedIcon.setVisibility(VISIBLE);
                    }else {
                        holder.checkedIcon.setVisibility(INVISIBLE);
                    }
                }else{
                    // Section types other than video and courseware get no tick box.
                    holder.checkedIcon.setVisibility(INVISIBLE);
                }
            }
            return convertView;
        }

        /**
         * Caches a row's child views. It is filled once for each inflated row and stored as that
         * row's tag.
         */
        class ViewHolder{
            TextView sectionName;
            TextView chapterName;
            TextView lessonName;
            ImageView checkedIcon;
            ImageView sectionType;
            LinearLayout chapterLayout;
            LinearLayout lessonLayout;
            RelativeLayout sectionLayout;
            View sectionLine;
        }
    }
}
