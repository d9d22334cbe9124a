/*
 * Tests change notification on the query builder. An observer hears each real change made
 * directly, while changes made through a transaction are held back and reported once when it is
 * committed.
 */
package com.garrobex.common.content;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueryBuilderTest {
    @Test
    public void observersHearChangesAndATransactionOnlyOnCommit() {
        QueryBuilder builder = new QueryBuilder(Uri.parse("content://notes"));
        final int[] changes = {0};
        builder.addObserver(new QueryBuilder.QueryObserver() {
            @Override
            public void onQueryChanged(QueryBuilder b) {
                changes[0]++;
            }
        });
        builder.addColumn("title");
        // Adding the same column twice counts as one change, so the observer hears it only once.
        builder.addColumn("title");
        assertEquals(1, changes[0]);

        QueryBuilder.QueryTransaction tx = builder.beginTransaction();
        tx.addWhere(new WhereClause.Clause("a = ?", new String[] {"1"}));
        tx.setSortOrder("a DESC");
        // The staged where and sort changes give no notification until commit, and then one
        // notification covers both.
        assertEquals(1, changes[0]);
        tx.commit();
        assertEquals(2, changes[0]);
        // A single where clause comes back wrapped in parentheses.
        assertEquals("(a = ?)", builder.getSelection());
        assertEquals("a DESC", builder.getSortOrder());
        // A committed column reaches the projection read before the transaction.
        assertEquals(1, builder.getColumns().length);
        tx = builder.beginTransaction();
        tx.addColumn("body");
        tx.commit();
        assertEquals(2, builder.getColumns().length);
    }
}
