/*
 * Stand-in for the com.pras spreadsheet client (not served by any registry): what the client asks
 * of the app for each request, a token for the given service.
 */
package com.pras.auth;

public interface Authenticator {
    String getAuthToken(String service);
}
