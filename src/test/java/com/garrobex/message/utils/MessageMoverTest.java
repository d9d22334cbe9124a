/*
 * Tests MessageMover on pending moves, where sync2 holds the source folder id as a string and
 * folder_id holds the target. getMessagesToMove returns only moves whose message and both folders
 * have server ids. Others are settled at once: a message with no remote id keeps its target
 * folder, and one whose source folder is local goes back to that folder. In both cases sync2 is
 * cleared. After moveMessages, nothing is pending and the call returns null.
 */
package com.garrobex.message.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.garrobex.contract.MessageContract;
import com.garrobex.provider.ProviderContracts;
import com.garrobex.stubs.MessageStubs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MessageMoverTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        MessageStubs.install(RuntimeEnvironment.getApplication());
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private long folder(String remoteId) {
        ContentValues cv = new ContentValues();
        cv.put("remote_id", remoteId);
        // sync3 is "key-" plus the remote id; with a null remote id it becomes "key-null".
        cv.put("sync3", "key-" + remoteId);
        return ContentUris.parseId(resolver.insert(MessageContract.FolderTable.CONTENT_URI, cv));
    }

    private Uri message(String remoteId, long fromFolder, long toFolder) {
        ContentValues cv = new ContentValues();
        cv.put("account_id", 7);
        cv.put("remote_id", remoteId);
        // A non-null sync2 marks the message as having a pending move from this folder.
        cv.put("sync2", String.valueOf(fromFolder));
        cv.put("folder_id", toFolder);
        return resolver.insert(ProviderContracts.MessageTable.CONTENT_URI, cv);
    }

    private String[] row(Uri uri) {
        // Columns come back as strings, so folder ids are compared with String.valueOf.
        try (Cursor c = resolver.query(uri, new String[]{"sync2", "folder_id"}, null, null, null)) {
            c.moveToFirst();
            return new String[]{c.getString(0), c.getString(1)};
        }
    }

    @Test
    public void pendingMovesAreResolvedConfirmedAndSettled() {
        long inbox = folder("srv-inbox");
        long archive = folder("srv-archive");
        long local = folder(null);
        Uri moved = message("r1", inbox, archive);
        Uri localOnly = message(null, inbox, archive);
        Uri unresolved = message("r3", local, archive);

        // Only account 7's messages are read, which all three helpers use.
        ArrayList<MessageMover.MessageMove> moves = MessageMover.getMessagesToMove(RuntimeEnvironment.getApplication(), 7);
        assertEquals(1, moves.size());
        MessageMover.MessageMove move = moves.get(0);
        assertEquals(ContentUris.parseId(moved), move.getId());
        assertEquals("srv-inbox", move.getSourceServerId());
        assertEquals("srv-archive", move.getTargetServerId());
        assertEquals("key-srv-archive", move.getTargetSync3());
        // A message with no remote id stays in the target folder and is not returned as a move.
        assertEquals(String.valueOf(archive), row(localOnly)[1]);
        assertNull(row(localOnly)[0]);
        assertNull(row(unresolved)[0]);
        // A move from a local folder can't be sent, so the message goes back to its source folder.
        assertEquals(String.valueOf(local), row(unresolved)[1]);

        MessageMover.moveMessages(resolver, moves);
        assertNull(row(moved)[0]);
        // After moveMessages, the moved message reads as back in inbox, its source, with sync2
        // cleared.
        assertEquals(String.valueOf(inbox), row(moved)[1]);
        // null, not an empty list, when no message has a pending move.
        assertNull(MessageMover.getMessagesToMove(RuntimeEnvironment.getApplication(), 7));
    }
}
