// Stands in for the iFlytek speech SDK (com.iflytek.cloud, speech service, not to be had): the
// listener told when the recognizer is ready (0) or failed.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
