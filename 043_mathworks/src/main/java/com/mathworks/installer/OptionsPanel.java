/*
 * Builds and drives the installer wizard step where the user chooses a read-only install, desktop
 * and start-menu shortcuts, and file-type associations. Both constructors funnel into init, which
 * creates the navigation buttons and lays out the check boxes. It runs the extension init handler
 * before asking the FileExtensionHandler for the association check boxes. Each time the step is
 * shown, preDisplay runs the pre-display handler, which reloads the boxes from util and re-syncs
 * association defaults with the current product selection. Shortcut clicks are written to util at
 * once, while the read-only choice is written only when Next is pressed.
 */
package com.mathworks.installer;

import com.mathworks.installer.extensions.FileExtensionHandler;
import com.mathworks.installer.extensions.FileExtensionHandlerFactory;
import com.mathworks.installer.resources.InstallerComponentName;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instwiz.ButtonFactory;
import com.mathworks.instwiz.DefaultBackAction;
import com.mathworks.instwiz.DisplayHandler;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.WIButtonProperties;
import com.mathworks.mwswing.MJMultilineCheckBox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

public final class OptionsPanel extends InstallerPanel {
    static final String OPTIONS_TITLE = "options.title";
    static final String HELP_OPTIONS = "help.options";
    static final String HELP_OPTIONS_NETWORK = "help.options.network";
    static final String OPTIONS_TEXT = "options.text";
    static final String READONLY = "readonly";
    static final String OPTIONS_READONLY = "options.readonly";
    static final String OPTIONS_DESKTOP = "options.desktop";
    static final String DESKTOP = "desktop";
    static final String OPTIONS_STARTMENU = "options.startmenu";
    static final String STARTMENU = "startmenu";
    static final String OPTIONS_SHORTCUTS = "options.shortcuts";
    static final String OPTIONS_ASSOCIATE = "options.associate";
    static final String BUTTON_BACK_ACCESSIBLE = "button.back.accessible";
    static final String BUTTON_NEXT_ACCESSIBLE = "button.next.accessible";
    static final String OPTIONS_ACCESSIBLE = "options.accessible";
    /**
     * Number of grid columns for the association check boxes; init derives the row count from it.
     */
    private static final int EXTENSION_COLUMNS = 4;
    private final MJMultilineCheckBox readonlyCheckBox = new MJMultilineCheckBox("", false);
    private final JCheckBox startMenuCheckBox = new JCheckBox();
    private final JCheckBox desktopCheckBox = new JCheckBox();
    private JButton nextButton;
    /**
     * Last product-selection state seen by prepareFileExtensionCheckBoxes for each of the five
     * tracked products; because they start at false, a product's associations are changed only
     * once it becomes selected, and again each time its selection flips.
     */
    private boolean matlabSelectionStatus = false;
    private boolean simulinkSelectionStatus = false;
    private boolean simscapeSelectionStatus = false;
    private boolean symbolicSelectionStatus = false;
    private boolean compilerSelectionStatus = false;
  
   private static final Component[] COMPONENT_ARRAY = new Component[0];
    private DisplayHandler fPreDisplayHandler;
    // Singleton instance.
    private static OptionsPanel instance;

    /**
     * Resets the singleton instance.
     */
    static synchronized void resetInstance() {
        instance = null;
    }

    /**
     * Lazily creates the shared panel against Installer's wizard on the first call; being
     * synchronized together with resetInstance means two callers cannot build two panels, and
     * after a reset the next call builds a fresh one.
     */
    static synchronized OptionsPanel getInstance() {
        if (instance == null) {
            instance = new OptionsPanel(Installer.getInstance());
        }

        return instance;
    }

    /**
     * Wires the production collaborators: the default back action, NextAction, a help action built
     * from two resource strings, the factory's extension handler, FileExtensionInitHandler and
     * PreDisplayHandler, with the read-only box starting from util's stored value.
     */
    private OptionsPanel(final InstWizardIntf app) {
        super(app, InstallerComponentName.OPTIONS_PANEL);
        ActionListener listener = new RadioButtonListener();
        Action backAction = new DefaultBackAction(this);
        Action nextAction = new NextAction();
        InstUtilResourceBundle resources = getResources();
        Action helpFileAction = new InstallerHelpAction(
            resources.getString(HELP_OPTIONS), resources.getString(HELP_OPTIONS_NETWORK));

        FileExtensionHandler fileExtensionHandler =
            FileExtensionHandlerFactory.getFileExtensionHandler();

        DisplayHandler fileExtensionInitHandler = new FileExtensionInitHandler();
		init(app, backAction, nextAction, helpFileAction, new PreDisplayHandler(), fileExtensionInitHandler, listener, fileExtensionHandler, util.getReadOnly());
    }

