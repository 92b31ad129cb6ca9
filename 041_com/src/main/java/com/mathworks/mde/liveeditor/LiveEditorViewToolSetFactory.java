/*
 * Builds the toolstrip View tab for a live document. The constructor reads the toolset layout from
 * a resource and fills each section with actions taken from the ActionManager; getToolSets and
 * getTabConfig later give the caller the tool sets and the tab layout for a given parent
 * component. The split-screen and layout options behave as radio groups, and the display toggles
 * are kept in step with editor preferences through PrefListeners. The datatip toggles forward
 * their checked state back to the client's JavaScript actions, and dispose detaches the listeners
 * registered during construction.
 */
package com.mathworks.mde.liveeditor;

import com.mathworks.mde.editor.EditorUtils;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.widgets.desk.Desktop;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;

import javax.swing.Action;

/**
 * Factory to create the Toolset for the View Tab of a live document
 */
final class LiveEditorViewToolSetFactory extends AbstractLiveEditorToolSet {

    /**
     * Source of the named actions that every section wraps, and the channel used to push selection
     * changes back to the client.
     */
    private final ActionManager fActionManager;

    private final TSToolSet fDefaultToolSet;

    /**
     * Display toggles whose selected state mirrors the editor preferences; dispose sets them to
     * null.
     */
    private MJAbstractAction fHighlightAction;
    private MJAbstractAction fShowLineNumbersAction;
    
    /**
     * Datatip toggles; the editor variant is always added to the tool set but only gets a listener
     * when fIsEditor is true.
     */
    private MJAbstractAction fDataTipsAction;
    private MJAbstractAction fEditorDataTipsAction;
    
    /**
     * Kept so dispose can remove exactly the listeners that were added; the editor one stays null
     * unless fIsEditor is true.
     */
    private PropertyChangeListener fDataTipsActionPropertyChangeListener;
    private PropertyChangeListener fEditorDataTipsActionPropertyChangeListener;

    /**
     * Registered with Prefs in populateDisplaySection and removed in dispose.
     */
    private PrefListener fHighlightListener;
    private PrefListener fLineNumberPrefListener;
    
    private boolean fIsEditor;

    /**
     * fToolSet is a base-class field; it must be built from the XML before the populate methods
     * run, since each of them adds actions to it by tool name.
     */
    LiveEditorViewToolSetFactory(ActionManager actionManager, boolean isEditor) {
        fActionManager = actionManager;
        fIsEditor = isEditor;
        fToolSet = new TSToolSet(TSToolSetContents.readToolSetContents(LiveEditorViewToolSetFactory.class, "resources/ViewToolset.xml"));
        // The desktop's default view toolset, offered alongside ours when the client is docked
        fDefaultToolSet = MatlabDesktopServices.getDesktop().getDefaultViewTabFactory().createToolSet(LiveEditorGroup.getGroupName());
       
        populateSplitScreenSection();
        populateDisplaySection();
        populateZoomSection();
        populateResultsSection();
        populateLayoutSection();
        populateCodeFoldingSection();
        populateReviewSection();
    }

    /**
     * Adds the desktop's full-screen action for this parent when one exists, then returns our tool
     * set either alone or together with the desktop's default view tool set, as
     * includeDockedControls decides.
     */
    TSToolSet[] getToolSets(Component parent) {
        Action fullScreenAction = MatlabDesktopServices.getDesktop().getDefaultViewTabFactory().getFullScreenAction(parent);
        if (fullScreenAction != null) {
            fToolSet.configureAndAdd("fullscreen", fullScreenAction);
        }
        
        if (includeDockedControls(parent)) {
            return new TSToolSet[]{fToolSet, fDefaultToolSet};
        }
        else {
            return new TSToolSet[]{fToolSet};
        }
    }

    /**
     * The three split options share one list, so choosing one deselects the other two.
     */
    private void populateSplitScreenSection() {
        List<ChildAction> splitScreenActions = new ArrayList<ChildAction>();
        
        // Each child is created before it joins the list; the anonymous action holds the list
        // itself, so it still sees entries added after it.
        ChildAction noCodeView = createChildAction(fActionManager, "rtc_split_none", splitScreenActions);
        fToolSet.configureAndAdd("split_none", noCodeView);
        splitScreenActions.add(noCodeView);
        
        ChildAction leftRightView = createChildAction(fActionManager, "rtc_split_left_right", splitScreenActions);
        fToolSet.configureAndAdd("split_left_right", leftRightView);
        splitScreenActions.add(leftRightView);
        
        ChildAction topBottomView = createChildAction(fActionManager, "rtc_split_top_bottom", splitScreenActions);
        fToolSet.configureAndAdd("split_top_bottom", topBottomView);
        splitScreenActions.add(topBottomView);
    }

