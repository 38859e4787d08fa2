/*
 * Shows a single-choice field as a RadioGroup with one RadioButton per option, and stores the
 * chosen option's position as valueIndex in the shared value map. bindOptions rebuilds the buttons
 * on every bind and checks the stored index, if there is one. A check change goes through
 * onCheckedChanged to selectOption, which creates or updates the stored value and then
 * revalidates. Clearing unchecks the group and removes the stored value.
 */
package com.elralix.android.tracker.task.form;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;

import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.form.FieldValue;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.task.entity.form.LocalFieldValues;
import com.elralix.android.tracker.task.entity.form.OptionItem;
import com.elralix.android.tracker.task.entity.form.radiogroup.RadioGroupField;
import com.elralix.android.tracker.task.entity.form.radiogroup.RadioGroupValue;

public class RadioGroupFieldViewHolder extends FieldViewHolder implements RadioGroup.OnCheckedChangeListener {
    @BindView(R.id.radioGroup)
    protected RadioGroup container;

    @Override
    protected void bindRest(FormField formField, TaskEntry task) {
        bindOptions((RadioGroupField) formField, task);
    }

    @Override
    protected boolean isValueBindable(FieldValue value) {
        return isIndexInRange((RadioGroupValue) value);
    }

    public RadioGroupFieldViewHolder(View itemView, LocalFieldValues values) {
        super(itemView, values);
        container.setOnCheckedChangeListener(this);

        // Made visible here before any bind; bind later sets it through setClearButtonEnabled.
        if (clearFieldButton != null)
            clearFieldButton.setVisibility(View.VISIBLE);
    }

    protected void bindOptions(RadioGroupField formField, TaskEntry task) {
        RadioGroupValue fieldValue = (RadioGroupValue) getValue();

        container.removeAllViews();

        // One LayoutParams instance is shared by all the buttons, so each gets the same top
        // margin.
        int margin = (int) context.getResources().getDimension(R.dimen.small_horizontal_margin);
        RadioGroup.LayoutParams params =
                new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, margin, 0, 0);

        Integer id = null;

        for (int i = 0; i < formField.options.size(); i++) {
            OptionItem option = formField.options.get(i);

            RadioButton rb = new RadioButton(context);
            rb.setText(option.label);
            container.addView(rb, params);


            // With a stored index of 1, the second button added is the one checked after the loop.
            if (fieldValue != null && i == fieldValue.valueIndex) {
                // Read after addView, because the RadioGroup gives a button without an id one when
                // it is added.
                id = rb.getId();
            }
        }

        if (id != null) container.check(id);
    }

    @Override
    protected void setClearButtonEnabled(boolean enabled) {
        super.setClearButtonEnabled(enabled);

        // Besides hiding the clear button, disabling also stops taps on each radio button.
        for (int i = 0; i < container.getChildCount(); i++)
            container.getChildAt(i).setClickable(enabled);
    }

    /**
     * A missing index, or one at or past the option count, such as 3 with three options, is
     * unbindable, and getValue drops it.
     */
    protected boolean isIndexInRange(RadioGroupValue value) {
        return value.valueIndex != null && value.valueIndex < ((RadioGroupField) field).options.size();
    }

    private void selectOption(int optionIndex) {
        RadioGroupValue value = (RadioGroupValue) getValue();

        // The first selection creates the value and stores it under the field's id; later
        // selections change that same object in place.
        if (value == null) {
            value = new RadioGroupValue();
            values.values.put(((RadioGroupField) field).id, value);
        }

        value.valueIndex = optionIndex;

        validateValue();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        View checkedRadioButton = group.findViewById(checkedId);
        selectOption(group.indexOfChild(checkedRadioButton));
        ((RadioGroupField) field).wasEdited = true;
    }

    @Override
    protected void clearValue() {
        // With nothing stored there is nothing to clear. clearCheck fires onCheckedChanged, which
        // stores an index. super.clearValue runs after it, so that stored value is removed and the
        // field is revalidated.
        if (getValue() != null) {
            container.clearCheck();
            super.clearValue();
        }
    }
}
