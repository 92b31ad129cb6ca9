/*
 * Builds the first page of the install wizard: heading and body text, online and offline radio
 * buttons with an advanced button for proxy settings, and back, next, cancel and help buttons.
 * getInstance creates one shared panel for Installer.getInstance(), and resetInstance drops it;
 * the public constructor builds a separate panel with caller-supplied actions. The Next action
 * checks administrator rights and running instances and switches web services on or off from the
 * radio buttons, connecting when online. It shows a notice under WOW64 and then moves on to the
 * license agreement panel.
 */
package com.mathworks.installer;

import com.mathworks.installer.resources.InstallerComponentName;
import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instutil.services.ServiceThreadState;
import com.mathworks.instwiz.ButtonFactory;
import com.mathworks.instwiz.DefaultCancelAction;
import com.mathworks.instwiz.InstWizardIntf;
import com.mathworks.instwiz.SwingComponentFactory;
import com.mathworks.instwiz.WIButtonProperties;
import com.mathworks.instwiz.WIOptionPane;
import com.mathworks.instwiz.proxy.ProxyDialog;
import com.mathworks.instwiz.proxy.ProxyUIFactory;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public final class WelcomePanel extends InstallerPanel {

    /**
     * Set in init and exposed by getNextButton.
     */
    private JButton fNextButton;
 
    /**
     * Read by NextAction to decide whether web services are used.
     */
    private JRadioButton fOnlineRadioButton;
    
    static final String WELCOME_TITLE = "welcome.title"; 
    static final String HELP_WELCOME_SV = "help.welcome.sv";
    static final String HELP_WELCOME = "help.welcome";
    static final String HELP_WELCOME_NETWORK = "help.welcome.network";
    static final String WELCOME_HEADER_STUDENT = "welcome.header.student";
    static final String WELCOME_TEXT_STUDENT = "welcome.text.student";
    static final String WELCOME_HEADER_PROFESSIONAL = "welcome.header.professional";
    static final String HELP_ACTIVATE = "help.activate";
    static final String WELCOME_TEXT_PROFESSIONAL = "welcome.text.professional";
    static final String WELCOME_RB1 = "welcome.rb1";
    static final String WELCOME_RB2 = "welcome.rb2";
    static final String WELCOME_ACCESSIBLE = "welcome.accessible";
    
    /**
     * Created on first use by AdvancedAction and reused afterwards.
     */
    private ProxyDialog fProxyDialog;
    /**
     * Kept so preDisplay can build the window's accessible name from the two text panes.
     */
    private JComponent upperLabel;
    private JComponent lowerLabel;
    
    private static WelcomePanel instance = null;
    
    static synchronized void resetInstance(){
    	instance = null;
    }
    
    /**
     * Lazily creates the shared panel; synchronized so concurrent callers get a single instance
     * until resetInstance clears it.
     */
    static synchronized WelcomePanel getInstance() {
    	if(instance == null)
    		instance = new WelcomePanel(Installer.getInstance());
    	
    	return instance;
    }

    /**
     * Student installs get the student help file and hide the online/offline choice; the network
     * help key is passed to the help action alongside the chosen file.
     */
    private WelcomePanel(final InstWizardIntf app) {
        super(app, InstallerComponentName.WELCOME_PANEL); 

        final InstUtilResourceBundle resources = getResources();
        final String helpFile;
        if (licenseUtil.isStudent()) { 
            helpFile = resources.getString(HELP_WELCOME_SV);
        }
        else { 
            helpFile = resources.getString(HELP_WELCOME);
        }

        Action nextAction = new NextAction();
        Action helpAction = new InstallerHelpAction
            (helpFile, resources.getString(HELP_WELCOME_NETWORK));
        boolean hideWebRadioButtons = licenseUtil.isStudent();
        init(app, nextAction, helpAction,
            new AdvancedAction(app), hideWebRadioButtons);
    }

    /**
     * Lets callers supply their own next, help and advanced actions and choose whether the web
     * radio buttons are hidden.
     */
    public WelcomePanel(final InstWizardIntf app, final Action nextAction,
            final Action helpAction, final Action advancedAction,
            boolean hideWebRadioButtons) {
        super(app, InstallerComponentName.WELCOME_PANEL);
        init(app, nextAction, helpAction,
            advancedAction, hideWebRadioButtons);
    }

    /**
     * Creates the buttons and texts, hides the web choices when asked, puts the button row at the
     * south and lays out everything else in a GridBagLayout panel at the center.
     */
    private void init(final InstWizardIntf app, final Action nextAction,
            final Action helpAction, final Action advancedAction,
            boolean hideWebRadioButtons) {
        final InstUtilResourceBundle resources = getResources();
        final ButtonFactory buttonFactory = app.getButtonFactory();

        // create buttons
        final JButton backButton = 
            buttonFactory.createButton(WIButtonProperties.BACK,null,
                                       InstallerComponentName.WELCOME_BACK_BUTTON); 
        // This is the first page, so there is nothing to go back to.
        backButton.setEnabled(false);

        fNextButton = 
            buttonFactory.createButton(WIButtonProperties.NEXT,nextAction,
                                       InstallerComponentName.WELCOME_NEXT_BUTTON); 

        final JButton cancelButton = 
            buttonFactory.createButton(WIButtonProperties.CANCEL,new DefaultCancelAction(app),
                    InstallerComponentName.WELCOME_CANCEL_BUTTON); 
        final JButton helpButton = 
            buttonFactory.createButton(WIButtonProperties.HELP,helpAction,
                                       InstallerComponentName.WELCOME_HELP_BUTTON);
        

        final String trademarkText = resources.getString("trademark.text"); 
        final String lineSep = System.getProperty("line.separator"); 
        final String lowerText;
        final String upperText;

        final SwingComponentFactory compFactory = app.getSwingComponentFactory();

        // With the web choices hidden the student header is used as is; otherwise the professional
        // header is a MessageFormat pattern whose {0} is util.getSourcePath() followed by the
        // help.activate resource.
        if (hideWebRadioButtons) { 
            // Both headers are prefixed with "&nbsp" before going into the editor pane, and both
            // bodies end with two line separators and the trademark text.
            upperText = "&nbsp" + resources.getString(WELCOME_HEADER_STUDENT); 
            lowerText = 
                resources.getString(WELCOME_TEXT_STUDENT) + 
                lineSep + lineSep + trademarkText;
        }
        else {
            String proHeaderText = resources.getString
                (WELCOME_HEADER_PROFESSIONAL);
            MessageFormat mf = new MessageFormat(proHeaderText);
            Object[] args = new Object[] { 
                util.getSourcePath() + resources.getString(HELP_ACTIVATE)
            };
            
            upperText = "&nbsp" + mf.format(args);
            lowerText = 
                resources.getString(WELCOME_TEXT_PROFESSIONAL) + 
                lineSep + lineSep + trademarkText;
        }
        upperLabel = compFactory.createWIEditorPane
            (app, upperText, InstallerComponentName.WELCOME_UPPER_TEXT);
        lowerLabel = compFactory.createWIEditorPane
            (app, lowerText, InstallerComponentName.WELCOME_LOWER_TEXT);


        final String onlineText = resources.getString(WELCOME_RB1);
        fOnlineRadioButton = 
            compFactory.createRadioButton(onlineText, InstallerComponentName.WELCOME_ONLINE_RADIOBUTTON);
        // Online is the default choice for interactive runs.
        fOnlineRadioButton.setSelected(true);
        fOnlineRadioButton.getAccessibleContext().setAccessibleName(onlineText);

        final JButton advancedButton;
        advancedButton = buttonFactory.createButton(WIButtonProperties.ADVANCED, advancedAction,
                                                    InstallerComponentName.WELCOME_ADVANCED_BUTTON);

        final String offlineText = resources.getString(WELCOME_RB2);
        final JRadioButton offlineRadioButton = 
            compFactory.createRadioButton(offlineText, InstallerComponentName.WELCOME_OFFLINE_RADIOBUTTON);
        offlineRadioButton.getAccessibleContext().setAccessibleName(offlineText);

        // With the web choices hidden the Next button becomes the default button; otherwise the
        // online radio button does.
        final AbstractButton defaultButton;
        if (hideWebRadioButtons) {
            fOnlineRadioButton.setVisible(false);
            offlineRadioButton.setVisible(false);
            advancedButton.setVisible(false);
            defaultButton = fNextButton;
        } else {
            defaultButton = fOnlineRadioButton;
        }

        // The group keeps the two radio buttons mutually exclusive, so selecting offline after
        // grouping clears the earlier online selection.
        ButtonGroup grp = new ButtonGroup();
        grp.add(fOnlineRadioButton);
        grp.add(offlineRadioButton);
        // If the app is not interactive, select the "Offline" radio button.
        // This is done after the radio buttons are added to the ButtonGroup.
        if (!app.isInteractive())
            offlineRadioButton.setSelected(true);

        final JPanel buttonPanel = layoutButtons(new JButton[] { backButton,
                                                                 fNextButton },
                                           new JButton[] {cancelButton,
                                                          helpButton});
        this.add(buttonPanel, BorderLayout.SOUTH);

        final JPanel panel = new JPanel(new GridBagLayout());
        // halfSpace is the integer half of the panel spacing, for example 9 gives 4.
        final int space = getSpace();
        final int halfSpace = space/2;
        final GridBagConstraints gbc = new GridBagConstraints();

        this.add(panel, BorderLayout.CENTER);

        // Grid: row 0 holds the upper text across two columns; row 1 the online button with the
        // advanced button beside it; row 2 the offline button; row 3 the lower text. Constraints
        // carry over between adds, so each row resets only what changes.
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridheight = 1;
        gbc.gridwidth = 2;
        gbc.weightx = 1.0;
        // The left inset equals the main image width so the text and buttons start to the right of
        // the image.
        int imgWidth = getMainImageWidth();
        gbc.insets = new Insets(space, imgWidth, halfSpace, space);
        panel.add(upperLabel, gbc);

        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(halfSpace, imgWidth, halfSpace, halfSpace);
        panel.add(fOnlineRadioButton, gbc);

        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(halfSpace, halfSpace, halfSpace, space);
        // Weight 0 keeps the advanced button at its preferred width so only the first column
        // stretches.
        gbc.weightx = 0.0;
        panel.add(advancedButton, gbc);

        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = 2;
        gbc.insets = new Insets(halfSpace, imgWidth, halfSpace, halfSpace);
        panel.add(offlineRadioButton, gbc);

        gbc.gridy = 3;
        // Only this last row has vertical weight, so extra height goes to the lower text.
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        panel.add(lowerLabel, gbc);

        final String title = resources.getString(WELCOME_TITLE);
        setDefaults(fNextButton, defaultButton, title);

        // Non-opaque so whatever the parent paints shows through behind the radio buttons and the
        // grid panel.
        fOnlineRadioButton.setOpaque(false);
        offlineRadioButton.setOpaque(false);
        panel.setOpaque(false);
    }

    
	/**
     * @see com.mathworks.installer.InstallerPanel#preDisplay()
     */
    @Override
    public void preDisplay() {
        // Sets the window's accessible name to the welcome.accessible label, the upper text's name
        // and the lower text's name, joined by single spaces.
        super.preDisplay();

        final AccessibleContext ac = getApp().getAccessibleContext();
        final String accessibleLabel = getResources().getString(WELCOME_ACCESSIBLE);
        ac.setAccessibleName(accessibleLabel + ' ' + 
                             upperLabel.getAccessibleContext().getAccessibleName() + 
                             ' ' + 
                             lowerLabel.getAccessibleContext().getAccessibleName());
    }
                             
    /**
     * Opens the proxy dialog, creating it from the wizard on the first click and showing the same
     * dialog again on later clicks.
     */
    private class AdvancedAction extends AbstractAction {

        private final InstWizardIntf fApp;

        AdvancedAction(final InstWizardIntf app) {
            fApp = app;
        }

        public void actionPerformed(ActionEvent e) {
            if (fProxyDialog == null) {
                fProxyDialog = ProxyUIFactory.createProxyDialog(fApp);
            }
            fProxyDialog.setVisible(true);
        }
    }

    private class NextAction extends AbstractAction {
    	
    	private static final String INSTALL_ADMIN_TITLE = "install.admin.title";
    	private static final String INSTALL_ADMIN_TEXT = "install.admin.text";
    	private static final String INSTALLALERT_ERROR = "installalert.error";
    	private static final String OPENMATLAB_TEXT = "openmatlab.text";
    	private static final String EMULATIONMODE_TITLE = "emulationmode.title";
    	private static final String EMULATIONMODE_MSG = "emulationmode.msg";
    	
        /**
         * Runs its checks in order and returns early, staying on this page or cancelling, when one
         * fails; only when all pass does it move forward.
         */
        public void actionPerformed(ActionEvent e) {
            final Installer app = Installer.getInstance();
            final InstUtilResourceBundle rb = getResources();
            
            // On -1 it shows an error and cancels the whole install rather than staying on this
            // page.
            if (mwinstall.RunningAsAdministrator() == -1) {
            	//target machine is NOT admin privileged
                String admin_text = rb.getString(INSTALL_ADMIN_TITLE);
                WIOptionPane.show(app, rb.getString(INSTALL_ADMIN_TEXT),
                        admin_text, JOptionPane.ERROR_MESSAGE,
                        JOptionPane.DEFAULT_OPTION);
                app.cancel();                
                return;
            }            
            
            boolean someMatlabsRunning=false;
            // Any Throwable from the check is reported to the app without stopping, and the check
            // then counts as no instances running.
            try {
            	someMatlabsRunning = Win32.AnyMatlabsRunning();
            }
            catch (Throwable t) {
            	app.exception(t, false);
            }
            // Running instances block the install unless util.getBat() is set; after the error, a
            // non-interactive run that is not waiting is marked fatal and cancelled, while any
            // other run stays on this page.
            if (someMatlabsRunning && !util.getBat()) {
                String title = rb.getString(INSTALLALERT_ERROR);
                WIOptionPane.show(app, rb.getString(OPENMATLAB_TEXT),
                                  title, JOptionPane.ERROR_MESSAGE,
                                  JOptionPane.DEFAULT_OPTION);
                if (!app.isInteractive() && !util.getWait()) {
                    app.setFatalError(true);
                    app.cancel();
                }
                return;
            }
          
            // Online on a non-student install turns web services on and, if they end up enabled,
            // connects at once; a failed or cancelled connection keeps the user on this page.
            // Every other case turns web services off.
            if (fOnlineRadioButton.isSelected() && !licenseUtil.isStudent()) {
                Installer.selectWebServices(true);
                if (Installer.webServicesEnabled()) {
                	ServiceThreadState thisState = ActivationServiceWrapper.getInstance().connectNow(false);
                	if (thisState == ServiceThreadState.FAIL || thisState == ServiceThreadState.CANCELLED) {
                		 return;//stay on welcome panel                		 
                	}
                }
            }
            else {
                Installer.selectWebServices(false);
            }
            
            // Non-student installs running under WOW64 get an information notice, which does not
            // stop the install.
            if(!licenseUtil.isStudent() && Win32.isWow64() == true)
            {
            	String title = rb.getString(EMULATIONMODE_TITLE);
                WIOptionPane.show(app, rb.getString(EMULATIONMODE_MSG),
                                  title, JOptionPane.INFORMATION_MESSAGE,
                                  JOptionPane.DEFAULT_OPTION);
            }
            
            // Moves forward to the license agreement panel's shared instance, passing this class's
            // shared instance from getInstance.
            LicenseAgreementPanel.getInstance().flipForwardTo(getInstance());
            return;
        }        
    }
    
    public JButton getNextButton(){
        return fNextButton;
    }

}
