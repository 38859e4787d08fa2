package com.elralix.android.tracker.task.entity.form;

import java.util.Map;

/**
 * The values of a filled form, sent to the server as JSON.
 */
public class FormSubmission {
	public Integer taskId;
	public int formId;
	public Map<String, FieldValue> values;

	public FormSubmission() {
	}

	public FormSubmission(Integer taskId, int formId, Map<String, FieldValue> values) {
		this.taskId = taskId;
		this.formId = formId;
		this.values = values;
	}

	@Override
	public String toString() {
		return "FormSubmission{" +
				"taskId=" + taskId +
				", formId=" + formId +
				", values=" + values +
				'}';
	}
}
