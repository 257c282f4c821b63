/*
 * Shows one course's details and lets the signed-in user enroll in it or, once enrolled, open it.
 * onCreate binds the views first, then initData reads the serialized Course from the launching
 * intent, sizes the cover image and asks CourseLogic for the course detail. The detail comes back
 * through onLoaded, which fills the text fields and rebuilds the teacher list. The tag "IN" on
 * choiceCourseText works as the shared enrolled flag: the enroll callback in onClick sets it, and
 * both the click handler and the back button read it to decide whether to open the course and
 * return its id with RESULT_OK.
 */
package com.zaldevo.imooc.ui.mymooc;

import static com.zaldevo.base.model.ApiResult.ResultCodes.MC_RESULT_CODE_EMPTY;
import static com.zaldevo.base.model.ApiResult.ResultCodes.MC_RESULT_CODE_FAILURE;
import static com.zaldevo.base.model.ApiResult.ResultCodes.MC_RESULT_CODE_NETWORK_FAILURE;
import static com.zaldevo.base.model.ApiResult.ResultCodes.MC_RESULT_CODE_SUCCESS;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.asyncimage.BitmapProcessor;
import com.zaldevo.base.asyncimage.DisplayOptions.DisplayMode;
import com.zaldevo.base.asyncimage.ImageLoader;
import com.zaldevo.base.asyncimage.MCImageView;
import com.zaldevo.base.image.BitmapUtils;
import com.zaldevo.imooc.logic.callback.CourseLogic;
import com.zaldevo.imooc.logic.callback.CourseLogicImpl;
import com.zaldevo.imooc.logic.callback.ListLoadListener;
import com.zaldevo.imooc.logic.config.AppConstants;
import com.zaldevo.imooc.logic.login.LoginRouter;
import com.zaldevo.imooc.logic.model.ApiResponse;
import com.zaldevo.imooc.logic.model.Course;
import com.zaldevo.imooc.logic.model.CourseDetail;
import com.zaldevo.imooc.logic.model.UserModel;
import com.zaldevo.imooc.logic.util.EventLogger;
import com.zaldevo.imooc.ui.base.BaseActivity;
import com.jalnorio.taiji.ui.course.ShowMoocActivity;
import com.zaldevo.imooc.ui.showmooc.TeacherLayout;
import com.zaldevo.imooc.ui.view.BaseTitleView;
import com.zaldevo.imooc.ui.view.MCHeadImageView;
import com.zaldevo.uikit.dialog.LoadingDialog;
import com.zaldevo.uikit.screen.ScreenUtils;
import com.jalnorio.common.util.ToastUtil;

import java.util.List;

