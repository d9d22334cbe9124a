/*
 * Tests how MessageAttachmentValue and EmailAttachment rows are saved through a content resolver
 * and found again. It covers lookups by message id, by row id, by flag and by event id. It also
 * covers the next-downloads queries, whose includeFailed argument decides whether failed
 * attachments are listed. Every attachment is given size 100, so a downloaded size of 100 marks a
 * complete file.
 */
package com.garrobex.message.service;

import static org.junit.Assert.assertEquals;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import com.garrobex.provider.ProviderContracts;
import com.garrobex.stubs.MessageProviderStub;
import com.garrobex.stubs.MessageStubs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageAttachmentValueTest {
    private Context context;

    @Before
    public void setUp() {
        MessageStubs.install(RuntimeEnvironment.getApplication());
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Generic so one helper fills both attachment kinds and returns the same type it got, with no
     * casts.
     */
    private static <T extends MessageAttachment> T fill(T attachment, String name, long downloaded, int state, int flags) {
        attachment.mFileName = name;
        attachment.size = 100;
        attachment.downloadedSize = downloaded;
        attachment.mState = state;
        attachment.mFlags = flags;
        return attachment;
    }

    private long save(MessageAttachment attachment) {
        // Inserts at the attachment's own content URI, so each kind lands in its table, and
        // returns the new row id.
        Uri uri = context.getContentResolver().insert(attachment.getContentUri(), attachment.toContentValues(true));
        return ContentUris.parseId(uri);
    }

    private MessageAttachmentValue part(String name, long downloaded, int state, int flags) {
        MessageAttachmentValue value = fill(new MessageAttachmentValue(), name, downloaded, state, flags);
        // All parts go under message 5, which the message-id lookups below query.
        value.messageId = 5;
        return value;
    }

    @Test
    public void attachmentsAreListedAndNextDownloadsLeaveOutFailedOnesUnlessAsked() {
        long pending = save(part("pending.txt", 0, 0, 0));
        long failed = save(part("failed.txt", 10, MessageProviderStub.STATE_FAILED, 0));
        // Fully downloaded and flagged 0x800; getWithFlags(0x800) finds it.
        long done = save(part("inline.png", 100, 0, 0x800));

        assertEquals(3, MessageAttachmentValue.getForMessageId(context, 5).size());
        assertEquals(3, MessageAttachmentValue.getUrisForMessageId(context, 5).length);
        MessageAttachmentValue byId = MessageAttachmentValue.getById(context, done);
        assertEquals("inline.png", byId.mFileName);
        assertEquals(ContentUris.withAppendedId(ProviderContracts.Attachments.CONTENT_URI, done), byId.getAttachmentUri());
        assertEquals(done, MessageAttachmentValue.getWithFlags(context, 0x800).get(0).id);

        // With failures left out, only the untouched pending part is listed. The complete
        // inline.png is in neither list.
        List<MessageAttachmentValue> withoutFailed = MessageAttachmentValue.getNextDownloads(context, 10, false);
        assertEquals(1, withoutFailed.size());
        assertEquals(pending, withoutFailed.get(0).id);
        List<MessageAttachmentValue> withFailed = MessageAttachmentValue.getNextDownloads(context, 10, true);
        assertEquals(2, withFailed.size());
        // With failures included, the failed part comes before the pending one.
        assertEquals(failed, withFailed.get(0).id);
        // The limit caps the result, so 1 yields one entry even with two candidates.
        assertEquals(1, MessageAttachmentValue.getNextDownloads(context, 1, true).size());

        // The message's columns are loaded with the attachment.
        MessageAttachmentValue received = part("received.txt", 100, 0, 0);
        received.sender = "Ann Lee";
        assertEquals("Ann Lee", MessageAttachmentValue.getById(context, save(received)).sender);
    }

    @Test
    public void emailAttachmentsAreSavedAndFound() {
        EmailAttachment invite = fill(new EmailAttachment(), "invite.ics", 0, 0, 0);
        invite.eventId = "event-1";
        long id = save(invite);
        save(fill(new EmailAttachment(), "other.pdf", 100, 0, 0));

        EmailAttachment loaded = (EmailAttachment) MessageAttachment.loadAttachment(
                MessageAttachment.getTypeFromFlags(0x1000), context, id);
        assertEquals("invite.ics", loaded.mFileName);
        assertEquals(MessageAttachment.TYPE_EMAIL_ATTACHMENT, loaded.getType());
        assertEquals(id, EmailAttachment.findByEventId(context, "event-1").get(0).id);
        // other.pdf is complete at 100 of 100, so invite.ics is the first next download.
        assertEquals(id, EmailAttachment.findNextDownloadsAll(context, 10, false).get(0).id);
        assertEquals(1, EmailAttachment.findNextDownloads(context, 10, true).size());
    }
}
