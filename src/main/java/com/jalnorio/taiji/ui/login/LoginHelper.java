/*
 * Checks whether a user is logged in and logs a user in through the user service. isLoggedIn reads
 * a stored status value and compares it with the logged-out constant. login sends the credentials
 * with the device id, client type constants and screen info. On a successful reply with at least
 * one user, it shows a toast, stores the first user and broadcasts the login-success action. It
 * then opens the main activity and finishes the calling activity. Other replies are ignored here,
 * so callers get no failure signal from this class.
 */
package com.jalnorio.taiji.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalnorio.taiji.R;
import com.jalnorio.taiji.ui.index.TaijiMainActivity;
import com.zaldevo.base.model.ApiResult;
import com.zaldevo.base.types.ClientTypes;
import com.zaldevo.imooc.logic.callback.ListLoadListener;
import com.zaldevo.imooc.logic.callback.UserService;
import com.jalnorio.taiji.util.DeviceUtil;
import com.zaldevo.imooc.logic.config.AppConstants;
import com.zaldevo.imooc.logic.util.EventLogger;
import com.zaldevo.imooc.logic.model.ApiResponse;
import com.zaldevo.imooc.logic.model.UserInfo;
import com.zaldevo.uikit.screen.ScreenUtils;
import com.jalnorio.common.util.ToastUtil;

import java.util.List;

public class LoginHelper {
    // Logged in unless the stored status equals the logged-out value
    public static boolean isLoggedIn(Context context) {
        // Used if reading the stored value throws, so that default is what gets compared with the
        // logged-out value.
        String device_login_status = "0";


        try {
            device_login_status = EventLogger.getValue(AppConstants.LOGIN_STATUS_KEY, context).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return !device_login_status.equals(AppConstants.LOGGED_OUT);
    }


    public static void login(final Activity activity,
                             String username, String password) {
        UserService loginApi = new UserService();
        loginApi.login(username, password, ClientTypes.ServiceType.MC_SERVICE_TYPE_APP, DeviceUtil.getDeviceId(activity), ClientTypes.PlatformType.MC_PLAT_TYPE_ANDROID
                ,
                ClientTypes.AppType.MC_APP_TYPE_IMOOC, ScreenUtils.getInstance(activity).getScreenInfo(), new ListLoadListener() {
                    @Override
                    public void onLoaded(ApiResponse response,
                                         List result) {
                        response.getMessage();

                        // The size check protects the get(0) below; if either condition fails,
                        // nothing at all happens, with no toast and no navigation.
                        if (response.getResultCode() == ApiResult.ResultCodes.MC_RESULT_CODE_SUCCESS && result.size() > 0) {
                            ToastUtil.show(activity,
                                    activity.getResources().getString(R.string.login_completed));

                            // A failure to save the user is swallowed, so the broadcast and
                            // navigation still run.
                            try {
                                EventLogger.saveUser((UserInfo) result.get(0), activity);
                            } catch (Exception e) {

                            }


                            if (response.getResultCode().equals(ApiResult.ResultCodes.MC_RESULT_CODE_SUCCESS)) {
                                Intent intent = new Intent(AppConstants.ACTION_LOGIN_SUCCESS);
                                activity.sendBroadcast(intent);
                            }

                            // CLEAR_TOP brings an existing main activity to the front and clears
                            // activities above it. Finishing the caller also removes the login
                            // screen when the main activity is reached another way.
                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setClass(activity,
                                    TaijiMainActivity.class);
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    }
                }, activity);
    }
}
