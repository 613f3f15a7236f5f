/*
 * Lays a shared loading panel and error panel over a subclass's own content. The subclass supplies
 * loadContent and mainContentView. The required call order is this: onCreate registers a local
 * broadcast receiver for "authenticationStatusChanged", onActivityCreated inflates the overlay
 * into the fragment's root view, and only after that may showLoadingMessage, hideLoadingMessage or
 * showError be used, since they touch the overlay fields. showError remembers the error and its
 * provider. The error button then reads them back to start a download, open a PIN or login dialog,
 * or reload, and any authentication broadcast also triggers a reload until onDestroy unregisters
 * the receiver.
 */
package com.velderex.ConferenceApp.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velderex.ConferenceApp.Activities.DrawerActivity;
import com.velderex.ConferenceApp.Configuration;
import com.velderex.ConferenceApp.Dialogs.PINDialog;
import com.velderex.ConferenceApp.Providers.LocalContentProvider;
import com.velderex.ConferenceApp.Providers.LoginProvider;
import com.velderex.ConferenceApp.Providers.Provider;
import com.velderex.ConferenceApp.R;

public class BaseFragment extends Fragment {

    RelativeLayout loadingLayout;
    TextView loadingMessageLabel;

    RelativeLayout errorLayout;
    TextView errorMessageLabel;
    Button errorActionButton;
    /**
     * Kept between showError and a button tap so the click handler knows which action to run and
     * which provider to act on.
     */
    @Nullable Provider.Error displayedError;
    @Nullable Provider displayedErrorProvider;

