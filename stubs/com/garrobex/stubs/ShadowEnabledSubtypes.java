/*
 * Stand-in for the input method system service's subtype list, which Robolectric leaves
 * unanswered (null): an enabled input method's enabled subtypes are the ones it declares.
 * Apply with {@code @Config(shadows = ShadowEnabledSubtypes.class)}.
 */
package com.garrobex.stubs;

import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.util.ArrayList;
import java.util.List;

@Implements(InputMethodManager.class)
public class ShadowEnabledSubtypes extends ShadowInputMethodManager {

    /**
     * The flag is ignored and every declared subtype is returned; Android returns only the enabled
     * ones.
     */
    @Implementation
    protected List<InputMethodSubtype> getEnabledInputMethodSubtypeList(InputMethodInfo imi,
            boolean allowsImplicitlyEnabledSubtypes) {
        List<InputMethodSubtype> subtypes = new ArrayList<>();
        for (int i = 0; i < imi.getSubtypeCount(); i++) {
            subtypes.add(imi.getSubtypeAt(i));
        }
        return subtypes;
    }
}
