package com.mathworks.toolbox.coder.plugin;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.project.api.WritableConfiguration;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.DeployToolTestUtils;
import com.mathworks.project.impl.DocumentCellRenderer;
import com.mathworks.project.impl.FileChooser;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.FileSetInstance;
import com.mathworks.toolbox.coder.util.ProxyEventDispatcher;
import com.mathworks.toolbox.coder.widgets.WidePopupComboBox;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ReturnRunnable;
import com.mathworks.widgets.ButtonFactory;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComboBoxUI;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * GUI component for the selection of test files. It wraps the
 * combobox containing selectable test file items, an 'Add' button
 * for launching the test file selector dialog and a 'Remove' button
 * for test file removal from test set.
 * <p>
 * Additional contextual buttons can be appended using the provided
 * customization hooks.
 */
public final class TestFileSelectorPanel {
    private final JPanel fPanel;
    private final JComboBox fComboBox;
    private final JButton fAddButton;
    private final JButton fRemoveButton;
    private final Collection<JButton> fContextualButtons;
    private final WritableConfiguration fConfig;
    private final PropertyChangeListener fFileSetListener;
    private final MulticastChangeListener fMulticastChangeListener;
    private final VerificationWidgetStrategy.TestSelector fSelector;
    /**
     * Observer calls go to the proxy, which forwards them to every registered
     * TestFileSelectorChangeObserver.
     */
    private final ProxyEventDispatcher<TestFileSelectorChangeObserver> fChangeMulticaster =
            new ProxyEventDispatcher<TestFileSelectorChangeObserver>( TestFileSelectorChangeObserver.class );

    /**
     * May be null when passed through the four-argument constructor; every use checks first.
     */
    private final Runnable fPack;
    /**
     * Kept so browseAndAddTestFile() runs exactly what the Add button runs.
     */
    private final ReturnRunnable<Boolean> fBrowseAndAddHandler;

    /**
     * Panel-level enabled state; refreshComboBox combines it with whether a file is selected.
     */
    private boolean fEnabled;
    /**
     * Replaced only by rebindFileSet, which moves fFileSetListener from the old set to the new
     * one.
     */
    private FileSetInstance fFileSet;

    /**
     * The Add button is required, while Remove and the contextual buttons may be absent.
     * getPopupWidth is only read by the wide combo box.
     */
    public interface ButtonStrategy {
        @NotNull JButton createAddButton();
        @Nullable JButton createRemoveButton();
        @Nullable Collection<JButton> getContextualButtons();
        JComponent createButtonPanel(final Collection<JButton> buttons);
        @Nullable ComboBoxUI getCustomComboBoxUI();
        boolean isUseWideComboBox();
        int getPopupWidth();
    }

    public interface TestFileSelectorChangeObserver {
        void onFilesAdded(final Set<File> files);
        void onFileRemoved(final File files);
    }

    public TestFileSelectorPanel(final WritableConfiguration config, final boolean inlineUtilityButton) {
        // Uses a no-op pack, so the field is non-null on this path.
        this(config, inlineUtilityButton, new Runnable() { public void run() { /* NOP */ } });
    }

    public TestFileSelectorPanel(final WritableConfiguration config, final boolean inlineUtilityButton, final @Nullable Runnable pack) {
        // Default strategy: Add and Remove buttons, no contextual buttons, default combo UI, no
        // wide popup (so the -1 width is never read).
        this(config, inlineUtilityButton, pack, new ButtonStrategy() {
            public @NotNull JButton createAddButton() {
                return Utilities.createSmallButton(MiscellaneousIcon.ADD_ENTRY.getIcon(),
                                                   CoderResources.getString("verification.testfile.add"));
            }
            public @Nullable JButton createRemoveButton() {
                return Utilities.createSmallButton(MiscellaneousIcon.REMOVE_ENTRY.getIcon(),
                        CoderResources.getString("verification.testfile.remove"));
            }
            public @Nullable Collection<JButton> getContextualButtons() {
                return null;
            }

            public JComponent createButtonPanel(Collection<JButton> buttons) {
                return ButtonFactory.makeComponentUtilityButtonGroup(buttons.toArray(new JButton[buttons.size()]));
            }

            public @Nullable ComboBoxUI getCustomComboBoxUI() {
                return null;
            }

            public boolean isUseWideComboBox() {
                return false;
            }

            public int getPopupWidth() {
                return -1;
            }
        });
    }