    /**
     * Takes every action, handler and the initial read-only state from the caller instead of
     * building them, so the same layout can be driven by other collaborators.
     */
    public OptionsPanel(InstWizardIntf app, Action backAction, Action nextAction,
                 Action helpFileAction, DisplayHandler preDisplayHandler, 
                 DisplayHandler fileExtensionInitHandler,
                 ActionListener listener, FileExtensionHandler fileExtensionHandler, boolean setReadOnly) {
    	super(app, InstallerComponentName.OPTIONS_PANEL);
    	init(app, backAction, nextAction, helpFileAction, preDisplayHandler,
    			fileExtensionInitHandler,listener,fileExtensionHandler,setReadOnly);
    }
    
    private void init(InstWizardIntf app, Action backAction, Action nextAction,
               Action helpFileAction, DisplayHandler preDisplayHandler, 
               DisplayHandler fileExtensionInitHandler,
               ActionListener listener, FileExtensionHandler fileExtensionHandler, boolean setReadOnly) {
    	
        InstUtilResourceBundle resources = getResources();
        fPreDisplayHandler = preDisplayHandler;
        
        ButtonFactory buttonFactory = app.getButtonFactory();
        JButton backButton = buttonFactory.createButton(
            WIButtonProperties.BACK, backAction,
            InstallerComponentName.OPTIONS_BACK_BUTTON);

        nextButton = buttonFactory.createButton(
            WIButtonProperties.NEXT, nextAction,
            InstallerComponentName.OPTIONS_NEXT_BUTTON);

        JButton cancel = buttonFactory.createCancelButton(
            InstallerComponentName.OPTIONS_CANCEL_BUTTON);

        JButton help = buttonFactory.createButton(
            WIButtonProperties.HELP, helpFileAction, 
            InstallerComponentName.OPTIONS_HELP_BUTTON);

        String text = resources.getString(OPTIONS_TEXT);
        JComponent label = app.getSwingComponentFactory().createLabel(text);

        label.setFont(getBoldFont());

        JCheckBox checkBox = readonlyCheckBox.getCheckBox();
        checkBox.setActionCommand(READONLY);
        // Only the initial state is set here; the box gets no listener, and its value reaches util
        // only through NextAction.
        checkBox.setSelected(setReadOnly);

        String readonlyText = resources.getString(OPTIONS_READONLY);
        readonlyCheckBox.setName(InstallerComponentName.OPTIONS_READONLY_CB.toString());

        text = resources.getString(OPTIONS_DESKTOP);
        desktopCheckBox.setText(text);
        desktopCheckBox.setActionCommand(DESKTOP);
        // The same listener serves both shortcut boxes and tells them apart by the action command
        // set just above.
        desktopCheckBox.addActionListener(listener);
        desktopCheckBox.setName(
            InstallerComponentName.OPTIONS_DESKTOP_CB.toString());

        text = resources.getString(OPTIONS_STARTMENU);
        startMenuCheckBox.setText(text);
        startMenuCheckBox.setActionCommand(STARTMENU);
        startMenuCheckBox.addActionListener(listener);
        startMenuCheckBox.setName(
            InstallerComponentName.OPTIONS_STARTMENU_CB.toString());

        int space = getSpace();
        int halfSpace = space / 2;

        // Layout the "Shortcuts" panel.
        JPanel shortcutPanel = new JPanel(new GridBagLayout());
        shortcutPanel.setBorder(
            BorderFactory.createTitledBorder(
                resources.getString(OPTIONS_SHORTCUTS)));

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // Only a left inset of half the spacing, so both shortcut boxes are indented alike inside
        // the titled border; gridy 1 on the second box places it under the first.
        constraints.insets = new Insets(0, halfSpace, 0, 0);
        constraints.weightx = 1.0;
        shortcutPanel.add(desktopCheckBox, constraints);
        constraints.gridy = 1;
        shortcutPanel.add(startMenuCheckBox, constraints);

        // Layout the file associations panel.
        JPanel fileTypesPanel = new JPanel(new GridBagLayout());
        TitledBorder fileTypeBorder = BorderFactory.createTitledBorder(
            resources.getString(OPTIONS_ASSOCIATE));
        fileTypeBorder.setTitleFont(getFont());
        fileTypesPanel.setBorder(fileTypeBorder);

        // Runs before getCheckBoxes so the association defaults already reflect the current
        // product selection when the boxes are collected.
        fileExtensionInitHandler.handle();

        // Get the checkboxes to add.
        List checkBoxes = fileExtensionHandler.getCheckBoxes();
        // Ceiling division: for example 10 boxes over 4 columns gives 10 / 4 = 2 with remainder 2,
        // so rows becomes 3; an empty list gives 0 rows and nothing is added.
        int rows = checkBoxes.size() / EXTENSION_COLUMNS;
        if ((checkBoxes.size() % EXTENSION_COLUMNS) > 0) {
            rows++;
        }

        GridBagConstraints extensionConstraints = new GridBagConstraints();
        extensionConstraints.anchor = GridBagConstraints.WEST;
        extensionConstraints.insets = new Insets(0, halfSpace, 0, halfSpace);
        extensionConstraints.weightx = 1.0;
        int fi = 0;
        // Fills column by column rather than row by row: with 10 boxes and 3 rows, column 0 gets
        // indexes 0 to 2, column 1 gets 3 to 5, column 2 gets 6 to 8 and column 3 only index 9; fi
        // carries the running index across columns.
        for (int i = 0; i < EXTENSION_COLUMNS; i++) {
            extensionConstraints.gridx = i;
            int y = 0;
            while ((y < rows) && (fi < checkBoxes.size())) {
                extensionConstraints.gridy = y;
                fileTypesPanel.add((JCheckBox)checkBoxes.get(fi),
                    extensionConstraints);
                fi++;
                y++;
            }
        }

        backButton.getAccessibleContext().setAccessibleName(
            resources.getString(BUTTON_BACK_ACCESSIBLE));
        nextButton.getAccessibleContext().setAccessibleName(
            resources.getString(BUTTON_NEXT_ACCESSIBLE));
        AccessibleContext ac = readonlyCheckBox.getAccessibleContext();
        JTextComponent readonlyLabel = readonlyCheckBox.getLabel();
        // The label text must be set before the accessible name is copied from it, otherwise the
        // name would come from the empty text the box was created with.
        readonlyLabel.setText(readonlyText);
        ac.setAccessibleName(readonlyLabel.getText());

        add(
            layoutButtons(new JButton[] { backButton, nextButton },
                          new JButton[] { cancel, help }), BorderLayout.SOUTH);

        JPanel centerPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c2 = new GridBagConstraints();
        add(centerPanel, BorderLayout.CENTER);

        // Add options label.
        c2.anchor = GridBagConstraints.NORTHWEST;
        // Every row of the center panel uses this same left inset, so the label, read-only box and
        // both titled panels share one left edge.
        int leftIndent = getMainImageWidth();
        c2.insets = new Insets(space, leftIndent, halfSpace, space);
        c2.fill = GridBagConstraints.HORIZONTAL;
        c2.gridheight = 1;
        c2.gridx = 1;
        centerPanel.add(label, c2);

        // Add readonly checkbox beneath options label.
        c2.gridy = 1;
        c2.insets = new Insets(halfSpace, leftIndent, halfSpace, space);
        centerPanel.add(readonlyCheckBox, c2);

        c2.weightx = 1.0;

        // Add shortcut panel below readonly cb.
        c2.gridx = 1;
        c2.gridy = 2;
        centerPanel.add(shortcutPanel, c2);

        // Add file type panel below shortcut panel.
        c2.weighty = 1.0;
        // Giving only the last row vertical weight lets the association panel take any extra
        // height while the rows above keep their preferred size at the top-left.
        c2.gridy = 3;
        c2.weighty = 1.0;
        centerPanel.add(fileTypesPanel, c2);

        add(centerPanel, BorderLayout.CENTER);

        String title = resources.getString(OPTIONS_TITLE);
        setDefaults(nextButton, nextButton, title);

        centerPanel.setOpaque(false);
        readonlyCheckBox.setOpaque(false);
        desktopCheckBox.setOpaque(false);
        startMenuCheckBox.setOpaque(false);
        shortcutPanel.setOpaque(false);
        fileTypesPanel.setOpaque(false);


    }

