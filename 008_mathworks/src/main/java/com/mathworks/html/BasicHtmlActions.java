package com.mathworks.html;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * An implementation of <code>HtmlActions</code> that supplies the standard actions
 * of an <code>HtmlComponent</code>.  Each action is labelled by a
 * <code>BasicHtmlActionLabels</code> and passed through an <code>ActionAdapter</code>
 * before it is handed out.  View source, find and save actions are only present
 * once the matching handler has been set.
 * @see HtmlActions
 * @see StandardHtmlActionId
 * @see BasicHtmlActionLabels
 * @see DefaultHtmlActionLabels
 * @see BasicHtmlActions#setViewSourceHandler(ViewSourceHandler)
 * @see BasicHtmlActions#setSaveFileSelector(SaveFileSelector)
 */
public final class BasicHtmlActions implements HtmlActions {


    public static final String ZOOM_ACTIONS = "ZoomActions";
    public static final String ZOOM_IN_ACTION_ID = "ZoomIn";
    public static final String ZOOM_OUT_ACTION_ID = "ZoomOut";
    public static final String NEW_BROWSER_ACTIONS = "NewBrowserActions";
    public static final String NEW_TAB_ACTION_ID = "NewTab";
    public static final String NEW_WINDOW_ACTION_ID = "NewWindow";

    /* HtmlComponent relative to which context menu decisions are made. */
    private final HtmlComponent fHtmlComponent;

    /* Actions that do not require additional information from the client. */
    private final Map<StandardHtmlActionId, Action> fBasicActions = new EnumMap<StandardHtmlActionId, Action>(StandardHtmlActionId.class);

    /* Labels to use for each standard action. */
    private final BasicHtmlActionLabels fLabels;

    /* Any adaptation that needs to be performed on the internal actions. */
    private final ActionAdapter<? extends Action> fActionAdapter;

    /* Handler for find in page*/
    private FindInPageHandler fFindInPageHandler ;

    /* If the standard actions, including those supplied in HtmlComponent#getBrowserSuppliedStandardActions, have been added to fBasicActions. */
    private boolean fPopulated;

    /* If removeNavigationActions has been called, so HOME is no longer added. */
    private boolean fNavigationRemoved;

    /**
     * Applied to every action as it is stored, including HOME. Callers only ever see the returned
     * action, never the original.
     */
    public interface ActionAdapter<U extends Action> {
        public U adaptAction(StandardHtmlActionId standardHtmlActionId, Action action);
    }

    /**
     * Returns the action unchanged.
     */
    private static class DefaultActionAdapter implements ActionAdapter<Action> {
        public Action adaptAction(StandardHtmlActionId standardHtmlActionId, Action action) {
            return action;
        }

    }

    /**
     * Construct an actions handler for a given HtmlComponent and a set of labels.
     * Actions are not adapted.  Note that <code>StandardHtmlActionId#HOME</code> is
     * supported only if <code>HtmlComponent#getHomeUrl</code> returns a
     * non-<code>null</code> value.
     * @param htmlComponent HtmlComponent that action is associated with
     * @param labels the labels used for each standard action; note that not all actions of
     *      {@link StandardHtmlActionId} may be constructed.
     */
    public BasicHtmlActions(HtmlComponent htmlComponent, BasicHtmlActionLabels labels) {
        this(htmlComponent, labels, new DefaultActionAdapter());
    }

    /**
     * labels and actionAdapter must be non-null. They are first used when actions are built, not
     * here.
     */
    public BasicHtmlActions(HtmlComponent htmlComponent,
                            BasicHtmlActionLabels labels,
                            ActionAdapter<? extends Action> actionAdapter) {
        fHtmlComponent = htmlComponent;
        fLabels = labels;
        fActionAdapter = actionAdapter;
    }

    /**
     * Add an action of type {@link StandardHtmlActionId#VIEW_SOURCE} to this instance, or
     * remove it if the handler is <code>null</code>.  The doViewSource method of the supplied
     * <code>ViewSourceHandler</code> is passed two strings: the URL of the page and the HTML
     * contained by HtmlComponent when the action is invoked.
     */
    public void setViewSourceHandler(ViewSourceHandler viewSourceHandler) {
        // A new handler replaces any earlier VIEW_SOURCE action. If the browser supplies an action
        // under the same id, the first population overwrites this one.
        if (viewSourceHandler == null) {
            fBasicActions.remove(StandardHtmlActionId.VIEW_SOURCE);
        }else {
            addBasicAction(StandardHtmlActionId.VIEW_SOURCE, new ViewSourceAction(viewSourceHandler));
        }
    }
    public void setFindInPageHandler(FindInPageHandler handler) {
        // The field is stored because FindAction reads it when invoked. A later call therefore
        // also changes the handler behind an already handed-out action.
        fFindInPageHandler = handler;
        if (handler == null) {
            fBasicActions.remove(StandardHtmlActionId.FIND);
        } else {
            addBasicAction(StandardHtmlActionId.FIND, new FindAction());
        }
    }

