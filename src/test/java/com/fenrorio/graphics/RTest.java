/*
 * Runs under Robolectric and checks that the string and drawable ids used in this package resolve
 * to resources with the matching entry names, that both drawables load, and that the app name
 * matches the app package's own.
 */
package com.fenrorio.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The given R's fixed ids name the app's own resources. */
@RunWith(RobolectricTestRunner.class)
public class RTest {

    @Test
    public void givenIdsResolveToTheAppsResources() {
        Context context = RuntimeEnvironment.getApplication();
        Resources resources = context.getResources();
        assertEquals("app_name", resources.getResourceEntryName(R.string.app_name));
        // The app name read through this package's id must equal the one read through the app
        // package's id.
        assertEquals(context.getString(com.weldenex.alnenix.R.string.app_name), context.getString(R.string.app_name));
        assertEquals("default_bank", resources.getResourceEntryName(R.drawable.default_bank));
        assertEquals("default_card", resources.getResourceEntryName(R.drawable.default_card));
        assertNotNull(context.getDrawable(R.drawable.default_bank));
        assertNotNull(context.getDrawable(R.drawable.default_card));
    }
}