public class ChoiceCourseActivity extends BaseActivity implements View.OnClickListener,ListLoadListener{
	private RelativeLayout choiceCourseLayout;
	private LinearLayout teacherLayout;
	private CourseLogic courseService;
	private TextView courseInfo,noInfo;
	private Animation loadingAnim;
	private Dialog loadingDialog;
	private TextView courseName,mainTeacher,timeCredit;
	private RelativeLayout contentLayout;
	private MCImageView courseImage;
	private TextView startTime,choiceCount,targetInfo,choiceCourseText;
	/**
	 * Comes from the launching intent under the key "course"; initData and every later method
	 * dereference it without a null check, so the caller must supply it.
	 */
	private Course course;
	private BaseTitleView titleView;
	private BroadcastReceiver receiver;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.course_choice_layout);
        // initViews must run before initData and setListeners, since both use the views it looks
        // up.
        initViews();
        initData();
        setListeners();
	}
	/**
	 * The back arrow returns RESULT_OK with the course id only when choiceCourseText is tagged
	 * "IN"; otherwise it finishes without setting a result.
	 */
	private void setListeners() {
		choiceCourseLayout.setOnClickListener(this);
		titleView.findViewById(R.id.left_img).setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		if("IN".equals(choiceCourseText.getTag())){
        			Intent intent = new Intent();
        		    Bundle bundle = new Bundle();
					bundle.putString("courseId", course.getId());
					intent.putExtras(bundle);
        			setResult(Activity.RESULT_OK,intent);
        		}
        		finish();
        	}
        });
	}
	private void initData() {
		course = (Course) this.getIntent().getSerializableExtra("course");
		courseService=new CourseLogicImpl();
		String userId=EventLogger.getValue(AppConstants.USER_ID, ChoiceCourseActivity.this).toString();
		// This activity is the ListLoadListener here, so the detail arrives in onLoaded below.
		courseService.loadCourseDetail(userId, course.getId(),this,this);
		ViewGroup.LayoutParams clp = courseImage.getLayoutParams();
		// The width is scaled from COURSE_IMAGE_WIDTH for this screen, and ScreenUtils derives the
		// height from that width.
		clp.width = ScreenUtils.getInstance(this).scaleWidth(AppConstants.COURSE_IMAGE_WIDTH);
		clp.height = ScreenUtils.getInstance(this).heightForWidth(clp.width);
		courseImage.setLayoutParams(clp);
		ViewGroup.LayoutParams flp = contentLayout.getLayoutParams();
		// contentLayout takes exactly the image's size, so whatever it contains lines up with the
		// cover.
		flp.width = clp.width;
		flp.height = clp.height;
		contentLayout.setLayoutParams(flp);
		
		// Both course-changed and course-updated broadcasts trigger the same detail reload.
		receiver = new BroadcastReceiver(){

			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals(AppConstants.ACTION_COURSE_CHANGED)){
					refreshCourse();
				}else if(intent.getAction().equals(AppConstants.ACTION_COURSE_UPDATED)){
					refreshCourse();
				}
			}
		};
		// Raises courseName above its siblings, then re-lays out and redraws contentLayout after
		// its size change.
		courseName.bringToFront();
		contentLayout.requestLayout();
		contentLayout.invalidate();
	}
	/**
	 * Sends the same request as initData. onLoaded clears teacherLayout before adding rows, so
	 * reloading does not duplicate teachers.
	 */
	protected void refreshCourse() {
		String userId=EventLogger.getValue(AppConstants.USER_ID, ChoiceCourseActivity.this).toString();
		courseService.loadCourseDetail(userId, course.getId(),ChoiceCourseActivity.this,ChoiceCourseActivity.this);
	}
	private void initViews() {
		choiceCourseLayout = (RelativeLayout) this.findViewById(R.id.choice_course);
		teacherLayout = (LinearLayout) this.findViewById(R.id.teacher_layout);
		courseInfo = (TextView) this.findViewById(R.id.course_info);
		noInfo = (TextView) this.findViewById(R.id.no_info);
		loadingAnim =  AnimationUtils.loadAnimation(this, R.anim.dialog_loading_anim);
		courseName = (TextView) this.findViewById(R.id.name);
		mainTeacher = (TextView) this.findViewById(R.id.main_teacher);
		timeCredit = (TextView) this.findViewById(R.id.time_credit);
		contentLayout = (RelativeLayout) this.findViewById(R.id.content_layout);
		courseImage = (MCImageView) this.findViewById(R.id.image);
		startTime = (TextView) this.findViewById(R.id.start_time);
		choiceCount = (TextView) this.findViewById(R.id.choice_count);
		targetInfo = (TextView) this.findViewById(R.id.target_info);
		choiceCourseText = (TextView) this.findViewById(R.id.choice_course_text);
		titleView = (BaseTitleView) findViewById(R.id.rl_titile);
	}
	public void onClick(View v) {
		if(v.getId() == R.id.choice_course){
			String userId=EventLogger.getValue(AppConstants.USER_ID, ChoiceCourseActivity.this).toString();
			// An empty user id sends the user to login and closes this screen.
			if(!TextUtils.isEmpty(userId)){
				// If already enrolled, this opens the course screen with request code 10, then
				// sets RESULT_OK with the course id and finishes this activity.
				if("IN".equals(choiceCourseText.getTag())){
					Intent intent = new Intent(ChoiceCourseActivity.this,ShowMoocActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("course", course);
					intent.putExtras(bundle);
					ChoiceCourseActivity.this.startActivityForResult(intent, 10);
					
					Intent resultIntent = new Intent();
					Bundle resultBundle = new Bundle();
					resultBundle.putString("courseId", course.getId());
					resultIntent.putExtras(resultBundle);
					ChoiceCourseActivity.this.setResult(ChoiceCourseActivity.this.RESULT_OK, resultIntent);   
					ChoiceCourseActivity.this.finish();
					
				}else{
					// The dialog is created before the request and shown right after chooseCourse
					// returns. The callback dismisses it only if it is showing.
					loadingDialog = LoadingDialog.create(this, getString(R.string.choice_dialog_loading), R.drawable.dialog_loading,loadingAnim);
					courseService.chooseCourse(course.getId(), new ListLoadListener(){

						public void onLoaded(ApiResponse result, List results) {
							// Success marks the course as enrolled by changing the text and
							// setting the "IN" tag. Network failure and general failure each show
							// a toast. Any other code shows nothing but still reaches the dismiss
							// step.
							if (MC_RESULT_CODE_SUCCESS ==result.getResultCode()) {
								choiceCourseText.setText("进入课程");
								choiceCourseText.setTag("IN");
								ToastUtil.show(ChoiceCourseActivity.this,getString(R.string.choice_course_success));
							}else if(MC_RESULT_CODE_NETWORK_FAILURE==result.getResultCode()){
								ToastUtil.show(ChoiceCourseActivity.this,getResources().getString(R.string.download_nonetwork_label));
							}else if(MC_RESULT_CODE_FAILURE==result.getResultCode()){
								ToastUtil.show(ChoiceCourseActivity.this,getResources().getString(R.string.choice_course_error));
								
							}
							if (loadingDialog != null && loadingDialog.isShowing())
		    				{
								loadingDialog.dismiss();
		    				}
						}
					}, ChoiceCourseActivity.this);
					loadingDialog.show();
				}
			}else{
				LoginRouter.getInstance().toLogin(this,this);
				this.finish();
			}
			
		}
	}
	
	/**
	 * Views are filled only when the result code is success. The first element of results must be
	 * a CourseDetail; anything else returns without changing the screen.
	 */
	public void onLoaded(ApiResponse result, List results) {
		CourseDetail courseDetail = null;
		int width = 0;
		int height = 0;
		if (result.getResultCode()==MC_RESULT_CODE_SUCCESS) {
			Object o = results.get(0);
			if(o instanceof CourseDetail){
				courseDetail = (CourseDetail)o;
			}else{
				return;
			}
			if(courseDetail==null){
				return;
			}
			try {
				// Teacher avatars are square: the width is scaled from TEACHER_PIC_SIZE and the
				// height copies it. These same values are later passed to each avatar's loadImage.
				width = ScreenUtils.getInstance(this).scaleWidth(AppConstants.TEACHER_PIC_SIZE);
				height = width;
				ViewGroup.LayoutParams lp = noInfo.getLayoutParams();
				// The placeholder text gets one avatar's height, so it takes the same space as a
				// single teacher row.
				lp.height = width;
				noInfo.setLayoutParams(lp);
				// Clears rows from an earlier load before the loop below adds new ones.
				if(teacherLayout.getChildCount()>0){
					teacherLayout.removeAllViews();
				}
				// If getTeachers returns null, the exception goes to the catch, which hides the
				// teacher list and shows the placeholder.
				if(courseDetail.getTeachers().size()==0){
					noInfo.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				teacherLayout.setVisibility(View.GONE);
				noInfo.setVisibility(View.VISIBLE);
			}
			ViewGroup.LayoutParams param = courseImage.getLayoutParams();
			// The cover is loaded at the size set in initData, in circular display mode.
			courseImage.loadImage(course.getImageUrl(), ImageLoader.getInstance().getImageCache(), param.width, param.height,false,DisplayMode.CICLE_IMAGE,null);
			courseName.setText(course.getName());
			// The introduction and the target text are rendered as HTML.
			courseInfo.setText(Html.fromHtml(courseDetail.getIntroduction()));
			// Null fields are replaced with "" so the formatted labels do not show "null".
			mainTeacher.setText(getString(R.string.course_main_teacher_label, courseDetail.getMainTeacher()==null?"":courseDetail.getMainTeacher()));
			timeCredit.setText(getString(R.string.course_time_credit_label, "10      ",courseDetail.getCredit()==null?"":courseDetail.getCredit()));
			startTime.setText(getString(R.string.course_start_date_label, courseDetail.getStartDate()==null?"":courseDetail.getStartDate()));
			choiceCount.setText(getString(R.string.course_choice_count_label, courseDetail.getChoiceCount()));
			targetInfo.setText(Html.fromHtml(courseDetail.getTarget()));
			choiceCourseLayout.setVisibility(View.VISIBLE);
			
		}
		// courseDetail is non-null only if the success branch parsed it, so teacher rows are built
		// only after a successful load.
		if(result.getResultCode()!=MC_RESULT_CODE_EMPTY&&courseDetail!=null){
			try{
				if(courseDetail.getTeachers()!=null){
					for (int i = 0; i < courseDetail.getTeachers().size(); i++) {
						// Each teacher gets a new TeacherLayout row. Its avatar is sized square,
						// labelled with the name and description, and loaded with a processor that
						// rounds the bitmap in CICLE_IMAGE mode.
						final UserModel teacher = (UserModel) courseDetail.getTeachers().get(i);
						TeacherLayout layout = new TeacherLayout(this);
						MCHeadImageView teacherPic = (MCHeadImageView) layout.findViewById(R.id.teacher_pic);
						teacherPic.setOnClickListener(null);
						ViewGroup.LayoutParams lp  = teacherPic.getLayoutParams();
						lp.width = ScreenUtils.getInstance(this).scaleWidth(AppConstants.TEACHER_PIC_SIZE);
						lp.height = lp.width;
						teacherPic.setLayoutParams(lp);
						TextView teacherInfo = (TextView) layout.findViewById(R.id.teacher_info);
						TextView teacherName = (TextView) layout.findViewById(R.id.teacher_name);
						View bottomLine = (View) layout.findViewById(R.id.bottom_line);
						teacherPic.setMCUserModel(teacher);
						teacherName.setText(teacher.getName());
						teacherInfo.setText(teacher.getDescription()==null?"":teacher.getDescription());
						teacherPic.loadImage(teacher.getImageUrl(), ImageLoader.getInstance().getImageCache(), width, height,true,DisplayMode.CICLE_IMAGE,new BitmapProcessor() {
							
							public Bitmap resizeBitmap(Bitmap input, int width, int height) {
								return null;
							}
							
							public Bitmap processBitmap(Bitmap input, DisplayMode mode) {
								if(DisplayMode.CICLE_IMAGE==mode){
									return BitmapUtils.toRoundBitmap(input);
								}
								return input;
							}
						});
						// The last row hides its divider; for example, with 3 teachers only the
						// row at i == 2 has no bottom line.
						if(i == courseDetail.getTeachers().size()-1){
							bottomLine.setVisibility(View.GONE);
						}
						teacherLayout.addView(layout);
						// Once any row is added, the "no info" placeholder is hidden.
						noInfo.setVisibility(View.GONE);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				teacherLayout.setVisibility(View.GONE);
				noInfo.setVisibility(View.VISIBLE);
			}
		}
	
	}
    
}
