/*
 * Stand-in for ActiveAndroid's From (see com/activeandroid/ActiveAndroid.java): runs the query on
 * the app's database and turns each row into its model.
 */
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows come back ordered by Id here, an order that ActiveAndroid's From does not add, and
 * executeSingle() loads every match before taking the first.
 */
public final class From {
    private final Class<? extends Model> type;
    private String where;
    private String[] arguments;

    From(Class<? extends Model> type) {
        this.type = type;
    }

    public From where(String clause, Object... args) {
        where = clause;
        arguments = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            arguments[i] = String.valueOf(args[i]);
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        List<T> models = new ArrayList<>();
        String table = "\"" + ActiveAndroid.getTableName(type) + "\"";
        try (Cursor cursor = ActiveAndroid.getDatabase(type).query(table, null, where, arguments, null, null, "Id")) {
            while (cursor.moveToNext()) {
                models.add((T) Model.load(type, cursor));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return models;
    }

    public <T extends Model> T executeSingle() {
        List<T> models = execute();
        return models.isEmpty() ? null : models.get(0);
    }
}
