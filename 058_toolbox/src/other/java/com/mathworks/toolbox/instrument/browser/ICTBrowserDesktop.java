package com.mathworks.toolbox.instrument.browser;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.GlobalCursor;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.desk.DTClient;
import com.mathworks.mwswing.desk.DTFrame;
import com.mathworks.mwswing.desk.DTGroup;
import com.mathworks.mwswing.desk.DTLayoutLibrary;
import com.mathworks.mwswing.desk.DTMenu;
import com.mathworks.mwswing.desk.DTMenuBar;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.mwswing.desk.DTMultipleClientFrame;
import com.mathworks.mwswing.desk.DTToolBar;
import com.mathworks.mwswing.desk.DTWindowRegistry;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.toolbox.instrument.guiutil.ToolboxDemoRunnable;
import com.mathworks.toolbox.instrument.guiutil.ToolboxHelpRunnable;
import com.mathworks.toolbox.testmeas.guiutil.AboutWindow;
import com.mathworks.toolbox.testmeas.util.Print;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The Desktop is basically the mainframe of the Browser. This desktop has
 * a Treeview and a Detailview. The Browser is also where the menus
 * are setup which are added to each sub-window.
 * 
 */
public class ICTBrowserDesktop extends Desktop{
    /**
     * Client-property key under which each View check box stores its SHOW_* code. actionPerformed
     * reads it back to decide which flag to update.
     */
    public static final String ACTION = "ACTION";
    private static final int SHOW_HARDWARE = 2;
    private static final int SHOW_INSTRUMENT_OBJECT = 3;
    private static final int SHOW_INSTRUMENT_DRIVER = 4;
    /**
     * The three flags start true, matching the initial state of the View check boxes.
     * updateViewMenuItems copies them back into the boxes each time the View menu opens.
     */
    private boolean showHardware = true;
    private boolean showInstrumentObjects = true;
    private boolean showInstrumentDrivers = true;

    /**
     * String resource bundle.
     */
    public static java.util.ResourceBundle sBrowserResources =
            java.util.ResourceBundle.getBundle(
                    "com.mathworks.toolbox.instrument.browser.resources.RES_DESKTOP"); //NOI18N

    /**
     * Singleton instance of the Browser.
     */
    private static ICTBrowserDesktop sInstance = null;

    /**
     * Private constructor; use getInstance() to obtain the singleton
     * instance of the Browser.
     */
    private ICTBrowserDesktop() {
        super(sBrowserResources.getString("Desktop.Title"), false);
    }

    /**
     * Open the Instrument Control Toolbox Browser
     */
    public synchronized static void openDesktop() {
        // Only create the Browser UI if we don't already have one up.
        if (sInstance == null || !sInstance.hasMainFrame()) {
            // An instance can exist without a main frame, for example one made by getInstance().
            // That instance is reused here rather than replaced.
            if (sInstance==null){
                sInstance = new ICTBrowserDesktop();
            }
            //Register the Browser
            DTWindowRegistry.getInstance().addActivator(sInstance);
            getInstance().initMainFrame(false, true);
        }
    }

    /**
     * Close the Browser and all childred windows
     * @param confirm
     */
    public void close(boolean confirm) {
        // These run before super.close, so they act on the desktop while it is still open.
        getInstance().showClient(ICTDetailviewPanel.getInstance(), null, false);
        getInstance().setClientSelected(ICTTreeviewPanel.getInstance(),true);
        super.close(confirm);

        //Unregister with the desktop registry.
        DTWindowRegistry.getInstance().removeActivator(this);
        // A failure while cleaning up the tree view only prints a message. The detail and help
        // panels are still cleaned up and the singleton is still cleared.
        try{
            ICTTreeviewPanel.cleanup();
        }catch(Exception e){
            System.out.println(sBrowserResources.getString("Desktop.SaveError"));
        }
        ICTDetailviewPanel.cleanup();
        HelpPanel.cleanup();
        // Cleared under the class lock that getInstance, hasInstance and openDesktop use. After
        // close, the next getInstance() builds a fresh desktop.
        synchronized(ICTBrowserDesktop.class) {
            sInstance = null;
        }
    }

