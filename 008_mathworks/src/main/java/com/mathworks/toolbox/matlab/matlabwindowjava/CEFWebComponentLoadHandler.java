package com.mathworks.toolbox.matlab.matlabwindowjava;

import com.mathworks.html.ZoomSettingsManager;
import com.mathworks.util.PlatformInfo;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.SwingUtilities;

import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.handler.CefLoadHandler;
import org.cef.handler.CefLoadHandlerAdapter;
import org.cef.network.CefRequest;

/**
 * Tracks the first page load, adjusts zoom after loads and shows an error page on main frame load errors.
 */
class CEFWebComponentLoadHandler extends CefLoadHandlerAdapter {

    private CEFWebComponent fCefWebComponent;
    // Whether the first page load has occurred in the context.
    private boolean fFirstLoadFinished;
    // The name of the CEF context is used so that first page load can be set to true for the context.
    private final String iContextName;
    // Lock used for onload / waiting for first load.
    private final Lock fFirstLoadLock = new ReentrantLock();
    // Condition variable for onload / waiting for first load.
    private final Condition fFirstLoadCondition = fFirstLoadLock.newCondition();

    CEFWebComponentLoadHandler(CEFWebComponent cefWebComponent, String name) {
        fCefWebComponent = cefWebComponent;
        iContextName =name;
        fFirstLoadFinished = false;
    }

    /**
     * Wait for first page load to occur. Returns true if onload occurred or the wait was interrupted,
     * false on timeout.
     */
    public boolean waitForFirstLoad() {
        // Wait maximum of 10 seconds for the first load.
        long timeoutInNanos = TimeUnit.NANOSECONDS.convert(10, TimeUnit.SECONDS);

        // Acquire traffic cop lock.
        fFirstLoadLock.lock();

        // Wait for onload.
        try {
            while (!fFirstLoadFinished) {
                if (timeoutInNanos <= 0L) {
                    return false;
                }
                // awaitNanos returns the time left. The loop rechecks the flag, so early wakeups
                // keep waiting only for the remaining time.
                timeoutInNanos = fFirstLoadCondition.awaitNanos(timeoutInNanos);
            }
            return true;
        } catch (InterruptedException e) {
            return true;
        } finally {
            fFirstLoadLock.unlock();
        }
    }

    @Override
    public void onLoadStart(CefBrowser browser, CefFrame frame, CefRequest.TransitionType transition_type) {

    }

    @Override
    public void onLoadEnd(CefBrowser browser, CefFrame frame, int status_code) {

        // Adjust zoom for context.
        adjustZoom();
        // Force repaint on Mac and Linux
        if (!PlatformInfo.isWindows()) {
            SwingUtilities.invokeLater(new Runnable() {    
                @Override
                public void run() {
                    fCefWebComponent.getComponent().revalidate();
                    fCefWebComponent.getComponent().repaint();
                }   
            });
        }
        // Record that a page load happened for this context.
        CefRequestContextManager.pageLoadedInContext(iContextName);
        if(!fFirstLoadFinished) {
            // Acquire traffic cop lock.
            fFirstLoadLock.lock();
            // Wake any threads waiting.
            fFirstLoadFinished = true;
            try {
                fFirstLoadCondition.signalAll();
            } finally {
                fFirstLoadLock.unlock();
            }
        }

    }

    @Override
    public void onLoadingStateChange(CefBrowser browser, boolean isLoading, boolean canGoBack, boolean canGoForward) {

        // Adjust zoom only once loading has stopped.
        if (!isLoading) {
            adjustZoom();
        }
    }

    /**
     * Apply the saved zoom level for the context while it awaits its first page load.
     *
     */
    private void adjustZoom() {
        // The saved context zoom is applied only while the context awaits its first page load.
        // After that, the browser's current zoom is kept.
        if (CefRequestContextManager.isAwaitingFirstPageLoad(iContextName)) {
            fCefWebComponent.setZoomLevel(ZoomSettingsManager.getInstance().getContextZoomLevel(iContextName));
        }
    }

    @Override
    public void onLoadError(CefBrowser browser, CefFrame frame, CefLoadHandler.ErrorCode errorCode, String errorText, String failedUrl){
        // Aborted loads, such as those cut off by stopLoad or a new navigation, don't show the
        // error page.
        if(errorCode != CefLoadHandler.ErrorCode.ERR_NONE && errorCode != CefLoadHandler.ErrorCode.ERR_ABORTED) {
            // Main frames load an error page instead of keeping the failed page.
            if(frame.isMain()) {
                browser.stopLoad();
                String escapedText = new String(errorText);
                escapedText = escapedText.replace(" ", "+");

                String base = new String("error://localhost/errorPage?");
                browser.loadURL(base + errorCode + "&" + escapedText);
            }
        }
    }

}
