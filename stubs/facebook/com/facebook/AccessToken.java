/*
 * Stand-in for the Facebook SDK's sign-in (Facebook's service can't be reached here): only the members
 * LoginFacebookActivity calls, under Facebook's names. FacebookActivity asks for the access token.
 */
package com.facebook;

public class AccessToken {

    private final String token;

    AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
