package com.mathworks.toolbox.instrument.instrcomm;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.toolbox.instrument.Instrument;
import com.mathworks.toolbox.instrument.InstrumentObjectListener;
import com.mathworks.toolbox.instrument.guiutil.DataExporter;
import com.mathworks.toolbox.instrument.guiutil.InstrumentObjectExporter;
import com.mathworks.toolbox.instrument.guiutil.NewObjectDialog;
import com.mathworks.toolbox.instrument.objectbrowser.InstrumentObjectBrowserClient;
import com.mathworks.toolbox.instrument.objectbrowser.InstrumentObjectBrowserListener;
import com.mathworks.toolbox.instrument.objectbrowser.InstrumentObjectBrowserPanel;
import com.mathworks.toolbox.testmeas.browser.GlassPane;
import com.mathworks.toolbox.testmeas.guiutil.AboutWindow;
import com.mathworks.toolbox.testmeas.guiutil.TMFileDialog;
import com.mathworks.toolbox.testmeas.guiutil.TMHelpViewer;
import com.mathworks.toolbox.testmeas.util.TMStringUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The Instrcomm panel contains:
 *
 * <UL>
 *      <LI> the CommunicationPanel
 *      <LI> a HistoryTable
 *      <LI> an instrument object browser
 * </UL>
 *
 */
