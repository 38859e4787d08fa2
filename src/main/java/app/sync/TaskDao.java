/*
 * Stores task entries in the SQLite tasks table through SqlBrite, wrapping TaskDbHelper. Writes
 * such as replacing tasks after a sync, or changing a task's form, local field values or upload
 * list, are synchronized on the instance; the multi-step ones run in one transaction. Reads return
 * Observables that map rows to TaskEntry via CursorMapper. The private blocking readers loadTask
 * and loadUploads serve the read-modify-write methods. Form, local field values, files and uploads
 * live in JSON text columns written with JsonMappers.mapper.
 */
package app.sync;

import android.content.ContentValues;
import android.database.Cursor;

import app.Logger;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials;
import com.elralix.android.tracker.task.entity.file.FileInfo;
import com.elralix.android.tracker.task.entity.file.UploadState;
import com.elralix.android.tracker.task.entity.file.UploadsHolder;
import com.elralix.android.tracker.task.entity.form.Form;
import com.elralix.android.tracker.task.entity.form.LocalFieldValues;
import com.elralix.android.tracker.task.entity.form.file.AbstractFileField;
import com.elralix.android.tracker.task.entity.form.file.AbstractFileValue;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Interval;

import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TaskDao {

	/**
	 * One SqlBrite factory is shared by all instances and sends its log messages to the app
	 * Logger.
	 */
	private final static SqlBrite dbFactory = SqlBrite.create(new SqlBrite.Logger() {
		@Override
		public void log(String message) {
			Logger.log(message);
		}
	});

	private final static TaskRowMapper rowMapper = new TaskRowMapper();

	/**
	 * Adapts readTask to the Func1 that mapToList and mapToOneOrDefault take.
	 */
	private static class TaskRowMapper implements Func1<Cursor, TaskEntry> {
		@Override
		public TaskEntry call(Cursor cursor) {
			return readTask(cursor);
		}
	}

	private final BriteDatabase db;

	public TaskDao(TaskDbHelper helper) {
		// Query Observables from this wrapper run on Schedulers.io() and, as SqlBrite does,
		// re-emit when the tasks table is changed through it.
		db = dbFactory.wrapDatabaseHelper(helper, Schedulers.io());
	}

	public synchronized void replaceTasks(List<TaskEntry> tasks, DateTime syncDateMin, Integer orderParent) {
		replaceTasks(tasks, syncDateMin, orderParent, false);
	}

	/**
	 * Upserts every task in one transaction. Then, if syncDateMin is given, it deletes rows whose
	 * syncDate is older, dropping rows this sync did not refresh. With retainForm set, a task
	 * arriving without a form keeps its stored formJson instead of having it cleared.
	 */
	public synchronized void replaceTasks(List<TaskEntry> tasks, DateTime syncDateMin, Integer orderParent, boolean retainForm) {
		BriteDatabase.Transaction tx = db.newTransaction();
		try {
			for (TaskEntry task : tasks) {
				ContentValues cv = CursorMapper.toContentValues(task);
				if (hasTask(task.id)) {
					if (retainForm && task.form == null) {
						// The key carries the backticks added by CursorMapper.toContentValues.
						cv.remove("`formJson`");
					}

					db.update("tasks", cv, "id = ?",
						new String[]{String.valueOf(task.id)});

					// Only updated rows can already hold uploads, so pruning runs only here. It
					// drops credentials for files the incoming task no longer lists.
					if (task.form != null && task.form.containsFileFields()) {
						pruneUploads(task);
					}

				} else {
					db.insert("tasks", cv);
				}
			}
			if (syncDateMin != null) {
				String ts = String.valueOf(syncDateMin.getMillis());
				// With orderParent null every stale row is deleted, child rows included. Otherwise
				// only the order row and its children are deleted; for example, orderParent 42
				// deletes stale rows with id 42 or parentId 42.
				if (orderParent == null) {
					// root tasks
					db.delete("tasks", "syncDate < ?", ts);
				} else {
					// non-root tasks (all tasks with the same parent id)
					String id = String.valueOf(orderParent);
					db.delete("tasks", "syncDate < ? AND (id = ? OR parentId = ?)", ts, id, id);
				}
			}
			// If any step throws, end() runs without this call and the whole batch is rolled back.
			tx.markSuccessful();
		} finally {
			tx.end();
		}
	}

	/**
	 * IO and JSON failures here are logged, not thrown, so the surrounding replaceTasks still
	 * reaches markSuccessful.
	 */
	private void pruneUploads(TaskEntry task) {
		// A task without files is checked against an empty list.
		List<FileInfo> files = Collections.emptyList();
		if (task.files != null) {
			files = task.files.getFiles();
		}

		try {
			UploadsHolder uploads = loadUploads(task.id);
			if (uploads == null) {
				return;
			}
			// Removal goes through the iterator so the list can shrink during the loop. The holder
			// is written back even when nothing was removed.
			for (Iterator<ExtendedUploadCredentials> it = uploads.getList().iterator(); it.hasNext(); ) {
				ExtendedUploadCredentials cred = it.next();
				if (!cred.hasCorrespondingFile(files)) {
					it.remove();
				}
			}
			setUploads(task.id, uploads);
		} catch (IOException e) {
			Logger.logError(e);
		}
	}

	/**
	 * A null form sets formJson to NULL; otherwise the form is stored as JSON. A serialization
	 * error is thrown before any update.
	 */
	public synchronized void setForm(int taskId, Form form) throws JsonProcessingException {
		ContentValues cv = new ContentValues();

		if (form == null) {
			cv.putNull("formJson");
		} else {
			String json = JsonMappers.mapper.writeValueAsString(form);
			cv.put("formJson", json);
		}

		db.update("tasks", cv, "id = ?", new String[]{String.valueOf(taskId)});
	}

	/**
	 * Blocking existence check that replaceTasks uses to choose between update and insert.
	 */
	private boolean hasTask(int id) {
		Cursor cursor = db.query("SELECT 1 FROM `tasks` WHERE id = ?", new String[]{String.valueOf(id)});
		try {
			return cursor != null && cursor.getCount() > 0;
		} finally {
			if (cursor != null) cursor.close();
		}
	}

	/**
	 * Removes the task and its direct children in one statement.
	 */
	public synchronized void deleteTask(int id) {
		db.delete("tasks", "id = ? OR parentId = ?", String.valueOf(id), String.valueOf(id));
	}

	public Observable<List<TaskEntry>> getTasks(Interval period) {
		return getTasksBetween(period.getStart(), period.getEnd());
	}

	/**
	 * Selects rows of type 0 or 1 whose from-to span overlaps the period, comparing epoch
	 * milliseconds. For example, for 10 to 20, a row from 15 to 30 matches because 30 >= 10 and 15
	 * <= 20.
	 */
	private Observable<List<TaskEntry>> getTasksBetween(DateTime startTime, DateTime endTime) {
		return db.createQuery("tasks", "SELECT * FROM `tasks` WHERE `to` >= ? AND `from` <= ? AND `type` IN (0, 1)",
			new String[]{String.valueOf(startTime.getMillis()), String.valueOf(endTime.getMillis())}
		).mapToList(rowMapper);
	}

	/**
	 * Emits the type 2 child with the smallest order, or null when the parent has none.
	 */
	public synchronized Observable<TaskEntry> getFirstChild(int parentId) {
		return db.createQuery("tasks", "SELECT * FROM tasks WHERE parentId = ? AND type = 2 ORDER BY \"order\" ASC LIMIT 1", new String[]{String.valueOf(parentId)})
			 .mapToOneOrDefault(rowMapper, null);
	}

	/**
	 * Same as getFirstChild, but picks the child with the largest order.
	 */
	public synchronized Observable<TaskEntry> getLastChild(int parentId) {
		return db.createQuery("tasks", "SELECT * FROM tasks WHERE parentId = ? AND type = 2 ORDER BY \"order\" DESC LIMIT 1", new String[]{String.valueOf(parentId)})
			 .mapToOneOrDefault(rowMapper, null);
	}

	/**
	 * Finds only rows of type 0 or 2; findTask below has no type filter.
	 */
	public synchronized Observable<TaskEntry> getTask(int id) {
		return db.createQuery("tasks", "SELECT * FROM tasks WHERE id = ? AND type IN (0, 2) LIMIT 1", new String[]{String.valueOf(id)})
			 .mapToOneOrDefault(rowMapper, null);
	}

	/**
	 * Blocking counterpart of getTask for use inside transactions; returns null when no row
	 * matches.
	 */
	private TaskEntry loadTask(int id) throws IOException {
		Cursor cursor = db.query("SELECT * FROM tasks WHERE id = ? AND type IN (0, 2) LIMIT 1", new String[]{String.valueOf(id)});
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			return rowMapper.call(cursor);
		} finally {
			cursor.close();
		}
	}

	public synchronized Observable<TaskEntry> findTask(int id) {
		return db.createQuery("tasks", "SELECT * FROM tasks WHERE id = ? LIMIT 1", new String[]{String.valueOf(id)}
		).mapToOneOrDefault(rowMapper, null);
	}

	/**
	 * Returns the type 1 row with this id and its type 2 children. Sorting by type puts the parent
	 * first, then the children by order.
	 */
	public Observable<List<TaskEntry>> getTaskWithChildren(int orderId) {
		final String id = String.valueOf(orderId);
		return db.createQuery("tasks", "SELECT * FROM `tasks` WHERE (id = ? or parentId = ?) AND `type` IN (1, 2) ORDER BY type, \"order\"", new String[]{id, id}).mapToList(rowMapper);
	}

	public static TaskEntry readTask(Cursor cursor) {
		return CursorMapper.readEntity(cursor, TaskEntry.class);
	}

	public synchronized void setLocalFields(int taskId, LocalFieldValues fields) throws JsonProcessingException {
		ContentValues cv = new ContentValues();
		cv.put("localFieldsJson", toJson(fields));
		db.update("tasks", cv, "id = ?", new String[]{String.valueOf(taskId)});
	}

	/**
	 * Overwrites uploadsJson only, so callers load, modify and pass back the whole holder.
	 */
	private synchronized void setUploads(int taskId, UploadsHolder uploads) throws JsonProcessingException {
		ContentValues cv = new ContentValues();
		cv.put("uploadsJson", toJson(uploads));
		db.update("tasks", cv, "id = ?", new String[]{String.valueOf(taskId)});
	}

	/**
	 * Removes every credential with uploadId and, if given, stores newLocalFields in the same
	 * transaction. An IOException is logged rather than rethrown, and markSuccessful is then
	 * skipped.
	 */
	public synchronized void removeUpload(int taskId, String uploadId, LocalFieldValues newLocalFields) {
		BriteDatabase.Transaction tx = db.newTransaction();

		try {
			UploadsHolder uploads = loadUploads(taskId);
			// Every credential with a matching id is removed, not only the first.
			for (Iterator<ExtendedUploadCredentials> it = uploads.getList().iterator(); it.hasNext(); ) {
				ExtendedUploadCredentials cred = it.next();
				if (cred.getUploadId().equals(uploadId)) {
					it.remove();
				}
			}
			setUploads(taskId, uploads);

			if (newLocalFields != null) {
				try {
					setLocalFields(taskId, newLocalFields);
				} catch (JsonProcessingException e) {
					// A JSON failure here leaves as a RuntimeException, which the IOException
					// catch below does not handle. end() still runs, and the transaction is not
					// committed.
					throw new RuntimeException(e);
				}
			}
			tx.markSuccessful();
		} catch (IOException e) {
			Logger.logError(e);
		} finally {
			tx.end();
		}
	}

	/**
	 * Precondition: the task exists, has a form, and the form has a file field with the upload's
	 * fieldId. Otherwise a NullPointerException leaves the transaction without markSuccessful.
	 */
	public synchronized void addUpload(int taskId, ExtendedUploadCredentials upload) throws IOException {
		BriteDatabase.Transaction tx = db.newTransaction();

		try {
			TaskEntry task = loadTask(taskId);
			if (task.form == null) {
				throw new NullPointerException("Task id=" + taskId + " has no form");
			}
			String fieldId = upload.getLocalFileData().getFieldId();
			// The field is found by the upload's fieldId and is used as a file field.
			AbstractFileField field = (AbstractFileField) task.form.findField(fieldId);
			if (field == null) {
				throw new NullPointerException(
					"Form of task id=" + taskId + " has no field " + fieldId);
			}

			if (task.localFields == null) {
				task.localFields = new LocalFieldValues();
			}
			Logger.log(">> Old local fields:" + task.localFields);
			task.uploads.getList().add(upload);
			// The field combines the current value for fieldId (null if none yet) with the new
			// upload, and the result replaces the stored value.
			task.localFields.values.put(fieldId, field.addUpload(
				(AbstractFileValue) task.localFields.values.get(fieldId),
				upload
			));
			Logger.log(">> New local fields:" + task.localFields);

			// Both JSON columns are written in this transaction, so the upload list and the field
			// values change together.
			setUploads(taskId, task.uploads);
			setLocalFields(taskId, task.localFields);

			tx.markSuccessful();
		} finally {
			tx.end();
		}
	}

	public synchronized void setUploadState(int taskId, String uploadId, UploadState state) throws IOException {
		BriteDatabase.Transaction tx = db.newTransaction();

		try {
			TaskEntry task = loadTask(taskId);
			if (task.form == null) {
				throw new NullPointerException("Task id=" + taskId + " has no form");
			}

			boolean update = false;
			// Only the first credential with the id is changed. If none matches, nothing is
			// written, yet the transaction still commits.
			for (ExtendedUploadCredentials cred : task.uploads.getList()) {
				if (cred.getUploadId().equals(uploadId)) {
					cred.setState(state);
					update = true;
					break;
				}
			}
			if (update) {
				setUploads(taskId, task.uploads);
			}

			tx.markSuccessful();
		} finally {
			tx.end();
		}
	}

	/**
	 * Returns an empty holder when the row is missing or uploadsJson is NULL or empty; otherwise
	 * it parses the stored JSON.
	 */
	private UploadsHolder loadUploads(int taskId) throws IOException {
		Cursor cursor = db.query("SELECT uploadsJson FROM tasks WHERE id = ? LIMIT 1", new String[]{String.valueOf(taskId)});
		String json = null;
		if (cursor.moveToFirst()) {
			if (!cursor.isNull(0)) {
				json = cursor.getString(0);
			}
		}
		UploadsHolder holder;
		if (json == null || json.isEmpty()) {
			holder = new UploadsHolder();
		} else {
			holder = JsonMappers.mapper.readValue(json, UploadsHolder.class);
		}
		cursor.close();
		return holder;
	}

	private static String toJson(Object value) throws JsonProcessingException {
		return JsonMappers.mapper.writeValueAsString(value);
	}

	public void clearTasks() {
		// A null where clause deletes every row.
		db.delete("tasks", null);
	}
}
