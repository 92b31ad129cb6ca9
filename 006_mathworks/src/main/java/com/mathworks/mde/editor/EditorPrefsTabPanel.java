/*
 * Builds the Editor tab and indent preferences tab from the current EditorOptions values and saves
 * edits back. The constructor lays out two rows of label, size field and checkbox, followed by
 * hyperlinks that open other preference pages. createPrefsPanel keeps the newest panel in a static
 * field. commitPrefsChanges saves that panel through saveOptions, which turns the text fields into
 * sizes of at least 1 via parseSize.
 */
package com.mathworks.mde.editor;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.widgets.HyperlinkLabel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;

/**
 * Editor Options/Preferences panel used to customize
 * various tabbing and indenting parameters for the MATLAB Editor.
 */

public class EditorPrefsTabPanel extends MJPanel {
    private static EditorPrefsTabPanel sPrefsPanel = null;

    // Tabbing options
    private final MJTextField fSpacesPerTabInputField;
    private final MJTextField fSpacesPerIndentInputField;
    private final MJCheckBox fChangeTabsToSpaces;
    private final MJCheckBox fEmacsStyleTab;

    /**
     * Loaded once when the class is initialized; the hyperlink listeners read prefs-dialog area
     * names from it when clicked.
     */
    static ResourceBundle sPrefsRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");
    
