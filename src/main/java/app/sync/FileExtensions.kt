package app.sync

import java.io.File

/**
 * The part of the file name after the last dot ("photo.gif" gives "gif"), or "" when none.
 */
fun File.getFileExtension(): String = name.substringAfterLast('.', "")
