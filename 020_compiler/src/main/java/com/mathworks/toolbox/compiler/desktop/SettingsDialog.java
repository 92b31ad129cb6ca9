package com.mathworks.toolbox.compiler.desktop;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.HyperlinkMJLabel;
import com.mathworks.project.impl.ResourceUtils;
import com.mathworks.project.impl.desktop.UIMessageHandler;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.plaf.LookAndFeel;
import com.mathworks.project.impl.settingsui.FileOrDirWidget;
import com.mathworks.project.impl.settingsui.StringWidget;
import com.mathworks.toolbox.compiler.CompilerResourceUtils;
import com.mathworks.toolbox.compiler.plugin.EZDeployValidator;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResolutionUtils;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.text.JTextComponent;

/** The implementation of a dialog window that allows for the editing of application
 * settings (e.g. MCC parameters).
 */
public class SettingsDialog extends MJDialog
{
    
    // Configuration was passed in so the View can read from/write to it.
    private Configuration fConfiguration;
    private StringWidget fAddMCCParamsWidget;
    private Param fAddMCCParamsParam;
    private Map<Param, FileOrDirWidget> fOutputFolderMap;
    private MJPanel fPanel;
    private MJPanel fErrorPanel;
    private MJLabel fOutputDirsErrorLabel;
    private HyperlinkMJLabel fMCCParamsErrorLabel;
    private UIMessageHandler fMessageHandler;
    
    // Saved such that it can be properly disposed of.
    private PropertyChangeListener fListenToConfigChanges;
    
    /**
     * Runs once when the class loads, before any dialog builds its components, so the project look
     * and feel is installed before the first instance creates them.
     */
    static
    {
        LookAndFeel.install();
    }
    
    public SettingsDialog(final UIMessageHandler messageHandler, final Configuration configuration)
    {
        // The parent component's window is cast to Frame, so it must be a Frame or null; the cast
        // fails for any other window type. The last argument makes the dialog modeless.
        super((Frame) SwingUtilities.windowForComponent(messageHandler.getParentComponent()), 
                CompilerResourceUtils.getString("details.settings"),
                false);
        
        setName("ezdeploy.settings.frame");
        fMessageHandler = messageHandler;
        fConfiguration = configuration;
        fOutputFolderMap = new HashMap<Param, FileOrDirWidget>();
        
        // Must come before loading values: this creates the widgets and fills fOutputFolderMap,
        // which loadValuesFromConfiguration reads.
        initializeComponents();
        
        // Update the UI so that it is initialized with values contained in the 
        // configuration object.
        loadValuesFromConfiguration();
        
        // The primary panel is not opaque.
        getPanel().setOpaque(false);
        
        // Allow the user to dismiss the dialog by pressing 'ESC'.
        setCloseOnEscapeEnabled(true);
        // Closing the window never disposes it. The windowClosing listener added in
        // initializeComponents only hides it, so the dialog and its config listener outlive a
        // close and can be reopened.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        
        // Validate the initial MCC parameters.
        validateMCCParameters();
        
        // Listen to configuration changes.
        listenToConfigurationChanges();
    }
    
