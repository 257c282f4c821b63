/*
 * Derives login identifiers from the phone's telephony data and from a saved account value.
 * getLoginAccount prefers the line number, with a leading "+86" stripped, and falls back to the
 * device id when the number is empty. getSavedAccount reads the stored single sign-on user name
 * and removes its punctuation.
 */
package com.jalnorio.taiji.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jalnorio.common.util.Logger;
import com.zaldevo.imooc.logic.config.AppConstants;
import com.zaldevo.imooc.logic.util.EventLogger;
import com.jalnorio.taiji.ui.index.TJMainApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceUtil {
	
	public static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
       return tm.getDeviceId();
	}
	
	// 获取手机号码
    public static String getPhoneNumber(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        String phoneNum = telephonyManager.getLine1Number();
        // For example, "+86123" becomes "123". Numbers without that prefix are returned unchanged,
        // and a null or empty value is returned as it came.
        if (!TextUtils.isEmpty(phoneNum) && phoneNum.startsWith("+86")) {
            phoneNum = phoneNum.substring(3, phoneNum.length());
        }

        return phoneNum;
    }
    public static String getLoginAccount(Context context){
    	String loginAcc=getPhoneNumber( context);
    	// The device id is looked up twice here, once for the emptiness test and once for the
    	// assignment.
    	if(TextUtils.isEmpty(loginAcc)&&!TextUtils.isEmpty(getDeviceId( context))) {
    		loginAcc=getDeviceId( context);
        }
    	Logger.log("Login","登入的账号 : "+loginAcc);
    	return loginAcc;
    }
    
    /**
     * 获取保存的账号
     *
     */
    public static String getSavedAccount() {
    	String ssoUserName = EventLogger.getValue(AppConstants.SSO_USER_NAME, TJMainApplication.getInstance()).toString();
		// 去除账号中的标点符号
		Pattern p = Pattern.compile("\\p{Punct}");
		Matcher m = p.matcher(ssoUserName);
		ssoUserName = m.replaceAll("");
        return ssoUserName;
    }
}
