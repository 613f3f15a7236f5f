/*
 * Shows a Content's page in a WebView, loading it through the Content's provider. newInstance sets
 * the content, onActivityCreated does the first load once the WebView exists, and every local
 * "downloadStatusChanged" broadcast triggers a new load between onCreate and onDestroy. Each load
 * runs the provider's blocking getContent on a new thread and posts either the page or the error
 * back to the WebView. The loading panel and the error display are reached through the base
 * class's showLoadingMessage, hideLoadingMessage and showError.
 */
package com.velderex.ConferenceApp.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velderex.ConferenceApp.Providers.Provider;
import com.velderex.ConferenceApp.R;

/**
 * Shows the page of a Content in a WebView; reloads when a download's status changes.
 */
public class WebViewFragment extends BaseFragment {

    Content content;
    WebView webView;

    /**
     * Every status change, including each progress step, starts a full reload, so while
     * LocalContentProvider downloads, each step shows its DOWNLOAD_IN_PROGRESS error again until
     * the page can be read.
     */
    BroadcastReceiver downloadBroadcastReceiver = new BroadcastReceiver () {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadContent();
        }
    };

    public static WebViewFragment newInstance (Content content) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.content = content;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with the application context, the same one onDestroy passes when
        // unregistering, so both calls reach the same LocalBroadcastManager.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(
                downloadBroadcastReceiver, new IntentFilter ("downloadStatusChanged"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        webView = view.findViewById(R.id.webView);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The load starts here rather than in onCreate because webView is only assigned in
        // onCreateView.
        loadContent();
    }

    @Override
    public void onDestroy () {
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(downloadBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public View mainContentView () {
        return webView;
    }

    /**
     * Shows the loading panel while the provider gets the page off the main thread; the answer is
     * posted to the WebView, so it is dropped once the view is gone.
     */
    @Override
    public void loadContent () {
        showLoadingMessage();
        new Thread(() -> {
            try {
                // getContent blocks on disk or network, which is why it runs on this thread and
                // not the main thread.
                String page = content.provider().getContent(content.url());
                webView.post(() -> {
                    // The content URL doubles as the base URL, so relative links and resources in
                    // the page resolve against it.
                    webView.loadDataWithBaseURL(content.url(), page, "text/html", "utf-8", null);
                    hideLoadingMessage();
                });
            } catch (Provider.Error error) {
                // The provider is passed along with the error so that showError can work with the
                // provider that failed.
                webView.post(() -> showError(error, content.provider()));
            }
        }).start();
    }

    public record Content (String url, Provider provider) {
        public static Content showURLContent (String url, Provider provider) {
            return new Content(url, provider);
        }
    }
}
