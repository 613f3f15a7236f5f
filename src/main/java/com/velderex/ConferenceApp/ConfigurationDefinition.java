/*
 * Declares what an app must supply: whether users may register, optional push and statistic
 * providers, a regular typeface and the ordered list of tabs. Each tab holds a ContentItem whose
 * untyped definition depends on its Type. The static factories pair each Type with the class of
 * definition it needs, so a reader such as DrawerActivity can cast by type. The nested records
 * describe how documents, contacts and news are listed, and where search and settings draw from,
 * and each one is tied to a Provider.
 */
package com.velderex.ConferenceApp;

import android.content.Context;
import android.graphics.Typeface;

import androidx.annotation.Nullable;

import com.velderex.ConferenceApp.Fragments.WebViewFragment;
import com.velderex.ConferenceApp.Models.Document;
import com.velderex.ConferenceApp.Providers.Provider;
import com.velderex.ConferenceApp.Providers.PushNotificationProvider;
import com.velderex.ConferenceApp.Providers.StatisticProvider;

import java.util.List;

/**
 * The settings an app gives, and the plain holders of its tab layout.
 */
public interface ConfigurationDefinition {

    boolean getAllowUserRegistration ();

    @Nullable PushNotificationProvider getPushNotificationProvider (Context context);

    @Nullable StatisticProvider getStatisticProvider (Context context);

    /**
     * The list order is the menu order, because DrawerActivity maps a clicked row position
     * straight to this list.
     */
    List<TabDefinition> getTabDefinitions (Context context);

    Typeface getRegularTypeface (Context context);

    /**
     * Only subtitle may be null; the three-argument constructor below leaves it null.
     */
    record TabDefinition (String title, String name, ContentItem contentItem, @Nullable String subtitle) {

        public TabDefinition (String title, String name, ContentItem contentItem) {
            this(title, name, contentItem, null);
        }

        /**
         * The type decides what definition holds: null for HOME, a WebViewFragment.Content for
         * WEB, and a List of the matching record for the other types. Building items only through
         * the factories keeps the two fields matched, whereas the canonical constructor accepts
         * any pairing.
         */
        public record ContentItem (Type type, @Nullable Object definition) {
            public enum Type { HOME, DOCUMENTS, CONTACTS, NEWS, SEARCH, WEB, SETTINGS }

            public static ContentItem homeContentItem () {
                return new ContentItem(Type.HOME, null);
            }

            public static ContentItem documentsContentItem (List<Document.DisplayMode> displayModes) {
                return new ContentItem(Type.DOCUMENTS, displayModes);
            }

            public static ContentItem contactsContentItem (List<ContactDisplayMode> displayModes) {
                return new ContentItem(Type.CONTACTS, displayModes);
            }

            public static ContentItem newsContentItem (List<NewsDisplayMode> displayModes) {
                return new ContentItem(Type.NEWS, displayModes);
            }

            public static ContentItem searchContentItem (List<SearchSource> searchSources) {
                return new ContentItem(Type.SEARCH, searchSources);
            }

            public static ContentItem webContentItem (WebViewFragment.Content content) {
                return new ContentItem(Type.WEB, content);
            }

            public static ContentItem settingsContentItem (List<SettingsSource> settingsSources) {
                return new ContentItem(Type.SETTINGS, settingsSources);
            }
        }
    }

    /**
     * Order has only CATEGORIZED, so every contact listing uses that order.
     */
    record ContactDisplayMode (String name, ContactType contactType, Order order, Provider provider) {
        public enum ContactType { CONTACTS, ORGANIZATIONS }
        public enum Order { CATEGORIZED }
    }

    record NewsDisplayMode (String name, Provider provider, @Nullable String category) {
        public static NewsDisplayMode newsItemDisplayMode (String name, Provider provider, @Nullable String category) {
            return new NewsDisplayMode(name, provider, category);
        }
    }

    /**
     * The ContentItem nested here is a different type from TabDefinition.ContentItem; it only
     * lists what one provider is searched for.
     */
    record SearchSource (Provider provider, List<ContentItem> contentItems) {

        /**
         * A null documentTypes marks a contacts search, as contactsSearchSource builds it; a list
         * marks a search over those document types.
         */
        public record ContentItem (@Nullable List<DocumentType> documentTypes) {
            public static ContentItem documentsSearchSource (List<DocumentType> documentTypes) {
                return new ContentItem(documentTypes);
            }

            public static ContentItem contactsSearchSource () {
                return new ContentItem(null);
            }

            public record DocumentType (String type, String name) {
            }
        }
    }

    record SettingsSource (String name, Provider provider) {
    }
}
