// Stand-in for the OPPO (HeyTap) push SDK (not served by any registry here): one alias, tag or
// account a subscription call applied.
package com.heytap.mcssdk.mode;

public class SubscribeResult {
    private final String content;

    public SubscribeResult(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return content;
    }
}
