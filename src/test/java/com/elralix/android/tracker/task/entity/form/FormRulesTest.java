/*
 * Checks the form model's rules against one JSON form that holds every field type, including an
 * unknown one. The check helper starts from valid values for the two required fields, swaps in one
 * value, and returns the id of the field that checkValues rejects, or null. File checks also see a
 * parsed server file list and three local uploads in different states. Further tests cover how
 * screen, draft and server values merge, which values go out for submission, and how forms and
 * values survive JSON round trips through both mappers.
 */
package com.elralix.android.tracker.task.entity.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.sync.JsonMappers;

import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials;
import com.elralix.android.tracker.task.entity.file.FileInfo;
import com.elralix.android.tracker.task.entity.file.FileType;
import com.elralix.android.tracker.task.entity.file.FilesHolder;
import com.elralix.android.tracker.task.entity.file.LocalFileData;
import com.elralix.android.tracker.task.entity.file.UploadCredentials;
import com.elralix.android.tracker.task.entity.file.UploadState;
import com.elralix.android.tracker.task.entity.form.file.AbstractFileValue;
import com.elralix.android.tracker.task.entity.form.file.FileField;
import com.elralix.android.tracker.task.entity.form.file.FileValue;
import com.elralix.android.tracker.task.entity.form.text.TextValue;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FormRulesTest {
    /**
     * Values are read with the same mapper the app uses for sync JSON.
     */
    static final ObjectMapper M = JsonMappers.mapper;

    /**
     * The field limits are as follows. t: required, 2 to 5 characters. d: required, two options.
     * r: optional, two options. s: up to 5 stars. c: exactly 2 of 3 boxes. dt: no past dates. f:
     * up to 2 files of at most 100 bytes. p and sig: file-like fields. u: an unknown type. o:
     * optional, one option.
     */
    static final String FORM = "{\"id\":7,\"task_id\":3,\"label\":\"Rules\",\"fields\":["
            + "{\"id\":\"t\",\"type\":\"text\",\"label\":\"T\",\"required\":true,\"min_length\":2,\"max_length\":5},"
            + "{\"id\":\"d\",\"type\":\"dropdown\",\"label\":\"D\",\"required\":true,\"options\":[{\"label\":\"A\"},{\"label\":\"B\"}]},"
            + "{\"id\":\"r\",\"type\":\"radio_group\",\"label\":\"R\",\"options\":[{\"label\":\"X\"},{\"label\":\"Y\"}]},"
            + "{\"id\":\"s\",\"type\":\"rating\",\"label\":\"S\",\"max_stars\":5},"
            + "{\"id\":\"c\",\"type\":\"checkbox\",\"label\":\"C\",\"group\":[{\"label\":\"1\"},{\"label\":\"2\"},{\"label\":\"3\"}],"
            + "\"min_checked\":2,\"max_checked\":2},"
            + "{\"id\":\"dt\",\"type\":\"date\",\"label\":\"W\",\"disable_past\":true},"
            + "{\"id\":\"sep\",\"type\":\"separator\",\"label\":\"-\"},"
            + "{\"id\":\"f\",\"type\":\"file\",\"label\":\"F\",\"max_files\":2,\"max_file_size\":100},"
            + "{\"id\":\"p\",\"type\":\"photo\",\"label\":\"P\",\"allow_gallery_upload\":true},"
            + "{\"id\":\"sig\",\"type\":\"signature\",\"label\":\"G\"},"
            + "{\"id\":\"u\",\"type\":\"hologram\",\"label\":\"U\",\"depth\":3},"
            + "{\"id\":\"o\",\"type\":\"dropdown\",\"label\":\"O\",\"options\":[{\"label\":\"A\"}]}]}";

    /**
     * Ids 10 to 13 and 40 test one rule each for field f. File 10 is valid, 11 is a photo, 12 is
     * 500 bytes, 13 is still processing, and 40 is bound to another field. Ids 20 and 30 are a
     * valid photo and signature.
     */
    static final String FILES = "{\"files\":["
            + file(10, "file", 50, "uploaded", "f") + "," + file(11, "photo", 50, "uploaded", "f") + ","
            + file(12, "file", 500, "uploaded", "f") + "," + file(13, "file", 50, "processing", "f") + ","
            + file(40, "file", 50, "uploaded", "other") + "," + file(20, "photo", 50, "uploaded", "p") + ","
            + file(30, "signature", 50, "uploaded", "sig") + "]}";

    /**
     * Builds one server file entry bound to a form field by field_id.
     */
    static String file(long id, String type, int size, String state, String field) {
        return "{\"id\":" + id + ",\"name\":\"n\",\"size\":" + size + ",\"type\":\"" + type + "\",\"state\":\"" + state
                + "\",\"bindings\":{\"form_field\":{\"field_id\":\"" + field + "\"}}}";
    }

    /**
     * Builds a local upload for a field with a chosen state. Only SUCCESS uploads count as
     * finished in the file checks below.
     */
    static ExtendedUploadCredentials upload(long fileId, String field, UploadState state) {
        UploadCredentials c = new UploadCredentials();
        c.setFileId(fileId);
        c.setUrl("http://127.0.0.1/u");
        c.setExpires(new DateTime(1893456000000L));
        c.setFileFieldName("file");
        c.setFields(Collections.singletonMap("k", "v"));
        // The field id given to LocalFileData decides which form field the upload belongs to. The
        // key joins 3 and the file id with a colon.
        ExtendedUploadCredentials u = new ExtendedUploadCredentials(c,
                new LocalFileData(3, field, "b.txt", 5, "/b.txt", FileType.file, null), "3:" + fileId);
        u.setState(state);
        return u;
    }

    static FieldValue value(String json) throws Exception {
        return M.readValue(json, FieldValue.class);
    }

    /** checkValues with valid required values plus {@code id} = {@code json} (null: left out). */
    static String check(Form form, String id, String json) throws Exception {
        // Baseline values that pass the two required fields, so each case isolates the one field
        // under test.
        Map<String, FieldValue> values = new HashMap<>();
        values.put("t", value("{\"type\":\"text\",\"value\":\"abc\"}"));
        values.put("d", value("{\"type\":\"dropdown\",\"value_index\":0}"));
        // Removing first lets a null json mean "field left out", while an id that is not in the
        // form leaves the baseline untouched.
        values.remove(id);
        if (json != null)
            values.put(id, value(json));
        List<FileInfo> files = M.readValue(FILES, FilesHolder.class).getFiles();
        // Upload 14 finished on f, 15 only created on f, and 41 finished but on another field.
        return form.checkValues(values, Arrays.asList(upload(14, "f", UploadState.SUCCESS),
                upload(15, "f", UploadState.CREATED), upload(41, "other", UploadState.SUCCESS)), files);
    }

    @Test
    public void checkValuesPerFieldType() throws Exception {
        Form form = M.readValue(FORM, Form.class);
        // x is not a field of the form, so the baseline alone passes.
        assertNull(check(form, "x", null));
        assertEquals("t", check(form, "t", null));
        // Three spaces sit inside the 2..5 length limit yet fail, so a blank text does not fill a
        // required field.
        assertEquals("t", check(form, "t", "{\"type\":\"text\",\"value\":\"   \"}"));
        assertEquals("t", check(form, "t", "{\"type\":\"text\",\"value\":\"a\"}"));
        assertEquals("t", check(form, "t", "{\"type\":\"text\",\"value\":\"abcdef\"}"));
        // Five characters pass while six fail, so max_length is inclusive, and one character
        // against min_length 2 shows the lower bound works the same way.
        assertNull(check(form, "t", "{\"type\":\"text\",\"value\":\"abcde\"}"));

        assertEquals("d", check(form, "d", "{\"type\":\"dropdown\"}"));
        // Index 2 is past the last of two options (0 and 1).
        assertEquals("d", check(form, "d", "{\"type\":\"dropdown\",\"value_index\":2}"));
        assertNull(check(form, "d", "{\"type\":\"dropdown\",\"value_index\":1}"));
        assertEquals("r", check(form, "r", "{\"type\":\"radio_group\",\"value_index\":2}"));
        assertNull(check(form, "r", "{\"type\":\"radio_group\",\"value_index\":1}"));
        // A dropdown value on a radio field is refused even with a valid index, so the value type
        // must match the field.
        assertEquals("r", check(form, "r", "{\"type\":\"dropdown\",\"value_index\":1}"));
        // An optional choice may come without one
        assertNull(check(form, "r", "{\"type\":\"radio_group\"}"));
        assertNull(check(form, "o", "{\"type\":\"dropdown\"}"));
        assertNull(check(form, "s", "{\"type\":\"rating\"}"));

        // 0 and 6 fail and 5 passes, so a rating must lie within 1..max_stars.
        assertEquals("s", check(form, "s", "{\"type\":\"rating\",\"value\":0}"));
        assertEquals("s", check(form, "s", "{\"type\":\"rating\",\"value\":6}"));
        assertNull(check(form, "s", "{\"type\":\"rating\",\"value\":5}"));

        assertNull(check(form, "c", "{\"type\":\"checkbox\",\"values\":[true,false,true]}"));
        // Nothing checked passes although min_checked is 2, because the field is not required.
        assertNull(check(form, "c", "{\"type\":\"checkbox\",\"values\":[false,false,false]}"));
        assertEquals("c", check(form, "c", "{\"type\":\"checkbox\",\"values\":[true,false,false]}"));
        assertEquals("c", check(form, "c", "{\"type\":\"checkbox\",\"values\":[true,true,true]}"));
        // Two flags for a group of three boxes are refused even though exactly two are true.
        assertEquals("c", check(form, "c", "{\"type\":\"checkbox\",\"values\":[true,true]}"));

        // With disable_past, yesterday fails while today passes.
        assertEquals("dt", check(form, "dt", "{\"type\":\"date\",\"value\":\"" + LocalDate.now().minusDays(1) + "\"}"));
        assertNull(check(form, "dt", "{\"type\":\"date\",\"value\":\"" + LocalDate.now() + "\"}"));

        // File fields: 1..max ids, each an uploaded file of the field's type and size, or a finished upload
        assertNull(check(form, "f", "{\"type\":\"file\",\"file_ids\":[10,14]}"));
        // An empty id list fails, since at least one file is needed.
        assertEquals("f", check(form, "f", "{\"type\":\"file\",\"file_ids\":[]}"));
        // Three entries exceed max_files 2, and one of them repeats.
        assertEquals("f", check(form, "f", "{\"type\":\"file\",\"file_ids\":[10,14,10]}"));
        assertEquals("f", check(form, "f", "{\"type\":\"file\",\"file_ids\":[11]}"));
        assertEquals("f", check(form, "f", "{\"type\":\"file\",\"file_ids\":[12]}"));
        assertEquals("f", check(form, "f", "{\"type\":\"file\",\"file_ids\":[13]}"));
        assertEquals("f", check(form, "f", "{\"type\":\"file\",\"file_ids\":[15]}"));
        // File 40 is uploaded and small but bound to another field, so it cannot fill f.
        assertEquals("f", check(form, "f", "{\"type\":\"file\",\"file_ids\":[40]}"));
        // Upload 41 finished, but for another field.
        assertEquals("f", check(form, "f", "{\"type\":\"file\",\"file_ids\":[41]}"));
        assertNull(check(form, "p", "{\"type\":\"photo\",\"file_ids\":[20]}"));
        assertNull(check(form, "sig", "{\"type\":\"signature\",\"file_id\":30}"));
        // File 20 is a photo bound to p, so it cannot be the signature.
        assertEquals("sig", check(form, "sig", "{\"type\":\"signature\",\"file_id\":20}"));
    }

    static LocalFieldValues values(String json) throws Exception {
        // Wraps the given entries in the values object LocalFieldValues reads.
        return M.readValue("{\"values\":{" + json + "}}", LocalFieldValues.class);
    }

    @Test
    public void mergeKeepsScreenThenDraftThenServerAndSubmitsOnlyFilledValues() throws Exception {
        // Three sources of values: the server's values on the form, the stored draft in
        // localFields, and what is on screen.
        TaskEntry task = new TaskEntry();
        task.form = M.readValue(FORM, Form.class);
        task.form.setValues(values("\"t\":{\"type\":\"text\",\"value\":\"server\"},\"d\":{\"type\":\"dropdown\",\"value_index\":1},"
                + "\"sig\":{\"type\":\"signature\",\"file_id\":9},\"p\":{\"type\":\"photo\",\"file_ids\":[7]}").values);
        task.localFields = values("\"t\":{\"type\":\"text\",\"value\":\"draft\"},\"r\":{\"type\":\"radio_group\",\"value_index\":1},"
                + "\"f\":{\"type\":\"file\",\"file_ids\":[2,1]},\"sig\":{\"type\":\"signature\",\"file_id\":5}");
        LocalFieldValues screen = values("\"r\":{\"type\":\"radio_group\",\"value_index\":0},"
                + "\"f\":{\"type\":\"file\",\"file_ids\":[1]},\"p\":{\"type\":\"photo\",\"file_ids\":[3]}");

        // Merging into the screen values keeps screen over draft over server. t takes the draft
        // text, d keeps the server choice, and r keeps the screen choice. The file field f becomes
        // [1,2], the screen id joined with the draft's other id. p stays [3] without the server's
        // 7, and sig takes the draft's 5 over the server's 9.
        screen.mergeWith(task);
        assertEquals(values("\"t\":{\"type\":\"text\",\"value\":\"draft\"},\"d\":{\"type\":\"dropdown\",\"value_index\":1},"
                + "\"r\":{\"type\":\"radio_group\",\"value_index\":0},\"f\":{\"type\":\"file\",\"file_ids\":[1,2]},"
                + "\"sig\":{\"type\":\"signature\",\"file_id\":5},\"p\":{\"type\":\"photo\",\"file_ids\":[3]}"), screen);

        // An empty file value, a null entry, and a signature emptied by removing its only id are
        // all left out of submission.
        screen.values.put("e", new FileValue());
        screen.values.put("n", null);
        ((AbstractFileValue) screen.values.get("sig")).tryRemoveValue(5);
        Map<String, FieldValue> submitted = screen.valuesForSubmission();
        assertEquals(new HashSet<>(Arrays.asList("d", "f", "p", "r", "t")), submitted.keySet());
        assertEquals("draft", ((TextValue) submitted.get("t")).value);
    }

    @Test
    public void fieldsAndValuesSurviveJsonAndUnknownTypesReadAsUnknown() throws Exception {
        Form form = M.readValue(FORM, Form.class);
        // An unrecognised type still reads as a field, of type _unknown, and keeps its label.
        assertTrue(form.findField("u") instanceof UnknownField);
        assertEquals(FieldType._unknown, form.findField("u").getType());
        assertEquals("U", form.findField("u").label);
        String values = "\"t\":{\"type\":\"text\",\"value\":\"x\"},\"d\":{\"type\":\"dropdown\",\"value_index\":1},"
                + "\"r\":{\"type\":\"radio_group\",\"value_index\":0},\"c\":{\"type\":\"checkbox\",\"values\":[true,false,true]},"
                + "\"s\":{\"type\":\"rating\",\"value\":4},\"dt\":{\"type\":\"date\",\"value\":\"2030-03-04\"},"
                + "\"f\":{\"type\":\"file\",\"file_ids\":[1,2]},\"p\":{\"type\":\"photo\",\"file_ids\":[3]},"
                + "\"sig\":{\"type\":\"signature\",\"file_id\":4}";
        // Separator and unknown-type values read as absent.
        LocalFieldValues local = values(values + ",\"sep\":{\"type\":\"separator\"},\"u\":{\"type\":\"hologram\",\"x\":1}");
        assertNull(local.values.get("sep"));
        assertNull(local.values.get("u"));
        // Reread without those two, so the round trip compares only real values.
        local = values(values);

        // Both the sync mapper and the database mapper must give back an equal form, keep the
        // unknown type, and keep each field's limits.
        for (ObjectMapper m : new ObjectMapper[]{JsonMappers.mapper, JsonMappers.dbMapper}) {
            Form back = m.readValue(m.writeValueAsString(form), Form.class);
            assertEquals(form, back);
            assertEquals(FieldType._unknown, back.findField("u").getType());
            FileField file = (FileField) back.findField("f");
            assertEquals(2, file.getMaxAllowedFiles());
            assertEquals(100, file.getMaxAllowedFileSize());
            assertEquals(Integer.valueOf(5), ((com.elralix.android.tracker.task.entity.form.text.TextField) back.findField("t")).maxLength);
            assertTrue(((com.elralix.android.tracker.task.entity.form.date.DateField) back.findField("dt")).disablePast);
            assertEquals(2, ((com.elralix.android.tracker.task.entity.form.checkbox.CheckBoxField) back.findField("c")).minChecked);

            LocalFieldValues valuesBack = m.readValue(m.writeValueAsString(local), LocalFieldValues.class);
            assertEquals(local, valuesBack);
            assertEquals(new LocalDate(2030, 3, 4),
                    ((com.elralix.android.tracker.task.entity.form.date.DateValue) valuesBack.values.get("dt")).value);
            // No null entries come back after the round trip.
            assertFalse(valuesBack.values.containsValue(null));
        }
    }
}
