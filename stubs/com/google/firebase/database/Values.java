/*
 * Part of the stand-in for Firebase Realtime Database: turns what the app writes into the values
 * the tree keeps (a bean becomes the map of its properties: getX/isX and public fields, named as
 * getdPerc -> dPerc and isCanceled -> canceled), and tree values back into the types it reads.
 */
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Values {

    private Values() {
    }

    /** The value as the tree keeps it; null, an empty map or an empty list is nothing. */
    static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            double number = ((Number) value).doubleValue();
            // Whole numbers are kept as Long, as the service does.
            boolean whole = number == Math.rint(number) && Math.abs(number) < 9.0e15;
            return whole ? (Object) (long) number : (Object) number;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        // Unlike Firebase, which rejects a Character and stores an enum by its name(), this stub
        // stores both through toString(), so an enum that overrides toString() is kept under that
        // text.
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        if (value instanceof Map) {
            Map<String, Object> stored = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = toStored(entry.getValue());
                if (child != null) {
                    // Keys go through String.valueOf here, so any key type is accepted, where
                    // Firebase rejects a map whose keys are not strings.
                    stored.put(String.valueOf(entry.getKey()), child);
                }
            }
            return stored.isEmpty() ? null : stored;
        }
        if (value instanceof Collection) {
            List<Object> stored = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                stored.add(toStored(item));
            }
            return stored.isEmpty() ? null : stored;
        }
        return toStored(properties(value));
    }

    private static Map<String, Object> properties(Object bean) {
        Map<String, Object> properties = new LinkedHashMap<>();
        try {
            for (Method method : bean.getClass().getMethods()) {
                String name = method.getName();
                if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length > 0
                        || method.getReturnType() == void.class || method.getDeclaringClass() == Object.class) {
                    continue;
                }
                String property;
                if (name.startsWith("get") && name.length() > 3) {
                    property = name.substring(3);
                } else if (name.startsWith("is") && name.length() > 2
                        && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
                    property = name.substring(2);
                } else {
                    continue;
                }
                property = Character.toLowerCase(property.charAt(0)) + property.substring(1);
                properties.put(property, method.invoke(bean));
            }
            for (Field field : bean.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    properties.put(field.getName(), field.get(bean));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't store " + bean.getClass().getName(), e);
        }
        return properties;
    }

    /** A deep copy of a tree value, so a snapshot keeps the value of its moment. */
    static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> copy = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                copy.put((String) entry.getKey(), copy(entry.getValue()));
            }
            return copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object item : (List<?>) value) {
                copy.add(copy(item));
            }
            return copy;
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    static <T> T convert(Object value, Class<T> type) {
        if (value == null) {
            return null;
        }
        Class<?> boxed = box(type);
        if (boxed.isInstance(value)) {
            return (T) copy(value);
        }
        if (value instanceof Number && Number.class.isAssignableFrom(boxed)) {
            return (T) number((Number) value, boxed);
        }
        // Any scalar becomes its text here, so a stored Long 5 reads as the String "5"; Firebase
        // instead fails to convert a non-String value to String.
        if (boxed == String.class && !(value instanceof Map) && !(value instanceof List)) {
            return (T) String.valueOf(value);
        }
        if (value instanceof Map) {
            return toBean((Map<String, Object>) value, type);
        }
        throw new IllegalArgumentException("Can't convert " + value.getClass().getSimpleName() + " to " + type.getName());
    }

    /** The models' numbers are int and double; the tree keeps whole numbers as Long. */
    private static Object number(Number number, Class<?> type) {
        if (type == Integer.class) {
            return number.intValue();
        }
        if (type == Long.class) {
            return number.longValue();
        }
        return number.doubleValue();
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        }
        if (type == long.class) {
            return Long.class;
        }
        return type == double.class ? Double.class : Boolean.class;
    }

    private static <T> T toBean(Map<String, Object> values, Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T bean = constructor.newInstance();
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                Method setter = setter(type, entry.getKey());
                if (setter != null) {
                    Object converted = convert(entry.getValue(), setter.getParameterTypes()[0]);
                    if (converted != null || !setter.getParameterTypes()[0].isPrimitive()) {
                        setter.invoke(bean, converted);
                    }
                    continue;
                }
                // A key with no setter or public field is dropped silently, where Firebase logs a
                // warning for it.
                for (Field field : type.getFields()) {
                    if (field.getName().equals(entry.getKey()) && !Modifier.isStatic(field.getModifiers())) {
                        field.set(bean, convert(entry.getValue(), field.getType()));
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't make a " + type.getName() + " from " + values, e);
        }
    }

    private static Method setter(Class<?> type, String property) {
        for (Method method : type.getMethods()) {
            String name = method.getName();
            if (name.startsWith("set") && name.substring(3).equalsIgnoreCase(property)
                    && method.getParameterTypes().length == 1 && !Modifier.isStatic(method.getModifiers())) {
                return method;
            }
        }
        return null;
    }
}