    /**
     * Add an action of type {@link StandardHtmlActionId#SAVE_AS} to this instance, or
     * remove it if the selector is <code>null</code>.  During action execution, the
     * selectFile method of the given <code>SaveFileSelector</code> is called.  If a
     * non-null file is returned, saveAs is called on a separate thread.  If there is a
     * problem saving the file, a message dialog is displayed.
     * @see com.mathworks.html.HtmlComponent#saveAs(java.io.File)
     */
    public void setSaveFileSelector(SaveFileSelector fileSelector) {
        if (fileSelector == null) {
            fBasicActions.remove(StandardHtmlActionId.SAVE_AS);
        } else {
            addBasicAction(StandardHtmlActionId.SAVE_AS, new SaveAction(fileSelector));
        }
    }

    /**
     * Returns the standard actions of this instance, plus {@link StandardHtmlActionId#HOME}
     * when the associated HtmlComponent has a home URL and navigation actions were not removed.
     * @return an unmodifiable map of the standard actions
     */
    public Map<StandardHtmlActionId, ? extends Action> getBasicActions() {
        // The standard actions are built lazily on the first call.
        Map<StandardHtmlActionId, Action> basicActions = populateBasicActions();
        if (!fNavigationRemoved && fHtmlComponent.getHomeUrl() != null) {
            // HOME goes into a copy, so fBasicActions never holds it. The home URL is checked on
            // every call, and a new adapted HomeAction is made each time.
            Map<StandardHtmlActionId, Action> modifiableActions = new EnumMap<StandardHtmlActionId, Action>(basicActions);
            addActionToMap(modifiableActions, StandardHtmlActionId.HOME, new HomeAction());
            // This map is a snapshot, whereas the branch below returns a live view.
            return Collections.unmodifiableMap(modifiableActions);
        }else {
            // The wrapper is a view of fBasicActions, so later set and remove calls show through
            // it.
            return Collections.unmodifiableMap(basicActions);
        }
    }

    /* Adds the standard actions to fBasicActions the first time it is called. */
    private synchronized Map<StandardHtmlActionId, Action> populateBasicActions() {
        // Runs once only. The browser-supplied actions are added after the built-in ones and
        // replace any with the same id.
        if (!fPopulated) {
            addBasicAction(StandardHtmlActionId.GO_BACK, new GoBackAction());
            addBasicAction(StandardHtmlActionId.GO_FORWARD, new GoForwardAction());
            addBasicAction(StandardHtmlActionId.RELOAD, new ReloadAction());
            addBasicAction(StandardHtmlActionId.COPY, new CopyAction());
            // Printing support is checked only at first population and never rechecked.
            if (fHtmlComponent.isPrintingSupported()) {
                addBasicAction(StandardHtmlActionId.PRINT, new PrintAction());
            }
            populateBrowserSuppliedStandardActions();
            // The flag is set last. If the browser call throws, the next call repeats the whole
            // population.
            fPopulated = true;
        }
        return fBasicActions;
    }

    private synchronized void populateBrowserSuppliedStandardActions() {
        // Each browser action is wrapped so it carries the label from fLabels, then it is adapted
        // like the built-in ones.
        Map<StandardHtmlActionId, ? extends Action> actions = fHtmlComponent.getBrowserSuppliedStandardActions();

        for (Map.Entry<StandardHtmlActionId, ? extends Action> entry : actions.entrySet()) {
            StandardHtmlActionId id = entry.getKey();
            addBasicAction(id, new LabeledAction(id, entry.getValue()));
        }
    }

    @Override
    public void removeNavigationActions() {
        // Populating first stops a later first population from adding the removed actions back.
        populateBasicActions();
        fNavigationRemoved = true;
        fBasicActions.remove(StandardHtmlActionId.GO_BACK);
        fBasicActions.remove(StandardHtmlActionId.GO_FORWARD);
        fBasicActions.remove(StandardHtmlActionId.RELOAD);
        fBasicActions.remove(StandardHtmlActionId.HOME);
    }

    /**
     * Returned as the component gives them, without adapting or relabelling.
     */
    public HtmlActionGroups getCustomActionGroups() {
        return fHtmlComponent.getBrowserSuppliedActions();
    }

    public void dispose() {
        // No state that needs to be disposed of explicitly.
    }

    /**
     * Starts disabled, and this class never enables it.
     */
    private class GoBackAction extends AbstractAction {

        private GoBackAction() {
            super(fLabels.getLabel(StandardHtmlActionId.GO_BACK));
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent event) {
            fHtmlComponent.goBack();
        }

    }

    /**
     * Starts disabled, and this class never enables it.
     */
    private class GoForwardAction extends AbstractAction {

        private GoForwardAction() {
            super(fLabels.getLabel(StandardHtmlActionId.GO_FORWARD));
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent event) {
            fHtmlComponent.goForward();
        }

    }

    private class ReloadAction extends AbstractAction {

        private ReloadAction() {
            super(fLabels.getLabel(StandardHtmlActionId.RELOAD));
        }

