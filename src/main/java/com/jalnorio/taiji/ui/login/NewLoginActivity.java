/*
 * Login screen with two paths: account and password login through LoginService, and third-party
 * login through socialService. The password path validates the fields and the network in onClick,
 * and its ListLoadListener re-enables the button and then either opens TaijiMainActivity or shows
 * an error. The third-party path is a chain: the authorize listener passes uid and token to
 * fetchUserInfo, whose listener fills thirdPartyUser and posts message 110. messageHandler then
 * runs submitThirdPartyLogin, which sends buildLoginParams to VideoApi.otherLogin and posts
 * message 120 with the parsed user. The handler then broadcasts the login and opens the main
 * screen. thirdPartyUser is the state these steps share.
 */
package com.jalnorio.taiji.ui.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.bean.h;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.e;
import com.jalnorio.common.util.ToastUtil;
import com.jalnorio.taiji.R;
import com.jalnorio.taiji.net.ResultCallback;
import com.jalnorio.taiji.net.manager.VideoApi;
import com.jalnorio.taiji.model.ProfileInfo;
import com.jalnorio.taiji.ui.activity.TaijiBaseActivity;
import com.jalnorio.taiji.ui.index.TaijiMainActivity;
import com.jalnorio.taiji.util.ActivityTracker;
import com.zaldevo.base.api.ApiRequest;
import com.zaldevo.base.api.ResultListener;
import com.zaldevo.base.types.ClientTypes.AppType;
import com.zaldevo.base.types.ClientTypes.PlatformType;
import com.zaldevo.base.types.ClientTypes.ServiceType;
import com.zaldevo.base.event.EventTracker;
import com.jalnorio.common.util.Logger;
import com.zaldevo.base.net.NetworkHelper;
import com.zaldevo.base.model.ApiResult;
import com.zaldevo.base.model.ApiResult.ResultCodes;
import com.zaldevo.imooc.logic.callback.ListLoadListener;
import com.zaldevo.imooc.logic.callback.LoginService;
import com.zaldevo.imooc.logic.config.LoginConfig;
import com.zaldevo.imooc.logic.config.AppConstants;
import com.jalnorio.taiji.util.DeviceUtil;
import com.zaldevo.imooc.logic.model.ApiResponse;
import com.zaldevo.imooc.logic.model.UserInfo;
import com.zaldevo.imooc.logic.util.EventLogger;
import com.zaldevo.uikit.helper.UiHelper;
import com.zaldevo.uikit.screen.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 登录界面
 *
 */
