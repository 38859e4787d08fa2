/*
 * Runs TaskFormActivity against harness.server, and the calls must come in this order. serveTask
 * makes task/list answer with task 12 and a form. harness.startService lets the tracking service
 * sync that into TrackerApplication's task DAO. openForm then waits for the task and for a given
 * number of list rows. Rows are read by position: row 0 is the form header, the fields follow in
 * the form's order, and the submit button is last. The first test takes every field type through
 * display, draft restore, required-field validation, submission as event 798 and a refused quick
 * resend. The second checks what a recycled row shows when bound to another field.
 */
package com.elralix.android.tracker.task.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.sync.JsonMappers;

import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.tracker.AppHarness;
import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.stub.TrackerServerStub;
import com.elralix.android.tracker.task.entity.form.FormSubmission;
import com.elralix.android.tracker.task.entity.form.checkbox.CheckBoxValue;
import com.elralix.android.tracker.task.entity.form.date.DateValue;
import com.elralix.android.tracker.task.entity.form.dropdown.DropdownValue;
import com.elralix.android.tracker.task.entity.form.radiogroup.RadioGroupValue;
import com.elralix.android.tracker.task.entity.form.ratingbar.RatingBarValue;
import com.elralix.android.tracker.task.entity.form.text.TextValue;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The very tall screen lets the RecyclerView lay out every row at once. It only creates child
 * views for rows on screen, so without this getChildAt(position) would not reach the submit button
 * or match the adapter position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2600dp")
public class TaskFormTest {
    /**
     * Supplies the server, the service start and the waitFor polling used by every test here.
     */
    @Rule
    public AppHarness harness = new AppHarness();

    /**
     * Form 5 of task 12 holds one field of each type in turn, including a separator and a type
     * named hologram. The first test expects hologram to get a placeholder row that still shows
     * its label. Eleven fields plus the header and the submit button give the 13 rows openForm
     * waits for.
     */
    static final String FORM = "{\"id\":5,\"task_id\":12,\"label\":\"Inspection\",\"fields\":["
            + "{\"id\":\"t\",\"type\":\"text\",\"label\":\"Name\",\"required\":true,\"max_length\":20},"
            + "{\"id\":\"d\",\"type\":\"dropdown\",\"label\":\"Pick\",\"options\":[{\"label\":\"A\"},{\"label\":\"B\"}]},"
            + "{\"id\":\"r\",\"type\":\"radio_group\",\"label\":\"Radio\",\"options\":[{\"label\":\"X\"},{\"label\":\"Y\"}]},"
            + "{\"id\":\"c\",\"type\":\"checkbox\",\"label\":\"Checks\",\"group\":[{\"label\":\"1\"},{\"label\":\"2\"}]},"
            + "{\"id\":\"s\",\"type\":\"rating\",\"label\":\"Stars\",\"max_stars\":5},"
            + "{\"id\":\"sep\",\"type\":\"separator\",\"label\":\"Part 2\"},"
            + "{\"id\":\"dt\",\"type\":\"date\",\"label\":\"When\"},"
            + "{\"id\":\"f\",\"type\":\"file\",\"label\":\"File\"},"
            + "{\"id\":\"p\",\"type\":\"photo\",\"label\":\"Photo\"},"
            + "{\"id\":\"sig\",\"type\":\"signature\",\"label\":\"Sign\"},"
            + "{\"id\":\"u\",\"type\":\"hologram\",\"label\":\"Future\"}]}";

    /** The task list the stand-in serves: task 12 (assigned, running now) with the given form. */
    static void serveTask(TrackerServerStub server, String form) {
        // The task runs from an hour ago to two hours ahead of the real clock at call time. The
        // server returns only tasks whose period overlaps the request's, so a task/list request
        // whose period covers now gets this one. The forms array holds just the given form and the
        // files object is empty.
        server.setTasks("[{\"type\":\"task\",\"id\":12,\"label\":\"Visit\",\"description\":\"\",\"status\":\"assigned\","
                + "\"creation_date\":\"" + new DateTime().minusDays(1) + "\",\"from\":\"" + new DateTime().minusHours(1) + "\",\"to\":\"" + new DateTime().plusHours(2) + "\"}]",
                "[" + form + "]", "{}");
    }

    /**
     * rows counts child views, not fields: one header, one per field and the submit button, so 13
     * for FORM.
     */
    static ActivityController<TaskFormActivity> openForm(AppHarness harness, int rows) {
        // The activity is built only once the sync has stored task 12, because it is opened by
        // that id.
        harness.waitFor("task", () -> TrackerApplication.getTaskDao().getTask(12).toBlocking().first() != null);
        // setup() takes the activity through create, start and resume, and the taskId extra
        // selects the task.
        ActivityController<TaskFormActivity> c = Robolectric.buildActivity(TaskFormActivity.class,
                new Intent().putExtra("taskId", 12)).setup();
        RecyclerView list = c.get().fieldList;
        // Rows are bound after the form loads, so this polls until the expected count is present
        // instead of reading the list at once.
        harness.waitFor("form rows", () -> list.getChildCount() == rows);
        // the dropdown listens for selections 300 ms after binding
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return c;
    }

