package com.garrobex.attachment;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.webkit.MimeTypeMap;

import com.garrobex.common.CommonConstants;
import com.garrobex.common.util.Logger;
import com.garrobex.contract.AttachmentContract;
import com.garrobex.message.service.MessageAttachment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;

/**
 * Various utility methods for the Attachment API.
 */
public class AttachmentUtilities {
    public static final String LOG_TAG = "AttachmentUtilities";
    /**
     * Limit on the total time of one copyStream call, measured with elapsedRealtime.
     */
    private static final long TIMEOUT_MS = DateUtils.HOUR_IN_MILLIS; // 1 hour
    public static final String FILE_EXISTS_MESSAGE = "File already exists";
    private static final String TEMP_DIR_NAME = "tempAttachments";
    private static final Random sRandom = new Random();
    private static final Map<String, String> sMimeTypes = new HashMap<>();
    static {
        // Extension to mime type overrides
        sMimeTypes.put("msg", "application/msg");
        sMimeTypes.put("eml", "message/rfc822");
        sMimeTypes.put("csv", "text/csv");

        sMimeTypes.put("docm", "application/vnd.ms-word.document.macroenabled.12");
        sMimeTypes.put("dotm", "application/vnd.ms-word.template.macroenabled.12");

        sMimeTypes.put("xlsm", "application/vnd.ms-excel.sheet.macroenabled.12");
        sMimeTypes.put("xltm", "application/vnd.ms-excel.template.macroenabled.12");
        sMimeTypes.put("xlam", "application/vnd.ms-excel.addin.macroenabled.12");
        sMimeTypes.put("xlsb", "application/vnd.ms-excel.sheet.binary.macroenabled.12");

        sMimeTypes.put("pptm", "application/vnd.ms-powerpoint.presentation.macroenabled.12");
        sMimeTypes.put("potm", "application/vnd.ms-powerpoint.template.macroenabled.12");
        sMimeTypes.put("ppam", "application/vnd.ms-powerpoint.addin.macroenabled.12");
        sMimeTypes.put("ppsm", "application/vnd.ms-powerpoint.slideshow.macroenabled.12");
    }

    private static String generateFileName(String filename) {
        if (filename != null) {
            // Every run of non-alphanumeric characters is removed. For example "my file.pdf"
            // becomes "myfilepdf". The added random int may be negative, so the result can contain
            // "-".
            filename = filename.replaceAll("[^a-zA-Z0-9]+", "");
        }
        // A null name, or one made only of stripped characters, falls back to "ATT".
        if (TextUtils.isEmpty(filename)) {
            filename = "ATT";
        }
        return filename + "_" + sRandom.nextInt();
    }

    /**
     * Generates a filename safe attachment Uri.
     *
     * @param accountId The account associated with the attachment
     * @param filename The local filename to save
     * @return A filename safe generated Uri for the new attachment.  This must be used as
     *      an output Uri when saving attachments.
     */
    public static Uri getAttachmentUri(long accountId, String filename) {
        // The path has the form <accountId>/<sanitized name>_<random>/RAW under the attachment
        // content uri.
        return AttachmentContract.CONTENT_URI.buildUpon()
                .appendPath(Long.toString(accountId))
                .appendPath(generateFileName(filename))
                .appendPath("RAW").build();
    }

    /**
     * Generates a Uri for temp data that does not need to be an attachment.
     *
     * @param filename The local filename to save
     * @return A generated Uri for the new file.
     *
     */
    public static Uri getTempUri(String filename) {
        // The filename is appended unsanitized, so characters such as "/" are escaped by the Uri
        // builder rather than removed.
        return AttachmentContract.CONTENT_URI.buildUpon()
            .appendPath("TMP_" + sRandom.nextInt() + "_" + filename)
            .build();
    }

    /**
     * Generates a Uri for temp data that does not need to be an attachment.
     *
     * This variant generates a filename-safe Uri.
     * @param filename The local filename to save
     * @return A filename-safe generated Uri for the new file.
     *
     */
    public static Uri getTempUriForName(String filename) {
        return AttachmentContract.CONTENT_URI.buildUpon()
                .appendPath("TMP_" + generateFileName(filename))
                .build();
    }

    /** Returns the mime type the content resolver reports for the given uri. */
    public static String getMimeType(Context context, Uri uri) {
        return context.getContentResolver().getType(uri);
    }

