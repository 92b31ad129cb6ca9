/*
 * Builds the panel for the grid and ruler settings dialog: checkboxes for rulers, guides, grid
 * visibility and snap-to-grid, a grid-size choice from 10 to 200 in steps of 10, and OK and Cancel
 * buttons. Each control change is applied at once by itemStateChanged to both rulers and the
 * layout area's grid, so the layout shows the new settings while the dialog is open. updateState
 * must run before the dialog is used, because it copies the current settings into the saved fields
 * and onto the controls. OK only hides the window, while Cancel hides it, writes back every saved
 * value that differs and then refreshes. The panel also registers as a grid target, so snap
 * changes made elsewhere update its checkbox.
 */
package com.mathworks.toolbox.matlab.guide.gridrulerguide;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWChoice;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWUtils;
import com.mathworks.toolbox.matlab.guide.LayoutArea;
import com.mathworks.toolbox.matlab.guide.ResourceManager;
import com.mathworks.toolbox.matlab.guide.utils.RaggedLayout;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Class GridDialog.
 * This class is the panel for the grid/rulers configuration attribute
 * dialog.  It has controls to manipulate:
 * <ul>
 * <li> grid size.
 * <li> grid visibility.
 * <li> grid snap rules.
 * <li> ruler visibility.
 * </ul>
 */
