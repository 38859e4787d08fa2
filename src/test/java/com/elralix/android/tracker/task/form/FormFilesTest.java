/*
 * Drives the task form screen through file, photo and signature uploads against a stub server,
 * under Robolectric. Before each test, the stub serves a form with three fields, the service
 * starts, and the form opens for task 12. Each test clicks a field's buttons and answers the
 * started picker, camera or signature screen with pickResult. It then polls the upload row's
 * status text and checks what the stub received and what the task store holds. The helpers row,
 * uploadRow and text read field and upload rows by child position, and status gives the expected
 * upper-cased status label.
 */
package com.elralix.android.tracker.task.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.tracker.AppHarness;
import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.activity.ImageLookActivity;
import com.elralix.android.tracker.stub.TrackerServerStub;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.form.file.AbstractFileValue;

import net.gotev.uploadservice.UploadService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2600dp")
public class FormFilesTest {
    @Rule
    public AppHarness harness = new AppHarness();

    static final String FORM = "{\"id\":6,\"task_id\":12,\"label\":\"Files\",\"fields\":["
            + "{\"id\":\"f\",\"type\":\"file\",\"label\":\"File\",\"allowed_extensions\":[\"txt\"],\"max_files\":3},"
            + "{\"id\":\"p\",\"type\":\"photo\",\"label\":\"Photo\",\"allow_gallery_upload\":true},"
            + "{\"id\":\"sig\",\"type\":\"signature\",\"label\":\"Sign\"}]}";

    TaskFormActivity a;

    @Before
    public void openForm() {
        // Storage write permission is granted before the form opens.
        shadowOf(harness.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The task must be served before the service starts and the form opens.
        TaskFormTest.serveTask(harness.server, FORM);
        harness.startService();
        a = TaskFormTest.openForm(harness, 5).get();
    }

    @Test
    public void fileAndSignatureAreCreatedUploadedOpenedAndDeleted() throws Exception {
        File doc = file("report.txt", "REPORT-BYTES");
        row(1).findViewById(R.id.addFileButton).performClick();
        // The file picker is answered with a file Uri in the app's files directory.
        pickResult(new Intent().setData(Uri.fromFile(doc)));
        harness.waitFor("file shown", () -> text(1, R.id.fileStatus).equals(status(R.string.formUploadStatusSuccess)));
        // The create request must name the task, the field and the picked file's name before any
        // bytes are sent.
        TrackerServerStub.ApiRequest create = harness.server.getApiRequests("task/form/file/create").get(0);
        assertTrue(create.json, create.json.contains("\"task_id\":12") && create.json.contains("\"field_id\":\"f\"")
                && create.json.contains("\"filename\":\"report.txt\""));
        assertEquals("REPORT-BYTES", new String(harness.server.getUploads().get(0).bytes));
        // The multipart upload carries the form field id as a form field.
        assertEquals("f", harness.server.getUploads().get(0).fields.get("field_id"));

        // The signature comes back from SignActivity as a path
        File sign = file("Signature_1.png", "SIGN-BYTES");
        row(3).findViewById(R.id.addSignButton).performClick();
        // The signature screen returns a path in the SIGN_PATH extra rather than a data Uri.
        pickResult(new Intent().putExtra("SIGN_PATH", sign.getAbsolutePath()));
        harness.waitFor("signature shown", () -> ((TextView) row(3).findViewById(R.id.fileStatus)).getText().toString()
                .equals(status(R.string.formUploadStatusSuccess)));
        assertEquals("SIGN-BYTES", new String(harness.server.getUploads().get(1).bytes));
        assertEquals("sig", harness.server.getUploads().get(1).fields.get("field_id"));

        // Opening the file hands it to a viewer through the app's FileProvider
        ComponentName viewer = new ComponentName("org.viewer", "org.viewer.ViewActivity");
        // A fake viewer for plain text is registered so an ACTION_VIEW intent for a .txt file
        // resolves to an activity.
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        uploadRow(1).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());
        // The file goes out as a content Uri of the app's own provider, not as a file Uri.
        assertEquals("com.cnaitrack.cnai.tracker.provider", open.getData().getAuthority());

        // Deleting asks first, then the file leaves the form and the stored draft
        shadowOf(Looper.getMainLooper()).idle();
        uploadRow(1).findViewById(R.id.deleteButton).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // uploadRow returns null once the field has no upload rows.
        harness.waitFor("file removed", () -> uploadRow(1) == null);
        TaskEntry task = TrackerApplication.getTaskDao().getTask(12).toBlocking().first();
        // Only the signature upload is left in the stored task, and the file field's draft ids are
        // emptied too.
        assertEquals(1, task.uploads.getList().size());
        assertEquals("sig", task.uploads.getList().get(0).getLocalFileData().getFieldId());
        assertTrue(((AbstractFileValue) task.localFields.values.get("f")).getFileIdValues().isEmpty());
    }

