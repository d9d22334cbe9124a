/*
 * Matches a typed query against per-language command prefix lists and returns a JSON array of
 * intent objects for call, email, text message, note, reminder, music and navigation. Command
 * arrays are read from localized string resources for the language of each enabled keyboard input
 * method and cached in seven maps keyed by locale. classify picks the current keyboard's language
 * and reloads the caches when that language is missing. It then runs each matcher in a fixed order
 * and retries across every cached language when nothing matched. The mLocale field carries the
 * language choice from classify into the prefix and completion searches, so those searches rely on
 * classify setting it first.
 */
package com.garrobex.universalsearch.commands.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.telephony.PhoneNumberUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.garrobex.common.util.Logger;
import com.garrobex.universalsearch.R;
import com.garrobex.universalsearch.task.KeyboardUtils;
import com.garrobex.universalsearch.task.PhoneNumberHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classifies commands as call, email, sms, note, reminder, music or navigation, based on keywords in each language.
 */
public class CommandClassifier {
    private static final String TAG = CommandClassifier.class.getSimpleName();

    /**
     * Language filter read by findPrefixLength and findCompletion. classify sets it on every call,
     * and null or an empty language lets every cached locale take part.
     */
    private Locale mLocale;
    private Context mContext;

    /**
     * Input method locale strings longer than this are cut to their first two characters, so
     * "en_US" becomes "en" and the country part is dropped.
     */
    private static final int LANGUAGE_CODE_LENGTH = 2;
    private static final String CHINESE_LANGUAGE_CODE = "zh"; // this is the only two letter language code for chinese

    /*
    A HashMap with per locale groups of string arrays containing the commands (match prefixes).
     */
    private HashMap<Locale, String[]> callCommands = new HashMap<>();
    /**
     * All seven maps are filled and cleared together, so a key present in callCommands is taken to
     * mean that locale is loaded in every map.
     */
    private HashMap<Locale, String[]> emailCommands = new HashMap<>();
    private HashMap<Locale, String[]> navigationCommands = new HashMap<>();
    private HashMap<Locale, String[]> noteCommands = new HashMap<>();
    private HashMap<Locale, String[]> musicCommands = new HashMap<>();
    private HashMap<Locale, String[]> smsCommands = new HashMap<>();
    private HashMap<Locale, String[]> reminderCommands = new HashMap<>();

    public CommandClassifier(Context context) {
        // Must be assigned before the reload, because ensureChineseLoaded, reached from the
        // reload, loads through mContext.
        mContext = context;
        reloadCommandsForInputMethods(context);
    }

    /**
     * Rebuilds the caches from scratch. It walks the enabled subtypes of every enabled input
     * method, implicitly selected ones included, and loads each distinct keyboard language once.
     */
    private void reloadCommandsForInputMethods(Context context) {
        // Clearing first drops languages whose keyboards are no longer enabled.
        clearCommandCaches();
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> enabledInputMethods = inputMethodManager.getEnabledInputMethodList();
        for (InputMethodInfo imi : enabledInputMethods) {
            List<InputMethodSubtype> imeSubtypeListKeyboard = inputMethodManager.getEnabledInputMethodSubtypeList(imi, true /* allowsImplicitlySelectedSubtypes */);
            for (InputMethodSubtype imeSubtype : imeSubtypeListKeyboard) {
                // Only keyboard subtypes count; subtypes of any other mode add no language.
                if (imeSubtype.getMode().equals("keyboard")) {
                    String inputMethodLocaleString = imeSubtype.getLocale();
                    Logger.debug(TAG, "Available input method locale string is: " + inputMethodLocaleString);
                    // ensure that locales are 2 letter long for splitting language from country
                    if (inputMethodLocaleString != null && inputMethodLocaleString.length() > LANGUAGE_CODE_LENGTH) {
                        inputMethodLocaleString = inputMethodLocaleString.substring(0, LANGUAGE_CODE_LENGTH);
                    }
                    // The Locale carries only a language, so "pt_BR" and "pt_PT" keyboards both
                    // map to "pt" and share one cache entry.
                    Locale translatedLocale = new Locale(inputMethodLocaleString);
                    // if the locale is zh (chinese) all variations of the language should be loaded.
                    Boolean chineseLoaded = false;
                    // toString() is "zh" only for a bare language locale, which holds after the
                    // trim above. For Chinese, zh_CN and zh_TW are loaded in place of a plain zh
                    // entry, and chineseLoaded then keeps the plain zh load from running.
                    if (CHINESE_LANGUAGE_CODE.equals(translatedLocale.toString())) {
                        chineseLoaded = ensureChineseLoaded(translatedLocale);
                    }
                    // The containsKey check skips languages already loaded for an earlier subtype,
                    // so repeated languages cost one resource read.
                    if (!callCommands.containsKey(translatedLocale) && !chineseLoaded) {
                        loadLocaleResources(context, translatedLocale);
                    }
                }
            }
        }
    }

