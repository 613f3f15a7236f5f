/*
 * Fetches content over HTTP, sending the stored session and token headers with each request; a
 * status of 400 or more is read as a JSON body with "code" and "message", and 401 becomes
 * AUTHENTICATION. The login dialog posts email and password to /api/sessions and stores the
 * returned "session". The PIN dialog posts the PIN and stores the returned "token". After a value
 * is stored, "authenticationStatusChanged" is broadcast; a failure is shown as a toast. The values
 * sit in the "authentication" SharedPreferences, so every instance shares them.
 */
package com.velderex.ConferenceApp.Providers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velderex.ConferenceApp.Dialogs.PINDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Content from the app's API. Session and authentication token are kept in SharedPreferences, so
 * every provider made for the app shares them, and are sent with every request.
 */
public class RemoteContentProvider implements Provider, LoginProvider, StatisticProvider {

    /**
     * Every instance opens the same "authentication" preferences file, which is where the shared
     * session and token come from.
     */
    private final SharedPreferences preferences;
    private final String baseUrl;

    public RemoteContentProvider (Context context, String baseUrl) {
        this.preferences = context.getSharedPreferences("authentication", Context.MODE_PRIVATE);
        this.baseUrl = baseUrl;
    }

    @Override
    public @NonNull String getContent (@NonNull String url) throws Error {
        return request(url, null);
    }

    /**
     * GETs the URL, or POSTs the body. A refusal with 401 is an AUTHENTICATION error, else NETWORK.
     */
    private String request (String url, @Nullable JSONObject body) throws Error {
        try {
            HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
            // Before the login and PIN steps, both headers are sent as empty strings.
            connection.setRequestProperty("X-Session", preferences.getString("session", ""));
            connection.setRequestProperty("X-Authentication-Token", preferences.getString("token", ""));
            if (body != null) {
                connection.setDoOutput(true);
                // setDoOutput makes HttpURLConnection send a POST; the body is written before
                // getResponseCode, which sends the request.
                connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            if (status >= 400) {
                // If the error body isn't JSON or lacks "code" or "message", the JSONException
                // below turns it into the generic network error.
                JSONObject error = new JSONObject(new String(connection.getErrorStream().readAllBytes(), StandardCharsets.UTF_8));
                throw new Error(status == 401 ? Error.Domain.AUTHENTICATION : Error.Domain.NETWORK, error.getString("code"), error.getString("message"));
            }
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException | JSONException e) {
            // A refused connection lands here too, so a stopped server shows this message.
            throw new Error(Error.Domain.NETWORK, "network", "De server is niet bereikbaar. Controleer uw internetverbinding.");
        }
    }

    @Override
    public void showLoginDialog (Activity activity) {
        EditText emailField = new EditText(activity);
        emailField.setHint("E-mailadres");
        EditText passwordField = new EditText(activity);
        passwordField.setHint("Wachtwoord");
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(emailField);
        layout.addView(passwordField);
        // The fields are read when the button is pressed, not when the dialog is built.
        new AlertDialog.Builder(activity).setTitle("Log in").setView(layout)
                .setPositiveButton("Log in", (dialog, which) -> authenticate(activity, "/api/sessions", "session",
                        Map.of("email", emailField.getText().toString(), "password", passwordField.getText().toString())))
                .show();
    }

    @Override
    public void showPINDialog (Activity activity, PINDialog.PINContext pinContext) {
        // CREATE posts to /api/pin and AUTHENTICATE posts to /api/authentication_tokens; both
        // answers are stored under "token".
        String path = pinContext == PINDialog.PINContext.CREATE ? "/api/pin" : "/api/authentication_tokens";
        new PINDialog(activity, pinContext, pin -> authenticate(activity, path, "token", Map.of("pin", pin))).show();
    }

    private void authenticate (Activity activity, String path, String key, Map<String, String> fields) {
        new Thread(() -> {
            try {
                // The response must be a JSON object holding the key, for example {"session": ...}
                // for login; otherwise a JSONException is raised.
                String value = new JSONObject(request(baseUrl + path, new JSONObject(fields))).getString(key);
                // apply writes to disk in the background, but the in-memory value is updated at
                // once, so the next request already sends it.
                preferences.edit().putString(key, value).apply();
                // Tells listeners that the login state changed so they can reload.
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("authenticationStatusChanged"));
            } catch (Error | JSONException e) {
                // A toast must be shown on the UI thread; the text is the server's message for an
                // Error, or the JSON parser's message.
                activity.runOnUiThread(() -> Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show());
            }
        }).start();
    }
}
