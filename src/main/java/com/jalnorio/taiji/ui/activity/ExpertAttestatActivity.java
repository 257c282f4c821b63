/*
 * Shows the user's expert certification state. onCreate binds the views and opens the "tongg"
 * preferences, then loadAuditData asks VideoApi for the records. A successful reply's "data" array
 * is parsed into AttestVideoInfo objects and posted as message 102 to the handler, which sorts
 * them by status and picks the panel or hint to show. The handler also stages "expert" as 1 when
 * any record came back and 0 for an empty list, so prefsEditor must exist before the reply
 * arrives.
 */
package com.jalnorio.taiji.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.model.AttestVideoInfo;
import com.jalnorio.taiji.net.ResultCallback;
import com.jalnorio.taiji.net.manager.VideoApi;
import com.jalnorio.taiji.ui.video.MyVideoActivity;
import com.jalnorio.common.util.Logger;
import com.zaldevo.base.model.ApiResult;
import com.zaldevo.imooc.logic.model.ApiResponse;
import com.jalnorio.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专业认证
 * @ClassName: ExpertAttestatActivity
 *
 */
public class ExpertAttestatActivity extends TaijiBaseActivity implements android.view.View.OnClickListener{

	private static String logTag = "ExpertAttestatActivity";

	private TextView videoNameView;//视频名称
	private TextView attestatResultView;//认证结果
	private TextView teacherAppraiseView;//老师评价
	private TextView authentContentView;//认证内容
	private TextView notAuditHintView;//暂未开放提示
	private Button goAuditButton;//去认证
	
	private ImageView backButton ,resultIcon;//返回
	private TextView titleLabel;
	private RelativeLayout auditLayout;//认证框
	
	private ProgressBar loadingBar;
	
	private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    
    
	/**
	 * These four fields hold the record on screen; the handler overwrites them while scanning, so
	 * after the loops they describe the last passed record, or the last record of any status when
	 * none passed.
	 */
	String authentContent;//认证内容
	String teacherAppraise;//老师评价
	String attestatResult;//认证结果
	String videoName;//视频名称
	
	private VideoApi service;
	
	List<AttestVideoInfo> auditList;
    