    /**
     * Same walk as reloadCommandsForInputMethods but without clearing, so existing entries stay
     * and only languages not yet cached are added.
     */
    private void loadCommandsForInputMethods(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> enabledInputMethods = inputMethodManager.getEnabledInputMethodList();
        for (InputMethodInfo imi : enabledInputMethods) {
            List<InputMethodSubtype> imeSubtypeListKeyboard = inputMethodManager.getEnabledInputMethodSubtypeList(imi, true /* allowsImplicitlySelectedSubtypes */);
            for (InputMethodSubtype imeSubtype : imeSubtypeListKeyboard) {
                if (imeSubtype.getMode().equals("keyboard")) {
                    String inputMethodLocaleString = imeSubtype.getLocale();
                    Logger.debug(TAG, "Available input method locale string is: " + inputMethodLocaleString);
                    // ensure that locales are 2 letter long for splitting language from country
                    if (inputMethodLocaleString != null && inputMethodLocaleString.length() > LANGUAGE_CODE_LENGTH) {
                        inputMethodLocaleString = inputMethodLocaleString.substring(0, LANGUAGE_CODE_LENGTH);
                    }
                    Locale translatedLocale = new Locale(inputMethodLocaleString);
                    // if the locale is zh (chinese) all variations of the language should be loaded.
                    Boolean chineseLoaded = false;
                    if (CHINESE_LANGUAGE_CODE.equals(translatedLocale.toString())) {
                        chineseLoaded = ensureChineseLoaded(translatedLocale);
                    }
                    if (!callCommands.containsKey(translatedLocale) && !chineseLoaded) {
                        loadLocaleResources(context, translatedLocale);
                    }
                }
            }
        }
    }

    /**
     * Reads the seven command arrays in the given locale through a separate Resources object and
     * stores them under that locale, replacing any earlier entry for it.
     */
    private void loadLocaleResources(Context context, Locale locale) {
        Logger.debug(TAG, "Loading resources for locale: " + locale.toString());

        Resources resources = context.getResources();
        // The configuration is copied so that setting the locale does not change the context's own
        // configuration object.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        DisplayMetrics dm = resources.getDisplayMetrics();
        Resources localized = new Resources(resources.getAssets(), dm, configuration);
        callCommands.put(locale, localized.getStringArray(R.array.localnlp_call_commands_array));
        emailCommands.put(locale, localized.getStringArray(R.array.localnlp_email_commands_array));
        navigationCommands.put(locale, localized.getStringArray(R.array.localnlp_navigation_commands_array));
        noteCommands.put(locale, localized.getStringArray(R.array.localnlp_note_commands_array));
        musicCommands.put(locale, localized.getStringArray(R.array.localnlp_music_commands_array));
        smsCommands.put(locale, localized.getStringArray(R.array.localnlp_sms_commands_array));
        reminderCommands.put(locale, localized.getStringArray(R.array.localnlp_reminder_commands_array));

        // Applies the context's own configuration again after the localized Resources was built on
        // the same assets, so that later lookups through the context resolve in its own locale and
        // not in the one just loaded.
        context.getResources().updateConfiguration(context.getResources().getConfiguration(),
                context.getResources().getDisplayMetrics());
    }

    /**
     * Clear the command caches so that they are reloaded on the next
     * classification run.
     */
    private void clearCommandCaches() {
        callCommands.clear();
        emailCommands.clear();
        navigationCommands.clear();
        noteCommands.clear();
        musicCommands.clear();
        smsCommands.clear();
        reminderCommands.clear();
    }

