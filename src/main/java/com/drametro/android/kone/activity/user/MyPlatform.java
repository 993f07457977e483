/*
 * Registers the app itself as a custom ShareSDK socialization platform named Kone with the app
 * logo, and identifies the sharing user from the account stored by AppConfig.
 */
package com.drametro.android.kone.activity.user;

import android.content.Context;

import cn.sharesdk.socialization.SocializationCustomPlatform;

import com.drametro.android.kone.R;
import com.drametro.android.kone.common.AppConfig;
import com.drametro.android.kone.model.user.UserEntity;

/**
 * 好友分享平台配置
 */
public class MyPlatform extends SocializationCustomPlatform {
	
	private UserEntity mUserEntity;//当前登录用户
	
    public MyPlatform(Context ctx) {
        super(ctx);
        // The user is read only here, so a later login change is not seen until a new instance is
        // created.
        mUserEntity = AppConfig.getUser(ctx);
    }
    
    @Override
    public String getName() {
        return "Kone";
    }
    
    @Override
	public int getLogo() {
		return R.drawable.kone;
	}
    
    @Override
    protected boolean checkAuthorize(int action) {
    	// Returns false for every action.
    	return false;
    }

    @Override
    protected UserBrief doAuthorize() {
        // Only id, nickname and avatar come from the account; gender and verify type are fixed
        // values.
        UserBrief user = new UserBrief();
        user.userId = mUserEntity.getUserId();
        user.userNickname = mUserEntity.getNickname();
        user.userAvatar = mUserEntity.getPhoto();
        user.userGender = UserGender.Unknown;
        user.userVerifyType = UserVerifyType.Verified;
        return user;
    }

}