public class NewLoginActivity extends TaijiBaseActivity implements
		OnClickListener, ResultListener {
	private static String savedUserName, savedPassword;
	private static String savedToken;
	private static String savedOpenId;
	/**
	 * ProfileInfo fields are reused as carriers here: name holds the platform uid, phone the
	 * access token, email the platform tag ("sina", "qq", "wx"), address the screen name, nickname
	 * the avatar URL and organization the gender. buildLoginParams reads them back by the same
	 * mapping.
	 */
	ProfileInfo thirdPartyUser;
	private static int savedLoginType;
	private Dialog dialog;
	private EditText usernameEdit;
	private ImageView backImage;
	private ProgressBar loadingBar;
	public static String loginBroadcastAction = "loginsendbrocast";
	private LinearLayout qqLoginLayout, weiboLoginLayout;
	private TextView qqLoginText, weixinLoginText, sinaLoginText, registerText,
			forgetLabel;
	private Button loginButton;
	private EditText passwordEdit;
	private ImageView clearEmailButton;
	private Context activityContext;
	private static final String LOG_TAG = NewLoginActivity.class
			.getSimpleName();
	private static int loginState = 0;
	private UiHelper uiHelper;
	/**
	 * Set to the current activity in onCreate and never cleared in this class, so it keeps
	 * referring to the last created instance even after that instance finishes.
	 */
	public static Object activeInstance = null;

	/**
	 * Created during activity construction on the main thread, so it is bound to the main looper.
	 * Messages posted here from the third-party callbacks therefore run on the UI thread. 110
	 * starts the server login and 120 finishes it.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			// Posted by fetchUserInfo only after a status 200 response has built thirdPartyUser,
			// which buildLoginParams requires.
			case 110:

				submitThirdPartyLogin();

				break;
			case 120:
				List<UserInfo> thirdPartyLoginResultList = (List<UserInfo>) msg.obj;
				// submitThirdPartyLogin sends an empty list when the server JSON was null. In that
				// case nothing happens and the user stays on this screen.
				if (thirdPartyLoginResultList.size() > 0) {
					// 收集用户登录信息
					try {
						EventLogger.recordUserInfo(thirdPartyLoginResultList.get(0),
								activityContext);
					} catch (Exception e) {

					}

					// Tells any receiver registered for ACTION_LOGIN that a login happened.
					// CLEAR_TOP then finishes any activities above an existing TaijiMainActivity
					// in the back stack before it is shown.
					sendBroadcast(new Intent(AppConstants.ACTION_LOGIN));
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(NewLoginActivity.this,
							TaijiMainActivity.class);
					startActivity(intent);
					ToastUtil.show(getApplicationContext(), "登录成功");
					finish();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shared by authorize and fetchUserInfo. Both calls pass this activity and the platform
	 * constant chosen in onClick.
	 */
	UMSocialService socialService = com.umeng.socialize.controller.a_2.a("com.umeng.login");

	@Override
	public void onClick(View v) {
		ApiRequest apiRequest = new ApiRequest();

		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.qq_login:
			// Only results 0 and 1 are acted on; any other value from isAppInstalled does
			// nothing.
			int isExist = ActivityTracker.isAppInstalled(getApplicationContext(),
					"com.tencent.mobileqq");
			if (isExist == 0) {
				ToastUtil.show(getApplicationContext(), "请去安装QQ，稍后再来登录！");
			} else if (isExist == 1) {
				authorize(h.QQ);

			}

			break;
		case R.id.weixin_login:
			isExist = ActivityTracker.isAppInstalled(getApplicationContext(),
					"com.tencent.mm");
			if (isExist == 0) {
				ToastUtil.show(getApplicationContext(), "请去安装微信，稍后再来登录！");
			} else if (isExist == 1) {
				authorize(h.WEIXIN);

			}
			break;
		case R.id.xinlang_login:
			isExist = ActivityTracker.isAppInstalled(getApplicationContext(),
					"com.sina.weibo");
			if (isExist == 0) {
				ToastUtil.show(getApplicationContext(), "请去安装微博，稍后再来登录！");
			} else if (isExist == 1) {
				authorize(h.SINA);

			}
			break;
		// Clearing the text makes the TextWatcher in onCreate hide this clear button again.
		case R.id.email_delete:
			usernameEdit.setText("");

			break;

		case R.id.regist:
			startActivity(new Intent(NewLoginActivity.this,
					NewRegisterActivity.class));

			break;
		case R.id.forget_lable:
			startActivity(new Intent(NewLoginActivity.this,
					NewForgetPwdActivity.class));

			break;
		case R.id.login:
			final String username = usernameEdit.getText().toString();
			String password = passwordEdit.getText().toString();
			// Both fields must be non-empty. Whitespace counts as content, so "  " passes this
			// check.
			if (!"".equals(username) && !"".equals(password)) {
				// The network check runs before the UI is changed, so an offline tap leaves the
				// button enabled and only shows a toast.
				if (!NetworkHelper.isNetworkAvailable(activityContext)) {
					ToastUtil.show(activityContext,
							activityContext.getString(R.string.no_network_label));
					break;
				}
				// A disabled button receives no clicks, so a second login cannot start until
				// onLoaded re-enables it.
				loadingBar.setVisibility(View.VISIBLE);
				loginButton.setEnabled(false);
				loginButton.setBackgroundColor(getResources().getColor(R.color.gray));
				LoginService loginServiceInstance = new LoginService();
				loginServiceInstance
						.login(username, password,
								ServiceType.MC_SERVICE_TYPE_APP, DeviceUtil
										.getDeviceId(activityContext),
								PlatformType.MC_PLAT_TYPE_ANDROID,
								AppType.MC_APP_TYPE_IMOOC, ScreenUtils.getInstance(
										activityContext).getScreenInfo(),
								new ListLoadListener() {

									@Override
									public void onLoaded(ApiResponse result,
											List params) {

										// The UI is restored before any branching, so even the
										// early return below leaves the button usable again.
										loadingBar.setVisibility(View.GONE);
										loginButton.setEnabled(true);
										loginButton.setBackgroundColor(getResources().getColor(R.color.theme_color));
										String errorMsg = result.getMessage();
										Logger.debug(LOG_TAG, LOG_TAG
												+ " resultList = " + params);
										// A non-success code with an empty message shows
										// login_failed and stops here. A non-success code that has
										// a message shows that message and falls through to the
										// params check below.
										if (result.getResultCode() != ResultCodes.MC_RESULT_CODE_SUCCESS) {
											if ((TextUtils.isEmpty(errorMsg))) {
												errorMsg = activityContext
														.getString(R.string.login_failed);
												ToastUtil.show(activityContext,
														errorMsg);
												return;
											} else {
												ToastUtil.show(activityContext,
														errorMsg);
											}
										}
										// A non-empty params list is treated as a returned user,
										// and the app navigates to the main screen whatever the
										// code is. The ACTION_LOGIN broadcast is sent only when
										// the code is success.
										if (params.size() > 0) {
											ToastUtil
													.show(activityContext,
															activityContext
																	.getString(R.string.login_completed));
											try {
												EventLogger.recordUserInfo(
														(UserInfo) params.get(0),
														activityContext);
											} catch (Exception e) {

											}
											if (result.getResultCode()
													.equals(ResultCodes.MC_RESULT_CODE_SUCCESS)) {
												sendBroadcast(new Intent(
														AppConstants.ACTION_LOGIN));
											}
											Intent intent = new Intent();
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											intent.setClass(NewLoginActivity.this,
													TaijiMainActivity.class);
											startActivity(intent);
											finish();

										} else {
											// With no user returned, the toast depends on the
											// code: EMPTY shows login_failed, NETWORK_FAILURE
											// shows no_network_label, and any other code shows the
											// server message.
											if (result.getResultCode() == ResultCodes.MC_RESULT_CODE_EMPTY) {
												errorMsg = activityContext
														.getString(R.string.login_failed);
												ToastUtil.show(activityContext,
														errorMsg);
											} else if (result.getResultCode() == ResultCodes.MC_RESULT_CODE_NETWORK_FAILURE) {
												errorMsg = activityContext
														.getString(R.string.no_network_label);
												ToastUtil.show(activityContext,
														errorMsg);
											} else {
												ToastUtil.show(activityContext,
														errorMsg);
											}
										}
									}

								}, this);

			} else {
				// Reached when either field is empty; one toast covers both cases.
				Toast.makeText(activityContext,
						activityContext.getResources().getString(R.string.email_null_error), Toast.LENGTH_LONG).show();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Empty body. The activity is also passed to login as a ResultListener, but the login outcome
	 * is handled only in the ListLoadListener above.
	 */
	@Override
	public void onResult(ApiResult result) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newlogin_layout);
		// activityContext is the context the login listener uses for its toasts and string
		// lookups.
		activityContext = NewLoginActivity.this;
		activeInstance = this;
		backImage = (ImageView) findViewById(R.id.back);
		qqLoginText = (TextView) findViewById(R.id.qq_login);
		weixinLoginText = (TextView) findViewById(R.id.weixin_login);
		sinaLoginText = (TextView) findViewById(R.id.xinlang_login);
		registerText = (TextView) findViewById(R.id.regist);
		usernameEdit = (EditText) findViewById(R.id.username_edit);
		clearEmailButton = (ImageView) findViewById(R.id.email_delete);
		passwordEdit = (EditText) findViewById(R.id.password_edit);

		// Prefills both fields from the static LoginConfig values, but only when autoFillEnabled
		// is set.
		if (LoginConfig.autoFillEnabled) {
			usernameEdit.setText(LoginConfig.userName);
			passwordEdit.setText(LoginConfig.password);
		}

		// Both SDK helpers are set up here in onCreate, before any click listener is registered,
		// so they are in place before a login tap can reach authorize.
		initSocialSdks();
		initWeixinSdk();
		loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
		loginButton = (Button) findViewById(R.id.login);
		forgetLabel = (TextView) findViewById(R.id.forget_lable);
		qqLoginLayout = (LinearLayout) findViewById(R.id.qq_login_layout);
		weiboLoginLayout = (LinearLayout) findViewById(R.id.weibo_login_layout);

		backImage.setOnClickListener(this);
		qqLoginText.setOnClickListener(this);
		weixinLoginText.setOnClickListener(this);
		sinaLoginText.setOnClickListener(this);
		registerText.setOnClickListener(this);
		clearEmailButton.setOnClickListener(this);

		loginButton.setOnClickListener(this);

		forgetLabel.setOnClickListener(this);
		qqLoginLayout.setOnClickListener(this);
		weiboLoginLayout.setOnClickListener(this);

		// The clear button is shown only while the username is non-empty. INVISIBLE keeps its
		// layout space, so the row does not shift as text is typed.
		usernameEdit.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable arg0) {
				if (usernameEdit.getText().toString().length() > 0) {

					clearEmailButton.setVisibility(View.VISIBLE);

				} else {
					clearEmailButton.setVisibility(View.INVISIBLE);

				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

			}
		});
	}

	/**
	 * Builds two helpers with this activity and the same id and key pair, then calls i() on each.
	 */
	private void initSocialSdks() {

		e qqSdkHelper = new e(NewLoginActivity.this,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSdkHelper.i();

		com.umeng.socialize.sso.b_2 qzoneSdkHelper = new com.umeng.socialize.sso.b_2(NewLoginActivity.this,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qzoneSdkHelper.i();
	}

	/**
	 * The helper is built with an id and secret pair, and e(false) is called on it before i().
	 */
	private void initWeixinSdk() {
		com.umeng.socialize.weixin.a.a_2 wxSdkHelper = new com.umeng.socialize.weixin.a.a_2(NewLoginActivity.this,
				"YOUR_WEIXIN_APP_ID",
				"YOUR_WEIXIN_APP_SECRET");
		wxSdkHelper.e(false);
		wxSdkHelper.i();
	}

	/**
	 * 授权。如果授权成功，则获取用户信息
	 * 
	 * @param platform
	 */
	private void authorize(h platform) {
		// The listener's b(h) disables weixinLoginText and shows the loading bar. Its failure
		// branches re-enable them, but a successful uid leaves them set for fetchUserInfo or
		// submitThirdPartyLogin to restore.
		socialService.a(this, platform, new SocializeListeners.UMAuthListener() {

			@Override
			public void b(h arg0) {
				Toast.makeText(NewLoginActivity.this, "正在登录中，请稍等！", Toast.LENGTH_SHORT).show();
				weixinLoginText.setEnabled(false);
				loadingBar.setVisibility(View.VISIBLE);

			}

			@Override
			public void a(Bundle value, h arg1) {
				// Only uid decides success. openid, msg and remind_in are only logged, and
				// access_token from this bundle is forwarded for later use by the QQ and WEIXIN
				// branches.
				int length = value.size();
				String userId = value.getString("uid");// 用户编号
				String openid = value.getString("openid");// 用户编号
				String msg = value.getString("msg");
				String access_token = value.getString("access_token");
				String remind_in = value.getString("remind_in");
				Logger.debug(LOG_TAG, LOG_TAG + "remind_in == " + remind_in);
				Logger.debug(LOG_TAG, LOG_TAG + "size == " + length + "***" + "uid == *" + userId + "openid ==*"
						+ openid + "msg ==*" + msg);
				if (!TextUtils.isEmpty(userId)) {
					fetchUserInfo(arg1, userId, access_token);

				} else {
					Toast.makeText(NewLoginActivity.this, "授权失败...", Toast.LENGTH_SHORT).show();
					weixinLoginText.setEnabled(true);
					loadingBar.setVisibility(View.GONE);
				}

			}

			@Override
			public void a(com.umeng.socialize.a.a_2 arg0, h arg1) {
				weixinLoginText.setEnabled(true);
				loadingBar.setVisibility(View.GONE);
			}

			@Override
			public void a(h arg0) {
				Toast.makeText(NewLoginActivity.this, "取消", Toast.LENGTH_SHORT).show();
				weixinLoginText.setEnabled(true);
				loadingBar.setVisibility(View.GONE);
			}
		});
	}

	private void fetchUserInfo(final h platform, final String uid,
			final String access_token) {
		// When info is null, message 110 is never sent, so the loading bar stays visible and the
		// WeChat text stays disabled. A status other than 200 turns them back.
		socialService.a(this, platform, new SocializeListeners.UMDataListener() {

			@Override
			public void a(int status, Map<String, Object> info) {

				if (info != null) {
					// On status 200, user fields are collected from whichever keys the map
					// contains.
					if (status == 200 && info != null) {
						// 要获取的用户信息
						StringBuilder gendertempBuilder = new StringBuilder();// 性别
						StringBuilder usernametempBuilder = new StringBuilder();// 用户名
						StringBuilder tempAvatarUrlBuilder = new StringBuilder();// 头像url
						StringBuilder tempaccess_tokenBuilder = new StringBuilder();
						StringBuilder gendertempBuilder_wx = new StringBuilder();
						Set<String> keys = info.keySet();
						Logger.info(LOG_TAG, LOG_TAG + "info == " + keys);
						// Two sets of keys feed the same builders. If a map held both screen_name
						// and nickname, the two values would be concatenated in keySet iteration
						// order; the same applies to the two avatar keys.
						for (String key : keys) {
							if (key.equals("gender")) {
								gendertempBuilder.append(info.get(key)
										.toString());
							} else if (key.equals("screen_name")) {// 用户名
								usernametempBuilder.append(info.get(key)
										.toString());
							} else if (key.equals("profile_image_url")) {// 头像
								tempAvatarUrlBuilder.append(info.get(key)
										.toString());
							} else if (key.equals("access_token")) {
								tempaccess_tokenBuilder.append(info.get(key)
										.toString());
							} else if (key.equals("sex")) {
								gendertempBuilder_wx.append(info.get(key)
										.toString());
							} else if (key.equals("nickname")) {// 用户名
								usernametempBuilder.append(info.get(key)
										.toString());
							} else if (key.equals("headimgurl")) {
								tempAvatarUrlBuilder.append(info.get(key)
										.toString());
							}
						}// end for

						thirdPartyUser = new ProfileInfo();
						thirdPartyUser.setNickname(tempAvatarUrlBuilder
								.toString());// 第三方头像地址
						thirdPartyUser.setAddress(usernametempBuilder
								.toString());// 第三方用户名称

						// 性别
						if (gendertempBuilder.toString().equals("女")
								|| gendertempBuilder.toString().equals("0")
								|| gendertempBuilder_wx.toString().equals("2")) {
							thirdPartyUser.setOrganization("female");
						} else if (gendertempBuilder.toString().equals("男")
								|| gendertempBuilder.toString().equals("1")
								|| gendertempBuilder_wx.toString().equals("1")) {
							thirdPartyUser.setOrganization("male");
						} else {
							if (gendertempBuilder_wx.toString().equals("0")
									|| gendertempBuilder.toString().equals("")) {
								thirdPartyUser
										.setOrganization("unknowngender");
							} else {
								thirdPartyUser.setOrganization(gendertempBuilder
										.toString());
							}
						}
						// 第三方接入口令
						if (platform.equals(h.SINA)) {
							thirdPartyUser.setPhone(tempaccess_tokenBuilder
									.toString());// 接口口令
							thirdPartyUser
									.setEmail("sina");// 第三方接入方式
						} else if (platform.equals(h.QQ)) {
							thirdPartyUser.setPhone(access_token);// 接口口令
							thirdPartyUser
									.setEmail("qq");// 第三方接入方式
						} else if (platform.equals(h.WEIXIN)) {
							thirdPartyUser.setPhone(access_token);// 接口口令
							thirdPartyUser
									.setEmail("wx");// 第三方接入方式
						}

						thirdPartyUser.setName(uid);// 第三方注册号

						Logger.debug(LOG_TAG, LOG_TAG + "gender == " + thirdPartyUser.getOrganization() + "name == " + thirdPartyUser.getAddress() + "uid == " + thirdPartyUser.getName() + "url == "
								+ thirdPartyUser.getNickname());
					} else {
						// Any status other than 200 restores the UI here, and the chain stops
						// because message 110 is not sent.
						Logger.error(LOG_TAG,
								LOG_TAG+ "发生错误：" + status);
						weixinLoginText.setEnabled(true);
						loadingBar.setVisibility(View.GONE);
					}

					// Only status 200 continues the chain to submitThirdPartyLogin through the
					// handler.
					if (status == 200) messageHandler.sendEmptyMessage(110);
				}
			}

			@Override
			public void b() {
			}

		});

	}

	/**
	 * Runs from handleMessage on the main thread. buildLoginParams is evaluated right away,
	 * reading thirdPartyUser as it stands at this moment.
	 */
	private void submitThirdPartyLogin() {
		new VideoApi().otherLogin(new ResultCallback() {

			@Override
			public void onResult(ApiResponse result, JSONObject jsonObject) {
				// Restoring the UI first means every result code, including ones with no branch
				// below, ends the loading state.
				weixinLoginText.setEnabled(true);
				loadingBar.setVisibility(View.GONE);
				if (result.getResultCode() == ResultCodes.MC_RESULT_CODE_SUCCESS) {
					List thirdPartyResultList = new ArrayList();
					try {
						// A null jsonObject still sends message 120, but with an empty list that
						// the handler ignores.
						if (jsonObject != null) {
							Logger.debug("SaveThridPartyPersonInfo",
									"SaveThridPartyPersonInfo = " + jsonObject);

							thirdPartyResultList
									.add(new UserInfo()
											.fromJson(jsonObject));
						}

						// The result is posted to messageHandler rather than handled here, so
						// navigation runs in handleMessage on the main thread.
						Message thirdPartySubmitLoginSuccess = messageHandler
								.obtainMessage();
						thirdPartySubmitLoginSuccess.obj = thirdPartyResultList;
						thirdPartySubmitLoginSuccess.what = 120;
						messageHandler
								.sendMessage(thirdPartySubmitLoginSuccess);

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (ResultCodes.MC_RESULT_CODE_NETWORK_FAILURE == result
						.getResultCode()) {
					ToastUtil.show(NewLoginActivity.this, getResources().getString(R.string.download_nonetwork_label));
				} else if (ResultCodes.MC_RESULT_CODE_FAILURE == result
						.getResultCode()) {
					ToastUtil.show(NewLoginActivity.this, getResources().getString(R.string.net_request_error));
				}
			}

		}, buildLoginParams(this));
	}

	/**
	 * thirdPartyUser must be non-null here, which fetchUserInfo guarantees before message 110. If
	 * getValue throws, or returns null so that toString throws, loginType stays null and is still
	 * put under both keys.
	 */
	public Map<String, String> buildLoginParams(Context context) {
		Map<String, String> thirdPartyLogin = new HashMap<String, String>();

		String loginType = null;
		try {
			loginType = EventLogger.getValue(AppConstants.KEY_LOGIN_TYPE, context).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reads the values back out of the ProfileInfo carrier fields; for example, getNickname
		// supplies image_url.
		thirdPartyLogin.put("params.platform_uid", thirdPartyUser.getName()); // 第三方注册号
		thirdPartyLogin.put("params.access_token", thirdPartyUser.getPhone()); // 第三方登录口令
		thirdPartyLogin.put("params.platform_type", thirdPartyUser.getEmail()); // 第三方接入方式
		thirdPartyLogin
				.put("params.screen_name", thirdPartyUser.getAddress()); // 第三方用户名称
		thirdPartyLogin.put("params.image_url", thirdPartyUser.getNickname()); // 第三方头像地址
		thirdPartyLogin.put("params.gender", thirdPartyUser.getOrganization()); // 第三方性别
		thirdPartyLogin.put("loginType", loginType);
		thirdPartyLogin.put("params.loginType", loginType);

		return thirdPartyLogin;

	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with trackStart in onResume, so each visible period of this screen is reported as
		// a start and a stop.
		EventTracker.trackStop(this);

	}

	@Override
	public void onResume() {
		super.onResume();

		EventTracker.trackStart(this);


	}
}
