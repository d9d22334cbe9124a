package com.garrobex.common;

import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.widget.AutoCompleteTextView;

import java.util.regex.Pattern;

/**
 * Adds validation and fixup methods to the tokenized email address
 */
@Deprecated
public class EmailValidator implements AutoCompleteTextView.Validator {
    /*
     * entire string: local @ domain where domain is 1 or more components separated by . and last
     * component is TLD.
     *
     * addr := (local)@(domain)
     *
     * domain := (component.)+ followed by the Top-Level-Domain (TLD)
     */
    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "[^@]+" // No @ allowed
            + "@" // As per the rfc822 requirement for an at-sign
            + "([^\\s@\\.]+\\.)+" // A dot terminated 'atom'
            + "[a-zA-Z][a-zA-Z][a-zA-Z]*" // Top Level Domain
    );
    /**
     * When this is null, bare words are left as typed.
     */
    private String defaultDomain;    // default domain to use with Bare words
    private boolean requireValidAddress = false;

    /**
     * Creates a validator that will fixup bare words to add a domain of dataDomain
     */
    public EmailValidator(String dataDomain) {
        defaultDomain = dataDomain;
    }

    /**
     * Return true if the text is a single RFC822 token whose address matches the email pattern:
     * a non-empty local part without '@', an '@', one or more dot-terminated domain components
     * and a top level domain of at least two letters.
     *
     * @param text input sequence to validate as a an email address
     *
     * @return true if valid, false otherwise
     *
     */
    @Override
    public boolean isValid(CharSequence text) {
        Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(text);

        // Only allow a single token and that token should be totally a match
        if (tokens.length == 1) {
            return EMAIL_PATTERN.matcher(tokens[0].getAddress()).matches();
        } else {
            return false;
        }
    }

    /**
     * Requires input address to be fully valid.  Lack of a TLD, or other garbage may be denied
     *
     * @param enabled true to require a fully valid address
     */
    public void setRequireValidAddress(boolean enabled) {
        requireValidAddress = enabled;
    }

    /*
     * Keep only printable ASCII characters that are not whitespace or RFC822 specials
     */
    private static String stripInvalidChars(String input) {
        // For example, "jo hn(x)" becomes "johnx".
        StringBuilder result = new StringBuilder();

        int length = input.length();

        for (int i = 0; i < length; i++) {
            final char ch = input.charAt(i);
            if ((ch > ' ') && (ch <= '~')
                    && (ch != '(') && (ch != ')') && (ch != '<') && (ch != '>')
                    && (ch != '@') && (ch != ',') && (ch != ';') && (ch != ':')
                    && (ch != '\\') && (ch != '"')
                    && (ch != '[') && (ch != ']')) {
                result.append(ch);
            }
        }

        return result.toString();
    }

    /**
     * Attempt to correct an incomplete text string into a valid mail address.
     *
     * An "@" and domain are appended if we know one, and invalid characters are stripped from the
     * local part and the domain.
     *
     * @return  the best fixup available
     */
    @Override
    public CharSequence fixText(CharSequence source) {
        // Blank or whitespace-only input gives an empty result.
        if (TextUtils.getTrimmedLength(source) == 0) {
            return "";
        }

        // Tokenize the address in a the same way the Rfc822 parser would
        Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(source);
        StringBuilder result = new StringBuilder();

        for (int i = 0; i < tokens.length; i++) {
            String addressText = tokens[i].getAddress();

            // Address must be in RFC822 format.
            if (requireValidAddress) {
                // When validation is required, invalid tokens are dropped from the result
                // entirely.
                if (!isValid(addressText)) {
                    continue;
                }
            }

            final int separatorIndex = addressText.indexOf('@');

            // If no @ then add one
            if (separatorIndex < 0) {
                if (null != defaultDomain) {
                    // Strip invalid characters from name and apply default domain
                    String local = stripInvalidChars(addressText);
                    tokens[i].setAddress(local + "@" + defaultDomain);
                }
            } else {
                // strip name from invalid characters
                String local = stripInvalidChars(addressText.substring(0, separatorIndex));
                // A token whose stripped local part is empty is left out of the result.
                if (TextUtils.isEmpty(local)) {
                    // empty name, we're done for this token
                    continue;
                }

                //Check if domain provided
                String domain = addressText.substring(separatorIndex + 1);
                String trimmed = stripInvalidChars(domain);
                boolean noDomain = (trimmed.length() == 0);

                // Fixup if a domain was found, or a default domain can replace a missing one
                if (!noDomain || (null != defaultDomain)) {
                    // Get rid of invalid characters in domain
                    domain = noDomain ? defaultDomain : trimmed;

                    // Add fixed, stripped address
                    tokens[i].setAddress(local + '@' + domain);
                }
            }

            // Rebuild resulting address back into string with separator
            result.append(tokens[i].toString());
            // ", " goes only between tokens that were appended, never after the last token in the
            // array.
            if (i + 1 < tokens.length) {
                result.append(", ");
            }
        }

        // The StringBuilder itself is returned as the CharSequence.
        return result;
    }
}
