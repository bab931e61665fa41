/* Stand-in (stubs/) for Google Play services: the real client needs the Play services app, which
 * the host (Robolectric) lacks. Only the members the app calls. */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/** App indexing does nothing here. */
public class AppIndex {
    public static final Api<Api<?>> API = new Api<>();
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    public static class AppIndexApi {
        public void start(GoogleApiClient client, Action action) {
        }

        public void end(GoogleApiClient client, Action action) {
        }
    }
}
