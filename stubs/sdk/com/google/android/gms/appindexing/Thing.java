// Stand-in for App Indexing's Thing: the indexed object (name, description, URLs).
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Thing {
    private final String name;
    private final String description;
    private final Uri url;
    private final Uri id;

    Thing(String name, String description, Uri url, Uri id) {
        this.name = name;
        this.description = description;
        this.url = url;
        this.id = id;
    }

    @Override
    public String toString() {
        return "Thing{name=" + name + ", description=" + description + ", url=" + url + ", id=" + id + "}";
    }

    public static final class Builder {
        private String name;
        private String description;
        private Uri url;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setUrl(Uri url) {
            this.url = url;
            return this;
        }

        public Thing build() {
            // The id is always null here, as this stub's builder has no setId; the library's
            // builder can set one.
            return new Thing(name, description, url, null);
        }
    }
}
