/*
 * Robolectric tests that start WebviewActivity the way the app does: MainActivity is built first,
 * and the intent it starts is replayed into WebviewActivity. Each test then drives the shadow
 * WebView's client, the options menu, back handling, the download listener and the JavaScript
 * bridge. Connectivity and permissions are switched through shadows to reach the online, offline
 * and permission branches.
 */
package com.drarinex.panchayatplanreport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.net.ConnectivityManager;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

    private static final String LINK = "http://localhost:8080/plan.pdf";
    private final Application app = RuntimeEnvironment.getApplication();
    private WebviewActivity activity;
    private ShadowWebView web;
    private WebViewClient client;

    /**
     * Building MainActivity first fills its static fields before WebviewActivity is set up. The
     * client is read after setup, so a later call that installs a new client needs a fresh read.
     */
    private void launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity = Robolectric.buildActivity(WebviewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        web = shadowOf(activity.myBrowser);
        client = web.getWebViewClient();
    }

    private void offline() {
        // With no active network, the activity's connectivity check sees the device as offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /**
     * A PopupMenu provides a real Menu, so the refresh item can be inflated and found without an
     * action bar.
     */
    private MenuItem refreshItem() {
        PopupMenu popup = new PopupMenu(activity, activity.myBrowser);
        activity.onCreateOptionsMenu(popup.getMenu());
        return popup.getMenu().findItem(R.id.action_refresh);
    }

    @Test
    public void launchOnlineLoadsTheReportSiteWithProgress() {
        launch();
        assertEquals(app.getString(R.string.report_url), web.getLastLoadedUrl());
        client.onPageStarted(activity.myBrowser, activity.myurl, null);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        client.onPageFinished(activity.myBrowser, activity.myurl);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void launchOfflineShowsTheWarningPage() {
        offline();
        launch();
        assertEquals("file:///android_asset/warning/index.html", web.getLastLoadedUrl());
    }

    @Test
    public void linksLoadInPlaceAndFailuresShowNotFound() {
        launch();
        client.shouldOverrideUrlLoading(activity.myBrowser, LINK);
        assertEquals(LINK, web.getLastLoadedUrl());
        // The code -2 is WebViewClient.ERROR_HOST_LOOKUP. The test expects this error to send the
        // WebView to the not-found asset.
        client.onReceivedError(activity.myBrowser, -2, "failed", LINK);
        assertEquals("file:///android_asset/warning/notFound.html", web.getLastLoadedUrl());
    }

    @Test
    public void refreshOnlineReloadsWithProgressInTheItem() {
        launch();
        MenuItem item = refreshItem();
        client.shouldOverrideUrlLoading(activity.myBrowser, LINK);
        assertTrue(activity.onOptionsItemSelected(item));
        assertTrue(web.wasClearCacheCalled());
        assertEquals(activity.myurl, web.getLastLoadedUrl());
        assertEquals("Successfully Refreshed", ShadowToast.getTextOfLatestToast());
        // Refresh can install a new client, so the reference taken at launch is read again before
        // page events are simulated.
        client = web.getWebViewClient();
        client.onPageStarted(activity.myBrowser, activity.myurl, null);
        assertTrue(item.getActionView() instanceof ProgressBar);
        client.onPageFinished(activity.myBrowser, activity.myurl);
        assertNull(item.getActionView());
    }

    @Test
    public void refreshOfflineSaysNoInternet() {
        launch();
        offline();
        activity.onOptionsItemSelected(refreshItem());
        // The message view is read from the alert, and only its prefix is checked.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("No Internet Connection."));
    }

    @Test
    public void backGoesBackInHistoryElseCloses() {
        launch();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        launch();
        web.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // History can still go back here, yet going offline must close the activity instead.
        offline();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadsNeedThePermission() {
        launch();
        assertNull(web.getDownloadListener());
        assertEquals("Please allow Permission.", ShadowToast.getTextOfLatestToast());

        // The permission is granted before relaunching, because setup is where the listener is
        // installed.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launch();
        // A null content disposition leaves the file name to the URL and MIME type. The first
        // enqueued request must carry the link.
        web.getDownloadListener().onDownloadStart(LINK, "agent", null, "application/pdf", 10);
        DownloadManager manager = app.getSystemService(DownloadManager.class);
        assertEquals(LINK, shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());
    }

    @Test
    public void pagesCanExitTheApp() throws Exception {
        launch();
        Object function = web.getJavascriptInterface("AndroidFunction");
        assertTrue(function.getClass().getMethod("exitTheApp").isAnnotationPresent(JavascriptInterface.class));
        // exitTheApp is expected to call System.exit. This manager turns the exit into a catchable
        // exception carrying its status, and allows every other permission so the manager can be
        // removed later.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            ((WebviewActivity.MyJavaScriptInterface) function).exitTheApp();
            fail("the app did not end");
        } catch (SecurityException e) {
            assertEquals("exit 1", e.getMessage());
        } finally {
            // Removing the manager keeps it from blocking exits in later tests.
            System.setSecurityManager(null);
        }
    }
}