    /**
     * Classify a query against the locally loaded command lists.
     *
     * @param query The input query, from the user
     * @return The classification result
     */
    public JSONArray classify(String query) {
        // Returns zero or more intent objects. One query can match several categories and, with a
        // physical keyboard, can produce two CALL entries.
        JSONArray results;

        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only the current subtype's locale is used, trimmed the same way as in the loaders, e.g.
        // "de_DE" to "de".
        String inputMethodLocaleString = inputMethodManager.getCurrentInputMethodSubtype().getLocale();
        // ensure that locales are 2 letter long for splitting language from country
        if (inputMethodLocaleString != null && inputMethodLocaleString.length() > LANGUAGE_CODE_LENGTH) {
            inputMethodLocaleString = inputMethodLocaleString.substring(0, LANGUAGE_CODE_LENGTH);
        }
        mLocale = new Locale(inputMethodLocaleString);
        Logger.debug(TAG, "evaluating |" + Logger.redact("universalsearch", query) + "| in locale: " + mLocale);
        // if the locale specified and we don't have a translation for that one
        // we need to reload translated strings
        if (!mLocale.getLanguage().isEmpty() && !callCommands.containsKey(mLocale)) {
            Logger.debug(TAG, "locale " + mLocale + " not found, refreshing");
            reloadCommandsForInputMethods(mContext);
        }

        // First pass: only cached locales whose language matches mLocale's language are searched.
        results = collectResults(new JSONArray(), query);

        // If the locale resulted in 0 we should search all different languages
        if (!mLocale.getLanguage().isEmpty() && results.length() == 0) {
            Logger.debug(TAG, "locale " + mLocale + " yielded no results, testing all now");
            // mLocale stays null after this call until the next classify sets it again.
            mLocale = null;
            results = collectResults(results, query);
        }

        // With a physical keyboard, letters may stand for digits; also try the query
        // with its letters converted to numbers.
        if (KeyboardUtils.hasPhysicalKeyboard(mContext)) {
            String lettersToNumbers = KeyboardUtils.convertToNumeric(query);
            Logger.debug(TAG, "physical keyboard in use, query with lettersToNumbers: " + Logger.redact("universalsearch", lettersToNumbers));
            // The extra test runs only when conversion changed the query, and its result is
            // appended after all the others.
            if (!query.equals(lettersToNumbers)) {
                JSONObject call = phoneCallResult(lettersToNumbers);
                if (call != null) {
                    results.put(call);
                }
            }
        }
        Logger.debug(TAG, Logger.redact("universalsearch", results.toString()));
        return results;
    }

    /**
     * Runs each matcher in a fixed order: call, email, sms, note, reminder, music, navigation.
     * Every non-null result is appended to the array passed in, and that same array is returned.
     */
    private JSONArray collectResults(JSONArray results, String query) {
        JSONObject r;

        // A phone number or a call command
        r = phoneCallResult(query);
        if (r != null) results.put(r);

        r = emailResult(query);
        if (r != null) results.put(r);

        r = smsResult(query);
        if (r != null) results.put(r);

        r = noteResult(query);
        if (r != null) results.put(r);

        r = reminderResult(query);
        if (r != null) results.put(r);


        r = musicResult(query);
        if (r != null) results.put(r);

        r = navigationResult(query);
        if (r != null) results.put(r);

        return results;
    }

    /**
     * A query that normalizes to a global phone number is classified as PHONENUMBER, carrying the
     * raw input rather than the normalized one. Otherwise a call command prefix gives a
     * CONTACTNAME from the trimmed remainder, or a bare result when nothing follows. Failing that,
     * a query that begins some command gives the rest of that command as a PREDICTION. With a
     * command "call", "call anna" yields CONTACTNAME "anna", "call" a bare result, and "ca"
     * PREDICTION "ll".
     */
    private JSONObject phoneCallResult(String inputText) {
        JSONObject result = null;
        if (PhoneNumberUtils.isGlobalPhoneNumber(PhoneNumberHelper.normalizeNumber(inputText))) {
            result = buildClassificationResult("CALL", "CALL_CALLING", "PHONENUMBER", inputText);
        } else {
            int prefixLength = findPrefixLength(callCommands, inputText);
            if (prefixLength > 0) {
                String param = inputText.substring(prefixLength).trim();
                if (!param.isEmpty()) {
                    result = buildClassificationResult("CALL", "CALL_CALLING", "CONTACTNAME", param);
                } else {
                    result = buildBareResult("CALL", "CALL_CALLING");
                }
            } else {
                String completion = findCompletion(callCommands, inputText);
                if (completion != null) {
                    result = buildClassificationResult("CALL", "CALL_CALLING", "PREDICTION", completion);
                }
            }
        }
        return result;
    }

