package com.mathworks.toolbox.bioinfo.jmol;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The viewer's controls: the model to show, and the unit cell and secondary structure on or off.
 * A change runs the matching script in the viewer and tells the engine through the show callback.
 */
public class MVControlPanel extends MJPanel implements ActionListener {

    static final int UNITCELL = 0;
    static final int STRUCTURE = 1;
    private static final String[] SHOW_SCRIPTS = {"unitcell", "cartoon"};

    private final MolViewerPanel fViewerPanel;
    private final MJComboBox fModelList = new MJComboBox();
    private final MJCheckBox[] fShowBoxes = new MJCheckBox[SHOW_SCRIPTS.length];
    private boolean fUpdating = false;

    public MVControlPanel(MolViewerPanel viewerPanel) {
        fViewerPanel = viewerPanel;
        setLayout(new FlowLayout(FlowLayout.LEFT));
        add(new MJLabel(MolViewerPanel.getResourceString("Model.label")));
        fModelList.setName("ModelList");
        fModelList.addActionListener(this);
        add(fModelList);
        for (int i = 0; i < fShowBoxes.length; i++) {
            fShowBoxes[i] = new MJCheckBox(MolViewerPanel.getResourceString("Show." + i));
            fShowBoxes[i].setName("Show." + i);
            fShowBoxes[i].addActionListener(this);
            add(fShowBoxes[i]);
        }
    }

    /** Lists "All" and then each model of the loaded set. */
    void createModelList(int modelCount) {
        fUpdating = true;
        fModelList.removeAllItems();
        fModelList.addItem(MolViewerPanel.getResourceString("Model.all"));
        for (int i = 0; i < modelCount; i++) {
            fModelList.addItem(fViewerPanel.getModelNumberAt(i) + " " + fViewerPanel.getModelNameAt(i));
        }
        fUpdating = false;
    }

    /** Unchecks the show boxes: a newly loaded set shows neither. */
    void initControls() {
        for (MJCheckBox box : fShowBoxes) {
            box.setSelected(false);
        }
    }

    void selectAllModel() {
        if (fModelList.getItemCount() > 0) {
            fModelList.setSelectedIndex(0);
        }
    }

    void setUnitCellEnable(boolean enable) {
        fShowBoxes[UNITCELL].setEnabled(enable);
    }

    void setStrucureEnable(boolean enable) {
        fShowBoxes[STRUCTURE].setEnabled(enable);
    }

    /** Sets a show box as the engine asks, without running its script again. */
    void setShowCheckBox(int type, boolean on) {
        fShowBoxes[type].setSelected(on);
    }

    void cleanup() {
        fModelList.removeActionListener(this);
        for (MJCheckBox box : fShowBoxes) {
            box.removeActionListener(this);
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == fModelList) {
            int index = fModelList.getSelectedIndex();
            if (fUpdating || index < 0) {
                return;
            }
            fViewerPanel.evalMVScript(index == 0 ? "frame all"
                    : "frame " + fViewerPanel.getModelNumberAt(index - 1));
            return;
        }
        for (int i = 0; i < fShowBoxes.length; i++) {
            if (e.getSource() == fShowBoxes[i]) {
                boolean on = fShowBoxes[i].isSelected();
                fViewerPanel.evalMVScript(SHOW_SCRIPTS[i] + (on ? " on" : " off"));
                fViewerPanel.fireShowCallback(i, on);
            }
        }
    }
}