    //Actions
    private Action fDesktopHelpAction = new DesktopHelpAction();
    private Action fDemosAction = new DemosAction();
    private Action fICTHelpAction = new ICTHelpAction();
    private Action fAboutAction = new AboutAction();
    public Action fPrintAction = new PrintAction();
    private Action fPrintDetailViewAction = new PrintDetailViewAction();
    private Action fCollapsAllAction = new CollapseAllAction();
    private Action fExpandAllAction = new ExpandAllAction();
    public Action fScanHWAction = new ScanAllHardware();
    /**
     * Assigned only in createMainFrame. updateMenubar and initialize must not run before the main
     * frame exists.
     */
    public ICTDTMultipleClientFrame dtframe = null;
    
    // Browser menu items
    private JMenu fileMenu = null;
    private JMenu viewMenu = null;
    private JMenu extraToolsMenu = null;
    private JMenu dynamicFileMenu = null;

    /*
     * This is setup to true after the clients are added to the browser
     */
    public boolean isClientsReady = false;

    /**
     * Creates the application's tool bar.
     */
    protected DTToolBar createToolBar(DTFrame dtFrame) {
        DTToolBar toolBar = new ICTDesktopToolbar(this, dtFrame);
        toolBar.setName("ICTTreeViewTB");
        return toolBar;
    }

    /**
     * Creates the application's menu bar.
     */
    protected DTMenuBar createMenuBar(DTFrame mainFrame, DTClient activeClient, DTGroup group) {
        // Note, we pass the ICTBrowserDesktop instance and the frame into
        // the menu bar.
        
        return new ICTBrowserMenuBar(this, mainFrame, activeClient,group);
    }

    //Use a client frame whose menu bar can be refreshed from outside
    protected DTMultipleClientFrame createMainFrame(){
        // Keeps the frame so updateMenubar can rebuild the menu bar on request.
        dtframe = new ICTDTMultipleClientFrame(this,fDTName,null,null,true);
        return dtframe;
    }

    //Refersh the menubar with updated menu items
    public void updateMenubar() {
        dtframe.refreshMenubar();
    }
    
    /**
     * Menu bar that updates the items in the view and file menu
     * whenever one of the menus is selected.
     */
    private class ICTBrowserMenuBar extends DTMenuBar implements MenuListener, ActionListener {
        private JMenu fOwnViewMenu;
        public ICTBrowserMenuBar(Desktop frame, DTFrame activeClient, DTClient iClient, DTGroup g) {
            super(frame,activeClient, iClient, g);
        }
        public void menuSelected(MenuEvent menuEvent) {
            // Menus are recognised only by their text, ignoring case. The File menu's title comes
            // from the "menu.File" resource, so its text must read "File" for the update to
            // happen.
            if(((JMenu)menuEvent.getSource()).getText().equalsIgnoreCase("File")){
                ICTTreeviewPanel.getInstance().updateMenuItems((JMenu)menuEvent.getSource());
            }
            if(((JMenu)menuEvent.getSource()).getText().equalsIgnoreCase("View")){
                updateViewMenuItems();
            }
        }
        private void updateViewMenuItems() {
            JMenu iCTMenu;
            // Index 2 is the "Instrument Control Toolbox" submenu, after Collapse All (0) and
            // Expand All (1). Its items 0, 1 and 2 are Hardware, Instrument Objects and Instrument
            // Drivers. Reordering createViewMenu breaks these casts.
            iCTMenu = (JMenu)fOwnViewMenu.getMenuComponent(2);

            ((JCheckBoxMenuItem)iCTMenu.getMenuComponent(0)).setSelected(showHardware);
            ((JCheckBoxMenuItem)iCTMenu.getMenuComponent(1)).setSelected(showInstrumentObjects);
            ((JCheckBoxMenuItem)iCTMenu.getMenuComponent(2)).setSelected(showInstrumentDrivers);
        }
        public void menuCanceled(MenuEvent menuEvent) {}
        public void menuDeselected(MenuEvent menuEvent) {}
        public void actionPerformed(ActionEvent actionEvent) {
            // Every action event goes to the tree view first; the local flag is updated
            // afterwards.
            ICTTreeviewPanel.getInstance().processEvent(actionEvent);
            // Any component that uses this listener must carry an Integer ACTION property. Without
            // it the unboxing throws. Unknown codes fall to default and change nothing.
            switch(((Integer)((JComponent)actionEvent.getSource()).getClientProperty(ACTION)).intValue()) {
                case SHOW_HARDWARE:
                    showHardware = ((JCheckBoxMenuItem)actionEvent.getSource()).isSelected();
                    break;

                case SHOW_INSTRUMENT_OBJECT:
                    showInstrumentObjects = ((JCheckBoxMenuItem)actionEvent.getSource()).isSelected();
                    break;

                case SHOW_INSTRUMENT_DRIVER:
                    showInstrumentDrivers = ((JCheckBoxMenuItem)actionEvent.getSource()).isSelected();
                    break;

                default:
                    break;
            }
        }
        /**
         * Populates the menu bar.
         */
        protected void populate() {
            //Keep references to the file and view menus so they can be updated later.
            fileMenu = createFileMenu();
            // Listening on the menu lets menuSelected refresh its items each time it opens.
            fileMenu.addMenuListener(this);
            add( fileMenu );

            viewMenu = createViewMenu();
            fOwnViewMenu = viewMenu;
            viewMenu.addMenuListener(this);
            add( viewMenu );
            add( createToolsMenu() );
            if ( fFrame.isMainFrame() || fDesktop.hasMainFrame() ){
                // Add this window's Desktop menu entry if it's either the
                // main frame or the desktop has a main frame.
                add(fFrame.getDesktopMenu());
            }
            add(fFrame.getWindowMenu());
            add( new HelpMenu() );
        }