   /**
    * Called from init through FileExtensionInitHandler and before every display through
    * PreDisplayHandler. For each tracked product it compares the current selection with the stored
    * status, calls the matching association setter only when they differ, then stores the new
    * value. As a result, repeated calls with an unchanged selection leave the association boxes
    * untouched.
    */
   private void prepareFileExtensionCheckBoxes() {
        // Only put up file extension check boxes for products we
        // have selected.
        ProductContainer productContainer = Installer.getProductContainer();

        boolean ala = productContainer.isMatlabSelected();

        if (ala != matlabSelectionStatus) {
            FileExtensionHandlerFactory.getFileExtensionHandler()
                .setAllMatlabFileAssociations(ala);
            // Shortcut defaults follow this product's selection only in interactive mode;
            // otherwise util's shortcut values are left as they are.
            if (getApp().isInteractive()) {
                util.setShortcuts(ala);
            }
            matlabSelectionStatus = ala;
        }

        // The ids 2, 104, 15 and 28 are passed straight to isProductSelected; each block repeats
        // the same compare, apply, remember steps with its own status field.
        ala = productContainer.isProductSelected(2);

        if (ala != simulinkSelectionStatus) {
            FileExtensionHandlerFactory.getFileExtensionHandler()
                .setAllSimulinkFileAssociations(ala);
            simulinkSelectionStatus = ala;
        }

        ala = productContainer.isProductSelected(
            104);

        if (ala != simscapeSelectionStatus) {
            FileExtensionHandlerFactory.getFileExtensionHandler()
                .setAllSimscapeFileAssociations(ala);
            simscapeSelectionStatus = ala;
        }

        ala = productContainer.isProductSelected(
            15);

        if (ala != symbolicSelectionStatus) {
            FileExtensionHandlerFactory.getFileExtensionHandler()
                .setAllSymbolicFileAssociations(ala);
            symbolicSelectionStatus = ala;
        }

        ala = productContainer.isProductSelected(
            28);

        if (ala != compilerSelectionStatus) {
            FileExtensionHandlerFactory.getFileExtensionHandler()
                .setAllCompilerFileAssociations(ala);
            compilerSelectionStatus = ala;
        }
    }

