/*
 * Shows a paged, pull-to-refresh list of replies to one forum theme: each reply's HTML content
 * goes in a WebView, followed by a box that holds its likes and comments. onCreateView must run
 * before onActivityCreated, because the second step builds the loader and the adapter on the views
 * the first one found, and then asks for page 1. The loader reports each page to onLoaded. Page 1
 * replaces the list and later pages are appended. Like and comment actions change the ForumReply
 * objects in place, send their request with no listener, and call notifyDataSetChanged so the rows
 * are bound again. Several fields hold views from the row that was most recently bound or clicked,
 * and the click handlers read them.
 */
package com.zaldevo.imooc.ui.themeforum;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.app.plugin.res.R;

import com.zaldevo.base.adapter.ItemAdapter;
import com.zaldevo.base.adapter.ViewHolder;
import com.zaldevo.base.asyncimage.ImageLoader;
import com.zaldevo.base.format.DateUtil;
import com.zaldevo.base.model.ApiResult;
import com.zaldevo.imooc.logic.callback.ForumReplyLoader;
import com.zaldevo.imooc.logic.callback.ForumReplyManager;
import com.zaldevo.imooc.logic.callback.ListLoadListener;
import com.zaldevo.imooc.logic.util.EventLogger;
import com.zaldevo.imooc.logic.util.WebViewHelper;
import com.zaldevo.imooc.logic.model.ApiResponse;
import com.zaldevo.imooc.logic.model.CourseInfo;
import com.zaldevo.imooc.logic.model.ForumReply;
import com.zaldevo.imooc.ui.base.BaseSupportFragment;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;
import com.zaldevo.imooc.ui.view.CircleImageView;
import com.zaldevo.uikit.refreshview.MCPullToRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment registers itself as the loader's ListLoadListener and as both refresh listeners, so
 * loaded pages and pull gestures all come back into this class.
 */
public class ThemeForumReplyFragment extends BaseSupportFragment implements ListLoadListener, MCPullToRefreshView.OnFooterRefreshListener, MCPullToRefreshView.OnHeaderRefreshListener {

    /**
     * replyLayout is the one reply input panel that every row shares. discussLayout is set again
     * on each bind, so it holds the likes and comments box of the row bound last.
     */
    private LinearLayout replyLayout, discussLayout;
    /**
     * This is the like/comment menu panel of the row whose menu was clicked last. The like,
     * comment and send handlers hide it.
     */
    private LinearLayout commentZanLayout;
    private MCPullToRefreshView refreshView;
    /**
     * The page number starts at 1. A header pull sets it back to 1, a footer pull adds 1, and
     * onLoaded checks for 1 to decide whether to clear the list first.
     */
    private int pageIndex = 1;
    /**
     * Every request for a page asks for this many replies.
     */
    private int pageSize = 10;
    private String themeId;
    private String forumType;
    private String courseId;
    private boolean replyEnabled;
    private String emptyMessage;
    /**
     * zanText is the label of the menu opened last, and the like handler reads it to choose
     * between a like and a cancel. zanAndOneView is set while the like animation runs and is set
     * to null 500 ms later.
     */
    private TextView zanText, zanAndOneView;
    /**
     * likeType is sent for a like and cancelType for a cancel.
     */
    private String likeType = "0";
    private String cancelType = "1";
    private ItemAdapter adapter;
    private ForumReplyManager forumManager;
    private InputMethodManager inputMethodManager;
    /**
     * This value comes from EventLogger under "nickname". It is added to or removed from like name
     * lists and is used as the author of new comments.
     */
    private String nickname;
    /**
     * The WebViews the rows show, kept here so onDestroyView can destroy them. A bind adds its new
     * one and destroys and drops the one its row showed before.
     */
    private List<WebView> webViews = new ArrayList<>();

    /**
     * Leaves themeId, forumType, courseId and emptyMessage null and replyEnabled false.
     */
    public ThemeForumReplyFragment() {
    }

    /**
     * The values are kept only in fields; this constructor sets no argument Bundle.
     */
    public ThemeForumReplyFragment(String forumType, String themeId, String courseId, boolean replyEnabled,
                                   String emptyMessage) {
        this.forumType = forumType;
        this.themeId = themeId;
        this.courseId = courseId;
        this.replyEnabled = replyEnabled;
        this.emptyMessage = emptyMessage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.themeforum_reply, null);
        refreshView = (MCPullToRefreshView) view.findViewById(R.id.listview);
        replyLayout = (LinearLayout) view.findViewById(R.id.forum_reply);
        // Must run after refreshView is found, so that pulls reach onHeaderRefresh and
        // onFooterRefresh.
        bindRefreshListeners();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Created before the adapter and before loadReplies, which sends its request through this
        // loader.
        this.forumManager = new ForumReplyLoader();
        this.inputMethodManager = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Read once each time the activity is created and then reused by every like and comment
        // handler.
        this.nickname = EventLogger.getValue("nickname", this.getActivity()).toString();