        /**
         * Builds the File menu.
         */
        protected JMenu createFileMenu(){
            MJMenu menu = new DTMenu(Desktop.getString(null,"menu.File"));
            DTMenuMergeTag.FILE.setTag(menu);
            // Node-specific items are fetched anew each time the menu bar is rebuilt. They are
            // inserted at the top, ahead of the print and exit entries.
            if (isClientsReady){
                dynamicFileMenu = ICTTreeviewPanel.getInstance().getDynamicFileMenu();
                appendNodeMenuItems(menu,dynamicFileMenu);
            }
            menu.add(fPrintAction);
            menu.add(fPrintDetailViewAction);
            menu.addSeparator();
            menu.add(fExitAction);
            return menu;
        }
        
        /**
         * Walks the source menu backwards and inserts at position 0, so the items keep their order
         * at the top of the target. For example, [A, separator, B] is inserted as B, separator, A
         * and reads A, separator, B.
         */
        private void appendNodeMenuItems(JMenu menu,JMenu nodeMenu){
            if (nodeMenu == null){
                return;
            }
            // Adding a Swing item to another menu takes it out of its old parent. Going from the
            // last index down keeps the remaining indices valid.
            for (int i = nodeMenu.getItemCount()-1; i >= 0; i--) {
                JMenuItem item = nodeMenu.getItem(i);
                // JMenu.getItem returns null for a separator, so a new separator is inserted in
                // its place.
                if (item != null){
                    menu.insert(item,0);
                }
                else{
                    menu.insertSeparator(0);
                }
            }
        }

        /**
         * Builds the View menu.
         */
        private JMenu createViewMenu(){
            // The order here fixes the indices that updateViewMenuItems depends on.
            MJMenu menu = new DTMenu("View");
            menu.add(fCollapsAllAction);
            menu.add(fExpandAllAction);
            JMenu iCTBrowserMenu = new JMenu("Instrument Control Toolbox");
            menu.add(iCTBrowserMenu);

            JCheckBoxMenuItem menuHardwareItem = new JCheckBoxMenuItem("Hardware", true);
            menuHardwareItem.putClientProperty(ACTION, new Integer(SHOW_HARDWARE));
            menuHardwareItem.addActionListener(this);
            
            JCheckBoxMenuItem menuIObjectItem = new JCheckBoxMenuItem("Instrument Objects", true);
            menuIObjectItem.putClientProperty(ACTION, new Integer(SHOW_INSTRUMENT_OBJECT));
            menuIObjectItem.addActionListener(this);
            
            JCheckBoxMenuItem menuIDriverItem = new JCheckBoxMenuItem("Instrument Drivers", true);
            menuIDriverItem.putClientProperty(ACTION, new Integer(SHOW_INSTRUMENT_DRIVER));
            menuIDriverItem.addActionListener(this);

            iCTBrowserMenu.add(menuHardwareItem);
            iCTBrowserMenu.add(menuIObjectItem);
            iCTBrowserMenu.add(menuIDriverItem);

            return menu;
        }

