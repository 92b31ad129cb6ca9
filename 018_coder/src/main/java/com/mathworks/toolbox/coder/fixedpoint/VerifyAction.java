/*
 * Split-button toolstrip action that runs numeric verification on the verification test files and
 * supplies the button's drop-down list. A press first closes any popup this action opened. It then
 * asks for a file when there are none, opens the drop-down when every file is excluded, or hands
 * the files to the controller's testNumerics. The drop-down lists the test files through
 * ToolstripPopupUtils, followed by an options section with logging and overflow-detection
 * checkboxes. The popup list is kept in fList between showPopup and the next press.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayManagers;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.TestFileSelectorPanel;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.TSSplitButton;
import com.mathworks.toolstrip.components.popups.ListActionEvent;
import com.mathworks.toolstrip.components.popups.ListActionListener;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.util.ParameterRunnable;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultListModel;

import org.jetbrains.annotations.Nullable;

public class VerifyAction extends MJAbstractAction implements ActionWithPopupMenu {
    private final FixedPointDataAdapter fData;
    private final FixedPointController fController;
    private final Window fParent;
    private final AnalysisTable fTable;
    private final Runnable fVerifyCleanup;
    /**
     * Must be set through setButton before a press finds every test file excluded, since that case
     * calls doDropDownClick on it.
     */
    private TSSplitButton fButton;
    /**
     * Popup list from the latest showPopup; set to null on each press once the popup is closed.
     */
    private PopupList fList;

    public VerifyAction(final Window parent,
            final FixedPointDataAdapter data,
            final FixedPointController controller,
            final AnalysisTable table, @Nullable final Runnable verifyCleanup) {
        super(expand(data.getConfiguration(), CoderResources.getString("f2f.action.verify")),
                CoderResources.getIcon("run_ts_24.png"));
        fController = controller;
        fParent = parent;
        fData = data;
        fTable = table;
        fVerifyCleanup = verifyCleanup;

        setTip(CoderResources.getString("f2f.action.verify.tooltip"));
        setComponentName("f2f.action.verifyNumerics");
    }

    public void setButton(final TSSplitButton button) {
        fButton = button;
    }

    /**
     * Newlines in str are kept for targets whose key contains "hdl" and become spaces for every
     * other target.
     */
    private static String expand(final Configuration cfg, final String str) {
        if (cfg.getTarget().getKey().contains("hdl")) {
            return str;
        } else {
            return str.replaceAll("\n", " ");
        }
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        ToolstripPopupUtils.closePopup(fList);
        fList = null;
        fTable.hideMissingDesignRangeHint();
        final Set<File> testFiles = fData.getVerificationTestFiles().getFiles();
        final Set<File> excluded = fData.getVerificationTestFiles().getExcludedFiles();
        // The empty check must come first: containsAll on an empty file set is always true, so no
        // files would otherwise open the drop-down.
        if (testFiles.isEmpty()) {
            chooseFileAndRun();
        } else if (excluded.containsAll(testFiles)) {
            // When all test files are excluded, show the popup instead.
            fButton.doDropDownClick();
        } else {
            // Passes a copy of the whole set from getFiles, together with the cleanup runnable,
            // which may be null.
            fController.testNumerics(new ArrayList<File>(testFiles), false, fVerifyCleanup);
        }
    }

    @Override
    public void showPopup(final PopupListener.PopupCallback callback) {
        // Each selectable row maps to a Runnable here, keyed by its ListItem; the list action
        // listener dispatches a selection by looking it up.
        final Map<ListItem, Runnable> actions = new HashMap<ListItem, Runnable>();
        final DefaultListModel model = new DefaultListModel();
        fList = new PopupList();
        fList.setName("f2f.verifyNumerics.popup");
        fList.setListStyle(ListStyle.ICON_TEXT);
        fList.setModel(model);
        fList.addListActionListener(new ListActionListener() {
            @Override
            public void listItemSelected(final ListActionEvent e) {
                actions.get(e.getListItem()).run();
            }
        });

        ToolstripPopupUtils.addMultiSelectTestFileList(fList, fParent, model, fData,
                fData.getVerificationTestFiles(), actions);

        final ListItem title2 = new ListItem("OPTIONS");
        title2.setAttribute(ListItem.TITLE, CoderResources.getString("f2f.options"));
        title2.setAttribute(ListItem.HEADER, true);
        model.addElement(title2);

        final ListItem logIO = new ListItem("logAllValues");
        logIO.setAttribute(ListItem.TITLE, CoderResources.getString("f2f.logIO"));
        logIO.setAttribute(ListItem.HAS_CHECKBOX, true);
        logIO.setAttribute(ListItem.CHECKVALUE_STATE, fData.isVerificationLoggingEnabled());
        model.addElement(logIO);
        actions.put(logIO, new Runnable() {
            @Override public void run() {
                // Flips the stored flag rather than reading the checkbox, then repacks the popup.
                fData.setVerificationLoggingEnabled(!fData.isVerificationLoggingEnabled());
                final OverlayManager manager = OverlayManagers.get(fList);
                if (manager != null) {
                    manager.packOverlay(fList);
                }
            }
        });

        final ListItem overflow = new ListItem("detectOverflows");
        overflow.setAttribute(ListItem.TITLE, CoderResources.getString("f2f.detectOverflows"));
        overflow.setAttribute(ListItem.HAS_CHECKBOX, true);
        overflow.setAttribute(ListItem.CHECKVALUE_STATE, fData.isOverflowDetectionEnabled());
        model.addElement(overflow);
        actions.put(overflow, new Runnable() {
            @Override public void run() {
                fData.setOverflowDetectionEnabled(!fData.isOverflowDetectionEnabled());
                final OverlayManager manager = OverlayManagers.get(fList);
                if (manager != null) {
                    manager.packOverlay(fList);
                }
            }
        });

        callback.show(fList);
        // Multi-select is enabled only after callback.show has displayed the list, and is skipped
        // when no overlay manager is found.
        final OverlayManager manager = OverlayManagers.get(fList);
        if (manager != null) {
            manager.setAllowMultiSelect(fList, true);
        }
    }

    /**
     * Stores the picked file as the default test file, then re-enters actionPerformed with a null
     * event, which that method never reads, so the three cases are checked again.
     */
    private void chooseFileAndRun() {
        TestFileSelectorPanel.browseForTestFile(fParent, fData.getConfiguration(),
                new ParameterRunnable<File>() {
                    @Override
                    public void run(final File file) {
                        fData.setDefaultTestFile(file);
                        actionPerformed(null);
                    }
                });
    }
}
