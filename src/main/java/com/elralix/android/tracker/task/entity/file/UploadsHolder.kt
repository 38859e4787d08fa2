package com.elralix.android.tracker.task.entity.file

class UploadsHolder{
    /**
     * Starts empty, so readers and toString never meet an unset list.
     */
    var list: List<ExtendedUploadCredentials> = ArrayList()

    @Override
    override fun toString(): String {
        return "UploadsHolder{" +
                "list=" + list +
                '}'
    }
}