        /**
         * Builds the Tools menu.
         */
        private JMenu createToolsMenu(){
            // Scan All Hardware is added first. Node items are then inserted at position 0, so
            // they appear above it.
            MJMenu menu = new DTMenu("Tools");
            menu.add(fScanHWAction);
            if (isClientsReady){
                extraToolsMenu = ICTTreeviewPanel.getInstance().getToolsMenu();
                appendNodeMenuItems(menu,extraToolsMenu);
            }
            return menu;
        }

        /**
         * Builds the Help menu.
         */
        private class HelpMenu extends DTMenu {
            HelpMenu() {
                super(sBrowserResources.getString("Desktop.Menu.Help"));
                DTMenuMergeTag.HELP.setTag(this);
            }

            protected void populate() {
                add(fICTHelpAction);
                addSeparator();
                add(fAboutAction);
            }
        }
    }
    // Help menu actions
    private class DemosAction extends MJAbstractAction {
        public DemosAction() {
            super( sBrowserResources.getString( "Desktop.Menu.Help.Demos" )); //NOI18N
            setComponentName( "Demos" ); //NOI18N
        }
        public void actionPerformed( ActionEvent e ) {
            // run the toolbox demos
            Matlab.whenMatlabReady(new ToolboxDemoRunnable());
        }
    }
    private class ExpandAllAction extends MJAbstractAction {
        public ExpandAllAction() {
            super( sBrowserResources.getString( "Desktop.Menu.View.ExpandAll" ));
            setComponentName( "View" ); //NOI18N
        }
        public void actionPerformed( ActionEvent e ) {
            // expand the whole tree
            ICTTreeviewPanel.getInstance().expandTree();
        }
    }
    private class CollapseAllAction extends MJAbstractAction {
        public CollapseAllAction() {
            super( sBrowserResources.getString( "Desktop.Menu.View.CollapseAll" ));
            setComponentName( "View" ); //NOI18N
        }
        public void actionPerformed( ActionEvent e ) {
            // collapse the whole tree
            ICTTreeviewPanel.getInstance().collapseTree();
        }
    }
    private class ScanAllHardware extends MJAbstractAction {
        public ScanAllHardware() {
            super( sBrowserResources.getString( "Desktop.Menu.Tools.ScanAllHardware" ));
            setComponentName( "Tools" ); //NOI18N
        }
        public void actionPerformed( ActionEvent e ) {
            // Refresh the treeview components based on the current state of hardware and software.
            ICTTreeviewPanel.getInstance().refresh();
        }
    }
    private class DesktopHelpAction extends MJAbstractAction {
        public DesktopHelpAction() {
            super( sBrowserResources.getString( "Desktop.Menu.Help.DesktopHelp" )); //NOI18N
            setComponentName( "DesktopHelp" ); //NOI18N
        }

        public void actionPerformed( ActionEvent e ) {
            System.out.println("help");
        }
    }
        
    private class PrintAction extends MJAbstractAction {
        public PrintAction() {
            super( sBrowserResources.getString( "Desktop.Menu.File.Print" )); //NOI18N
            setComponentName( "DesktopHelp" ); //NOI18N
        }

        public void actionPerformed( ActionEvent e ) {
            Print hardcopy = new Print(ICTBrowserDesktop.getInstance().getMainFrame());
            hardcopy.print();
        }
    }

    private class PrintDetailViewAction extends MJAbstractAction {
        public PrintDetailViewAction() {
            super( sBrowserResources.getString( "Desktop.Menu.File.PrintDetailView" )); //NOI18N
            setComponentName( "DesktopHelp" ); //NOI18N
        }

        public void actionPerformed( ActionEvent e ) {
            Print hardcopy = new Print(ICTBrowserDesktop.getInstance().getMainFrame());
            hardcopy.setComponentToPrint(ICTDetailviewPanel.getInstance());
            hardcopy.print();
        }
    }

