package com.garrobex.common;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * This filter adds a follow on ',' separator when a space is typed after text that looks like an
 * email address. It does not check whether the text is a valid address.
 */
public class RecipientSeparatorFilter implements InputFilter {

    /**
     * Returning null keeps the typed text unchanged. Only a single typed space is considered, so
     * pastes and longer edits pass through.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                               int dend) {
        // only deal with single space insertion
        if (end - start != 1 || source.charAt(start) != ' ') {
            return null;
        }
        // Scan backwards from the insertion point looking for any 'separator' characters
        boolean sawDot = false;
        while (dstart > 0) {
            switch (dest.charAt(--dstart)) {
                case '.':
                    sawDot = true;
                    break;
                // If we saw an '@' and a '.' then this is a potential valid email address so
                // add to the source.
                case '@':
                    if (sawDot) {
                        // Prepending to the Spanned source keeps any spans on the typed space.
                        if (source instanceof Spanned) {
                            SpannableStringBuilder sb = new SpannableStringBuilder(",");
                            sb.append(source);
                            return sb;
                        } else {
                            return ", ";
                        }
                    }
                    return null;
                case ',':
                    return null;
            }
        }
        return null;
    }
}
