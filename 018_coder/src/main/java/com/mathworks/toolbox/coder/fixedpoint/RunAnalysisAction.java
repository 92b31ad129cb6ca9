package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.coder.app.OutputPane;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.wfa.fixedpoint.AnalysisPanel;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.TSSplitButton;
import com.mathworks.toolstrip.components.popups.PopupList;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Set;

import javax.swing.JComponent;

/**
 * By default RunAnalysisAction is a split button that tries to run
 * the embedded analysis panel when the button back is clicked. Which action
 * to perform (design vs simulate) is driven from the analysis panel.
 *
 * When the arrow region is clicked a pop up appears with the embedded
 * analysis panel.
 */
final class RunAnalysisAction extends MJAbstractAction implements ActionWithPopupMenu {

    private final AnalysisPanel fAnalysisPanel;
    private final Window fParent;
    private final FixedPointController fController;
    private final OutputPane fOutputPane;
    private TSSplitButton fButton;
    private PopupList fList;

    RunAnalysisAction(Window parent,
                             FixedPointController controller,
                             OutputPane outputPane,
                             AnalysisPanel analysisPanel) {
        super(CoderResources.getString("wfa.fixedpoint.analyze"),
                CoderResources.getIcon("run_simulation.png"));

        fParent = parent;
        fController = controller;
        fOutputPane = outputPane;
        fAnalysisPanel = analysisPanel;

        setTip(CoderResources.getString("wfa.fixedpoint.button.analyze"));
        setComponentName("f2f.action.runAnalysis");
    }

    public void setButton(TSSplitButton button) {
        fButton = button;
    }

    public void actionPerformed(ActionEvent e) {
        analyze();
    }

    /**
     * Simulation first checks that a test bench is available. Other modes run the panel directly.
     */
    public void analyze() {

        if (fAnalysisPanel.getAnalysisMode().isSimulate()) {
            checkTestBenchesAndAnalyze();
        } else {
            fAnalysisPanel.analyze();
        }
    }

    /**
     * Returns true only if analysis was started.
     */
    private boolean checkTestBenchesAndAnalyze() {
        // Close any popup list left open
        ToolstripPopupUtils.closePopup(fList);
        fList = null;

        final FixedPointDataAdapter data = fController.getData();
        Set files = data.getSimulationTestFiles().getFiles();
        Set excludedFiles = data.getSimulationTestFiles().getExcludedFiles();

        // If the test bench list is completely empty just open the file browser
        if (files.isEmpty()) {
            // Analysis runs only if the user actually added a file in the browser.
            boolean browseAndAddTestFile = fAnalysisPanel.getTestFileSelectorPanel().browseAndAddTestFile();
            if (browseAndAddTestFile) {
                fAnalysisPanel.analyze();
            }
            return browseAndAddTestFile;
        }

        // Nothing selected. Open the pop up.
        if (excludedFiles.containsAll(files)) {
            // Opens the drop-down so the user can include a test bench. setButton must have been
            // called before this point.
            fButton.doDropDownClick();
            return false;
        }

        fAnalysisPanel.analyze();
        return true;
    }

    /**
     * Hosts the analysis panel inside a padded panel as the split button's popup.
     */
    public void showPopup(PopupListener.PopupCallback callback) {
        JComponent popup = new MJPanel(new BorderLayout());
        popup.setBorder(GuiUtils.createEmptyScaledBorder(4,2,2,2));
        popup.add(fAnalysisPanel.getComponent());

        // swallow all mouse events on the pop up once its opened
        OpaqueMouseListener opaqueListener = new OpaqueMouseListener();
        popup.addMouseListener(opaqueListener);
        popup.addMouseMotionListener(opaqueListener);
        popup.addMouseWheelListener(opaqueListener);
        callback.show(popup);
    }

    /**
     * Consumes every mouse event it is given, so clicks inside the popup stop there.
     */
    private static class OpaqueMouseListener extends MouseAdapter {
        public void mouseClicked(MouseEvent e) { e.consume(); }
        public void mousePressed(MouseEvent e) { mouseClicked(e); }
        public void mouseReleased(MouseEvent e) { mouseClicked(e); }
        public void mouseEntered(MouseEvent e) { mouseClicked(e); }
        public void mouseExited(MouseEvent e) { mouseClicked(e); }
        public void mouseWheelMoved(MouseWheelEvent e) { mouseClicked(e); }
        public void mouseDragged(MouseEvent e) { mouseClicked(e); }
        public void mouseMoved(MouseEvent e) { mouseClicked(e); }
    }

}
