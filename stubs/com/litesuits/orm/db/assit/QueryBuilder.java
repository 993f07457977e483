// Stands in for the litesuits ORM (not served): QueryBuilder, a SELECT on the table of an entity
// class with a where clause and its arguments, an order and a limit ("offset,count" or "count").
package com.litesuits.orm.db.assit;

import com.litesuits.orm.db.TableManager;

public class QueryBuilder<T> {
    private final Class<T> claxx;
    private String where;
    private Object[] whereArgs;
    private String order;
    private String limit;

    public QueryBuilder(Class<T> claxx) {
        this.claxx = claxx;
    }

    public Class<T> getQueryClass() {
        return claxx;
    }

    public QueryBuilder<T> where(String where, Object[] whereArgs) {
        this.where = where;
        this.whereArgs = whereArgs;
        return this;
    }

    public QueryBuilder<T> orderBy(String order) {
        this.order = order;
        return this;
    }

    public QueryBuilder<T> appendOrderAscBy(String column) {
        return appendOrder(column + " ASC");
    }

    public QueryBuilder<T> appendOrderDescBy(String column) {
        return appendOrder(column + " DESC");
    }

    private QueryBuilder<T> appendOrder(String term) {
        order = isEmpty(order) ? term : order + ", " + term;
        return this;
    }

    public QueryBuilder<T> limit(String limit) {
        this.limit = limit;
        return this;
    }

    public QueryBuilder<T> limit(int start, int length) {
        return limit(start + "," + length);
    }

    /** the SELECT (or, for count, the SELECT COUNT(*) without order and limit) */
    public String createSql(boolean count) {
        StringBuilder sb = new StringBuilder(count ? "SELECT COUNT(*) FROM " : "SELECT * FROM ")
                .append(TableManager.Entity.of(claxx).table);
        if (!isEmpty(where)) {
            sb.append(" WHERE ").append(where);
        }
        if (!count && !isEmpty(order)) {
            sb.append(" ORDER BY ").append(order);
        }
        if (!count && !isEmpty(limit)) {
            sb.append(" LIMIT ").append(limit);
        }
        return sb.toString();
    }

    public String[] getArgs() {
        if (whereArgs == null) {
            return null;
        }
        String[] args = new String[whereArgs.length];
        for (int i = 0; i < args.length; i++) {
            args[i] = whereArgs[i] == null ? null : String.valueOf(whereArgs[i]);
        }
        return args;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
