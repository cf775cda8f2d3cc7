/* Stand-in for the Umeng update SDK (see UmengUpdateAgent): the newer version that was found. */
package com.umeng.update;

public class UpdateResponse {
    public final int versionCode;

    public UpdateResponse(int versionCode) {
        this.versionCode = versionCode;
    }
}
