package com.garrobex.assistantapp.helpers;

import android.view.View;
import android.widget.EditText;

/**
 * Mirrors a source EditText into a second EditText and appends an autocomplete suggestion to the mirrored text.
 */
public class AutoCompleteHelper {
    private EditText sourceField;
    private EditText mirrorField;
    private boolean enabled = true;
    private String suffix;
    private String searchTerm;


    public AutoCompleteHelper(EditText sourceField, EditText mirrorField) {
        this.sourceField = sourceField;
        this.mirrorField = mirrorField;
    }

    /**
     * Appends the supplied suffix to the mirror EditText field.
     *
     * @param suffix     the suggested completion
     * @param searchTerm the search term the suggestion belongs to
     */
    public void appendSuggestion(String suffix, String searchTerm) {
        this.suffix = suffix;
        this.searchTerm = searchTerm;

        // Only append a non-blank suffix, and avoid a double space after a trailing space
        if ((!sourceField.getText().toString().endsWith(" ") || this.suffix.startsWith(" ")) && !this.suffix.trim()
                .isEmpty()) {
            mirrorField.setText(sourceField.getText().toString() + this.suffix);
        }
        updateMirrorVisibility();
    }

    /**
     * Updates the source EditText with the current content of the mirror EditText.
     *
     * @return true if the source actually needed to be changed, false otherwise.
     */
    public boolean restoreFromMirror() {
        if (enabled && !sourceField.getText().toString().equals(mirrorField.getText().toString())) {
            sourceField.setText(mirrorField.getText());
            sourceField.setSelection(sourceField.getText().length());
            return true;
        }
        return false;
    }

    /**
     * Update mirrored view when search term is changed. Updates the mirror EditText with the source text, as well as
     * the suffix if present for the search term.
     */
    public void onSearchTermChanged(String searchTerm) {
        // Copy the source text to the mirror
        mirrorField.setText(sourceField.getText());

        // If we have a matching suffix, append it to the mirror
        if (searchTerm.equals(this.searchTerm) && (!sourceField.getText().toString().endsWith(" ") || this.suffix
                .startsWith(" ")) && !this.suffix.trim().isEmpty()) {
            mirrorField.setText(sourceField.getText().toString() + this.suffix);
        }

        updateMirrorVisibility();
    }

    /**
     * Sets whether mirror field is enabled
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        updateMirrorVisibility();
    }

    /**
     * Makes the mirror field visible if the text is different than the source field, otherwise hides the mirror.
     */
    private void updateMirrorVisibility() {
        if (enabled && !mirrorField.getText().toString().equals(sourceField.getText().toString())) {
            mirrorField.setVisibility(View.VISIBLE);
        } else {
            mirrorField.setVisibility(View.INVISIBLE);
        }
    }
}
