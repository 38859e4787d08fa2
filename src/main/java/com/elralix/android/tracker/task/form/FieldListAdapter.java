/*
 * Shows a task's form as a RecyclerView list: a header row with the form's label and description,
 * one row per form field, and a footer with a submit button. setTask loads the fields, updates the
 * shared localValues from the task, and sets the header and footer. Every field holder gets that
 * same localValues, so whatever any row edits is what the submit handler collects. The submit
 * click runs its checks in a fixed order, from task status through field validity to a rate limit.
 * When the tracking service instance exists, it then sends the submission and closes the activity
 * after three seconds.
 */
package com.elralix.android.tracker.task.form;

import jonathanfinerty.once.Once;
import app.sync.HeaderFooterAdapter;

import android.location.Location;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.activity.BaseLocationActivity;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.TaskStatus;
import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.FieldValue;
import com.elralix.android.tracker.task.entity.form.Form;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.task.entity.form.FormSubmission;
import com.elralix.android.tracker.task.entity.form.LocalFieldValues;

import java.util.Collections;
import java.util.Map;

public class FieldListAdapter extends
        HeaderFooterAdapter<RecyclerView.ViewHolder, Form, FormField<?>, Form> {
    final private TaskFormActivity activity;
    final protected LayoutInflater inflater;

    /**
     * Stays null until setTask receives a task that has a form; the footer code checks for that.
     */
    private TaskEntry task;
    /**
     * Becomes true once a submission fails validation. From then on every bound field row
     * validates itself, not only the rows that were edited.
     */
    private boolean showErrors = false;
    /**
     * The same instance is handed to every field holder created here, and the submit handler reads
     * it.
     */
    final LocalFieldValues localValues = new LocalFieldValues();

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createFieldViewHolder(parent, viewType);
    }

    FieldListAdapter(TaskFormActivity activity) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    public FieldViewHolder createFieldViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType below, which maps each field to its FieldType's
        // viewType; a value with no mapping throws.
        FieldType type = FieldType.fromViewType(viewType);
        if (type == null)
            throw new IllegalArgumentException("Wrong viewType=" + viewType);
        FieldViewHolder holder = type.createViewHolder(
                inflater.inflate(type.layoutId, parent, false),
                localValues, this);

        // Date rows also need the activity's fragment manager, which the shared factory call does
        // not pass.
        if (type == FieldType.date)
            //noinspection ConstantConditions
            ((DateFieldViewHolder) holder).fragmentManager = activity.getSupportFragmentManager();

        return holder;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        FieldViewHolder fieldViewHolder = (FieldViewHolder) holder;
        fieldViewHolder.bind(getItem(position), task);

        // bind has just cleared the row's error, so validation has to follow it. Untouched fields
        // skip validation, so a fresh form shows no required-field errors until the user edits a
        // field or a submit fails.
        if (showErrors || getItem(position).wasEdited) {
            fieldViewHolder.validateValue();
        }
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.task_form_header, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    protected RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.task_form_footer, parent, false);
        return new FooterViewHolder(view);
    }

    @Override
    protected void bindEmptyViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    protected void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

        headerHolder.header.setText(getHeader().getLabel());

        if (!TextUtils.isEmpty(getHeader().getDescription())) {
            headerHolder.headerDescription.setVisibility(View.VISIBLE);
            headerHolder.headerDescription.setText(getHeader().getDescription());
        } else {
            headerHolder.headerDescription.setVisibility(View.GONE);
        }

        headerHolder.headerDescription.setText(getHeader().getDescription());
    }

    /**
     * A value other than TYPE_ITEM from the base class marks a header or footer row. Field rows use
     * their field's type, or _unknown when the field has none.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = super.getItemViewType(position);
        if (viewType != TYPE_ITEM)
            return viewType;

        FormField<?> field = getItem(position);
        if (field.getType() == null)
            return FieldType._unknown.viewType;

        return field.getType().viewType;
    }

    protected class HeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.formHeader)
        protected TextView header;
        @BindView(R.id.formDescription)
        protected TextView headerDescription;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    protected class FooterViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.formSubmitButton)
        protected Button submitButton;

        public FooterViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // Set only when the holder is created. INVISIBLE keeps the footer's height when
            // submission is not allowed.
            if (task != null) {
                submitButton.setVisibility(
                        task.status.isFormSubmissionAllowed() ? View.VISIBLE : View.INVISIBLE
                );
            }
        }

        @OnClick(R.id.formSubmitButton)
        protected void onSubmitClick() {
            // With no task or form there is nothing to submit, so the click is silently ignored.
            if (task == null || task.form == null) return;

            Form form = task.form;

            // Each check below shows its own snackbar and stops the submit; state checks run
            // before location and field validation.
            if (!task.status.isFormSubmissionAllowed()) {
                BaseLocationActivity.showSnackbar(activity, R.string.formSubmissionErrorTaskStatus);
                return;
            }

            if (!TrackingService.getServiceState().isActive()) {
                BaseLocationActivity.showSnackbar(activity, R.string.formSubmissionErrorNoTracking);
                return;
            }
            // getSubmitInZone is a nullable Boolean, so only an explicit TRUE triggers the zone
            // check. A task with no location fails it. A task with a location passes if it
            // contains the device's location or the status is already arrived.
            if (Boolean.TRUE.equals(form.getSubmitInZone())) {
                Location location = activity.getLocation();

                if (task.location == null
                        || (!task.location.contains(location) && task.status != TaskStatus.arrived)) {
                    BaseLocationActivity.showSnackbar(activity, R.string.formSubmissionErrorNotInZone);
                    return;
                }
            }
            if (task.from.isAfterNow()) {
                BaseLocationActivity.showSnackbar(activity, R.string.formSubmissionErrorTaskNotStarted);
                return;
            }
            Map<String, FieldValue> values = localValues.valuesForSubmission();
            // The map checked here is the same one sent below. A non-null result names the failing
            // field, which findField resolves further down. When the task has no files, an empty
            // list is passed in their place.
            String errorField = form.checkValues(
                    values,
                    task.uploads.getList(),
                    task.files == null ? Collections.emptyList(): task.files.getFiles()
            );
            if (errorField != null) {
                BaseLocationActivity.showSnackbar(activity, R.string.formSubmissionErrorInvalidValues);
                // Turning showErrors on and rebinding every row makes all fields show their
                // errors, edited or not.
                showErrors = true;
                notifyDataSetChanged();
                int position = task.form.getFields().indexOf(task.form.findField(errorField));

                // Adapter positions include the header row, so a field at index 2 in the form sits
                // at position 3 when there is a header.
                if (hasHeader())
                    position++;


                activity.fieldList.scrollToPosition(position);
                return;
            }
            // beenDone is true when "form_submission" was marked done within the last 60000 ms.
            // Since markDone runs only after a send, this allows at most one sent submission per
            // minute.
            if (Once.beenDone(60000, "form_submission")) {
                BaseLocationActivity.showSnackbar(activity, R.string.formSubmissionErrorTooOften);
                return;
            }
            TrackingService service = TrackingService.getInstance();
            if (service != null) {
                service.sendFormSubmission(
                    new FormSubmission(form.getTaskId(), form.id, values));
                // Marked only after the submission goes to the service, so failed checks and a
                // missing service never start the cooldown.
                Once.markDone("form_submission");

                BaseLocationActivity.showSnackbar(activity, R.string.formSubmissionOk);

                // The delay leaves the success snackbar visible before the activity closes.
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        activity.finish();
                    }
                }, 3000L);
            }
        }
    }

    void setTask(TaskEntry task) {
        // A task without a form leaves the adapter unchanged, including any task set earlier.
        if (task.form == null) return;

        setItems(task.form.getFields());
        // localValues is updated from the task before notifyDataSetChanged, so the holders read
        // the new values when they rebind.
        localValues.mergeWith(task);
        setHeader(task.form);
        setFooter(task.form);
        this.task = task;

        notifyDataSetChanged();
    }

    /**
     * Field holders receive this adapter when they are created, and this is how they reach the
     * activity's file picker.
     */
    public FormFilePicker getFilePicker() {
        return activity.getFilePicker();
    }
}
