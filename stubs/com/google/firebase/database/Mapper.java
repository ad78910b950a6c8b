/*
 * Stand-in for Firebase Realtime Database: turns values and the app's model objects into the
 * stored tree (maps, strings, numbers, booleans) and back, through getters, setters and public
 * fields, honouring @Exclude.
 */
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class Mapper {

    static String normalize(String path) {
        return String.join("/", segments(path));
    }

    static List<String> segments(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts;
    }

    /** True when one path lies within the other. */
    static boolean overlaps(String a, String b) {
        List<String> x = segments(a);
        List<String> y = segments(b);
        int n = Math.min(x.size(), y.size());
        return x.subList(0, n).equals(y.subList(0, n));
    }

    static Object copy(Object node) {
        if (node instanceof Map) {
            Map<String, Object> copy = node instanceof TreeMap ? new TreeMap<String, Object>() : new java.util.LinkedHashMap<String, Object>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
                copy.put(entry.getKey(), copy(entry.getValue()));
            }
            return copy;
        }
        return node;
    }

    /** Firebase's order: missing, false, true, numbers by value, strings, then objects. */
    static int compare(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) {
            return rank;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        } else if (value instanceof Boolean) {
            return 1;
        } else if (value instanceof Number) {
            return 2;
        } else if (value instanceof String) {
            return 3;
        }
        return 4;
    }

    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        // An enum is stored through toString, so an enum that overrides it stores that text;
        // Firebase stores the constant's name.
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        TreeMap<String, Object> node = new TreeMap<>();
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) {
                // The timestamp placeholder takes the device clock here; Firebase fills in the
                // server's time when the write arrives.
                return System.currentTimeMillis();
            }
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                // Any key type is turned into text with String.valueOf, while Firebase rejects a
                // map whose keys are not strings.
                put(node, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof Collection || value.getClass().isArray()) {
            // Arrays are stored like lists in this stub, whereas Firebase refuses to serialize
            // arrays and asks for a List instead.
            Collection<?> items = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
            int i = 0;
            for (Object item : items) {
                put(node, String.valueOf(i++), item);
            }
        } else {
            for (Method method : value.getClass().getMethods()) {
                String name = property(method);
                if (name != null) {
                    try {
                        put(node, name, method.invoke(value));
                    } catch (Exception e) {
                        throw new DatabaseException("Could not read " + name + ": " + e);
                    }
                }
            }
            for (Field field : value.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isAnnotationPresent(Exclude.class)) {
                    try {
                        put(node, field.getName(), field.get(value));
                    } catch (IllegalAccessException e) {
                        throw new DatabaseException("Could not read " + field.getName());
                    }
                }
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void put(TreeMap<String, Object> node, String key, Object value) {
        Object tree = toTree(value);
        if (tree != null) {
            node.put(key, tree);
        }
    }

    /** The property a getter stands for, the way Firebase names it, or null for no getter. */
    private static String property(Method method) {
        String name = method.getName();
        if (method.getParameterTypes().length != 0 || Modifier.isStatic(method.getModifiers())
                || method.getDeclaringClass() == Object.class || method.isAnnotationPresent(Exclude.class)) {
            return null;
        }
        String rest;
        if (name.startsWith("get") && name.length() > 3) {
            rest = name.substring(3);
        } else if (name.startsWith("is") && name.length() > 2 && method.getReturnType() == boolean.class) {
            rest = name.substring(2);
        } else {
            return null;
        }
        return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
    }

    /** Maps become HashMaps, maps keyed 0..n-1 become ArrayLists. */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = (Map<String, Object>) node;
        // Only a map keyed exactly 0..n-1 with no gap becomes a list here, so keys 0, 1 and 3 stay
        // a map; Firebase also returns a list, padded with nulls, when integer keys fill more than
        // half of 0..max.
        boolean list = !map.isEmpty();
        for (int i = 0; i < map.size() && list; i++) {
            list = map.containsKey(String.valueOf(i));
        }
        if (list) {
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < map.size(); i++) {
                items.add(toPlain(map.get(String.valueOf(i))));
            }
            return items;
        }
        HashMap<String, Object> plain = new HashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            plain.put(entry.getKey(), toPlain(entry.getValue()));
        }
        return plain;
    }

    static Object fromTree(Object node, Type type) {
        Class<?> cls = type instanceof Class ? (Class<?>) type : (Class<?>) ((ParameterizedType) type).getRawType();
        if (node == null) {
            if (cls == boolean.class) {
                return false;
            }
            return cls.isPrimitive() ? fromTree(0L, cls) : null;
        }
        if (cls == Object.class) {
            return toPlain(node);
        }
        if (cls == String.class) {
            // A stored number or boolean becomes its text here, where Firebase fails to convert it
            // to String.
            return node instanceof Map ? fail(node, cls) : node.toString();
        }
        if (cls == boolean.class || cls == Boolean.class) {
            return node instanceof Boolean ? node : fail(node, cls);
        }
        if (Number.class.isAssignableFrom(cls) || (cls.isPrimitive() && cls != char.class)) {
            if (!(node instanceof Number)) {
                return fail(node, cls);
            }
            Number n = (Number) node;
            if (cls == int.class || cls == Integer.class) {
                // intValue wraps without error, so 3000000000 reads back as -1294967296; Firebase
                // fails a value outside the int range.
                return n.intValue();
            } else if (cls == long.class || cls == Long.class) {
                return n.longValue();
            } else if (cls == float.class || cls == Float.class) {
                return n.floatValue();
            } else if (cls == short.class || cls == Short.class) {
                return n.shortValue();
            } else if (cls == byte.class || cls == Byte.class) {
                return n.byteValue();
            }
            return n.doubleValue();
        }
        if (!(node instanceof Map)) {
            return fail(node, cls);
        }
        Type item = type instanceof ParameterizedType
                ? ((ParameterizedType) type).getActualTypeArguments()[Map.class.isAssignableFrom(cls) ? 1 : 0] : Object.class;
        if (Map.class.isAssignableFrom(cls)) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
                map.put(entry.getKey(), fromTree(entry.getValue(), item));
            }
            return map;
        }
        if (Collection.class.isAssignableFrom(cls)) {
            List<Object> list = new ArrayList<>();
            Object plain = toPlain(node);
            for (Object value : plain instanceof List ? (List<Object>) plain : new ArrayList<>(((Map<String, Object>) plain).values())) {
                list.add(fromTree(toTree(value), item));
            }
            return list;
        }
        return toBean((Map<String, Object>) node, cls);
    }

    private static Object toBean(Map<String, Object> node, Class<?> cls) {
        try {
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<String, Object> entry : node.entrySet()) {
                String key = entry.getKey();
                String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
                boolean done = false;
                for (Method method : cls.getMethods()) {
                    if (method.getName().equals(setter) && method.getParameterTypes().length == 1) {
                        method.invoke(bean, fromTree(entry.getValue(), method.getGenericParameterTypes()[0]));
                        done = true;
                        break;
                    }
                }
                if (!done) {
                    try {
                        Field field = cls.getField(key);
                        field.set(bean, fromTree(entry.getValue(), field.getGenericType()));
                    } catch (NoSuchFieldException e) {
                        // Firebase only logs a property that the class has no setter or field for.
                    }
                }
            }
            return bean;
        } catch (DatabaseException e) {
            throw e;
        } catch (Exception e) {
            throw new DatabaseException("Could not make a " + cls.getName() + ": " + e);
        }
    }

    private static Object fail(Object node, Class<?> cls) {
        throw new DatabaseException("Failed to convert a value of type " + node.getClass().getName() + " to " + cls.getName());
    }
}
