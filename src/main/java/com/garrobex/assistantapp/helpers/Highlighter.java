/*
 * Marks matches of a search term in text with the given character style. setSearchText compiles
 * the term once into a lowercase pattern: in word mode it has two alternatives per word, one at
 * the line start and one after whitespace, and otherwise the whole term is a literal. highlight
 * lowercases each line, runs that pattern and places a span over every match. Call setMatchWords
 * before setSearchText, because the mode is only read when a new term is compiled.
 */
package com.garrobex.assistantapp.helpers;

import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;

import com.garrobex.common.util.Logger;
import com.garrobex.common.util.SearchQueries;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Highlights occurrences of a search term in a string with a character style.
 */
public class Highlighter {

    private static final String TAG = Highlighter.class.getSimpleName();

    private static final String EMPTY = "";
    private static final Pattern WORD_SPLIT_PATTERN = SearchQueries.SPLITTER;

    private String searchText;
    private boolean matchWords = true;

    private Pattern pattern;
    private CharacterStyle style;

    public Highlighter(CharacterStyle style) {
        setStyle(style);
    }

    public Highlighter(CharacterStyle style, boolean matchWholeWords) {
        this(style);
        this.matchWords = matchWholeWords;
    }

    public void setStyle(CharacterStyle style) {
        this.style = style;
    }

    public void setMatchWords(boolean matchWords) {
        this.matchWords = matchWords;
    }

    public boolean isMatchWords() {
        return matchWords;
    }

    public void setSearchText(String searchText) {
        // If no search term, remove highlights
        if (searchText == null ? this.searchText != null : !searchText.equals(this.searchText)) {
            this.searchText = searchText;
            if (searchText == null || searchText.isEmpty()) {
                pattern = null;
            } else {
                if (matchWords) {
                    String[] words = splitWords(searchText);
                    if (words.length == 0) {
                        pattern = null;
                    } else {
                        // Because EMPTY has length zero, this capacity is just the term length and
                        // serves only as a sizing hint.
                        StringBuilder builder = new StringBuilder(searchText.length() + (words.length * EMPTY.length()));
                        for (int i = 0; i < words.length; i++) {
                            if (words[i] != null && !words[i].isEmpty()) {
                                String lowerWord = Pattern.quote(words[i].toLowerCase());
                                // Pattern.quote escapes regex characters in the word. For the word
                                // "cat" this appends ^\Qcat\E|\s\Qcat\E, which matches "cat" at
                                // the line start or after any whitespace.
                                builder.append('^').append(lowerWord).append("|\\s").append(lowerWord);
                                if (i != words.length - 1) {
                                    builder.append('|');
                                }
                            }
                        }
                        try {
                            pattern = Pattern.compile(builder.toString());
                        } catch (PatternSyntaxException ex) {
                            Logger.error(TAG, EMPTY + ex.getMessage());
                        }
                    }
                } else {
                    try {
                        // With LITERAL, characters such as '.' or '*' in the term match only
                        // themselves.
                        pattern = Pattern.compile(searchText.toLowerCase(), Pattern.LITERAL);
                    } catch (PatternSyntaxException ex) {
                        Logger.error(TAG, EMPTY + ex.getMessage());
                    }
                }
            }
        }
    }

    public CharSequence highlight(final String line) {
        boolean matched = false;

        if (line != null && !line.isEmpty() && pattern != null) {
            SpannableStringBuilder builder = new SpannableStringBuilder(line);
            // The line is lowercased to match the lowercased pattern, so matching ignores case.
            String lower = line.toLowerCase();
            Matcher m = pattern.matcher(lower);
            while (m.find()) {
                matched = true;
                int start = m.start();
                if (start != -1) {
                    if (matchWords) {
                        // Skip the first matched character unless the match is at the start
                        if (start > 0) {
                            // A word-mode match that is not at the line start begins with the
                            // whitespace character, so that character is skipped. For example, in
                            // "a cat" the match " cat" starts at 1, and the span covers 2 to 5.
                            start += 1;
                        }
                    }
                    try {
                        // wrap returns a new wrapper for each range, so the single style can be
                        // applied to several matches.
                        builder.setSpan(CharacterStyle.wrap(style),
                                start, m.end(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (matched) {
                return builder;
            }
        }
        // With no term, an empty line or no match, the original string is returned without spans.
        return line;
    }

    /**
     * Splits the supplied text using the split pattern.
     *
     * @param text the text to split.
     * @return the parts found in the text.
     */
    private static String[] splitWords(String text) {
        // The parts come from the shared search splitter, so words are separated the same way
        // search queries are.
        return WORD_SPLIT_PATTERN.split(text);
    }
}
