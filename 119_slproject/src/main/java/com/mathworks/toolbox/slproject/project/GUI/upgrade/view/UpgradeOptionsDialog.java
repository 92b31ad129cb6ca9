/*
 * Shows a document-modal dialog, owned by the frame found from the given parent, where the user
 * picks which upgrade checks and which files the UpgradeManager will use. The choices are made in
 * an UpgradeOptionsPanel built with a single CheckForOptionGroup, and nothing reaches the manager
 * until the confirm button is pressed. On confirm, an empty file or check selection first raises a
 * warning. If the user does not go back, the selected checks and files are written to the manager,
 * listeners are told, and the dialog is disposed. The files may first be widened to the whole
 * hierarchy after a second prompt. Cancel and closing the window dispose the dialog without
 * touching the manager.
 */
package com.mathworks.toolbox.slproject.project.GUI.upgrade.view;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.dialogs.HTMLMessageDialog;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.UpgradeWidgetUtils;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.options.CheckBoxOption;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.options.CheckBoxOptionGroup;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.options.CheckForOptionGroup;
import com.mathworks.toolbox.slproject.project.GUI.upgrade.view.widgets.options.CheckForOptionItem;
import com.mathworks.toolbox.slproject.project.GUI.util.ProjectRootComponentFinder;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.upgrade.UpgradeManager;
import com.mathworks.toolbox.slproject.project.upgrade.check.Check;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.collections.CopyOnWriteList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Dialog to allow the user to customize checks used in the project upgrade process.  
 */
public class UpgradeOptionsDialog extends MJDialog {
    
    /**
     * Listener interface to be triggered when the selection is confirmed.
     */
    public static interface Listener {
        
        /**
         * Called on confirm, after the manager's check and file selections have been updated and
         * before the dialog is disposed.
         */
        void selectionConfirmed();
    }
    
    /**
     * Holds the user's pending choices; they are read only when the confirm button is pressed, and
     * the panel is disposed together with this dialog.
     */
    private final UpgradeOptionsPanel fPreferenceEditorPanel;
    
    /**
     * Cleared in dispose, so listeners must be notified before dispose runs, as the confirm
     * handler does.
     */
    private final Collection<Listener> fListeners = new CopyOnWriteList<Listener>();
    
    private final UpgradeManager fUpgradeManager;
    
    /**
     * Read once when the class is initialised and used as the dialog's maximum size, so a later
     * change of screen resolution is not seen.
     */
    private static final Dimension SCREEN_SIZE = Toolkit.getDefaultToolkit().getScreenSize();
    