        public void actionPerformed(ActionEvent event) {
            fHtmlComponent.reload();
        }

    }

    private class CopyAction extends AbstractAction {

        private CopyAction() {
            super(fLabels.getLabel(StandardHtmlActionId.COPY));
        }

        public void actionPerformed(ActionEvent event) {
            // The selected text arrives asynchronously through CopyListener.
            SelectedTextUtils.getSelectedTextForEvent(event, fHtmlComponent, new CopyListener());
        }

    }

    /**
     * Only the label comes from fLabels. Enabled state and other properties of the wrapped action
     * are not mirrored.
     */
    private class LabeledAction extends AbstractAction {
        private final Action iWrappedAction;

        private LabeledAction(StandardHtmlActionId standardHtmlActionId, Action iWrappedAction) {
            super(fLabels.getLabel(standardHtmlActionId));
            this.iWrappedAction = iWrappedAction;
        }

        public void actionPerformed(ActionEvent e) {
            iWrappedAction.actionPerformed(e);
        }
    }
    private static class CopyListener implements HtmlDataListener<String> {

        public void dataRetrieved(String data) {
            try {
                // If the clipboard is unavailable, an IllegalStateException is thrown and the copy
                // is dropped silently.
                Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                systemClipboard.setContents(new StringSelection(data), null);
            } catch (IllegalStateException e) {
                // No action to perform other than ignore the failure and continue.
            }
        }

    }


    private void addBasicAction(StandardHtmlActionId standardHtmlActionId, Action action) {
        addActionToMap(fBasicActions, standardHtmlActionId, action);
    }

    private void addActionToMap(Map<StandardHtmlActionId, Action> actions, StandardHtmlActionId standardHtmlActionId,
                                final Action action) {
        actions.put(standardHtmlActionId, fActionAdapter.adaptAction(standardHtmlActionId, action));
    }

    private class ViewSourceAction extends AbstractAction {
        private final ViewSourceHandler iHandler;

        private ViewSourceAction(ViewSourceHandler iHandler) {
            super(fLabels.getLabel(StandardHtmlActionId.VIEW_SOURCE));
            this.iHandler = iHandler;
        }

        /**
         * The URL and HTML are read when the action is invoked, not when the handler was set.
         */
        public void actionPerformed(ActionEvent arg0) {
            String url = fHtmlComponent.getCurrentLocation();
            String html = fHtmlComponent.getHtmlText();
            iHandler.doViewSource(url, html);
        }
    }

    private class PrintAction extends AbstractAction {

        private PrintAction() {
            super(fLabels.getLabel(StandardHtmlActionId.PRINT));
        }

        public void actionPerformed(ActionEvent event) {
            HtmlDataListener<Boolean> listener = new HtmlDataListener<Boolean>() {
                 public void dataRetrieved(Boolean data) {
                     // The print result is ignored.
                 }
            };
            // The print outcome is discarded by the listener above.
            fHtmlComponent.print(listener);
        }

    }

    private class SaveAction extends AbstractAction {
        private final SaveFileSelector iFileSelector;

        private SaveAction(SaveFileSelector iFileSelector) {
            super(fLabels.getLabel(StandardHtmlActionId.SAVE_AS));
            this.iFileSelector = iFileSelector;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            // selectFile runs on the calling thread. A null result means nothing is saved.
            File file = iFileSelector.selectFile();
            if (file != null) {
                // Each save gets its own new thread, so a slow save does not block the caller.
                new Thread(new SaveRunnable(file)).start();
            }
        }

        private class SaveRunnable implements Runnable {
            private File iFile;

            private SaveRunnable(File iFile) {
                this.iFile = iFile;
            }

            public void run() {
                try {
                    fHtmlComponent.saveAs(iFile);
                } catch (IOException e) {
                    // The dialog is posted to the event dispatch thread because Swing must not be
                    // touched from the save thread. Only IOException shows a dialog.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            showFailureDialog();
                        }
                    });
                }
            }

            private void showFailureDialog() {
                // The bundle is looked up only when a save fails.
                ResourceBundle rb = ResourceBundle.getBundle("com.mathworks.html.resources.RES_HtmlPanel");
                String msg = rb.getString("error.save_file");
                JOptionPane.showMessageDialog(fHtmlComponent.getComponent(),
                                              msg);
            }
        }
    }

    private class FindAction extends AbstractAction {

        private FindAction() {
            super(fLabels.getLabel(StandardHtmlActionId.FIND));
        }

        @Override
        public void actionPerformed(ActionEvent event) {
           // Uses whichever handler was set most recently.
           FindInPageHandler handler = fFindInPageHandler;
           if (handler != null) {
               handler.openFindInPage();
           }
        }
    }

    private class HomeAction extends AbstractAction {
        private HomeAction() {
            super(fLabels.getLabel(StandardHtmlActionId.HOME));
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            // The home URL is read when the action is invoked, not when the menu was built.
            fHtmlComponent.setCurrentLocation(fHtmlComponent.getHomeUrl());
        }
    }
}
