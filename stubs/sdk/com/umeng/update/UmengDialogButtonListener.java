/* Stand-in for the Umeng update SDK (see UmengUpdateAgent): receives the update dialog's button status. */
package com.umeng.update;

public interface UmengDialogButtonListener {
    void onClick(int status);
}
