/*
 * Screen that shows a task's form as a scrolling list of field rows. onCreate installs the
 * security provider, binds the views and builds the file picker and field adapter. The
 * subscription from createSubscription loads the task on an IO thread and hands it on the main
 * thread to call, which passes it to showEntry. Values the user enters live in the adapter and are
 * written back through the DAO on every pause. The file picker's state travels through activity
 * results and saved instance state.
 */
package com.elralix.android.tracker.task.form;

import app.Logger;
import app.sync.SecurityProviderInstaller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cnaitrack.cnai.tracker.R;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.elralix.android.tracker.task.TaskActivity;
import com.elralix.android.tracker.task.entity.TaskEntry;

import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TaskFormActivity extends TaskActivity implements Action1<Object> {

	@BindView(R.id.fieldList)
	protected RecyclerView fieldList;

	private FieldListAdapter fieldAdapter;

	private FormFilePicker filePicker;

	@Override
	public void call(Object entry) {
		showEntry((TaskEntry) entry);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A repairable Play Services problem shows a system notification; an unavailable one is
		// only logged. In both cases the form still opens.
		try {
			SecurityProviderInstaller.install(this);
		} catch (GooglePlayServicesRepairableException e) {
			GoogleApiAvailability.getInstance().showErrorNotification(this, e.getConnectionStatusCode());
		} catch (GooglePlayServicesNotAvailableException e) {
			Logger.log(e);
		}
		setContentView(R.layout.activity_task_form);
		ButterKnife.bind(this);
		filePicker = new FormFilePicker(this);
		fieldAdapter = new FieldListAdapter(this);
		setupFieldList();
	}

	private void setupFieldList() {
		fieldList.setLayoutManager(new LinearLayoutManager(fieldList.getContext()));
		fieldList.setAdapter(fieldAdapter);

		fieldList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				fieldList.requestFocus();
				// Returning false lets the list keep scrolling; the listener only hides the
				// keyboard and pulls focus away from any text field.
				return false;
			}
		});
	}

	@Override
	protected Subscription createSubscription() {
		// distinctUntilChanged skips repeated equal entries, and debounce waits for 100 ms of
		// quiet. A burst of three updates within 50 ms therefore yields only the last one.
		return taskDao.getTask(taskId).distinctUntilChanged()
				.subscribeOn(Schedulers.io())
				.debounce(100L, TimeUnit.MILLISECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this);
	}

	public void showEntry(TaskEntry task) {
		// A task without a form or with an empty label is treated the same as a missing task.
		if (task != null && task.form != null && task.label != null && !task.label.isEmpty()) {
			fieldAdapter.setTask(task);

			if (!task.status.isFormSubmissionAllowed()) {
				Snackbar.make(findViewById(android.R.id.content), R.string.formSnackUnableEditing, Snackbar.LENGTH_INDEFINITE).show();
			}
		} else {
			showTaskNotFound();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// A serialization failure is rethrown unchecked, so it crashes the app instead of
			// silently losing the user's input.
			taskDao.setLocalFields(taskId, fieldAdapter.localValues);
		} catch (JsonProcessingException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		filePicker.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		filePicker.saveState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		filePicker.restoreState(savedInstanceState);
	}

	public FormFilePicker getFilePicker() {
		return filePicker;
	}
}
