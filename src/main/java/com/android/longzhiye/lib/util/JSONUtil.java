package com.android.longzhiye.lib.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * JSON 与实体类互转：JSON 的键对应实体类的 public 字段名，
 * 嵌套对象与 ArrayList 字段按字段类型转换，非静态内部类也可生成。解析失败返回 null。
 */
public class JSONUtil {

	private static final String TAG = JSONUtil.class.getSimpleName();

	public static <T> T jsonToBean(String jsonObject, Class<T> clazz) {
		try {
			return toBean(new JSONObject(jsonObject), clazz);
		} catch (Exception e) {
			MyLog.e(TAG, e.toString());
			return null;
		}
	}

	public static <T> List<T> jsonToBeanList(String jsonArray, Class<T> clazz) {
		try {
			return toList(new JSONArray(jsonArray), clazz);
		} catch (Exception e) {
			MyLog.e(TAG, e.toString());
			return null;
		}
	}

	private static <T> ArrayList<T> toList(JSONArray array, Class<T> clazz) throws Exception {
		ArrayList<T> list = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) {
			list.add(clazz.cast(toValue(array.get(i), clazz, null)));
		}
		return list;
	}

	private static <T> T toBean(JSONObject jo, Class<T> clazz) throws Exception {
		T bean = newInstance(clazz);
		Iterator<String> keys = jo.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Field field;
			try {
				field = clazz.getField(key);
			} catch (NoSuchFieldException e) {
				continue;
			}
			if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
				continue;
			}
			Object value = toValue(jo.get(key), field.getType(), field.getGenericType());
			if (value != null || !field.getType().isPrimitive()) {
				field.set(bean, value);
			}
		}
		return bean;
	}

	private static Object toValue(Object value, Class<?> type, Type genericType) throws Exception {
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		if (type == String.class) {
			return value.toString();
		}
		if (type == int.class || type == Integer.class) {
			return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
		}
		if (type == long.class || type == Long.class) {
			return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
		}
		if (type == double.class || type == Double.class) {
			return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString().trim());
		}
		if (type == float.class || type == Float.class) {
			return value instanceof Number ? ((Number) value).floatValue() : Float.valueOf(value.toString().trim());
		}
		if (type == boolean.class || type == Boolean.class) {
			if (value instanceof Boolean) {
				return value;
			}
			String s = value.toString().trim();
			return "true".equalsIgnoreCase(s) || "1".equals(s);
		}
		if (List.class.isAssignableFrom(type)) {
			if (!(value instanceof JSONArray)) {
				return null;
			}
			Class<?> itemClass = Object.class;
			if (genericType instanceof ParameterizedType) {
				Type arg = ((ParameterizedType) genericType).getActualTypeArguments()[0];
				if (arg instanceof Class) {
					itemClass = (Class<?>) arg;
				}
			}
			if (itemClass == Object.class) {
				ArrayList<Object> list = new ArrayList<Object>();
				JSONArray array = (JSONArray) value;
				for (int i = 0; i < array.length(); i++) {
					list.add(array.get(i));
				}
				return list;
			}
			return toList((JSONArray) value, itemClass);
		}
		if (value instanceof JSONObject) {
			return toBean((JSONObject) value, type);
		}
		if (type.isInstance(value)) {
			return value;
		}
		throw new JSONException("cannot convert " + value + " to " + type.getName());
	}

	/**
	 * 非静态内部类的构造方法带外部类实例，这里先生成一个外部类实例传入
	 */
	private static <T> T newInstance(Class<T> clazz) throws Exception {
		Class<?> outer = clazz.getEnclosingClass();
		if (outer != null && !Modifier.isStatic(clazz.getModifiers())) {
			Constructor<T> c = clazz.getDeclaredConstructor(outer);
			c.setAccessible(true);
			return c.newInstance(newInstance(outer));
		}
		Constructor<T> c = clazz.getDeclaredConstructor();
		c.setAccessible(true);
		return c.newInstance();
	}
}
