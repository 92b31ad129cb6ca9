/*
 * Wraps a given file combo box in a panel with a label above it, after attaching the supplied
 * popup-menu customizer to the box. The panel is built once in the constructor and getPanel
 * returns that same instance.
 */
package com.mathworks.widgets;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import javax.swing.JPanel;

public class SettingsChooser {

    private final JPanel fPanel;
    private final FileComboBox fComboBox;

    public SettingsChooser(FileComboBox comboBox,
                           PopupMenuCustomizer customizer) {
        fComboBox = comboBox;
        fComboBox.setOptionalPopupMenuCustomizer(customizer);
        fPanel = layoutPanel();
    }

    public JPanel getPanel() {
        return fPanel;
    }

    private JPanel layoutPanel() {
        // One growing column; the rows are label, a 4dlu gap, then the combo box, so the
        // components are placed in rows 1 and 3.
        PanelBuilder builder = new PanelBuilder(new FormLayout("fill:p:grow", "p, 4dlu, p"), new MJPanel());
        CellConstraints cc = new CellConstraints();
        builder.add(new MJLabel(WidgetUtils.lookup("label.activeSettings")), cc.xy(1, 1));
        builder.add(fComboBox.getComponent(), cc.xy(1, 3));
        return builder.getPanel();
    }
}
