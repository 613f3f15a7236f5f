package com.velderex.ConferenceApp.Providers;

import androidx.annotation.NonNull;

/**
 * Base of the providers: whatever gives the app its content.
 */
public interface Provider {

    /** Blocks: callers run it off the main thread. */
    @NonNull String getContent (@NonNull String url) throws Error;

    class Error extends Exception {
        public enum Domain { NETWORK, AUTHENTICATION, DOWNLOAD_NEEDED, DOWNLOAD_IN_PROGRESS, DOWNLOAD_FAILED }

        private final Domain domain;
        private final String code;

        public Error (Domain domain, String code, String friendlyMessage) {
            super(friendlyMessage);
            this.domain = domain;
            this.code = code;
        }

        public Domain getDomain () {
            return domain;
        }

        public String getCode () {
            return code;
        }

        public String getFriendlyMessage () {
            return getMessage();
        }
    }
}
