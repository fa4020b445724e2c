/*
 * Stand-in for the Facebook SDK's sign-in (Facebook's service can't be reached here): only the members
 * LoginFacebookActivity calls, under Facebook's names. FacebookActivity asks for the access token.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
