/*
 * Builds a Swing preferences panel for code-analysis messages: an editor enable checkbox with an
 * underlining combo, a configuration-file chooser, a checkbox tree of messages grouped by a
 * selectable sorter, and optional category checkboxes. The static singleton set by
 * createPrefsPanel is the instance that commitPrefsChanges and validatePrefsPanel act on, so
 * createPrefsPanel must run before either. User edits flow from the tree and category checkboxes
 * into the MLintPrefsHelper's current configuration. refresh and refreshModifiedAndReadOnly then
 * push that state back into the title, the tree's read-only flag and the restore button. Switching
 * files goes through the FileComboBox callback, which can ask to save pending edits before
 * loading; committing writes the file list and, optionally, editor prefs and the selected file.
 */
package com.mathworks.mlwidgets.prefs;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.ComboBoxItem;
import com.mathworks.mwswing.FilePatternFilter;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.TreeUtils;
import com.mathworks.mwswing.checkboxtree.CheckBoxTree;
import com.mathworks.mwswing.checkboxtree.CheckBoxTreeListener;
import com.mathworks.mwswing.checkboxtree.DefaultCheckBoxNode;
import com.mathworks.mwswing.checkboxtree.SelectionState;
import com.mathworks.services.Prefs;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;
import com.mathworks.widgets.FileComboBox;
import com.mathworks.widgets.SettingsChooser;
import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.mcode.MLint;
import com.mathworks.widgets.text.mcode.MLintConfiguration;
import com.mathworks.widgets.text.mcode.MLintPrefsUtils;
import com.mathworks.widgets.text.mcode.MLintUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * This class builds the M-Lint preferences panel.  To retrieve user changes,
 * <CODE>commitPrefsChanges</CODE> should be called.
 */
@SuppressWarnings("nls")
public class MLintPrefsPanel extends MJPanel {

    /**
     * Replaced on every createPrefsPanel call; the static commit and validate methods dereference
     * it, so they act on the most recently created panel.
     */
    private static MLintPrefsPanel singleton;
    private static final int VGAP = 5;          // spacing between components vertically
    private static final int HGAP = 6;          // spacing between components horizontally
    private static final int LARGE_VGAP = 20;   // larger than usual spacing between components vertically
    /**
     * Computed once at class load from look-and-feel values: icon width plus left and right
     * margins plus the icon-to-text gap. It is used as an indent so the underlining label lines up
     * with the checkbox text above it.
     */
    private static final int CHECKBOX_WIDTH = UIManager.getIcon("CheckBox.icon").getIconWidth() + //$NON-NLS-1$
            UIManager.getInsets("CheckBox.margin").left + UIManager.getInsets("CheckBox.margin").right + UIManager.getInt("CheckBox.textIconGap"); //$NON-NLS-1$ //$NON-NLS-2$
    private final CheckBoxTree fTree;
    private final FileComboBox fConfigurationCombo;
    private final MJCheckBox fEnableInEditor;
    private final MJComboBox fUnderlining;
    private final MLintPrefsHelper fHelper;
    private final MJLabel fTreeTitle;
    /**
     * This field and fEmlCheckBox stay null when their build method declines to create them, so
     * every later use checks for null first.
     */
    private final JCheckBox fDeploymentCheckBox;
    private final JCheckBox fEmlCheckBox;
    private final MJAbstractAction fRestoreDefaults;
    /**
     * Not final because buildTreePanel and buildSortByPanel assign this field and fGroupByCombo
     * while the constructor runs, rather than the constructor assigning them directly.
     */
    private MJScrollPane fScrollPane;
    private MJComboBox fGroupByCombo;

