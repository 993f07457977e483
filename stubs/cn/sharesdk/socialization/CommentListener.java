// Stands in for ShareSDK (cn.sharesdk, sign-in and sharing service, not to be had): the listener of
// comments sent.
package cn.sharesdk.socialization;

public interface CommentListener {
    void onSuccess(Comment comment);

    void onFail(Comment comment);

    void onError(Throwable t);
}
