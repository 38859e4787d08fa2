/*
 * Exercises the application's TaskDao under Robolectric. It checks that replaceTasks upserts rows
 * and, given a sync time, deletes rows synced earlier, either across all tasks or only inside one
 * route. It also checks that a route is read and deleted together with its checkpoints. Finally it
 * checks that upload records on a task are added, changed, pruned on a later sync and removed.
 * Results are read back through findTask, blocking on its first value.
 */
package app.sync;

import static com.elralix.android.tracker.task.TaskListTest.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials;
import com.elralix.android.tracker.task.entity.file.FileType;
import com.elralix.android.tracker.task.entity.file.FilesHolder;
import com.elralix.android.tracker.task.entity.file.LocalFileData;
import com.elralix.android.tracker.task.entity.file.UploadState;
import com.elralix.android.tracker.task.entity.form.LocalFieldValues;
import com.elralix.android.tracker.task.entity.form.file.FileValue;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskDaoTest {
    /**
     * Form JSON with one file field, f1; the upload helper's local file data and the localFields
     * assertions use the same field id.
     */
    private static final String FORM = "{\"id\":7,\"label\":\"Report\",\"task_id\":1,\"fields\":[{\"id\":\"f1\",\"type\":\"file\",\"label\":\"File\"}]}";

    /**
     * Parses task JSON with the shared mapper, then stamps the sync time that replaceTasks
     * compares against when deleting older rows.
     */
    private static TaskEntry entry(String json, DateTime syncDate) throws IOException {
        TaskEntry entry = JsonMappers.mapper.readValue(json, TaskEntry.class);
        entry.syncDate = syncDate;
        return entry;
    }

    /**
     * A null result means the row is no longer stored.
     */
    private static TaskEntry stored(int id) {
        return TrackerApplication.getTaskDao().findTask(id).toBlocking().first();
    }

    /**
     * Credentials tied to field f1 with the given upload and file id; the remaining setters only
     * fill values the credentials carry.
     */
    private static ExtendedUploadCredentials upload(String uploadId, long fileId) {
        ExtendedUploadCredentials c = new ExtendedUploadCredentials();
        c.setFileId(fileId);
        c.setUrl("http://127.0.0.1/upload");
        c.setExpires(DateTime.now());
        c.setFileFieldName("file");
        c.setFields(Collections.<String, String>emptyMap());
        c.setUploadId(uploadId);
        c.setLocalFileData(new LocalFileData(1, "f1", "a.txt", 9, "file:///a.txt", FileType.file, null));
        return c;
    }

    @Test
    public void replaceTasksUpsertsAndDropsRowsOlderThanTheSync() throws IOException {
        TaskDao dao = TrackerApplication.getTaskDao();
        DateTime t0 = DateTime.now(), t1 = t0.plusMinutes(1), t2 = t0.plusMinutes(2);
        String route = task(4, "route", null, 0, "Delta", "assigned", 12, 14, 55.75, "");
        // Initial load at t0: tasks 1 and 2, route 4 and its checkpoints 5 and 6 all carry t0, so
        // the t0 cutoff deletes nothing.
        dao.replaceTasks(Arrays.asList(entry(task(1, "task", null, 0, "bravo", "assigned", 10, 15, 55.7, ""), t0),
                entry(task(2, "task", null, 0, "Alpha", "done", 10, 11, 55.8, ""), t0), entry(route, t0),
                entry(task(5, "checkpoint", 4, 1, "Echo", "assigned", 12, 13, 55.7, ""), t0),
                entry(task(6, "checkpoint", 4, 2, "Golf", "assigned", 12, 13, 55.7, ""), t0)), t0, null);

        // a route's sync drops only its own older rows
        dao.replaceTasks(Arrays.asList(entry(route, t1), entry(task(5, "checkpoint", 4, 1, "Echo 2", "done", 12, 13, 55.7, ""), t1)), t1, 4);
        // Route-scoped sync at t1 for route 4: checkpoint 5 is updated, checkpoint 6 was not
        // resent and still has t0 so it is deleted, while task 2 outside the route survives.
        assertEquals("Echo 2", stored(5).label);
        assertNull(stored(6));
        assertNotNull(stored(2));

        TaskEntry bravo = entry(task(1, "task", null, 0, "bravo", "assigned", 10, 15, 55.7, ""), t2);
        dao.setForm(1, JsonMappers.mapper.readValue(FORM, com.elralix.android.tracker.task.entity.form.Form.class));
        // With true as the last argument, the form set by setForm is kept; the three-argument call
        // below drops it, leaving form null.
        dao.replaceTasks(Collections.singletonList(bravo), null, null, true);
        assertEquals("Report", stored(1).form.getLabel());
        dao.replaceTasks(Collections.singletonList(bravo), null, null);
        assertNull(stored(1).form);

        // a full sync drops every older row
        dao.replaceTasks(Collections.singletonList(bravo), t2, null);
        // Full sync at t2 with no route: every row whose sync time is earlier is deleted, the
        // route and its checkpoints included, leaving only bravo.
        assertNull(stored(2));
        assertNull(stored(4));
        assertNull(stored(5));
        DateTime end = bravo.to;
        // An interval starting exactly at bravo's end still returns it, but one starting 1 ms
        // later does not, so a task touching the interval's start counts as inside it.
        assertEquals(1, dao.getTasks(new Interval(end, end.plusHours(1))).toBlocking().first().size());
        assertEquals(0, dao.getTasks(new Interval(end.plusMillis(1), end.plusHours(1))).toBlocking().first().size());
    }

    @Test
    public void routeChildrenAreReadAndDeletedWithTheRoute() throws IOException {
        TaskDao dao = TrackerApplication.getTaskDao();
        DateTime now = DateTime.now();
        // Rows go in out of order and include checkpoint 9, which belongs to parent 8 rather than
        // route 4.
        dao.replaceTasks(Arrays.asList(entry(task(6, "checkpoint", 4, 2, "Golf", "assigned", 12, 13, 55.7, ""), now),
                entry(task(5, "checkpoint", 4, 1, "Echo", "assigned", 12, 13, 55.7, ""), now),
                entry(task(4, "route", null, 0, "Delta", "assigned", 12, 14, 55.75, ""), now),
                entry(task(9, "checkpoint", 8, 1, "Other", "assigned", 12, 13, 55.7, ""), now)), null, null);
        List<String> route = new ArrayList<>();
        for (TaskEntry e : dao.getTaskWithChildren(4).toBlocking().first())
            route.add(e.label);
        // The route comes first, then only its own checkpoints, Echo before Golf although Golf was
        // inserted first.
        assertEquals(Arrays.asList("Delta", "Echo", "Golf"), route);
        // getTask finds nothing for the route id, while a checkpoint id is found.
        assertNull(dao.getTask(4).toBlocking().first());
        assertEquals("Golf", dao.getTask(6).toBlocking().first().label);

        // Deleting the route removes its checkpoints as well, but not checkpoint 9, whose parent
        // is 8.
        dao.deleteTask(4);
        assertNull(stored(4));
        assertNull(stored(5));
        assertNull(stored(6));
        assertNotNull(stored(9));
    }

    @Test
    public void uploadsAreAddedUpdatedPrunedAndRemoved() throws IOException {
        TaskDao dao = TrackerApplication.getTaskDao();
        TaskEntry task = entry(task(1, "task", null, 0, "bravo", "assigned", 10, 15, 55.7, ""), DateTime.now());
        // Gives the task the form holding field f1, where the asserted file ids are recorded.
        task.setFormJson(FORM);
        dao.replaceTasks(Collections.singletonList(task), null, null);
        dao.addUpload(1, upload("u1", 11));
        dao.addUpload(1, upload("u2", 12));
        // Each added upload appends its file id to f1's value, in the order added: 11, then 12.
        assertEquals(Arrays.asList(11L, 12L), ((FileValue) stored(1).localFields.values.get("f1")).getFileIds());

        // Only the upload with id u2 changes state; u1 keeps CREATED.
        dao.setUploadState(1, "u2", UploadState.SUCCESS);
        List<ExtendedUploadCredentials> uploads = stored(1).uploads.getList();
        assertEquals(UploadState.CREATED, uploads.get(0).getState());
        assertEquals(UploadState.SUCCESS, uploads.get(1).getState());

        // a sync whose files no longer hold file 11 drops its upload
        task.files = JsonMappers.mapper.readValue("{\"files\":[{\"id\":12}]}", FilesHolder.class);
        // The resynced task lists only file 12, so the upload for file 11 is pruned and u2
        // remains.
        dao.replaceTasks(Collections.singletonList(task), null, null);
        uploads = stored(1).uploads.getList();
        assertEquals(1, uploads.size());
        assertEquals("u2", uploads.get(0).getUploadId());

        // Removing the last upload with empty field values leaves both the upload list and the
        // local field values empty.
        dao.removeUpload(1, "u2", new LocalFieldValues());
        assertTrue(stored(1).uploads.getList().isEmpty());
        assertTrue(stored(1).localFields.values.isEmpty());
    }
}
