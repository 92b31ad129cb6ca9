/*
 * Keeps the Go Back and Go Forward actions' enabled state in line with a
 * NavigableLightweightBrowser's history. updateActionStates hands BrowserQueue two things: a
 * Callable that reads canGoBack and canGoForward into an EnumMap, and a listener. When that
 * listener receives such a map, it moves to the Swing event thread and sets each matching action
 * enabled or disabled.
 */
package com.mathworks.html;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.Action;
import javax.swing.SwingUtilities;

public class NavigableLightweightBrowserHtmlActionStateManager implements HtmlActionStateManager{
    private final NavigableLightweightBrowser fNavigableLightweightBrowser;
    public NavigableLightweightBrowserHtmlActionStateManager(NavigableLightweightBrowser browser) {
        fNavigableLightweightBrowser = browser;
    }

    @Override
    public void updateActionStates(HtmlActions actions) {
        // Only the basic actions map is consulted, so actions outside it are left untouched.
        BrowserQueue.invokeLaterAndNotify(new NavigationStateCallable(), new NavigationStateListener(actions.getBasicActions()));
    }
    
    private class NavigationStateCallable implements Callable<Map<StandardHtmlActionId, Boolean>> {

        @Override
        public Map<StandardHtmlActionId, Boolean> call() {
            // The map holds just GO_BACK and GO_FORWARD. For example, at the first page after one
            // link it holds GO_BACK=true and GO_FORWARD=false.
            Map<StandardHtmlActionId, Boolean> map = new EnumMap<StandardHtmlActionId, Boolean>(StandardHtmlActionId.class);
            map.put(StandardHtmlActionId.GO_BACK, fNavigableLightweightBrowser.getHistoryNavigator().canGoBack());
            map.put(StandardHtmlActionId.GO_FORWARD, fNavigableLightweightBrowser.getHistoryNavigator().canGoForward());
            return map;
        }
    }
    
    private class NavigationStateListener implements HtmlDataListener<Map<StandardHtmlActionId, Boolean>> {

        private final Map<StandardHtmlActionId, ? extends Action> iActions;
        
        private NavigationStateListener(Map<StandardHtmlActionId, ? extends Action> actions) {
            iActions = actions;
        }

        @Override
        public void dataRetrieved(final Map<StandardHtmlActionId, Boolean> data) {
            // Action.setEnabled updates Swing state, so the loop is posted to the event thread
            // whatever thread calls dataRetrieved.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    for(Map.Entry<StandardHtmlActionId, Boolean> entry : data.entrySet()){
                        // A key with no matching action is skipped rather than causing an error.
                        Action act = iActions.get(entry.getKey());
                        if(act != null) {
                            act.setEnabled(entry.getValue());
                        }
                    }
                }
            });
        }
    }
}