    /** Checkbox tree cell renderer that sets the correct severity color. */
    private static class SeverityCellRenderer extends DefaultTreeCellRenderer {
        /**
         * One icon instance is shared by every cell; it is recolored just before the component is
         * returned, and that component is painted before the next cell is rendered.
         */
        private final SeverityIcon fIcon = new SeverityIcon();

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
            // Only nodes holding a message definition get a colored square matching their
            // severity; category and other nodes get no icon.
            if (node.getUserObject() instanceof MLint.MessageDefinition) {
                int severity = ((MLint.MessageDefinition) node.getUserObject()).getSeverity();
                fIcon.setColor(MLintUtils.getColorForSeverity(severity));
                setIcon(fIcon);
            } else {
                setIcon(null);
            }
            return this;
        }
    }

    /** A small icon that appears beside each message in the list. */
    private static class SeverityIcon implements Icon {
        /**
         * Stays null until setColor is called; the renderer always sets it before returning the
         * icon.
         */
        private Color fColor = null;

        public void setColor(Color color) { fColor = color; };

        public int getIconHeight() { return 10; }
        public int getIconWidth() { return 10; }
        /**
         * Fills a 10 by 10 square at the given origin in the current color.
         */
        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(fColor);
            g.fillRect(x, y, getIconWidth(), getIconHeight());
        }
    }

    /** Creates and returns the singleton of this preference's panel. */
    public static synchronized MJPanel createPrefsPanel() {
        singleton = new MLintPrefsPanel();
        return singleton;
    }

    /** Returns the helpmap name and key for this preference's panel. */
    public static String[] getHelpInfo() {
        // Two elements: the help map file name and the topic key within it.
        return new String[] {MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_env_mlint_prefs"};
    }

    /** Commits the changes made on this panel. */
    public static synchronized void commitPrefsChanges(boolean commitEditorPrefs) {
        // Any Throwable from doCommit is swallowed, with the stack trace printed only when logging
        // is on, so callers never learn that a commit failed.
        try {
            singleton.doCommit(commitEditorPrefs);
        } catch (Throwable e) {
            if (Log.isLogging()) {
                e.printStackTrace();
            }
        }
    }

    /** Checks that the configuration file being edited is writable and returns result of test. */
    public static boolean validatePrefsPanel() {
        return singleton.doValidate();
    }

    /**
     * Determines if the changes may be committed, showing an error if the modified file is read-only.
     * @return <code>true</code> if it is ok to commit, <code>false</code> if the modified
     *         configuration file is read-only.
     */
    private boolean doValidate() {
        boolean valid = true;
        // Blocks only when there are unsaved edits and the configuration is read-only; an
        // unmodified read-only file passes. The dialog is queued with invokeLater, so false is
        // returned before the dialog appears.
        if (fHelper.isModified() && fHelper.getConfiguration().isReadOnly()) {
            showDialog("mlint.msg.fileReadOnly", fHelper.getConfiguration().getFile(), null);
            valid = false;
        }
        return valid;
    }

    public MLintPrefsPanel() {
        super();
        setName("MLintPrefsPanel"); //$NON-NLS-1$
        // Created first because buildTree reads the helper's tree model and later builders read
        // its configuration.
        fHelper = new MLintPrefsHelper();
        fEmlCheckBox = buildEmlCheckBox();
        fDeploymentCheckBox = buildDeploymentCheckBox();
        fTree = buildTree();
        fConfigurationCombo = buildConfigurationCombo();
        fTreeTitle = buildTreeTitle();
        // Must be built before buildEnableInEditorCheckBox, which sets this combo's enabled state.
        fUnderlining = buildUnderliningComboBox();
        fEnableInEditor = buildEnableInEditorCheckBox();
        // Clears the tree selection before the helper swaps in defaults, then refreshes the title,
        // read-only state and checkboxes, and returns focus to the tree.
        fRestoreDefaults = new MJAbstractAction(MLintPrefsHelper.intlString("button.restoreDefaults")) {
            public void actionPerformed(ActionEvent e) {
                fTree.clearSelection();
                fHelper.restoreDefaults();
                refresh();
                fTree.requestFocus();
            }
        };
        fRestoreDefaults.setTip(null);

        // build the dialog
        setLayout(new BorderLayout());
        // buildTreePanel indirectly assigns fGroupByCombo and fScrollPane, which refresh-related
        // code and scrollTreeToCategory rely on.
        add(buildTopPanel(), BorderLayout.NORTH);
        add(buildTreePanel(), BorderLayout.CENTER);
        // Aligns the combo with the configuration the helper starts with, before refresh reads the
        // selected item for the title.
        fConfigurationCombo.setSelectedItem(fHelper.getConfiguration().getFile());
        refresh();
    }

    private static MJCheckBox buildEmlCheckBox()
    {
      MJCheckBox result = null;
      // Returns null when these messages are hidden, so the checkbox is neither added nor
      // refreshed.
      if (MLintPrefsUtils.areEmlMessagesVisible())
      {
        result = new MJCheckBox(MLintPrefsHelper.intlString("checkbox.showEml")); //$NON-NLS-1$
        result.setName("EmlCheckBox");
      }
      return result;
    }

    private static MJCheckBox buildDeploymentCheckBox()
    {
      MJCheckBox result = null;
      // Created only when a compiler license is present; otherwise null.
      if (MLintPrefsHelper.hasCompilerLicense())
      {
        result = new MJCheckBox(MLintPrefsHelper.intlString("checkbox.showDeployment")); //$NON-NLS-1$
        result.setName("DeploymentCheckBox");
      }
      return result;
    }

    private MJCheckBox buildEnableInEditorCheckBox() {
        final MJCheckBox checkbox = new MJCheckBox(MLintPrefsHelper.intlString("checkbox.enableInEditor")); //$NON-NLS-1$
        checkbox.setName("MLintEnableInEditorCheckBox");
        // The initial state comes from the editor preference; the listener below keeps the
        // underlining combo enabled only while this box is selected.
        checkbox.setSelected(EditorPrefsAccessor.isMLintEnabled());
        checkbox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fUnderlining.setEnabled(checkbox.isSelected());
            }
        });
        // The listener fires only on user clicks, so the combo's starting enabled state is set
        // here by hand.
        fUnderlining.setEnabled(checkbox.isSelected());
        return checkbox;
    }

    private static MJLabel buildTreeTitle() {
        MJLabel label = new MJLabel();
        label.setBackground(UIManager.getColor("Tree.background")); //$NON-NLS-1$
        label.setOpaque(true);
        label.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        return label;
    }

    private static MJComboBox buildUnderliningComboBox() {
        MJComboBox box = new MJComboBox();
        box.setName("MLintUnderliningComboBox");
        box.getAccessibleContext().setAccessibleName(MLintPrefsHelper.intlString("acc.underline")); //$NON-NLS-1$
        // Each item carries an integer (2 all, 1 errors, 0 none) that doCommit writes to the
        // underlining preference.
        box.addItem(new ComboBoxItem(MLintPrefsHelper.intlString("underline.all"), new Integer(2))); //$NON-NLS-1$
        box.addItem(new ComboBoxItem(MLintPrefsHelper.intlString("underline.errors"), new Integer(1))); //$NON-NLS-1$
        box.addItem(new ComboBoxItem(MLintPrefsHelper.intlString("underline.none"), new Integer(0))); //$NON-NLS-1$
        // Preselects the item whose integer matches the stored preference.
        ComboBoxItem.select(box, new Integer(EditorPrefsAccessor.getMLintUnderlining()));
        return box;
    }

    private CheckBoxTree buildTree() {
        CheckBoxTree tree = new CheckBoxTree(fHelper.getMessageTreeModel(), true, new SeverityCellRenderer(), new SeverityCellRenderer());
        tree.addCheckBoxListener(new CheckBoxTreeListener() {
            // Receives every node whose check state changed in one gesture; the configuration is
            // updated first so the title and restore button reflect the new modified state.
            public void itemsChanged(Set modifiedNodes) {
                updateMessageConfiguration(modifiedNodes);
                refreshModifiedAndReadOnly();
            }
        });
        tree.setName("MLintConfigurationTree"); //$NON-NLS-1$
        tree.setShowsRootHandles(true); // show +/-
        tree.setRootVisible(false);
        tree.setShowDefaultIcons(false); // we provide our own
        // Expanded at build time; refresh expands again after each model change.
        TreeUtils.expandAllNodes(tree);
        return tree;
    }

    /**
     * Applies each changed node's check state to the current configuration; category nodes are
     * skipped because only message definitions are written.
     */
    private void updateMessageConfiguration(Set/*<DefaultCheckBoxNode>*/ nodes) {
        for (Iterator iter = nodes.iterator(); iter.hasNext();) {
            DefaultCheckBoxNode node = (DefaultCheckBoxNode) iter.next();
            if (node.getUserObject() instanceof MLint.MessageDefinition) {
                MLint.MessageDefinition messageDef = (MLint.MessageDefinition) node.getUserObject();
                // NOT_SELECTED disables the message; any other state re-enables it with the
                // definition's own severity. Both calls also pass the definition's default
                // selection value.
                if (node.getSelectionState().equals(SelectionState.NOT_SELECTED)) { // disabled
                    fHelper.getConfiguration().disableMessage(messageDef.getTag(), MLintUtils.defaultSelectionValue(messageDef));
                } else {
                    fHelper.getConfiguration().enableMessage(messageDef.getTag(), messageDef.getSeverity(), MLintUtils.defaultSelectionValue(messageDef));
                }
            }
        }
    }

    /**
     * Returns true to let the combo switch files and false to veto the switch. Saving the defaults
     * entry writes to the default settings file, while any other item saves the current file in
     * place.
     */
    private boolean askUserToSaveChanges(Object selectedItem) {
        boolean cancel = true;
        boolean isDefaultsFile = selectedItem.equals(MLintPrefsUtils.DEFAULT_SETTINGS_FILE);
        // Any item other than the defaults entry is cast to File, so the combo must hold only
        // files besides that entry.
        String identifier = isDefaultsFile ? MLintPrefsUtils.DEFAULT_SETTINGS : ((File) selectedItem).getName();
        switch (MJOptionPane.showConfirmDialog(MLintPrefsPanel.this, MessageFormat.format(MLintPrefsHelper.intlString("saveChanges"), identifier), MLintPrefsHelper.intlString("dialogTitle"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE)) { //$NON-NLS-1$ //$NON-NLS-2$
            case MJOptionPane.YES_OPTION:
                // save the changes before allowing transition to new configuration file
                cancel = isDefaultsFile ? saveFile(MLintPrefsUtils.DEFAULT_SETTINGS_FILE) : saveFile(null);
                break;
            case MJOptionPane.NO_OPTION:
                // don't save changes but allow transition
                cancel = true;
                break;
            case JOptionPane.CANCEL_OPTION:
                cancel = false;
                break;
            default:
                // Closing the dialog without choosing is treated like Cancel and keeps the current
                // file.
                cancel = false;
                break;
        }
        return cancel;
    }

    private FileComboBox buildConfigurationCombo() {
        FileComboBox.FileChosenCallback callback = new FileComboBox.FileChosenCallback() {
            public boolean saveAs(File file) {
                return saveFile(file);
            }

            // Prompts only when the helper reports unsaved edits; otherwise the change is always
            // accepted.
            public boolean acceptChange(Object oldItem, Object newItem) {
                boolean cancel = true;
                if (fHelper.isModified()) {
                    cancel = askUserToSaveChanges(oldItem);
                }
                return cancel;
            }

            public boolean fileChosen(File file) {
                return loadFile(file);
            }

            public void otherItemChosen(Object item) {
                assert false;
            }
        };
        final FilePatternFilter filter = new FilePatternFilter() {
            public String getDescription() {
                return MLintPrefsHelper.intlString("chooser.textDocuments"); //$NON-NLS-1$
            }

            // The chooser filter shows only .txt files.
            public String[] getPatterns() {
                return new String[] {"*.txt"}; //$NON-NLS-1$
            }
        };
        FileComboBox.FilenameCellRenderer renderer = new FileComboBox.FilenameCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // The defaults entry has no real path, so it is labeled by text instead; the
                // modified label appears once the defaults are changed.
                if (value.equals(MLintPrefsUtils.DEFAULT_SETTINGS_FILE)) {
                    setText(fHelper.areDefaultsChanged() ? MLintPrefsUtils.DEFAULT_SETTINGS_MODIFIED : MLintPrefsUtils.DEFAULT_SETTINGS);
                }
                return this;
            }
        };

        // Seeded with the defaults entry so it always sits at index 0.
        FileComboBox combo = new FileComboBox(callback, new Object[] {MLintPrefsUtils.DEFAULT_SETTINGS_FILE}) {
            protected void prepareChooser(MJFileChooserPerPlatform chooser) {
                chooser.addChoosableFileFilter(filter); // only allow user to see text files
            }
        };
        combo.setRenderer(renderer);
        // Adds the file list stored in preferences, which doCommit writes back.
        combo.addFileList(MLintPrefsUtils.getConfigurationFileList());
        combo.setNewFileStartPosition(1); // put new items just after 'default settings'
        combo.getComboBox().setName("MLintSettingsComboBox");
        combo.getSaveAsButton().setName("MLintSaveAsButton");
        return combo;
    }

    /** Saves file, shows dialog on problems, and returns true upon success. */
    private boolean saveFile(final File file) {
        // A null file saves the current configuration in place, and a non-null file saves as that
        // file. Any exception is reported in a dialog and yields false; when file is null, the
        // dialog also receives null.
        boolean saved = false;
        try {
            if (file == null) {
                fHelper.doSave(); // save current file
            } else {
                fHelper.doSaveAs(file);
            }
            saved = true;
        } catch (Exception e) {
            showDialog("mlint.msg.problemSaving", file, e);
        }
        return saved;
    }

    /** Loads file, shows dialog on problems, and returns true upon success. */
    private boolean loadFile(File file) {
        // The defaults entry sets loaded to true up front. It still goes through the existence
        // check and read, so a missing or unreadable defaults file shows a dialog yet returns
        // true.
        boolean loaded = false;
        if (file.equals(MLintPrefsUtils.DEFAULT_SETTINGS_FILE)) {
            // the default settings file is always accepted
            loaded = true;
        }
        if (!file.exists()) {
            showDialog("mlint.msg.fileNoLongerExists", file, null);
        } else {
            try {
                MLintConfiguration configuration = MLintConfiguration.read(file);
                fTree.clearSelection(); // before we switch configuration
                // Once the helper holds the new configuration, refresh rebuilds the title,
                // read-only flag and category checkboxes from it.
                fHelper.setConfiguration(configuration);
                refresh();
                loaded = true;
            } catch (Exception e) {
                showDialog("mlint.msg.problemReading", file, e);
            }
        }
        return loaded;
    }

    /** Shows a dialog showing error message.  Runs the code on UI event thread. */
    private void showDialog(final String key, final File file, final Exception ex) {
        // Deferred to the event queue so the caller finishes its work and returns before the modal
        // dialog opens. Both file and ex may be null.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                MLintUtils.showErrorDialog(MLintPrefsPanel.this, key, file, ex);
            }
        });
    }

    /**
     * Saves changes to M-Lint preferences.
     * @param commitEditorPrefs true to save the 'Enable M-Lint in Editor' and 'Underlining' settings
     *        and the current configuration file
     */
    private void doCommit(boolean commitEditorPrefs) {
        // store prefs.
        MLintPrefsUtils.setConfigurationFileList(fConfigurationCombo.getFileListAsString());

        // The file list above is stored unconditionally; the editor settings and the selected file
        // are written only when the flag is set.
        if (commitEditorPrefs) {
          Prefs.setBooleanPref("Editormlint-display", fEnableInEditor.isSelected());
          // Unboxes the integer carried by the selected underlining item, for example 1 when
          // errors only is chosen.
          Prefs.setIntegerPref("Editormlint-underlining", ((Integer) ((ComboBoxItem) fUnderlining.getSelectedItem()).getValue()).intValue());

          // store current config file
          try
          {
            // A failure here is shown in a dialog rather than propagated. Exceptions from the
            // lines above still reach commitPrefsChanges, which swallows them.
            fHelper.commitFile(fConfigurationCombo.getSelectedFile());
          }
          catch (Exception e)
          {
            showDialog("mlint.msg.problemSaving", fConfigurationCombo.getSelectedFile(), e);
          }
        }
    }

    /** Refreshes the values of the hierarchy of components on the panel. */
    private void refresh() {
        // Re-expands because a model change such as a new sorter or configuration can leave nodes
        // collapsed.
        TreeUtils.expandAllNodes(fTree);
        // keep the title scrolled into view
        fTreeTitle.scrollRectToVisible(new Rectangle(0,0,1,1));
        
        boolean readOnly = fHelper.getConfiguration().isReadOnly();
        // A read-only configuration makes the tree read-only, and the category checkboxes below
        // are disabled for the same reason.
        fTree.setReadOnly(readOnly);
        refreshModifiedAndReadOnly();
        
        if (fEmlCheckBox != null)
        {
          // Category checkboxes are resynced from the configuration because loading a file or
          // restoring defaults can change them without a click.
          fEmlCheckBox.setSelected(fHelper.isEmlCategoryEnabled());
          fEmlCheckBox.setEnabled(!readOnly); // Disable check boxes if file is read-only
        }
        
        if (fDeploymentCheckBox != null)
        {
          fDeploymentCheckBox.setSelected(fHelper.isDeploymentCategoryEnabled());
          fDeploymentCheckBox.setEnabled(!readOnly); // Disable check boxes if file is read-only
        }
    }

    /** Enables/disables user-configurable options based on the state of the current configuration. */
    private void refreshModifiedAndReadOnly() {
        boolean selectedDefaultFile = fConfigurationCombo.getSelectedItem().equals(MLintPrefsUtils.DEFAULT_SETTINGS_FILE);
        // True only when the defaults entry is selected and its settings differ from the stock
        // defaults; restore is enabled only if the configuration is also writable.
        boolean modifiedFromDefaults = selectedDefaultFile && fHelper.areDefaultsChanged();
        boolean readOnly = fHelper.getConfiguration().isReadOnly();
        fRestoreDefaults.setEnabled(modifiedFromDefaults && !readOnly); // don't let them restore defaults if file is read-only

        if (modifiedFromDefaults) {
            fTreeTitle.setText(MLintPrefsUtils.DEFAULT_SETTINGS_MODIFIED);
        } else if (selectedDefaultFile) {
            fTreeTitle.setText(MLintPrefsUtils.DEFAULT_SETTINGS);
        } else { // a text file
            // A file path is cut to 50 characters for the title, and the full path goes into the
            // tooltip. For example, a long path shows as its truncated form, while hovering shows
            // the whole path.
            String pathname = fConfigurationCombo.getSelectedItem().toString();
            fTreeTitle.setText(FileUtils.truncatePathname(pathname, 50));
            fTreeTitle.setToolTipText(pathname);
        }
        if (readOnly) {
            // The read-only marker is appended after whichever title was chosen above.
            fTreeTitle.setText(fTreeTitle.getText() + " " + MLintPrefsHelper.intlString("readOnly")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // The combo's renderer reads areDefaultsChanged, so repainting makes it switch to the
        // modified label immediately.
        fConfigurationCombo.getComboBox().repaint(); // shows modification right away
    }

    private JComponent buildTopPanel() {
        // layout the top components
        MJPanel panel = new MJPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        // Row 0 holds the enable checkbox spanning three columns and stretching horizontally.
        constraints.gridwidth = 3;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1;
        panel.add(fEnableInEditor, constraints);
        constraints.gridy++;
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0;
        // Row 1 starts with an empty column CHECKBOX_WIDTH wide so the label sits under the
        // checkbox text, not under its box.
        panel.add(Box.createRigidArea(new Dimension(CHECKBOX_WIDTH, 0)), constraints);
        constraints.gridx = 1;
        // These insets carry over to the combo added next, so both the label and the combo get the
        // large bottom gap.
        constraints.insets = new Insets(0, 0, LARGE_VGAP, HGAP);
        panel.add(new MJLabel(MLintPrefsHelper.intlString("label.underlining")), constraints); //$NON-NLS-1$
        constraints.gridx++;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1;
        panel.add(fUnderlining, constraints);
        constraints.gridx = 0;
        constraints.gridy++;
        constraints.gridwidth = 4;
        constraints.insets = new Insets(0, 0, LARGE_VGAP, 0);
        // Row 2 holds the file chooser with its restore button across all columns; the insets are
        // reset here so the right gap is dropped.
        panel.add(new SettingsChooser(fConfigurationCombo, fRestoreDefaults).getPanel(), constraints);
        return panel;
    }

    private JComponent buildTreePanel() {
        MJPanel panel = new MJPanel(new BorderLayout(0, VGAP));

        // NORTH
        panel.add(buildSortByPanel(), BorderLayout.NORTH);

        // CENTER
        final ScrollablePanel scrollPanel = new ScrollablePanel(fTreeTitle, fTree); // handles scrolling title together with tree
        // The title and tree share one scrolling view, so the title scrolls away with the tree
        // content.
        fScrollPane = new MJScrollPane(scrollPanel);
        // Matching the viewport to the tree's background lets any empty area below the tree blend
        // in.
        fScrollPane.getViewport().setBackground(fTree.getBackground());
        // A tiny preferred size stops the scroll pane from asking for the tree's full height, so
        // the center region simply takes the space that is left.
        fScrollPane.setPreferredSize(new Dimension(1,1));
        panel.add(fScrollPane);

        // SOUTH
        panel.add(buildCheckBoxPanel(), BorderLayout.SOUTH);
        return panel;
    }

    /** Panel that scrolls a title together with a tree, delegating scrolling behavior to the tree. */
    private static class ScrollablePanel extends JPanel implements Scrollable {
        private final JTree fTree;
        private ScrollablePanel(JComponent titlePanel, JTree tree) {
            super(new BorderLayout()); // no gaps
            add(titlePanel, BorderLayout.NORTH);
            add(tree);
            fTree = tree;
        }

        public boolean getScrollableTracksViewportHeight() {
            return fTree.getScrollableTracksViewportHeight();
        }

        public boolean getScrollableTracksViewportWidth() {
            return fTree.getScrollableTracksViewportWidth();
        }

        public Dimension getPreferredScrollableViewportSize() {
            return fTree.getPreferredScrollableViewportSize();
        }

        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
            return fTree.getScrollableBlockIncrement(visibleRect, orientation, direction);
        }

        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
            return fTree.getScrollableUnitIncrement(visibleRect, orientation, direction);
        }
    }

    private JComponent buildCheckBoxPanel() {
      	//use a Box container rather than JPanel to force tight layout of the check boxes.
        Box box = new Box(BoxLayout.Y_AXIS);

        if (fEmlCheckBox != null) {
            fEmlCheckBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Updates the configuration, then scrolls so the user sees the affected
                    // category, then updates the title and restore button.
                    fHelper.setEmlCategoryEnabled(fEmlCheckBox.isSelected());
                    scrollTreeToCategory("EML");
                    refreshModifiedAndReadOnly();
                }
            });
            box.add(fEmlCheckBox);
        }
        if (fDeploymentCheckBox != null) {
            fDeploymentCheckBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fHelper.setDeploymentCategoryEnabled(fDeploymentCheckBox.isSelected());
                    // The tag passed here names the category node that scrollTreeToCategory looks
                    // up through the helper.
                    scrollTreeToCategory("MCC");
                    refreshModifiedAndReadOnly();
                }
            });
            box.add(fDeploymentCheckBox);
        }
        return box;
    }

    private void scrollTreeToCategory(String tag)
    {
        // Switches grouping to categories first so the category path exists. Per JComboBox
        // behavior, the item listener fires and refreshes only if the selection actually changes.
        fGroupByCombo.setSelectedItem(MLintPrefsHelper.BY_MLINT_CATEGORY);
        Rectangle rectToScrollTo = fTree.getPathBounds(fHelper.getPathTo(tag));
        // getPathBounds returns null when the path is not shown. Scrolling happens only when the
        // tree is taller than the viewport; otherwise everything is already visible.
        if ((rectToScrollTo != null) && (fTree.getBounds().height > fScrollPane.getViewport().getBounds().height))
        {
            // The title sits above the tree in the same view, so its height is added to the row's
            // y. For example, a row at y 120 with a 24-pixel title scrolls to 144.
            fScrollPane.getViewport().setViewPosition(new Point(0, rectToScrollTo.y + fTreeTitle.getHeight()));
        }
    }

    private JComponent buildSortByPanel() {
        Box box = new Box(BoxLayout.X_AXIS);

        box.add(new MJLabel(MLintPrefsHelper.intlString("message.adjustSettings"))); //$NON-NLS-1$
        box.add(Box.createHorizontalGlue());
        box.add(new MJLabel(MLintPrefsHelper.intlString("label.groupBy"))); //$NON-NLS-1$
        box.add(Box.createHorizontalStrut(HGAP));
        fGroupByCombo = new MJComboBox(MLintPrefsHelper.getSortByList());
        fGroupByCombo.setName("MLintGroupByComboBox");
        fGroupByCombo.setSelectedItem(fHelper.getSortBy());
        // Capping the maximum size at the preferred size keeps the horizontal glue, rather than
        // the combo, absorbing the extra width.
        fGroupByCombo.setMaximumSize(fGroupByCombo.getPreferredSize()); // keeps the combo from stretching
        fGroupByCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // A change fires both a DESELECTED and a SELECTED event; acting only on SELECTED
                // applies the new sorter once.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    // The selection is cleared before the helper swaps the sorter and its tree
                    // structure, then refresh re-expands the tree and updates the dependent state.
                    fTree.clearSelection();
                    fHelper.setSortBy((MLintPrefsHelper.MessageSorter) fGroupByCombo.getSelectedItem());
                    refresh();
                }
            }
        });
        box.add(fGroupByCombo);
        return box;
    }
}