    /**
     * Works like the call matcher without the phone-number test. A remainder that matches the
     * Android email address pattern becomes EMAILADDRESS, and any other non-empty remainder
     * becomes CONTACTNAME.
     */
    private JSONObject emailResult(String inputText) {
        JSONObject result = null;
        int prefixLength = findPrefixLength(emailCommands, inputText);
        if (prefixLength > 0) {
            String param = inputText.substring(prefixLength).trim();
            if (Patterns.EMAIL_ADDRESS.matcher(param).matches()) {
                result = buildClassificationResult("MESSAGING_SEND", "MESSAGING_SEND_EMAIL", "EMAILADDRESS", param);
            } else {
                if (!param.isEmpty()) {
                    result = buildClassificationResult("MESSAGING_SEND", "MESSAGING_SEND_EMAIL", "CONTACTNAME", param);
                } else {
                    result = buildBareResult("MESSAGING_SEND", "MESSAGING_SEND_EMAIL");
                }
            }
        } else {
            String completion = findCompletion(emailCommands, inputText);
            if (completion != null) {
                result = buildClassificationResult("MESSAGING_SEND", "MESSAGING_SEND_EMAIL", "PREDICTION", completion);
            }
        }
        return result;
    }

    /**
     * Same shape as emailResult, except that a remainder that is a well-formed SMS address becomes
     * PHONENUMBER.
     */
    private JSONObject smsResult(String inputText) {
        JSONObject result = null;
        int prefixLength = findPrefixLength(smsCommands, inputText);
        if (prefixLength > 0) {
            String param = inputText.substring(prefixLength).trim();
            if (PhoneNumberUtils.isWellFormedSmsAddress(param)) {
                result = buildClassificationResult("MESSAGING_SEND", "MESSAGING_SEND_TEXT", "PHONENUMBER", param);
            } else {
                if (!param.isEmpty()) {
                    result = buildClassificationResult("MESSAGING_SEND", "MESSAGING_SEND_TEXT", "CONTACTNAME", param);
                } else {
                    result = buildBareResult("MESSAGING_SEND", "MESSAGING_SEND_TEXT");
                }
            }
        } else {
            String completion = findCompletion(smsCommands, inputText);
            if (completion != null) {
                result = buildClassificationResult("MESSAGING_SEND", "MESSAGING_SEND_TEXT", "PREDICTION", completion);
            }
        }
        return result;
    }

    private JSONObject noteResult(String inputText) {
        return matchCommand(noteCommands, inputText, "NOTE", "NOTE_SET", "TITLE");
    }

    private JSONObject reminderResult(String inputText) {
        return matchCommand(reminderCommands, inputText, "REMINDER", "REMINDER_SET", "TITLE");
    }

    private JSONObject musicResult(String inputText) {
        return matchCommand(musicCommands, inputText, "MUSIC", "MUSIC_PLAY", "OBJECT");
    }

    private JSONObject navigationResult(String inputText) {
        return matchCommand(navigationCommands, inputText, "NAVIGATION", "NAVIGATION_ON_MAP", "DESTINATION");
    }

    /**
     * Shared by the note, reminder, music and navigation matchers. A command prefix yields the
     * trimmed remainder under entityClassification, or a bare result when nothing follows.
     * Otherwise a query that begins some command yields the rest of that command as PREDICTION.
     */
    private JSONObject matchCommand(HashMap<Locale, String[]> commandMap, String inputText,
                                       String primaryClassification, String secondaryClassification, String entityClassification) {
        JSONObject result = null;
        int prefixLength = findPrefixLength(commandMap, inputText);
        if (prefixLength > 0) {
            String param = inputText.substring(prefixLength).trim();
            if (!param.isEmpty()) {
                result = buildClassificationResult(primaryClassification, secondaryClassification,
                        entityClassification, param);
            } else {
                result = buildBareResult(primaryClassification, secondaryClassification);
            }
        } else {
            String completion = findCompletion(commandMap, inputText);
            if (completion != null) {
                result = buildClassificationResult(primaryClassification, secondaryClassification,
                        "PREDICTION", completion);
            }
        }
        return result;
    }

