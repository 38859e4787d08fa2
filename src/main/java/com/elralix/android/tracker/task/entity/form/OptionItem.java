package com.elralix.android.tracker.task.entity.form;

/**
 * One choice of a dropdown, radio group or checkbox group.
 */
public class OptionItem {
	public String label;

	@Override
	public String toString() {
		return "OptionItem{label='" + label + "'}";
	}
}