    /**
     * Constructs the test file selector widget that can be flexibly inlined in different layout
     * contexts. The buttons/contextual items it contains can also be customized via Strategy.
     * @param config            project context of the widget
     * @param inlineUtilityRow  whether combobox and buttons need to be styled inline - this setting
     *                          directly determines the type of ComboBoxUI. When {@code false}, styling
     *                          will be standalone.
     * @param pack              optional {@code Runnable} for forcing re-layout on the parent
     *                          {@code Component} for the new components of this widget.
     * @param strategy          strategy pattern for flexibly choosing desired buttons and button panel layout
     */
    public TestFileSelectorPanel(WritableConfiguration config, boolean inlineUtilityRow, Runnable pack, ButtonStrategy strategy) {
        fConfig = config;

        // Column 1 holds the growing combo, column 2 is the gap (narrower on Mac), column 3 holds
        // the buttons at preferred width, and column 4 is a trailing 3dlu margin.
        String columnSpecs = "fill:d:grow, " + (PlatformInfo.isMacintosh() ? "1dlu" : "3dlu") + ", fill:d, 3dlu"; //$NON-NLS-1$ //$NON-NLS-2$
        fPanel = new MJPanel(new FormLayout(columnSpecs, "center:d")); //$NON-NLS-1$
        fPack = pack;
        fPanel.setOpaque(false);
        fMulticastChangeListener = new MulticastChangeListener();
        fSelector = createSelector();
        // Must be set before rebindFileSet, whose refreshComboBox reads it.
        fEnabled = true;

        // Retain custom UI only for inline utilities.
        fComboBox = inlineUtilityRow ?
                    (strategy.isUseWideComboBox() ?
                        new InlineWideComboBox(strategy) :
                        new InlineComboBox(strategy)
                    ) :
                    new MJComboBox();

        fComboBox.setRenderer(new DocumentCellRenderer());
        fAddButton = strategy.createAddButton();
        // Runs once per chosen file after it has been added to the set; with several files, the
        // last one ends up selected.
        fBrowseAndAddHandler = configureBrowseButton(fAddButton, fConfig, fAddButton, new ParameterRunnable<File>() {
            public void run(final File parameter) {
                refreshComboBox();
                fComboBox.setSelectedItem(parameter);
                if ( fPack != null ) {
                    fPack.run();
                }
            }
        });
        fRemoveButton = strategy.createRemoveButton();
        if ( fRemoveButton != null ) {
            fRemoveButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // refreshComboBox disables this button when no file is selected, so the prompt
                    // string is normally not what gets cast here.
                    final File currentFile = (File)fComboBox.getSelectedItem();

                    // If it's the default test file then set the default back to null.
                    final File defaultTestFile = fConfig.getParamAsFile("param.DefaultTestFile");
                    // A removed file cannot stay the default test file.
                    if(defaultTestFile != null && defaultTestFile.equals(currentFile)) {
                        fConfig.setParamAsFile("param.DefaultTestFile", null);
                    }

                    if ( currentFile != null ) {
                        // The file-set listener reacts to a "files" change by rebuilding the
                        // combo.
                        fFileSet.remove(Arrays.asList(currentFile));
                        fChangeMulticaster.getProxyDispatcher().onFileRemoved( currentFile );
                    }
                }
            });
        }

        // Copied, with null replaced by an empty list, so setEnabled can always iterate.
        fContextualButtons = strategy.getContextualButtons() != null ?
                             new LinkedList<JButton>(strategy.getContextualButtons()) :
                             Collections.<JButton>emptyList();
        final JComponent buttonArea;
        // Button order in the panel: Add, then Remove if present, then the contextual buttons.
        final Collection<JButton> allButtons = new LinkedList<JButton>(Arrays.asList(fAddButton));
        if ( fRemoveButton != null ) {
            allButtons.add(fRemoveButton);
        }
        allButtons.addAll(fContextualButtons);
        buttonArea = strategy.createButtonPanel(allButtons);

        final CellConstraints cc = new CellConstraints();
        fPanel.add(fComboBox, cc.xy(1, 1));
        fPanel.add(buttonArea, cc.xy(3, 1));

        fFileSetListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent e) {
                // Only changes to the file list matter; other file-set properties are ignored.
                if (e.getPropertyName().equals("files")) {
                    refreshComboBox();
                }
            }
        };

        // Registered before rebindFileSet so the first population already sets the tooltip and
        // notifies listeners.
        addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if(e.getStateChange() == ItemEvent.SELECTED) {
                    setToolTipText(getSelectedFile() != null ? getSelectedFile().getAbsolutePath() : null);
                }
                // Fires for both SELECTED and DESELECTED events, so listeners may hear twice per
                // selection change.
                fMulticastChangeListener.stateChanged(new ChangeEvent(TestFileSelectorPanel.this));
            }
        });

        // Last step, because refreshComboBox needs the combo, buttons and fEnabled in place.
        rebindFileSet();
    }

    public void addTestFileSelectorChangeObserver(final TestFileSelectorChangeObserver observer) {
        fChangeMulticaster.addObserver( observer );
    }

    public void removeTestFileSelectorChangeObserver(final TestFileSelectorChangeObserver observer) {
        fChangeMulticaster.removeObserver( observer );
    }

    /**
     * Detaches from the old set before attaching to the new one, so only one set drives refreshes.
     * Reads the set afresh from the configuration.
     */
    public void rebindFileSet() {
        if(fFileSet != null) {
            fFileSet.removePropertyChangeListener(fFileSetListener);
        }
        fFileSet = Utilities.getTestFileSet(fConfig);
        fFileSet.addPropertyChangeListener(fFileSetListener);
        refreshComboBox();
    }

    /**
     * Adapter exposing this panel as a file-based selector; it has no snippet, so getTestSnippet
     * is always null.
     */
    private VerificationWidgetStrategy.TestSelector createSelector() {
        return new VerificationWidgetStrategy.TestSelector() {

            public boolean isFileBasedSelector() {
                return true;
            }

            public File getTestBenchFile() {
                return getSelectedFile();
            }

            public String getTestSnippet() {
                return null;
            }

            public void addChangeListener(final ChangeListener listener) {
                fMulticastChangeListener.addChangeListener(listener);
            }

            public void removeChangeListener(final ChangeListener listener) {
                fMulticastChangeListener.removeChangeListener(listener);
            }

            public void setEnabled(final boolean state) {
                TestFileSelectorPanel.this.setEnabled(state);
            }

            public Component getComponent() {
                return TestFileSelectorPanel.this.getComponent();
            }

            public void dispose() {
                TestFileSelectorPanel.this.dispose();
            }

            public void setSelectedFile(File file) {
                TestFileSelectorPanel.this.setSelectedFile(file);
            }
        };
    }

    /**
     * Only detaches from the file set; afterwards, file-set changes no longer refresh the combo.
     */
    public void dispose() {
        fFileSet.removePropertyChangeListener(fFileSetListener);
    }

    public void setToolTipText(String tip) {
        fComboBox.setToolTipText(tip);
    }

    /**
     * Component names get the suffixes .combo, .add and .remove.
     */
    public void setQeNamePrefix(String prefix) {
        fComboBox.setName(prefix + ".combo");  //$NON-NLS-1$
        fAddButton.setName(prefix + ".add"); //$NON-NLS-1$
        if ( fRemoveButton != null ) {
            fRemoveButton.setName(prefix + ".remove"); //$NON-NLS-1$
        }
    }

    /**
     * A single String item is the "no test files" prompt, which means no file is selected.
     */
    public File getSelectedFile() {
        if (fComboBox.getItemCount() == 1 && fComboBox.getSelectedItem() instanceof String) {
            return null;
        }
        return (File) fComboBox.getSelectedItem();
    }

    VerificationWidgetStrategy.TestSelector getAsTestSelector() {
        return fSelector;
    }

    public void setSelectedFile(File file) {
        fComboBox.setSelectedItem(file);
    }

    /**
     * A later refreshComboBox may disable the combo and Remove again if no file is selected.
     */
    public void setEnabled(boolean state) {
        fEnabled = state;
        fComboBox.setEnabled(state);
        fAddButton.setEnabled(state);
        if ( fRemoveButton != null ) {
            fRemoveButton.setEnabled(state && getSelectedFile() != null);
        }
        for ( JButton button : fContextualButtons ) {
            button.setEnabled(state);
        }
    }

    public JComponent getComponent() {
        return fPanel;
    }

    public void addItemListener(ItemListener listener) {
        fComboBox.addItemListener(listener);
    }

    /**
     * Rebuilds the items from the file set. When the set is empty, only the prompt string is
     * shown.
     */
    private void refreshComboBox() {
        fComboBox.removeAllItems();
        for (File file : fFileSet.getFiles()) {
            fComboBox.addItem(file);
        }
        if (fComboBox.getItemCount() == 0) {
            fComboBox.addItem(CoderResources.getString("combo.prompt.noTestFiles")); //$NON-NLS-1$
            fComboBox.setEnabled(false);
        } else {
            fComboBox.setEnabled(fEnabled);
        }

        // The controls representing an active selection are enabled only if there is a selected
        // file and the panel as a whole is not disabled (see setEnabled(boolean)).
        final boolean enabled = fEnabled && getSelectedFile() != null;
        fPanel.revalidate();
        fPanel.repaint();
        // This overrides the setEnabled calls above, so the combo ends enabled only when the panel
        // is enabled and a file is selected.
        fComboBox.setEnabled(enabled);

        // The remove button is optional
        if ( fRemoveButton != null ) {
            fRemoveButton.setEnabled(enabled);
        }
    }

    /**
     * No cancel handler on this path.
     */
    public static List<File> browseForTestFile(final Component c, final Configuration config, final ParameterRunnable<File> handler) {
        return browseForTestFile(c, config, handler, null);
    }

    /**
     * Opens a modal file chooser populated with test files that can be filtered and
     * added by the user. Caller is responsible for completing the code to handle files
     * that are chosen, e.g. combo selection of the specific caller, etc.
     * @param c        parent context
     * @param config   project (context) specified in the function call
     * @param onOpen   handler run for each chosen test file
     * @param onCancel handler to run if canceled (if any)
     * @return files selected for consideration after successful return
     */
    public static List<File> browseForTestFile( final Component c,
                                                final Configuration config,
                                                final ParameterRunnable<File> onOpen,
                                                final @Nullable Runnable onCancel) {

        // Configure the file chooser.
        final FileSetInstance testFileSet = Utilities.getTestFileSet(config);
        // Starts in MATLAB's current folder and uses the file set definition's filters.
        final FileChooser chooser = FileChooser.create(c,
                                                       CoderResources.getString("prompt.selectTestFile"),
                                                       new File( MatlabPath.getCWD() ),
                                                       false,
                                                       testFileSet.getDefinition().getFilters());

        // Open the file chooser
        File[] chosenFiles;
        // With simple dialogs switched on, the chooser built above is never shown.
        if (DeployToolTestUtils.isUsingSimpleFileDialogs()) {
            chosenFiles = DeployToolTestUtils.showSimpleFileChooser(true);
        } else {
            chosenFiles = chooser.showOpenDialog();
        }

        // Add the chosen files to the fileset.
        if(chosenFiles != null && chosenFiles.length > 0) {
            // The set drops duplicates for validation and adding, but onOpen and the returned list
            // still use the full array.
            final Set<File> chosenFilesSet = new HashSet<File>(Arrays.asList(chosenFiles));
            // A non-null result is an error message. In that case nothing is added, onOpen is not
            // run, onCancel is not run, and an empty list is returned.
            final String error = testFileSet.validateAdd(chosenFilesSet);
            if (error == null) {
                testFileSet.add(chosenFilesSet);
            } else {
                // Show an error message if the selection is invalid.
                MJOptionPane.showMessageDialog(c,
                                               error,
                                               BuiltInResources.getString("error.addfiles.title"), //$NON-NLS-1$
                                               MJOptionPane.ERROR_MESSAGE);
                return Collections.emptyList();
            }
            // onOpen runs after the add, so handlers see the files already in the set.
            for ( File file : chosenFiles ) {
                onOpen.run( file );
            }
            return Arrays.asList(chosenFiles);
        } else if ( onCancel != null ) {
            onCancel.run();
        }

        // Canceled, do not propagate changes
        return Collections.emptyList();
    }

    /**
     * Returns true when files were added. Observers get them in chooser order, with duplicates
     * dropped.
     */
    private @NotNull ReturnRunnable<Boolean> configureBrowseButton(final Component c, final WritableConfiguration config, JButton browseButton, final ParameterRunnable<File> onSelection) {
        final ReturnRunnable<Boolean> action = new ReturnRunnable<Boolean>() {
            public Boolean run() {
                final Collection<File> files = browseForTestFile(c, (Configuration) config, onSelection);
                if ( !files.isEmpty() ) {
                    fChangeMulticaster.getProxyDispatcher().onFilesAdded( new LinkedHashSet<File>(files) );
                    return true;
                } else {
                    return false;
                }
            }
        };
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The Boolean result is ignored for button clicks.
                action.run();
            }
        });
        return action;
    }

    /**
     * Same action as clicking Add; true if any files were added.
     */
    public boolean browseAndAddTestFile() {
        return fBrowseAndAddHandler.run();
    }

    private static class InlineComboBox extends MJComboBox {
        private final ButtonStrategy fButtonStrategy;
        InlineComboBox(final ButtonStrategy buttonStrategy ) {
            fButtonStrategy = buttonStrategy;
            updateUI();
        }

        @Override
        public Dimension getPreferredSize() {

            // Shrink the preferred size to allow the buttons to remain fixed in size instead of adjusting
            // when the size of the combo-box field (based on currently selected item) is changing.
            return new Dimension(10, (int)super.getPreferredSize().getHeight());
        }

        @Override
        public Dimension getMinimumSize() {
            // A zero minimum width lets the layout shrink the combo while keeping its natural
            // height.
            return new Dimension(0, (int)super.getMinimumSize().getHeight());
        }

        public void updateUI() {
            // fButtonStrategy is still null while the superclass constructor runs, so that call
            // falls back to the default UI.
            if ( fButtonStrategy != null ) {
                final ComboBoxUI customComboBoxUI = fButtonStrategy.getCustomComboBoxUI();
                if ( customComboBoxUI != null ) {
                    setUI(customComboBoxUI);
                } else {
                    super.updateUI();
                }
            } else {
                super.updateUI();
            }
        }
    }

    /**
     * Combo-box customized to display extremely wide popup without
     * interfering in the inline layout / usage of its preferred and
     * minimum size as compactly visible field.
     */
    private static class InlineWideComboBox extends WidePopupComboBox {
        private final ButtonStrategy fButtonStrategy;

        InlineWideComboBox(final ButtonStrategy buttonStrategy ) {
            // Precondition: this class is only built for strategies that asked for a wide combo.
            assert ( buttonStrategy.isUseWideComboBox() );
            fButtonStrategy = buttonStrategy;
            // Called again because any updateUI during superclass construction saw a null
            // fButtonStrategy and installed the default UI.
            updateUI();
        }

        @Override
        protected int getMaximumItemWidth() {
            // The popup width comes from the strategy, independent of the field's compact size.
            return fButtonStrategy.getPopupWidth();
        }

        @Override
        public Dimension getPreferredSize() {

            // Shrink the preferred size to allow the buttons to remain fixed in size instead of adjusting
            // when the size of the combo-box field (based on currently selected item) is changing.
            return new Dimension(10, (int)super.getPreferredSize().getHeight());
        }

        @Override
        public Dimension getMinimumSize() {
            return new Dimension(0, (int)super.getMinimumSize().getHeight());
        }

        public void updateUI() {
            final ComboBoxUI ui = fButtonStrategy != null ? fButtonStrategy.getCustomComboBoxUI() : null;
            if ( ui != null ) {
                setUI(ui);
            } else {
                super.updateUI();
            }
        }
    }
}
