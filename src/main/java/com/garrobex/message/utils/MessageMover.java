/*
 * Finds an account's messages whose sync2 column is set, reading sync2 as the source folder id and
 * folder_id as the target, and turns each row into a MessageMove. getMessagesToMove reads the rows
 * and looks up each distinct folder's remote_id and sync3 in two maps. resolveMoves then fills
 * every move from those maps and either settles it locally with a sync-adapter update or keeps it
 * for confirmation. clearSyncFlags and moveMessages apply the same local updates to a list the
 * caller supplies.
 */
package com.garrobex.message.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.garrobex.common.CommonConstants;
import com.garrobex.common.util.Logger;
import com.garrobex.contract.MessageContract;
import com.garrobex.provider.ProviderContracts;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageMover {

    /**
     * The COL_ indices are positions in PROJECTION, so reordering or inserting a column there
     * means updating them to match.
     */
    private interface MoveColumns {
        int COL_ID        = 0;
        int COL_REMOTE_ID = 1;
        int COL_SYNC2     = 2;
        int COL_FOLDER_ID = 3;

        String[] PROJECTION = new String[] {
            "_id", "remote_id", "sync2", "folder_id"
        };
    }

    /**
     * One pending move: id, remoteId and folderId come from the message row, while the three
     * server-side strings stay null until resolveMoves copies them from the resolved folder maps.
     */
    public static class MessageMove {
        final long id;
        final String remoteId;
        final long folderId;
        long targetFolderId;
        String sourceServerId;
        String targetServerId;
        String targetSync3;

        public MessageMove(final long id, final String remoteId,
                final long folderId, final long targetFolderId) {
            this.id = id;
            this.remoteId = remoteId;
            this.folderId = folderId;
            this.targetFolderId = targetFolderId;
            this.sourceServerId = null;
            this.targetServerId = null;
            this.targetSync3 = null;
        }

        public final long getId() {
            return id;
        }

        public final String getRemoteId() {
            return remoteId;
        }

        public final long getFolderId() {
            return folderId;
        }

        public final long getTargetFolderId() {
            return targetFolderId;
        }

        public final String getSourceServerId() {
            return sourceServerId;
        }

        public final String getTargetServerId() {
            return targetServerId;
        }

        public final String getTargetSync3() {
            return targetSync3;
        }
    }

    /**
     * Matching only rows with a non-null sync2 lets readMessageRows read that column as a real
     * folder id; clearing sync2 drops a message from later scans.
     */
    public final static String SYNC_SELECTION = "sync2 is not null and account_id=?";

    public static ArrayList<MessageMove> getMessagesToMove(final Context ctx, final long accountId) {
        final ContentResolver cr = ctx.getContentResolver();
        final Cursor c = cr.query(ProviderContracts.MessageTable.SYNC_URI, MoveColumns.PROJECTION, SYNC_SELECTION,
                new String[] { Long.toString(accountId) }, null);

        if (c != null) {
            final ArrayList<MessageMove> moves = new ArrayList<>();
            final HashMap<Long, String> folderIds = new HashMap<>();
            // readMessageRows closes c itself and seeds folderIds with every source and target
            // folder id, each mapped to null.
            readMessageRows(c, moves, folderIds);

            // clone before resolution of folder server ids
            final HashMap<Long, String> folderSync3Ids = new HashMap<>();
            // The copy has the same keys, all null, so a folder that is missing or has no server
            // id stays null in both maps after resolution.
            folderSync3Ids.putAll(folderIds);
            resolveFolderServerIds(cr, folderIds, folderSync3Ids);

            final ArrayList<MessageMove> movesToConfirm = new ArrayList<>(moves.size());
            // diffCount counts moves already settled locally; for example, 5 rows with 2 settled
            // give a diffCount of 2 and 3 moves returned.
            final int diffCount = resolveMoves(cr, moves, folderIds, folderSync3Ids, movesToConfirm);
            if (diffCount != 0) {
                Logger.d(CommonConstants.LOG_TAG, "%d message(s) will not be moved", diffCount);
            }

            // An empty result is reported as null, as is a failed query, so callers get either
            // null or a non-empty list.
            return movesToConfirm.isEmpty() ? null : movesToConfirm;
        }
        return null;
    }

    public static void clearSyncFlags(final ContentResolver cr,
            final ArrayList<MessageMove> moves) {

        for (MessageMove move : moves) {
            clearSyncFlag(cr, move);
        }
    }

    public static void finishMoves(final ContentResolver cr,
            final ArrayList<MessageMove> moves) { /* nothing to do */ }

    public static void moveMessages(final ContentResolver cr,
            final ArrayList<MessageMove> moves) {

        for (MessageMove move : moves) {
            moveToFolder(cr, move);
        }
    }

    /**
     * The cursor is read from its current position to the end and is closed here in every case, so
     * the caller must not use it afterwards. Putting an id that is already present only overwrites
     * null with null, so each folder appears once.
     */
    private static void readMessageRows(final Cursor c,
            final ArrayList<MessageMove> moves, final HashMap<Long, String> folderIds) {

        try {
            while (c.moveToNext()) {
                final long id = c.getLong(MoveColumns.COL_ID);
                final String remoteId = c.getString(MoveColumns.COL_REMOTE_ID);
                final long folderId = c.getLong(MoveColumns.COL_SYNC2);
                final long targetFolderId = c.getLong(MoveColumns.COL_FOLDER_ID);

                moves.add(new MessageMove(id, remoteId, folderId, targetFolderId));

                // prepare for folder server ids resolution
                folderIds.put(folderId, null);
                folderIds.put(targetFolderId, null);
            }
        } finally {
            c.close();
        }
    }

    private static void resolveFolderServerIds(final ContentResolver cr,
            final HashMap<Long, String> folderIds, final HashMap<Long, String> folderSync3Ids) {

        final String[] PROJECTION = new String[] { "remote_id", "sync3" };

        // Each distinct folder is queried once. Replacing values for keys that already exist
        // during this keySet iteration is allowed by HashMap because it is not a structural
        // change; adding new keys inside the loop would throw ConcurrentModificationException.
        for (Long _id : folderIds.keySet()) {
            final Cursor fc = cr.query(MessageContract.FolderTable.FLAGGED_CONTENT_URI, PROJECTION,
                    "_id=?", new String[] { String.valueOf(_id) }, null);

            if (fc == null) {
                Logger.e(CommonConstants.LOG_TAG, "%s - null database cursor", Logger.getCallerName());
                continue;
            }

            try {
                if (fc.moveToFirst()) {
                    final String serverId = fc.getString(fc.getColumnIndex("remote_id"));
                    final String sync3Key = fc.getString(fc.getColumnIndex("sync3"));

                    // A folder with a null or empty remote_id keeps null in both maps, even if it
                    // has a sync3 value, so resolveMoves settles its moves locally. A set
                    // remote_id with a null sync3 still yields a confirmed move whose targetSync3
                    // is null.
                    if (serverId == null || serverId.isEmpty()) {
                        Logger.d(CommonConstants.LOG_TAG,
                                "Folder %d does not have a server id for a message move - " +
                                        "ignoring the related moves", _id);
                    } else {
                        folderIds.put(_id, serverId);
                        folderSync3Ids.put(_id, sync3Key);
                    }
                } else {
                    Logger.d(CommonConstants.LOG_TAG,
                            "Folder %d not found for a message move - ignoring the related moves", _id);
                }
            } finally {
                fc.close();
            }
        }
    }

    /**
     * Nulls only sync2 on the message row, through a URI that appends the id and
     * caller_is_syncadapter=true, and leaves folder_id as it is.
     */
    private static void clearSyncFlag(final ContentResolver cr, final MessageMove move) {
        final ContentValues v = new ContentValues(1);
        v.putNull("sync2");
        cr.update(SyncUris.appendIdAsSyncAdapter(ProviderContracts.MessageTable.CONTENT_URI, move.id, true), v, null, null);
    }

    /**
     * Clears sync2 and writes folderId, the source folder read from sync2, into folder_id, so the
     * message ends up in the folder recorded in sync2.
     */
    private static void moveToFolder(final ContentResolver cr, final MessageMove move) {
        final ContentValues v = new ContentValues(2);
        v.putNull("sync2");
        v.put("folder_id", move.folderId);
        cr.update(SyncUris.appendIdAsSyncAdapter(ProviderContracts.MessageTable.CONTENT_URI, move.id, true), v, null, null);
    }

    private static int resolveMoves(final ContentResolver cr, final ArrayList<MessageMove> moves,
            final HashMap<Long, String> folderIds, final HashMap<Long, String> folderSync3Ids,
            final ArrayList<MessageMove> movesToConfirm) {

        int diffCount = 0;

        for (MessageMove move : moves) {
            move.sourceServerId = folderIds.get(move.folderId);
            move.targetServerId = folderIds.get(move.targetFolderId);
            move.targetSync3 = folderSync3Ids.get(move.targetFolderId);

            // Rows with no remote id, or whose source equals their target, only lose their sync
            // flag and keep their current folder_id.
            if (move.remoteId == null || move.remoteId.length() == 0 || move.folderId == move.targetFolderId) {
                clearSyncFlag(cr, move);
                ++diffCount;
                continue;
            }

            // A folder that was not found or has no server id leaves a null here. For example,
            // with sync2 3 and folder_id 5, where folder 5 lacks a remote_id, the row is updated
            // to folder_id 3 and sync2 null.
            if (move.sourceServerId == null || move.targetServerId == null) {
                moveToFolder(cr, move);
                ++diffCount;
                continue;
            }

            // Only moves with a remote id, two different folders and a server id for both folders
            // reach this point.
            movesToConfirm.add(move);
        }
        return diffCount;
    }
}
