// Stand-in for the Facebook SDK: only the members that FacebookManager calls.
package com.facebook.share.model;

import java.util.List;

public class GameRequestContent {
    public enum Filters {
        APP_USERS,
        APP_NON_USERS
    }

    private String message;
    private String title;
    private List<String> recipients;
    private Filters filters;

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public Filters getFilters() {
        return filters;
    }

    public static class Builder {
        private final GameRequestContent content = new GameRequestContent();

        public Builder setMessage(String message) {
            content.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            content.title = title;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            content.recipients = recipients;
            return this;
        }

        public Builder setFilters(Filters filters) {
            content.filters = filters;
            return this;
        }

        /**
         * Returns the builder's own object, so later setter calls change content already built;
         * the SDK's build makes a new object.
         */
        public GameRequestContent build() {
            return content;
        }
    }
}
