/*
 * Watches one path for modifications and, while a non-empty JavaScript callback is set, runs that
 * callback in the given web view on each modify event. stopWatching clears the callback before
 * stopping, so an event that arrives afterwards does nothing.
 */
package com.pelrimex.guitartapp;

import android.os.FileObserver;
import android.util.Log;
import android.webkit.WebView;

public class FileMonitor extends FileObserver {
    private String _jsCallback;
    private WebView _appView;
    
    public FileMonitor(String path, WebView appView, String jsCallback) {
        // Only MODIFY is subscribed, which is also the only event onEvent acts on.
        super(path, FileObserver.MODIFY);
        _appView = appView;
        _jsCallback = jsCallback;
    }

    public void stopWatching() {
        _jsCallback = null;
        super.stopWatching();
    }
    
    @Override
    public void onEvent(int event, String path) {
        switch (event) {
            case FileObserver.MODIFY:
                if (_jsCallback != null && _jsCallback.length() > 0) {
                    Log.d("FileMonitor", "File modified called");
                    // onEvent runs on the observer's own thread, so the web view is called on the UI thread.
                    final String url = "javascript:" + _jsCallback;
                    _appView.post(new Runnable() {
                        @Override
                        public void run() {
                            _appView.loadUrl(url);
                        }
                    });
                }
                break;
        }
    }
}
