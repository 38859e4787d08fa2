/*
 * Describes a form with its fields and, once filled, its submitted values, and validates a value
 * map field by field. checkValues walks the fields in order and gives each field only the files
 * and uploads bound to its id. It hands them to the generic isValid helper, which casts the value
 * and delegates to the field's own check. Equality and hashing go through the database JSON
 * mapper, so whatever that mapper serializes counts.
 */
package com.elralix.android.tracker.task.entity.form

import app.sync.JsonMappers
import com.elralix.android.commons.entity.AbstractIdentifiable
import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials
import com.elralix.android.tracker.task.entity.file.FileInfo
import com.elralix.android.tracker.task.entity.form.file.AbstractFileField
import com.fasterxml.jackson.databind.JsonNode
import org.joda.time.DateTime

class Form: AbstractIdentifiable() {
    lateinit var label: String
    var description: String? = null
    lateinit var fields: List<FormField<*>>

    var created: DateTime? = null

    var submitInZone: Boolean? = null
    var taskId: Int? = null
    var submitted: DateTime? = null
    var values: Map<String, FieldValue>? = null

    /**
     * Returns the first field whose id equals key, or null if there is none; fields must be set
     * first.
     */
    fun findField(key: String) = fields.firstOrNull { key == it.id }

    /**
     * Returns the id of the first failing field, or null when all pass; values under keys no field
     * declares are never checked. Example: a required field missing from valueMap returns its id
     * at once, even if later fields are fine.
     */
    fun checkValues(valueMap: Map<String, FieldValue>, uploads: List<ExtendedUploadCredentials>, files: List<FileInfo>): String?{
        fields.forEach {
            val v = valueMap[it.id]

            if(v == null){
                if(it.required)
                    return it.id
            } else {
                // A value whose type differs from the field's is rejected here, before isValid
                // makes its cast.
                if(it.type != v.type) return it.id

                if(!isValid(it, v, files.filter { file -> file.bindings.formField.fieldId == it.id }, uploads.filter { upload -> upload.localFileData.fieldId == it.id })) return it.id
            }
        }
        return null
    }

    /**
     * The cast is unchecked; the type comparison in checkValues is what keeps it correct.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <V: FieldValue> isValid(
            field: FormField<V>,
            value: FieldValue,
            files: List<FileInfo>,
            uploads: List<ExtendedUploadCredentials>
    ) = field.isValid(value as V, files, uploads)

    fun containsFileFields(): Boolean {
        return fields.any { it is AbstractFileField<*> }
    }

    /**
     * Forms are equal when they read the same as stored JSON.
     */
    override fun equals(other: Any?): Boolean {
        return other is Form && JsonMappers.dbMapper.valueToTree<JsonNode>(this) == JsonMappers.dbMapper.valueToTree<JsonNode>(other)
    }

    /**
     * The hash comes from the same JSON tree as equals, which keeps the two consistent.
     */
    override fun hashCode(): Int = JsonMappers.dbMapper.valueToTree<JsonNode>(this).hashCode()

    override fun toString(): String {
        return "Form(" +
                "label='" + label + '\'' +
                ", description='" + description + '\'' +
                ", fields=" + fields +
                ", created=" + created +
                ", " + "submitInZone=" + submitInZone +
                ", taskId=" + taskId +
                ", submitted=" + submitted +
                ", values=" + values +
                ") " + super.toString()
    }
}
