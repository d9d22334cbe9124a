/*
 * Turns the XML that a plugin declares in its manifest metadata into search items. parse walks the
 * children of the UniversalSearch root. Each searchable element goes through parseSearchable,
 * which reads its attributes and then its list_item_mapping and filter_criteria children into a
 * SearchItem and builds its adapter. Each nlp_searchable becomes a DelegatingSearchable whose
 * alias names another item's mime type, and any other element is skipped whole. Every handler
 * returns with the parser on its element's own end tag, so each enclosing loop stops at the right
 * END_TAG.
 */
package com.garrobex.universalsearch.results;

import com.garrobex.common.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Very simple XML parser that determines the mime type and the required package name from XML
 */
public class SearchableXmlParser {

    static final String TAG = SearchableXmlParser.class.getSimpleName();

    /**
     * Attribute and tag names are matched with equals, so the XML must use exactly these spellings
     * and cases.
     */
    private static final String LABEL_DISPLAY_NAME = "label_display_name";
    private static final String URI_AUTHORITY = "uri_authority";
    private static final String MIME_TYPE = "mime_type";
    private static final String URI_PATH = "uri_path";
    private static final String RESOURCE_PACKAGE = "resource_package";

    private static final String IMAGE = "image";
    private static final String COLOR = "color";
    private static final String LIST_ITEM_COLUMN = "list_item_column";
    private static final String MAPPED_COLUMN = "mapped_column";
    private static final String TYPE = "type";
    private static final String DOMAIN_COLUMN = "domain_column";
    private static final String APPLY_AS = "apply_as";
    private static final String VISIBLE = "visible";
    /**
     * The root's start tag is passed over rather than skipped, so its children arrive as top-level
     * events of the parse loop.
     */
    private static final String ROOT_TAG = "UniversalSearch";
    private static final String SEARCHABLE = "searchable";
    private static final String REMOTE_INTENT = "remote_intent";
    private static final String TEMPLATE_TYPE = "template_type";
    private static final String PRIMARY_HIGHLIGHT_TYPE = "primary_highlight_type";
    private static final String SECONDARY_HIGHLIGHT_TYPE = "secondary_highlight_type";
    private static final String TERTIARY_HIGHLIGHT_TYPE = "tertiary_highlight_type";

    private static final String NLP_SEARCHABLE = "nlp_searchable";
    /**
     * The value of this attribute becomes a delegating searchable's alias, which the loader later
     * looks up as the mime type of another searchable.
     */
    private static final String RESULT_TYPE = "result_type";

    private static final String LIST_ITEM_MAPPING = "list_item_mapping";
    private static final String FILTER_CRITERIA = "filter_criteria";
    private static final String MAP_ITEM = "map_item";
    private static final String FILTER = "filter";

    // This list is set aside to hold all of the parsed delegating searchables that are parsed
    // out of the xml file.
    private List<DelegatingSearchable> nlpSearchables = new ArrayList<DelegatingSearchable>();
    /**
     * Both lists grow with each parse call and are never cleared, so an instance that parses two
     * documents returns the entries of both; the loader creates a new parser for each package.
     */
    private List<SearchItem> searchables = new ArrayList<SearchItem>();

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<DelegatingSearchable> getNlpSearchables(){
        return nlpSearchables;
    }
    /**
     * Builds a new list with the plain searchables first and the delegating ones after, each group
     * in document order; for example, two searchable elements and one nlp_searchable give three
     * entries with the nlp one last.
     */
    public List<SearchItem> getAllSearchables() {
       List<SearchItem> all = new ArrayList<SearchItem>();
       all.addAll(searchables);
       all.addAll(nlpSearchables);
       return all;
    }
    /**
     * The first END_TAG this loop sees is the root's closing tag, because every child is consumed
     * through its own end tag, and both lists are then returned together. Reaching END_DOCUMENT
     * first returns only the plain searchables. The loader ignores this return value and calls
     * getAllSearchables instead.
     */
    public List<SearchItem> parse(XmlPullParser parser) throws IOException,
            XmlPullParserException {

        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.END_TAG) {
                return getAllSearchables();
            }

            if (event == XmlPullParser.END_DOCUMENT) {
                return searchables;
            }

            // Text and other non-start events between elements are ignored.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            // A root element with any other name falls through to skip below, which consumes the
            // whole document, so the loop ends at END_DOCUMENT having read nothing.
            if (name.equals(ROOT_TAG)) {
                // continue until the first nested tag
                continue;
            }