    /**
     * The only constructor for {@link UpgradeOptionsDialog}.
     * 
     * @param upgradeManager An {@link UpgradeManager} whose check selection is going to be modified
     *                by this dialog.
     * @param parent The owning component of this dialog component.
     */
    public UpgradeOptionsDialog(final UpgradeManager upgradeManager, ProjectManagementSet projectSet, final Component parent) {
        // Both the owner frame and the later centring use the component that
        // ProjectRootComponentFinder locates from parent, not parent itself.
        super(JOptionPane.getFrameForComponent(ProjectRootComponentFinder.locateParent(parent)), 
              SlProjectResources.getUpgradeString("project.upgrade.changeOptions.title"));
        
        fUpgradeManager = upgradeManager;
        
        final CheckBoxOptionGroup check = new CheckForOptionGroup(upgradeManager);
        // The panel receives a one-element list holding this group.
        fPreferenceEditorPanel = new UpgradeOptionsPanel(upgradeManager, projectSet, Arrays.asList(check));
        
        final JButton closeButton = createCloseButton();
        
        final JButton cancelButton = createCancelButton();

        final JComponent uiBuilder = new MJPanel();
        final GroupLayout layout = new GroupLayout(uiBuilder);
        uiBuilder.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        
        // Horizontally the options panel spans the width and the two buttons sit side by side at
        // the trailing edge; each button is at least MINIMUM_BUTTON_SIZE wide and never grows past
        // its preferred width.
        layout.setHorizontalGroup(layout.createParallelGroup()
              .addComponent(fPreferenceEditorPanel.getComponent())
              .addGroup(GroupLayout.Alignment.TRAILING, 
                        layout.createSequentialGroup()
                              .addComponent(closeButton, UpgradeWidgetUtils.MINIMUM_BUTTON_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                              .addComponent(cancelButton, UpgradeWidgetUtils.MINIMUM_BUTTON_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                      ));
        
        // Vertically the panel sits above a single row holding both buttons.
        layout.setVerticalGroup(layout.createSequentialGroup()
              .addComponent(fPreferenceEditorPanel.getComponent())
              .addGroup(layout.createParallelGroup()
                              .addComponent(closeButton)
                              .addComponent(cancelButton)
                        ));
        
        final Container dialogContentPane = getContentPane();
        dialogContentPane.setLayout(new BorderLayout());
        dialogContentPane.add(uiBuilder, BorderLayout.CENTER); 

        setMaximumSize(SCREEN_SIZE);
        // pack sizes the dialog to its contents before the minimum size is set, and setMinimumSize
        // enlarges a window smaller than MIN_OPT_DIALOG_SIZE.
        pack();
        setResizable(true);
        setMinimumSize(UpgradeWidgetUtils.MIN_OPT_DIALOG_SIZE);
        setLocationRelativeTo(ProjectRootComponentFinder.locateParent(parent));
        // While open, this blocks input to the other windows of the same document hierarchy.
        setModalityType(ModalityType.DOCUMENT_MODAL);
        setupWindowListener();
        setName("upgrade.optionsDialog");
    }
    
    @Override
    public void dispose() {
        // The options panel is disposed and every listener dropped before the window itself is
        // released.
        fPreferenceEditorPanel.dispose();
        fListeners.clear();
        super.dispose();
    }
    
    private void setupWindowListener() {
        // Closing from the window frame acts like cancel: the dialog is disposed and the manager's
        // selections stay as they were.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent e) {
                dispose();
            }
        });
    }
    
    private JButton createCloseButton(){
        final JButton closeButton = new MJButton(UpgradeWidgetUtils.getUpgradeResource("project.upgrade.confirm"));
        closeButton.setName("upgrade.options.closeButton");
        closeButton.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(final ActionEvent e) {
                final Collection<CheckBoxOption<?>> checksToUpgrade = fPreferenceEditorPanel.getSelectedOptions();
                final Collection<File> filesToUpgrade = fPreferenceEditorPanel.getSelectedFiles();
                
                // Because && binds tighter than ||, this reads (checks and files both non-empty)
                // || the user declines to go back, so the warning appears only when one of them is
                // empty. For example, 2 files and 0 checks shows the checks warning; if its result
                // is true, the handler returns and the dialog stays open for more selection.
                if ( !checksToUpgrade.isEmpty() && !filesToUpgrade.isEmpty() ||
                        !userWantsToGoBackAndSelectFiles(filesToUpgrade.size(), checksToUpgrade.size())   ) {
                    
                    // Checks are synced before files, because file syncing may open a further
                    // prompt about the hierarchy.
                    synchronizeCheckSelection(fPreferenceEditorPanel.getSelectedOptions());
                    synchronizeFileSelection();
                    
                    // Listeners fire before dispose, which clears them.
                    fireSelectionConfirmedEvent();
                    setVisible(false);
                    dispose();
                }
            }
        });
        
        return closeButton;
    }
    
    private JButton createCancelButton(){
        final JButton cancelButton = new MJButton(UpgradeWidgetUtils.getUpgradeResource("project.upgrade.cancel"));
        cancelButton.setName("upgrade.options.cancelButton");
        cancelButton.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(final ActionEvent e) {
                setVisible(false);
                dispose();
            }
        });
        
        return cancelButton;
    }
    
    private void synchronizeCheckSelection(final Collection<CheckBoxOption<?>> selectedOptions) {
        // Each selected option is mapped to its Check, and options that are not CheckForOptionItem
        // give null.
        final Collection<Check> selectedChecks = ListTransformer.transform(selectedOptions, new SafeTransformer<CheckBoxOption<?>, Check>() {

            @Override
            public Check transform(final CheckBoxOption<?> input) {
                return input instanceof CheckForOptionItem? ((CheckForOptionItem) input).getCheck() : null;
            }
        });
        
        // Every check the manager knows is enabled exactly when it appears among the selected
        // checks, so a manager check with no selected option becomes disabled.
        for (Check check : fUpgradeManager.getChecks()) {
            fUpgradeManager.setCheck(check, selectedChecks.contains(check));
        }
    }
    
    private void synchronizeFileSelection() {
        
        // Thanks to the short-circuit, the hierarchy prompt appears only when the panel reports
        // that the full hierarchy is not selected. If the user accepts, the whole hierarchy of the
        // selection is applied; otherwise only the selected files are.
        final boolean addChildren = fPreferenceEditorPanel.fullHierarchyNotSelected() && userWantsToIncludeHierarchy();
        setFilesIfContainedIn(
                addChildren ? fPreferenceEditorPanel.getFullHierarchyOfSelection()
                            : fPreferenceEditorPanel.getSelectedFiles());
    }
    
    private void setFilesIfContainedIn(final Collection<File> files) {
        // Walks the manager's upgradable files, enabling each one found in files and disabling the
        // rest; entries of files that the manager does not list as upgradable are ignored.
        for (File file : fUpgradeManager.getUpgradableFiles()) {
            fUpgradeManager.setFile(file, files.contains(file) ? true : false);
        }
    }
    
    private boolean userWantsToIncludeHierarchy(){
        // LinkedHashMap keeps insertion order, so the add option, mapped to true, is offered
        // before the do-not-add option, mapped to false.
        final Map <String, Boolean> optionMap = new LinkedHashMap<String, Boolean>();
        optionMap.put(UpgradeWidgetUtils.getUpgradeResource("project.upgrade.options.add"), true);
        optionMap.put(UpgradeWidgetUtils.getUpgradeResource("project.upgrade.options.doNotAdd"), false);
        
        final HTMLMessageDialog dialog = new HTMLMessageDialog(UpgradeWidgetUtils.getUpgradeResource("project.upgrade.title"), 
                                                               UpgradeWidgetUtils.getUpgradeResource("project.upgrade.options.warnHierarchyNotIncluded"), 
                                                               HTMLMessageDialog.Type.WARNING, optionMap, true, false, UpgradeOptionsDialog.this);
        
        // The dialog is made document-modal before setVisible, so setVisible returns only after
        // the user has answered and getResult can be read straight after it.
        dialog.setModalityType(ModalityType.DOCUMENT_MODAL);
        dialog.setName("upgrade.confirmRequestDialog");
        dialog.setVisible(true);
        dialog.requestFocusInWindow();
        
        // The result is the Boolean that the chosen option maps to in optionMap.
        final Boolean result = (Boolean) dialog.getResult();
        
        return result;
    }
    
    /**
     * Returns true when the user wants to go back, in which case the caller leaves this dialog
     * open.
     */
    private boolean userWantsToGoBackAndSelectFiles(final int numberOfFilesToUpgrade, final int numberOfChecksToUpgrade){
        final Map <String, Boolean> optionMap = new LinkedHashMap<String, Boolean>();
        // The only option offered is OK, mapped to true.
        optionMap.put(SlProjectResources.getString("ui.button.ok"), true);
        
        final String msg;
        
        // The caller reaches this method only when at least one count is zero. For example, 0
        // files and 0 checks picks the empty-selection text, 0 files and 3 checks picks the files
        // text, and 5 files and 0 checks falls to the last branch.
        if (numberOfFilesToUpgrade == 0 && numberOfChecksToUpgrade == 0) {
            msg = UpgradeWidgetUtils.getUpgradeResource("project.upgrade.options.warnEmptySelection.empty");
        } else if (numberOfFilesToUpgrade == 0) {   
            msg = UpgradeWidgetUtils.getUpgradeResource("project.upgrade.options.warnEmptySelection.files");
        } else {  //This covers numberOfChecksToUpgrade == 0
            msg = UpgradeWidgetUtils.getUpgradeResource("project.upgrade.options.warnEmptySelection.checks");
        }
        
        final HTMLMessageDialog dialog = new HTMLMessageDialog(UpgradeWidgetUtils.getUpgradeResource("project.upgrade.title"), 
                                                               msg, 
                                                               HTMLMessageDialog.Type.WARNING, optionMap, true, true, UpgradeOptionsDialog.this);
        
        dialog.setModalityType(ModalityType.DOCUMENT_MODAL);
        dialog.setName("upgrade.confirmRequestDialog");
        dialog.setVisible(true);
        dialog.requestFocusInWindow();
        
        final Boolean result = (Boolean) dialog.getResult();
        
        return result;
    }
    
    /**
     * Public, so it can also be triggered apart from the confirm button; once dispose has run
     * there are no listeners left to notify.
     */
    public void fireSelectionConfirmedEvent() {
        for (Listener listener : fListeners) {
            listener.selectionConfirmed();
        }
    }
    
    public void addListener(final Listener listener) {
        fListeners.add(listener);
    }
}
