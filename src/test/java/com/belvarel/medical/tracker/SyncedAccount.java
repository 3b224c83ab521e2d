package com.belvarel.medical.tracker;

import static com.belvarel.medical.HospitalTestSupport.waitFor;

import android.content.Context;

import com.belvarel.medical.Constants;
import com.belvarel.medical.http.HttpRequest;
import com.belvarel.medical.sharedpreferences.SharedPersistence;
import com.belvarel.medical.utils.FileHandler;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;

import server.LocalServer;

/**
 * A new account on the local server, signed in with auto sync on, as the sync screen leaves a user
 * after its first restore. The trackers' tests read back what a saved reading made the app back up.
 */
public final class SyncedAccount {

    private final String userId;

    public SyncedAccount() {
        LocalServer.start();
        Context app = RuntimeEnvironment.getApplication();
        Constants.initAppConstants(app);
        Constants.SHARED_PERSISTENCE = null;
        SharedPersistence persistence = Constants.getPersistence(app);
        String reply = post("action", "signup", "email", "t" + System.nanoTime() + "@example.org", "password", "0a1b");
        userId = reply.replaceAll(".*<Userid>([^<]*)</Userid>.*", "$1");
        persistence.setUserID(userId);
        persistence.setAutoSync(true);
        persistence.setSettinsSyncOption(SharedPersistence.SYNC_SETTINGS);
    }

    /**
     * Waits for one sync run to back up all eight trackers, signs out (so that later tests do not
     * sync), and gives the tracker's backup as the server keeps it.
     */
    public String backupOf(String tracker) throws InterruptedException {
        waitFor(() -> post("action", "listing", "userid", userId).split("<backup_info>").length >= 9);
        Constants.SHARED_PERSISTENCE = null;
        return post("action", "restore", "userid", userId, "tracker", tracker);
    }

    private static String post(String... nameValues) {
        String[][] params = new String[nameValues.length / 2 + 1][];
        for (int i = 0; i < nameValues.length; i += 2) {
            params[i / 2] = new String[] {nameValues[i], nameValues[i + 1]};
        }
        params[params.length - 1] = new String[] {"appid", "test"};
        try {
            return FileHandler.convertStreamAsString(new HttpRequest(Constants.RESOURCE_URL_TRACKER).makeRequestWithParams(params));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
