/*
 * Signs a new user in before every test of a subclass and lets tests call the server as that user.
 */
package com.garretix.waicproject.view.activity;

import com.garretix.waicproject.AppTestBase;
import com.garretix.waicproject.tools.SPUtile;
import com.google.gson.JsonObject;

import java.util.concurrent.ThreadLocalRandom;

import org.junit.Before;

/** The screens of issues 12 and 13 run for a new user, signed in as the app signs in. */
public abstract class SignedInTestBase extends AppTestBase {

    @Before
    public void signInNewUser() throws Exception {
        // The suffix is 10000000 plus a value in [0, 89999999), so it always has 8 digits, giving
        // an 11-digit number. Each test gets a new random user with no earlier server state.
        signIn("139" + (10000000 + ThreadLocalRandom.current().nextInt(89999999)));
    }

    /** GETs an endpoint as the signed-in user (token and mobile appended as the app does). */
    protected static JsonObject asUser(String url) throws Exception {
        // Appends the token and phone that sign-in stored. The url must have no query of its own,
        // because "?" is added unconditionally.
        SPUtile sp = SPUtile.getInstence(app());
        return get(url + "?token=" + sp.getToken() + "&mobile=" + sp.getPhone());
    }
}
