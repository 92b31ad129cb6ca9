package com.mathworks.widgets.prefs;

import javax.swing.JComponent;

/**
 * Editor panel contract in which every editing call names the PrefsNode it applies to, so one
 * panel can serve several nodes. getHelp, doHelp and dispose take no node. As the getHelp notes
 * say, getHelp is asked again on each node change, and a null return removes the contextual help
 * button.
 */
public interface PrefsEditorPanelV1 extends VersionedPrefsEditorPanel {
   /**
    * Save the user's changes.
    *
    * @param node the node for which the changes should be committed.
    */
   public void commitChanges(PrefsNode node);

   /**
    * Validate the changes which the user has made to the node.
    * @param node the node for which the changes should be validated.
    *
    * @return true if the changes are valid.
    */
   public boolean validateChanges(PrefsNode node);

   /**
    * Cancel changes which the user has made to the node.
    *
    * @param node the node for the changes that should be canceled.
    */
   public void cancelChanges(PrefsNode node);

   /**
    * Determine whether or not the editor can detect pending changes.
    *
    * @param node the node being queried for pending edits.
    *
    * @return true if the editor can detect pending changes.
    */
   public boolean canDetectPendingEdits(PrefsNode node);

   /**
    * Determine whether or not the user has entered any edits
    * @param node the node queried for pending edits.
    *
    * @return true if there are pending changes
    */
   public boolean hasPendingEdits(PrefsNode node);

   /**
    * Get the component that renders this PrefsEditorPanel
    *
    * @param node the preference node
    *
    * @return a swing component with which users can edit the preference
    * node
    */
   public JComponent getComponent(PrefsNode node);

   /**
    * Get the help key and map paths required for a contextual help button.
    *
    * getHelp returns null if no help is currently available.  This method
    * is called every time the node changes to see if there is a contextual
    * button that should be displayed (or removed if no help is available)
    * for the new node.
    *
    * @return null or the required help object for contextual help.
    */
   public PrefsHelp getHelp();

   /**
    * Start up the contextual help.
    */
   public void doHelp();

   /**
    * Release any resources used by this editor panel.
    */
   public void dispose();
}
