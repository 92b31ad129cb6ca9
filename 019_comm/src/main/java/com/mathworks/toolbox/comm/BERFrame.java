/*
 * Builds and drives the main tool window: a vertical split pane with the data viewer above the
 * editor panel, a status bar below it, and File, Edit, Window and Help menus whose items wrap
 * action objects sharing one parameter list. The frame holds the current simulation, semi-analytic
 * and theoretical estimators and hands each one to the editor panel and data viewer when it is
 * set. Flags for saved session, closing, opening and simulating, plus a static closable flag,
 * steer the close path, which runs from the Close menu or the window's close button through
 * confirmation dialogs to close(). Engine requests go through Util.getMatlab() and their replies
 * are ignored.
 */
package com.mathworks.toolbox.comm;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJSplitPane;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;

/** Defines the main BERTool window.
 *
 */

class BERFrame extends MJFrame implements MouseListener
{
    /**
     * Static, so the bundle passed to the most recently constructed frame is the one every
     * instance reads.
     */
    private static ResourceBundle resources;
    
    private Container contentPane;
    private final MJMenuBar menuBar;
    private MJMenu menuFile, menuEdit, menuWindow, menuHelp;
    private MJMenuItem menuFileNew, menuFileOpen, menuFileSave,
        menuFileImport, menuFileExport, menuFileClose,
        menuEditDelete, menuWindowCommand, menuWindowFigure,
        menuHelpBERToolHelp, menuHelpAbout;
    private MJSplitPane splitPane;
    private MJLabel statusBar;
    private EditorPanel editorPanel;
    private DataViewer dataViewer;
    
    private ImportAction importAction;
    private ExportAction exportAction;
    private NewAction newAction;
    private OpenAction openAction;
    private SaveAction saveAction;
    private DeleteAction deleteAction;

    private Simulation simulation;
    private SemiAnalytic semiAnalytic;
    private Theoretical theoretical;
    /**
     * Shared with the data viewer and the import, export and delete actions; setParamsList pushes
     * a replacement list to all of them.
     */
    private List paramsList;

    /**
     * Starts true, so the frame closes without a save prompt until something calls
     * setSessionSaved(false).
     */
    private boolean sessionSaved = true;
    /**
     * Static and shared by all frames; cleared while a modal dialog is up so that close requests
     * from the menu, the window button or the desktop handler in BERTool are ignored or refused.
     */
    private static boolean closable = true;
    private boolean isClosing = false,
        isOpening = false,
        isSimulating = false;

