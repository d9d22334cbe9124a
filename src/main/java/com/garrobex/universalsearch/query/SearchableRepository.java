/*
 * Contract for looking up SearchItem definitions: one by int id, all of them, or those matching a
 * list of MIME types or a list of ids.
 */
package com.garrobex.universalsearch.query;

import com.garrobex.universalsearch.results.SearchItem;

import java.util.List;

public interface SearchableRepository {

    SearchItem getSearchable(int id);

    List<SearchItem> getAllSearchables();

    List<SearchItem> findSearchables(List<String> mimeTypes);

    List<SearchItem> findSearchablesById(List<Integer> ids);
}
