/*
 * Holds sign-up form input and validates it: username and password must each have at least three
 * characters, and email must match the platform's email pattern. isValid is the conjunction of
 * those checks. The username and password are also turned into a Basic auth header.
 */
package br.com.melvovo.android.model;

import android.text.TextUtils;
import android.util.Patterns;

import app.network.ApiClient;

import com.google.gson.annotations.SerializedName;

public class RegisterUser {

    public String username, email, password;
    @SerializedName("password_confirm")
    public String passwordConfirm;

    private RegisterUser() {
    }

    public static RegisterUser newInstance() {
        return new RegisterUser();
    }

    /**
     * Builds the header from username and password only. Both should be set before this is called.
     */
    public String generateBasicAuth() {
        return ApiClient.basicAuthHeader(username, password);
    }

    /**
     * Email is valid when it is non-empty and the whole string matches the platform's
     * Patterns.EMAIL_ADDRESS regex.
     */
    public boolean isEmailValid() {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public boolean isPasswordValid() {
        // A minimum of three characters: "abc" passes, while "ab", "" and null fail.
        return !TextUtils.isEmpty(password) && password.length() >= 3;
    }

    public boolean isUsernameValid() {
        return !TextUtils.isEmpty(username) && username.length() >= 3;
    }

    public boolean isValid() {
        // The checks run in order and stop at the first that fails, so a short username ends the
        // check before the email is tested.
        return isUsernameValid() && isEmailValid() && isPasswordValid();
    }
}
