// Stands in for ShareSDK (cn.sharesdk, sign-in and sharing service, not to be had): a sign-in or
// share platform. There is no service to reach, so asking for the user ends in the listener's
// onError.
package cn.sharesdk.framework;

public class Platform {
    public static final int ACTION_USER_INFOR = 8;

    /** what is shared */
    public static class ShareParams {
    }

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disabled) {
    }

    public void showUser(String account) {
        if (listener != null) {
            listener.onError(this, ACTION_USER_INFOR,
                    new IllegalStateException("no sign-in service for " + name));
        }
    }

    public PlatformDb getDb() {
        return db;
    }

    public void removeAccount() {
    }
}
