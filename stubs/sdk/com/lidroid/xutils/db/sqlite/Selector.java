/*
 * Small replacement for the xUtils 2 database API (see com.lidroid.xutils.DbUtils): a SELECT on the
 * table named after the entity class's simple name, with one "column = ?" condition and an order.
 */
package com.lidroid.xutils.db.sqlite;

public class Selector {
    private final Class<?> entityType;
    private String where = "";
    private String[] args = new String[0];
    private String orderBy = "";

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /** The app's only operator is "=". */
    public Selector where(String column, String op, Object value) {
        where = " WHERE " + column + " = ?";
        args = new String[]{String.valueOf(value)};
        return this;
    }

    public Selector orderBy(String column) {
        orderBy = " ORDER BY " + column;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public String getSql() {
        return "SELECT * FROM " + entityType.getSimpleName() + where + orderBy;
    }

    /** Bound as text; the INTEGER columns' affinity makes numeric comparison work. */
    public String[] getArgs() {
        return args;
    }
}
