/*
 * Builds a panel with a label from the widget resource bundle above a file combo box that holds a
 * restore-defaults button. The panel is laid out once in the constructor with JGoodies Forms and
 * getPanel returns that same panel.
 */
package com.mathworks.widgets;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.util.ResourceBundle;

import javax.swing.JPanel;

public class SettingsChooser {
    private final FileComboBox fComboBox;
    private final JPanel fPanel;
    /**
     * Loaded when the class initializes, so a missing bundle fails then and a missing label key
     * fails when a panel is built.
     */
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.widgets.resources.RES_Widgets");

    public SettingsChooser(FileComboBox comboBox, MJAbstractAction restoreAction) {
        this.fComboBox = comboBox;
        this.fPanel = this.layoutPanel(restoreAction);
    }

    public JPanel getPanel() {
        return this.fPanel;
    }

    private JPanel layoutPanel(MJAbstractAction restoreAction) {
        // One column at preferred width; rows are the label, a 4 dialog-unit gap, and the combo
        // box.
        PanelBuilder builder = new PanelBuilder(new FormLayout("p", "p, 4dlu, p"), new MJPanel());
        CellConstraints cc = new CellConstraints();
        builder.add(new MJLabel(sRes.getString("label.activeSettings")), cc.xy(1, 1));
        MJButton button = new MJButton(restoreAction);
        button.setName("RestoreDefaultsButton");
        this.fComboBox.addToPanel(button);
        builder.add(this.fComboBox.getComponent(), cc.xy(1, 3));
        return builder.getPanel();
    }
}
