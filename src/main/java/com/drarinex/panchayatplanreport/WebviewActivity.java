/*
 * Shows a web page inside a WebView, loading the address taken from MainActivity when a network is
 * available and a bundled warning page otherwise. OpenWebView configures the view, attaches a
 * JavaScript bridge and, if storage permission is held, a download listener, then installs a
 * client that toggles the progress bar and sends load errors to a bundled not-found page. The
 * refresh menu item reloads the same address through OpenWebView. The refreshing flag and the
 * refresh field carry state from that menu handler to the page callbacks, so an action-bar spinner
 * appears during the reload and is removed when the page finishes or fails.
 */
package com.drarinex.panchayatplanreport;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public class WebviewActivity extends AppCompatActivity {

    WebView myBrowser;
    /**
     * These values are read from MainActivity's static fields when this activity instance is
     * created, so they hold whatever MainActivity had set at that moment.
     */
    String myName = MainActivity.sendName;
    String myurl = MainActivity.sendURL;
    private MenuItem refresh;
    /**
     * Set to 1 only by the refresh menu item and reset to 0 when the next page finishes or errors;
     * while it is 1, the refresh field holds the menu item to animate.
     */
    int refreshing = 0;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_second);

        // Connectivity is checked only once here; if the network drops later, failed loads are
        // handled by onReceivedError.
        if(isOnline()){
            OpenWebView(myurl);
        }else{
            OpenWebView("file:///android_asset/warning/index.html");
        }
    }
    /**
     * Runs on creation and again on each refresh, so the settings, bridge, listeners and client
     * are reapplied to the same WebView before Url is loaded.
     */
    public void OpenWebView(String Url){

        myBrowser=findViewById(R.id.my_webView);
        myBrowser.getSettings().setJavaScriptEnabled(true);

        //to allow zoom control
        myBrowser.getSettings().setBuiltInZoomControls(true);

        //JavaScript interface exposed to pages
        // Pages reach the interface through the global name AndroidFunction, e.g.
        // AndroidFunction.exitTheApp().
        myBrowser.addJavascriptInterface(new MyJavaScriptInterface(this), "AndroidFunction");

        progressBar = findViewById(R.id.progressBar);

        //Downloads are only enabled when storage permission is granted
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
            myBrowser.setDownloadListener(new MyDownloadListener(this));
        } else {
            Toast.makeText(getApplicationContext(),"Please allow Permission.", Toast.LENGTH_LONG).show();
        }

        myBrowser.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
                // refresh is assigned in onOptionsItemSelected just before refreshing becomes 1,
                // so checking the flag keeps a null refresh from being used on ordinary page
                // loads.
                if(refreshing == 1) {
                    refresh.setActionView(R.layout.actionbar_indeterminate_progress);
                    refresh.expandActionView();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                if (refreshing == 1) {
                    refresh.collapseActionView();
                    refresh.setActionView(null);
                    refreshing =0;
                }
                super.onPageFinished(view, url);
            }


            // Any load error hides the progress bar, ends a refresh animation and replaces the
            // content with the bundled not-found page.
            @Override
            public void onReceivedError(WebView view, int error, String desc, String surl) {
                progressBar.setVisibility(View.GONE);
                if (refreshing == 1) {
                    refresh.collapseActionView();
                    refresh.setActionView(null);
                    refreshing =0;
                }
                warningpage();
            }

        });

        myBrowser.loadUrl(Url);

    }

    public void warningpage(){
        myBrowser.loadUrl("file:///android_asset/warning/notFound.html");
    }

    //JavaScript interface exposed to pages
    public class MyJavaScriptInterface {

        Context context;

        MyJavaScriptInterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void exitTheApp() {
            // Ends the whole app process rather than just this activity.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }

    }


    @Override
    public void onBackPressed() {
        // When online and the WebView has history, Back steps back one page; otherwise the cache
        // and history are cleared before the default handler closes the activity.
        if(isOnline()) {
            if (myBrowser.canGoBack()) {
                myBrowser.goBack();

            }else {
                myBrowser.clearCache(true);
                myBrowser.clearHistory();
                super.onBackPressed();
            }
        }else{
            myBrowser.clearCache(true);
            myBrowser.clearHistory();
            super.onBackPressed();
        }
    }


    public boolean isOnline(){
        // getActiveNetworkInfo returns null when no network is active, which counts as offline
        // here; a connection still being set up counts as online.
        NetworkInfo info = ((ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    public void netoffline(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage("No Internet Connection.\nPlease Connect to Internet.")
                .setNegativeButton("OK",null)
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_second, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.action_refresh){
            if(isOnline()) {
                // The flag and item are set before OpenWebView so that onPageStarted for this
                // reload shows the spinner on this menu item; the toast appears as soon as loading
                // starts, not after it completes.
                refreshing = 1;
                refresh = item;
                    myBrowser.clearCache(true);
                    OpenWebView(myurl);
                    Toast toast = Toast.makeText(getApplicationContext(), "Successfully Refreshed", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
            }else
            {
                netoffline();
            }

            return true;
        }
        // Other menu items fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

}
