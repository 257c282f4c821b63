/*
 * Feedback form: it validates the typed suggestion and contact, shows a sending dialog, and
 * submits both through AddressAndRecordService, with this activity as the ListLoadListener that
 * receives the reply. onLoaded closes the sending dialog and then either finishes on success or
 * shows a failure toast. EventTracker and ActivityTracker are notified on each resume and pause.
 */
package com.jalnorio.taiji.ui.more;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.util.ActivityTracker;
import com.zaldevo.base.event.EventTracker;
import com.zaldevo.base.model.ApiResult;
import com.zaldevo.imooc.logic.callback.AddressAndRecordService;
import com.zaldevo.imooc.logic.callback.AddressAndRecordServiceImpl;
import com.zaldevo.imooc.logic.callback.ListLoadListener;
import com.zaldevo.imooc.logic.config.AppConstants;
import com.zaldevo.imooc.logic.util.EventLogger;
import com.zaldevo.imooc.logic.model.ApiResponse;
import com.zaldevo.imooc.logic.util.ContactValidator;
import com.zaldevo.imooc.ui.base.BaseActivity;
import com.zaldevo.uikit.dialog.LoadingDialog;
import com.jalnorio.common.util.ToastUtil;

import java.util.List;

/**
 * 意见反馈界面
 */
public class SuggestActivity extends BaseActivity implements View.OnClickListener, ListLoadListener {
    private ImageView backImage;
    private EditText contactEdit;
    private String contact;
    private EditText contentEdit;
    private String content;
	private LoadingDialog loadingDialogHelper;
	private Dialog confirmDialog;
	private Dialog resultDialog;
	private Dialog sendingDialog;
	private Animation loadingAnim;
	private Context context;
	private AddressAndRecordService recordService;
	/**
	 * Starts as DEFAULT_USER_ID and is replaced in onCreate when EventLogger holds a KEY_USER_ID
	 * value.
	 */
	private String userId = AppConstants.DEFAULT_USER_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suggest_layout);
		context = this;
        backImage = (ImageView) findViewById(R.id.back);
        backImage.setOnClickListener(this);
        findViewById(R.id.send).setOnClickListener(this);
        contentEdit = (EditText) findViewById(R.id.content);
        contactEdit = (EditText) findViewById(R.id.contact_content);
		recordService = new AddressAndRecordServiceImpl();
		loadingDialogHelper = new LoadingDialog();
		loadingAnim = AnimationUtils.loadAnimation(context, R.anim.dialog_loading_anim);
		// Any exception here, including one from a missing value, is swallowed, and userId keeps
		// its default.
		try {
			userId = EventLogger.getValue(AppConstants.KEY_USER_ID, this).toString();
		} catch (Exception e) {
		}

    }

	@Override
	public void onLoaded(ApiResponse response, List list) {
		// The sending dialog is closed first, whatever the result code.
		if(sendingDialog!=null&&sendingDialog.isShowing()){
			sendingDialog.dismiss();
		}
		// Result codes are tested before isServerError, so a response whose code is success, empty
		// or failure never reaches the server-error branch. An empty result closes the dialog and
		// leaves the form open with no message.
		if (response.getResultCode() == ApiResult.ResultCodes.MC_RESULT_CODE_SUCCESS) {
			Toast.makeText(context, context.getResources().getString(R.string.suggest_success), Toast.LENGTH_LONG).show();
			// Only a successful submit closes the screen; on failure the typed text stays for
			// another try.
			finish();
		}else if (response.getResultCode() == ApiResult.ResultCodes.MC_RESULT_CODE_EMPTY)
		{

		} else if (response.getResultCode() == ApiResult.ResultCodes.MC_RESULT_CODE_FAILURE) {
			Toast.makeText(context, context.getResources().getString(R.string.suggest_fail), Toast.LENGTH_LONG).show();
		} else if (response.isServerError()) {
			Toast.makeText(context, context.getResources().getString(R.string.suggest_fail), Toast.LENGTH_LONG).show();
		} else {
			response.getErrorCode();
		}
	}

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.send) {
            contact = contactEdit.getText().toString();
            content = contentEdit.getText().toString();
            // Checks run in order and only the first failure shows its tip: empty content, content
            // over 400 characters, empty contact, then a contact that is not an email, phone
            // number or QQ number. For example, 401 characters of content with an empty contact
            // shows only the too-long tip.
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(context, R.string.suggest_tip_null,
                        Toast.LENGTH_LONG).show();
            } else if (content.length() > 400) {
                Toast.makeText(context, R.string.suggest_tip_long,
                        Toast.LENGTH_LONG).show();
            } else if (TextUtils.isEmpty(contact)) {
                Toast.makeText(context, R.string.contact_tip_null,
                		             Toast.LENGTH_LONG).show();
            } else if (ContactValidator.isEmail(contact) == true
                    || ContactValidator.isPhoneNumber(contact) == true
                    || ContactValidator.isQqNumber(contact) == true) {
				// The sending dialog is kept in a field so that onLoaded can dismiss it.
				sendingDialog = LoadingDialog.create(context, context.getString(R.string.dialog_sendding), R.drawable.dialog_loading, loadingAnim);
                sendingDialog.show();
				// This activity is passed both as the context and as the listener whose onLoaded
				// receives the reply; the text is read again from the fields at this point.
				recordService.submitSuggestion(contentEdit.getText().toString(), contactEdit.getText().toString(), this, this);
            } else {
                ToastUtil.show(this, getResources().getString(R.string.contact_error));
            }

		}
    }

    @Override
    public void onPause() {
		super.onPause();
        EventTracker.trackStop(this);
		ActivityTracker.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
		EventTracker.trackStart(this);
		ActivityTracker.onResume(this);
    }

}
