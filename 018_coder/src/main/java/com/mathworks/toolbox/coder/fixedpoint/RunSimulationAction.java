/*
 * A toolbar action that runs a fixed-point simulation over the configured test files and then
 * calls a continuation. A click goes through tryToRun, which takes one of three paths: it browses
 * for a file when none is configured, opens the button's drop-down when every test file is
 * excluded, or starts the simulation through the controller. showPopup builds that drop-down,
 * which lists the test files plus checkboxes for histogram logging and coverage. The built popup
 * is kept in fList so that the next run can close it.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.coder.app.OutputPane;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.TestFileSelectorPanel;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.TSSplitButton;
import com.mathworks.toolstrip.components.popups.ListActionEvent;
import com.mathworks.toolstrip.components.popups.ListActionListener;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.util.Holder;
import com.mathworks.util.ParameterRunnable;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultListModel;

public class RunSimulationAction
    extends MJAbstractAction
    implements ActionWithPopupMenu
{
    private final Window fParent;
    private final FixedPointController fController;
    private final OutputPane fOutputPane;
    /**
     * Called by run's wrapper once the controller invokes the callback it was given.
     */
    private final Runnable fContinuation;

    /**
     * This is the split button whose drop-down tryToRun opens when all test files are excluded, so
     * setButton must be called before that branch can be reached.
     */
    private TSSplitButton fButton;

    /**
     * Holds the popup built by showPopup, or null after tryToRun closes it. The checkbox toggles
     * read this field when they run, not when they are created.
     */
    private PopupList fList;

    public RunSimulationAction(Window parent,
                               FixedPointController controller,
                               OutputPane outputPane,
                               Runnable continuation)
    {
        super(CoderResources.getString("f2f.action.runSimulation"),
              CoderResources.getIcon("run_simulation.png"));
        fParent = parent;
        fContinuation = continuation;
        fController = controller;
        fOutputPane = outputPane;
        setTip(CoderResources.getString("f2f.action.runSimulation.tooltip"));
        setComponentName("f2f.action.runSimulation");
    }

    public void setButton(TSSplitButton button)
    {
        fButton = button;
    }

    public void actionPerformed(ActionEvent e)
    {
        tryToRun();
    }

    /**
     * Returns true only when a simulation was started, or when a file was picked before the
     * browser returned. With test files {a, b} and excluded {a, b}, the drop-down opens and false
     * is returned; with excluded {a}, the simulation runs and true is returned.
     */
    public boolean tryToRun()
    {
        // preRun comes first, then any open drop-down is closed and forgotten, and only then are
        // the test file sets read.
        fController.preRun();
        ToolstripPopupUtils.closePopup(fList);
        fList = null;
        FixedPointDataAdapter data = fController.getData();
        Set<File> testFiles = data.getSimulationTestFiles().getFiles();
        Set<File> excluded = data.getSimulationTestFiles().getExcludedFiles();
        if (testFiles.isEmpty()) {
            return chooseFileAndRun();
        } else {
            if (excluded.containsAll(testFiles)) {
                fButton.doDropDownClick();
                return false;
            } else {
                run();
                return true;
            }
        }
    }

    /**
     * Wraps the continuation in the callback given to the controller, so the controller decides
     * when, and whether, it runs.
     */
    public void run()
    {
        fController.runSimulation(new Runnable() {
            public void run()
            {
                fContinuation.run();
            }
        });
    }

    /**
     * Each entry's behaviour lives in the actions map, keyed by ListItem: the test file helper
     * fills in its own entries, and the two option checkboxes are added below.
     */
    public void showPopup(PopupListener.PopupCallback callback)
    {
        fList = new PopupList();
        fList.setName("f2f.runSimulation.popup");
        PopupList list = fList;
        DefaultListModel model = new DefaultListModel();
        list.setModel(model);
        list.setListStyle(ListStyle.ICON_TEXT);

        final FixedPointDataAdapter data = fController.getData();
        final Map<ListItem, Runnable> actions  = new HashMap<ListItem, Runnable>();
        ToolstripPopupUtils.addMultiSelectTestFileList(list, fParent, model,
                                                       data,  data.getSimulationTestFiles(),
                                                       actions);

        ListItem header = new ListItem("OPTIONS");
        header.setAttribute(ListItem.TITLE, CoderResources.getString("f2f.options"));
        header.setAttribute(ListItem.HEADER, true);
        model.addElement(header);

        ListItem histogramItem = new ListItem("logHistogramData");
        histogramItem.setAttribute(ListItem.TITLE, CoderResources.getString("f2f.logHistogramData"));
        histogramItem.setAttribute(ListItem.HAS_CHECKBOX, true);
        histogramItem.setAttribute(ListItem.CHECKVALUE_STATE, data.isHistogramLoggingEnabled());
        model.addElement(histogramItem);

        ListItem coverageItem = new ListItem("showCoverage");
        coverageItem.setAttribute(ListItem.TITLE, CoderResources.getString("f2f.showCoverage"));
        coverageItem.setAttribute(ListItem.HAS_CHECKBOX, true);
        coverageItem.setAttribute(ListItem.CHECKVALUE_STATE, data.isCoverageEnabled());
        model.addElement(coverageItem);

        actions.put(histogramItem,
                    new Runnable() {
            public void run()
            {
                // Flips the stored flag, then asks the overlay manager, if one holds the list, to
                // pack it again.
                data.setHistogramLoggingEnabled(!data.isHistogramLoggingEnabled());
                OverlayManager manager = OverlayManagers.get(fList);
                if (manager != null) {
                    manager.packOverlay(fList);
                }
            }
        });

        actions.put(coverageItem,
                    new Runnable() {
                        public void run()
                        {
                            data.setCoverageEnabled(!data.isCoverageEnabled());
                            OverlayManager manager = OverlayManagers.get(fList);
                            if (manager != null) {
                                manager.packOverlay(fList);
                            }
                        }
                    });


        list.addListActionListener(new ListActionListener() {
            public void listItemSelected(final ListActionEvent event)
            {
                // The listener runs whatever Runnable was registered for the chosen item, so every
                // selectable item needs an entry in actions.
                actions.get(event.getListItem()).run();
            }
        });

        callback.show(list);

        // The manager is looked up only after show, and multi-select is enabled only if a manager
        // is found for the list.
        OverlayManager manager = OverlayManagers.get(fList);
        if (manager != null) {
            manager.setAllowMultiSelect(fList, true);
        }
    }

    private boolean chooseFileAndRun()
    {
        // Starts at false, and the cancel callback also sets false, so only a picked file yields
        // true.
        final Holder result = new Holder(false);
        final FixedPointDataAdapter data = fController.getData();
        TestFileSelectorPanel.browseForTestFile(fParent, data.getConfiguration(), new ParameterRunnable<File>() {
            public void run(File selected)
            {
                data.setDefaultTestFile(selected);
                result.set(true);
                // The call is qualified with the outer class because an unqualified run() here
                // would resolve against the anonymous class, whose only run takes a File.
                RunSimulationAction.this.run();
            }
        }, new Runnable() {
            public void run()
            {
                result.set(false);
            }
        });
        // This reflects only callbacks that ran before browseForTestFile returned; if none has run
        // yet, false is returned.
        return (Boolean) result.get();
    }

}
