package com.mathworks.toolbox.distcomp.configui;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabException;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJRadioButtonMenuItem;
import com.mathworks.mwswing.MJStartup;
import com.mathworks.mwswing.MJUtilities;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JMenuItem;
import javax.swing.WindowConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * MATLAB "Configuration" menu.
 * Provides a "Configuration" submenu allowing users to select a default configuration and open the ConfigurationManagerUI.
 *
 */
public class MainConfigurationMenu {

    // for localized menu item labels
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.configui.resources.RES_configui_LOCALIZED");
    
    /**
     * Instances are created only in populate, to own the inner menu and action objects.
     */
    private MainConfigurationMenu() {}

    /**
     * Populates inputed menu object with MATLAB "Configuration" menu items.
     * @param configMenu  Main "Configuration" menu in the MATLAB Desktop.
     */
    public static void populate(final MJMenu configMenu) {

        // The inner classes are non-static, so they need an enclosing instance.
        final MainConfigurationMenu configMenuObj = new MainConfigurationMenu();

        //Select Configuration menu and Configuration Manager action
        configMenu.add(configMenuObj.new SelectConfigMenu());
        configMenu.add(configMenuObj.new ConfigManagerAction());
    }

    /**
     * Submenu displays a list of configurations, highlighting the default configuration and indicating that one may be selected.
     */
    @SuppressWarnings("serial")
    private class SelectConfigMenu extends MJMenu implements MenuListener {

        SelectConfigMenu() {
            super(sRes.getString("menu.SelectConfig"));
            addMenuListener(this);
            
            // register calls setEnabled at once, disabling the menu until MATLAB is ready. It
            // asserts the EDT, so construction must happen there.
            PostMatlabInitManager.register(new PostMatlabInitManager.Enabler() {

                @Override
                public void setEnabled(boolean ready) {
                    // Only a transition from disabled to enabled needs the menu rebuilt or
                    // reopened.
                    boolean wasEnabled = SelectConfigMenu.this.isEnabled();
                    SelectConfigMenu.this.setEnabled(ready);
                    if (!wasEnabled && ready) {
                        // Check if was previously selected - was probably disabled while visible
                        if (isSelected()) {
                            // menuSelected ignores events while the menu is disabled. A menu that
                            // was open at that time still shows no entries, so it is filled in
                            // here.
                            resetConfigSelections();
                            // Was hovering - need to make visible
                            setPopupMenuVisible(true);
                            } else if (getMousePosition() != null) {
                                // not hovering, but simulate hovering without a visible submenu
                                // doClick is the next-most similar simulation (it shouldn't appear if user moves mouse away)
                                doClick();
                        }
                    }
                }
            });
        }

        /**
         * Rebuilds menu when selected.
         * @param arg0  MenuEvent
         */
        public void menuSelected(MenuEvent arg0) {
            // Configuration names are not read before MATLAB is ready.
            if (!isEnabled()) {
                return;
            }
            resetConfigSelections();
        }

        private void resetConfigSelections() {
            // The menu is rebuilt on each open so it lists the current configurations. A fresh
            // ButtonGroup keeps the radio exclusion to the current items only.
            removeAll();
            final ButtonGroup buttonGrp = new ButtonGroup();
            try {
                // If this throws MatlabException, the menu stays empty until the next open.
                UIToMATLAB.instance().syncReadDefaultAndAllConfigNames(new UIUpdater<DefaultAndAllConfigNames>() {

                    @Override
                    public void updateUI(DefaultAndAllConfigNames data) {
                        // Ensure names are sorted.
                        String[] configNames = data.getNames();
                        // Sorting is in place and case-sensitive. For example, "Zeta" sorts before
                        // "alpha".
                        Arrays.sort(configNames);
                        String defaultConfigName = data.getDefaultName();
                        for (String configName : configNames) {
                            JMenuItem menuItem = new MJRadioButtonMenuItem(new ConfigSelectAction(configName));
                            buttonGrp.add(menuItem);
                            SelectConfigMenu.this.add(menuItem);
                            // Check the default config
                            if (configName.equals(defaultConfigName)) {
                                // If the default name is null or not among the names, no item is
                                // checked.
                                menuItem.setSelected(true);
                            }
                        }
                    }
                });
            } catch (MatlabException e) {
                // Ignore
            }
        }

        /**
         * Not needed but part of interface.
         */
        public void menuDeselected(MenuEvent e) {}

        /**
         * Not needed but part of interface.
         */
        public void menuCanceled(MenuEvent e) {}

    }

    /**
     * Action used to open ConfigurationManagerUI.
     */
    @SuppressWarnings("serial")
    private class ConfigManagerAction extends MJAbstractAction {

        /**
         * The action stays disabled until MATLAB is ready.
         */
        ConfigManagerAction() {
            super(sRes.getString("action.ConfigManager"));
            // Disabled until MATLAB is ready
            PostMatlabInitManager.register(this);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            ConfigurationManagerUI.showConfigurationUI();
        }

    }

    /**
     * Action to set given configuration name as the default configuration.
     */
    @SuppressWarnings("serial")
    private class ConfigSelectAction extends MJAbstractAction {

        private String iConfigName;

        public ConfigSelectAction(String configName) {
            super(configName);
            iConfigName = configName;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The menu checks only the current default, so this choice shows as checked once the
            // menu is next rebuilt.
            ConfigurationTable.instance().setAsDefaultConfig(iConfigName);
        }
    }
    
    /* Main method used for test UI purpose */
    public static void main(String[] args) throws InterruptedException {

        // if not in MATLAB initialize Swing
        if (!Matlab.isMatlabAvailable()) {
            // Outside MATLAB, Swing has to be initialized before any menu is built.
            MJStartup.init();
        }

        // Run UI code on Swing thread.
        MJUtilities.runOnEventDispatchThread(new Runnable() {

            public void run() {
                // The menu constructors register with PostMatlabInitManager, which asserts the
                // EDT.
                testOnAWTThread();
            }
        });
    }
    
    private static void testOnAWTThread() {

        // must be on Swing thread!
        assert (EventQueue.isDispatchThread()) : "Must be on dispatch thread";

        final MJFrame frame = new MJFrame();

        // set the frame title from properties file
        frame.setTitle(sRes.getString("frame.title"));

        // set the frame name
        frame.setName("SelectConfiguration");
        
        // set the location
        frame.setLocation(500, 250);

        frame.getContentPane().setLayout(new BorderLayout());
        // Closing the test frame releases it rather than only hiding it.
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        final MJMenu configMenu = new MJMenu("Parallel");
        MainConfigurationMenu.populate(configMenu);
        final MJMenuBar menu = new MJMenuBar();
        menu.add(configMenu);

        frame.setJMenuBar(menu);
        frame.pack();
        frame.setVisible(true);
        frame.toFront();
    }


}
