package com.velderex.ConferenceApp.Models;

import com.velderex.ConferenceApp.Providers.Provider;

public class Document {

    /**
     * How documents of one type are listed, and who provides them.
     */
    public record DisplayMode (String name, String type, Order order, Provider provider) {
        public enum Order { CATEGORIZED }
    }
}
