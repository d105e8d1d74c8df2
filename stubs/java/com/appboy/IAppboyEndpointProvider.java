/*
 * Stand-in for the Appboy (Braze) Android SDK (com.appboy), which no registry serves: the hook an
 * app installs to redirect the SDK's API host.
 */
package com.appboy;

import android.net.Uri;

public interface IAppboyEndpointProvider {

    Uri getApiEndpoint(Uri appboyEndpoint);
}
