package com.elralix.android.tracker.task.entity.form;

import app.sync.JsonMappers;

import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.form.file.AbstractFileValue;

import java.util.HashMap;
import java.util.Map;

/**
 * The form's field values by field id, as edited on screen and kept as the task's draft.
 */
public class LocalFieldValues {
	public Map<String, FieldValue> values = new HashMap<>();

	/**
	 * Fills in values from the stored draft, then from the values the server holds for the form.
	 * A value already here is kept; a file value takes on the file ids the draft adds to it.
	 */
	public void mergeWith(TaskEntry task) {
		if (task.localFields != null) {
			merge(task.localFields.values, true);
		}
		if (task.form != null && task.form.getValues() != null) {
			merge(task.form.getValues(), false);
		}
	}

	private void merge(Map<String, FieldValue> source, boolean mergeFiles) {
		for (Map.Entry<String, FieldValue> entry : source.entrySet()) {
			FieldValue value = entry.getValue();
			if (value == null) {
				continue;
			}
			FieldValue current = values.get(entry.getKey());
			if (current == null) {
				values.put(entry.getKey(), value);
			} else if (mergeFiles && current instanceof AbstractFileValue && value instanceof AbstractFileValue) {
				((AbstractFileValue) current).tryMerge((AbstractFileValue) value);
			}
		}
	}

	/**
	 * A copy of the values, without file values that hold no file.
	 */
	public Map<String, FieldValue> valuesForSubmission() {
		Map<String, FieldValue> result = new HashMap<>();
		for (Map.Entry<String, FieldValue> entry : values.entrySet()) {
			FieldValue value = entry.getValue();
			if (value == null || (value instanceof AbstractFileValue
					&& ((AbstractFileValue) value).getFileIdValues().isEmpty())) {
				continue;
			}
			result.put(entry.getKey(), value);
		}
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		return JsonMappers.dbMapper.valueToTree(this).equals(JsonMappers.dbMapper.valueToTree(o));
	}

	@Override
	public int hashCode() {
		return JsonMappers.dbMapper.valueToTree(this).hashCode();
	}

	@Override
	public String toString() {
		return "LocalFieldValues{values=" + values + '}';
	}
}