    /**
     * Returns the length of the first command the lowercased query starts with, or 0 when none
     * does. Within a locale the array order decides, so a shorter command listed before a longer
     * one sharing its start wins; across locales the HashMap iteration order decides. Only the
     * query is lowercased, so case is ignored only insofar as the stored commands are lowercase.
     */
    private int findPrefixLength(Map<Locale, String[]> entries, String query) {
        // Only compare the start of the input string with the commands here.
        String lowercaseQuery;
        for (Map.Entry<Locale, String[]> entry: entries.entrySet()) {
            Locale locale = entry.getKey();
            // A cached locale is searched when no language filter is set or when its language
            // matches. For example, the filter "zh" accepts the zh_CN and zh_TW entries.
            if (mLocale == null || mLocale.getLanguage().isEmpty() ||
                    mLocale.getLanguage().startsWith(locale.getLanguage())) {
                for (String command : entry.getValue()) {
                    lowercaseQuery = query.toLowerCase(locale);
                    // An empty command would return 0 and so count as no match.
                    if (lowercaseQuery.startsWith(command)) return command.length();
                }
            }
        }
        return 0;
    }

    /**
     * Returns the untyped rest of the first command that the lowercased input begins, or null. An
     * empty input begins every command, so it yields the whole first command of the first locale
     * searched.
     */
    private String findCompletion(Map<Locale, String[]> entries, String input) {
        for (Map.Entry<Locale, String[]> entry: entries.entrySet()) {
            Locale locale = entry.getKey();
            if (mLocale == null || mLocale.getLanguage().isEmpty() ||
                    mLocale.getLanguage().startsWith(locale.getLanguage())) {
                for (String command : entry.getValue()) {
                    if (command.startsWith(input.toLowerCase(locale))) {
                        // Strip typed text, return rest of the command.
                        return command.substring(input.length());
                    }
                }
            }
        }
        return null;
    }

    /**
     * Gives a result with an empty entities array, because the empty entity name makes
     * buildClassificationResult add no entity.
     */
    private static JSONObject buildBareResult(String primaryClassification,
                                              String secondaryClassification) {
        return buildClassificationResult(primaryClassification, secondaryClassification, "", "");
    }

    /**
     * Builds an object with primaryClassification, secondaryClassification and an entities array.
     * The array holds one type/value object, or none when entityName is empty. On a JSONException
     * the failure is logged and the object built so far is still returned.
     */
    private static JSONObject buildClassificationResult(String primaryClassification,
                                                        String secondaryClassification,
                                                        String entityName,
                                                        String entityValue) {
        JSONObject classification = new JSONObject();
        try {
            classification.put("primaryClassification", primaryClassification);
            classification.put("secondaryClassification", secondaryClassification);
            JSONArray jsonArray = new JSONArray();
            if (!entityName.isEmpty()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", entityName);
                jsonObject.put("value", entityValue);
                jsonArray.put(jsonObject);
            }
            classification.put("entities", jsonArray);
        } catch (JSONException e) {
            Logger.e(TAG, "Error building json object of classification result");
        }

        return classification;
    }

    /**
     * For a bare "zh" locale, loads zh_CN (simplified) and zh_TW (traditional) unless already
     * cached, and returns true even when both were cached. Any other locale loads nothing and
     * returns false.
     */
    private boolean ensureChineseLoaded(Locale locale) {
        if (CHINESE_LANGUAGE_CODE.equals(locale.toString())) {
            // Chinese have various ways to be applied, all should be loaded, if not already set.
            if (!callCommands.containsKey(Locale.SIMPLIFIED_CHINESE)) {
                loadLocaleResources(mContext, Locale.SIMPLIFIED_CHINESE);
            }
            if (!callCommands.containsKey(Locale.TRADITIONAL_CHINESE)) {
                loadLocaleResources(mContext, Locale.TRADITIONAL_CHINESE);
            }
            return true;
        }
        return false;
    }
}
