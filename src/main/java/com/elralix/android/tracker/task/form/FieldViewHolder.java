/*
 * Base for one form-field row. It shows the label with a star in the error color for required
 * fields, shows or hides the description, and keeps the field's value in the shared
 * LocalFieldValues map under the field's id. bind sets the current field and the task's files for
 * it, clears any shown error, and then hands off to the subclass's bindRest. Subclasses decide
 * through isValueBindable which stored values they accept. getValue, clearValue and validateValue
 * all read the field that bind sets, so they depend on at least one bind having run.
 */
package com.elralix.android.tracker.task.form;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.file.FileInfo;
import com.elralix.android.tracker.task.entity.form.FieldValue;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.task.entity.form.LocalFieldValues;
import com.elralix.android.tracker.task.entity.form.file.AbstractFileValue;

import java.util.Collections;
import java.util.List;

public abstract class FieldViewHolder<
        F extends FormField<V>, V extends FieldValue>
        extends RecyclerView.ViewHolder {
    @BindView(R.id.fieldLabel)
    protected TextView fieldLabel;
    @BindView(R.id.fieldDescription)
    protected TextView fieldDescription;
    @BindView(R.id.errorTextView)
    @Nullable
    protected TextView errorTextView;
    /**
     * Optional views stay null when a layout lacks them, so every use checks for null first.
     */
    @BindView(R.id.clearField)
    @Nullable
    ImageView clearFieldButton;

    protected final Context context;
    private int errorColor;

    protected F field;

    protected final LocalFieldValues values;
    protected List<FileInfo> files = Collections.emptyList();

    /**
     * One builder is reused for every bind; bind clears it first so labels do not pile up.
     */
    private SpannableStringBuilder labelText = new SpannableStringBuilder();

    FieldViewHolder(View itemView, LocalFieldValues values) {
        super(itemView);
        this.values = values;
        ButterKnife.bind(this, itemView);
        context = itemView.getContext();
        errorColor = ContextCompat.getColor(context, R.color.textinput_error_color_light);

        if (clearFieldButton != null)
            clearFieldButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearValue();
                }
            });
    }

    final void bind(F field, TaskEntry task) {
        labelText.clear();
        labelText.append(field.label);
        // For the label "Name" the star spans indexes 4 to 5, so only the star takes the error
        // color.
        int starStart = labelText.length();

        if (field.required) {
            labelText.append("*");
            int starEnd = labelText.length();
            labelText.setSpan(new ForegroundColorSpan(errorColor), starStart, starEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        fieldLabel.setText(labelText);

        if (!TextUtils.isEmpty(field.description)) {
            fieldDescription.setVisibility(View.VISIBLE);
            fieldDescription.setText(field.description);
        } else {
            fieldDescription.setVisibility(View.GONE);
        }

        this.field = field;
        files = task.filesForField(field.id);

        // Clears any error left over from the row's previous field before the subclass binds.
        showError("");
        bindRest(field, task);
        // Runs after bindRest so that overrides can act on views bindRest has just created, such
        // as the radio buttons in the radio-group row.
        setClearButtonEnabled(task.status.isFormSubmissionAllowed());
    }

    protected void setClearButtonEnabled(boolean enabled) {
        if (clearFieldButton != null)
            clearFieldButton.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    protected void showError(String error) {
        if (errorTextView != null) errorTextView.setText(error);
    }

    protected void clearValue() {
        values.values.remove(field.id);
        validateValue();
    }

    @SuppressWarnings("unchecked")
    protected V getValue() {
        // A stored value that the subclass rejects, or whose class fails a cast, is removed from
        // the shared map. After that, later reads and the submission no longer see it.
        FieldValue rawValue = values.values.get(field.id);
        V value = null;
        if (rawValue != null)
            try {
                if (isValueBindable((V) rawValue)) {
                    value = (V) rawValue;
                } else {
                    values.values.remove(field.id);
                }
            } catch (ClassCastException e) {
                values.values.remove(field.id);
            }
        return value;
    }

    protected void validateValue() {
        V value = getValue();

        String error = "";

        if (field.required) {
            boolean isEmpty = value == null;

            // A file value with an empty list of file ids counts as empty, the same as having no
            // value at all.
            if (value != null && value instanceof AbstractFileValue) {
                //noinspection ConstantConditions
                isEmpty = ((AbstractFileValue) value).getFileIdValues().isEmpty();
            }

            if (isEmpty) {
                error = context.getString(R.string.formErrorFieldRequired);
            }
        }

        // Optional fields reach this line with an empty string, which clears any earlier message.
        showError(error);
    }

    protected abstract boolean isValueBindable(V value);

    protected abstract void bindRest(F field, TaskEntry task);
}
