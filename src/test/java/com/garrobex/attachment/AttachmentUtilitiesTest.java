/*
 * Tests attachment URIs, MIME type lookup and saving attachment bytes through the attachment
 * provider. The save test reaches the class's private random generator by reflection and seeds it,
 * so two saves draw the same file name and the second save must get around the clash.
 */
package com.garrobex.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.garrobex.message.service.MessageAttachmentValue;
import com.garrobex.stubs.ProfileStubs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class AttachmentUtilitiesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void attachmentUrisAndMimeTypes() {
        // The path segments are the account id, then a name made from the file name with spaces
        // and dots removed plus a suffix, then RAW.
        Uri uri = AttachmentUtilities.getAttachmentUri(7, "my file.pdf");
        List<String> segments = uri.getPathSegments();
        assertEquals("com.garrobex.attachment.provider", uri.getAuthority());
        assertEquals("7", segments.get(0));
        assertTrue(segments.get(1).startsWith("myfilepdf_"));
        assertEquals("RAW", segments.get(2));
        // The thumbnail URI keeps the account and name segments and replaces RAW with THUMBNAIL
        // followed by the width and height, here 32 and 24.
        assertEquals("content://com.garrobex.attachment.provider/7/" + segments.get(1) + "/THUMBNAIL/32/24",
                AttachmentUtilities.getThumbnailUri(uri, 32, 24).toString());

        // With no given type, the MIME type comes from the extension, and case is ignored, as
        // .XLSM shows.
        assertEquals("application/vnd.ms-excel.sheet.macroenabled.12",
                AttachmentUtilities.resolveMimeType("Book.XLSM", null));
        // An empty given type also gives the type for the extension, so a.foo yields
        // application/foo.
        assertEquals("application/foo", AttachmentUtilities.resolveMimeType("a.foo", ""));
        // A trailing * matches any remainder, so 4.1 matches 4.*.
        assertTrue(AttachmentUtilities.wildcardMatch("4.1", "4.*"));
    }

    @Test
    public void saveAttachmentWritesThroughTheProviderAndRetriesANameClash() throws Exception {
        ProfileStubs.install(app);
        MessageAttachmentValue attachment = new MessageAttachmentValue();
        attachment.accountId = 7;
        attachment.mFileName = "notes.txt";
        // sRandom is static, so seeding it here fixes the names drawn by later saves.
        Field field = AttachmentUtilities.class.getDeclaredField("sRandom");
        field.setAccessible(true);
        Random random = (Random) field.get(null);

        random.setSeed(42);
        String saved = AttachmentUtilities.saveAttachment(app, attachment,
                new ByteArrayInputStream("hello".getBytes(StandardCharsets.UTF_8)));
        // The attachment's size is set to the number of bytes written, which is five for hello.
        assertEquals(5, attachment.size);
        assertTrue(saved.startsWith("content://com.garrobex.attachment.provider/7/notestxt_"));

        // The same random name comes up first again: the provider refuses it and the save retries.
        random.setSeed(42);
        // The same seed gives the same first name, so a different returned URI shows the save
        // chose another one.
        assertNotEquals(saved, AttachmentUtilities.saveAttachment(app, attachment,
                new ByteArrayInputStream("again".getBytes(StandardCharsets.UTF_8))));
    }
}
