// Stands in for ShareSDK (cn.sharesdk, sign-in and sharing service, not to be had): an app's own
// account platform for comments.
package cn.sharesdk.socialization;

import android.content.Context;

public abstract class SocializationCustomPlatform {

    public enum UserGender {
        Unknown
    }

    public enum UserVerifyType {
        Verified
    }

    /** the account a custom platform signs in */
    public static class UserBrief {
        public String userId;
        public String userNickname;
        public String userAvatar;
        public UserGender userGender;
        public UserVerifyType userVerifyType;
    }

    protected final Context context;

    public SocializationCustomPlatform(Context context) {
        this.context = context;
    }

    public abstract String getName();

    public abstract int getLogo();

    protected abstract boolean checkAuthorize(int action);

    protected abstract UserBrief doAuthorize();
}
