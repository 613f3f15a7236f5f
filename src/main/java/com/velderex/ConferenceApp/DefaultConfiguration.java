package com.velderex.ConferenceApp;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The defaults an app's Configuration builds on.
 */
public abstract class DefaultConfiguration implements ConfigurationDefinition {

    @Override
    public Typeface getRegularTypeface (Context context) {
        // No font is shipped: the system's default is used.
        return Typeface.DEFAULT;
    }
}
