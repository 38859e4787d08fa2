/*
 * Holds one task entry as public fields that Jackson maps, plus JSON bridges and display helpers.
 * The form, local field values, files and uploads can be set from JSON strings, and form and files
 * can also be written back. Each setter parses with the shared mapper, and parse or write failures
 * surface as IllegalArgumentException. equals and hashCode cover all 24 fields. distanceTo,
 * formatPeriod and formatDistance turn the coordinates and time window into values for list rows
 * and for sorting.
 */
package com.elralix.android.tracker.task.entity;

import app.sync.DateFormats;
import app.sync.JsonMappers;

import android.content.Context;
import android.location.Location;

import com.cnaitrack.cnai.tracker.R;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.task.entity.file.FileInfo;
import com.elralix.android.tracker.task.entity.file.FilesHolder;
import com.elralix.android.tracker.task.entity.file.UploadsHolder;
import com.elralix.android.tracker.task.entity.form.Form;
import com.elralix.android.tracker.task.entity.form.LocalFieldValues;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;

/**
 * Boxed Integer ids and nullable timestamps tell "absent" apart from zero, while the int duration
 * fields default to 0.
 */
public class TaskEntry {

    /**
     * Task entry type.
     */
    public TaskType type;

    /**
     * Task entry identifier.
     */
    public Integer id;

    /**
     * Parent task entry id.
     */
    public Integer parentId;

    /**
     * Order of the entry within task.
     */
    public Integer order;

    /**
     * Task entry external identifier.
     */
    public String externalId;

    /**
     * Task entry label.
     */
    public String label;

    /**
     * Task entry description.
     */
    public String description;

    /**
     * Task entry location (geographic coordinates).
     */
    public TaskLocation location;

    /**
     * Timestamp of the beginning of task entry period.
     */
    public DateTime from;

    /**
     * Timestamp of the ending of task entry period.
     */
    public DateTime to;

    /**
     * Task entry max delay.
     */
    public int maxDelay = 0;

    /**
     * Timestamp of arrival to task entry location.
     */
    public DateTime arrivalDate;

    /**
     * Minimal arrival duration.
     */
    public int minArrivalDuration = 0;

    /**
     * Minimal stay duration.
     */
    public int minStayDuration = 0;

    /**
     * Amount of time spent on the entry location.
     */
    public Integer stayDuration;

    /**
     * Task entry status.
     */
    public TaskStatus status;

    /**
     * Last change of task entry status.
     */
    public DateTime statusChangeDate;

    /**
     * Task entry origin client device.
     */
    public String origin;

    /**
     * Timestamp of task entry creation.
     */
    public DateTime creationDate;

    /**
     * Timestamp of task entry sync date.
     */
    public DateTime syncDate;

    public Form form;

    /**
     * Local form field values.
     */
    @JsonIgnore
    public LocalFieldValues localFields;

    /**
     * Files attached to the form.
     */
    @JsonIgnore
    public FilesHolder files;

    /**
     * Uploads associated with this entry.
     */
    @JsonIgnore
    public UploadsHolder uploads = new UploadsHolder();

    /**
     * Jackson's default mapping needs a no-argument constructor. uploads starts as an empty holder
     * and every other object field starts null.
     */
    public TaskEntry() {
    }

    /**
     * Shallow copy: location, form, files and uploads are shared with rhs, so changing those
     * objects through the copy also changes the original. localFields is not assigned here and
     * stays null.
     */
    public TaskEntry(TaskEntry rhs) {
        type = rhs.type;
        id = rhs.id;
        parentId = rhs.parentId;
        order = rhs.order;
        externalId = rhs.externalId;
        label = rhs.label;
        description = rhs.description;
        location = rhs.location;
        from = rhs.from;
        to = rhs.to;
        maxDelay = rhs.maxDelay;
        arrivalDate = rhs.arrivalDate;
        minArrivalDuration = rhs.minArrivalDuration;
        minStayDuration = rhs.minStayDuration;
        stayDuration = rhs.stayDuration;
        status = rhs.status;
        statusChangeDate = rhs.statusChangeDate;
        origin = rhs.origin;
        creationDate = rhs.creationDate;
        syncDate = rhs.syncDate;
        form = rhs.form;
        files = rhs.files;
        uploads = rhs.uploads;
    }

    /**
     * Null clears the form. Otherwise the text must parse as a Form, and Jackson's IOException is
     * rethrown unchecked as IllegalArgumentException, so callers need no try block.
     */
    public void setFormJson(String formJson) {
        if (formJson == null) {
            form = null;
        } else {
            try {
                form = JsonMappers.mapper.readValue(formJson, Form.class);
            } catch (IOException ioEx) {
                throw new IllegalArgumentException(ioEx);
            }
        }
    }

