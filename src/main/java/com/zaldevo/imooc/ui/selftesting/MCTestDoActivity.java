/*
 * Runs a multiple-choice self-test, or shows an already completed one for review. In test mode the
 * questions are loaded through MCTestDataLoader, and onLoaded then starts an optional countdown
 * and builds the pages. In review mode the pages are built at once from the question list in the
 * intent, with verdicts and analysis visible. Every question page is built up front into
 * pageViews, which QuestionPagerAdapter serves, and each answer lives in the option objects'
 * selected flags. Submitting turns those flags into one string, sends it, and opens the result
 * screen. That screen's result code decides whether this page closes, reveals answers in place, or
 * resets for a retry.
 */
package com.zaldevo.imooc.ui.selftesting;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.plugin.app.res.R;

import com.zaldevo.base.format.DensityUtils;
import com.jalnorio.common.util.Logger;
import com.zaldevo.base.model.ApiResult;
import com.zaldevo.imooc.logic.callback.ListLoadListener;
import com.zaldevo.imooc.logic.callback.MCTestDataLoader;
import com.zaldevo.imooc.logic.util.CountDownHelper;
import com.zaldevo.imooc.logic.util.TimeFormatter;
import com.zaldevo.imooc.logic.model.AnsOption;
import com.zaldevo.imooc.logic.model.MCTestAdditionalData;
import com.zaldevo.imooc.logic.model.MCTestInfo;
import com.zaldevo.imooc.logic.model.MCTestModel;
import com.zaldevo.imooc.logic.model.MCTestQuesModel;
import com.zaldevo.imooc.logic.model.MCTestResultModel;
import com.zaldevo.imooc.logic.model.MCTestStatisticInfo;
import com.zaldevo.imooc.logic.model.ApiResponse;
import com.zaldevo.imooc.ui.base.BaseActivity;
import com.zaldevo.imooc.ui.view.BaseTitleView;
import com.zaldevo.imooc.ui.view.MessageDialog;
import com.zaldevo.imooc.ui.view.listener.ChoiceClickListener;
import com.jalnorio.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 自测界面
 *
 */
public class MCTestDoActivity extends BaseActivity implements View.OnClickListener, ListLoadListener {
    private static final String TAG = "MCTestDoActivity";

    /**
     * Created only when the test has time left, so it stays null for untimed tests, which is why
     * onDestroy checks it.
     */
    private CountDownHelper countDownHelper;
    private ProgressBar progressBar;
    private ViewPager viewPager;
    /**
     * One prebuilt page per question in list order, so index i here is question i in the adapter's
     * list; the adapter's page count is this list's size.
     */
    private ArrayList<View> pageViews = new ArrayList<>();
    /**
     * Per-question results from a successful submission, read by findResult when answers are
     * revealed; null until then.
     */
    private List resultList;
    private View bottomLayout;
    private BaseTitleView titleView;
    private RelativeLayout guideLayout;
    private TextView progressText;
    private TextView timeText;
    private ImageView knowImage;
    private QuestionPagerAdapter adapter;
    private MCTestDataLoader dataLoader;
    private int themeColor;
    /**
     * Set only when the result screen returns 202; after that option taps are ignored and the back
     * button returns the score instead of asking to exit.
     */
    private boolean isSubmitted; //是否已完成测试

    private MessageDialog submitDialog; // 提交确认
    private MessageDialog exitDialog;
    private MessageDialog loadingDialog;

    /**
     * Milliseconds; the -1 default means no countdown unless the test model supplies a positive
     * value.
     */
    private long remainingTime = -1; //剩余的时间
    /**
     * Written by hasUnanswered with the index of the first question that has no selected option.
     */
    private int firstUnansweredIndex = 0;