    private void populateDisplaySection() {
        fHighlightAction = createSetPreferenceAction("highlight-caret-row-boolean");
        fToolSet.configureAndAdd("highlight_current_line", fHighlightAction);
        fHighlightListener = new HighlightPrefListener(fHighlightAction);
        // The key is the "Editor" prefix plus the name, the same key createSetPreferenceAction
        // writes.
        Prefs.addListener(fHighlightListener, "Editor" + "highlight-caret-row-boolean");
        // Called once by hand with null so the toggle starts with the current pref value; the
        // listener never reads its event argument.
        fHighlightListener.prefChanged(null);
        
        fShowLineNumbersAction = createSetPreferenceAction("ShowLineNumbers");
        fToolSet.configureAndAdd("show_line_numbers", fShowLineNumbersAction);
        fLineNumberPrefListener = new LineNumberPrefListener(fShowLineNumbersAction);
        Prefs.addListener(fLineNumberPrefListener, "Editor" + "ShowLineNumbers");
        fLineNumberPrefListener.prefChanged(null);
        
        addActionsForDatatips();
    }
    
    private void populateZoomSection() {
        populateToolSetWithAction("zoom_in", "zoomIn");
        populateToolSetWithAction("zoom_out", "zoomOut");
        populateToolSetWithAction("reset_zoom", "resetZoom");
    }

    private void populateLayoutSection() {
        List<ChildAction> codeViewActions = new ArrayList<ChildAction>();
        ChildAction codeViewOnRight = createChildAction(fActionManager, "rtc_on_right_view", codeViewActions);
        fToolSet.configureAndAdd("code", codeViewOnRight);
        codeViewActions.add(codeViewOnRight);
        
        ChildAction inlineViewAction = createChildAction(fActionManager, "rtc_inline_view", codeViewActions);
        fToolSet.configureAndAdd("document", inlineViewAction);
        codeViewActions.add(inlineViewAction);
        
        ChildAction codeViewCollapsed = createChildAction(fActionManager, "rtc_hide_code_view", codeViewActions);
        fToolSet.configureAndAdd("hidecode", codeViewCollapsed);
        codeViewActions.add(codeViewCollapsed);
    }
    
    private void populateCodeFoldingSection() {
        populateToolSetWithAction("fold_current_block", "rtc_fold_current_block");
        populateToolSetWithAction("unfold_current_block", "rtc_unfold_current_block");
        populateToolSetWithAction("fold_all", "rtc_fold_all");
        populateToolSetWithAction("unfold_all", "rtc_unfold_all");
    }
    
    private void populateReviewSection() {
        populateToolSetWithAction("spell_checker", "rtc_spell_checker");
    }

    /**
     * Looks up the named manager action and adds it, wrapped by getChildJSAction, under the given
     * tool name.
     */
    private void populateToolSetWithAction(String toolString, String actionName) {
        MJAbstractAction action = fActionManager.getAction(actionName);
        fToolSet.configureAndAdd(toolString, getChildJSAction(action));
    }
    
    /**
     * Returns a ChildAction over the named manager action that acts as one button of a radio
     * group.
     */
    private static ChildAction createChildAction(final ActionManager actionManager, final String actionName, 
            final List<ChildAction> childActions) {
        return new ChildAction(actionManager.getAction(actionName)) {
            public void actionPerformed(ActionEvent e) {
                
                Map<String, Object> actionProperties = new HashMap<String, Object>();
                actionProperties.put("selected", true);
                // Tells the client that this option is now selected.
                actionManager.updateAction(actionName, actionProperties);
                // Clears every entry in the list, this action included, and then reselects this
                // one, so exactly one entry stays selected.
                setActionsToUnselected(childActions);
                setSelected(true);
            }
        };
    }
    
    private static void setActionsToUnselected(List<ChildAction> actionList) {
        for (ChildAction currentAction : actionList) {
            currentAction.setSelected(false);
        }
    }
    