    /** Listens to configuration property changes such that the output folder widgets
     * show the new value of a changed parameter.
     */
    private void listenToConfigurationChanges()
    {
        // Entries are matched by param key, not by Param identity, so a different Param instance
        // with the same key still refreshes its widget. Only the folder widgets are refreshed
        // here; the MCC parameter field is left as typed.
        fListenToConfigChanges = new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent evt) {
                // Get the parameter that changed.
                final Param changedParam = fConfiguration.getChangedParam(evt);
                // A null changed param means the event is not about a parameter, so there is
                // nothing to reload.
                if (changedParam == null)
                    return;
                
                // Iterate across all output folders shown in the settings dialog.
                for (final Entry<Param, FileOrDirWidget> entry : fOutputFolderMap.entrySet())
                {
                    // The parameter associated with this widget changed, so reload its value.
                    if (changedParam.getKey().equals(entry.getKey().getKey()))
                        entry.getValue().setData(fConfiguration.getParamAsFile(entry.getKey().getKey()));
                }
            }
        };
        
        fConfiguration.addPropertyChangeListener(fListenToConfigChanges);
    }
    
    /**
     * Loads the MCC parameters and the output folders contained in the
     * configuration object, and places them in the appropriate fields.  
     */
    private void loadValuesFromConfiguration()
    {
        // This overwrites whatever is in the fields. Because setVisible calls it on every reopen,
        // edits that were neither applied nor committed with OK are lost.
        fAddMCCParamsWidget.setData(fConfiguration.getParamAsString("param.user.defined.mcr.options"));
        
        for (final Entry<Param, FileOrDirWidget> entry : fOutputFolderMap.entrySet())
            entry.getValue().setData(fConfiguration.getParamAsFile(entry.getKey().getKey()));
    }
    
    /**
     * Initializes GUI components and adds them to the view's base panel.
     */
    private void initializeComponents()
    {
        // Column 2 grows and holds all content; rows 2, 4, 6, 8 and 10 hold content and the odd
        // rows are fixed gaps.
        fPanel = new MJPanel(new FormLayout("5dlu:none, fill:d:grow, 2dlu:none", 
                "5dlu:none, fill:p:none, 5dlu:none, fill:d:none, 3dlu:none, center:d:none, 3dlu:none, center:d:none, 5dlu:none, center:d:none, 5dlu:none"));
        fPanel.setBackground(ResourceUtils.APP_BACKGROUND);
                    
        fErrorPanel = createErrorPanel();
        MJPanel mccParamsPanel = createMCCParamsPanel();
        MJPanel outputFolderPanel = createOutputFolderPanel();
        MJPanel logFolderPanel = createLogFolderPanel();
        
        // Must run after both folder panels are created, since each of them adds its widgets to
        // fOutputFolderMap; a widget added later would get no focus listener.
        for (final FileOrDirWidget widget : fOutputFolderMap.values())
        {
            widget.getField().addFocusListener(new FocusAdapter() {
                @Override
                public void focusGained(final FocusEvent e) {
                    // Focusing a red field clears its red and hides the shared folder error label,
                    // even if other folders are still invalid.
                    disableRedizationAndHideOutputError(widget);
                }
            });
        }
        
        MJPanel buttonPanel = createButtonPanel();
        
        CellConstraints cc = new CellConstraints();
        // The log folder panel goes above the output folder panel (row 6 before row 8), although
        // it is created second.
        fPanel.add(fErrorPanel, cc.xy(2, 2));
        fPanel.add(mccParamsPanel, cc.xy(2, 4));
        fPanel.add(logFolderPanel, cc.xy(2, 6));
        fPanel.add(outputFolderPanel, cc.xy(2, 8));
        fPanel.add(buttonPanel, cc.xy(2, 10));
        
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent e) {
                setVisible(false);
            }
        });
        
        add(fPanel);
        pack();
    }
    
    /** Creates a button panel as the UI component, containing buttons to allow
     * for the committing/ignoring of changes made through the UI, and also for 
     * restoring original values.
     * @return The button panel that will be added to the primary panel.
     */
    private MJPanel createButtonPanel()
    {
        // Four growing columns separated by 2dlu gaps; the buttons occupy the odd columns 1, 3, 5
        // and 7.
        MJPanel buttonPanel = new MJPanel(new FormLayout("fill:d:grow, 2dlu, fill:d:grow, 2dlu, fill:d:grow, 2dlu, fill:d:grow",
            "center:d:none"));
        
        // OK button -- close and commit changes.
        MJButton ok = new MJButton(CompilerResourceUtils.getString("details.settings.ok"));
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // Hides the dialog only if validation passed and the values were committed;
                // otherwise it stays open with its errors shown.
                closeSettingsOnSuccessfulCommit();
            }
        });
        ok.setName("settings.ok.button");
            
        // Apply button -- validate parameters and commit changes if valid.
        MJButton apply = new MJButton(CompilerResourceUtils.getString("details.settings.apply"));    
        apply.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                commitIfAllSettingsValid();
            }
        });
        apply.setName("settings.apply.button");
        
        // Cancel button -- close and clear output folder errors.
        MJButton close = new MJButton(CompilerResourceUtils.getString("details.settings.cancel"));      
        close.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // Nothing is committed. The typed values stay in the fields until the next open
                // reloads them from the configuration.
                setVisible(false);
                clearAllOutputFolderErrors();
            }
        });
        close.setName("settings.cancel.button");
        
        // Restore defaults -- set fields to reflect application-defined default values
        // for the output folders and MCC parameters.
        MJButton restoreDefaults = new MJButton(CompilerResourceUtils.getString("details.settings.restore"));
        restoreDefaults.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                restoreDefaultValues();
            }
        });
        restoreDefaults.setName("restore.defaults.button");
        
        CellConstraints cc = new CellConstraints();
        buttonPanel.add(restoreDefaults, cc.xy(1, 1));
        buttonPanel.add(ok, cc.xy(3, 1));
        buttonPanel.add(close, cc.xy(5, 1));
        buttonPanel.add(apply, cc.xy(7, 1));
        
        return buttonPanel;
    }
    
    /**
     * Creates the GUI elements to be used to notify the user of errors in relation to
     * the MCC parameter values and the output folders.
     */
    private MJPanel createErrorPanel()
    {
        // One fixed 10dlu row with a single cell. Both error labels go into cell (1,1) on top of
        // each other, and their visibility decides what shows.
        MJPanel errorPanel = new MJPanel(new FormLayout("fill:p:none",
                "center:10dlu:none"));
        
        fMCCParamsErrorLabel = new HyperlinkMJLabel(CompilerResourceUtils.getString("error.invalid.mcc.option"), new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Runs helpview in MATLAB for the mcc_quick_ref topic, in a CSHelpWindow.
                new Matlab().evalConsoleOutput("helpview('" + MLHelpServices.getDocRoot() + "/" + fConfiguration.getTarget().getHelpMapPath() + "','mcc_quick_ref','CSHelpWindow')");
            }
        }, "deploytool.settings.mcc.error.label");
        fMCCParamsErrorLabel.formatAsError();
        
        fOutputDirsErrorLabel = new MJLabel();
        fOutputDirsErrorLabel.setForeground(Color.RED);
        fOutputDirsErrorLabel.setName("deploytool.settings.output.error.label");
        
        CellConstraints cc = new CellConstraints();
        errorPanel.add(fMCCParamsErrorLabel, cc.xy(1, 1));
        errorPanel.add(fOutputDirsErrorLabel, cc.xy(1, 1));
        
        fMCCParamsErrorLabel.setVisible(false);
        fOutputDirsErrorLabel.setVisible(false);
        
        return errorPanel;
    }
    
    /**
     *  Creates a panel with the MCC parameters label, a help button that opens the help docs
     *  for this feature when clicked, and a text area that allows the user to enter additional
     *  MCC parameters they wish to pass in to the mcc compiler.
     *  @return The panel to be added to the base panel.
     */
    private MJPanel createMCCParamsPanel()
    {
        MJLabel stringLabel = new MJLabel(CompilerResourceUtils.getString("details.settings.mcc.params"));
        
        Icon icon;
        // Chooses the 32-pixel icon once a 16-pixel size scales to 32 or more, and the standard
        // icon below that.
        if (ResolutionUtils.scaleSize(16) >= 32)
            icon = CompilerResourceUtils.HELPICON_32;
        else
            icon = CompilerResourceUtils.HELPICON;
            
        // Overriding getUIClassID makes Swing look up this button's UI delegate under
        // "Project.FormatButtonUI" rather than the default button key.
        MJButton helpButton = new MJButton(icon) {
            public String getUIClassID() {
                // Use the project's format button UI.
                return "Project.FormatButtonUI";
            }
        };
        
        helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MLHelpServices.cshDisplayTopic(this, MLHelpServices.getDocRoot() + File.separator + fConfiguration.getTarget().getHelpMapPath(), "mcc_quick_ref");
            }
        });
        
        // Initialize the string widget for the MCC parameters the user can pass to the compiler.
        fAddMCCParamsParam = fConfiguration.getTarget().getParam("param.user.defined.mcr.options");
        fAddMCCParamsWidget = new StringWidget(
                fAddMCCParamsParam.getKey(),
                CompilerResourceUtils.getString("details.settings.mcc.params.tooltip"),
                4, 5, false, true, fAddMCCParamsParam, fConfiguration.getProject());
        // The MCC error is hidden while the field is being edited and recomputed when focus
        // leaves, so it can reappear on focus loss.
        fAddMCCParamsWidget.getField().addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                showMCCParameterError(false);
            }
            
            public void focusLost(FocusEvent e) {
                validateMCCParameters();
            }
        });
        
        // Label on the left and help button on the right in row 1; the text widget spans all three
        // columns in row 3.
        MJPanel overallPanel = new MJPanel(
                new FormLayout("left:d:none, fill:d:grow, right:pref:none",
                "top:d:none, 2dlu," + "fill:d:grow"));
        
        CellConstraints cc = new CellConstraints();
        overallPanel.add(stringLabel, cc.xy(1, 1));
        overallPanel.add(helpButton, cc.xy(3, 1));
        overallPanel.add(fAddMCCParamsWidget.getComponent(), cc.xyw(1, 3, 3));
        
        return overallPanel;
    }
    
    /** Creates the output folder panel containing file or directory widgets, such that the user
     *  can select the test directory, the files only directory and the redistribution directory.
     *  @return The panel containing folder selectors.
     */
    private MJPanel createOutputFolderPanel()
    {
        // Test directory.
        Param intermediateParam = fConfiguration.getTarget().getParam("param.intermediate");
        FileOrDirWidget intermediate = new FileOrDirWidget(intermediateParam,
                fConfiguration.getProject(), true);
        // fOutputFolderMap is a HashMap, so the order in which folders are loaded, validated and
        // committed is not fixed. That order decides which folder's error is reported first.
        fOutputFolderMap.put(intermediateParam, intermediate);
        
        // Files only directory.
        Param filesParam = fConfiguration.getTarget().getParam("param.files.only");
        FileOrDirWidget files = new FileOrDirWidget(filesParam, fConfiguration.getProject(), true);
        // The files-only widget is always put in the map, so it is still loaded, validated and
        // committed even when its row is not added to the panel.
        fOutputFolderMap.put(filesParam, files);
        
        // Redistributable.
        Param outputParam = fConfiguration.getTarget().getParam("param.output");
        FileOrDirWidget output = new FileOrDirWidget(outputParam, fConfiguration.getProject(), true);
        fOutputFolderMap.put(outputParam, output);

        MJPanel outputFolderPanel = new MJPanel(
                new FormLayout("3dlu:none, left:d:none, 5dlu:none, fill:d:grow, 3dlu:none",
                ("fill:p:none, " + "center:d:none, " + "center:d:none, " + "center:d:none")));
        outputFolderPanel.setBorder(BorderFactory.createTitledBorder(CompilerResourceUtils.getString("details.settings.output.directories")));
        
        CellConstraints cc = new CellConstraints();
        MJLabel testCodeOuputFolderLabel = new MJLabel(CompilerResourceUtils.getString("details.settings.test.directory"));
        // Only these two target keys count as Java targets here. They change the redistribution
        // label and hide the files-only row.
        boolean isJavaTarget = fConfiguration.getTarget().getKey().equals("target.ezdeploy.map.reduce") ||
                fConfiguration.getTarget().getKey().equals("target.webdeploy");
        MJLabel redistLabel = new MJLabel((isJavaTarget ?
                CompilerResourceUtils.getString("details.settings.redist.directory.mapreduce") :
                CompilerResourceUtils.getString("details.settings.redist.directory")));
        MJLabel filesLabel = new MJLabel(CompilerResourceUtils.getString("details.settings.files.only.directory"));
        
        outputFolderPanel.add(testCodeOuputFolderLabel, cc.xy(2, 1));
        outputFolderPanel.add(intermediate.getComponent(), cc.xy(4, 1));
        
        // The MapReduce and web deploy targets don't show the files only folder.
        if (!isJavaTarget)
        {
            outputFolderPanel.add(filesLabel, cc.xy(2, 2));
            outputFolderPanel.add(files.getComponent(), cc.xy(4, 2));
        }

        outputFolderPanel.add(redistLabel, cc.xy(2, 3));
        outputFolderPanel.add(output.getComponent(), cc.xy(4, 3));
        
        return outputFolderPanel;
    }
    
    /** Creates the log directory panel containing a file or directory widget,
     *  such that the user can select the directory to place the log file in.
     *  @return The panel containing the folder selector.
     */
    private MJPanel createLogFolderPanel()
    {
        // Any log files from the project will be placed in this folder.
        Param logDirParam= fConfiguration.getTarget().getParam("param.logdir");
        FileOrDirWidget logDir = new FileOrDirWidget(logDirParam, fConfiguration.getProject(), true);
        fOutputFolderMap.put(logDirParam, logDir);
        
        MJPanel logDirPanel = new MJPanel(new FormLayout("3dlu:none, left:d:none, 5dlu:none, fill:d:grow, 3dlu:none",
                ("fill:p:none")));
        
        CellConstraints cc = new CellConstraints();
        MJLabel logDirLabel = new MJLabel(CompilerResourceUtils.getString("details.settings.logdir.directory"));
        
        logDirPanel.setBorder(BorderFactory.createTitledBorder(CompilerResourceUtils.getString("details.settings.log.directory")));
        logDirPanel.add(logDirLabel, cc.xy(2, 1));
        logDirPanel.add(logDir.getComponent(), cc.xy(4, 1));
        
        return logDirPanel;
    }
    
    /** Disables the red background value indicating an error on a text field
     *  if the given file or directory widget (and its text field) has one.  Also
     *  hides any output errors.
     *  @param widget The file or directory widget to reset.
     * 
     */
    private void disableRedizationAndHideOutputError(final FileOrDirWidget widget)
    {
        // Compares by reference, so it only matches when the background was set to the same
        // ERROR_COLOR instance, as enableFieldRedization does.
        boolean containsError = widget.getField().getBackground() == EZDeployValidator.ERROR_COLOR;
        
        if (containsError)
        {
            enableFieldRedization(widget, false);
            showOutputDirectoryErrorLabel(false);
        }
    }
    
    /** Validates the MCC parameters (if any) contained in the parameters text field,
     * and shows the user an error if they are invalid.
     * @return Whether or not the parameters are valid.
     */
    private boolean validateMCCParameters()
    {
        String validationResult = EZDeployValidator.validateSettings(fAddMCCParamsWidget.getData());
        // A null or empty result means valid; any other text is the message shown in the error
        // label.
        boolean mccParametersValid = !(validationResult != null &&
                validationResult.length() > 0);
        
        if (!mccParametersValid) {      
            validationResult = EZDeployValidator.validateSettings(fAddMCCParamsWidget.getData());
            fMCCParamsErrorLabel.setText(validationResult);
        }
        
        // Runs in both cases, so a valid result also clears any earlier MCC error and red field.
        showMCCParameterError(!mccParametersValid);
        return mccParametersValid;
    }
    
    /**
     * Displays or hides the error, field redization and overall error panel, based on the given parameter.
     * @param showError boolean indicating whether to show/hide the error.
     */
    private void showMCCParameterError(boolean showError){
        fMCCParamsErrorLabel.setVisible(showError);
        enableFieldRedization(fAddMCCParamsWidget, showError);
        updateErrorPanel();
    }
    
    /** Validates the directories contained in the output folder text fields.
     * @return Whether or not the directories are valid.
     */
    private boolean validateOutputFolders()
    {
        // Stops at the first invalid folder, so only that folder is marked red and its message
        // shown; the remaining folders are not checked.
        boolean folderValid = true;
        
        for (final Entry<Param, FileOrDirWidget> entry : fOutputFolderMap.entrySet())
        {
            if (!validateIndividualOutputFolder(entry.getValue(), entry.getKey())) {
                folderValid = false;
                break;
            }
        }
       
        return folderValid;
    }
    
    
    /** Determines which error condition, if any, is triggered by the output folder at hand,
     * and shows the appropriate error based on the entry.  This method also notifies the user
     * if the test directory is a UNC path for a Java package target.
     * @param widget Widget associated with the directory at hand.
     * @param param The parameter associated with the widget.
     * @return If the path at hand is valid or not.
     */
    private boolean validateIndividualOutputFolder(final FileOrDirWidget widget, final Param param)
    {
        final File folderValue = widget.getData();
        String outputErrorStr = CompilerResourceUtils.getString("details.settings.empty.error");
        boolean errorFound = false; 
            
        // A null or empty path fails with the "empty" message, and the checks below are skipped.
        if (folderValue == null || folderValue.getPath().isEmpty())
        {
            outputErrorStr = CompilerResourceUtils.getString("details.settings.empty.error");
            errorFound = true;
        }
        
        // A path with no parent gets the "root" message: for example "/", "C:\", or a one-segment
        // relative name such as "out". On Windows a path whose parent is exactly two backslashes
        // also counts as a root.
        if (!errorFound && folderValue.getParent() != null && (!PlatformInfo.isWindows() || !folderValue.getParent().equals("\\\\"))) {
            // The test directory may not be a UNC path for a Java package target.
            if (param.getKey().equals("param.intermediate") && !isNotUNCJarPathForJavaTarget(folderValue)) {
                outputErrorStr = CompilerResourceUtils.getString("details.settings.unc.error");
                errorFound = true;
            }
        }
        else if (!errorFound) {
            outputErrorStr = CompilerResourceUtils.getString("details.settings.root.error");
            errorFound = true;
        }
        
        // Marks the field red and shows the message in the shared label; a later error overwrites
        // the text of an earlier one.
        if (errorFound)
        {
            enableFieldRedization(widget, true);
            fOutputDirsErrorLabel.setText(outputErrorStr);
            showOutputDirectoryErrorLabel(true);
            updateErrorPanel();
        }
        
        return !errorFound;
    }
    
    /**
     * Revalidates and resets the error panel.
     */
    private void updateErrorPanel() {
        // Revalidate and repaint, resetting the height of the error panel.
        fErrorPanel.revalidate();
        fErrorPanel.repaint();
    }
    
    /** Resets all output folder errors by setting widget fields to being white and hiding the main label.
     */
    private void clearAllOutputFolderErrors()
    {
        for (final FileOrDirWidget comp : fOutputFolderMap.values())
            enableFieldRedization(comp, false);
            
        showOutputDirectoryErrorLabel(false);
    }
    
    /** Attempts to close and commit changes to the configuration object if those changes are valid
     *  for the output folder paths and the entered MCC parameters.  If even one
     *  of the aforementioned values are invalid, the settings panel remains open with the relevant 
     *  errors displayed to the user.
     */
    private void closeSettingsOnSuccessfulCommit()
    {
        // Stays visible when the commit failed. Calling setVisible(true) while already visible
        // does not reload the fields.
        setVisible(!commitIfAllSettingsValid());
    }
    
    /** Validates and commits the settings.  If any of them are invalid, the user is notified
     * via a dialog and may choose to open the settings dialog.
     * @return Whether or not the settings are valid.
     */
    public boolean ensureSettingsAreValid()
    {
        // If all settings are valid, this has already committed them to the configuration.
        if (!commitIfAllSettingsValid())
        {
            Object[] options = {BuiltInResources.getString("button.settings"),
                      BuiltInResources.getString("button.cancel")};
            
            int n = fMessageHandler.showMessage(JOptionPane.ERROR_MESSAGE,
                    CompilerResourceUtils.getString("settings.validation.dialog.title"),
                    CompilerResourceUtils.getString("settings.validation.dialog"),
                    options,
                    options[0]);
            
            // YES_OPTION is 0, the index of the first option ("Settings"). Opening the dialog
            // reloads the fields from the configuration, while the red fields and error labels
            // from the failed validation stay.
            if (n == JOptionPane.YES_OPTION)
                this.setVisible(true);
            
            return false;
        }
        
        return true;
    }
    
    /** Performs any validation on the UI file text fields, and if the values
     *  are valid, persists changes to the configuration object.
     *  @return true if changes were committed, false if they were not.
     */
    private boolean commitIfAllSettingsValid()
    {
        // If the MCC parameters are invalid, we will not attempt to commit the changes.
        boolean mccParameterValueValid = validateMCCParameters();
        
        // If the MCC parameters are valid, we check the outputFolder map for errors.
        if (mccParameterValueValid) {
            // Folders are checked only if the MCC parameters are valid, so at most one kind of
            // error is raised per attempt.
            if (validateOutputFolders()) {
                clearAllOutputFolderErrors();
            } else {
                // The flag now holds the overall result, covering both the MCC parameters and the
                // folders.
                mccParameterValueValid = false;
            }
        }
            
        if (mccParameterValueValid)
            commitValuesFromViewIntoConfiguration();
    
        return mccParameterValueValid;
    }
    
    /** Commits changes made through the UI to the configuration, persisting those 
     * changes to the deployment project.
     */
    private void commitValuesFromViewIntoConfiguration()
    {
        // The string is written only when it actually differs. A null configuration value with an
        // empty or null field is left as is; a non-null value with a null field is overwritten
        // with null.
        String configValue = fConfiguration.getParamAsString(fAddMCCParamsParam.getKey());
        
        // Changed from null to a non-empty value.
        if ((configValue == null && fAddMCCParamsWidget.getData() != null && !fAddMCCParamsWidget.getData().isEmpty()) || 
            // The value changed from something to something else.
            (configValue != null && !configValue.equals(fAddMCCParamsWidget.getData())))
        {
            fConfiguration.setParamAsString(fAddMCCParamsParam.getKey(), fAddMCCParamsWidget.getData());
        }
        
        // Commit settings for the output directories.
        for (final Entry<Param, FileOrDirWidget> entry : fOutputFolderMap.entrySet())
        {
            // Paths are compared in absolute form, so a relative and an absolute path that resolve
            // to the same place against the working directory are not rewritten. Validation has
            // already ruled out a null widget value.
            if (!fConfiguration.getParamAsFile(entry.getKey().getKey()).getAbsolutePath().equals(entry.getValue().getData().getAbsolutePath()))
                fConfiguration.setParamAsFile(entry.getKey().getKey(), entry.getValue().getData());
        }
    }
    
    /**
     * @param visible If true, shows the label indicating invalid output directories are present.
     */
    private void showOutputDirectoryErrorLabel(final boolean visible)
    {
        fOutputDirsErrorLabel.setVisible(visible);
        updateErrorPanel();
    }

    private boolean isNotUNCJarPathForJavaTarget(final File directory)
    {
        // False only when the path starts with two backslashes (a UNC path) and the target type is
        // subtarget.java.package. For example, \\server\share\out fails for a Java package target
        // and passes for any other. The target type param must be non-null.
        return (!directory.getAbsolutePath().startsWith("\\\\") || 
                (!fConfiguration.getParamAsString("param.target.type").equals("subtarget.java.package")));
    }
    
    /**
     * Enables or disables field redization with the red color indicating an error.
     * @param widget The widget for which the field redization occurs.
     * @param enabled If true, background of the widget will be set to red.  If false, set to white.
     */
    private void enableFieldRedization(final FileOrDirWidget widget, final boolean enabled)
    {
        enableFieldRedization(widget.getField(), enabled);
    }
    
    /**
     * Enables or disables field redization with the red color indicating an error.
     * @param widget The widget for which the field redization occurs.
     * @param enabled If true, background of the widget will be set to red.  If false, set to white.
     */
    private void enableFieldRedization(final StringWidget widget, final boolean enabled)
    {
        enableFieldRedization(widget.getField(), enabled);
    }
    
    /**
     * Enables or disables field redization with the red color indicating an error.
     * @param comp The component for which the field redization occurs.
     * @param enabled If true, background of the component will be set to red.  If false, set to white.
     */
    private void enableFieldRedization(final JTextComponent comp, final boolean enabled)
    {
        // Clearing sets plain white, not the look and feel's default field background.
        comp.setBackground( enabled ? EZDeployValidator.ERROR_COLOR : Color.WHITE );
    }

    /**
     * Fields are reloaded only on the hidden-to-shown transition, which discards edits left after
     * Cancel. Focus is requested after super.setVisible, because the field has to be showing
     * before it can take focus; the call returns at once since the dialog is modeless.
     */
    @Override
    public void setVisible(boolean b) 
    {
        // Center the window on its parent if it isn't already active and visible.
        if (b && !isActive())
            WindowUtils.centerWindowOnParent(this);
            
        boolean justOpened = !isVisible() && b;
        if (justOpened)
            loadValuesFromConfiguration();
            
        super.setVisible(b);
        
        if (justOpened)
            fAddMCCParamsWidget.getComponent().requestFocus();
    }
    
    /**
     * Only the fields change here; the configuration stays untouched until OK or Apply commits.
     */
    private void restoreDefaultValues()
    {
        fAddMCCParamsWidget.setData((String) fAddMCCParamsParam.evaluateDefault(fConfiguration.getProject()));
        for (final Entry<Param, FileOrDirWidget> entry : fOutputFolderMap.entrySet())
            entry.getValue().setData((File) entry.getKey().evaluateDefault(fConfiguration.getProject()));
        // Clears the folder errors but revalidates the MCC field, so an invalid default MCC value
        // still shows its error.
        hideAllErrors();
    }
    
    private void hideAllErrors()
    {
        clearAllOutputFolderErrors();
        // Can show the MCC error again rather than hide it, if the current field text is invalid.
        validateMCCParameters();
    }
    
    /**
     * Returns the primary panel for this view class, such that the panel can be
     * displayed when requested.
     * @return The primary panel associated with the dialog.
     */
    public MJPanel getPanel()
    {
        return fPanel;
    }

    // Close the error label and remove listeners from configuration.
    @Override
    public void dispose() 
    {
        // Never reached through the window's close button, which only hides the dialog.
        fMCCParamsErrorLabel.close();
        fConfiguration.removePropertyChangeListener(fListenToConfigChanges);
        super.dispose();
    }
}
