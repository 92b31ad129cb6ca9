package com.mathworks.toolbox.distcomp.ui.desk;

import com.mathworks.mlwidgets.prefs.ConfirmationDialogPrefsPanel;

import java.util.ResourceBundle;

/**
 * This class is responsible for holding methods for accessing the properties of
 * the SelectGpu confirm dialog preference properties. An instance of this class
 * is not required by clients.
 */
//CHECKSTYLE:OFF: HideUtilityClassConstructor
public final class SelectGpuDialogPreference {
    /**
     * The item label comes from the localized bundle and the product name from the untranslated
     * bundle.
     */
    private static final ResourceBundle sRes_Localized =
        ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_desk_localized"); //$NON-NLS-1$

    private static final ResourceBundle sRes_NoTranslation =
        ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_ui_notranslation"); //$NON-NLS-1$

    /**
     * Returns the required preference items. This can be added to a Preferences
     * panel.
     * 
     * @return the items
     */
    public static ConfirmationDialogPrefsPanel.DialogItem[] getDialogItems() {
        // This is the fixed, untranslated key under which the SelectGpu confirmation choice is
        // stored. Changing it points the item at a different setting.
        final String propertyName = "PCT_SelectGpu"; //$NON-NLS-1$
        // Returns a single-element array so it can be added to a preferences panel in the same way
        // as other dialog items.
        return new ConfirmationDialogPrefsPanel.DialogItem[] {
                                                             new ConfirmationDialogPrefsPanel.DialogItem(
                                                                                                         sRes_Localized.getString("Preference.ConfirmDialog.SelectGpu"), //$NON-NLS-1$
                                                                                                         propertyName, sRes_NoTranslation.getString("ProductName"), //$NON-NLS-1$
                                                                                                         true)
                                                             };
    }
}
//CHECKSTYLE:ON: HideUtilityClassConstructor
