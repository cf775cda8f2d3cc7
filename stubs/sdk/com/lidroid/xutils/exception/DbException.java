/* Small replacement for the xUtils 2 database API (see com.lidroid.xutils.DbUtils): a failed query. */
package com.lidroid.xutils.exception;

public class DbException extends Exception {
    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
