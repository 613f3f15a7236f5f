package com.velderex.ConferenceApp.Dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import java.util.function.Consumer;

/**
 * The dialog where the user creates a PIN or types it to authenticate; OK hands the PIN on.
 */
public class PINDialog extends AlertDialog {

    public enum PINContext { CREATE, AUTHENTICATE }

    public PINDialog (Context context, PINContext pinContext, Consumer<String> pinEntered) {
        super(context);
        EditText pinField = new EditText(context);
        pinField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setTitle(pinContext == PINContext.CREATE ? "Maak een pincode aan" : "Voer uw pincode in");
        setView(pinField);
        setButton(BUTTON_POSITIVE, "OK", (dialog, which) -> pinEntered.accept(pinField.getText().toString()));
    }
}
