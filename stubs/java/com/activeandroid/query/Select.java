// Stand-in for ActiveAndroid's query builder (the ORM is not on Maven Central): SELECT * FROM a model's table.
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.annotation.Table;
import com.activeandroid.util.SQLiteUtils;

import java.util.Date;
import java.util.List;

/**
 * The parts may be given in any order; the SQL is always WHERE, ORDER BY, LIMIT, OFFSET.
 */
public class Select {

    private Class<? extends Model> type;
    private String where;
    private String[] args = new String[0];
    private String orderBy;
    private Integer limit;
    private Integer offset;

    /**
     * Returns this Select; ActiveAndroid's from() returns a separate From builder.
     */
    public Select from(Class<? extends Model> type) {
        this.type = type;
        return this;
    }

    /**
     * The arguments are bound as parameters: a model as its id, a date as its millis, a boolean
     * as 1 or 0, anything else as its text.
     */
    public Select where(String clause, Object... args) {
        where = clause;
        this.args = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg instanceof Model) {
                arg = ((Model) arg).getId();
            } else if (arg instanceof Date) {
                arg = ((Date) arg).getTime();
            } else if (arg instanceof Boolean) {
                arg = (Boolean) arg ? 1 : 0;
            }
            this.args[i] = arg == null ? null : arg.toString();
        }
        return this;
    }

    public Select orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public Select limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Select limit(String limit) {
        return limit(Integer.parseInt(limit));
    }

    public Select offset(String offset) {
        this.offset = Integer.parseInt(offset);
        return this;
    }

    public <T extends Model> List<T> execute() {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(type.getAnnotation(Table.class).name());
        if (where != null) {
            sql.append(" WHERE ").append(where);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit != null || offset != null) {
            sql.append(" LIMIT ").append(limit == null ? -1 : limit);
        }
        if (offset != null) {
            sql.append(" OFFSET ").append(offset);
        }
        return SQLiteUtils.rawQuery(type, sql.toString(), args);
    }

    public <T extends Model> T executeSingle() {
        limit = 1;
        List<T> rows = execute();
        return rows.isEmpty() ? null : rows.get(0);
    }
}
