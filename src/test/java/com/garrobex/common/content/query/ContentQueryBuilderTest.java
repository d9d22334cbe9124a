/*
 * Tests how Criterion objects turn conditions into SQL selection text with ? placeholders plus an
 * ordered argument list, and how ContentQueryBuilder combines a URI, query parameters, projection
 * columns, conditions, extra arguments and sort terms into one ContentQuery. The first test covers
 * single criteria, AND/OR joins, grouping and IN lists. The second feeds a full builder chain and
 * reads each part back from the built query. It also shows that a builder given only a URI leaves
 * selection, arguments and sort order null.
 */
package com.garrobex.common.content.query;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.garrobex.common.content.query.criteria.Criterion;
import com.garrobex.common.content.query.criteria.GroupCriterion;
import com.garrobex.common.content.query.order.OrderBy;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentQueryBuilderTest {
    @Test
    public void criteriaRenderPlaceholdersAndArgumentsInOrder() {
        // and() keeps left-to-right order, so the first criterion's "x" comes before the second's
        // 22 in the argument list.
        Criterion c = Criterion.equalTo("type", "x").and(Criterion.notEqualTo("t", 22));
        // Runs of whitespace are collapsed and the ends trimmed, so the check does not depend on
        // exactly how many spaces the renderer puts between clauses.
        assertEquals("type = ? AND t != ?", c.getSelection().replaceAll("\\s+", " ").trim());
        assertEquals(Arrays.<Object>asList("x", 22), c.getArguments());

        // A null element is written into the SQL as a literal NULL and gets no argument: three
        // elements give two placeholders and the arguments [1, 3].
        Criterion in = Criterion.in("id", new Object[] {1, null, 3});
        assertEquals("id IN (?, NULL, ?)", in.getSelection());
        assertEquals(Arrays.<Object>asList(1, 3), in.getArguments());
        // An empty IN list renders as 1=0, a condition no row satisfies.
        assertEquals("1=0", Criterion.in("id", new Object[0]).getSelection());

        // Compared without normalising: a null value turns equalTo into IS NULL, and the trailing
        // space is part of the expected text.
        assertEquals("name IS NULL ", Criterion.equalTo("name", null).getSelection());
        // GroupCriterion wraps its inner criterion in parentheses; replace("( ", "(") drops the
        // space the renderer leaves after the opening bracket.
        assertEquals("a = ? OR (b > ? AND c < ?)", Criterion.equalTo("a", 1)
                .or(new GroupCriterion(Criterion.greaterThan("b", 2).and(Criterion.lessThan("c", 3))))
                .getSelection().replaceAll("\\s+", " ").replace("( ", "(").trim());
        // OrderBy output also carries a trailing space, checked as is.
        assertEquals("date DESC ", OrderBy.descending("date").toSql());
    }

    @Test
    public void builderMakesUriProjectionSelectionArgsAndSortOrder() {
        // Each builder call adds to the query being built; build() then produces the finished
        // ContentQuery.
        ContentQuery q = new ContentQueryBuilder()
                .select(new String[] {"_id", "name", "type"})
                .addProjection("extra")
                .from(Uri.parse("content://accounts/status"))
                .addCondition(Criterion.equalTo("type", "mail"))
                .addCondition(Criterion.in("state", new Object[] {1L, 2L}))
                .addOrCondition(Criterion.equalToNoCase("name", "Bob"))
                .addSelectionArgs("tail")
                .addQueryParameter("limit", "5")
                .orderBy("name ASC", "_id DESC")
                .build();

        // addQueryParameter ends up in the URI's query string, not in the selection.
        assertEquals("content://accounts/status?limit=5", q.getUri().toString());
        // addProjection appends after the columns given to select.
        assertArrayEquals(new String[] {"_id", "name", "type", "extra"}, q.getProjection());
        // addOrCondition joins with a bare OR and adds no brackets, so SQL precedence reads this
        // as (type AND state) OR name.
        assertEquals("type = ? AND state IN (?, ?) OR name = ? COLLATE NOCASE",
                q.getSelection().replaceAll("\\s+", " ").trim());
        // Arguments come out as strings, so 1L and 2L become "1" and "2"; the extra "tail" from
        // addSelectionArgs follows every criterion argument.
        assertArrayEquals(new String[] {"mail", "1", "2", "Bob", "tail"}, q.getSelectionArgs());
        // The sort terms passed to orderBy are joined with ", ".
        assertEquals("name ASC, _id DESC", q.getSortOrder());

        // With only a URI set, selection, arguments and sort order are null rather than empty
        // values.
        ContentQuery bare = new ContentQueryBuilder().from(Uri.parse("content://a/b")).build();
        assertNull(bare.getSelection());
        assertNull(bare.getSelectionArgs());
        assertNull(bare.getSortOrder());
    }
}