    private class ICTHelpAction extends MJAbstractAction {
        public ICTHelpAction() {
            super( sBrowserResources.getString( "Desktop.Menu.Help.ToolboxHelp" )); //NOI18N
            setComponentName( "ToolboxHelp" ); //NOI18N
        }

        public void actionPerformed( ActionEvent e ) {
            // display toolbox help
            Matlab.whenMatlabReady(new ToolboxHelpRunnable());
        }
    }
    private class AboutAction extends MJAbstractAction {
        public AboutAction() {
            super( sBrowserResources.getString( "Desktop.Menu.Help.About" )); //NOI18N
            setComponentName( "About" ); //NOI18N
        }
        public void actionPerformed(ActionEvent e) {
            new AboutWindow(1, getInstance().getMainFrame());
        }
    }

    /***
     * Singleton routines from here on
     ***/
    /**
     * External clients use this static method to get a reference to the
     * singleton instance of the Browser. If the instance has already
     * been instatiated, the existing instance is returned.
     */
    public static synchronized ICTBrowserDesktop getInstance() {
        if(sInstance == null) {
            sInstance = new ICTBrowserDesktop();
        }
        return sInstance;
    }

    /**
     * Does the singleton instance exist already?
     */
    public static synchronized boolean hasInstance() {
        return sInstance != null;
    }

    /**
     * Show the wait cursor on the main frame if set is true, otherwise
     * clear it.
     */
    public synchronized void enableGlassPane( boolean set ) {
        if ( set ){
            GlobalCursor.setWait( getMainFrame());
        }else{
          GlobalCursor.clear( getMainFrame());
        }
    }

    protected DTLayoutLibrary getLayoutLibrary() {
        // Must be checked before the super call, because that call creates the library. The
        // factory layout is registered only when the library is first built, never twice.
        boolean needSetup = (fLayoutLibrary == null);
        DTLayoutLibrary library = super.getLayoutLibrary();
        if (needSetup) {
            library.addFactoryLayout(sBrowserResources.getString("Desktop.InitialLayout"),
                    ICTBrowserDesktop.class.getResource("resources/InitialLayout.xml")); 
        }
        return library;
    }

    /* 
     * Restores the initial layout, or adds the clients directly
     * if the layout resource is missing.
     */
    public void setDefaultDesktop() {
        // Without the layout resource, the three clients are added directly in the order Detail
        // view, Tree view, Help. On an IOException only a message is printed.
        URL layoutDefault = ICTBrowserDesktop.class.getResource("resources/InitialLayout.xml"); 
        if (layoutDefault == null) {
            this.addClient(ICTDetailviewPanel.getInstance(), sBrowserResources.getString("InstrumentDetailviewPanel.title"));
            this.addClient(ICTTreeviewPanel.getInstance(), sBrowserResources.getString("InstrumentTreeviewPanel.title"));
            this.addClient(HelpPanel.getInstance(), sBrowserResources.getString("HelpPanel.title"));
        } else {
            try {
                InputStream layoutStream = layoutDefault.openStream();
                this.restoreLayout(layoutStream);
                layoutStream.close();
            } catch (IOException e) {
                System.out.println(sBrowserResources.getString("Desktop.InitialLayoutError"));
            }
        }
    }

    /*
     * Hides the Detail view after restoring the layout when a
     * two-panel node is selected.
     */
    protected boolean restoreLayout(InputStream inputStream) throws IOException{
        // Restores first, then hides the Detail view when a two-panel node is selected. Otherwise
        // the restored layout would show it again.
        boolean isrestored =  super.restoreLayout(inputStream);
        
        if (ICTTreeviewPanel.getInstance().isTwoPanelNodeSelected()){
        	getInstance().hideClient(ICTDetailviewPanel.getInstance());
        }
        return isrestored;
    }

    /*
     * Hides the Detail view and, once pending events are processed,
     * marks the clients as ready and refreshes the menu bar.
     */
    public void initialize() {
        // Queued on the event thread, so clients count as ready only after events already pending
        // are handled. The menu bar is then rebuilt with the node items.
        getInstance().hideClient(ICTDetailviewPanel.getInstance());
        EventQueue.invokeLater(new Runnable(){
            public void run() {
                isClientsReady = true;
                dtframe.refreshMenubar();
        }});
    }
}