    /**
     * The handler is created with the activity on the main thread, so messages posted from the
     * network callback are handled where the views may be touched; only code 102 is acted on.
     */
    private Handler handler = new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		switch (msg.what) {
			case 102:// 加载数据结束（成功）
				auditList = (List<AttestVideoInfo>) msg.obj;
				// Branch order sets precedence: the pending hint is applied first and a passed
				// record then overrides it, so one pending plus one passed record shows the passed
				// panel. The rejected hint appears only when both of those lists are empty.
				if(auditList.size() > 0){
					List<AttestVideoInfo> passList = new ArrayList<AttestVideoInfo>();//已审核记录列表
					List<AttestVideoInfo> uncheckList = new ArrayList<AttestVideoInfo>();//待审核记录列表
					List<AttestVideoInfo> refuseList = new ArrayList<AttestVideoInfo>();//拒绝审核记录列表
					loadingBar.setVisibility(View.INVISIBLE);
					for(AttestVideoInfo attest:auditList){
						authentContent = attest.getAttestType();
						teacherAppraise = attest.getRemark();
						attestatResult = attest.getStatus();
						videoName = attest.getVideoType();
						// A status matching none of the three strings lands in no list; such a
						// record still counts as a non-empty result and sets "expert" to 1 while
						// only the loading bar changes.
						if("已审核".equals(attestatResult)){
							passList.add(attest);
						}
						if("待审核".equals(attestatResult)){
							uncheckList.add(attest);
						}
						if("已驳回".equals(attestatResult)){
							refuseList.add(attest);
						}

					}
					if(uncheckList.size() > 0){
						auditLayout.setVisibility(View.GONE);
						notAuditHintView.setVisibility(View.VISIBLE);
						notAuditHintView.setText("视频正在审核中，请耐心等待！");
						goAuditButton.setVisibility(View.INVISIBLE);
					}
					if(passList.size() > 0){
						// The fields end up holding the last passed record, and that record is what
						// the panel shows.
						for (AttestVideoInfo attestVideoInfo : passList) {
							authentContent = attestVideoInfo.getAttestType();
							teacherAppraise = attestVideoInfo.getRemark();
							attestatResult = attestVideoInfo.getStatus();
							videoName = attestVideoInfo.getVideoType();
						}
						auditLayout.setVisibility(View.VISIBLE);
						notAuditHintView.setVisibility(View.INVISIBLE);
						goAuditButton.setVisibility(View.INVISIBLE);
						// TextUtils.isEmpty treats null and "" alike, so a record missing its type
						// or remark shows "无" instead of a blank field.
						if(TextUtils.isEmpty(authentContent)){
							authentContentView.setText("无");
						}else{
							authentContentView.setText(authentContent);
						}
						if(TextUtils.isEmpty(teacherAppraise)){
							teacherAppraiseView.setText("无");
						}else{
							teacherAppraiseView.setText(teacherAppraise);
						}
						resultIcon.setVisibility(View.VISIBLE);
						attestatResultView.setText(attestatResult);
						videoNameView.setText(videoName);
					}
					if((uncheckList.size() == 0) && (passList.size() == 0)){
						if(refuseList.size() > 0){
							auditLayout.setVisibility(View.GONE);
							notAuditHintView.setVisibility(View.VISIBLE);
							notAuditHintView.setText("暂未开放！");
							goAuditButton.setVisibility(View.INVISIBLE);
						}
					}
					// putInt only stages the value; the commit after the if/else writes whichever
					// flag was staged.
					prefsEditor.putInt("expert", 1);
				}else{
					auditLayout.setVisibility(View.GONE);
					notAuditHintView.setVisibility(View.VISIBLE);
					notAuditHintView.setText("暂未开放！");
					goAuditButton.setVisibility(View.INVISIBLE);
					loadingBar.setVisibility(View.INVISIBLE);
					prefsEditor.putInt("expert", 0);
				}
				prefsEditor.commit();
				break;
    		}
    		
    	}
    };
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.expert_attestat_layout);
		initViews();
	}

	/**
	 * VideoApi and the preferences editor are created before loadAuditData so the callback and the
	 * handler find them set.
	 */
	private void initViews(){
		service = new VideoApi();
		backButton = (ImageView) findViewById(R.id.back);
		resultIcon = (ImageView) findViewById(R.id.imageView1);
		titleLabel = (TextView) findViewById(R.id.title_label);
		auditLayout = (RelativeLayout) findViewById(R.id.audit_layout);
		titleLabel.setText(getResources().getString(R.string.audit_title));
		videoNameView = (TextView) findViewById(R.id.video_name);
		attestatResultView = (TextView) findViewById(R.id.attestat_result);
		teacherAppraiseView = (TextView) findViewById(R.id.teacher_appraise);
		authentContentView = (TextView) findViewById(R.id.authent_content);
		notAuditHintView = (TextView) findViewById(R.id.not_audit_hint);
		goAuditButton = (Button) findViewById(R.id.go_audit);
		loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
		loadingBar.setVisibility(View.VISIBLE);
		
		prefs = getSharedPreferences("tongg", MODE_PRIVATE);
        prefsEditor = prefs.edit();
		
        backButton.setOnClickListener(this);
        goAuditButton.setOnClickListener(this);
        
        loadAuditData();
		
	}

	@Override
	public void onClick(View arg0) {
		// go_audit opens MyVideoActivity and finishes this screen, so going back from there does
		// not return here.
		switch (arg0.getId()) {
		case R.id.back:
		finish();
		break;
		case R.id.go_audit:
			Intent intent = new Intent(this, MyVideoActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		
	}
	
	private void loadAuditData(){
		service.getCheckPassInfo(new ResultCallback() {
			
			@Override
			public void onResult(ApiResponse response , JSONObject json) {
				// Only a success code with a non-null body posts message 102; network failure and
				// generic failure each show a toast, and any other code does nothing.
				if (response.getResultCode() == ApiResult.ResultCodes.MC_RESULT_CODE_SUCCESS) {
					List<AttestVideoInfo> records = new ArrayList<AttestVideoInfo>();
					if (json != null) {
						try {
							Logger.log(logTag,
									logTag + "jsonData"
											+ json);
							// A missing or non-array "data" key throws JSONException, which is
							// printed, and no message is posted, so the views stay as they were.
							JSONArray data = json.getJSONArray("data");
							for (int i = 0; i < data.length(); i++) {
								records.add((AttestVideoInfo) new AttestVideoInfo().parse(data.getJSONObject(i)));
							}
							handler.sendMessage(handler.obtainMessage(
									102,
									records));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						// A success code with a null body only hides the loading bar; no
						// preference is written.
						loadingBar.setVisibility(View.INVISIBLE);
					}
				} else if (ApiResult.ResultCodes.MC_RESULT_CODE_NETWORK_FAILURE == response.getResultCode()) {
					ToastUtil
							.show(ExpertAttestatActivity.this,
									ExpertAttestatActivity.this
											.getResources()
											.getString(
													R.string.download_nonetwork_label));
				} else if (ApiResult.ResultCodes.MC_RESULT_CODE_FAILURE == response.getResultCode()) {
					ToastUtil
							.show(ExpertAttestatActivity.this,
									ExpertAttestatActivity.this
											.getResources()
											.getString(
													R.string.net_request_error));
				}
				
			}
		});
	}
	
}
