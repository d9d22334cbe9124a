/*
 * Checks SearchableXmlLoader. After a package's meta-data is added, searchables can be found by a
 * list of MIME types, by a single id or by a list of ids, and each one carries its adapter,
 * projection and label. Adding a second package extends what was loaded instead of replacing it.
 */
package com.garrobex.universalsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.garrobex.stubs.UniversalSearchStubs;
import com.garrobex.universalsearch.adapters.ContactSearchProvider;
import com.garrobex.universalsearch.results.SearchItem;
import com.garrobex.universalsearch.results.SearchTypes;
import com.garrobex.universalsearch.results.SearchableXmlLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SearchablesTest {

    @Test
    public void loaderReadsPackageMetaDataAndFindsByMimeTypeAndId() {
        Application app = RuntimeEnvironment.getApplication();
        UniversalSearchStubs.install(app);
        SearchableXmlLoader loader = new SearchableXmlLoader(app);
        loader.addPackage("com.garrobex.infrastructure", "universalsearch.searchables");

        SearchItem contact = loader.findSearchables(Collections.singletonList(SearchTypes.MIME_TYPE_CONTACT)).get(0);
        assertTrue(contact.getAdapter() instanceof ContactSearchProvider);
        // Index 1 of the projection is the source column that fills the second result column.
        assertEquals("display_name", contact.getProjection()[1]);
        assertEquals("Contacts", contact.getLabel(app));
        assertEquals(contact, loader.getSearchable(SearchItem.computeId(SearchTypes.MIME_TYPE_CONTACT)));
        // Both ids resolve, so the package defines a plain contact searchable and an NLP contact
        // searchable.
        assertEquals(2, loader.findSearchablesById(Arrays.asList(contact.getID(),
                SearchItem.computeId(SearchTypes.MIME_TYPE_NLP_CONTACT))).size());
        // The browser source is dropped from API 23 on.
        assertNull(loader.getSearchable(SearchItem.computeId(SearchTypes.MIME_TYPE_BROWSER)));

        // A later package is loaded beside the first one.
        loader.addPackage("com.garrobex.help", "universalsearch.searchables");
        // Help comes from the second package and photo from the first. Finding both shows the
        // first package's searchables are kept.
        assertEquals(2, loader.findSearchables(Arrays.asList(SearchTypes.MIME_TYPE_HELP, SearchTypes.MIME_TYPE_PHOTO)).size());
    }
}
