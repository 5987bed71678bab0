/*
 * Stand-in for ActiveAndroid's Model (see ActiveAndroid.java): a row of the table that the
 * subclass's @Table names, with the fields marked @Column as its columns.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;

public abstract class Model {
    private Long mId = null;

    public final Long getId() {
        return mId;
    }

    /** Inserts a new row, or updates the row that this model was loaded from or saved to. */
    public final Long save() {
        Class<?> type = getClass();
        ContentValues values = new ContentValues();
        try {
            for (Field field : ActiveAndroid.getColumnFields(type)) {
                Object value = field.get(this);
                String name = ActiveAndroid.getColumnName(field);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(name, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(name, ((Number) value).longValue());
                } else {
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        String table = ActiveAndroid.getTableName(type);
        if (mId == null) {
            // This uses insertOrThrow, so a failed insert throws here; ActiveAndroid's own save
            // uses insert, which returns -1 on failure instead.
            mId = ActiveAndroid.getDatabase(type).insertOrThrow("\"" + table + "\"", null, values);
        } else {
            ActiveAndroid.getDatabase(type).update("\"" + table + "\"", values, "Id = ?", new String[]{mId.toString()});
        }
        return mId;
    }

    public final void delete() {
        Class<?> type = getClass();
        ActiveAndroid.getDatabase(type).delete("\"" + ActiveAndroid.getTableName(type) + "\"", "Id = ?",
                new String[]{String.valueOf(mId)});
    }

    /**
     * This static loader always builds a new instance; ActiveAndroid instead fills a model through
     * loadFromCursor and keeps loaded models in its entity cache, which this stub has none of.
     */
    public static <T extends Model> T load(Class<T> type, Cursor cursor) throws ReflectiveOperationException {
        T model = type.getDeclaredConstructor().newInstance();
        ((Model) model).mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
        for (Field field : ActiveAndroid.getColumnFields(type)) {
            int index = cursor.getColumnIndexOrThrow(ActiveAndroid.getColumnName(field));
            Class<?> fieldType = field.getType();
            if (cursor.isNull(index)) {
                if (!fieldType.isPrimitive()) {
                    field.set(model, null);
                }
            } else if (fieldType == String.class) {
                field.set(model, cursor.getString(index));
            } else if (fieldType == int.class || fieldType == Integer.class) {
                field.set(model, cursor.getInt(index));
            } else if (fieldType == long.class || fieldType == Long.class) {
                field.set(model, cursor.getLong(index));
            } else if (fieldType == float.class || fieldType == Float.class) {
                field.set(model, cursor.getFloat(index));
            } else if (fieldType == double.class || fieldType == Double.class) {
                field.set(model, cursor.getDouble(index));
            } else if (fieldType == boolean.class || fieldType == Boolean.class) {
                field.set(model, cursor.getInt(index) != 0);
            }
        }
        return model;
    }
}