    /**
     * Returns the raw content Uri for the given attachment Uri.
     */
    public static Uri getRawUri(Uri uri) {
        // Segment 0 is the account id and segment 1 the filename. Any further segments, such as
        // RAW or THUMBNAIL, are dropped.
        List<String> segments = uri.getPathSegments();
        long id = parseAccountId(segments, uri);
        String filename = segments.get(1);
        return AttachmentContract.CONTENT_URI.buildUpon()
                .appendPath(Long.toString(id))
                .appendPath(filename)
                .appendPath("RAW")
                .build();
    }

    /**
     * Returns a thumbnail Uri for the given thumbnail parameters.
     * @param uri The Uri of the attachment
     * @param width The width of the bitmap
     * @param height The height of the bitmap
     * @return A Uri that can be used with the provider for a thumbnail
     */
    public static Uri getThumbnailUri(Uri uri, int width, int height) {
        List<String> segments = uri.getPathSegments();
        long id = parseAccountId(segments, uri);
        String filename = segments.get(1);
        return AttachmentContract.CONTENT_URI.buildUpon()
                .appendPath(Long.toString(id))
                .appendPath(filename)
                .appendPath("THUMBNAIL")
                .appendPath(Integer.toString(width))
                .appendPath(Integer.toString(height))
                .build();
    }

    /**
     * Returns the local file for the given attachment Uri, inside the account's attachment
     * directory.
     *
     * @param context the caller's context.
     * @param uri the uri of the attachment.
     * @return the local file for the attachment.
     */
    public static File getAttachmentFile(Context context, Uri uri) {
        List<String> segments = uri.getPathSegments();
        long id = parseAccountId(segments, uri);
        String filename = segments.get(1);
        // Account 7 maps to the directory "7.db_att" under the app's database path.
        File dir = context.getDatabasePath(id + ".db_att");
        return new File(dir, filename);
    }

    /**
     * Returns the attachment directory of the given account in the database directory.
     * @param context the caller's context.
     * @param accountId The account associated with this file.
     * @return file the file
     */
    public static File getDatabaseFile(Context context, long accountId) {
        return context.getDatabasePath(accountId + ".db_att");
    }

    /**
     * Retrieve and return the accountId component of an attachment URI.
     * @param segments the segments from the attachment URI
     * @param uri the original URI (for error messages only)
     * @return the parsed account ID
     * @throws IllegalArgumentException if the URI was invalid
     */
    private static long parseAccountId(List<String> segments, Uri uri) {
        // segments.get(0) must be the account ID; segments(1) is the local filename
        if (segments.size() < 2) {
            // Fewer than two segments means there is no filename segment to read.
            throw new IllegalArgumentException("Less than 2 segments in URI: " + uri);
        }
        try {
            return Long.parseLong(segments.get(0));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Failed to parse account ID from URI: " + uri);
        }
    }

