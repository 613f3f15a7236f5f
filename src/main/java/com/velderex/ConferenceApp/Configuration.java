/*
 * Builds the app's fixed setup: a single shared Configuration object overrides the defaults to
 * allow user registration, supply no push provider, report statistics through a remote provider,
 * and describe the seven navigation tabs. getTabDefinitions is the main work. Each call creates
 * one local provider, which works on files under the app's external files directory, and one
 * remote provider. Both are read from the api_base_url string resource. Several tabs share each
 * provider. The documents tab and the document search both use the local provider. Contacts, news,
 * contact search, the web page and settings all use the remote one.
 */
package com.velderex.ConferenceApp;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velderex.ConferenceApp.Fragments.WebViewFragment;
import com.velderex.ConferenceApp.Models.Document;
import com.velderex.ConferenceApp.Providers.LocalContentProvider;
import com.velderex.ConferenceApp.Providers.PushNotificationProvider;
import com.velderex.ConferenceApp.Providers.RemoteContentProvider;
import com.velderex.ConferenceApp.Providers.StatisticProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Overrides only the hooks below and inherits everything else, such as the typefaces that
 * BaseFragment asks for, from DefaultConfiguration.
 */
public class Configuration extends DefaultConfiguration {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares this one object.
     */
    private static Configuration instance = new Configuration ();

    public static @NonNull Configuration getInstance () {
        return Configuration.instance;
    }

    @Override
    public boolean getAllowUserRegistration() {
        // Returns true unconditionally, whatever the user or context.
        return true;
    }

    @Override
    public @Nullable PushNotificationProvider getPushNotificationProvider (Context context) {
        // Returns null for any context, so callers must handle the absence of a push provider.
        return null;
    }

    @Override
    public @Nullable StatisticProvider getStatisticProvider (Context context) {
        // Each call builds a new RemoteContentProvider against the API base URL, so callers get a
        // fresh instance every time instead of a cached one.
        return new RemoteContentProvider (context, context.getResources().getString(R.string.api_base_url));
    }

    /**
     * Called with a Context because the provider URLs and data directory come from resources and
     * storage. Calling it again creates new providers, so tabs built by separate calls do not
     * share provider state.
     */
    @Override
    public @NonNull List<ConfigurationDefinition.TabDefinition> getTabDefinitions(Context context) {
        // The app-specific external files directory is where the local provider keeps its data.
        String dataDirectory = context.getExternalFilesDir(null).getAbsolutePath();
        // One local provider is shared by the documents tab and the first search source, so
        // downloads made for one are seen by the other.
        LocalContentProvider localContentProvider = new LocalContentProvider(context.getResources().getString(R.string.api_base_url), dataDirectory);
        // One remote provider serves contacts, news, contact search, the info page and settings.
        RemoteContentProvider remoteContentProvider = new RemoteContentProvider (context, context.getResources().getString(R.string.api_base_url));


        // Builds seven tabs in display order. Each tab takes a Dutch label, an English name and a
        // content item, and every tab except Home also has a Dutch subtitle. The "protocol" type
        // in the documents display mode matches the "protocol" document type searched locally. The
        // info page URL is formed by appending "/api/static_contents/app_info.html" to the base
        // URL, so a base ending in "/" would give a doubled separator. Arrays.asList returns a
        // fixed-size list, so callers cannot add or remove tabs.
        return Arrays.asList(
                new ConfigurationDefinition.TabDefinition(
                        "Home",
                        "Home",
                        ConfigurationDefinition.TabDefinition.ContentItem.homeContentItem()
                ),
                new ConfigurationDefinition.TabDefinition(
                        "Werkafspraken",
                        "Protocols",
                        ConfigurationDefinition.TabDefinition.ContentItem.documentsContentItem(new ArrayList<Document.DisplayMode>(
                            Arrays.asList(
                                    new Document.DisplayMode ("Werkafspraken", "protocol", Document.DisplayMode.Order.CATEGORIZED, localContentProvider)
                            )
                        )),
                        "Bekijk de actuele werkafspraken"
                ),
                new ConfigurationDefinition.TabDefinition(
                        "Wie is wie",
                        "Contacts",
                        ConfigurationDefinition.TabDefinition.ContentItem.contactsContentItem(new ArrayList<ConfigurationDefinition.ContactDisplayMode>(
                                Arrays.asList(
                                        new ConfigurationDefinition.ContactDisplayMode (
                                                "Contacten",
                                                ConfigurationDefinition.ContactDisplayMode.ContactType.CONTACTS,
                                                ConfigurationDefinition.ContactDisplayMode.Order.CATEGORIZED,
                                                remoteContentProvider
                                        ),
                                        new ConfigurationDefinition.ContactDisplayMode (
                                                "Organisaties",
                                                ConfigurationDefinition.ContactDisplayMode.ContactType.ORGANIZATIONS,
                                                ConfigurationDefinition.ContactDisplayMode.Order.CATEGORIZED,
                                                remoteContentProvider
                                        )
                                )
                        )),
                        "Zoek zorgprofessionals in de regio"
                ),
                new ConfigurationDefinition.TabDefinition(
                        "Nieuws",
                        "News",
                        ConfigurationDefinition.TabDefinition.ContentItem.newsContentItem(new ArrayList<ConfigurationDefinition.NewsDisplayMode>(
                                Arrays.asList(
                                        ConfigurationDefinition.NewsDisplayMode.newsItemDisplayMode ("Nieuws", remoteContentProvider, null)
                                )
                        )),
                        "Bekijk het laatste nieuws"
                ),
                new ConfigurationDefinition.TabDefinition(
                        "Zoeken",
                        "Search",
                        ConfigurationDefinition.TabDefinition.ContentItem.searchContentItem(new ArrayList<ConfigurationDefinition.SearchSource>(
                                Arrays.asList (
                                        new ConfigurationDefinition.SearchSource (
                                                localContentProvider,
                                                new ArrayList<ConfigurationDefinition.SearchSource.ContentItem>(Arrays.asList(
                                                        ConfigurationDefinition.SearchSource.ContentItem.documentsSearchSource(new ArrayList<ConfigurationDefinition.SearchSource.ContentItem.DocumentType>(
                                                                Arrays.asList(new ConfigurationDefinition.SearchSource.ContentItem.DocumentType ("protocol", "Werkafspraken"))
                                                        ))
                                                ))
                                        ),
                                        new ConfigurationDefinition.SearchSource (
                                                remoteContentProvider,
                                                new ArrayList<ConfigurationDefinition.SearchSource.ContentItem>(Arrays.asList(
                                                        ConfigurationDefinition.SearchSource.ContentItem.contactsSearchSource()
                                                ))
                                        )
                                )
                        )),
                        "Zoek in de inhoud van de app"
                ),
                new ConfigurationDefinition.TabDefinition(
                        "Contact",
                        "Contact",
                        ConfigurationDefinition.TabDefinition.ContentItem.webContentItem(WebViewFragment.Content.showURLContent(context.getResources().getString(R.string.api_base_url) + "/api/static_contents/app_info.html", remoteContentProvider)),
                        "Over deze app"
                ),
                new ConfigurationDefinition.TabDefinition(
                        "Instellingen",
                        "Settings",
                        ConfigurationDefinition.TabDefinition.ContentItem.settingsContentItem(new ArrayList<ConfigurationDefinition.SettingsSource>(
                                Arrays.asList(
                                        new ConfigurationDefinition.SettingsSource(
                                                "Verwijzers",
                                                remoteContentProvider
                                        )
                                )
                        )),
                        "Inlog en beheer opties"
                )
        );
    }
}