public class InstrcommPanel extends MJPanel implements ActionListener,
    javax.swing.event.MenuListener, WindowListener,
    InstrumentObjectListener,
    InstrumentObjectBrowserListener {

    /**
     * Action codes stored under the ACTION client property of each button and menu item, and
     * dispatched in actionPerformed. Values must stay distinct. The Close button and the Close
     * menu item both carry CLOSE.
     */
    private static final int        CREATE_OBJECT = 0;
    private static final int        EXPORT_HISTORY = 1;
    private static final int        EXPORT_OBJECT = 2;
    private static final int        SAVE_HISTORY = 3;

    private static final int        HELP_INSTRCOMM = 4;
    private static final int        HELP_TOOLBOX = 5;
    private static final int        DEMOS = 6;
    private static final int        ABOUT = 7;

    private static final int        CLOSE = 8;
    private static final int        HELP = 9;

    private static final String     ACTION           = "ACTION";

    /**
     * Static, so every instance shares one frame reference. Each addToFrame overwrites it, and
     * windowClosing sets it to null, so getInstrcommPanelFrame returns null once the tool is
     * closed.
     */
    private static MJFrame          frame;

    private MJMenuBar                   menubar;

    private CommunicationPanel          communicationPanel;

    private CommunicationLabel          communicationLabel;

    private HistoryTable                historyTable;

    private InstrumentObjectBrowserPanel objectBrowser;
    private InstrumentObjectBrowserClient browserClient;

    private MJMenu                      export;
    private MJMenuItem                  exportObject;
    private MJMenuItem                  exportHistory;
    private MJMenuItem                  saveHistory;

    /**
     * Result of createSaveDialog: the path to save to, or null when nothing should be saved.
     */
    private static String               filename;
    /**
     * Static and shared. The constructor reloads it from the SaveDirectory preference.
     */
    private static String               directoryName = "";

    private Object                      availableSerialPorts[];
    private Object                      availableGpibVendors[];
    private Object                      availableVisaVendors[];
    private Object                      availableVisaRsrcNames[];

    private MatlabCaller                matlabCaller = new MatlabCaller();

    /**
     * Reused for every MATLAB call. Both slots are overwritten just before each runAction.
     */
    private Object args[] = new Object[2];

    private int numOfObjects = 0;

    private Instrument initCurrentObject = null;
    private Vector allObjects  = new Vector();

    /**
     * Class constructor.
     */
    public InstrcommPanel() {
        super();

        setLayout(new BorderLayout(0, 0));

        // The list may be null or empty; in that case the count stays 0 and there is no initial
        // object.
        allObjects = Instrument.getNonLockedObjects();

        if(allObjects!=null && allObjects.size()>0){
            numOfObjects = allObjects.size();
            // The last object becomes the initial current object. With 3 objects, numOfObjects is
            // 3 and the element at index 2 is chosen.
            initCurrentObject = (Instrument)allObjects.elementAt(allObjects.size()-1);
        }

        // Draw the panel.
        layoutPanel();

        // Add instrument object listener.
        Instrument.addInstrumentObjectListener(this);

        // Add Instrument Object Browser property change listener.
        InstrumentObjectBrowserClient.addInstrumentObjectBrowserListener(this);

        // Get the default directory for export to M-file.
        directoryName = getDirectoryName();
    }


    /**
     * Returns the Instrcomm panel frame.
     *
     * @return Instrcomm panel frame
     */
    public static MJFrame getInstrcommPanelFrame(){
        return frame;
    }


    /**
     * Layout the panel.
     */
    private void layoutPanel() {
        MJSplitPane sp = new MJSplitPane();

        // Create HistoryTable.
        historyTable = new HistoryTable();

        // Create panel to hold Communication Label, CommunicationPanel
        // and HistoryTable.
        MJPanel rightPanel = new MJPanel(new BorderLayout(0, 3));
        rightPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        // Create panel to hold CommunicationLabel and CommunicationPanel
        MJPanel instrumentPanel = new MJPanel(new BorderLayout(0, 4));

        // The label and the communication panel start from the same count and initial object,
        // taken in the constructor before any listener is registered.
        communicationLabel = new CommunicationLabel(historyTable, numOfObjects, initCurrentObject);

        MJPanel controlPanel = new MJPanel(new BorderLayout(0, 0));
        communicationPanel = new CommunicationPanel(historyTable, numOfObjects, initCurrentObject);
        controlPanel.add(communicationPanel, "North");

        instrumentPanel.add(communicationLabel, "North");
        instrumentPanel.add(controlPanel, "Center");

        rightPanel.add(instrumentPanel, "North");
        rightPanel.add(historyTable, "Center");

        rightPanel.setPreferredSize(new Dimension(458, 300));
        MJScrollPane jsp = new MJScrollPane(rightPanel);
        jsp.setPreferredSize(new Dimension(458, 300));
        sp.setRightComponent(jsp);

        // Add the Instrument Object Browser.
        objectBrowser = new InstrumentObjectBrowserPanel();
        // Kept so the browser listener callbacks can ignore events raised by other browser
        // clients.
        browserClient = objectBrowser.getInstrumentObjectBrowserClient();
        objectBrowser.setRightClickEditProperties(true);
        objectBrowser.setOkToDoubleClick(true);
        MJPanel leftPanel = new MJPanel(new BorderLayout(0, 0));
        leftPanel.add(new MJScrollPane(objectBrowser), BorderLayout.CENTER);
        leftPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        sp.setLeftComponent(leftPanel);
        // Gives the object browser on the left an initial width of 160 pixels.
        sp.setDividerLocation(160);

        // Set the layout for the main panel.
        add(sp,"Center");
        add(createButtonPanel(),"South");
    }


    /**
     * Create and layout the Close button panel.
     */
      private MJPanel createButtonPanel() {

            MJPanel buttonPanel =
                new MJPanel(new FlowLayout(FlowLayout.RIGHT, 0, 5));

            // Create the button sub-panel.
            MJPanel topPanel = new MJPanel(new GridLayout(1, 2, 5, 0));

            // Create the button panels for adding buttons.
            MJPanel closePanel = new MJPanel(new BorderLayout());
            MJPanel helpPanel   = new MJPanel(new BorderLayout());

            // Create Close button.
            MJButton closeButton = new MJButton("Close");
            closeButton.addActionListener(this);
            // The tag read back by actionPerformed; without it the cast and switch there fail.
            closeButton.putClientProperty(ACTION, new Integer(CLOSE));
            closeButton.setName("Close Button");

            // Create Help button.
            MJButton helpButton = new MJButton("Help");
            helpButton.addActionListener(this);
            helpButton.putClientProperty(ACTION, new Integer(HELP));
            helpButton.setName("Help Button");

            closePanel.add(closeButton, BorderLayout.NORTH);
            topPanel.add(closePanel);
            helpPanel.add(helpButton, BorderLayout.NORTH);
            topPanel.add(helpPanel);
            buttonPanel.add(topPanel);
            buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));

            return buttonPanel;
      }


    /**
     * Create the menu items and attach them to the callback.
     */
    private void createMenuBar() {
        // exportObject, exportHistory and saveHistory are only assigned here. Before addToFrame
        // they are null, which is why the add and delete callbacks check exportObject for null.
        menubar = new MJMenuBar();
        MJMenu fileMenu = new MJMenu("File");
        fileMenu.setMnemonic(KeyEvent.VK_F);
        menubar.add(fileMenu);
        MJMenuItem menuItem;

        menuItem = new MJMenuItem("Create New Object...");
        menuItem.putClientProperty(ACTION, new Integer(CREATE_OBJECT));
        menuItem.addActionListener(this);

        saveHistory = new MJMenuItem("Save Session Log...");
        saveHistory.putClientProperty(ACTION, new Integer(SAVE_HISTORY));
        saveHistory.addActionListener(this);

        export = new MJMenu("Export");
        MJMenuItem closeItem = new MJMenuItem("Close");
        closeItem.putClientProperty(ACTION, new Integer(CLOSE));
        closeItem.addActionListener(this);

        fileMenu.add(menuItem);
        fileMenu.addSeparator();
        fileMenu.add(saveHistory);
        fileMenu.add(export);
        fileMenu.addSeparator();
        fileMenu.add(closeItem);

        exportHistory = new MJMenuItem("Instrument Response(s)...");
        exportHistory.putClientProperty(ACTION, new Integer(EXPORT_HISTORY));
        exportHistory.addActionListener(this);
        exportObject  = new MJMenuItem("Instrument Object...");
        exportObject.putClientProperty(ACTION, new Integer(EXPORT_OBJECT));
        exportObject.addActionListener(this);
        export.add(exportHistory);
        export.add(exportObject);
        // Both menus notify menuSelected each time they open, so item enablement is recomputed on
        // every open.
        export.addMenuListener(this);
        fileMenu.addMenuListener(this);

        /* Create the Help menu, which is configured with standard items */
        MJMenu helpMenu = new MJMenu("Help");
        helpMenu.setMnemonic(KeyEvent.VK_H);
        menubar.add(helpMenu);

        menuItem = new MJMenuItem("Instrcomm");
        menuItem.putClientProperty(ACTION, new Integer(HELP_INSTRCOMM));
        menuItem.addActionListener(this);
        helpMenu.add(menuItem);

        menuItem = new MJMenuItem("Instrument Control Toolbox");
        menuItem.putClientProperty(ACTION, new Integer(HELP_TOOLBOX));
        menuItem.addActionListener(this);
        helpMenu.add(menuItem);

        helpMenu.addSeparator();

        menuItem = new MJMenuItem("Demos");
        menuItem.putClientProperty(ACTION, new Integer(DEMOS));
        menuItem.addActionListener(this);
        helpMenu.add(menuItem);

        helpMenu.addSeparator();


        menuItem = new MJMenuItem("About Instrument Control Toolbox");
        menuItem.putClientProperty(ACTION, new Integer(ABOUT));
        menuItem.addActionListener(this);
        helpMenu.add(menuItem);
    }


    /*
     * Add the panel to a new frame and create the menu for the
     * Instrcomm panel.
     */
    public void addToFrame() {
        frame = new MJFrame();
        // Closing from the title bar first runs windowClosing through the listener added below,
        // then disposes the frame.
        frame.setDefaultCloseOperation(MJFrame.DISPOSE_ON_CLOSE);

        // Create the menu bar.
        createMenuBar();
        // Must follow createMenuBar, because updateMenuBar dereferences exportObject.
        updateMenuBar();

        frame.getContentPane().add(this);

        GlassPane glassPane = new GlassPane(frame);
        frame.setGlassPane(glassPane);
        glassPane.setVisible(false);

        // Add the window listener and the frame menu.
        frame.addWindowListener(this);
        frame.setJMenuBar(menubar);
        frame.setTitle("Instrument Control Communication Tool");

        frame.pack();
        // Overrides the packed size with a fixed 750 x 440 window.
        frame.setSize(750, 440);
        frame.show();
    }


    /**
     * Update the menu bar based on the number of objects.
     */
    public void updateMenuBar() {
        // This only disables the item. It is enabled again in instrumentObjectAdded when the count
        // goes from 0 to 1.
        if(numOfObjects==0) {
            exportObject.setEnabled(false);
        }
    }

    /**
     * Select the current object within the object browser.
     *
     * @param Instrument to set the current object to
     */
    public void setCurrentObject(Instrument currentObject) {
        // Selection goes through the browser client; the panels update only when the resulting
        // selectedObjectUpdated callback arrives.
        browserClient.selectInstrument(currentObject);
    }

    /**
     * Method called when the selected object changed.
     *
     * @param Instrument object now selected.
     * @param InstrumentObjectBrowserClient caller of method
     */
    public void selectedObjectUpdated(Instrument u, InstrumentObjectBrowserClient client) {
        // The listener is registered statically for all browser clients, so events from any other
        // client are dropped here.
        if (client != browserClient){
            return;
        }

        // Called off the event thread, the same updates are queued to run later on it, with the
        // instrument captured now.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new SelectedRunnable(u));
            return;
        }

        communicationLabel.selectedObjectUpdated(u);
        communicationPanel.selectedObjectUpdated(u);
    }


    /**
     * Method called when instrument object visibility was updated.
     *
     * @param Instrument object
     */
    public void objectVisibilityUpdated(Instrument u, InstrumentObjectBrowserClient client) {
        if (client != browserClient){
            return;
        }

        // Same event-thread rule as selectedObjectUpdated. The queued runnable repeats the count
        // and panel updates.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new VisibilityRunnable(u));
            return;
        }
        // Count the object as newly added
        instrumentObjectAdded(u, u.getType(), u.getName());

        // Update the count
        communicationLabel.objectVisibilityUpdated(u);
        communicationPanel.objectVisibilityUpdated(u);
    }


    /**
     * Callback when an object is created.
     *
     * @param Instrument object
     * @param object type
     * @param name of the object created
     */
    public void instrumentObjectAdded(Instrument parent, String type, String name) {

        // Counts objects seen by this panel. Visibility updates also increase it through the call
        // above.
        numOfObjects++;

        // Enables the item only on the change from 0 to 1. The null check covers callbacks that
        // arrive before the menu bar exists.
        if((numOfObjects==1) && (exportObject!=null)) {
            exportObject.setEnabled(true);
        }

        allObjects.addElement(parent);
    }


    /**
     * Callback when an object is deleted.
     *
     * @param Instrument object
     * @param object type
     * @param name of the object deleted
     */
    public void instrumentObjectDeleted(Instrument parent, String type, String name) {


        numOfObjects--;

        // Disables the item only when the count drops to 0.
        if((numOfObjects==0) && (exportObject!=null))
            exportObject.setEnabled(false);

         // Removes the first matching element; nothing happens if the object is not in the list.
         allObjects.removeElement(parent);
    }


    /**
     * The handler for the various buttons and menu items.
     *
     * @param ae action event source
     */
    public void actionPerformed(ActionEvent ae) {
        // Every event source must be a JComponent carrying an Integer under ACTION; otherwise the
        // cast or intValue fails.
        JComponent comp = (JComponent)ae.getSource();

        Integer value  = (Integer)comp.getClientProperty(ACTION);
        switch (value.intValue()) {

        case SAVE_HISTORY:

            // Sets the static filename as a side effect.
            createSaveDialog();

            /*
             * If the filename is null, the user cancelled or declined to
             * overwrite, so nothing is saved.
             */
            if(filename==null) {
                return;
            }
            historyTable.save(filename);
            break;

        case CREATE_OBJECT:

            new NewObjectDialog(1).showAsDialog(frame, true);
            break;

        case EXPORT_HISTORY:

            new DataExporter(historyTable).showAsDialog(frame);
            break;

        case EXPORT_OBJECT:


            new InstrumentObjectExporter(allObjects).showAsDialog(frame);

            break;


        case CLOSE:

            // The same cleanup as a title-bar close, including disposing the frame. The null event
            // is never read.
            windowClosing(null);
            break;

        case ABOUT:

            AboutWindow about = new AboutWindow(1, frame);
            break;

        case DEMOS:

            // Both slots are overwritten here, so values from an earlier action are not reused.
            args[0] = "privateInstrcommHelper";
            args[1] = "demo";

            // Show the demo frame.
            matlabCaller.runAction(7, args);
            break;

        case HELP:

            TMHelpViewer instance = TMHelpViewer.getInstance();
            instance.update("instrument", "instrcomm_csh\\instrcomm.html", "Instrument Control Communication Tool Help");
            instance.addToFrame();
            break;

        case HELP_INSTRCOMM:

            // Opens the same help page as the Help button.
            instance = TMHelpViewer.getInstance();
            instance.update("instrument", "instrcomm_csh\\instrcomm.html", "Instrument Control Communication Tool Help");
            instance.addToFrame();

            break;

        case HELP_TOOLBOX:

            args[0] = "privateInstrcommHelper";
            args[1] = "doc";

            // Show the doc window.
            matlabCaller.runAction(8, args);
            break;
        }
    }


        /**
         * Shows the save dialog and leaves its result in filename: a path to save to, or null on
         * cancel or a declined overwrite.
         */
        private void createSaveDialog() {

            TMFileDialog fileChooser = new TMFileDialog("Export to M-File", JFileChooser.SAVE_DIALOG);

               // getDirectoryName rereads the preference and overwrites directoryName before the
               // next line uses it.
               if (!getDirectoryName().equals("")) {
                    File dir = new File(directoryName);
                    fileChooser.setCurrentDirectory(dir);
                    fileChooser.setSelectedFile(new File("untitled.m"));
                }
                else{
                    // The only difference between the branches is the starting directory. Both
                    // propose untitled.m.
                    fileChooser.setCurrentDirectory(null);
                    fileChooser.setSelectedFile(new File("untitled.m"));
                }                


            int ret = fileChooser.showSaveDialog(frame);

            if (ret == JFileChooser.APPROVE_OPTION) {

                File file = fileChooser.getSelectedFile();
                // Recorded on approval even if the overwrite is later declined. windowClosing
                // still persists it.
                directoryName = fileChooser.getCurrentDirectory().getAbsolutePath();

                // Any dot in the path counts as an extension, including one in a directory name.
                // A name without an extension gets the .m suffix.
                filename = file.getPath();


               /* The file has no extension, pop a confirm window
                * if the ".m" file already exists.
                */
                if(filename.indexOf(".")==-1) {

                      if( new File(filename+".m").exists())
                    {
                        int val = TMStringUtil.confirm(frame, "Save Confirmation", "File " + file.getName() + ".m already exists. Overwrite it?");

                        /* Overwrite confirmed, save the file. */
                        if(val==JOptionPane.YES_OPTION) {
                            // ".m" is appended when overwriting an existing file.
                            filename = filename+".m";
                        }
                        else{
                            filename = null;
                        }
                    }
                    else {
                        filename = filename+".m";
                    }
                }
                else if(file.exists()) // Filename has an extension. Pop a confirm window if needed.
                {
                    int val = TMStringUtil.confirm(frame, "Save Confirmation", "File " + file.getName() + " already exists. Overwrite it?");

                    /* Overwrite declined, do not save the file. */
                    if(val!=JOptionPane.YES_OPTION) {
                        filename =  null;
                    }
                }

            } else {
                filename = null;
            }

            // The directory preference is written only when a file will actually be saved.
            if (filename != null) {
                saveDirectoryName();
            }
        }


    /**
     * Return the last saved directory name.
     *
     * @return String of the last saved file directory path name
     */
    public String getDirectoryName() {
        // Assigns the static field as well as returning it, so calling this discards any directory
        // chosen but not yet saved.
        directoryName = com.mathworks.toolbox.instrument.Instrument.getPreferenceFile().read("SaveDirectory");
        return directoryName;
    }


    /**
     * Save directory name to Instrument property file.
     */
   public void saveDirectoryName() {
        // An empty name is never written to the preference file.
        if (!directoryName.equals("")) {
            com.mathworks.toolbox.instrument.Instrument.getPreferenceFile().update("SaveDirectory", directoryName);
        }
    }


    /*
     * Callback when a menu opens. If the history table row count is 0, the
     * Save Session Log item is disabled. If there are no variables, the
     * Instrument Response(s) export item is disabled.
     */
    public void menuSelected(MenuEvent mev) {

        // Runs each time the File or Export menu opens, so enablement follows the current table
        // contents.
        if (historyTable.getRowCount() == 0) {
            saveHistory.setEnabled(false);

        } else {
            saveHistory.setEnabled(true);
        }

        /* A putvalue or getvalue command may execute before any command
           saved on the historyTable. It is possible that no variables
           could be exported. */
        if (historyTable.getVariables().size() == 0){
            exportHistory.setEnabled(false);

        } else{
            exportHistory.setEnabled(true);
        }
    }
    public void menuDeselected(MenuEvent mev) {
    }
    public void menuCanceled(MenuEvent mev) {
    }

    /**
     * Close Instrcomm panel and clean up panel components.
     */
    public void windowClosing(WindowEvent we) {

        // Dispose of the communication label and panel.
        communicationLabel.dispose();
        // The components are disposed before their references are set to null below.
        communicationPanel.dispose();
        historyTable.cleanup();
        browserClient.cleanup();

        // Remove the listeners.
        InstrumentObjectBrowserClient.removeInstrumentObjectBrowserListener(this);
        // Listeners are removed before the fields are set to null, so a later instrument or
        // browser event cannot reach the null components.
        Instrument.removeInstrumentObjectListener(this);

        // Save off the last directory path.
        saveDirectoryName();

        // Release the objects array.
        cleanupObjectArray(availableSerialPorts);
        cleanupObjectArray(availableGpibVendors);
        cleanupObjectArray(availableVisaVendors);
        cleanupObjectArray(availableVisaRsrcNames);

        communicationLabel = null;
        communicationPanel = null;
        historyTable = null;
        browserClient = null;
        menubar = null;

        // The frame is disposed and its static reference cleared. getInstrcommPanelFrame returns
        // null from then on.
        frame.dispose();
        frame = null;

        availableSerialPorts = null;
        availableGpibVendors = null;
        availableVisaVendors = null;
        availableVisaRsrcNames = null;
    }


    public void cleanupObjectArray(Object obj[]) {
        // A null array is ignored. Elements are cleared in place, so every holder of the same
        // array sees the nulls.
        if (obj == null) return;

        for(int i=0; i<obj.length; i++)
            obj[i] = null;
    }


    public void windowActivated(WindowEvent we) {
    }
    public void windowDeactivated(WindowEvent we) {
    }
    public void windowOpened(WindowEvent we) {
    }
    public void windowIconified(WindowEvent we) {
    }
    public void windowDeiconified(WindowEvent we) {
    }
    public void windowClosed(WindowEvent we) {
    }



    /**
     * Run in the event thread to update the panels for the selected object.
     */
    private class SelectedRunnable implements Runnable {
        /**
         * Holds the instrument from the event, so the update uses that object and not a later
         * selection.
         */
        Instrument fInstr;

        public SelectedRunnable(Instrument instrument) {
            fInstr = instrument;
        }

        public void run() {
            communicationLabel.selectedObjectUpdated(fInstr);
            communicationPanel.selectedObjectUpdated(fInstr);
        }
    }


    /**
     * Run in the event thread to update the panels after a visibility change.
     */
    private class VisibilityRunnable implements Runnable {
        Instrument fInstr;

        public VisibilityRunnable(Instrument instrument) {
            fInstr = instrument;
        }

        /**
         * Runs on the event thread. The increment and list change happen there, just as in the
         * direct path.
         */
        public void run() {
            // Count the object as newly added
            instrumentObjectAdded(fInstr, fInstr.getType(), fInstr.getName());

            // Update the count
            communicationLabel.objectVisibilityUpdated(fInstr);
            communicationPanel.objectVisibilityUpdated(fInstr);
        }
    }
}
