/*
 * Circle image view for a user avatar that only sets its accessibility description from the user
 * model's name.
 */
package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zaldevo.imooc.logic.model.UserModel;

/**
 * 用户头像：圆形头像，以用户名作为无障碍描述。
 */
public class MCHeadImageView extends CircleImageView {

    public MCHeadImageView(Context context) {
        super(context);
    }

    public MCHeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMCUserModel(UserModel userModel) {
        // A null model clears the description.
        setContentDescription(userModel == null ? null : userModel.getName());
    }
}
