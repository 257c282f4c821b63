/*
 * Registration screen that opens with a bottom agreement dialog and then validates the form when
 * the submit button is clicked. onCreate inflates the layout, binds the fields and the click
 * listener, and shows the dialog. Declining the dialog closes the screen. On submit, the account,
 * nickname, password and confirmation are checked in a fixed order, and the first failure is shown
 * as a toast. Valid input goes to the user service's register call when the network is available.
 * The button is disabled while the request runs. On success, LoginHelper logs in with the same
 * account and password. On failure, an error message is chosen from the result code and the button
 * is enabled again.
 */
package com.jalnorio.taiji.ui.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnorio.taiji.R;
import com.zaldevo.base.event.EventTracker;
import com.jalnorio.taiji.ui.view.PolicyLinkSpan;
import com.zaldevo.base.net.NetworkHelper;
import com.zaldevo.base.model.ApiResult;
import com.zaldevo.base.types.ClientTypes;
import com.zaldevo.imooc.logic.callback.ListLoadListener;
import com.zaldevo.imooc.logic.callback.UserService;
import com.jalnorio.taiji.util.DeviceUtil;
import com.zaldevo.imooc.logic.model.ApiResponse;
import com.zaldevo.imooc.logic.util.ClickGuard;
import com.zaldevo.imooc.logic.util.WebViewHelper;
import com.zaldevo.imooc.ui.base.BaseActivity;
import com.zaldevo.uikit.dialog.LoadingDialog;
import com.zaldevo.uikit.screen.ScreenUtils;
import com.jalnorio.common.util.ToastUtil;

import java.util.List;
import java.util.regex.Pattern;

