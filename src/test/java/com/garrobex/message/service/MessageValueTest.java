/*
 * Tests MessageValue and its related rows through the message stub provider. It covers insert,
 * full load, state flags set by mask, deletion and bodies stored per message. It also covers
 * contacts, conversations found by entity URI, and listing a conversation's messages.
 * insertMessage is shared by all three tests and ties each message to a conversation by writing
 * conversation_id directly.
 */
package com.garrobex.message.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.garrobex.profile.ProfileManager;
import com.garrobex.provider.ProviderContracts;
import com.garrobex.stubs.MessageStubs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageValueTest {
    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        MessageStubs.install(RuntimeEnvironment.getApplication());
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
    }

    private long insertMessage(String subject, long conversationId) {
        MessageValue message = new MessageValue();
        message.subject = subject;
        message.sender = "Ann";
        message.accountId = 1;
        // insert sets message.id, and the id matches the one in the returned URI.
        Uri uri = message.insert(context, false);
        assertEquals(message.id, ContentUris.parseId(uri));
        ContentValues cv = new ContentValues();
        cv.put("conversation_id", conversationId);
        // conversation_id is written with a plain resolver update, since the helper sets no such
        // field on MessageValue.
        resolver.update(uri, cv, null, null);
        return message.id;
    }

    @Test
    public void messageIsSavedReadBackChangedByStateMaskAndDeleted() {
        long id = insertMessage("Hello", 0);
        MessageValue loaded = MessageValue.queryFull(context, id, false);
        assertEquals("Hello", loaded.subject);
        assertEquals("Ann", loaded.sender);

        loaded.setRead(true);
        // update returns the count of changed rows; after it, the read state is 0x40.
        assertEquals(1, loaded.update(context, false));
        assertEquals(0x40L, MessageValue.queryById(context, id, true).getState());

        Uri uri = ContentUris.withAppendedId(ProviderContracts.MessageTable.CONTENT_URI, id);
        MessageValue.setStateFlags(context, uri, 0x10L);
        MessageValue.updateReadFlags(context, uri, false);
        // Setting 0x10 and then marking unread yields 0x90: 0x10 plus 0x80, with 0x40 gone. So
        // updateReadFlags(false) swaps 0x40 for 0x80.
        assertEquals(0x90L, MessageValue.queryById(context, id, false).getState());
        MessageValue.clearStateFlags(context, uri, 0x10L);
        // Clearing the mask 0x10 from 0x90 leaves 0x80, so only the named bits change.
        assertEquals(0x80L, MessageValue.queryById(context, id, false).getState());

        assertEquals(1, resolver.delete(uri, null, null));
        // A missing row makes queryById return null rather than an empty value.
        assertNull(MessageValue.queryById(context, id, false));
    }

    @Test
    public void bodyAndContactsComeWithTheFullMessage() {
        long id = insertMessage("With body", 0);
        ContentValues body = new ContentValues();
        body.put("data", "first".getBytes());
        MessageBodyValue.saveForMessage(context, id, body);
        body.put("data", "second".getBytes());
        // Saving a second time for the same message replaces the body, so one body with "second"
        // remains.
        MessageBodyValue.saveForMessage(context, id, body);
        ContentValues contact = new ContentValues();
        contact.put("message_id", id);
        contact.put("address", "bob@example.com");
        contact.put("field_type", 2);
        resolver.insert(ProviderContracts.MessageContact.CONTENT_URI, contact);

        MessageValue full = MessageValue.queryFull(context, id, false);
        assertEquals(1, full.getBodies().size());
        assertEquals("second", full.getBodies().get(0).getDataText());
        // getUriForMessage points at that single body row.
        assertEquals(full.getBodies().get(0).rowId, ContentUris.parseId(MessageBodyValue.getUriForMessage(context, id)));
        // Addresses are grouped by field_type; type 2 holds the one inserted contact.
        assertEquals("bob@example.com", full.getContactAddressesByType(2)[0]);
        assertEquals(1, MessageContactValue.getForMessage(context, id).size());
    }

    @Test
    public void conversationLoadsByEntityUriAndListsItsMessages() {
        ContentValues cv = new ContentValues();
        cv.put("entity_uri", "content://x/conversation/9");
        cv.put("subject", "Plans");
        cv.put("unread_count", 2);
        Uri conversationUri = resolver.insert(ProviderContracts.Conversations.CONTENT_URI, cv);
        long conversationId = ContentUris.parseId(conversationUri);
        insertMessage("one", conversationId);
        insertMessage("two", conversationId);
        // This message points at another conversation id and must not be counted.
        insertMessage("elsewhere", conversationId + 1);

        ConversationValue conversation = ConversationValue.loadByEntityUri(context, "content://x/conversation/9");
        assertEquals(conversationId, conversation.id);
        assertEquals("Plans", conversation.subject);
        assertEquals(2, conversation.unreadCount);
        List<MessageValue> messages = MessageValue.queryByConversationUri(context,
                ProfileManager.getCurrentProfile(context), conversationUri);
        // Only the two messages with the matching conversation_id are returned.
        assertEquals(2, messages.size());
    }
}