    /**
     *  Resolve the attachment's mime type ensuring the result is not empty
     */
    public static String resolveMimeType(String fileName, String mimeType) {
        String mappedType = null;
        // Order of precedence: the override table, then MimeTypeMap, then the given type. For
        // example "Book.XLSM" gives the override type, and "a.foo" with an empty type gives
        // "application/foo". A name with no extension keeps the given type.
        String ext = FilenameUtils.getExtension(fileName);
        if (!TextUtils.isEmpty(ext)) {
            ext = ext.toLowerCase(Locale.US);
            mappedType = sMimeTypes.get(ext);
            if (mappedType == null) {
                // Ask MimeTypeMap for the type of the file ..
                mappedType = MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(ext);
                // MimeTypeMap returns null for unknown extensions; then use application/<ext>
                // if the given type is empty or the generic application/octet-stream.
                if (mappedType == null) {
                    if (TextUtils.isEmpty(mimeType) ||
                            "application/octet-stream".equalsIgnoreCase(mimeType)) {
                        mimeType = "application/" + ext;
                    }
                } else {
                    mimeType = mappedType;
                }
            } else {
                mimeType = mappedType;
            }
        }
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = "application/octet-stream";
        }
        // The result is always non-empty and lowercase.
        return mimeType.toLowerCase(Locale.US);
    }

    public static boolean wildcardMatch(final String version, final String filter) {
        // Only "*" becomes a wildcard. Other regex characters in the filter keep their regex
        // meaning. For example "4.*" becomes "4..*", where the first "." matches any character.
        // The whole string must match, ignoring case.
        final String patternString = filter.replaceAll("\\*", "\\.\\*");
        final Pattern pattern = Pattern
                .compile(patternString, Pattern.CASE_INSENSITIVE);
        return pattern.matcher(version).matches();
    }

    /**
     * Save an attachment out to a provider Uri, using a randomized filename to help avoid
     * collisions.
     *
     * @param context A context
     * @param attachment The incoming attachment, with the data not yet downloaded
     * @param inputStream The source of the attachment data
     */
    public static String saveAttachment(Context context, MessageAttachment attachment,
            InputStream inputStream)
            throws IOException {
        // attempt to save the attachment under its name.  When collisions happen,
        // generate a brand new name
        String filename;
        // An id of -1 means the attachment's own file name is used as the base. Otherwise the id
        // string is used. Either base is sanitized later.
        if (attachment.id == -1) {
            filename = attachment.mFileName;
        } else {
            filename = String.valueOf(attachment.id);
        }
        final long accountId = attachment.accountId;

        // Generate a filename safe Uri for the attachment
        int maxAttempts = 10;
        ContentResolver resolver = context.getContentResolver();
        // Each attempt calls sRandom again, so a name collision is retried under a new random
        // name.
        for (int i = 0; i < maxAttempts; ++i) {
            // Attachments of type 2 get a temporary Uri
            Uri attachmentUri;
            if (attachment.attachmentType == 2) {
                // With a file name present, the temporary path keeps the raw display name after
                // the random prefix.
                if (attachment.mFileName != null) {
                    String displayName = attachment.mFileName;
                    attachmentUri = AttachmentContract.CONTENT_URI.buildUpon()
                            .appendPath("TMP_" + sRandom.nextInt() + "_" + displayName)
                            .build();
                } else {
                    attachmentUri = AttachmentContract.CONTENT_URI.buildUpon()
                            .appendPath("TMP_" + generateFileName(filename))
                            .build();
                }

            } else {
                attachmentUri = AttachmentContract.CONTENT_URI.buildUpon()
                        .appendPath(Long.toString(accountId))
                        .appendPath(generateFileName(filename))
                        .appendPath("RAW")
                        .build();
            }
            try {
                OutputStream outputStream = resolver.openOutputStream(attachmentUri);
                // copyStream closes both streams. A timeout stores a size of -1 and the uri is
                // still returned.
                attachment.size = copyStream(inputStream, outputStream);
                return attachmentUri.toString();
            } catch (FileNotFoundException fnfe) {
                // Rethrow anything other than a name collision
                String message = fnfe.getMessage();
                // Only the exact "File already exists" message is retried. Any other
                // FileNotFoundException, and any IOException from the copy, leaves the loop at
                // once.
                if (message == null || !message.equals(FILE_EXISTS_MESSAGE)) {
                    throw fnfe;
                }
            }
        }

        // If we failed to find a filename that we can write to, throw an exception
        throw new IOException("Can't save attachment - exceeded " + maxAttempts +
                " attempts to generate unique name");
    }

    public static long copyStream(InputStream in, OutputStream out) throws IOException {
        long size = 0L;
        long start = SystemClock.elapsedRealtime();
        // Copies in 64 KiB chunks.
        byte[] bytes = new byte[65536];
        try {
            while (true) {
                int count = in.read(bytes);
                // A read of 0 bytes is treated as end of stream, the same as -1.
                if (count <= 0) {
                    break;
                }
                size += count;
                out.write(bytes, 0, count);
                // Give up once the timeout has passed
                long now = SystemClock.elapsedRealtime();
                // The clock is checked only after each chunk is written, so a single blocked read
                // is not cut short.
                if ((now - start) > AttachmentUtilities.TIMEOUT_MS) {
                    Logger.e(CommonConstants.LOG_TAG, "Timed out reading attachment data");
                    return -1L;
                }
            }
        } finally {
            // The nested finally blocks still flush and close the output if closing the input
            // throws.
            try {
                in.close();
            } finally {
                try {
                    out.flush();
                } finally {
                    out.close();
                }
            }
        }
        return size;
    }

    /**
     * Returns the directory for temporary attachments inside the cache folder.
     */
    @NonNull
    public static File getTempAttachmentDir(Context context) {
        return new File(context.getCacheDir(), TEMP_DIR_NAME);
    }

    public static boolean isMessageMimeType(String mimeType) {
        return "message/rfc822".equals(mimeType) || "application/msg".equals(mimeType);
    }
}