public final class GridDialog extends MWPanel
                              implements ActionListener,
                                         ItemListener,
                                         LayoutGridTarget
{

    /**
     * Title text from the resource bundle, given to the panel as its component name at the end of
     * the constructor.
     */
    private static final String GRID_DLG_WIND_TITLE = ResourceManager.getString("frame.grid_and_rulers");

    private LayoutArea fLayoutArea;
    private LayoutRuler fHRuler, fVRuler;
    private MWButton fOKButton, fCancelButton;
    private MWCheckbox fShowGridCB, fSnapGridCB, fShowRulersCB, fShowGuidesCB;
    private MWChoice fGridPopup;
    /**
     * These saved fields are filled only by updateState and are read back only by the Cancel
     * branch of actionPerformed; until updateState runs they hold the Java defaults false and 0.
     */
    private boolean fShowRulersState;
    private boolean fShowGridState;
    private boolean fShowGuidesState;
    private int fGridWidthState;
    private boolean fSnapGridState;

    public GridDialog(LayoutArea layoutArea) {
        MWPanel buttonPa, gridPa;
        MWPanel gridSizePa;
        MWLabel gridSizeLabel;
        String s;

        fLayoutArea = layoutArea;
        fHRuler = fLayoutArea.getHRuler();
        fVRuler = fLayoutArea.getVRuler();

        setLayout(new BorderLayout());

        // ButtonPanel widens its preferred width by a quarter, and the buttons are right-aligned
        // inside it.
        buttonPa = new ButtonPanel();
        buttonPa.setLayout(new FlowLayout(FlowLayout.RIGHT));

        s = ResourceManager.getString("button.cancel");
        fCancelButton = new MWButton(s);
        fCancelButton.setName(s);
        fCancelButton.addActionListener(this);
        // actionPerformed tells the buttons apart by these fixed action commands, not by the
        // localized labels.
        fCancelButton.setActionCommand("Cancel");

        s = ResourceManager.getString("button.ok");
        fOKButton = new MWButton(s);
        fOKButton.setName(s);
        fOKButton.addActionListener(this);
        fOKButton.setActionCommand("OK");

        // When the platform appearance is 0, Cancel is placed before OK; any other value puts OK
        // first.
        if (PlatformInfo.getAppearance() == 0) {
            buttonPa.add(fCancelButton);
            buttonPa.add(fOKButton);
        } else {
            buttonPa.add(fOKButton);
            buttonPa.add(fCancelButton);
        }

        add(buttonPa, BorderLayout.SOUTH);


        gridPa = new MWPanel(new RaggedLayout(12));

        s = ResourceManager.getString("checkbox.show_rulers");
        fShowRulersCB = new MWCheckbox(s);
        fShowRulersCB.setName(s);
        fShowRulersCB.addItemListener(this);
        gridPa.add(fShowRulersCB);

        s = ResourceManager.getString("checkbox.show_guides");
        fShowGuidesCB = new MWCheckbox(s);
        fShowGuidesCB.setName(s);
        fShowGuidesCB.addItemListener(this);
        gridPa.add(fShowGuidesCB);

        s = ResourceManager.getString("checkbox.show_grid");
        fShowGridCB = new MWCheckbox(s);
        fShowGridCB.setName(s);
        fShowGridCB.addItemListener(this);
        gridPa.add(fShowGridCB);

        s = ResourceManager.getString("label.grid_size");
        gridSizePa = new MWPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        gridSizeLabel = new MWLabel(s);
        gridSizePa.add(gridSizeLabel);
        fGridPopup = new MWChoice();
        fGridPopup.setName(s);
        // The popup is filled before the select call, because selecting by string needs a matching
        // item to exist.
        buildPopup();
        fGridPopup.select(Integer.toString(fLayoutArea.getGrid().getGridWidth())); // initial selection
        fGridPopup.addItemListener(this);
        gridSizePa.add(fGridPopup);
        gridPa.add(gridSizePa);

        s = ResourceManager.getString("checkbox.snap_to_grid");
        fSnapGridCB = new MWCheckbox(s);
        fSnapGridCB.setName(s);
        fSnapGridCB.addItemListener(this);
        gridPa.add(fSnapGridCB);


        setName(GRID_DLG_WIND_TITLE);
        add(gridPa, BorderLayout.CENTER);

        // After this registration the grid can call snapToGridChanged when its snap setting
        // changes.
        fLayoutArea.getGrid().addLayoutGridTarget(this);
    } // end constructor

    /**
	 *  UpdateState: Update dialog panels.
	 *
	 */
    public void updateState () {
        // Only the horizontal ruler is read, because this class always sets both rulers to the
        // same state and width, so one ruler stands for both.
        fShowRulersState = fHRuler.getRulerState();
        fShowRulersCB.setState(fShowRulersState);
        fShowGridState = fLayoutArea.getGrid().getShowGrid();
        fShowGridCB.setState(fShowGridState);
        fShowGuidesState = fLayoutArea.getGrid().getShowGuides();
        fShowGuidesCB.setState(fShowGuidesState);
        // The width comes from the horizontal ruler; the unnumbered select below turns it into an
        // index, so a width of 30 selects index 30 / 10 - 1 = 2, the "30" item.
        fGridWidthState = fHRuler.getGridWidth();
        // ctrl for val between [10, 200]
        // val[ i ] = 10 * ( i + 1 ); i = {0, 1, 2, ...}
        fGridPopup.select((fGridWidthState / 10) - 1);
        fSnapGridState = fLayoutArea.getGrid().getSnapToGrid();
        fSnapGridCB.setState(fSnapGridState);
    } // end updateState


    private void buildPopup() {
        // Clearing first means a repeated call still leaves exactly the twenty items.
        fGridPopup.removeAll();

        // Item i holds 10 * (i + 1); updateState and itemStateChanged convert between index and
        // width with that formula, so the order and spacing here must stay as listed.
        fGridPopup.add("10");
        fGridPopup.add("20");
        fGridPopup.add("30");
        fGridPopup.add("40");
        fGridPopup.add("50");
        fGridPopup.add("60");
        fGridPopup.add("70");
        fGridPopup.add("80");
        fGridPopup.add("90");
        fGridPopup.add("100");
        fGridPopup.add("110");
        fGridPopup.add("120");
        fGridPopup.add("130");
        fGridPopup.add("140");
        fGridPopup.add("150");
        fGridPopup.add("160");
        fGridPopup.add("170");
        fGridPopup.add("180");
        fGridPopup.add("190");
        fGridPopup.add("200");
    } // end buildPopup


    /**
     * Applies each change as soon as the control changes, before OK or Cancel is pressed; Cancel
     * depends on the snapshot taken by updateState to undo these changes.
     */
    public void itemStateChanged(ItemEvent ie) {
        ItemSelectable source = ie.getItemSelectable();
        int newChoice;
        int gridWidth;

        ie.getStateChange();
        if (source instanceof MWCheckbox) {
            MWCheckbox cb = (MWCheckbox)source;
            if (cb == fShowRulersCB) {
				/* We keep the ruler states equal. */
                fHRuler.setRulerState(fShowRulersCB.getState());
                fVRuler.setRulerState(fShowRulersCB.getState());

                // Ruler visibility is followed by resizeScroller rather than a repaint, the same
                // as on the Cancel path.
                fLayoutArea.resizeScroller();
            }
            else if (cb == fShowGridCB) {
                fLayoutArea.getGrid().setShowGrid(fShowGridCB.getState());
                // repaint(2L) asks AWT to repaint within 2 milliseconds.
                fLayoutArea.repaint(2L);
            }
            else if (cb == fShowGuidesCB) {
                fLayoutArea.getGrid().setShowGuides(fShowGuidesCB.getState());
                fLayoutArea.repaint(2L);
            }
            else if (cb == fSnapGridCB) {
                fLayoutArea.getGrid().setSnapToGrid(fSnapGridCB.getState());
            }
        } // end outer if
        else if (source instanceof MWChoice) {
            newChoice = fGridPopup.getSelectedIndex();
            // Reverses the popup's index formula, so index 4 gives (4 + 1) * 10 = 50.
            gridWidth = (newChoice + 1) * 10;
            // Both rulers and the grid get the same width, which keeps the later read from the
            // horizontal ruler in updateState valid.
            fHRuler.setGridWidth(gridWidth);
            fVRuler.setGridWidth(gridWidth);
            fLayoutArea.getGrid().setGridWidth(gridWidth);
			/* Paint the whole panel. */
            fLayoutArea.repaint(2L);
            fHRuler.repaint(2L);
            fVRuler.repaint(2L);
        } // end outer else if
    } // end itemStateChanged


    public void actionPerformed(ActionEvent ae) {
        String arg = ae.getActionCommand();
        boolean ruler_changed, grid_changed, grid_width_changed;

        // OK needs no further work because itemStateChanged has already applied every change.
        if (arg == "OK") {
            MWUtils.getTopLevelWindow(this).setVisible(false);
        }
        else if (arg == "Cancel") {
            MWUtils.getTopLevelWindow(this).setVisible(false);
            // restore the state saved by updateState
            grid_changed = ruler_changed = grid_width_changed = false;
            // Each setting is written back only when it differs from the snapshot, and the flags
            // record which refresh is needed afterwards.
            if (fShowRulersState != fHRuler.getRulerState()) {
                fHRuler.setRulerState(fShowRulersState);
                fVRuler.setRulerState(fShowRulersState);
                ruler_changed = true;
            }
            if (fShowGridState != fLayoutArea.getGrid().getShowGrid()) {
                fLayoutArea.getGrid().setShowGrid(fShowGridState);
                grid_changed = true;
            }
            if (fShowGuidesState != fLayoutArea.getGrid().getShowGuides()) {
                fLayoutArea.getGrid().setShowGuides(fShowGuidesState);
                grid_changed = true;
            }
            // The width is restored on both rulers and the grid together, keeping the three equal.
            if (fGridWidthState != fHRuler.getGridWidth()) {
                fHRuler.setGridWidth(fGridWidthState);
                fVRuler.setGridWidth(fGridWidthState);
                fLayoutArea.getGrid().setGridWidth(fGridWidthState);
                grid_changed = true;
                grid_width_changed = true;
            }
            if (fSnapGridState != fLayoutArea.getGrid().getSnapToGrid()) {
                fLayoutArea.getGrid().setSnapToGrid(fSnapGridState);
            }
            // When the rulers changed, only resizeScroller runs, and the grid and ruler repaints
            // below are skipped even if grid settings also changed.
            if (ruler_changed) {
                fLayoutArea.resizeScroller();
            }
            else {
                if (grid_changed)
                    fLayoutArea.repaint(2L);
                if (grid_width_changed) {
                    fHRuler.repaint(2L);
                    fVRuler.repaint(2L);
                }
            }
        } // end else if
    } // end actionPerformed


    /**
     * Called by the grid through LayoutGridTarget; it updates only the checkbox and leaves
     * fSnapGridState alone, so Cancel still restores the value saved by updateState.
     */
    public void snapToGridChanged(boolean newSnapToGrid) {
        fSnapGridCB.setState(newSnapToGrid);
    }

    private static class ButtonPanel extends MWPanel {
        public Dimension getPreferredSize() {
            Dimension dim = super.getPreferredSize();
            // The multiplication happens before the integer division, so a preferred width of 201
            // becomes 1005 / 4 = 251.
            dim.width = dim.width * 5/4;
            return dim;
        }
    }

}