    /**
     * A child index equals the adapter position only while every row is laid out and the list is
     * not scrolled, as the tall screen above makes so.
     */
    static View row(TaskFormActivity a, int position) {
        return a.fieldList.getChildAt(position);
    }

    @Test
    public void formShowsEveryFieldKeepsDraftValidatesAndSubmits() throws Exception {
        serveTask(harness.server, FORM);
        // The service starts after the task is served, so its sync already finds task 12 in the
        // task/list answer.
        harness.startService();
        ActivityController<TaskFormActivity> c = openForm(harness, 13);
        TaskFormActivity a = c.get();

        // Positions 1 to 11 are the fields; 0 is the header and 12 the submit button.
        List<Class<?>> holders = new ArrayList<>();
        for (int i = 1; i <= 11; i++)
            holders.add(a.fieldList.getChildViewHolder(row(a, i)).getClass());
        assertEquals(Arrays.<Class<?>>asList(TextFieldViewHolder.class, DropdownFieldViewHolder.class,
                RadioGroupFieldViewHolder.class, CheckBoxFieldViewHolder.class, RatingBarFieldViewHolder.class,
                SeparatorFieldViewHolder.class, DateFieldViewHolder.class, FileFieldViewHolder.class,
                PhotoFieldViewHolder.class, SignatureFieldViewHolder.class, PlaceholderFieldViewHolder.class), holders);
        assertEquals("Inspection", ((TextView) row(a, 0).findViewById(R.id.formHeader)).getText().toString());
        // A required field's label gets an asterisk appended.
        assertEquals("Name*", ((TextView) row(a, 1).findViewById(R.id.fieldLabel)).getText().toString());
        // Three entries for two options means one entry comes before the options. That is why
        // selecting position 2 below is submitted as valueIndex 1.
        assertEquals(3, ((Spinner) row(a, 2).findViewById(R.id.fieldSpinner)).getAdapter().getCount());
        assertEquals(2, ((RadioGroup) row(a, 3).findViewById(R.id.radioGroup)).getChildCount());
        assertEquals("Future", ((TextView) row(a, 11).findViewById(R.id.fieldLabel)).getText().toString());

        // Fill in the fields as a person would
        ((EditText) row(a, 1).findViewById(R.id.fieldText)).setText("Ann");
        ((Spinner) row(a, 2).findViewById(R.id.fieldSpinner)).setSelection(2);
        ((RadioButton) ((RadioGroup) row(a, 3).findViewById(R.id.radioGroup)).getChildAt(1)).performClick();
        ((CheckBox) ((android.view.ViewGroup) row(a, 4).findViewById(R.id.checkboxContainer)).getChildAt(0)).performClick();
        // A tap at 70% of the bar's width. The stars this yields depend on the bar's layout, so
        // only a nonzero rating is required. The value is kept to compare after reopening and in
        // the submission.
        RatingBar stars = row(a, 5).findViewById(R.id.fieldRatingBar);
        float x = stars.getWidth() * 0.7f;
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 5, 0));
        int rating = (int) stars.getRating();
        assertTrue(rating > 0);
        // Clicking the date field opens a DatePickerDialog; idling the main looper lets it show
        // before it is fetched.
        row(a, 7).findViewById(R.id.dateEditText).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LocalDate date = LocalDate.now().plusDays(40);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Joda months run 1 to 12 and DatePicker months 0 to 11, hence the minus one. Forty days
        // ahead keeps the picked date apart from today.
        picker.updateDate(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        // The positive button confirms the date, and the idle after it delivers the dialog's
        // callback to the field.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Leave the form and open it again: the draft comes back
        c.pause().stop().destroy();
        // The earlier activity was destroyed, so the values found now come from the saved draft,
        // not from the old views.
        c = openForm(harness, 13);
        a = c.get();
        EditText text = row(a, 1).findViewById(R.id.fieldText);
        assertEquals("Ann", text.getText().toString());
        assertEquals(2, ((Spinner) row(a, 2).findViewById(R.id.fieldSpinner)).getSelectedItemPosition());
        assertTrue(((RadioButton) ((RadioGroup) row(a, 3).findViewById(R.id.radioGroup)).getChildAt(1)).isChecked());
        assertTrue(((CheckBox) ((android.view.ViewGroup) row(a, 4).findViewById(R.id.checkboxContainer)).getChildAt(0)).isChecked());
        assertEquals(rating, (int) ((RatingBar) row(a, 5).findViewById(R.id.fieldRatingBar)).getRating());
        // Only that the date field is filled is checked here; its exact text is not.
        assertFalse(((TextView) row(a, 7).findViewById(R.id.dateEditText)).getText().toString().isEmpty());

        // An empty required field blocks the submission and shows its error
        text.setText("");
        // Row 12 is the submit button; the name field was emptied just above.
        row(a, 12).findViewById(R.id.formSubmitButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The snackbar reports invalid values for the form as a whole, while the field's
        // TextInputLayout carries the required error.
        assertEquals(a.getString(R.string.formSubmissionErrorInvalidValues), snackbarText(a));
        assertEquals(a.getString(R.string.formErrorFieldRequired),
                String.valueOf(((TextInputLayout) row(a, 1).findViewById(R.id.fieldTextInputLayout)).getError()));

        // A valid form reaches the server as event 798 carrying the submission
        ((EditText) row(a, 1).findViewById(R.id.fieldText)).setText("Bob");
        row(a, 12).findViewById(R.id.formSubmitButton).performClick();
        // The record reaches the server through the tracking service's connection, so the test
        // polls for event 798 instead of checking right after the click.
        harness.waitFor("submission", () -> harness.server.getRecords().stream().anyMatch(r -> r.eventId == 798));
        assertEquals(a.getString(R.string.formSubmissionOk), snackbarText(a));
        TrackerServerStub.Record record = harness.server.getRecords().stream().filter(r -> r.eventId == 798).findFirst().get();
        // The submission travels as JSON in the record's extra data and is read back with the
        // app's own mapper.
        FormSubmission sent = JsonMappers.mapper.readValue(record.extData, FormSubmission.class);
        assertEquals(Integer.valueOf(12), sent.taskId);
        assertEquals(5, sent.formId);
        assertEquals("Bob", ((TextValue) sent.values.get("t")).value);
        // Spinner position 2 becomes valueIndex 1 because position 0 is the entry before the
        // options. The second radio button likewise gives 1, and ticking the first of two boxes
        // gives [true, false].
        assertEquals(Integer.valueOf(1), ((DropdownValue) sent.values.get("d")).valueIndex);
        assertEquals(Integer.valueOf(1), ((RadioGroupValue) sent.values.get("r")).valueIndex);
        assertEquals(Arrays.asList(true, false), ((CheckBoxValue) sent.values.get("c")).values);
        assertEquals(Integer.valueOf(rating), ((RatingBarValue) sent.values.get("s")).value);
        // The date is submitted as a LocalDate, so it compares equal to the day picked, with no
        // time part.
        assertEquals(date, ((DateValue) sent.values.get("dt")).value);

        // Sent again within a minute, the form is refused
        row(a, 12).findViewById(R.id.formSubmitButton).performClick();
        // The resend comes moments after the first, inside the one-minute limit. So the snackbar
        // reports it and the server still holds a single 798 record.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.formSubmissionErrorTooOften), snackbarText(a));
        assertEquals(1, harness.server.getRecords().stream().filter(r -> r.eventId == 798).count());
    }

    /**
     * The server's form carries entries in values for the dropdown, radio group and rating that
     * hold no value. A second required text field, t2, is inserted after t, giving 12 fields and
     * 14 rows, with the submit button at 13.
     */
    @Test
    public void untouchedFieldsShowNoErrorsAndChoicesWithoutValueAreDropped() {
        // The server's values leave the optional choices unset; a second required text field follows the first
        serveTask(harness.server, FORM.replace("\"fields\"", "\"values\":{\"d\":{\"type\":\"dropdown\"},"
                + "\"r\":{\"type\":\"radio_group\"},\"s\":{\"type\":\"rating\"}},\"fields\"")
                .replace("{\"id\":\"d\"", "{\"id\":\"t2\",\"type\":\"text\",\"label\":\"Other\",\"required\":true},{\"id\":\"d\""));
        harness.startService();
        TaskFormActivity a = openForm(harness, 14).get();
        ((EditText) row(a, 1).findViewById(R.id.fieldText)).setText("Ann");

        // The row is bound again to the other text field, as a recycled row is
        a.fieldList.getAdapter().bindViewHolder(a.fieldList.getChildViewHolder(row(a, 1)), 2);
        // The text typed for t must not carry over into t2, and t2, never touched, must show no
        // required error.
        assertEquals("", ((EditText) row(a, 1).findViewById(R.id.fieldText)).getText().toString());
        assertNull(((TextInputLayout) row(a, 1).findViewById(R.id.fieldTextInputLayout)).getError());

        ((EditText) row(a, 1).findViewById(R.id.fieldText)).setText("Bob");
        // The submission only arrives if t kept the Ann typed before the rebind and t2 holds Bob.
        // The value entries for the dropdown, radio group and rating, which carry no value, must
        // not block it either.
        row(a, 13).findViewById(R.id.formSubmitButton).performClick();
        harness.waitFor("submission", () -> harness.server.getRecords().stream().anyMatch(r -> r.eventId == 798));
    }

    /**
     * Reads the text view inside the design library's Snackbar layout; null when no snackbar is
     * showing in the activity.
     */
    static String snackbarText(TaskFormActivity a) {
        TextView view = a.findViewById(android.support.design.R.id.snackbar_text);
        return view == null ? null : view.getText().toString();
    }
}