        this.adapter = new ItemAdapter(this.getActivity(), R.layout.items_vp_fragment) {

            @Override
            protected void convert(final ViewHolder holder, Object item) {
                final ForumReply reply = (ForumReply) item;
                LinearLayout lin = (LinearLayout) holder.getView(R.id.repyly);
                // A new WebView is built on every bind, and the reply's content is loaded into it.
                WebView webView = new WebView(ThemeForumReplyFragment.this.getActivity());
                webView.removeAllViews();
                // Colour 0 is ARGB zero, so the WebView is fully transparent.
                webView.setBackgroundColor(0);
                WebViewHelper.applyWebSettings(webView);
                WebViewHelper.loadContent(reply.getContent(), webView);
                // Tracked so that onDestroyView can destroy it.
                webViews.add(webView);
                // The WebView this row showed before (null on a new row) is taken out, destroyed and dropped.
                View shown = lin.getChildAt(0);
                lin.removeAllViews();
                // remove returns false for null or for a view that is not in the list, so only a
                // WebView this fragment tracks is destroyed.
                if (webViews.remove(shown)) {
                    WebViewHelper.destroyWebView((WebView) shown);
                }
                lin.addView(webView);
                holder.setText(R.id.user_name, reply.getUserName());
                holder.setText(R.id.repyly_time, reply.getReplyTime());
                holder.loadImage(R.id.hand_image, reply.getAvatarUrl(), ImageLoader.getInstance().getDefaultOptions(), 0, 0, false, null, null);
                // The talk_menu tag holds the id of the reply this row showed last.
                Object shownReplyId = holder.getView(R.id.talk_menu).getTag();
                discussLayout = (LinearLayout) holder.getView(R.id.froum_discuss);
                // Cleared before the likes and comments are added again, so a recycled row keeps
                // none of the previous reply's items.
                discussLayout.removeAllViews();
                // a recycled row that showed another reply gets its menu panel closed
                if (shownReplyId != null) {
                    // If the id matches, the panel stays as it was, so rebinding the same reply
                    // after notifyDataSetChanged keeps an open menu open. A tag that is not a
                    // String counts as a different reply.
                    if (shownReplyId instanceof String) {
                        if (!((String) shownReplyId).equals(reply.getId())) {
                            holder.getView(R.id.forum_comments_zan).setVisibility(View.GONE);
                            holder.getView(R.id.talk_menu).setTag(reply.getId());
                        }
                    } else {
                        holder.getView(R.id.forum_comments_zan).setVisibility(View.GONE);
                        holder.getView(R.id.talk_menu).setTag(reply.getId());
                    }
                } else {
                    holder.getView(R.id.forum_comments_zan).setVisibility(View.GONE);
                    holder.getView(R.id.talk_menu).setTag(reply.getId());
                }

                // The badge is hidden first and shown only when getCream() returns exactly 1.
                holder.setVisible(R.id.forum_cream, false);
                if(reply.getCream() == 1){
                    holder.setVisible(R.id.forum_cream, true);
                }

                // The likes row is added first, so it sits above all the comments.
                if (reply.hasLikes()) {
                    discussLayout.setVisibility(View.VISIBLE);
                    View items = ThemeForumReplyFragment.this.getLayoutInflater(ThemeForumReplyFragment.this.getArguments()).inflate(R.layout.forum_items_reply, null);
                    items.findViewById(R.id.forum_like).setVisibility(View.VISIBLE);
                    ((TextView) items.findViewById(R.id.forum_usernames)).setText(reply.getLikeUserNames());
                    discussLayout.addView(items);
                }
                if (reply.hasComments()) {
                    int index = 0;
                    for (final CourseInfo comment : reply.getComments()) {
                        View items = ThemeForumReplyFragment.this.getLayoutInflater(ThemeForumReplyFragment.this.getArguments()).inflate(R.layout.forum_items_reply, null);
                        View view = items.findViewById(R.id.forum_comments);
                        // Only the first comment shows its forum_comments view. The others are
                        // INVISIBLE rather than GONE, so they keep its space and stay aligned.
                        if (index == 0) {
                            view.setVisibility(View.VISIBLE);
                        }else{
                            view.setVisibility(View.INVISIBLE);
                        }
                        // The arrow is kept only on the top item of the box, which is the first
                        // comment when the reply has no likes row.
                        if(index != 0 || reply.hasLikes()){
                            items.findViewById(R.id.arrow).setVisibility(View.GONE);
                        }
                        LinearLayout forumContext = (LinearLayout) items.findViewById(R.id.forum_context);
                        forumContext.setVisibility(View.VISIBLE);
                        if (ThemeForumReplyFragment.this.replyEnabled) {
                            // A tap on a comment opens the reply box addressed to that comment's
                            // author. The author's name is read from the tapped view.
                            forumContext.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    String name = ((TextView) v.findViewById(R.id.user_name)).getText().toString();

                                    // Passing the comment makes its draft and its author the
                                    // target of the reply.
                                    ThemeForumReplyFragment.this.toggleReplyBox(" 回复：" + name, v, reply,
                                            comment);
                                }
                            });
                        }
                        ((TextView) forumContext.findViewById(R.id.user_name)).setText(comment.getUserName());
                        forumContext.findViewById(R.id.forum_pely).setVisibility(View.VISIBLE);
                        TextView textview = (TextView) forumContext.findViewById(R.id.forum_pely_user_name);
                        textview.setText(comment.getReplyToName());
                        textview.setVisibility(View.VISIBLE);
                        ((CircleImageView) forumContext.findViewById(R.id.hand_image)).setImageUrl(comment.getAvatarUrl());
                        ((TextView) forumContext.findViewById(R.id.forum_pely_context_time)).setText(comment.getTime());
                        ((TextView) forumContext.findViewById(R.id.forum_reply_context)).setText(comment.getContent());

                        discussLayout.setVisibility(View.VISIBLE);
                        discussLayout.addView(items);
                        index++;
                    }
                }

                // When replies are disabled the menu is hidden and no click handler is set, so the
                // like and comment buttons cannot be reached.
                if (ThemeForumReplyFragment.this.replyEnabled) {
                    holder.setOnClickListener(R.id.talk_menu, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Reassigned on every click, so the like and comment handlers
                            // afterwards act on this row's panel.
                            commentZanLayout = (LinearLayout) holder.getConvertView().findViewById(R.id.forum_comments_zan);
                            zanText = (TextView) holder.getConvertView().findViewById(R.id.froum_zan);
                            if (commentZanLayout.getVisibility() == View.GONE) {
                                commentZanLayout.setVisibility(View.VISIBLE);
                                // The label is set here from this row's reply, as a recycled row
                                // may still show another reply's label. The like handler sets it
                                // back to "赞" after a cancel.
                                if (reply.isLiked()) {
                                    zanText.setText("取消");
                                } else {
                                    zanText.setText("赞");
                                }
                            } else {
                                commentZanLayout.setVisibility(View.GONE);
                            }

                        }
                    });
                } else {
                    holder.setVisible(R.id.talk_menu, false);
                }

                holder.getConvertView().findViewById(R.id.forum_like).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The label decides the action: "赞" means like, and anything else means
                        // cancel.
                        String zanType = zanText.getText().toString();
                        // The name list is captured before this click changes it.
                        String names = reply.getLikeUserNames();
                        if ("赞".equals(zanType)) {
                            reply.setLiked(true);
                            reply.setHasLikes(true);
                            Animation animation = AnimationUtils.loadAnimation(ThemeForumReplyFragment.this.getActivity(), R.anim.animation_andone);
                            zanAndOneView = (TextView) holder.getConvertView().findViewById(R.id.froum_zan_and_one);
                            zanAndOneView.setVisibility(View.VISIBLE);
                            zanAndOneView.setAnimation(animation);
                            ThemeForumReplyFragment.this.sendZanAction(reply.getId(), reply.getUserId(), likeType);
                        } else {
                            ThemeForumReplyFragment.this.sendZanAction(reply.getId(), reply.getUserId(), cancelType);
                            reply.setLiked(false);
                            zanText.setText("赞");
                        }
                        // A like sets zanAndOneView, so the panel and that view are hidden 500 ms
                        // later. If the field is null, which is what a cancel after that window
                        // sees, the panel is hidden at once.
                        if (zanAndOneView != null) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    commentZanLayout.setVisibility(View.GONE);
                                    zanAndOneView.setVisibility(View.GONE);
                                    zanAndOneView = null;
                                }
                            }, 500);
                        } else {
                            commentZanLayout.setVisibility(View.GONE);
                        }

                        // keep the comma-separated list of likers in step with the current user's choice
                        if (reply.isLiked()) {
                            if (names == null || names.equals("")) {
                                names = nickname;
                            } else {
                                names = names + ',' + nickname;
                            }
                            reply.setLikeUserNames(names);
                        } else {
                            if (names.startsWith(nickname + ',')) {
                                names = names.replace(nickname + ',', "");
                            } else {
                                if (names.equals(nickname)) {
                                    names = null;
                                } else {
                                    names = names.replace(',' + nickname, "");
                                }
                            }
                            reply.setLikeUserNames(names);
                            // When no likers remain, the likes box is hidden and hasLikes is
                            // cleared, so the next bind adds no likes row.
                            if (names == null) {
                                holder.getView(R.id.froum_discuss).setVisibility(View.GONE);
                                reply.setHasLikes(false);
                                discussLayout.removeAllViews();
                            }
                        }
                        // Makes the rows bind again, so the like state and the name list shown
                        // follow the changed model.
                        adapter.notifyDataSetChanged();

                    }
                });

                holder.getConvertView().findViewById(R.id.forum_comments).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        commentZanLayout.setVisibility(View.GONE);
                        // Passing a null comment makes the reply itself the target, addressed to
                        // the reply's author.
                        ThemeForumReplyFragment.this.toggleReplyBox(" 回复：" + reply.getUserName(), v, reply, null);

                    }
                });

            }

        };

        // Attached before the first load, so onLoaded has an adapter to fill.
        this.refreshView.setDataAdapter(this.adapter);
        super.onActivityCreated(savedInstanceState);
        // Asks for page 1. The result arrives in onLoaded.
        this.loadReplies();
    }

    /**
     * Works as a toggle on the shared box. If the box is open, its text is saved as the draft of
     * the comment, or of the reply when no comment is given, and then the box is cleared and
     * hidden. If it is closed, it opens with the hint and any saved draft, takes focus, shows the
     * keyboard and gets a new send handler.
     */
    private void toggleReplyBox(String replyToStr, final View v, final ForumReply forumReply, final CourseInfo comment) {

        final EditText editText = (EditText) replyLayout.findViewById(R.id.forum_reply_context);
        if (replyLayout.getVisibility() == View.VISIBLE) {
            String text = editText.getText().toString();
            if (comment != null) {
                comment.setDraft(text);
            } else {
                forumReply.setDraft(text);
            }
            editText.setText("");
            replyLayout.setVisibility(View.GONE);
            if (commentZanLayout != null) {
                commentZanLayout.setVisibility(View.GONE);
            }
            if (inputMethodManager != null && inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
        } else {
            replyLayout.setVisibility(View.VISIBLE);
            editText.setHint(replyToStr);
            // A comment's own draft wins. If that comment has no draft, the reply's draft is used,
            // and if neither exists the text stays empty from the last clear.
            if (comment != null && comment.getDraft() != null) {
                editText.setText(comment.getDraft());
            } else if (forumReply.getDraft() != null) {
                editText.setText(forumReply.getDraft());
            }
            editText.requestFocus();
            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);

            Button sendButton = (Button) replyLayout.findViewById(R.id.forum_reply_pinglun);
            Message msg = new Message();
            msg.what = 0;
            msg.obj = this.replyLayout;
            // A message with what set to 0, carrying the reply box, reaches the activity's handler
            // after 250 ms.
            this.getHandler().sendMessageDelayed(msg, 250);
            // The listener is replaced on every open, so the send acts on the reply and comment of
            // this open.
            sendButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String content = editText.getText().toString();
                    // Empty text only shows a toast and leaves the box open.
                    if (TextUtils.isEmpty(content)) {
                        Toast.makeText(ThemeForumReplyFragment.this.getActivity(), "输入内容不能为空！", Toast.LENGTH_LONG).show();
                    } else {
                        editText.setText("");
                        // The comment's draft is cleared only when replying to a comment. The
                        // reply's draft is cleared every time.
                        if (comment != null) {
                            comment.setDraft(null);
                        }
                        forumReply.setDraft(null);
                        forumReply.setHasComments(true);

                        // A local copy of the new comment is built so that it shows at once,
                        // without reloading the page.
                        CourseInfo newComment = new CourseInfo();
                        newComment.setContent(content);
                        newComment.setReplyId(forumReply.getId());
                        newComment.setUserName(nickname);
                        newComment.setTime(DateUtil.formatCurrent(DateUtil.dotShortYearFormat));
                        newComment.setAvatarUrl(EventLogger.getValue("pic", MoocApplication.getAppContext()).toString());
                        newComment.setLiked(false);
                        // The comment is addressed to the comment's author when replying to a
                        // comment, and to the reply's author otherwise.
                        newComment.setReplyToName(comment == null ? forumReply.getUserName() : comment.getUserName());

                        // The comment id is null when commenting on the reply itself.
                        ThemeForumReplyFragment.this
                                .sendReply(forumReply.getId(), comment == null ? null : comment.getId(), content);

                        // Added to the end of the reply's comments, so the next bind shows it
                        // last.
                        forumReply.getComments().add(newComment);
                        adapter.notifyDataSetChanged();

                        replyLayout.setVisibility(View.GONE);
                        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        if (commentZanLayout != null) {
                            commentZanLayout.setVisibility(View.GONE);
                        }
                    }
                }
            });

        }
    }

    /**
     * Called from onCreateView once refreshView has been found.
     */
    public void bindRefreshListeners() {
        this.refreshView.setOnFooterRefreshListener(this);
        this.refreshView.setOnHeaderRefreshListener(this);
    }

    /**
     * Requests the page held in pageIndex. The result comes back to onLoaded, because this
     * fragment is passed as the listener.
     */
    public void loadReplies() {
        this.forumManager.loadReplies(courseId, this.themeId, this.pageIndex, this.pageSize, forumType, this,
                this.getActivity());
    }

    /**
     * Called with likeType for a like and with cancelType for a cancel.
     */
    public void sendZanAction(String id, String userId, String type) {
        // The list is already updated locally; a page listener here would replace it with the one reply returned.
        this.forumManager.sendZan(id, userId, type, null, this.getActivity());
    }

    /**
     * Receives a null commentId when the comment is on the reply itself.
     */
    public void sendReply(String replyId, String commentId, String content) {
        this.forumManager.sendReply(replyId, commentId, content, null, this.getActivity());
    }

    /**
     * Ends both refresh states, since either a header pull or a footer pull may have started this
     * load.
     */
    @Override
    public void onLoaded(ApiResponse result, List data) {
        this.refreshView.onHeaderRefreshComplete();
        this.refreshView.onFooterRefreshComplete();
        // After a network failure the error view is shown and the adapter keeps its rows.
        if (result.getResultCode() == ApiResult.ResultCodes.MC_RESULT_CODE_NETWORK_FAILURE) {
            this.refreshView.showNetworkError();
        } else {
            if (data != null && data.size() != 0) {
                this.refreshView.showContent();
                // A header pull sets the page to 1, so the list is cleared and up to 10 rows are
                // added. A footer pull then asks for page 2, and those rows are appended.
                if (this.pageIndex == 1) {
                    this.adapter.clear();
                }

                this.adapter.addAll(data);
            } else if (pageIndex == 1) {
                // forumType "1" shows a fixed message. Every other type shows the emptyMessage
                // given to the constructor.
                if("1".equals(this.forumType)){
                    this.refreshView.showEmptyView(R.drawable.no_note_icon,
                            "暂无精华帖！", 4, "");
                }else{
                    this.refreshView.showEmptyView(R.drawable.no_note_icon,
                            this.emptyMessage, 4, "");
                }
            }
        }
    }

    @Override
    public void onFooterRefresh(MCPullToRefreshView v) {
        // Asks for the next page, which onLoaded appends.
        this.pageIndex++;
        this.loadReplies();
    }

    @Override
    public void onHeaderRefresh(MCPullToRefreshView v) {
        // Goes back to page 1, which onLoaded replaces rather than appends.
        this.pageIndex = 1;
        this.loadReplies();
    }

    @Override
    public void onDestroyView() {
        // Each tracked WebView is destroyed and the list is emptied, so no destroyed view stays in
        // it when the view is built again.
        super.onDestroyView();
        for (WebView item : this.webViews) {
            WebViewHelper.destroyWebView(item);
        }
        this.webViews.clear();
    }

    /**
     * Hides the keyboard and the reply box without saving a draft. It returns true only if the box
     * was visible.
     */
    public boolean hideReplyBox() {
        boolean flag = false;
        if (this.inputMethodManager != null && this.inputMethodManager.isActive()) {
            View v = this.getActivity().getCurrentFocus();
            if (v != null) {
                this.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        if (this.replyLayout.getVisibility() == View.VISIBLE) {
            this.replyLayout.setVisibility(View.GONE);
            flag = true;
        }
        return flag;
    }

    public Handler getHandler() {
        // The host activity must be a ThemeForumInfoActivity, or this cast throws
        // ClassCastException.
        return ((ThemeForumInfoActivity) this.getActivity()).getHandler();
    }

}
