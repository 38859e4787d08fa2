/*
 * Moves rows between SQLite and entity objects through an intermediate Map. readEntity reads the
 * current cursor row into a column-name map and converts it to the entity with
 * JsonMappers.dbMapper. toContentValues converts a bean to a map the same way and copies each
 * entry into ContentValues for insert or update.
 */
package app.sync;

import android.content.ContentValues;
import android.database.Cursor;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.Map;

final class CursorMapper {

	/**
	 * Reads only the row the cursor is positioned on. SQLite integers come out as Long and reals
	 * as Double, so dbMapper must convert these to the entity's field types.
	 */
	private static Map<String, Object> readRow(Cursor cursor) {
		Map<String, Object> map = new HashMap<String, Object>();

		int count = cursor.getColumnCount();
		for (int i = 0; i < count; i ++) {
			int fieldType = cursor.getType(i);
			String fieldName = cursor.getColumnName(i);

			switch (fieldType) {
				case Cursor.FIELD_TYPE_NULL:
					map.put(fieldName, null);
					break;
				case Cursor.FIELD_TYPE_STRING:
					map.put(fieldName, cursor.getString(i));
					break;
				case Cursor.FIELD_TYPE_INTEGER:
					map.put(fieldName, cursor.getLong(i));
					break;
				case Cursor.FIELD_TYPE_FLOAT:
					map.put(fieldName, cursor.getDouble(i));
					break;
				case Cursor.FIELD_TYPE_BLOB:
					map.put(fieldName, cursor.getBlob(i));
					break;
				default:
					throw new IllegalArgumentException("Unknown cursor field type: " + fieldType);
			}
		}

		return map;
	}

	static ContentValues toContentValues(Object bean) {
		Map<String, Object> map = JsonMappers.dbMapper.convertValue(bean, new TypeReference<Map<String, Object>>() {
		});

		ContentValues cv = new ContentValues();

		for (Map.Entry<String, Object> entry : map.entrySet()) {
			String key = entry.getKey();
			// Backticks let keys such as order, from and to, which are SQL keywords, serve as
			// column names. Callers that remove a key afterwards must use this quoted form.
			key = '`' + key + '`';
			Object value = entry.getValue();

			if (value == null) {
				cv.putNull(key);
			} else if (value instanceof Boolean) {
				cv.put(key, (Boolean) value);
			} else if (value instanceof Byte) {
				cv.put(key, (Byte) value);
			} else if (value instanceof Short) {
				cv.put(key, (Short) value);
			} else if (value instanceof Long) {
				cv.put(key, (Long) value);
			} else if (value instanceof Integer) {
				cv.put(key, (Integer) value);
			} else if (value instanceof Float) {
				cv.put(key, (Float) value);
			} else if (value instanceof Double) {
				cv.put(key, (Double) value);
			} else if (value instanceof byte[]) {
				cv.put(key, (byte[]) value);
			} else {
				// Any other value type is stored as its String.valueOf form.
				cv.put(key, String.valueOf(value));
			}
		}
		return cv;
	}

	static <T> T readEntity(Cursor cursor, Class<T> cls) {
		Map<String, Object> map = readRow(cursor);
		return JsonMappers.dbMapper.convertValue(map, cls);
	}
}