    @Test
    public void refusedPhotoUploadShowsErrorRetriesAndOpensInImageView() throws Exception {
        // A 500 reply is treated as an error that can be retried.
        harness.server.setUploadResponseCode(500);
        File photo = new File(harness.app.getFilesDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 8x8 JPEG, so the image view has something to decode later.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        row(2).findViewById(R.id.addGalleryButton).performClick();
        pickResult(new Intent().setData(Uri.fromFile(photo)));
        harness.waitFor("error shown", () -> text(2, R.id.fileStatus).equals(status(R.string.formUploadStatusError)));
        assertEquals(500, harness.server.getUploads().get(0).responseCode);
        View retry = uploadRow(2).findViewById(R.id.repeatButton);
        assertEquals(View.VISIBLE, retry.getVisibility());

        harness.server.setUploadResponseCode(200);
        retry.performClick();
        harness.waitFor("retried", () -> text(2, R.id.fileStatus).equals(status(R.string.formUploadStatusSuccess)));
        assertEquals(2, harness.server.getUploads().size());
        // The retry sends the whole photo again, as the second upload the stub records.
        assertEquals(photo.length(), harness.server.getUploads().get(1).bytes.length);
        // After a successful retry the retry button is hidden.
        assertEquals(View.GONE, uploadRow(2).findViewById(R.id.repeatButton).getVisibility());

        // A photo opens in the app's own image view
        uploadRow(2).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        // A photo opens in the app's own image screen, not through an outside viewer.
        assertEquals(ImageLookActivity.class.getName(), open.getComponent().getClassName());
        ImageLookActivity look = Robolectric.buildActivity(ImageLookActivity.class, open).setup().get();
        // The wait ends when the progress bar is gone, and a hidden error text then shows the
        // image loaded.
        harness.waitFor("image loaded", () -> look.getProgressBar().getVisibility() == View.GONE);
        assertEquals(View.GONE, look.getErrorTextView().getVisibility());
    }

    @Test
    public void cameraShotRowShowsItsPicture() throws Exception {
        row(2).findViewById(R.id.addPhotoButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The camera intent carries the output Uri the picture must be written to.
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        try (OutputStream out = a.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A camera result carries no data, because the picture is already at the output Uri.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        harness.waitFor("uploaded", () -> text(2, R.id.fileStatus).equals(status(R.string.formUploadStatusSuccess)));
        String preview = TrackerApplication.getTaskDao().getTask(12).toBlocking().first()
                .uploads.getList().get(0).getLocalFileData().getPreviewUri();
        // The stored upload keeps a preview path to a file that exists.
        assertTrue(preview, preview != null && new File(preview).isFile());
        ImageView thumbnail = uploadRow(2).findViewById(R.id.thumbnail);
        // A thumbnail drawable that is no longer a BitmapDrawable is taken to mean the picture is
        // shown.
        harness.waitFor("picture shown", () -> !(thumbnail.getDrawable() instanceof BitmapDrawable));
    }

    @Test
    public void notFoundUploadFailsForGoodAndNotificationCancelStopsAnUpload() throws Exception {
        // A 404 reply is a final failure, so no retry button appears.
        harness.server.setUploadResponseCode(404);
        row(1).findViewById(R.id.addFileButton).performClick();
        pickResult(new Intent().setData(Uri.fromFile(file("gone.txt", "GONE"))));
        harness.waitFor("failure shown", () -> text(1, R.id.fileStatus).equals(status(R.string.formUploadStatusFailure)));
        assertEquals(View.GONE, uploadRow(1).findViewById(R.id.repeatButton).getVisibility());

        // The server holds the next upload; its notification's cancel action stops it
        harness.server.setUploadResponseCode(200);
        // The stub keeps the next upload open, so its progress notification stays up with a cancel
        // action.
        harness.server.holdUploads();
        row(1).findViewById(R.id.addFileButton).performClick();
        pickResult(new Intent().setData(Uri.fromFile(file("held.txt", "HELD"))));
        // Both conditions are needed: the held request has reached the stub, and its notification
        // is shown.
        harness.waitFor("upload held", () -> harness.server.getUploads().size() == 2 && cancelAction() != null);
        cancelAction().actionIntent.send();
        // Only the failed gone.txt row remains after the cancel.
        harness.waitFor("upload row removed", () -> ((ViewGroup) row(1).findViewById(R.id.uploadsList)).getChildCount() == 1);
        // Releasing the held request lets the upload service finish its task.
        harness.server.releaseUploads();
        harness.waitFor("upload stopped", () -> UploadService.getTaskList().isEmpty());
        NotificationManager manager = (NotificationManager) harness.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification with the cancelled message is left behind.
        assertTrue(shadowOf(manager).getAllNotifications().stream().anyMatch(n -> a.getString(R.string.formUploadCancelledMessage)
                .equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))));
        TaskEntry task = TrackerApplication.getTaskDao().getTask(12).toBlocking().first();
        // The stored task keeps only the earlier failed upload for f.
        assertEquals(1, task.uploads.getList().size());
        assertEquals("f", task.uploads.getList().get(0).getLocalFileData().getFieldId());
    }

    /** The cancel button of the upload notification in progress, if one is shown. */
    Notification.Action cancelAction() {
        NotificationManager manager = (NotificationManager) harness.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first action of the first notification that has any actions is taken as the cancel
        // button.
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (n.actions != null && n.actions.length > 0) {
                return n.actions[0];
            }
        }
        return null;
    }

    File file(String name, String content) throws Exception {
        File f = new File(harness.app.getFilesDir(), name);
        // Overwrites any earlier file of that name, written in the platform default charset.
        Files.write(f.toPath(), content.getBytes());
        return f;
    }

    /** Answers the picker (or SignActivity) the form just started, as it would return. */
    void pickResult(Intent data) {
        // Idling lets the click's startActivityForResult be recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Reading the started activity consumes it, so each pickResult call answers one start.
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        assertNotNull(started);
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, data);
    }

    View row(int position) {
        return a.fieldList.getChildAt(position);
    }

    View uploadRow(int position) {
        // The first upload row of a field, or null when the field has none.
        return ((ViewGroup) row(position).findViewById(R.id.uploadsList)).getChildAt(0);
    }

    String text(int position, int id) {
        View upload = uploadRow(position);
        // An empty string when no upload row exists yet, so waits can poll before the row appears.
        return upload == null ? "" : ((TextView) upload.findViewById(id)).getText().toString();
    }

    String status(int res) {
        // Locale.ROOT keeps the upper-casing the same under any device locale.
        return a.getString(res).toUpperCase(Locale.ROOT);
    }
}
