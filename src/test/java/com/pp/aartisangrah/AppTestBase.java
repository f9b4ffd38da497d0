package com.pp.aartisangrah;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.pp.aartisangrah.utilities.Config;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Each test runs against the content server from stubs/, with Config pointed at it, storage
 * permissions granted and AsyncTasks run at once.
 */
public abstract class AppTestBase {

    static final String NO_CONNECTION = "कृपया अपना इन्टरनेट कनेक्शन जांचे, और पुनः प्रयत्न करे|";
    static final String STORE = "https://play.google.com/store/apps/details?id=com.pp.aartisangrah";

    ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = startContentServer();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Starts the content server on a free port, points Config at it and grants storage. */
    static ContentServer startContentServer() throws Exception {
        ContentServer server = ContentServer.start(0);
        Config.get_url = server.url() + "api?";
        Config.media_url = server.url() + "media/";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return server;
    }

    @After
    public void stopServer() {
        server.stop();
        ShadowPausedAsyncTask.reset();
    }
}
