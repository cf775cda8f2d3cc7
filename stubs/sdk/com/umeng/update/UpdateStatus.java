/* Stand-in for the Umeng update SDK (see UmengUpdateAgent): check results and dialog button statuses. */
package com.umeng.update;

public class UpdateStatus {
    public static final int Yes = 0;
    public static final int No = 1;
    public static final int NoneWifi = 2;
    public static final int Timeout = 3;
    public static final int Update = 5;
    public static final int NotNow = 6;
    public static final int Ignore = 7;
}
