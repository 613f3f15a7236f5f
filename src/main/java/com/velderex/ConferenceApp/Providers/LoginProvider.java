/*
 * A provider that can open a login dialog and a dialog to create or enter a PIN.
 */
package com.velderex.ConferenceApp.Providers;

import android.app.Activity;

import com.velderex.ConferenceApp.Dialogs.PINDialog;

public interface LoginProvider {

    void showLoginDialog (Activity activity);

    void showPINDialog (Activity activity, PINDialog.PINContext pinContext);
}