    private MCTestModel testModel;
    /**
     * True means review mode: questions come from the intent, answers are shown at once and
     * options cannot be tapped.
     */
    private boolean isComplete;
    private ArrayList<MCTestQuesModel> questionList;
    /**
     * Score string handed back by the result screen with code 202 and passed on to the caller when
     * leaving.
     */
    private String scoreFromResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selftest_do);

        // Whenever an intent is present, the MCTestModel extra is required, because its remaining
        // time is read straight away and every later step uses testModel.
        if (getIntent() != null) {
            isComplete = getIntent().getBooleanExtra("isComplete", false);
            if (isComplete) {
                questionList = getIntent().getParcelableArrayListExtra("MCTestQuesModelList");
            }
            testModel = getIntent().getParcelableExtra("MCTestModel");
            remainingTime = testModel.getRemainingTime();
        }

        // Read before initData(), which builds the question pages at once in review mode.
        themeColor = getResources().getColor(R.color.theme_color);
        // Views must be looked up before listeners are attached and before initData fills them.
        initViews();
        setListeners();
        initData();
    }

    private void initViews() {
        knowImage = (ImageView) findViewById(R.id.iv_test_know);
        titleView = (BaseTitleView) findViewById(R.id.rl_titile);
        guideLayout = (RelativeLayout) findViewById(R.id.rl_guide);
        progressText = (TextView) findViewById(R.id.tv_progress);
        bottomLayout = findViewById(R.id.bottom_layout);
        timeText = (TextView) findViewById(R.id.tv_time);
        progressBar = (ProgressBar) findViewById(R.id.pb);
        viewPager = (ViewPager) findViewById(R.id.test_vp);
    }

    private void setListeners() {
        knowImage.setOnClickListener(this);
        // Returning true consumes the touch, so the pager can't be swiped while the guide overlay
        // is visible; once the guide is gone, touches pass through.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return guideLayout.getVisibility() == View.VISIBLE;
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Single-digit positions get a leading space: String.format("% d", 3) gives " 3",
                // so page three of twelve reads " 3/12". From page 10 on, the plain number is
                // used.
                if (position + 1 >= 10)
                    progressText.setText(position + 1 + "/" + viewPager.getAdapter().getCount());
                else {
                    progressText.setText(String.format("% d", position + 1) + "/" + viewPager.getAdapter().getCount());
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Do nothing.
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Do nothing.
            }
        });

        // onKeyDown also clicks this same button, so the back key and the title button share one
        // decision path.
        titleView.findViewById(R.id.left_img).setOnClickListener(this);
    }

    /**
     * The guide overlay is shown first and is removed only by tapping the guide image. Review mode
     * hides it at once, since there is nothing to answer. In test mode the pages arrive later
     * through onLoaded.
     */
    private void initData() {
        guideLayout.setVisibility(View.VISIBLE);
        titleView.setTitle(testModel.getTitle() + "");
        if (!isComplete) {
            requestQuestions();
        } else {
            guideLayout.setVisibility(View.GONE);
            // Sets the first page's label directly, in the same padded form onPageSelected uses.
            progressText.setText(" 1/" + questionList.size());
            showQuestions(questionList);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks, so onFinish cannot submit after the page is destroyed.
        if (countDownHelper != null) {
            countDownHelper.cancel();
        }
    }

    /**
     * Does nothing when remainingTime is zero or negative, so untimed tests show no clock and are
     * never auto-submitted.
     */
    private void startCountDown() {
        if (remainingTime > 0) {
            timeText.setVisibility(View.VISIBLE);
            countDownHelper = new CountDownHelper(remainingTime, 1000);
            countDownHelper.setListener(new CountDownHelper.CountDownListener() {
                @Override
                public void onTick() {
                    // The shown time is derived from the field by subtracting 1000 per tick, not
                    // read from the helper; for example, 90000 becomes 89000 after the first tick.
                    remainingTime = remainingTime - 1000;
                    timeText.setText("倒计时: " + TimeFormatter.format(remainingTime));
                }

                @Override
                public void onFinish() {
                    // At expiry the test is submitted as it stands, without the
                    // unanswered-question check that the submit button makes.
                    timeText.setText("倒计时: " + "00:00:00");
                    submitTest();
                }
            });

            countDownHelper.start();
        }
    }

    /**
     * 监听
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_test_know) {
            guideLayout.setVisibility(View.GONE);
        } else if (id == R.id.left_img) {
            // Review mode always just closes. In test mode, if no questions were loaded there is
            // nothing to lose, so the page closes without asking.
            if (!isComplete) {
                if (adapter == null || adapter.getQuestions() == null || adapter.getQuestions().size() <= 0) {
                    finish();
                } else {
                    // After answers were revealed through result code 202, leaving returns code
                    // 202 with the test id and score so the caller can update its entry.
                    if (isSubmitted) {
                        Intent intent = new Intent();
                        intent.putExtra("id", testModel.getId());
                        intent.putExtra("scoreFromResult", scoreFromResult);
                        setResult(202, intent);
                        finish();
                    } else {
                        // Otherwise the exit prompt's wording depends on whether any question is
                        // still unanswered.
                        if (hasUnanswered()) {
                            showExitDialog(true);
                        } else {
                            showExitDialog(false);
                        }
                    }
                }
            } else {
                finish();
            }
        }
    }

    /**
     * 监听物理返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled;

        if (keyCode == KeyEvent.KEYCODE_BACK) {// 监听返回键
            // The key is routed through the title button's click handler, so both behave the same;
            // the event is reported as handled even when that handler keeps the page open.
            titleView.findViewById(R.id.left_img).performClick();
            isHandled = true;
        } else {
            isHandled = super.onKeyDown(keyCode, event);
        }

        return isHandled;
    }

    /**
     * 获取试题
     */
    private void requestQuestions() {
        // onLoaded hides the spinner again, whatever the result code.
        progressBar.setVisibility(View.VISIBLE);
        dataLoader = new MCTestDataLoader();
        // The activity is passed both as context and as the ListLoadListener, so the response
        // lands in onLoaded below. dataLoader is kept for submitAnswer, which can only be reached
        // in test mode, where this ran.
        dataLoader.loadQuestions(String.valueOf(testModel.getId()), testModel.getPaperId(), testModel.getClassId(), this,
                this);
    }

    @Override
    public void onLoaded(ApiResponse response, List mList) {
        progressBar.setVisibility(View.GONE);
        if (response.getResultCode() == ApiResult.ResultCodes.MC_RESULT_CODE_SUCCESS) {
            // The countdown begins only once questions have arrived.
            startCountDown();
            progressText.setText(" 1/" + mList.size());
            showQuestions(mList);
        } else if (response.getResultCode() == ApiResult.ResultCodes.MC_RESULT_CODE_NETWORK_FAILURE) {
            ToastUtil.showWithDuration(this, "网络连接失败了,请您稍后重试!", 200);
        } else if (response.getResultCode() == ApiResult.ResultCodes.MC_RESULT_CODE_EMPTY) {
            ToastUtil.showWithDuration(this, "获取数据失败了,请您稍后重试!", 200);
        }
    }

    /**
     * 显示试题
     */
    private void showQuestions(List mList) {
        // Add pages.
        for (int i = 0; i < mList.size(); i++) {
            // Pages are built once and kept, never rebuilt while paging, so option badges keep
            // their selected styling when the user swipes away and back.
            pageViews.add(createQuestionView(i, mList));
        }

        // The adapter is created once with this list; a later call only notifies it. Its count
        // comes from pageViews, not from the list passed here.
        if (adapter == null) {
            adapter = new QuestionPagerAdapter(mList);
            viewPager.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    // 获取试题视图
    private View createQuestionView(final int position, List mList) {
        // question.type must be non-null, because equalsIgnoreCase is called on it throughout this
        // method.
        final MCTestQuesModel question = (MCTestQuesModel) mList.get(position);

        // 根层
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
        final LinearLayout rootlayout = new LinearLayout(this);
        rootlayout.setOrientation(LinearLayout.VERTICAL);

        // -----题型提示------
        LinearLayout.LayoutParams lParams1 = new LinearLayout.LayoutParams(-1,
                DensityUtils.dipToPx(MCTestDoActivity.this, 40));
        TextView tishi_mianban = new TextView(MCTestDoActivity.this);
        tishi_mianban.setLayoutParams(lParams1);
        tishi_mianban.setTextSize(15);
        tishi_mianban
                .setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.homework_left_green), null,
                        null, null);
        tishi_mianban.setCompoundDrawablePadding(DensityUtils.dipToPx(MCTestDoActivity.this, 9));

        // The header shows the count and per-question score for this question's type, looked up
        // under the upper-case key. If the info, the map or the key is missing, or the count is
        // zero, the header stays blank but is still added.
        MCTestInfo info = testModel.getTestInfo();
        if ((info != null) && (info.statisticMap != null)) {
            if ((question.type).equalsIgnoreCase("danxuan")) {
                if (info.statisticMap.containsKey("DANXUAN")) {
                    MCTestStatisticInfo mct = info.statisticMap.get("DANXUAN");
                    if (mct.count > 0) {
                        tishi_mianban.setText("单选题 ( 共" + mct.count + "题,每题" + mct.score + "分 ) ");
                    }
                }
            } else if ((question.type).equalsIgnoreCase("panduan")) {
                if (info.statisticMap.containsKey("PANDUAN")) {
                    MCTestStatisticInfo mct = info.statisticMap.get("PANDUAN");
                    if (mct.count > 0) {
                        tishi_mianban.setText("判断题 ( 共" + mct.count + "题,每题" + mct.score + "分 ) ");
                    }
                }
            } else if ((question.type).equalsIgnoreCase("duoxuan")) {
                if (info.statisticMap.containsKey("DUOXUAN")) {
                    MCTestStatisticInfo mct = info.statisticMap.get("DUOXUAN");
                    if (mct.count > 0) {
                        tishi_mianban.setText("多选题 ( 共" + mct.count + "题,每题" + mct.score + "分 ) ");
                    }
                }
            }
        }

        tishi_mianban.setTextColor(Color.parseColor("#616161"));
        tishi_mianban.setBackgroundColor(Color.parseColor("#E5E5E5"));
        tishi_mianban.setPadding(0, 8, 0, 8);
        tishi_mianban.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        rootlayout.addView(tishi_mianban);
        // -----tishi_mianban----------

        // 试题
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.setMargins(25, 35, 30, 12);
        TextView questionTitle = new TextView(MCTestDoActivity.this);
        questionTitle.setTextSize(18);
        questionTitle.setTextColor(Color.parseColor("#000000"));
        questionTitle.setText((position + 1) + ". " + question.title);
        questionTitle.setLayoutParams(lp);
        rootlayout.addView(questionTitle);

        // 试题选项区域
        // 滚动试题区域
        ScrollView scroll = new ScrollView(this);
        LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams(-1, -2);
        // With wrap_content height and the only weight among the children of a vertical layout,
        // the options area takes the height left over by the other rows.
        sp.weight = 110;
        scroll.setLayoutParams(sp);
        // 滚动内容层
        LinearLayout scrollContent = new LinearLayout(this);
        scroll.addView(scrollContent);
        rootlayout.addView(scroll);

        // 试题选项容器
        scrollContent.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams sclp = new FrameLayout.LayoutParams(-1, -1);
        scrollContent.setLayoutParams(sclp);

        // 交卷按钮
        Log.d("positionP:", "count:" + mList.size() + ",position:" + position);
        // Only the last page of a test in progress gets the submit button. Its id bt_save lets
        // showResult find and hide it later.
        if ((mList.size() - 1) == position && !isComplete) {
            Button saveButton = new Button(this);
            sp = new LinearLayout.LayoutParams(-1,
                    DensityUtils.dipToPx(MCTestDoActivity.this, 45));
            sp.leftMargin = 20;
            sp.rightMargin = 20;
            sp.bottomMargin = 50;
            saveButton.setText("交卷");
            saveButton.setTextSize(18);
            saveButton.setId(R.id.bt_save);
            saveButton.setTextColor(Color.parseColor("#FFFFFF"));
            saveButton.setBackgroundColor(themeColor);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unanswered questions bring up a confirm dialog first; otherwise submission
                    // starts at once.
                    if (hasUnanswered()) {
                        showUnfinishedDialog();
                    } else {
                        showSubmittingDialog();
                        collectAnswersAndSubmit();
                    }
                }
            });
            saveButton.setLayoutParams(sp);
            rootlayout.addView(saveButton);
        }

        // 答案显示区域
        LinearLayout w_p = new LinearLayout(MCTestDoActivity.this);
        // The answer panel is hidden while answering. It is made visible below in review mode, or
        // by showResult once results come back.
        w_p.setBackgroundColor(Color.WHITE);
        w_p.setVisibility(View.GONE);
        w_p.setMinimumHeight(280);
        w_p.setOrientation(LinearLayout.VERTICAL);
        // This call is replaced a few lines down by w_p_p, so only w_p_p and its bottom margin
        // take effect.
        w_p.setLayoutParams(sp);
        w_p.setBackgroundColor(Color.parseColor("#F6F6F6"));
        // Child ids are sums on the page root's hashCode plus position, with int overflow
        // wrapping. showResult computes the same sums from the page view to find this panel, the
        // verdict text and the analysis text.
        w_p.setId(rootlayout.hashCode() + position);
        LinearLayout.LayoutParams w_p_p = new LinearLayout.LayoutParams(-1, -2);
        w_p_p.bottomMargin = 40;
        w_p.setLayoutParams(w_p_p);

        // 你的答案
        LinearLayout.LayoutParams nlp = new LinearLayout.LayoutParams(-1, -2);
        nlp.setMargins(30, 25, 30, 15);
        TextView youranswer = new TextView(MCTestDoActivity.this);
        youranswer.setTextSize(15);
        Drawable drawableLeftR = getResources().getDrawable(R.drawable.test_key_r);
        drawableLeftR.setBounds(10, 10, 10, 10);
        youranswer.setCompoundDrawables(drawableLeftR, null, null, null);
        youranswer.setCompoundDrawablePadding(DensityUtils.dipToPx(MCTestDoActivity.this, 9));
        youranswer.setLayoutParams(nlp);
        // The verdict text's id adds the hash of "tv_ans" to the panel's id, keeping it apart from
        // the panel and from the analysis text.
        youranswer.setId(rootlayout.hashCode() + position + "tv_ans".hashCode());
        w_p.addView(youranswer);
        // 你的答案

        // 分割线-----------------------
        LinearLayout.LayoutParams spl = new LinearLayout.LayoutParams(-1, 1);
        View splitview = new View(MCTestDoActivity.this);
        spl.setMargins(85, 15, 30, 15);
        splitview.setBackgroundColor(Color.parseColor("#ffd0d6d9"));
        splitview.setLayoutParams(spl);
        w_p.addView(splitview);
        // 分割线---------------------------

        // 解析答案
        LinearLayout.LayoutParams nlp_1 = new LinearLayout.LayoutParams(-1, -2);
        nlp_1.setMargins(30, 15, 30, 5);
        TextView useranswer = new TextView(MCTestDoActivity.this);
        useranswer.setTextColor(themeColor);
        Drawable drawableLeftR_1 = getResources().getDrawable(R.drawable.test_key_l);
        drawableLeftR_1.setBounds(0, 0, 32, 32);
        useranswer.setCompoundDrawables(drawableLeftR_1, null, null, null);
        useranswer.setCompoundDrawablePadding(DensityUtils.dipToPx(MCTestDoActivity.this, 9));
        useranswer.setText("答案解析:");
        useranswer.setTextSize(15);
        useranswer.setLayoutParams(nlp_1);
        w_p.addView(useranswer);

        LinearLayout.LayoutParams nlp_2 = new LinearLayout.LayoutParams(-1, -2);
        nlp_2.setMargins(80, 5, 10, 5);
        TextView youranswer1 = new TextView(MCTestDoActivity.this);
        youranswer1.setTextSize(15);
        youranswer1.setTextColor(Color.parseColor("#666666"));
        youranswer1.setLayoutParams(nlp_2);
        // The analysis text is found later through the "tv_par" hash offset.
        youranswer1.setId(rootlayout.hashCode() + position + "tv_par".hashCode());
        w_p.addView(youranswer1);

        // 整合
        rootlayout.addView(w_p);

        // 自测完成后，显示答案
        if (isComplete) {
            // Review mode fills the panel from the question model itself; in test mode showResult
            // fills these same views from resultList.
            w_p.setVisibility(View.VISIBLE);

            // Status 1 counts as correct; any other value shows the wrong-answer line with the
            // standard answer.
            if (question.status == 1) {
                youranswer.setTextColor(themeColor);
                youranswer.setText("恭喜你,答对了!");
                youranswer.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.test_key_g), null,
                        null, null);
            } else {
                youranswer.setText("很遗憾,答错了!标准答案 : " + question.standardAnswer);
                youranswer.setTextColor(Color.parseColor("#D94D4D"));
                youranswer.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.test_key_r), null,
                        null, null);
            }

            // A null or empty analysis falls back to a fixed placeholder text.
            if (question.analysis != null && !question.analysis.equals("")) {// 解析
                youranswer1.setText(question.analysis);
            } else {
                youranswer1.setText("暂无答案解析");
            }
        }

        // -----------------------将选项显示在滚动范围内---------------------------------------------------------
        for (int i = 0; i < question.options.size(); i++) {
            // Each option gets a row with a value badge and the option text, followed by a
            // one-pixel divider.
            final AnsOption option = question.options.get(i);

            LinearLayout d_a = new LinearLayout(MCTestDoActivity.this);
            @SuppressWarnings("unused")
            LinearLayout.LayoutParams layoutParams_1 = new LinearLayout.LayoutParams(-1, -2);
            d_a.setOrientation(LinearLayout.VERTICAL);
            scrollContent.addView(d_a);

            LinearLayout.LayoutParams cho = new LinearLayout.LayoutParams(-1, -2);
            // 创建一个线性布局器
            LinearLayout ll = new LinearLayout(MCTestDoActivity.this);
            ll.setLayoutParams(cho);
            ll.setMinimumHeight(115);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setGravity(Gravity.CENTER_VERTICAL);
            d_a.addView(ll);

            final TextView choiceText = new TextView(MCTestDoActivity.this);
            choiceText.setText(option.value);
            choiceText.setBackgroundResource(R.drawable.test_choice_w);
            choiceText.setTextColor(themeColor);
            choiceText.setGravity(Gravity.CENTER);
            // The option's hashCode, boxed as an Integer, tags the badge. The tap handlers and
            // resetAnswers find it with findViewWithTag, which compares tags with equals, so the
            // tag must be distinct within a page or the first match in the tree is returned.
            choiceText.setTag(question.options.get(i).hashCode());
            // Single-choice and true/false types get the round badge and multiple choice the
            // square one; any other type keeps the test_choice_w background set above.
            if ((question.type).equalsIgnoreCase("danxuan") || (question.type).equalsIgnoreCase("panduan")) {
                choiceText.setBackgroundResource(R.drawable.test_radio_w);
            } else if ((question.type).equalsIgnoreCase("duoxuan")) {
                choiceText.setBackgroundResource(R.drawable.test_choice_w);
            }
            LinearLayout.LayoutParams choLayoutParams = new LinearLayout.LayoutParams(
                    DensityUtils.dipToPx(MCTestDoActivity.this, 20), DensityUtils.dipToPx(MCTestDoActivity.this, 20));
            choLayoutParams.setMargins(25, 12, 12, 12);
            choiceText.setLayoutParams(choLayoutParams);
            ll.addView(choiceText);

            TextView choiceTextview = new TextView(MCTestDoActivity.this);
            choiceTextview.setPadding(0, 30, 0, 30);
            choiceTextview.setText((question.options.get(i).text));
            choiceTextview.setTextSize(15);
            choiceTextview.setTextColor(Color.parseColor("#717171"));
            ll.addView(choiceTextview);
            LinearLayout.LayoutParams choTexLayoutParams = new LinearLayout.LayoutParams(-1, -2);
            choTexLayoutParams.leftMargin = 7;
            // The badge has not been measured yet, so getMeasuredWidth() returns 0 here and both
            // derived margins come out as 39 pixels.
            choTexLayoutParams.rightMargin = choiceText.getMeasuredWidth() + 39;
            choiceTextview.setLayoutParams(choTexLayoutParams);

            LinearLayout.LayoutParams splitlayoutParams_1 = new LinearLayout.LayoutParams(-1, 1);
            splitlayoutParams_1.setMargins((choiceText.getMeasuredWidth() + 39), 0, (choiceText.getMeasuredWidth() + 39), 0);
            View splitView_1 = new View(MCTestDoActivity.this);
            splitView_1.setBackgroundColor(Color.parseColor("#ffd0d6d9"));
            d_a.addView(splitView_1);
            splitView_1.setLayoutParams(splitlayoutParams_1);

            // Taps are wired only while answering; review mode instead marks the options the user
            // chose.
            if (!isComplete) {
                d_a.setOnClickListener(new ChoiceClickListener(i) {
                    @Override
                    public void onClick(View v) {
                        // Once the test is submitted, taps change nothing.
                        if (!isSubmitted) {
                            // For single-choice and true/false, the loop walks every option. The
                            // tapped one, given by getPosition() from the index passed to
                            // ChoiceClickListener, toggles; the rest are cleared and restyled
                            // through their tags. So at most one option is ever selected, and
                            // tapping the selected one leaves none.
                            if ((question.type).equalsIgnoreCase("danxuan") || (question.type).equalsIgnoreCase("panduan")) {
                                for (int i = 0; i < question.options.size(); i++) {
                                    if (getPosition() == i) {// 刚点击的选项
                                        if (option.selected) {
                                            option.selected = false;
                                            choiceText.setTextColor(themeColor);
                                            choiceText.setBackgroundResource(R.drawable.test_radio_w);
                                        } else {
                                            option.selected = true;
                                            choiceText.setTextColor(Color.parseColor("#ffffff"));
                                            choiceText.setBackgroundResource(R.drawable.test_radio_g);
                                        }
                                    } else {
                                        TextView choiceView = (TextView) rootlayout.findViewWithTag(question.options
                                                .get(i).hashCode());
                                        choiceView.setTextColor(themeColor);
                                        choiceView.setBackgroundResource(R.drawable.test_radio_w);
                                        question.options.get(i).selected = false;
                                    }
                                }
                            } else if ((question.type).equalsIgnoreCase("duoxuan")) {
                                // Multiple choice toggles only the tapped option; the others keep
                                // their state.
                                if (option.selected) {
                                    option.selected = false;
                                    choiceText.setTextColor(themeColor);
                                    choiceText.setBackgroundResource(R.drawable.test_choice_w);
                                } else {
                                    option.selected = true;
                                    choiceText.setTextColor(Color.parseColor("#ffffff"));
                                    choiceText.setBackgroundResource(R.drawable.test_choice_g);
                                }
                            }
                        }
                    }
                });
            } else {
                //  如果是显示答案，则标记用户所选中的选项
                String userAnswer = question.getUserAnswer();
                if (!TextUtils.isEmpty(userAnswer)) {
                    // Matching is by substring, like the concatenation collectAnswersAndSubmit
                    // builds: with values A to D and a stored answer "AC", options A and C are
                    // highlighted.
                    if (userAnswer.contains(option.value)) {
                        choiceText.setTextColor(Color.parseColor("#FFFFFF"));
                        if ((question.type).equalsIgnoreCase("danxuan") || (question.type).equalsIgnoreCase("panduan")) {
                            choiceText.setBackgroundResource(R.drawable.test_radio_g);
                        } else if ((question.type).equalsIgnoreCase("duoxuan")) {
                            choiceText.setBackgroundResource(R.drawable.test_choice_g);
                        }
                    }
                }
            }
        }

        return rootlayout;
    }

    /**
     * 提示是否退出答题的对话框
     *
     * @param hasUnanswered 是否有未做的题目
     */
    @SuppressWarnings("unused")
    private void showExitDialog(boolean hasUnanswered) {
        String message;
        // Only the wording differs; both variants close the page on confirm.
        if (hasUnanswered) {
            message = "你还有题目未做,是否退出?";
        } else {
            message = "当前自测还未提交，是否退出?";
        }

        exitDialog = new MessageDialog(MCTestDoActivity.this, MessageDialog.TYPE_PROMPT, message);
        exitDialog.setCancelable(false);
        exitDialog.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DO NOTHING
            }
        }, MessageDialog.BUTTON_CANCEL);
        // Confirming just finishes the activity, with no result set.
        exitDialog.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, MessageDialog.BUTTON_COMMIT);
        exitDialog.show();
    }

    /**
     * 显示交卷时有未完成的题目的弹出对话框
     */
    private void showUnfinishedDialog() {

        submitDialog = new MessageDialog(MCTestDoActivity.this, MessageDialog.TYPE_PROMPT, "还有题未做,是否提交?");
        submitDialog.setCancelable(false);
        submitDialog.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DO NOTHING
            }
        }, MessageDialog.BUTTON_CANCEL);
        // Confirming submits with the unanswered questions left blank.
        submitDialog.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubmittingDialog();
                collectAnswersAndSubmit();
            }
        }, MessageDialog.BUTTON_COMMIT);
        submitDialog.show();
    }

    /**
     * 试卷时间到，自动交卷
     */
    private void submitTest() {
        // Called from the countdown's onFinish; it skips the unanswered check.
        showSubmittingDialog();
        collectAnswersAndSubmit();
    }

    /**
     * 显示交卷的弹出对话框
     */
    private void showSubmittingDialog() {
        // A new loading dialog is created on each call, and dismissSubmittingDialog closes only
        // the latest one.
        loadingDialog = new MessageDialog(MCTestDoActivity.this, MessageDialog.TYPE_LOADING, "亲,你的试卷正在提交中,\n请耐心等待一下下~");
        loadingDialog.show();
    }

    /**
     * 关闭交卷的弹出对话框
     */
    private void dismissSubmittingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 检查是否有未做的题目；
     *
     * @return true--有未做的题目； false--都做完了
     */
    private boolean hasUnanswered() {
        // Returns true at the first question whose options have none selected. That is decided at
        // the question's last option, which also stops the outer loop. A question with no options
        // is never flagged. Example: with three questions and nothing selected on the second, it
        // returns true and firstUnansweredIndex becomes 1. adapter must already exist.
        boolean hasUnanswered = false;
        // 获取完成选择的题目
        ArrayList<MCTestQuesModel> questions = (ArrayList<MCTestQuesModel>) adapter.getQuestions();

        for (int i = 0; i < questions.size() && !hasUnanswered; i++) {
            boolean isQuesAnswered = false;//是否完成了一道题的选择
            ArrayList<AnsOption> mLists = questions.get(i).options;
            for (int j = 0; j < mLists.size(); j++) {
                if (mLists.get(j).selected) {//选中
                    isQuesAnswered = true;
                }
                // 判断是否做到最后一个选项；
                // 同时该试题isQuesAnswered为false：即第一次遍历到该试题的最后一个选项
                if (j == (mLists.size() - 1) && !isQuesAnswered) {
                    hasUnanswered = true;
                    firstUnansweredIndex = i;
                }
            }
        }

        return hasUnanswered;
    }

    /**
     * 搜集答案并提交
     */
    private void collectAnswersAndSubmit() {
        // Builds id:questionNo:answer entries joined by "|", where answer is the selected values
        // concatenated in option order. Example: question 11, number 1, with A and C selected, and
        // question 12, number 2, untouched, give "11:1:AC|12:2:".
        ArrayList<MCTestQuesModel> questions = (ArrayList<MCTestQuesModel>) adapter.getQuestions(); // 获取完成选择的题目
        StringBuilder sb = new StringBuilder();
        for (MCTestQuesModel question : questions) {
            ArrayList<AnsOption> ansList = question.options;
            String answer = "";
            for (int j = 0; j < ansList.size(); j++) {
                if (ansList.get(j).selected) {//选中
                    answer += ansList.get(j).value;
                } else {
                    answer += "";
                }
            }

            sb.append(question.id + ":");
            sb.append(question.questionNo + ":");
            sb.append(answer + "|");
        }

        // Drops the trailing separator; with no questions the string stays empty.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        submitAnswer(sb.toString());
    }

    private void submitAnswer(final String answers) {
        Logger.debug(TAG, answers);
        // The response goes to this inline listener, not to the activity's onLoaded.
        dataLoader.submitAnswers(testModel.getId(), answers, 0, new ListLoadListener() {

            @Override
            public void onLoaded(ApiResponse response, List mList) {
                // The loading dialog is closed before any outcome is handled.
                dismissSubmittingDialog();
                if (response.getResultCode() == ApiResult.ResultCodes.MC_RESULT_CODE_NETWORK_FAILURE) {
                    ToastUtil.show(MCTestDoActivity.this, "网络连接失败！");
                } else if (mList != null && mList.size() == 0) {
                    ToastUtil.show(MCTestDoActivity.this, "获取数据失败！");
                } else {
                    // 停止倒计时
                    if (testModel.getRemainingTime() > 0) {
                        // This is the same condition under which startCountDown created the
                        // helper, so countDownHelper is non-null here.
                        countDownHelper.cancel();
                    }

                    // The answer string is stored on the model, which is then passed to the result
                    // screen along with the response's extra info.
                    testModel.setAnswers(answers);
                    resultList = mList;
                    Intent intent = new Intent(MCTestDoActivity.this, MCTestResultActivity.class);
                    intent.putExtra("MCTestModel", testModel);
                    intent.putExtra("MCAdditionalData", (MCTestAdditionalData) response.getExtraInfo());

                    // The request code is 0; onActivityResult acts only on the result code.
                    startActivityForResult(intent, 0);
                }
            }
        }, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 200: pass the result on with the test id added, and close.
        if (resultCode == 200) {
            if (data != null) {
                data.putExtra("id", testModel.getId());
            }

            setResult(200, data);
            finish();
        } else if (resultCode == 202) { //查看答案
            // Code 202: stay on this page in submitted state and reveal the verdicts from
            // resultList.
            isSubmitted = true;
            showResult();
            if (data != null) {
                // Falls back to "0" when the extra has no score.
                scoreFromResult = data.getExtras().getString("scoreFromResult","0");
            }
        } else if (resultCode == 205) { // 重试
            // 恢复倒计时
            remainingTime = testModel.getRemainingTime();
            // Code 205, retry: the shown time goes back to the model's value, and the helper is
            // restarted only for timed tests, which is also when it was created; all selections
            // are then cleared.
            if (remainingTime > 0) {
                timeText.setText("倒计时: " + TimeFormatter.format(remainingTime));
                countDownHelper.start();
            }

            resetAnswers();
        }
    }

    private void resetAnswers() {
        // Clears each option's flag and restyles its badge, found through the same hashCode tag
        // set in createQuestionView. Index i in pageViews must still match question i.
        ArrayList<MCTestQuesModel> questions = (ArrayList<MCTestQuesModel>) adapter.getQuestions();
        for (int i = 0; i < questions.size(); i++)
            for (int j = 0; j < questions.get(i).options.size(); j++) {
                questions.get(i).options.get(j).selected = false;

                TextView choiceView = (TextView) pageViews.get(i).findViewWithTag(questions.get(i).options.get(j)
                        .hashCode());
                // 设置背景
                if ((questions.get(i).type).equalsIgnoreCase("danxuan") || (questions.get(i).type).equalsIgnoreCase("panduan")) {
                    choiceView.setBackgroundResource(R.drawable.test_radio_w);
                } else if ((questions.get(i).type).equalsIgnoreCase("duoxuan")) {
                    choiceView.setBackgroundResource(R.drawable.test_choice_w);
                }
                choiceView.setTextColor(themeColor);
            }

        // Returns to the first question without animation.
        viewPager.setCurrentItem(0, false);
    }

    /**
     * 显示答案
     */
    private void showResult() {
        bottomLayout.setVisibility(View.GONE);
        ArrayList<MCTestQuesModel> questions = (ArrayList<MCTestQuesModel>) adapter.getQuestions();
        for (int position = 0; position < questions.size(); position++) {
            View mView = pageViews.get(position);
            // Only the last page has the submit button, so it is looked up there alone.
            if (position + 1 == questions.size()) {
                mView.findViewById(R.id.bt_save).setVisibility(View.GONE);
            }

            // mView is the page root built in createQuestionView, so these sums equal the ids
            // assigned there.
            TextView tvAns = (TextView) mView.findViewById(mView.hashCode() + position + "tv_ans".hashCode());
            Log.d("get-id", "code:" + mView.hashCode() + position + "tv_ans".hashCode());
            LinearLayout w_p = (LinearLayout) mView.findViewById(mView.hashCode() + position);
            w_p.setVisibility(View.VISIBLE);
            TextView useranswer1 = (TextView) mView.findViewById(mView.hashCode() + position + "tv_par".hashCode());

            // Results are matched by 1-based question index. A page with no matching result shows
            // its panel, with the verdict and analysis left as they were.
            MCTestResultModel result = findResult(position + 1);
            if (result != null) {
                if (result.getStatus() == 1) {
                    tvAns.setTextColor(themeColor);
                    tvAns.setText("恭喜你,答对了!");
                    tvAns.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.test_key_g), null, null, null);
                } else {
                    tvAns.setText("很遗憾,答错了!标准答案 : " + result.getStandardAnswer());
                    tvAns.setTextColor(Color.parseColor("#D94D4D"));
                    tvAns.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.test_key_r), null, null, null);
                }

                if ((result.getAnalysis() != null && !(result.getAnalysis()).equals(""))) {// 解析
                    useranswer1.setText(result.getAnalysis());
                } else {
                    useranswer1.setText("暂无答案解析");
                }
            }
        }
        viewPager.setCurrentItem(0, false);
    }

    /**
     * 根据问题的索引取出相对应的题目
     */
    private MCTestResultModel findResult(int index) {
        // A linear scan that returns the first result with the given index, or null when there are
        // no results or no match.
        MCTestResultModel result = null;
        if (resultList != null) {
            for (int i = 0; i < resultList.size(); i++) {
                MCTestResultModel modle = (MCTestResultModel) resultList.get(i);
                if (modle.getQuestionIndex() == index) {
                    result = modle;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Serves the prebuilt views in pageViews and keeps the question list for the activity's own
     * lookups.
     */
    private class QuestionPagerAdapter extends PagerAdapter {
        List questions;

        public QuestionPagerAdapter(List questions) {
            this.questions = questions;
        }

        public List getQuestions() {
            return questions;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing only detaches the view; it stays in pageViews, and instantiateItem adds it
            // again.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }
    }
}