    private void addActionsForDatatips() {
        fDataTipsAction = fActionManager.getAction("rtc_liveeditor_datatips");
        fDataTipsActionPropertyChangeListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Forwards only changes of the checked property, and only when the client has a
                // JavaScript action of that name; the new value is passed through as selected.
                if (evt.getPropertyName().equals("checked") && fActionManager.clientHasJavaScriptAction("rtc_liveeditor_datatips")) {
                    Map<String, Object> actionProperties = new HashMap<String, Object>();
                    actionProperties.put("selected", evt.getNewValue());
                    fActionManager.updateAction("rtc_liveeditor_datatips", actionProperties);
                }
            }
        };
        fDataTipsAction.addPropertyChangeListener(fDataTipsActionPropertyChangeListener);
        fToolSet.configureAndAdd("datatips", fDataTipsAction);
        
        fEditorDataTipsAction = fActionManager.getAction("rtc_matlab_datatips");
        // The editor datatips listener is attached only for editor instances, though the action is
        // added to the tool set either way.
        if (fIsEditor) {
            fEditorDataTipsActionPropertyChangeListener = new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    if (evt.getPropertyName().equals("checked") && fActionManager.clientHasJavaScriptAction("rtc_matlab_datatips")) {
                        Map<String, Object> actionProperties = new HashMap<String, Object>();
                        actionProperties.put("selected", evt.getNewValue());
                        fActionManager.updateAction("rtc_matlab_datatips", actionProperties);
                    }
                }
            };
            fEditorDataTipsAction.addPropertyChangeListener(fEditorDataTipsActionPropertyChangeListener);
        }
        fToolSet.configureAndAdd("editor_datatips", fEditorDataTipsAction);   
    }

    private void populateResultsSection() {
        // Uses a plain ChildAction over the manager action rather than getChildJSAction.
        fToolSet.configureAndAdd("clear_results", new ChildAction(fActionManager.getAction("rtc_clear_all_output")));
    }

    @Override
    public void dispose() {
        super.dispose();

        // Stops preference changes from reaching the toggles after disposal.
        Prefs.removeListener(fHighlightListener);
        Prefs.removeListener(fLineNumberPrefListener);
        fHighlightAction = null;
        fShowLineNumbersAction = null;
        // The null checks cover the editor listener, which is never created when fIsEditor is
        // false.
        if (fDataTipsActionPropertyChangeListener != null && fDataTipsAction != null) {
            fDataTipsAction.removePropertyChangeListener(fDataTipsActionPropertyChangeListener);
        }
        fDataTipsActionPropertyChangeListener = null;
        fDataTipsAction = null;
        if (fEditorDataTipsActionPropertyChangeListener != null && fEditorDataTipsAction != null) {
            fEditorDataTipsAction.removePropertyChangeListener(fEditorDataTipsActionPropertyChangeListener);
        }
        fEditorDataTipsActionPropertyChangeListener = null;
        fEditorDataTipsAction = null;
    }

    /**
     * For a client already on the desktop, its current docked state decides; for one not yet
     * added, the result predicts whether a new document would dock in either the live editor group
     * or the editor group.
     */
    private boolean includeDockedControls(final Component thisClient) {
        final Desktop desktop = MatlabDesktopServices.getDesktop();
        if (desktop.hasClient(thisClient)) {
            return desktop.isClientDocked(thisClient);
        } else {
            return desktop.willDockNewDocumentInGroup(LiveEditorGroup.getGroupTitle()) || desktop.willDockNewDocumentInGroup(EditorUtils.getEditorGroupTitle());
        }
    }

    TSTabConfiguration getTabConfig(final Component parent) {
        try {
            // ViewTab.xml is resolved against LiveEditorToolstripTabFactory's package, not this
            // class.
            TSTabConfiguration config = new TSTabConfiguration(SimpleDOMUtils.read(LiveEditorToolstripTabFactory.class.getResource("resources/ViewTab.xml")));
            
            // Undocked clients lose the tiles and document_bar sections.
            if (!includeDockedControls(parent)) {
                config.removeSection("tiles");
                config.removeSection("document_bar");
            }
            
            return config;
        } catch (DataFormatException | IOException dfe) {
            // Parse and read failures are rethrown unchecked, so callers never get a partial
            // configuration.
            throw new RuntimeException(dfe);
        }

    }

    /**
     * Writes the action's current selected state into the boolean pref "Editor" + preferenceId;
     * for "ShowLineNumbers" that is "EditorShowLineNumbers", the same key LineNumberPrefListener
     * reads back.
     */
    private static MJAbstractAction createSetPreferenceAction(final String preferenceId) {
        return new MJAbstractAction() {
            public void actionPerformed(ActionEvent e) {
                Prefs.setBooleanPref("Editor" + preferenceId, isSelected());
            }
        };
    }

    /**
     * Re-reads the pref on every change instead of using the event, which is why prefChanged(null)
     * works.
     */
    private static class HighlightPrefListener implements PrefListener {
        private MJAbstractAction fHighLightAction;

        HighlightPrefListener(MJAbstractAction action) {
            fHighLightAction = action;
        }

        public void prefChanged(PrefEvent pe) {
            fHighLightAction.setSelected(Prefs.getBooleanPref("Editor" + "highlight-caret-row-boolean"));
        }
    }
    
    /**
     * Like HighlightPrefListener, but for the line-number pref.
     */
    private static class LineNumberPrefListener implements PrefListener {
        private MJAbstractAction fLineNumberAction;

        LineNumberPrefListener(MJAbstractAction action) {
            fLineNumberAction = action;
        }

        public void prefChanged(PrefEvent pe) {
            fLineNumberAction.setSelected(Prefs.getBooleanPref("Editor" + "ShowLineNumbers"));
        }
    }
    
}