            if (name.equals(SEARCHABLE)) {
                // Returns with the parser on this searchable's END_TAG, so the next call to next
                // moves on to the following sibling.
                SearchItem searchable = parseSearchable(parser);
                searchables.add(searchable);

            }else if(name.equals(NLP_SEARCHABLE)) {
                // Handled inline: attributes map as in parseSearchable, except that result_type
                // becomes the alias, and nested elements are then skipped whole.
                DelegatingSearchable delegateSearch = new DelegatingSearchable();
                // Parse and handle the attributes
                parser.require(XmlPullParser.START_TAG, null, NLP_SEARCHABLE);

                int count = parser.getAttributeCount();
                for (int i = 0; i < count; i++) {
                    String attribute = parser.getAttributeName(i);
                    String value = parser.getAttributeValue(i);
                    if (attribute.equals(LABEL_DISPLAY_NAME)) {
                        delegateSearch.setResourceName(value);
                    } else if (attribute.equals(MIME_TYPE)) {
                        delegateSearch.setMimeType(value);
                    } else if (attribute.equals(IMAGE)) {
                        delegateSearch.setIcon(value);
                    } else if (attribute.equals(RESOURCE_PACKAGE)) {
                        delegateSearch.setPackageName(value);
                    } else if (attribute.equals(RESULT_TYPE)) {
                        delegateSearch.setAlias(value);
                    } else if (attribute.equals(TEMPLATE_TYPE)) {
                        delegateSearch.setDisplayName(value);
                    } else {
                        Logger.b(TAG, "unknown parameter for nlp searchable " + value);
                    }
                }
                // Consume events up to the closing tag; inner tags are not read
                while (parser.next() != XmlPullParser.END_TAG) {
                    int type = parser.getEventType();
                    if(type != XmlPullParser.START_TAG){
                        continue;
                    }else{
                        // skip consumes the whole nested element including its end tag, so the
                        // loop's END_TAG test stops only at the nlp_searchable's own closing tag.
                        skip(parser);
                    }
                }
                // After succesful initialization add delegate object back into empty list.
                nlpSearchables.add(delegateSearch);
            }else {
                // Any other element, with all its children, is passed over.
                skip(parser);
            }
        }
    }

    /*
     * This method parses the searchable for any information that can be obtained within the tags
     * that denote a searchable.
     *
     * The aim of this method is to turn an inflated xml subtree to a searchable object.
     */
    private static SearchItem parseSearchable(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        SearchItem search = new SearchItem();

        // Parse and handle the attributes
        parser.require(XmlPullParser.START_TAG, null, SEARCHABLE);
        // remote_intent is stored as the description, template_type as the display name, and the
        // three highlight types as the title, subtitle and icon fields. Unknown attributes are
        // logged by value, not by name.
        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String attribute = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            if (attribute.equals(LABEL_DISPLAY_NAME)) {
                search.setResourceName(value);
            } else if (attribute.equals(URI_AUTHORITY)) {
                search.setAuthority(value);
            } else if (attribute.equals(MIME_TYPE)) {
                search.setMimeType(value);
            } else if (attribute.equals(URI_PATH)) {
                search.setPath(value);
            } else if (attribute.equals(IMAGE)) {
                search.setIcon(value);
            } else if (attribute.equals(COLOR)) {
                // The color is parsed as a hexadecimal value.
                try {
                    // Parsed in base 16 into a long and then narrowed to int, so eight hex digits
                    // with the top bit set still fit: "FF0000FF" gives 4278190335, which casts to
                    // -16776961. A leading '#' or any other non-hex character makes parseLong
                    // throw, and setColor is then not called.
                    search.setColor((int) Long.parseLong(value, 16));
                } catch (NumberFormatException e) {
                    Logger.d(TAG, "Failed to parse the searchable color int: " + e.toString());
                }
            } else if (attribute.equals(RESOURCE_PACKAGE)) {
                search.setPackageName(value);
            } else if (attribute.equals(REMOTE_INTENT)) {
                search.setDescription(value);
            } else if (attribute.equals(TEMPLATE_TYPE)) {
                search.setDisplayName(value);
            } else if (attribute.equals(PRIMARY_HIGHLIGHT_TYPE)) {
                search.setTitleField(value);
            } else if (attribute.equals(SECONDARY_HIGHLIGHT_TYPE)) {
                search.setSubtitleField(value);
            } else if (attribute.equals(TERTIARY_HIGHLIGHT_TYPE)) {
                search.setIconField(value);
            } else {
                Logger.b(TAG, "unknown parameter for searchable " + value);
            }
        }

        // Parse and handle the projection list and filters
        while (parser.next() != XmlPullParser.END_TAG) {
            // Children are read until the searchable's own END_TAG; each nested handler returns
            // positioned on its own element's END_TAG, so that tag is never taken for the
            // searchable's.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            if (name.equals(LIST_ITEM_MAPPING)) {
                search.setColumns(parseListItemMapping(parser));
            } else if (name.equals(FILTER_CRITERIA)) {
                // All attributes have already been applied above, so a resource_package attribute
                // is set before the filters copy the package name.
                search.setFilterList(parseFilterCriteria(parser, search.getPackageName()));
            } else {
                skip(parser);
            }
        }

        // Runs only after every attribute and nested element has been set on the item.
        search.createAdapter();

        return search;
    }

    private static DelegatingSearchable parseNlpSearchable(XmlPullParser parser)
            throws  IOException,
            XmlPullParserException {

        DelegatingSearchable delegateSearch = new DelegatingSearchable();

        // Parse and handle the attributes
        parser.require(XmlPullParser.START_TAG, null, NLP_SEARCHABLE);
        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String attribute = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            if (attribute.equals(LABEL_DISPLAY_NAME)) {
                delegateSearch.setResourceName(value);
            } else if (attribute.equals(MIME_TYPE)) {
                delegateSearch.setMimeType(value);
            } else if (attribute.equals(IMAGE)) {
                delegateSearch.setIcon(value);
            } else if (attribute.equals(RESOURCE_PACKAGE)) {
                delegateSearch.setPackageName(value);
            } else if (attribute.equals(RESULT_TYPE)) {
                delegateSearch.setAlias(value);
            } else if (attribute.equals(TEMPLATE_TYPE)) {
                delegateSearch.setDisplayName(value);
            } else {
                Logger.b(TAG, "unknown parameter for nlp searchable " + value);
            }
        }

        // Consume events up to the closing tag; inner tags are not read
        while (parser.next() != XmlPullParser.END_TAG) {
            int type = parser.getEventType();
            if(type != XmlPullParser.START_TAG){
                continue;
            }else{
            }
        }

        return delegateSearch;
    }


    /**
     * Entered on the list_item_mapping start tag and returns on its END_TAG. Each map_item becomes
     * one Column, with list_item_column as its name and mapped_column as its projection.
     */
    private static ProjectionList parseListItemMapping(XmlPullParser parser)
            throws IOException, XmlPullParserException {

        ProjectionList projection = new ProjectionList();

        // <list_item_mapping>
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            Column column = new Column();

            // <map_item>
            if (parser.getName().equals(MAP_ITEM)) {
                int count = parser.getAttributeCount();
                for (int i = 0; i < count; i++) {
                    String attribute = parser.getAttributeName(i);
                    String value = parser.getAttributeValue(i);
                    if (attribute.equals(LIST_ITEM_COLUMN)) {
                        column.setColumnName(value);
                    } else if (attribute.equals(MAPPED_COLUMN)) {
                        column.setProjection(value);
                    } else {
                        Logger.b(TAG, "unknown parameter for map entry " + value);
                    }
                }
                // The column is added even when neither attribute is present.
                projection.addColumn(column);
                // Consumes the rest of the map_item through its end tag; without this, that
                // END_TAG would end the outer loop after the first entry.
                skip(parser);
            } else {
                // Skip all unrecognised tags.
                skip(parser);
            }
        }

        return projection;
    }


    /**
     * Entered on the filter_criteria start tag and returns on its END_TAG. Every filter is built
     * with the enclosing searchable's package name, and domain_column, apply_as and visible are
     * stored as the name, application type and enabled value, all as raw strings.
     */
    private static FilterList parseFilterCriteria(XmlPullParser parser, String packageName)
            throws IOException, XmlPullParserException {

        FilterList filterList = new FilterList();

        // <filter_criteria>
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            // <filter>
            if (parser.getName().equals(FILTER)) {
                Filter filter = new Filter(packageName);

                int count = parser.getAttributeCount();
                for (int i = 0; i < count; i++) {
                    String attribute = parser.getAttributeName(i);
                    String value = parser.getAttributeValue(i);
                    if (attribute.equals(LABEL_DISPLAY_NAME)) {
                        filter.setResourceName(value);
                    } else if (attribute.equals(DOMAIN_COLUMN)) {
                        filter.setName(value);
                    } else if (attribute.equals(TYPE)) {
                        filter.setType(value);
                    } else if (attribute.equals(APPLY_AS)) {
                        filter.setApplicationType(value);
                    } else if (attribute.equals(VISIBLE)) {
                        filter.setEnabled(value);
                    } else {
                        Logger.b(TAG, "unknown parameter for filter " + value);
                    }
                }

                filterList.addFilter(filter);
                // Consumes the filter through its end tag, for the same reason as in
                // parseListItemMapping.
                skip(parser);
            } else {
                // Skip all unrecognised tags.
                skip(parser);
            }
        }

        return filterList;
    }


    /**
     * Requires the parser to be on a START_TAG, or throws IllegalStateException. It counts depth
     * from that tag: for <a><b/></a> starting at <a>, <b> raises the depth to 2, </b> lowers it to
     * 1 and </a> to 0, so it returns positioned on the element's own end tag. Text and other
     * events leave the depth unchanged.
     */
    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

}
