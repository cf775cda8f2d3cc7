/* Stand-in for the Umeng update SDK (see UmengUpdateAgent): receives the result of a check. */
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateResponse);
}