    /**
     * Adapter so init can trigger prepareFileExtensionCheckBoxes through the DisplayHandler
     * parameter it receives.
     */
    private class FileExtensionInitHandler implements DisplayHandler {
        public void handle() {
            OptionsPanel.this.prepareFileExtensionCheckBoxes();
        }
    }

    @Override
    public void preDisplay() {
        // Runs the injected handler first; with the private constructor that is PreDisplayHandler,
        // which refreshes every box from util.
        fPreDisplayHandler.handle();

        InstWizardIntf app = getApp();
        InstUtilResourceBundle resources = getResources();
        app.getAccessibleContext().setAccessibleName(
            resources.getString(OPTIONS_ACCESSIBLE));
    }

    
    private class PreDisplayHandler implements DisplayHandler {
        public void handle() {
        	JCheckBox checkBox = (JCheckBox)readonlyCheckBox.getCheckBox();
            // Reloading from util discards a read-only change the user made and then left by Back,
            // since only NextAction stores it.
            checkBox.setSelected(util.getReadOnly());
            OptionsPanel.this.prepareFileExtensionCheckBoxes();
            // Read after prepareFileExtensionCheckBoxes because that call may run
            // util.setShortcuts, so the shortcut boxes show the values it produced.
            desktopCheckBox.setSelected(util.getDesktopShortcut());
            startMenuCheckBox.setSelected(util.getStartMenuShortcuts());
        }
    }

    private class NextAction extends AbstractAction {
        public void actionPerformed(ActionEvent evt) {
        	JCheckBox checkBox = (JCheckBox)readonlyCheckBox.getCheckBox();
            // Stores the read-only choice before moving on, then hands the shared OptionsPanel
            // instance to ConfirmationPanel's flipForwardTo.
            util.setReadOnly(checkBox.isSelected());
            ConfirmationPanel.getInstance().flipForwardTo(
                    OptionsPanel.getInstance());
        }
    }

    private static final class RadioButtonListener implements ActionListener {
        public void actionPerformed(final ActionEvent e) {
            final String cmd = e.getActionCommand();
            // Takes the state from the clicked button rather than from the panel's fields, which
            // lets the class stay static; any command other than the two shortcut ones is ignored.
            final boolean isSelected = ((AbstractButton)e.getSource()).isSelected();

            if (DESKTOP.equals(cmd)) {
                util.setDesktopShortcut(isSelected);
            }
            else if (STARTMENU.equals(cmd)) {
                util.setStartMenuShortcuts(isSelected);
            }
        }
    }
    
    public JButton getNextButton() {
    	return nextButton;
    }
}
