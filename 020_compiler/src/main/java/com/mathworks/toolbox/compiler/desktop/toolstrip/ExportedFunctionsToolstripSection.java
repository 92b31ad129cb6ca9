/*
 * Lets the user edit the exports file set, which is the configuration's "fileset.exports" wrapped
 * in an analyzable fileset, registered with the client's file analysis service and checked by a
 * DeploytoolFilesetValidator. The set is shown in a multi-select list next to Add and Remove
 * buttons. Adding runs a file chooser and passes its result to addFilesThroughUI, which runs on
 * the event dispatch thread. Removing, by button or by the Delete key, passes the selected files
 * to removeFilesFromFileset. When the fileset changes, updateUIWithCurrentData copies the added
 * and removed files into the client's class table.
 */
package com.mathworks.toolbox.compiler.desktop.toolstrip;

import static com.mathworks.toolbox.compiler.CompilerResourceUtils.TSADDENTRY;
import static com.mathworks.toolbox.compiler.CompilerResourceUtils.TSREMOVEENTRY;
import static com.mathworks.toolbox.compiler.CompilerResourceUtils.getString;

import com.mathworks.deployment.model.DefaultAnalyzableFileset;
import com.mathworks.deployment.model.FilesetChangedEvent;
import com.mathworks.deployment.model.FilesetListRenderer;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.FileChooser;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.compiler.desktop.DeploytoolToolstripClient;
import com.mathworks.toolbox.compiler.model.DeploytoolFilesetValidator;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSComponent;
import com.mathworks.toolstrip.components.TSList;
import com.mathworks.toolstrip.components.TSScrollPane;
import com.mathworks.toolstrip.components.VerticalAlignment;
import com.mathworks.toolstrip.sections.ColumnTSComponent;
import com.mathworks.util.NativeJava;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ExportedFunctionsToolstripSection extends AbstractDeploytoolFilesetToolstripSection {

    private TSButton fAddButton;
    private TSButton fRemoveButton;

    /**
     * Built in createTargetSpecificToolstripFileList but not attached there; fDeleteListenerIsSet
     * records whether it is on the list, so repeated add or remove calls do not register it twice.
     */
    private KeyAdapter fDeleteKeyListener;
    private boolean fDeleteListenerIsSet = false;

    public ExportedFunctionsToolstripSection(final DeploytoolToolstripClient client, final Configuration config) {
        super(client, config, "deploytool_exports", getString("toolstrip.exportedfunctions"));

        // The fileset is stored first because the next lines, and setUpToolstripFileList, all read
        // it back through getFileSet().
        setFileSet(new DefaultAnalyzableFileset(this, config.getFileSet("fileset.exports")));
        client.getFileAnalysisService().addAnalyzableFileset(getFileSet());
        getFileSet().setValidator((new DeploytoolFilesetValidator(config, client.getMessageHandler(), false)));
        setUpToolstripFileList();

        addDeleteListener();

        final TSList entryPointList = getEntryPointList();

        final TSScrollPane pane = new TSScrollPane(entryPointList);
        pane.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
        pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // The pane is sized to the watermark text plus 10%, so a 200 px label gives a 220 px pane;
        // the pane keeps its current height.
        final int padWidth = (int) (new JLabel(getEmptyFilesString()).getPreferredSize().width * 1.1);
        pane.setPreferredSize(new Dimension(padWidth, pane.getHeight()));

        fAddButton = new TSButton(TSADDENTRY);
        fAddButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                final File startDirectory = new File(NativeJava.getCurrentDirectory());
                final FileChooser fileChooser = FileChooser.create(//
                    getClient(), BuiltInResources.getString("dialog.title.addfiles"), startDirectory, //
                    getFileSet().getDefinition().allowsDirectories(), //
                    getFileSet().getDefinition().getFilters());

                fileChooser.setMultiSelectionEnabled(true);
                // Only the fileset definition's own filters are offered, and directories only if
                // the definition allows them.
                fileChooser.setAcceptAllFileFilterUsed(false);

                // On cancel this may be null or empty, and addFilesThroughUI ignores both cases.
                final File[] filesList = fileChooser.showOpenDialog();

                addFilesThroughUI(filesList);
            }
        });

        fAddButton.setName("ts.add.button");
        fAddButton.setToolTipText(getString("toolstrip.addexportedfunction.tooltip"));
        fAddButton.setMnemonic('A');

        fRemoveButton = new TSButton(TSREMOVEENTRY);

        fRemoveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeFilesThroughUI();
                fireChangeListeners();
            }
        });

        fRemoveButton.setName("ts.remove.button");
        fRemoveButton.setToolTipText(getString("toolstrip.removeexportedfunction.tooltip"));
        // Remove starts disabled; the list's selection listener enables it once a row is selected.
        fRemoveButton.setEnabled(false);
        fRemoveButton.setMnemonic('R');

        // When the fileset is empty at construction, Remove is disabled and the Delete-key
        // listener is detached.
        if (getFileSet().getCurrentCount() == 0) {
            setUIForEmptyList();
        }

        add(pane);

        add(new ColumnTSComponent(new TSComponent[]{fAddButton, fRemoveButton}).setAlignment(VerticalAlignment.CENTER));
    }

    /**
     * Rows cannot be selected while the fileset is empty.
     */
    protected boolean allowSelection() {
        return getFileSet().isEmpty() ? false : true;
    }

    /**
     * Remove is enabled only when the section is enabled and at least one row is selected;
     * getSelectedIndex returns -1 when nothing is selected.
     */
    public void enableAction(boolean enable) {
        super.enableAction(enable);
        fRemoveButton.setEnabled(enable && getEntryPointList().getSelectedIndex() > -1);
    }

    @Override
    public void setUIForEmptyList(){
        fRemoveButton.setEnabled(false);
        removeDeleteListener();
        getEntryPointList().clearSelection();
    }

    @Override
    public void setUIForNonEmptyList(){
        fRemoveButton.setEnabled(getEntryPointList().getSelectedIndex() != -1);
        addDeleteListener();
    }

    private void removeDeleteListener() {
        if (fDeleteListenerIsSet) {
            getEntryPointList().removeKeyListener(fDeleteKeyListener);
        }
        fDeleteListenerIsSet = false;
    }

    private void addDeleteListener() {
        if (!fDeleteListenerIsSet && (fDeleteKeyListener != null)) {
            getEntryPointList().addKeyListener(fDeleteKeyListener);
        }
        fDeleteListenerIsSet = true;
    }

    public TSButton getButton() {
        return fAddButton;
    }

    /**
     * The list's model reports fileset changes, and the renderer receives the empty-files string.
     * Multiple-interval selection lets Remove act on several files at once.
     */
    protected TSList createTargetSpecificToolstripFileList() {
        final ListModel model = getListModelListeningToChanges();
        final TSList entryPointList = new TSList(model);

        entryPointList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        entryPointList.setName("ts.exports.list");

        entryPointList.setCellRenderer(new FilesetListRenderer(getEmptyFilesString()));

        fDeleteKeyListener = new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    removeFilesThroughUI();
                }
            }
        };

        entryPointList.setToolTipText(getString("details.exportedfunctions"));

        entryPointList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event) {
                fRemoveButton.setEnabled(entryPointList.getSelectedIndex() != -1);
            }
        });

        return entryPointList;
    }

    @Override
    protected String getEmptyFilesString() {
        return getString("details.exportedfunctionswatermark");
    }

    /**
     * Removal happens only when the fileset is non-empty, a row is selected and at least one
     * selected value is non-null.
     */
    private void removeFilesThroughUI() {
        if (!getFileSet().isEmpty() && getEntryPointList().getSelectedIndex() != -1) {
            final List<File> selected = getEntryPointList().getSelectedValuesList();
            if (selected != null && containsNonNullElements(selected)) {
                removeFilesFromFileset(selected);
            }
        }
    }

    /**
     * Stops at the first non-null file. An empty collection, or one holding only nulls, gives
     * false.
     */
    private static boolean containsNonNullElements(Collection<? extends File> files) {
        boolean result = false;
        for (File file : files) {
            if (file != null) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Public entry point that hands the removal to the event dispatch thread, so it can be called
     * from any thread.
     */
    public void removeFiles(final Collection<File> filesToRemove) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                removeFilesFromFileset(filesToRemove);
            }

        });
    }

    /**
     * Nothing happens unless the removal shares at least one file with the fileset: with fileset
     * {a, b}, removing {c} is a no-op, while removing {b, c} passes both files to removeUserInput.
     */
    private void removeFilesFromFileset(final Collection<File> filesToRemove) {
        if (!Collections.disjoint(getFileSet().getFiles(), filesToRemove)) {
            final ArrayList<File> removeList = new ArrayList<File>(filesToRemove);
            
            getFileSet().removeUserInput(removeList);
        }
    }

    @Override
    public void updateUIWithCurrentData(FilesetChangedEvent event) {
        super.updateUIWithCurrentData(event);
        if (event != null) {
            LinkedList<File> files = new LinkedList<File>(event.getFilesRemoved());
            getClient().removeMethodFromClassTable(files, "");
            for (File file : event.getFilesAdded()) {
                getClient().addMethodToClassTable(file, "");
            }
        }
    }
    /**
     * Runs on the event dispatch thread and does nothing for a null or empty array or a null first
     * element. The HashSet drops duplicates, and the client's cancel() runs before the files are
     * added.
     */
    public void addFilesThroughUI(final File[] files) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                if (files != null && files.length > 0 && files[0] != null) {

                    final Set<File> filesToAdd = new HashSet<File>(Arrays.asList(files));
                    getClient().cancel();
                    getFileSet().addUserInput(filesToAdd);
                }
            }
        });
    }
}
