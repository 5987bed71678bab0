package com.zennoza.hub.utils

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore

object ImageFilePath {

    /*
     * Gets the file path of the given Uri.
     */
    fun getPath(context: Context, uri: Uri): String? {
        var uri: Uri? = uri
        // Document URIs appear from API 19 onward; below that every URI takes the scheme branch.
        val needToCheckUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT

        if (needToCheckUri && DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids here read "volume:relative/path"; only the primary volume is mapped to
            // a path, other volumes return null.
            if (isExternalStorageDocument(uri!!)) {
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                // An id without a colon has no second element, so split[1] would throw.
                val type = split[0]
                return if ("primary".equals(type, ignoreCase = true)) {
                    Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                } else {
                    null
                }
            } else if (isDownloadsDocument(uri)) {
                // A numeric downloads document id is a row of the public downloads; a "raw:" id
                // holds the path itself, and any other id has no path here.
                val id = DocumentsContract.getDocumentId(uri)
                if (id.startsWith("raw:")) return id.substring(4)
                uri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), id.toLongOrNull() ?: return null)
                return getDataColumn(context, uri, null, null)
            } else if (isMediaDocument(uri)) {
                // Media ids read "image:42" and similar; the part after the colon is the row _id
                // in the matching MediaStore table.
                val docId = DocumentsContract.getDocumentId(uri)
                val split =
                        docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val mediaType = split[0]

                var contentUri: Uri? = null
                if ("image" == mediaType) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

                } else if ("video" == mediaType) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                } else if ("audio" == mediaType) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }
                // A type other than image, video or audio leaves contentUri null, and
                // getDataColumn then throws on uri!!.
                return getDataColumn(context, contentUri, "_id=?", arrayOf(split[1]))
            }
        } else {
            // The !! on scheme throws for a URI that has no scheme.
            if ("content".equals(uri!!.scheme!!, ignoreCase = true)) {
                return if (isGooglePhotosUri(uri))
                    // For this authority the last path segment is returned as the result without
                    // any query.
                    uri.lastPathSegment
                else
                    getDataColumn(context, uri, null, null)
            } else if ("file".equals(uri.scheme!!, ignoreCase = true)) {
                return uri.path
            }
        }
        return null
    }

    /**
     * Get the value of the data column for this Uri. This is useful for
     * MediaStore Uris, and other file-based ContentProviders.
     *
     * @param context       The context.
     * @param uri           The Uri to query.
     * @param selection     (Optional) Filter used in the query.
     * @param selectionArgs (Optional) Selection arguments used in the query.
     * @return The value of the _data column, which is typically a file path.
     */
    fun getDataColumn(context: Context, uri: Uri?, selection: String?,
                              selectionArgs: Array<String>?): String? {
        var cursor: Cursor? = null
        val column = "_data"
        val projection = arrayOf(column)

        try {
            cursor = context.contentResolver.query(uri!!, projection, selection, selectionArgs, null)
            if (cursor != null && cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndexOrThrow(column)
                return cursor.getString(columnIndex)
            }
        } finally {
            cursor?.close()
        }
        return null
    }


    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is ExternalStorageProvider.
     */
    fun isExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is DownloadsProvider.
     */
    fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is MediaProvider.
     */
    fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is Google Photos.
     */
    fun isGooglePhotosUri(uri: Uri): Boolean {
        return "com.google.android.apps.photos.content" == uri.authority
    }
}
