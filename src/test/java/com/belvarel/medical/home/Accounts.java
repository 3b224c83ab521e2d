/*
 * Signs a test user in on the local server through its e-mail code flow and stores the session, as
 * the code screen does. signIn asks the server for a code, reads that code back from the server,
 * verifies it to get a user id, then writes that id and the user's details into the app's
 * persistence. user reads a stored user resource, and both go through call, a small JSON-over-HTTP
 * helper.
 */
package com.belvarel.medical.home;

import android.content.Context;

import com.belvarel.medical.Constants;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.LocalServer;

/**
 * For the tests of screens that need a signed-in user: makes the account on the local server
 * through its e-mail sign-in, and stores the session as the code screen does.
 */
final class Accounts {

    /**
     * Only static helpers, so there is nothing to construct.
     */
    private Accounts() {
    }

    static String signIn(Context context, String email, String firstName) throws Exception {
        JsonObject ask = new JsonObject();
        ask.addProperty("email", email);
        ask.addProperty("first_name", firstName);
        // The same app_hash goes with the request and the verify step.
        ask.addProperty("app_hash", "test");
        call("POST", "/web/auth_code", ask.toString());
        JsonObject verify = new JsonObject();
        verify.addProperty("email", email);
        // The code is read from the local server instead of from a mail.
        verify.addProperty("auth_code", LocalServer.lastAuthCode(email));
        verify.addProperty("app_hash", "test");
        String userId = JsonParser.parseString(call("POST", "/web/auth_code/verify", verify.toString()))
                .getAsJsonObject().get("user_id").getAsString();
        // Terms are marked accepted so screens opened afterwards do not stop on the terms dialog.
        Constants.getPersistence(context).setTermsAccepted(true);
        Constants.getPersistence(context).setUserID(userId);
        Constants.getPersistence(context).setEmailID(email);
        Constants.getPersistence(context).setFirstName(firstName);
        return userId;
    }

    /** The user's profile or interests as the server keeps them. */
    static String user(String userId, String path) throws Exception {
        // path is appended after the user id, so callers pass the trailing segment such as the
        // profile or interests.
        return call("GET", "/users/" + userId + "/" + path, null);
    }

    /**
     * A body is written only when it is non-null, so GET calls send none; a JSON body is marked
     * with its content type.
     */
    private static String call(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(LocalServer.BASE + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws for an error status, so a failed server call ends the test with an
        // exception.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
