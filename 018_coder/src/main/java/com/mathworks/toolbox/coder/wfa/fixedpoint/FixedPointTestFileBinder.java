package com.mathworks.toolbox.coder.wfa.fixedpoint;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.Sizes;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointDataAdapter;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.TestFileSelectorPanel;
import com.mathworks.toolbox.coder.wfa.core.CommandHistoryModel;
import com.mathworks.toolbox.coder.wfa.core.ListEntryButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComboBoxUI;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps test-file selector panels in step with the fixed-point data adapter. It tracks which files
 * were added explicitly, so that syncing from the snippets never removes them.
 */
public final class FixedPointTestFileBinder {
    private final BindingContext fBindingContext;
    private final Collection<TestFileSelectorPanel> fRegisteredSelectors;
    private final Set<File> fExplicitFiles;
    
    /**
     * Bound straight to an adapter there is no command history, so refreshFromSnippets does
     * nothing for this binder.
     */
    public FixedPointTestFileBinder(@NotNull final FixedPointDataAdapter dataAdapter) {
        this(new BindingContext() {
            @Override
            public @NotNull Configuration getConfiguration() {
                return dataAdapter.getConfiguration();
            }

            @Override
            public @Nullable CommandHistoryModel getCommandHistory() {
                // No command history when bound directly to a data adapter.
                return null;
            }

            @Override
            public @NotNull FixedPointDataAdapter getDataAdapter() {
                return dataAdapter;
            }

            @Override
            public @NotNull Set<File> getEntryPointFiles() {
                return dataAdapter.getEntryPoints();
            }
        });
    }
    
