/* Stand-in (stubs/) for Google Play services: the real client needs the Play services app, which
 * the host (Robolectric) lacks. Only the members the app calls. */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
