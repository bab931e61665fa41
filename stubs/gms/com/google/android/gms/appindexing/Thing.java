/* Stand-in (stubs/) for Google Play services: the real client needs the Play services app, which
 * the host (Robolectric) lacks. Only the members the app calls. */
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Thing {
    public static final class Builder {
        public Builder setName(String name) {
            return this;
        }

        public Builder setUrl(Uri url) {
            return this;
        }

        public Thing build() {
            return new Thing();
        }
    }
}
