/*
 * Small replacement for the xUtils 2 database API (see com.lidroid.xutils.DbUtils): a SELECT on the
 * table named after the entity class's simple name, with one "column op ?" condition and an order.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.Arrays;
import java.util.List;

public class Selector {
    private static final List<String> OPERATORS = Arrays.asList("=", "!=", "<", ">", "<=", ">=");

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

    public Selector where(String column, String op, Object value) {
        if (!OPERATORS.contains(op))
            throw new IllegalArgumentException("bad operator: " + op);
        where = " WHERE " + checkName(column) + " " + op + " ?";
        args = new String[]{String.valueOf(value)};
        return this;
    }

    public Selector orderBy(String column) {
        orderBy = " ORDER BY " + checkName(column);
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

    private static String checkName(String name) {
        if (!name.matches("\\w+"))
            throw new IllegalArgumentException("bad column: " + name);
        return name;
    }
}
