// Stand-in for the Facebook SDK: a link to share, with its title. Not the vendor's code.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Holds a link and title for ShareDialog; build copies the builder's fields, unset ones staying
 * null.
 */
public final class ShareLinkContent {

    private final Uri contentUrl;
    private final String contentTitle;

    private ShareLinkContent(Uri contentUrl, String contentTitle) {
        this.contentUrl = contentUrl;
        this.contentTitle = contentTitle;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public static class Builder {

        private Uri contentUrl;
        private String contentTitle;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(contentUrl, contentTitle);
        }
    }
}