    /**
     * Here the adapter is looked up from the installed facet on every call. It is null while
     * FixedPointAppFacet is not installed, and every caller of getDataAdapter checks for that.
     */
    FixedPointTestFileBinder(@NotNull final CoderApp app) {
        this(new BindingContext() {
            @Override
            public @NotNull Configuration getConfiguration() {
                return app.getModel().getConfiguration();
            }

            @Override
            public @Nullable CommandHistoryModel getCommandHistory() {
                return app.getModel().getTestSnippets();
            }

            @Override
            public @Nullable FixedPointDataAdapter getDataAdapter() {
                FixedPointAppFacet facet = app.getModel().getInstalledFacet(FixedPointAppFacet.class);
                return facet != null ? facet.getDataAdapter() : null;
            }

            @Override
            public @NotNull Set<File> getEntryPointFiles() {
                return app.getModel().getEntryPointFiles();
            }
        });
        
        // Rebind the file set if the primary artifact changes.
        app.getModel().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                // On a "generic-artifact" change, every selector created by this binder rebinds
                // its file set.
                if (event.getPropertyName().equals("generic-artifact")) {
                    for (TestFileSelectorPanel panel: fRegisteredSelectors) {
                        panel.rebindFileSet();
                    }
                }
            }
        });
    }
    
    private FixedPointTestFileBinder(@NotNull BindingContext bindingContext) {
        fBindingContext = bindingContext;
        
        // Set of files that should not be removed even if removed from the file set.
        fExplicitFiles = new HashSet<File>();
        
        // Selectors created by this binder.
        fRegisteredSelectors = new LinkedList<TestFileSelectorPanel>();
        
        // Test files already in the adapter count as explicit, so the first refreshFromSnippets
        // keeps them. With no adapter at this point the explicit set starts empty.
        initFromFileSet();
    }
    
    /**
     * Initializes the set by adding all test files already stored in the backing adapter.
     */
    private void initFromFileSet() {
        fExplicitFiles.clear();
        if (getDataAdapter() != null) {
            fExplicitFiles.addAll(getDataAdapter().getTestFiles());
        }
    }
    
    /**
     * Creates a selector widget that can be dynamically added and removed from the UI.
     * 
     * @param name the text of the run button
     * @param description the tooltip of the run button
     * @param sim whether the selector shows simulation rather than verification test files
     * @param actionRunnable the action of the run button, or {@code null} for no run button
     * @return the selector
     */
    public TestFileSelectorPanel createFileSelectorWidget(String name,
            String description,
            final boolean sim,
            @Nullable final Runnable actionRunnable) {
        
        List<JButton> buttons;
        // A run button is added only when an action is given; otherwise the selector has no
        // contextual buttons.
        if (actionRunnable != null) {
            final JButton runButton = new ListEntryButton(ListEntryButton.ButtonType.RUN, name, description);
            runButton.setName("wfa.f2f.fileSelector.run");
            runButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    actionRunnable.run();
                }
            });
            buttons = Collections.singletonList(runButton);
        } else {
            buttons = Collections.emptyList();
        }
        
        TestFileSelectorPanel testFileSelectorPanel = new TestFileSelectorPanel(
                fBindingContext.getConfiguration(), true, null,
                
                // The button strategy overrides several aspects of the generic file selector.
                new TestFileSelectorPanel.ButtonStrategy() {
                    
                    /** Backing popup to calculate the appropriate width to display around. */
                    private FileListPopupUI fDelegate;
                    
                    @Override
                    public @NotNull JButton createAddButton() {
                        return new ListEntryButton(ListEntryButton.ButtonType.ADD, null,
                                CoderResources.getString("wfa.fixedpoint.tooltip.addTestBench"));
                    }

                    @Override
                    public @Nullable JButton createRemoveButton() {
                        // No remove button is created; onFileRemoved below still keeps the
                        // explicit set in step when a file is removed.
                        return null;
                    }

                    @Override
                    public @Nullable Collection<JButton> getContextualButtons() {
                        return buttons;
                    }

                    @Override
                    public @Nullable ComboBoxUI getCustomComboBoxUI() {
                        // If the adapter is null, use the default file list.
                        if (getDataAdapter() != null) {
                            
                            // Use a custom combo box to match test file selection styles
                            // across pages.
                            fDelegate = new FileListPopupUI(sim ?
                                    getDataAdapter().getSimulationTestFiles() : 
                                    getDataAdapter().getVerificationTestFiles(),
                                    getDataAdapter());
                            return fDelegate;
                            
                        } else {
                            return null;
                        }
                    }

                    @Override
                    public JComponent createButtonPanel(Collection<JButton> extraButtons) {
                        FormLayout layout = new FormLayout("", "center:d:grow");
                        JComponent buttonPanel = new MJPanel(layout);
                        buttonPanel.setOpaque(false);
                        ColumnSpec buttonColSpec = new ColumnSpec(Sizes.DEFAULT);
                        ColumnSpec buttonGapColSpec = new ColumnSpec(Sizes.dluX(3));
                        CellConstraints cc = new CellConstraints();
                        // A 3-dlu gap column goes between buttons but not after the last one. Two
                        // buttons give three columns (button, gap, button); no buttons give a
                        // panel with no columns.
                        for (Iterator<JButton> iter = extraButtons.iterator(); iter.hasNext(); ) {
                            layout.appendColumn(buttonColSpec);
                            // Right after appendColumn, the column count is the index of the
                            // column just added, so each button lands in its own column.
                            buttonPanel.add(iter.next(), cc.xy(layout.getColumnCount(), 1));
                            if (iter.hasNext()) {
                                layout.appendColumn(buttonGapColSpec);
                            }
                        }
                        return buttonPanel;
                    }

                    @Override
                    public boolean isUseWideComboBox() {
                        return true;
                    }

                    @Override
                    public int getPopupWidth() {
                        // Stays 0 until getCustomComboBoxUI has built a delegate, and always when
                        // there is no adapter.
                        return fDelegate != null ? fDelegate.getMaximumItemWidth() : 0;
                    }
                });
        fRegisteredSelectors.add(testFileSelectorPanel);
        
        // Respond to a few actions:
        // Add - these should be explicit
        // Remove - this should remove the files from the explicit set.
        testFileSelectorPanel.addTestFileSelectorChangeObserver(new TestFileSelectorPanel.TestFileSelectorChangeObserver() {
            @Override
            public void onFilesAdded(Set<File> set) {
                fExplicitFiles.addAll(set);
            }

            @Override
            public void onFileRemoved(File file) {
                fExplicitFiles.remove(file);
            }
        });
        testFileSelectorPanel.setQeNamePrefix("wfa.f2f.fileSelector");
        return testFileSelectorPanel;
    }
    
    /**
     * Synchronizes the data adapter's test files with the snippets. Snippet files that are not
     * entry points are added, and test files that are neither in the snippets nor explicitly
     * added are removed.
     */
    public void refreshFromSnippets() {
        
        // To refresh, we just want to synchronize the snippets with the fixed point test
        // harness by adding any new files from the snippets and removing any old ones.
        if (fBindingContext.getCommandHistory() != null && getDataAdapter() != null) {
            // Each snippet file is removed from fileSet below, so after the loop fileSet holds
            // only files the snippets no longer list.
            Set<File> fileSet = getDataAdapter().getTestFiles();

            // Entry points of the app are excluded so that they aren't added as test files.
            Set<File> excludedFiles = fBindingContext.getEntryPointFiles();
            
            // Add all files from the test snippet set.
            for (File file: fBindingContext.getCommandHistory().getTestFiles()) {
                // Only add to the data adapter if it isn't an entry point.
                if (!excludedFiles.contains(file)) {
                    // Entry-point files are skipped here but are still taken out of fileSet, so
                    // they are never removed below either.
                    getDataAdapter().addTestFile(file);
                }
                fileSet.remove(file);
            }

            // Remove all files in the file set that aren't also explicitly set by the user.
            for (File file: fileSet) {
                // Explicitly added files are kept even when absent from the snippets.
                if (!fExplicitFiles.contains(file)) {
                    getDataAdapter().removeTestFile(file);
                }
            }
            
        }
    }
    
    /**
     * Returns the list associated with the adapter. There are no guarantees made about the
     * state that is returned. If you intend to modify the set or add files, use the backing
     * datasource.
     * 
     * @return the current file set
     */
    public List<File> getTestFiles() {
        // Null when there is no adapter; otherwise a new list built from the adapter's test files.
        return getDataAdapter() != null ? new ArrayList<File>(getDataAdapter().getTestFiles()) : null;
    }
    
    /** Whether the adapter holds any test file. */
    public boolean hasTestFiles() {
        List<File> files = getTestFiles();
        return files != null && !files.isEmpty();
    }

    /**
     * Returns the simulation list associated with the adapter. There are no guarantees made about
     * the state that is returned. If you intend to modify the set or add files, use the backing
     * datasource.
     * 
     * @return the current file set
     */
    public Collection<File> getSimulationTestFiles() {
        // Null when there is no adapter.
        return getDataAdapter() != null ? getDataAdapter().getSimulationTestFiles().getFiles() : null;
    }
    
    /**
     * Returns the verification list associated with the adapter. There are no guarantees made
     * about the state that is returned. If you intend to modify the set or add files, use the
     * backing datasource.
     * 
     * @return the current file set
     */
    public Collection<File> getVerificationTestFiles() {
        // Null when there is no adapter.
        return getDataAdapter() != null ? getDataAdapter().getVerificationTestFiles().getFiles() : null;
    }
    
    private @Nullable FixedPointDataAdapter getDataAdapter() {
        return fBindingContext.getDataAdapter();
    }
    
    /**
     * Hides whether the binder is backed by a bare data adapter or by the app model.
     */
    private static interface BindingContext {
        @NotNull Configuration getConfiguration();
        @Nullable CommandHistoryModel getCommandHistory();
        @Nullable FixedPointDataAdapter getDataAdapter();
        @NotNull Set<File> getEntryPointFiles();
    }
}
