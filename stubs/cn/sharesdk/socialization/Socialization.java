// Stands in for ShareSDK (cn.sharesdk, sign-in and sharing service, not to be had): the comment
// service. There is no comment server here: comments are neither listed nor sent, and pages that
// would show them report onError.
package cn.sharesdk.socialization;

public class Socialization {
    private static CommentListener commentListener;

    private SocializationCustomPlatform customPlatform;

    public Socialization() {
    }

    public void setCustomPlatform(SocializationCustomPlatform platform) {
        customPlatform = platform;
    }

    public static void setCommentListener(CommentListener listener) {
        commentListener = listener;
    }

    static void reportNoService() {
        if (commentListener != null) {
            commentListener.onError(new IllegalStateException("no comment service"));
        }
    }
}
