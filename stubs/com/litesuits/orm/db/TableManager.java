// Stands in for the litesuits ORM (not served): TableManager, which makes the table of an entity
// class from its fields (@Table, @Column, @PrimaryKey, @Ignore) and maps rows to objects and back.
package com.litesuits.orm.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TableManager {

    private static final Map<Class<?>, Entity> ENTITIES = new ConcurrentHashMap<Class<?>, Entity>();

    /** tables known to exist with all their columns */
    private final Set<String> checked = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Makes the table of the class if it is missing, and adds the columns it lacks.
     */
    public synchronized void checkOrCreateTable(SQLiteDatabase db, Class<?> claxx) {
        Entity e = Entity.of(claxx);
        if (checked.contains(e.table)) {
            return;
        }
        Set<String> have = columnsOf(db, e.table);
        if (have.isEmpty()) {
            StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(e.table).append(" (");
            for (int i = 0; i < e.columns.size(); i++) {
                Field f = e.fields.get(i);
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(e.columns.get(i)).append(' ').append(sqlType(f.getType()));
                if (f == e.key) {
                    sb.append(e.autoKey ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                }
            }
            db.execSQL(sb.append(')').toString());
        } else {
            for (int i = 0; i < e.columns.size(); i++) {
                if (!have.contains(e.columns.get(i).toLowerCase(Locale.ENGLISH))) {
                    db.execSQL("ALTER TABLE " + e.table + " ADD COLUMN " + e.columns.get(i) + " "
                            + sqlType(e.fields.get(i).getType()));
                }
            }
        }
        checked.add(e.table);
    }

    /** whether the table of the class is in the file */
    public boolean isSQLTableCreated(SQLiteDatabase db, Class<?> claxx) {
        String table = Entity.of(claxx).table;
        return checked.contains(table) || !columnsOf(db, table).isEmpty();
    }

    public void clear() {
        checked.clear();
    }

    private static Set<String> columnsOf(SQLiteDatabase db, String table) {
        Set<String> names = new HashSet<String>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            int idx = c.getColumnIndex("name");
            while (c.moveToNext()) {
                names.add(c.getString(idx).toLowerCase(Locale.ENGLISH));
            }
        } finally {
            c.close();
        }
        return names;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class || t == char.class || t == Character.class || t.isEnum()) {
            return "TEXT";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t.isPrimitive() || Number.class.isAssignableFrom(t) || t == Boolean.class || t == Date.class) {
            return "INTEGER";
        }
        return "BLOB";
    }

    /**
     * The stored fields of an entity class: every field of it and its superclasses that is not
     * static, transient or @Ignore. The key is the @PrimaryKey field, else a field named id or _id.
     */
    public static final class Entity {
        public final Class<?> type;
        public final String table;
        public final List<Field> fields = new ArrayList<Field>();
        public final List<String> columns = new ArrayList<String>();
        private final Map<String, Field> byColumn = new HashMap<String, Field>();
        public Field key;
        public String keyColumn;
        public boolean autoKey;

        public static Entity of(Class<?> claxx) {
            Entity e = ENTITIES.get(claxx);
            if (e == null) {
                e = new Entity(claxx);
                ENTITIES.put(claxx, e);
            }
            return e;
        }

        private Entity(Class<?> claxx) {
            type = claxx;
            Table t = claxx.getAnnotation(Table.class);
            table = t != null ? t.value() : claxx.getSimpleName();
            Field byName = null;
            for (Class<?> c = claxx; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                            || f.isAnnotationPresent(Ignore.class)) {
                        continue;
                    }
                    f.setAccessible(true);
                    Column col = f.getAnnotation(Column.class);
                    String name = col != null ? col.value() : f.getName();
                    if (byColumn.containsKey(name.toLowerCase(Locale.ENGLISH))) {
                        continue;
                    }
                    fields.add(f);
                    columns.add(name);
                    byColumn.put(name.toLowerCase(Locale.ENGLISH), f);
                    PrimaryKey pk = f.getAnnotation(PrimaryKey.class);
                    if (pk != null && key == null) {
                        key = f;
                        keyColumn = name;
                        autoKey = pk.value() == PrimaryKey.AssignType.AUTO_INCREMENT;
                    } else if (byName == null && ("id".equals(name) || "_id".equals(name))) {
                        byName = f;
                    }
                }
            }
            if (key == null && byName != null) {
                key = byName;
                keyColumn = columns.get(fields.indexOf(byName));
                Class<?> kt = byName.getType();
                autoKey = kt == long.class || kt == int.class || kt == Long.class || kt == Integer.class;
            }
        }

        /** whether the auto key of this object is unset, so the database picks it */
        public boolean keyUnset(Object o) {
            if (!autoKey) {
                return false;
            }
            Object v = get(key, o);
            return v == null || ((Number) v).longValue() <= 0;
        }

        public void setKey(Object o, long rowId) {
            try {
                Class<?> t = key.getType();
                if (t == int.class || t == Integer.class) {
                    key.set(o, (int) rowId);
                } else {
                    key.set(o, rowId);
                }
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }

        /** the value of a field as it is stored: Long, Double, String, byte[] or null */
        public Object value(Field f, Object o) {
            Object v = get(f, o);
            if (v == null || v instanceof String || v instanceof byte[]) {
                return v;
            }
            if (v instanceof Float || v instanceof Double) {
                return ((Number) v).doubleValue();
            }
            if (v instanceof Number) {
                return ((Number) v).longValue();
            }
            if (v instanceof Boolean) {
                return ((Boolean) v) ? 1L : 0L;
            }
            if (v instanceof Date) {
                return ((Date) v).getTime();
            }
            if (v instanceof Character || v instanceof Enum) {
                return v instanceof Enum ? ((Enum<?>) v).name() : v.toString();
            }
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(bos);
                oos.writeObject(v);
                oos.close();
                return bos.toByteArray();
            } catch (java.io.IOException ex) {
                throw new IllegalStateException(ex);
            }
        }

        public Object keyValue(Object o) {
            return value(key, o);
        }

        private static Object get(Field f, Object o) {
            try {
                return f.get(o);
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }

        /** a new object filled from the current row; columns the class lacks are skipped */
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <T> T fromCursor(Cursor c) {
            try {
                Constructor<?> ctor = type.getDeclaredConstructor();
                ctor.setAccessible(true);
                Object o = ctor.newInstance();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    Field f = byColumn.get(c.getColumnName(i).toLowerCase(Locale.ENGLISH));
                    if (f == null || c.isNull(i)) {
                        continue;
                    }
                    Class<?> t = f.getType();
                    Object v;
                    if (t == String.class) {
                        v = c.getString(i);
                    } else if (t == int.class || t == Integer.class) {
                        v = c.getInt(i);
                    } else if (t == long.class || t == Long.class) {
                        v = c.getLong(i);
                    } else if (t == short.class || t == Short.class) {
                        v = c.getShort(i);
                    } else if (t == byte.class || t == Byte.class) {
                        v = (byte) c.getInt(i);
                    } else if (t == boolean.class || t == Boolean.class) {
                        v = c.getInt(i) != 0;
                    } else if (t == float.class || t == Float.class) {
                        v = c.getFloat(i);
                    } else if (t == double.class || t == Double.class) {
                        v = c.getDouble(i);
                    } else if (t == char.class || t == Character.class) {
                        String s = c.getString(i);
                        v = s.length() > 0 ? s.charAt(0) : (char) 0;
                    } else if (t == byte[].class) {
                        v = c.getBlob(i);
                    } else if (t == Date.class) {
                        v = new Date(c.getLong(i));
                    } else if (t.isEnum()) {
                        v = Enum.valueOf((Class<Enum>) t, c.getString(i));
                    } else {
                        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(c.getBlob(i)));
                        v = in.readObject();
                        in.close();
                    }
                    f.set(o, v);
                }
                return (T) o;
            } catch (Exception ex) {
                throw new IllegalStateException("cannot read " + type.getName() + " from " + table, ex);
            }
        }
    }

    /** binds a stored value (see Entity.value) to the 1-based index of a statement */
    public static void bind(SQLiteProgram p, int index, Object v) {
        if (v == null) {
            p.bindNull(index);
        } else if (v instanceof Long) {
            p.bindLong(index, (Long) v);
        } else if (v instanceof Double) {
            p.bindDouble(index, (Double) v);
        } else if (v instanceof byte[]) {
            p.bindBlob(index, (byte[]) v);
        } else {
            p.bindString(index, v.toString());
        }
    }
}
