package com.garrobex.universalsearch.results;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Build;

import com.garrobex.common.util.Logger;
import com.garrobex.universalsearch.query.SearchableRepository;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Implementation of the {@link SearchableRepository} interface which loads searchable xml file contents into a
 * cache in memory.
 */
public class SearchableXmlLoader implements SearchableRepository {

    /*
       * This is the meta-data identifier used by all plugins to identify the searchables metadata
       * in the Android Manifest file.
       */
    private static final String SEARCHABLES_META_DATA_KEY = "universalsearch.searchables";
    private static final String TAG = SearchableXmlLoader.class.getSimpleName();
    // This map supports basic lookup of searchables id
    private Map<Integer, SearchItem> searchablesById = new HashMap<Integer, SearchItem>();
    // This map supports basic lookup of searchables by their mime type.
    private Map<String, SearchItem> searchablesByMimeType = new HashMap<String, SearchItem>();
    // Package names added via the addPackage method and reprocessed when requested.
    private List<String> packageNames= new ArrayList<String>();
    // Metadata key each package was added with.
    private Map<String, String> searchKeys = new HashMap<String, String>();
    // Strong reference to the context passed into the loader.
    private Context mContext;

    /**
     * Initalizes an XMLLoader using the provided context.  The context is stored as a strong reference.
     * @param context the context used to load the searchables
     */
    public SearchableXmlLoader(Context context){
        mContext = context;
    }

    /**
     * Allows a caller to toggle the list of searchables that will be reloaded when load called is
     * requested.  The caller may pass a searchKey which will be used to locate the searchable meta
     * definition if this is empty, the default metadata key will be used.
     *
     * <b>NOTE:</b> If packageName is not a valid package name no exception is thrown.
     * @param packageName the package to add
     * @param searchKey the metadata key, or empty for the default one
     */
    public void addPackage(final String packageName, final String searchKey) {
        // A null packageName or searchKey fails with NullPointerException on isEmpty(). Only an
        // empty package name gets the IllegalArgumentException.
        if (packageName.isEmpty()) {
            throw new IllegalArgumentException("The package cannot be empty!");
        }

        String key;
        if(searchKey.isEmpty()){
            key = SEARCHABLES_META_DATA_KEY;
        }else{
            key = searchKey;
        }
        // Duplicates are not checked. A package added twice is parsed twice per load, and its
        // entries overwrite themselves.
        this.packageNames.add(packageName);
        searchKeys.put(packageName, key);

        // Every package in the list is reloaded with the key it was last added with.
        loadSearchables(mContext, key);
    }

    @Override
    public List<SearchItem> getAllSearchables() {
        // Returns a new list, so changing it leaves the cache untouched. Order follows the
        // HashMap, not load order.
        return new ArrayList<SearchItem>(searchablesById.values());
    }

    @Override
    public List<SearchItem> findSearchables(List<String> mimeTypes) {
        List<SearchItem> searchables = new ArrayList<SearchItem>();

        // Null or empty input gives an empty list. Unknown types are dropped, and a type listed
        // twice is returned twice.
        if (mimeTypes == null || mimeTypes.isEmpty()) {
            return searchables;
        }

        for (String mimeType : mimeTypes) {
            if (searchablesByMimeType.containsKey(mimeType)) {
                searchables.add(searchablesByMimeType.get(mimeType));
            }
        }

        return searchables;
    }

    @Override
    public List<SearchItem> findSearchablesById(List<Integer> ids) {
        List<SearchItem> searchables = new ArrayList<SearchItem>();

        if (ids == null || ids.isEmpty()) {
            return searchables;
        }

        for (Integer id : ids) {
            if (searchablesById.containsKey(id)) {
                searchables.add(searchablesById.get(id));
            }
        }

        return searchables;
    }


    @Override
    public SearchItem getSearchable(int searchableId){
        // Returns null when no searchable has this id.
        return searchablesById.get(searchableId);
    }

    /**
     * Method that loads searchables from all added packages. It parses their respective
     * Android manifest metadata if there is a metadata key that matches the key each package was added with.
     *
     * @param context A valid app context that can be used to retrieve metadata from other apps.
     * @param searchKey The metadata key of the latest added package.
     */
    private void loadSearchables(Context context, String searchKey) {
        // mContext comes from the constructor, so a null context passed there fails on the first
        // addPackage.
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }

        // Retrieve the Android package manager
        PackageManager pm = context.getPackageManager();

        // Clear the application lists
        searchablesById.clear();
        // Clearing before the loop means a package that fails to load leaves no entries behind.
        searchablesByMimeType.clear();

        List<SearchableXmlParser> parsers = new ArrayList<SearchableXmlParser>();
        // Iterate over package names
        for(String packageName : packageNames) {

            // This SearchableXmlParser will hold the parsed searchables
            // used to create the searchable xml files
            SearchableXmlParser parser = new SearchableXmlParser();
            try {
                // Retrieve the meta data for a given package name
                ApplicationInfo ai = pm.getApplicationInfo(packageName,
                        PackageManager.GET_META_DATA);
                if (ai == null) {
                    Logger.e(TAG, String.format("Could not application information from: " +
                            " %s", packageName));
                    return;
                }
                Logger.b(TAG,
                        String.format("Metadata loaded from:  %s %s", ai.packageName, context
                                .getPackageName()));
                XmlResourceParser metaData = ai.loadXmlMetaData(pm, searchKeys.get(packageName));
                if (metaData != null) {
                    /* Calling parse on the metadata of an application will return an array of
                    searchable item parsed from XML to the expect format */
                    try {
                        parser.parse(metaData);

                        // This includes nlp searchables, keyed by their own mime_type. A later
                        // package with the same id or mime type overwrites an earlier one.
                        for (SearchItem searchable : parser.getAllSearchables()) {
                            Logger.b(TAG, "" + searchable.getID());
                            searchablesById.put(searchable.getID(), searchable);
                            searchablesByMimeType.put(searchable.getMimeType(), searchable);
                        }

                        // For API 23 on, FW Browser installed as default Webview provider, don't support Browser search.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            searchablesByMimeType.remove(SearchTypes.MIME_TYPE_BROWSER);
                            searchablesById.remove(SearchItem.computeId(SearchTypes.MIME_TYPE_BROWSER));
                        }
                    } catch (XmlPullParserException e) {
                        Logger.e(TAG, String.format("Parsing error loaded from:  %s %s",
                                ai.packageName,
                                e.toString()));
                    } catch (IOException e) {
                        Logger.e(TAG, String.format("Exception loaded from:  %s %s", ai.packageName,
                                e.toString()));
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.e(TAG, String.format("Invalid package:  %s", packageName));
            }
            // Kept even when this package failed to parse, in which case the parser is empty.
            // Aliases resolve against entries from every package once all have loaded.
            parsers.add(parser);
        }
        for (SearchableXmlParser loaded : parsers) {
            linkNlpSearchables(loaded);
        }
    }

    /**
     * Takes all the parsed delegating searchables and links them with their corresponding mime type.
     * It does this through a String matching approach.
     * @param parser the parser holding the parsed delegating searchables
     */
    private void linkNlpSearchables(SearchableXmlParser parser){
        // Now add the delegating searchables to the mix
        for (DelegatingSearchable search : parser.getNlpSearchables()) {
            // result_type must equal a loaded mime type exactly. With no match, the delegate is
            // left unset.
            SearchItem delegate = searchablesByMimeType.get(search.getAlias());
            if(delegate != null){
                search.setDelegate(delegate);
            }else{
                Logger.e(TAG, "No result found for: " + search.getAlias());
            }
        }
    }

}
