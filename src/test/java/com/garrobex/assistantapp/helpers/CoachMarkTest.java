package com.garrobex.assistantapp.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garrobex.assistantapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CoachMarkTest {

    @Test
    public void enterKeyCoachMarkAfterThreeOpensIntroOnFirstRunAndItsButtonTurnsItOff() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout placeholder = new FrameLayout(activity);
        placeholder.setId(R.id.alertViewPlaceholder);
        activity.setContentView(placeholder);

        IntroCoachMark intro = IntroCoachMark.getInstance();
        intro.setContainer(placeholder);
        intro.showIntroCoachMark();
        assertEquals(1, placeholder.getChildCount());
        intro.clearCoachMark();
        ShadowLooper.idleMainLooper();
        assertEquals(0, placeholder.getChildCount());

        EnterKeyCoachMark enterKey = EnterKeyCoachMark.getInstance();
        enterKey.setContainer(placeholder);
        enterKey.incrementCount();
        enterKey.incrementCount();
        enterKey.maybeShowCoachMark();
        assertEquals(0, placeholder.getChildCount());
        enterKey.incrementCount();
        enterKey.maybeShowCoachMark();
        assertEquals(1, placeholder.getChildCount());

        View button = find(placeholder, "CountdownButton");
        assertNotNull(button);
        button.performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(EnterKeyCoachMark.PREF_KEY_ALLOWED, true));
        assertEquals(0, placeholder.getChildCount());
        for (int i = 0; i < 3; i++) {
            enterKey.incrementCount();
        }
        enterKey.maybeShowCoachMark();
        assertEquals(0, placeholder.getChildCount());
    }

    private static View find(View view, String type) {
        if (view.getClass().getSimpleName().equals(type)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
