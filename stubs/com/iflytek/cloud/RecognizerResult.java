// Stands in for the iFlytek speech SDK (com.iflytek.cloud, speech service, not to be had): one
// recognition result, as JSON {"ws":[{"cw":[{"w":"words"}]}]}.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