    /**
     * Inverse of setFormJson: a null form gives null text, so a round trip keeps the absence.
     */
    public String getFormJson() {
        if (form == null) {
            return null;
        }

        try {
            return JsonMappers.mapper.writeValueAsString(form);
        } catch (JsonProcessingException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    public void setLocalFieldsJson(String localFieldsJson) {
        if (localFieldsJson == null) {
            localFields = null;
        } else {
            try {
                localFields = JsonMappers.mapper.readValue(localFieldsJson, LocalFieldValues.class);
            } catch (IOException ioEx) {
                throw new IllegalArgumentException(ioEx);
            }
        }
    }

    /**
     * The null this leaves is treated by filesForField as having no files at all.
     */
    public void setFilesJson(String filesJson) {
        if (filesJson == null) {
            files = null;
        } else {
            try {
                files = JsonMappers.mapper.readValue(filesJson, FilesHolder.class);
            } catch (IOException ioEx) {
                throw new IllegalArgumentException(ioEx);
            }
        }
    }

    /**
     * Mirror of setFilesJson: a null holder gives null text.
     */
    public String getFilesJson() {
        if (files == null) {
            return null;
        }

        try {
            return JsonMappers.mapper.writeValueAsString(files);
        } catch (JsonProcessingException ioEx) {
            throw new IllegalArgumentException(ioEx);
        }
    }

    public void setUploadsJson(String uploadsJson) {
        // Unlike the other setters, both null and empty text yield an empty holder, so uploads is
        // non-null after this call; equals calls uploads.equals with no null check.
        if (uploadsJson == null || uploadsJson.isEmpty()) {
            uploads = new UploadsHolder();
        } else {
            try {
                uploads = JsonMappers.mapper.readValue(uploadsJson, UploadsHolder.class);
            } catch (IOException ioEx) {
                throw new IllegalArgumentException(ioEx);
            }
        }
    }

    @Override
    public String toString() {
        return "TaskEntry{" +
                "type=" + type +
                ", id=" + id +
                ", parentId=" + parentId +
                ", order=" + order +
                ", externalId='" + externalId + '\'' +
                ", label='" + label + '\'' +
                ", description='" + description + '\'' +
                ", location=" + location +
                ", from=" + from +
                ", to=" + to +
                ", maxDelay=" + maxDelay +
                ", arrivalDate=" + arrivalDate +
                ", minArrivalDuration=" + minArrivalDuration +
                ", minStayDuration=" + minStayDuration +
                ", stayDuration=" + stayDuration +
                ", status=" + status +
                ", statusChangeDate=" + statusChangeDate +
                ", origin='" + origin + '\'' +
                ", creationDate=" + creationDate +
                ", syncDate=" + syncDate +
                ", form=" + form +
                ", localFields=" + localFields +
                ", files=" + files +
                ", list=" + uploads +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // The exact-class check means a subclass instance never equals a plain TaskEntry.
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TaskEntry entry = (TaskEntry) o;

        // The primitive fields are compared first as cheap early exits, then each reference field
        // with the null-safe pattern.
        if (maxDelay != entry.maxDelay) {
            return false;
        }
        if (minArrivalDuration != entry.minArrivalDuration) {
            return false;
        }
        if (minStayDuration != entry.minStayDuration) {
            return false;
        }
        if (type != entry.type) {
            return false;
        }
        if (id != null ? !id.equals(entry.id) : entry.id != null) {
            return false;
        }
        if (parentId != null ? !parentId.equals(entry.parentId) : entry.parentId != null) {
            return false;
        }
        if (order != null ? !order.equals(entry.order) : entry.order != null) {
            return false;
        }
        if (externalId != null ? !externalId.equals(entry.externalId) : entry.externalId != null) {
            return false;
        }
        if (label != null ? !label.equals(entry.label) : entry.label != null) {
            return false;
        }
        if (description != null ? !description.equals(entry.description) : entry.description != null) {
            return false;
        }
        if (location != null ? !location.equals(entry.location) : entry.location != null) {
            return false;
        }
        if (from != null ? !from.equals(entry.from) : entry.from != null) {
            return false;
        }
        if (to != null ? !to.equals(entry.to) : entry.to != null) {
            return false;
        }
        if (arrivalDate != null ? !arrivalDate.equals(entry.arrivalDate) : entry.arrivalDate != null) {
            return false;
        }
        if (stayDuration != null ? !stayDuration.equals(entry.stayDuration) : entry.stayDuration != null) {
            return false;
        }
        if (status != entry.status) {
            return false;
        }
        if (statusChangeDate != null ? !statusChangeDate.equals(entry.statusChangeDate) : entry.statusChangeDate != null) {
            return false;
        }
        if (origin != null ? !origin.equals(entry.origin) : entry.origin != null) {
            return false;
        }
        if (creationDate != null ? !creationDate.equals(entry.creationDate) : entry.creationDate != null) {
            return false;
        }
        if (syncDate != null ? !syncDate.equals(entry.syncDate) : entry.syncDate != null) {
            return false;
        }
        if (form != null ? !form.equals(entry.form) : entry.form != null) {
            return false;
        }
        if (localFields != null ? !localFields.equals(entry.localFields) : entry.localFields != null) {
            return false;
        }
        if (files != null ? !files.equals(entry.files) : entry.files != null) {
            return false;
        }
        return uploads.equals(entry.uploads);

    }

    @Override
    public int hashCode() {
        // A 31-based polynomial over the same 24 fields as equals, with null counted as 0, so
        // equal entries produce equal hashes.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (parentId != null ? parentId.hashCode() : 0);
        result = 31 * result + (order != null ? order.hashCode() : 0);
        result = 31 * result + (externalId != null ? externalId.hashCode() : 0);
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (location != null ? location.hashCode() : 0);
        result = 31 * result + (from != null ? from.hashCode() : 0);
        result = 31 * result + (to != null ? to.hashCode() : 0);
        result = 31 * result + maxDelay;
        result = 31 * result + (arrivalDate != null ? arrivalDate.hashCode() : 0);
        result = 31 * result + minArrivalDuration;
        result = 31 * result + minStayDuration;
        result = 31 * result + (stayDuration != null ? stayDuration.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (statusChangeDate != null ? statusChangeDate.hashCode() : 0);
        result = 31 * result + (origin != null ? origin.hashCode() : 0);
        result = 31 * result + (creationDate != null ? creationDate.hashCode() : 0);
        result = 31 * result + (syncDate != null ? syncDate.hashCode() : 0);
        result = 31 * result + (form != null ? form.hashCode() : 0);
        result = 31 * result + (localFields != null ? localFields.hashCode() : 0);
        result = 31 * result + (files != null ? files.hashCode() : 0);
        result = 31 * result + (uploads != null ? uploads.hashCode() : 0);
        return result;
    }

    /**
     * Builds a throwaway Location at this entry's latitude and longitude and asks Android for the
     * distance in metres from the given fix. Both this.location and the argument must be non-null.
     */
    public float distanceTo(Location location) {
        Location taskLocation = new Location("");
        taskLocation.setLatitude(this.location.lat);
        taskLocation.setLongitude(this.location.lng);
        return location.distanceTo(taskLocation);
    }

    /**
     * Formats the from–to window as two timestamps joined by " - " using the shared formatter.
     * Both ends must be non-null.
     */
    public String formatPeriod(Context context) {
        DateTimeFormatter formatter = DateFormats.getDateTimeFormatter();
        DateTime from = this.from;
        DateTime to = this.to;
        TimeZone defaultTimeZone = TimeZone.getDefault();
        DateTimeZone zone;
        if (TrackerApplication.getPreferences().useUtcTimeZone()) {
            // shift both ends by the local offset and format them in UTC
            zone = DateTimeZone.UTC;
            // Example: with a default zone of UTC+2, from at 10:00Z becomes 12:00Z and prints in
            // UTC as 12:00, matching local wall-clock time. The offset is looked up separately for
            // each end, so a daylight-saving change between from and to is reflected.
            from = from.plusMillis(defaultTimeZone.getOffset(from.getMillis()));
            to = to.plusMillis(defaultTimeZone.getOffset(to.getMillis()));
        } else {
            // Otherwise both ends are shown in the device's default zone.
            zone = DateTimeZone.forTimeZone(defaultTimeZone);
        }
        return MessageFormat.format(
                "{0} - {1}",
                formatter.print(from.withZone(zone)),
                formatter.print(to.withZone(zone))
        );
    }

    public String formatDistance(Context context, Location baseLocation) {
        // A missing base fix still yields text, with "?" placed in the metres pattern.
        if (baseLocation == null) {
            return context.getString(R.string.meters_short, "?");
        }
        float distance = distanceTo(baseLocation);
        // Only distances strictly above 1000 m switch to kilometres. For example, 2500 m passes
        // 2.5 to the kilometre pattern, while exactly 1000 m stays as "1000" metres.
        if (distance > 1000) {
            return String.format(
                    context.getString(R.string.kilometers_short),
                    distance / 1000);
        } else {
            // Metres are truncated to a whole number, so 999.7 m shows as 999.
            return context.getString(
                    R.string.meters_short,
                    String.valueOf((int) distanceTo(baseLocation)));
        }
    }

    /**
     * A null holder means no attachments, so an empty immutable list is returned instead of null;
     * otherwise the lookup is delegated to the holder.
     */
    public List<FileInfo> filesForField(String name) {
        if (files == null) {
            return Collections.emptyList();
        }

        return files.forField(name);
    }
}
