package com.mathworks.widgets.prefs;

import javax.swing.JComponent;

/**
 * The current version of the editor panel contract: every editing call names the PrefsNode it
 * applies to. A PrefsEditorPanelV1 is turned into one by PrefsUtils.convertToCurrentVersion.
 */
public interface PrefsEditorPanel extends VersionedPrefsEditorPanel {
   public void commitChanges(PrefsNode node);

   public boolean validateChanges(PrefsNode node);

   public void cancelChanges(PrefsNode node);

   public boolean canDetectPendingEdits(PrefsNode node);

   public boolean hasPendingEdits(PrefsNode node);

   public JComponent getComponent(PrefsNode node);

   public PrefsHelp getHelp();

   public void doHelp();

   public void dispose();
}