    /**
     * Created with the fragment so that the same instance can be registered in onCreate and
     * unregistered in onDestroy.
     */
    AuthenticationBroadcastReceiver authenticationBroadcastReceiver = new AuthenticationBroadcastReceiver ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for the broadcast manager. Registering here and
        // unregistering in onDestroy keeps exactly one registration for the fragment's whole life.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(
                authenticationBroadcastReceiver, new IntentFilter ("authenticationStatusChanged"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The root view returned by the subclass must be a FrameLayout, otherwise this cast fails.
        // Because the overlay is added last, it is drawn above the existing content.
        View baseLayout = View.inflate(getActivity(), R.layout.fragment_base, null);
        ((FrameLayout)getView()).addView(baseLayout);

        loadingLayout = baseLayout.findViewById(R.id.loadingLayout);
        loadingMessageLabel = baseLayout.findViewById(R.id.loadingMessageLabel);
        loadingMessageLabel.setTypeface(Configuration.getInstance().getRegularTypeface(getActivity()));

        errorLayout = baseLayout.findViewById(R.id.errorLayout);
        errorMessageLabel = baseLayout.findViewById(R.id.errorMessageLabel);
        errorMessageLabel.setTypeface(Configuration.getInstance().getRegularTypeface(getActivity()));
        errorActionButton = baseLayout.findViewById(R.id.errorActionButton);
        errorActionButton.setTypeface(Configuration.getInstance().getRegularTypeface(getActivity()));
        errorActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before any error has been shown does nothing.
                if (displayedError == null) {
                    return;
                }

                // Preconditions: for the download domains the stored provider must be a
                // LocalContentProvider, and for AUTHENTICATION it must be a LoginProvider.
                // DOWNLOAD_IN_PROGRESS hides the button, so it is not handled here, and NETWORK or
                // any other domain falls through to a plain reload.
                switch (displayedError.getDomain()) {
                    case DOWNLOAD_NEEDED:
                    case DOWNLOAD_FAILED:
                        LocalContentProvider localContentProvider = (LocalContentProvider)displayedErrorProvider;
                        localContentProvider.performDownload(getActivity());
                        break;
                    case AUTHENTICATION:
                        LoginProvider loginProvider = (LoginProvider)displayedErrorProvider;

                        String errorCode = displayedError.getCode();
                        // These codes match the ones in showAuthenticationError, so each label's
                        // button opens the matching dialog. An unlisted code does nothing on tap.
                        if ("user_pin_not_set".equals(errorCode)) {
                            loginProvider.showPINDialog(getActivity(), PINDialog.PINContext.CREATE);
                        }
                        if ("missing_authentication_token".equals(errorCode) || "invalid_authentication_token".equals(errorCode)) {
                            loginProvider.showPINDialog(getActivity(), PINDialog.PINContext.AUTHENTICATE);
                        }
                        if ("invalid_session".equals(errorCode)) {
                            loginProvider.showLoginDialog(getActivity());
                        }
                        break;
                    default:
                        loadContent();
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroy () {
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(authenticationBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Base version does nothing. Retries and authentication broadcasts only reload anything once a
     * subclass overrides it.
     */
    public void loadContent () {
        // Subclasses should override this
    }

    /**
     * It is called twice per show or hide, so an override should return the same view each time. A
     * null return leaves no content to toggle.
     */
    public View mainContentView () {
        // Subclasses should override this
        return null;
    }

    public void hideMainContentView () {
        if (mainContentView() != null) {
            mainContentView().setVisibility(View.GONE);
        }
    }

    public void showMainContentView () {
        if (mainContentView() != null) {
            mainContentView().setVisibility(View.VISIBLE);
        }
    }

    public void showLoadingMessage () {
        showLoadingMessage(null);
    }

    public void showLoadingMessage (@Nullable String loadingMessage) {
        if (loadingMessage == null) {
            // Used when no message is given, which is always the case for the no-argument
            // overload.
            loadingMessage = "Inhoud wordt geladen";
        }
        loadingMessageLabel.setText(loadingMessage);
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        hideMainContentView();
    }

    public void hideLoadingMessage () {
        loadingLayout.setVisibility(View.GONE);
        // The menu is refreshed once loading ends so it reflects the newly loaded state.
        refreshDrawerActivityMenu();
        showMainContentView();
    }

    public void refreshDrawerActivityMenu () {
        // The host activity is assumed to be a DrawerActivity. When the fragment is detached
        // getActivity returns null, and the method returns without refreshing.
        DrawerActivity drawerActivity = (DrawerActivity)getActivity();

        if (drawerActivity == null) {
            return;
        }

        drawerActivity.refreshMenu();
    }

    /**
     * Always shows the error panel and hides both the loading panel and the main content. Only the
     * label and button change with the domain.
     */
    public void showError (@NonNull Provider.Error error, @Nullable Provider provider) {
        displayedError = error;
        displayedErrorProvider = provider;

        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        switch (error.getDomain()) {
            case DOWNLOAD_NEEDED:
                errorMessageLabel.setText("Data niet aanwezig");
                errorActionButton.setText("Download nu");
                errorActionButton.setVisibility(View.VISIBLE);
                break;
            case DOWNLOAD_FAILED:
                errorMessageLabel.setText(error.getFriendlyMessage());
                errorActionButton.setText("Probeer opnieuw");
                errorActionButton.setVisibility(View.VISIBLE);
                break;
            case AUTHENTICATION:
                showAuthenticationError(error);
                break;
            case DOWNLOAD_IN_PROGRESS:
                LocalContentProvider localContentProvider = (LocalContentProvider)provider;
                Integer downloadProgress = localContentProvider.getDownloadProgress();
                // With a progress of 42 this reads "Gegevens worden opgehaald (42 %)". The button
                // is hidden because no action applies while the download runs.
                errorMessageLabel.setText(String.format("Gegevens worden opgehaald (%d %%)", downloadProgress));
                errorActionButton.setVisibility(View.GONE);
                break;
            case NETWORK:
                errorMessageLabel.setText(error.getFriendlyMessage());
                errorActionButton.setText("Probeer opnieuw");
                errorActionButton.setVisibility(View.VISIBLE);
                break;
            default:
                errorMessageLabel.setText(error.getFriendlyMessage());
                errorActionButton.setText("Probeer opnieuw");
                errorActionButton.setVisibility(View.VISIBLE);
                break;
        }
        hideMainContentView();
    }

    public void authenticationStatusChanged () {
        loadContent();
    }

    public class AuthenticationBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads just like authenticationStatusChanged does, but is reached through the
            // broadcast rather than a direct call.
            if (intent.getAction().equals("authenticationStatusChanged")) {
                loadContent();
            }
        }
    }

    /**
     * Codes other than the four checked here leave the label and button with whatever text and
     * visibility they had before.
     */
    private void showAuthenticationError (Provider.Error error) {
        String errorCode = error.getCode();
        if ("user_pin_not_set".equals(errorCode)) {
            errorMessageLabel.setText("U dient een pincode aan te maken.");
            errorActionButton.setText("Maak PIN aan");
            errorActionButton.setVisibility(View.VISIBLE);
        }
        if ("missing_authentication_token".equals(errorCode) || "invalid_authentication_token".equals(errorCode)) {
            errorMessageLabel.setText("Om deze inhoud te bekijken dient u eerst uw pincode in te voeren.");
            errorActionButton.setText("Voer PIN in");
            errorActionButton.setVisibility(View.VISIBLE);
        }
        if ("invalid_session".equals(errorCode)) {
            errorMessageLabel.setText("Om deze inhoud te bekijken dient u eerst in te loggen");
            errorActionButton.setText("Log in");
            errorActionButton.setVisibility(View.VISIBLE);
        }
    }
}