    public EditorPrefsTabPanel() {
        super();
        setLayout(new MGridLayout(1, 1, 6, 5, 131072));
        ///////////////////////////////////////////////////////////
        // Create the "indents controls" subpanel
        ///////////////////////////////////////////////////////////

        MJPanel indentsPanel = new MJPanel(new GridBagLayout());
        indentsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), EditorApplication.intlString("pref.key.GroupIndents")));
        indentsPanel.setName("Indents");

        // TAB size controls
        MJLabel tabSizeLabel = new MJLabel(EditorApplication.intlString("pref.key.TabSize"));
        tabSizeLabel.setName("TabSizeLabel");
        // The field shows the stored value as text, 3 columns wide; nothing checks the text until
        // saveOptions parses it.
        fSpacesPerTabInputField = new MJTextField(String.valueOf(EditorOptions.getSpacesPerTab()), 3);
        fSpacesPerTabInputField.setName("TabSizeInputField");
        fSpacesPerTabInputField.getAccessibleContext().setAccessibleName(EditorApplication.intlString("pref.key.acc.TabSize"));
        fChangeTabsToSpaces = new MJCheckBox(EditorApplication.intlString("pref.key.Spaces"), EditorOptions.isTabChangedToSpaces());
        fChangeTabsToSpaces.setName("TabSpaceCheckbox");

        // Indentation size controls
        MJLabel indentSizeLabel = new MJLabel(EditorApplication.intlString("pref.key.IndentSize"));
        indentSizeLabel.setName("IndentSizeLabel");
        fSpacesPerIndentInputField = new MJTextField(String.valueOf(EditorOptions.getSpacesPerIndent()), 3);
        fSpacesPerIndentInputField.setName("IndentSizeInputField");
        fSpacesPerIndentInputField.getAccessibleContext().setAccessibleName(EditorApplication.intlString("pref.key.acc.IndentSize"));
        fEmacsStyleTab = new MJCheckBox(EditorApplication.intlString("pref.key.EmacsStyle"), EditorOptions.isEmacsStyleTab());
        fEmacsStyleTab.setName("EmacsStyleTabCheckbox");

        // Set default constraints
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        // Every cell gets 6 pixels left and right and 5 below; the insets are never changed
        // afterwards.
        gbc.insets = new Insets(0, 6, 5, 6);

        // Add controls to tabs panel
        indentsPanel.add(tabSizeLabel, gbc);
        gbc.gridx = 1;
        // Only the field column takes extra width, so labels and checkboxes keep their preferred
        // sizes.
        gbc.weightx = 1;
        indentsPanel.add(fSpacesPerTabInputField, gbc);
        gbc.gridx = 2;
        gbc.weightx = 0;
        indentsPanel.add(fChangeTabsToSpaces, gbc);

        gbc.weightx = 0;
        gbc.gridy = 1;
        gbc.gridx = 0;
        indentsPanel.add(indentSizeLabel, gbc);
        gbc.gridx = 1;
        gbc.weightx = 1;
        indentsPanel.add(fSpacesPerIndentInputField, gbc);
        gbc.weightx = 0;
        gbc.gridx = 2;
        indentsPanel.add(fEmacsStyleTab, gbc);

        add(indentsPanel);

        // Items to provide links to other parts of the preferences.
        HyperlinkLabel.HyperlinkItem[] tabCompletionProp = new HyperlinkLabel.HyperlinkItem[]{
                new HyperlinkLabel.HyperlinkItem(EditorApplication.intlString("pref.key.link.tabcompletion"),
                new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        // Opens the preferences dialog at the keyboard area whose name comes from
                        // the resource bundle.
                        MLPrefsDialogServices.showPrefsDialog(sPrefsRes.getString("area.keyboard"));
                    }
                },
                "TabCompPrefLink", "Link to tab completion preferences.")
        };
        HyperlinkLabel hlTabCompletion = new HyperlinkLabel(EditorApplication.intlString("pref.key.view.message"),
                tabCompletionProp);
        HyperlinkLabel.HyperlinkItem[] editorLanguageProp = new HyperlinkLabel.HyperlinkItem[]{
                new HyperlinkLabel.HyperlinkItem(EditorApplication.intlString("pref.key.link.indent"),
                new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        // The target page is the language subarea of the Editor/Debugger area,
                        // built from two resource strings joined with a dot.
                        MLPrefsDialogServices.showPrefsDialog(sPrefsRes.getString("area.editordebugger")+ "." + sPrefsRes.getString("area.editordebugger.language"));
                    }
                },
                "EditorLangPrefLink", "Link to Editor language preferences.")
        };

        HyperlinkLabel hlEditorLanguage = new HyperlinkLabel(EditorApplication.intlString("pref.key.view.message"),
                editorLanguageProp);

        gbc.gridx = 0;
        gbc.gridy = 2;
        // The link rows span all three columns of the rows above.
        gbc.gridwidth = 3;
        // In standalone mode the tab completion link is left out and the language link moves up
        // into row 2; otherwise it sits in row 3 below the tab completion link.
        if (!EditorApplication.isStandalone()) {
            indentsPanel.add(hlTabCompletion, gbc);
            gbc.gridy = 3;
        }
        indentsPanel.add(hlEditorLanguage, gbc);
    }

    /**
     * Creates the panel with tab preferences for the Editor.
     *
     * @return MJPanel
     */
    public static MJPanel createPrefsPanel() {
        // Each call builds a new panel from the current options and replaces the static reference,
        // so later commits save only the newest panel.
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }
        sPrefsPanel = new EditorPrefsTabPanel();
        sPrefsPanel.setName("EditorPrefsTabPanel");
        return sPrefsPanel;
    }

    /**
     * Saves only when update is true and createPrefsPanel has been called at least once.
     */
    public static void commitPrefsChanges(final boolean update) {
        if (update && sPrefsPanel != null) {
            sPrefsPanel.saveOptions();
        }
    }

    /**
     * Save the controls settings to the preferences.
     */
    private void saveOptions() {
        // Save the tab options.
        EditorOptions.setSpacesPerTab(Math.max(1, parseSize(fSpacesPerTabInputField.getText(), EditorOptions.getSpacesPerTab())));
        // As with the tab size, text such as "0" or "-3" is raised to 1 by Math.max, and
        // unparsable text keeps the stored indent size.
        EditorOptions.setSpacesPerIndent(Math.max(1, parseSize(fSpacesPerIndentInputField.getText(), EditorOptions.getSpacesPerIndent())));
        EditorOptions.setTabChangedToSpaces(fChangeTabsToSpaces.isSelected());
        EditorOptions.setEmacsStyleTab(fEmacsStyleTab.isSelected());
    }

    /**
     * Parses a size field, keeping the current value when the text is not a number.
     */
    private static int parseSize(String text, int current) {
        // Integer.parseInt does not trim, so " 4" falls back to current just like "abc". A value
        // beyond int range such as 99999999999 also throws NumberFormatException and keeps
        // current. Negative text like "-3" parses and is returned unchanged, leaving the caller to
        // clamp it.
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return current;
        }
    }

    /**
     * Returns the help map file and topic id for this panel.
     *
     * @return the map file name and the help topic id
     */
    public static String[] getHelpInfo() {
        // The first element is the help map file for the matlab_env area, the second the topic id
        // for the keyboard prefs page.
        return new String[]{MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_env_editorkeyboard_prefs"};
    }
}