public class NewRegisterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to this activity in onCreate; click handlers and callbacks use it for toasts, resources
     * and the service calls.
     */
    private Context context;

    private EditText nicknameEdit, emailEdit;
    private EditText passwordEdit, passwordConfirmEdit;

    private Button registerButton;

    /**
     * A new loading dialog is created on each submission and dismissed in the register callback.
     */
    private Dialog loadingDialog;
    private Dialog agreementDialog;

    // Accepts a username starting with letters, an e-mail address or an 11-digit phone number
    private boolean isValidAccount(String account) {
        // One or more letters followed by 3 to 15 letters, digits or underscores, so the minimum
        // length is 4: for "ab12", "a" takes the letter part and "b12" fills the three-character
        // tail. The letter prefix has no upper bound.
        Pattern p1 = Pattern.compile("^[a-zA-Z]+[a-zA-Z_0-9]{3,15}$",
                Pattern.CASE_INSENSITIVE);
        Pattern p2 = Pattern.compile("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
        // Exactly 11 digits; "1234567890" has 10 and fails.
        Pattern p3 = Pattern.compile("^[0-9]{11}$");
        return p1.matcher(account).matches() || p2.matcher(account).matches() || p3.matcher(account).matches();
    }

    /**
     * Allows only letters, digits and underscore, 6 to 16 characters long. onClick checks the
     * length first, so a failure here means a character outside that set.
     */
    private boolean isValidPassword(String password) {
        Pattern p = Pattern.compile("^[a-zA-Z0-9_]{6,16}$");
        return p.matcher(password).matches();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.over:
                // Clicks that ClickGuard reports as fast double clicks are ignored, so a quick
                // second tap does not send a second request.
                if (!ClickGuard.isFastDoubleClick()) {
                    final String nickname = nicknameEdit.getText().toString();
                    // The email field holds the account name, which may be a username, an e-mail
                    // address or a phone number.
                    final String email = emailEdit.getText().toString();
                    final String password = passwordEdit.getText().toString();
                    final String password_confirm = passwordConfirmEdit.getText().toString();

                    // 不能为空，不能包含中文

                    if (TextUtils.isEmpty(email)) {
                        ToastUtil.show(context, "用户名不能为空！");
                    } else if (email.length() < 4) {
                        ToastUtil.show(context, "用户名不能少于4位！");
                    } else if (!isValidAccount(email)) {
                        ToastUtil.show(context, this.context.getResources().getString(R.string.username_error));
                    } else if (TextUtils.isEmpty(nickname)) {
                        ToastUtil.show(context, "昵称不能为空！");
                    } else if (nickname.length() > 12) {
                        ToastUtil.show(context, "昵称太长了！");
                    } else if (TextUtils.isEmpty(password)) {
                        ToastUtil.show(context, "密码不能为空！");
                    } else if (password.length() < 6 || password.length() > 16) {
                        ToastUtil.show(context, this.context.getResources().getString(R.string.pwd_error_tip));
                    } else if (!isValidPassword(password)) {
                        ToastUtil.show(context, this.context.getResources().getString(R.string.password_error));
                    } else if (!password_confirm.equals(password)) {
                        ToastUtil.show(context, "两次密码不一致！");
                    } else {
                        // Without a network, only a toast is shown and the button stays enabled.
                        if (!NetworkHelper.isNetworkAvailable(context)) {
                            ToastUtil.show(context, context.getString(R.string.no_network_label));
                        } else {
                            loadingDialog = LoadingDialog.create(context);
                            loadingDialog.show();
                            // The button is disabled and grayed before the request so it cannot be
                            // submitted again while the request runs.
                            registerButton.setEnabled(false);
                            registerButton.setBackgroundColor(getResources().getColor(R.color.gray));

                            UserService api = new UserService();

                            api.register(email, password, nickname, ClientTypes.ServiceType.MC_SERVICE_TYPE_APP,
                                    DeviceUtil.getDeviceId(context), ClientTypes.PlatformType.MC_PLAT_TYPE_ANDROID, ClientTypes.AppType.MC_APP_TYPE_IMOOC, ScreenUtils.getInstance(context).getScreenInfo(), new ListLoadListener() {
                                        @Override
                                        public void onLoaded(ApiResponse response, List result) {
                                            // The loading dialog is dismissed first for every
                                            // result code.
                                            loadingDialog.dismiss();
                                            if (response.getResultCode() == ApiResult.ResultCodes.MC_RESULT_CODE_SUCCESS) {

                                                ToastUtil.show(NewRegisterActivity.this, "注册成功！开始登陆……");
                                                // The button stays disabled on this path;
                                                // LoginHelper finishes this activity only when login
                                                // succeeds.
                                                LoginHelper.login(NewRegisterActivity.this,
                                                        email,
                                                        password);

                                            } else {
                                                // The code decides the message. EMPTY shows the
                                                // generic error. NETWORK_FAILURE shows the
                                                // no-network text only if the server sent a message,
                                                // else the generic error. Any other code shows the
                                                // server's message, or the generic error if that
                                                // message is empty.
                                                if (response.getResultCode() == ApiResult.ResultCodes.MC_RESULT_CODE_EMPTY) {
                                                    ToastUtil.show(context, "注册时发生未知错误！");
                                                } else if (response.getResultCode() == ApiResult.ResultCodes.MC_RESULT_CODE_NETWORK_FAILURE) {
                                                    if (!TextUtils.isEmpty(response.getMessage())) {
                                                        ToastUtil.show(context, context.getString(R.string.no_network_label));
                                                    } else {
                                                        ToastUtil.show(context, "注册时发生未知错误！");
                                                    }
                                                } else {
                                                    if (!TextUtils.isEmpty(response.getMessage())) {
                                                        ToastUtil.show(context, response.getMessage());
                                                    } else {
                                                        ToastUtil.show(context, "注册时发生未知错误！");
                                                    }
                                                }
                                                // Re-enabled and recolored only on failure, so the
                                                // user can correct the input and submit again.
                                                registerButton.setEnabled(true);
                                                registerButton.setBackgroundColor(getResources().getColor(R.color.theme_color));
                                            }
                                        }
                                    }, context);
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before bindViews, because findViewById looks up views in it.
        setContentView(R.layout.activity_user_register);

        // Assigned before any listener is attached, so no click handler sees a null context.
        context = this;

        bindViews();
        bindClickListeners();
        // Shown on each creation, including re-creation after a configuration change.
        showAgreementDialog();
    }

    private void bindClickListeners() {
        findViewById(R.id.over).setOnClickListener(this);
    }

    private void bindViews() {
        nicknameEdit = (EditText) findViewById(R.id.nickname_edit);
        emailEdit = (EditText) findViewById(R.id.email_edit);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        passwordConfirmEdit = (EditText) findViewById(R.id.password_confirm);

        // Same view as the click target in bindClickListeners, so the button that is disabled is
        // the one that submits.
        registerButton = (Button) findViewById(R.id.over);
    }

    private void showAgreementDialog() {
        // A separate dialog layout is used. Its WebView shows the terms page and its text view
        // holds the agreement links.
        agreementDialog = new Dialog(this, R.style.BottomDialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_content_normal, null);
        agreementDialog.setContentView(contentView);
        WebView web = (WebView) contentView.findViewById(R.id.web_dialog);
        TextView no = (TextView) contentView.findViewById(R.id.no);
        TextView ok = (TextView) contentView.findViewById(R.id.ok);
        TextView tv = (TextView) contentView.findViewById(R.id.dialog_tv);
        WebViewHelper.applyWebSettings(web);
        web.loadUrl("http://portal.example/app/terms/terms.jsp?t_name=学太极");
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreementDialog.dismiss();
                finish();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreementDialog.dismiss();
            }
        });
        SpannableString privacyAgreementSpan = new SpannableString("《学太极隐私协议》");
        SpannableString userAgreementSpan = new SpannableString("《学太极用户注册协议》");
        // Each span gets its title text, a "1" or "2" argument and this activity, and covers its
        // whole string, from 0 to the string's length.
        PolicyLinkSpan privacySpan = new PolicyLinkSpan("《学太极隐私协议》", "1", this);
        PolicyLinkSpan userSpan = new PolicyLinkSpan("《学太极用户注册协议》", "2", this);
        privacyAgreementSpan.setSpan(privacySpan, 0, "《学太极隐私协议》".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        userAgreementSpan.setSpan(userSpan, 0, "《学太极用户注册协议》".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tv.setText("点击同意即代表您已阅读并同意");
        tv.append(userAgreementSpan);
        tv.append("与");
        tv.append(privacyAgreementSpan);
        tv.append("并将你的订单信息共享给完成此订单所必须的第三方合作方。");
        // Without LinkMovementMethod, the clickable spans in the text view would not receive taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        // Not cancelable, so back or an outside touch cannot close it; only the no and ok buttons
        // do.
        agreementDialog.setCancelable(false);
        final ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // The content view is stretched to the full screen width so the bottom dialog spans the
        // display.
        layoutParams.width = NewRegisterActivity.this.getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        agreementDialog.getWindow().setGravity(Gravity.BOTTOM);
        agreementDialog.getWindow().setWindowAnimations(R.style.DialogShowStyle);
        agreementDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with trackStop in onPause, so tracking runs only while the screen is in the
        // foreground.
        EventTracker.trackStart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventTracker.trackStop(this);
    }
}