    /**
     * Builds the children in a fixed order: the actions that other parts take as arguments come
     * first, then the panels, then the menu items wrapping those actions, and finally the menu
     * bar. The window is neither packed nor shown here; the caller does that.
     */
    BERFrame(BERTool tool, ResourceBundle r, List v)
    {        
        super();
        // menuBar and menuFileClose are created before anything else; menuFileClose gets its text
        // and a plain listener further down rather than an action.
        menuBar = new MJMenuBar();
        menuFileClose = new MJMenuItem();
        resources = r;
        paramsList = v;

        // Spacing of width 10 and height 0, passed to the import and export actions and to the
        // editor panel.
        Dimension dim = new Dimension(10, 0);
        // Enabling window events lets processWindowEvent receive WINDOW_CLOSING and route it to
        // the close logic.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        // The .mat filter with no description is used by import and export; the session open and
        // save actions use the .ber filter instead.
        FileExtensionFilter filter = new FileExtensionFilter("", "mat", true);
        FileExtensionFilter berFilter = new FileExtensionFilter("BERTool session files", "ber", true);
        
        importAction = new ImportAction(this, paramsList, resources, dim, filter);
        exportAction = new ExportAction(this, paramsList, resources, dim, filter);

        // Make sure this is created before DataViewer and the menuItem creations below. 
        // deleteAction gets used in those instantiations.
        deleteAction = new DeleteAction(this, paramsList, resources);

        editorPanel = new EditorPanel(resources, dim);
        
        dataViewer = new DataViewer(resources, paramsList, this, exportAction, deleteAction);
                    
        splitPane = new MJSplitPane(JSplitPane.VERTICAL_SPLIT, dataViewer, editorPanel);
        splitPane.setOneTouchExpandable(true);

        //Clicking the split pane divider gives the click event to this frame,
        //which then asks the data table to clear its selection.
        splitPane.addMouseListener(this);

        statusBar = new MJLabel();
        statusBar.setBorder(BorderFactory.createEtchedBorder());
        // A single space rather than an empty string keeps the label one text line high when there
        // is no status to show.
        statusBar.setText(" ");

        newAction = new NewAction(this);
        menuFileNew = new MJMenuItem(newAction);
        menuFileNew.setText(resources.getString("newSession"));
        menuFileNew.setName("menuFileNew");

        openAction = new OpenAction(tool, this, resources, berFilter);
        menuFileOpen = new MJMenuItem(openAction);
        menuFileOpen.setText(resources.getString("openSession"));
        menuFileOpen.setName("menuFileOpen");

        saveAction = new SaveAction(resources, this, berFilter);
        menuFileSave = new MJMenuItem(saveAction);
        menuFileSave.setText(resources.getString("saveSession"));
        menuFileSave.setName("menuFileSave");

        menuFileImport = new MJMenuItem(importAction);
        menuFileImport.setText(resources.getString("import"));
        menuFileImport.setName("menuFileImport");

        menuFileExport = new MJMenuItem(exportAction);
        menuFileExport.setText(resources.getString("exportData"));
        menuFileExport.setName("menuFileExport");
        // Export and Delete start disabled and stay so until enableExportDelete(true) is called.
        menuFileExport.setEnabled(false);

        menuEditDelete = new MJMenuItem(deleteAction);
        menuEditDelete.setText(resources.getString("delete"));
        menuEditDelete.setName("menuEditDelete");
        menuEditDelete.setEnabled(false);
        
        // These Window and Help items have no action object; their listeners are attached further
        // down.
        menuWindowCommand  = new MJMenuItem(resources.getString("commandWindow"));
        menuWindowCommand.setName("menuWindowCommand");
        menuWindowFigure = new MJMenuItem(resources.getString("figure"));
        menuWindowFigure.setName("menuWindowFigure");
        
        menuHelpBERToolHelp = new MJMenuItem(resources.getString("bertoolHelp"));
        menuHelpBERToolHelp.setName("menuHelpBERToolHelp");
        menuHelpAbout = new MJMenuItem(resources.getString("about"));
        menuHelpAbout.setName("menuHelpAbout");
              
        menuFileExport.setName("menuFileExport");
        menuFileClose.setName("menuFileClose");
        menuEditDelete.setName("menuEditDelete");
        menuWindowCommand.setName("menuWindowCommand");
        menuWindowFigure.setName("menuWindowFigure");
        menuHelpBERToolHelp.setName("menuHelpBERToolHelp");
        menuHelpAbout.setName("menuHelpAbout");
        
        // Loads the window icon from the resources folder next to this class on the class path.
        setIconImage(Toolkit.getDefaultToolkit().createImage(
            BERFrame.class.getResource("resources/matlabicon.gif")));
        
        contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(splitPane, BorderLayout.CENTER);
        contentPane.add(statusBar, BorderLayout.SOUTH);
        // Picks the student or standard title key depending on the running MATLAB edition.
        setTitle(resources.getString(Matlab.isStudentVersion()?"mainFrame.student":"mainFrame"));
        
        // Create the menu bar        
        menuFileClose.setText(resources.getString("close"));        
        // Close goes through menuFileClose_actionPerformed, the same method that
        // processWindowEvent calls for the window's close button.
        menuFileClose.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuFileClose_actionPerformed(e);
            }
        });
        
        menuHelpBERToolHelp.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuHelpBERToolHelp_actionPerformed(e);
            }
        });
        
        menuHelpAbout.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                menuHelpAbout_actionPerformed(e);
            }
        });
        
        menuWindow = new MJMenu(resources.getString("window"));
        
        menuWindow.add(menuWindowCommand);
        
        menuWindowCommand.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Asks the engine to bring up the command window; nothing is done with the
                    // reply, hence the empty observer.
                    Util.getMatlab().fevalConsoleOutput("commandwindow", new Object[] {}, 0, 
                    new CompletionObserver()
                        { public void completed(int id, Object result) { } });
                }
            });
        
        menuWindow.add(menuWindowFigure);
        
        menuWindowFigure.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Calls bertool with showFigure; the reply is discarded.
                    Util.getMatlab().fevalConsoleOutput("bertool", new Object[]{"showFigure"}, 0, 
                    new CompletionObserver()
                        { public void completed(int id, Object result) { } });

                }
            });
        
        menuFile = new MJMenu(resources.getString("file"));
        menuFile.add(menuFileNew);
        menuFile.add(menuFileOpen);
        menuFile.add(menuFileSave);
        menuFile.add(menuFileImport);
        menuFile.add(menuFileExport);
        menuFile.addSeparator();
        menuFile.add(menuFileClose);
        
        menuEdit = new MJMenu(resources.getString("edit"));
        menuEdit.add(menuEditDelete);
        
        menuHelp = new MJMenu(resources.getString("help"));
        menuHelp.add(menuHelpBERToolHelp);
        menuHelp.add(menuHelpAbout);
        
        menuBar.add(menuFile);
        menuBar.add(menuEdit);
        menuBar.add(menuWindow);
        menuBar.add(menuHelp);   
        setJMenuBar(menuBar);

        // The frame keeps its packed size, which BERTool stores once to place the frame and to
        // report its right edge.
        this.setResizable(false);
    }

    MJLabel getStatusBar()
    {
        return statusBar;
    }
    
    /**
     * Hands the estimator to both panels, then points it back at this frame; a null argument
     * throws at the latest on that final setFrame call.
     */
    void setSimulation(Simulation s)
    {
        simulation = s;
        editorPanel.setSimulation(simulation);
        dataViewer.setSimulation(simulation);
        simulation.setFrame(this);
    }
    
    Simulation getSimulation()
    {
        return simulation;
    }
    
    /**
     * Same wiring as setSimulation, for the semi-analytic estimator.
     */
    void setSemiAnalytic(SemiAnalytic s)
    {
        semiAnalytic = s;
        editorPanel.setSemiAnalytic(semiAnalytic);
        dataViewer.setSemiAnalytic(semiAnalytic);
        semiAnalytic.setFrame(this);            
    }
    
    SemiAnalytic getSemiAnalytic()
    {
        return semiAnalytic;
    }
    
    
    /**
     * Same wiring as setSimulation, for the theoretical estimator.
     */
    void setTheoretical(Theoretical t)
    {
        theoretical = t;
        editorPanel.setTheoretical(theoretical);
        dataViewer.setTheoretical(theoretical);
        theoretical.setFrame(this);            
    }
    
    Theoretical getTheoretical()
    {
        return theoretical;
    }
    
    /**
     * Replaces the list in the data viewer and in the import, export and delete actions, so they
     * all keep working on the same list object.
     */
    void setParamsList(List v)
    {
        paramsList = v;
        dataViewer.setParamsList(paramsList);
        importAction.setParamsList(paramsList);
        exportAction.setParamsList(paramsList);
        deleteAction.setParamsList(paramsList);
    }

    List getParamsList()
    {
        return paramsList;
    }

    /**
     * Changes only the field read by getEditorPanel, enablePlot, close and reset; the component
     * shown in the split pane stays as it was.
     */
    void setEditorPanel(EditorPanel p)
    {
        editorPanel = p;
    }
    
    EditorPanel getEditorPanel()
    {
        return editorPanel;
    }
    
    /**
     * Also puts the new viewer in the top half of the split pane, so what is displayed matches the
     * field.
     */
    void setDataViewer(DataViewer d)
    {
        dataViewer = d;
        splitPane.setTopComponent(dataViewer);
    }

    DataViewer getDataViewer()
    {
        return dataViewer;
    }

    SaveAction getSaveAction()
    {
        return saveAction;
    }

    void setSessionSaved(boolean b)
    {
        sessionSaved = b;
    }

    boolean getSessionSaved()
    {
        return sessionSaved;
    }

    /**
     * Static so that the desktop close handler in BERTool can check it without holding a frame
     * reference.
     */
    static void setClosable(boolean b)
    {
        closable = b;
    }

    static boolean getClosable()
    {
        return closable;
    }

    void setIsClosing(boolean b)
    {
        isClosing = b;
    }

    boolean getIsClosing()
    {
        return isClosing;
    }

    void setIsOpening(boolean b)
    {
        isOpening = b;
    }

    boolean getIsOpening()
    {
        return isOpening;
    }

    void setIsSimulating(boolean b)
    {
        isSimulating = b;
    }
    
    boolean getIsSimulating()
    {
        return isSimulating;
    }
    
    /**
     * Forwards the boxed value to the data viewer's own selection method.
     */
    void selectDataSetOf(Double d)
    {
        dataViewer.selectDataSetOf(d);
    }

    /**
    Enables or disables the Export and Delete menu items
    */
    void enableExportDelete(boolean b) {
        menuFileExport.setEnabled(b);
        menuEditDelete.setEnabled(b);
    }
    
    /**
    Enables or disables the Save menu item
    */
    void enableSave(boolean b) {
        menuFileSave.setEnabled(b);
    }

    /**
    Enables all Plot (Run) buttons
    */
    void enablePlot(boolean b) {
        // Requires all three editors to exist in the editor panel; for the simulation editor, the
        // button toggled is its Run button.
        getEditorPanel().getTheoreticalEditor().getPlotButton().setEnabled(b);
        getEditorPanel().getSemiAnalyticEditor().getPlotButton().setEnabled(b);
        getEditorPanel().getSimulationEditor().getRunButton().setEnabled(b);
    }
   
    /**
    Duplicates params
    */
    void duplicateParams(MatlabEvent event) {
        //Get the array that's the result of the event 
        Object[] resultArray = (Object[]) event.getResult();
        
        //the second element of this array holds the location of the duplicate.
        //Get the array and convert to a row number
        int row = new Double(((double[]) resultArray[1])[0]).intValue();
        
        // The engine reply is an Object array whose second element is a double array; its first
        // value, truncated to int, is the row of the duplicate, so 3.0 gives row 3. A row at or
        // past the table's row count is ignored, with nothing selected or plotted. The scroll
        // rectangle starts at row times row height and is one row high, so row 3 with 16-pixel
        // rows starts at y=48.
        if (row < dataViewer.getTable().getRowCount())
        {
              //Select the duplicate row
              dataViewer.getTable().setRowSelectionInterval(row,row);
              
              //make sure the row has been scrolled so that its visible
              dataViewer.getTable().scrollRectToVisible(new Rectangle(0,row*dataViewer.getTable().getRowHeight(),
                  10,dataViewer.getTable().getRowHeight()));

              //Open the duplicate for editing
              dataViewer.plot(row);
              
              // Shows the duplicate-parameters status text, taken from Util's resources rather
              // than from this frame's bundle.
              statusBar.setText(Util.getResources().getString("status.duplicateParams"));
        }
    }

    /**
     * Listen for mouse events. 
     * <p>MouseEvent=mouseEntered.</p>
     **/
    public void mouseEntered(MouseEvent e)
    {}

    /**
     * Listen for mouse events. 
     * <p>MouseEvent=mouseExited.</p>
     **/
    public void mouseExited(MouseEvent e)
    {}

    /**
     * Listen for mouse events. 
     * <p>MouseEvent=mousePressed.</p>
     **/
    public void mousePressed(MouseEvent e)
    {}

    /**
     * Listen for mouse events. 
     * <p>MouseEvent=mouseReleased.</p>
     **/
    public void mouseReleased(MouseEvent e)
    {}

    /**
     * Listen for mouse events. The SplitPane's component release a click event to
     * the frame if you click on the bar that separates them. In response, we will
     * clear any selections of rows in the parameterList table.
     **/
    public void mouseClicked(MouseEvent e)
    {
        dataViewer.getTable().clearSelection();
    }
    
    /**
     * Acts only while closable is set, and does not read e, which is null when the call comes from
     * processWindowEvent. During a simulation it asks whether to stop, and closes on Yes. If the
     * session is saved, or no export flag is false, it closes at once. Otherwise it asks whether
     * to save: Yes hands off to the save action with the saveAndClose command, No closes, and any
     * other answer leaves the frame open. Closable is cleared around each dialog, so a second
     * close request made during the dialog is ignored.
     */
    private void menuFileClose_actionPerformed(ActionEvent e)
    {
        if (getClosable()) 
        {
            if (isSimulating) //In the middle of a simulation
            {   
                setClosable(false); //disable close menus & button

                // On Yes the simulation is stopped first, so it is no longer running when close()
                // tells the engine to close.
                int stop = MJOptionPane.showConfirmDialog(this,Util.getResources().getString("stopSimQuestion"));
                
                // Restored before acting on the answer, so close() and later requests run with
                // closable set again.
                setClosable(true);
                
                if (stop == JOptionPane.YES_OPTION)
                {
                    simulation.stopSim();
                    close();
                }
                
            }
            
            else if (sessionSaved || //No changes have been made to this session, or 
                    (!dataViewer.getExportFlags().contains(Boolean.FALSE))) //No data would be lost by closing
            {
                close(); //close this instance of the tool without asking for a further user response
            }

            else //show the question dialog box
            {
                setClosable(false); //disable close menus & button

                int saveQuestion = MJOptionPane.showConfirmDialog(this,Util.getResources().getString("saveSessionQ"));
                // Cancel, or dismissing the dialog, matches neither branch and leaves the frame
                // open.
                if (saveQuestion == JOptionPane.YES_OPTION) //User wants to save
                {
                    //simulate a click on the saveAction with arg "saveAndClose"
                    getSaveAction().actionPerformed(new ActionEvent(this,0,"saveAndClose"));
                }
                else if (saveQuestion == JOptionPane.NO_OPTION)
                {
                    close();
                }

                // Restored after the save action returns, whatever the answer was.
                setClosable(true);
            } 
        }
    } /* end of menuFileClose_actionPerformed */
    
    /**
    Closes this frame
    */
    void close() {
        // Order matters: isClosing is set first, and the dialogs, choosers and timers owned by
        // actions are shut down before the engine is told to close. After that, the table, menus
        // and status bar are cleared so that a later show starts empty. The frame is only hidden,
        // not disposed, so BERTool can show it again.
        setIsClosing(true);
        
        //Make sure any open actions get destroyed before engine goes down
        exportAction.dispose();
        // The import dialog is disposed alongside the export dialog, and the open and save actions
        // are cancelled, so no file dialog outlives the window.
        importAction.dispose();
        openAction.cancel();
        saveAction.cancel();
        // The simulation editor's model chooser is cancelled for the same reason.
        editorPanel.getSimulationEditor().cancelModelChooser();
        
        //hide the window
        this.setVisible(false);
        
        //tell the engine to stop this instance
        Util.getMatlab().fevalConsoleOutput("bertool",new Object[]{"close"},0, new MatlabListener()
                {
                    // The reply is ignored; this call passes a MatlabListener where the other
                    // engine calls pass a CompletionObserver.
                    public void matlabEvent(MatlabEvent e) {}
                });

        //clear the tablemodel in the DataViewer
        dataViewer.clearTable();
        // Once the table is cleared there is nothing left to export or delete.
        enableExportDelete(false);
        
        //stop the open action's timer
        openAction.stopTimer();

        statusBar.setText(" ");
        
        // Guarded because a simulation exists only after setSimulation has been called.
        if (simulation != null)
            simulation.stopTimer();
        
    }

    /**
      resets this frame to the original state
      * 
      */

    void reset() {
        // Returns the tool to a fresh session: it clears the table and the editors, tells the
        // engine to close, and empties the shared list. It then installs new estimators built from
        // the default parameters, choosing the Simulink or MATLAB simulation defaults according to
        // BERTool's flag.
        dataViewer.clearTable();
        enableExportDelete(false);
        editorPanel.reset();

        //tell the engine to stop this instance
        Util.getMatlab().fevalConsoleOutput("bertool",new Object[]{"close"},0, 
            new CompletionObserver()
            {
                public void completed(int id, Object result) {}
            });
       
        // clear() keeps the same list object that the viewer and actions hold, so no setParamsList
        // call is needed.
        paramsList.clear();
        
        // Routed through BERTool, so that its static simulation, which its forwarding methods use,
        // is the same object this frame holds.
        BERTool.setSimulation(new Simulation(this, 
                (Object[])Util.getDefaultParams().getObject(
                (BERTool.getHasSimulink()) ? "simulinkSimulation" : "matlabSimulation")));
        setSemiAnalytic(
            new SemiAnalytic(this, Util.getDefaultParams().getStringArray("semiAnalytic")));
        setTheoretical(new Theoretical
            (this, Util.getDefaultParams().getStringArray("theoretical")));
        // Leaves the frame out of the opening state once the rebuild is done.
        setIsOpening(false);
    } /* end of reset */
    
    private void menuHelpBERToolHelp_actionPerformed(ActionEvent e)
    {  
            // Calls bertool with help; the reply is discarded.
            Util.getMatlab().fevalConsoleOutput("bertool",new Object[]{"help"},0, 
                new CompletionObserver()
                    { public void completed(int id, Object result) {} });
    }
        
    
    private void menuHelpAbout_actionPerformed(ActionEvent e)
    {
        //block closing while the dialog is open
        setClosable(false);
        MJOptionPane.showMessageDialog(this, new StringBuffer()  
                                                      .append(resources.getString("toolbox"))
                                                      .append(" 3.1 ")
                                                      .append(Matlab.isStudentVersion() ? resources.getString("toolbox.student") : "")
                                                      .append("\n\n")
                                                      .append(resources.getString("copyright"))
                                                      .append("\n ")
                                                      .toString(),
                                         resources.getString("aboutBox"),
                                         JOptionPane.PLAIN_MESSAGE);
        // Re-enabled once the modal dialog returns.
        setClosable(true);
    }
    
    /**
     * Respond to window events. WINDOW_CLOSING events are handled like
     * the File Close menu item.
     */
    protected void processWindowEvent(WindowEvent e)
    {
        // WINDOW_CLOSING is not passed to the superclass, so the superclass's handling of it is
        // skipped and only the close logic decides whether the window goes away; every other
        // window event takes the normal path.
        if (e.getID() == WindowEvent.WINDOW_CLOSING)
        {
            menuFileClose_actionPerformed(null);
        }
        else
        {
            super.processWindowEvent(e);
        }
    }

    /**
     * Return a <code>Class</code> object that represents the
     * class with the name specified.  An appropriate
     * <code>NoClassDefFoundError</code> is thrown if a class
     * of the specified name cannot be located by the class loader.
     *
     * @param pClassName the name of the class to retrieve.
     * @return the <code>Class</code> with the specified name.
     */
    static Class classForName(String pClassName)
    {
        // Same lookup helper as in BEREstimator: a missing class becomes an unchecked
        // NoClassDefFoundError.
        try
        {
            return Class.forName(pClassName);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
