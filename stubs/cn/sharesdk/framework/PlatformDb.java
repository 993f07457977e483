// Stands in for ShareSDK (cn.sharesdk, sign-in and sharing service, not to be had): the stored
// account of a platform. No service signs anyone in here, so it holds no user.
package cn.sharesdk.framework;

public class PlatformDb {

    public String get(String key) {
        return null;
    }

    public String getUserId() {
        return null;
    }

    public String getUserName() {
        return null;
    }

    public String getUserIcon() {
        return null;
    }

    public String getUserGender() {
        return null;
    }

    public String getToken() {
        return null;
    }

    public long getExpiresTime() {
        return 0;
    }
}
