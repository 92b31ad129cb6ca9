/*
 * Hosts the profiler's HTML reports in a desktop client, with a bottom toolbar holding an on/off
 * button, a field for MATLAB code to run under the profiler, a state icon and an elapsed-seconds
 * label. A single instance is created lazily, and the static setters reach it after creating it if
 * needed. The static start, stop and clear calls keep the running flag and the start and stop
 * times in static fields, so they work even when no instance exists. After recording that state,
 * they update the instance's widgets on the event dispatch thread. Toolbar actions queue an
 * ExecuteCodeThread that sends profile commands and the user's code to MATLAB.
 * ProfilerCompletionObserver then re-enables the controls, and it turns profiling off if the
 * evaluation reports a nonzero status.
 */
package com.mathworks.mde.profiler;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.html.HTMLBrowserToolbar;
import com.mathworks.mlwidgets.html.HTMLRenderer;
import com.mathworks.mlwidgets.html.PageChangedListener;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJStartup;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.DTClientProperty;
import com.mathworks.mwswing.desk.DTClientPropertyProvider;
import com.mathworks.mwswing.desk.DTLocation;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.services.Prefs;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.EventObject;
import java.util.ResourceBundle;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListDataEvent;

/** Desktop client that shows the profiler HTML reports, with a toolbar to turn the
 * profiler on and off and to run MATLAB code under the profiler. */
public class Profiler extends DTClientBase {
 /**
  * Package prefix of the resource bundle and images; the bundle supplies every visible label and
  * message.
  */
 private static final String RESDIR = "com.mathworks.mde.profiler.resources.";
 private static final ResourceBundle sRes = ResourceBundle.getBundle(
  RESDIR + "RES_Profiler");
 /**
  * Localized page under the MATLAB root, loaded by invoke() and by the constructor when
  * activateFrame is true.
  */
 private static final String sDefaultPage = FileUtils.getLocalizedFilename(
  Matlab.matlabRoot() + "/toolbox/matlab/codetools/private/profiler.html");
 
 /** The single profiler instance */
 private static Profiler sProfiler;
 /**
  * Written only through setProfilerRunning from start() and stop(); button labels, icons, the
  * timer and close handling all read it, and being static it holds even before the client exists.
  */
 private static boolean sMATLABProfilerRunning = false;
 /**
  * Times in milliseconds from System.currentTimeMillis, with -1 meaning not yet recorded; a past
  * duration is shown only when both are set.
  */
 private static long sProfilerStartTime = -1;
 private static long sProfilerStopTime = -1;
 
 private MJButton fProfileOnOffButton;
 private MJLabel fTimerDisplay;
 private MJStatusBar fStatusBar;
 
 private CustomComboBox fRunCodeField;
 private HTMLRenderer fHtmlPanel;
 private ProfilerTimer fProfilerTimer;
 private Matlab fMatlab;
 private DefaultComboBoxModel fComboModel;
 private StopStartButton fStopStartIcon;
 private ProfilerCompletionObserver fProfilerObserver;   // Called after a MATLAB statement has finished executing.
 private MyPageChangedListener fPageChangedListener;
 


 /**
  * True from submitting a nonempty command until ProfilerCompletionObserver runs; while true,
  * closing the client is vetoed.
  */
 private boolean fIsRunningCode = false;

 /**
  * ON and OFF are the action commands of the on/off button that ExecuteCodeThread compares
  * against; its own int fields shadow these names, so it refers to them as Profiler.ON.
  */
 private final static String ON = "on";
 private final static String OFF = "off";
 private final static String PROFILER = "Profiler";


 /**Creates the profiler client and adds it to the desktop.
* @param activateFrame   Whether to load the default page.
* */
 private Profiler( boolean activateFrame) {
  super();
  fMatlab=new Matlab();
  fProfilerObserver = new ProfilerCompletionObserver();
  fPageChangedListener=new MyPageChangedListener();


  setName(PROFILER);
  setLayout(new BorderLayout(0, 0));
  setIcon(new ImageIcon(this.getClass().getResource(
   "/com/mathworks/mwswing/resources/profiler.gif")));

  // Create the HTML panel
  fHtmlPanel = new ProfilerHtmlRenderer();

  // Set the home URL
  fHtmlPanel.addMouseOverLinkListener(new MyMouseListener());
  fHtmlPanel.addPageChangedListener(fPageChangedListener);
  // The home URL is a matlab: command rather than a file, so the Home button asks MATLAB to
  // regenerate the report.
  fHtmlPanel.setHomeUrl("matlab:profview(0)");
  fHtmlPanel.setBorder(new EtchedBorder());
  fHtmlPanel.setFont(Prefs.getFontPref("HelpHTML_Browser_ProportionalFont_R13"));
  add(fHtmlPanel, BorderLayout.CENTER);

  fStatusBar = new MJStatusBar();
  fStatusBar.setName("Profiler Status Bar");
  setStatusBar(fStatusBar);

  // Create listeners
  ActionListener listener = new ActionListener() {
     public void actionPerformed(ActionEvent e) {
       if (e.getModifiers() != 0 ||
           e.getSource().equals(fProfileOnOffButton)) {
        // Queued rather than run inline so the code runs after the current input event has
        // finished.
        SwingUtilities.invokeLater(new ExecuteCodeThread(e));
       }
      }
    };

  // NoShrinkingButton keeps its largest preferred size, so toggling between the On and Off labels
  // does not resize the toolbar.
  fProfileOnOffButton = new NoShrinkingButton(MJUtilities.exciseAmpersand(
   sRes.getString("toolbar.on")));
  fProfileOnOffButton.setFocusTraversable(false);
  // Sets label, action command and accessible name from the static flag before the listener is
  // attached.
  updateProfilerOnOffButton();
  fProfileOnOffButton.addActionListener(listener);
  fProfileOnOffButton.setName("Time display");

  fProfilerTimer = new ProfilerTimer();
  fTimerDisplay = new MJLabel();
  // When stopped, shows the last run's duration if one was recorded: start 1000 ms and stop 6400
  // ms give 5.4 s, rounded to 5.
  if (!isProfilerRunning()) {
   if (sProfilerStopTime != -1 && sProfilerStartTime != -1) {
    updateTimeDisplay(Math.round(((float) (sProfilerStopTime -
     sProfilerStartTime)) / 1000));
   } else {
    updateTimeDisplay(0);
   }
  } else {
   // Opened while profiling: shows seconds elapsed so far and starts the one-second ticks.
   fProfilerTimer.profilerOpenedWhileRunning();
  }
  fRunCodeField = new CustomComboBox();

  fRunCodeField.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
     public void keyPressed(KeyEvent e) {
       if (e.getKeyCode() == KeyEvent.VK_ENTER) {
        SwingUtilities.invokeLater(new ExecuteCodeThread(e));
       }
      }
    });

  fRunCodeField.addActionListener(listener);
  // Selecting all on focus lets typing replace the previous command instead of appending to it.
  fRunCodeField.getEditor().getEditorComponent().addFocusListener(new FocusAdapter() {
     public void focusGained(FocusEvent e) {
      fRunCodeField.getEditor().selectAll();
     }
    });

  fRunCodeField.setEditable(true);
  fComboModel = new DefaultComboBoxModel();
  fRunCodeField.setModel(fComboModel);
  fRunCodeField.setName("Profiler Run Code Combobox");

  // Make the combo box editor accessible.
  final Component editorComponent = fRunCodeField.getEditor().getEditorComponent();
  if (editorComponent instanceof Accessible) {
   final AccessibleContext accessibleContext = ((Accessible) editorComponent).getAccessibleContext();
   if (accessibleContext != null) {
    accessibleContext.setAccessibleName(MJUtilities.exciseAmpersand(sRes.getString(
     "toolbar.run_code")));
   }
  }
  //Set up the label so when the user clicks it will go to the text box
  fStopStartIcon = new StopStartButton();
  final MJLabel runCodeLabel = new MJLabel(sRes.getString("toolbar.run_code"));
  // Binding the label to the editor lets the label's mnemonic move focus into the text field.
  runCodeLabel.setLabelFor(fRunCodeField.getEditor().getEditorComponent());
  runCodeLabel.setArmed(false);
  // Create toolbar and add buttons
  MJToolBar bottomToolBar = new MJToolBar() {
     public void setArmed(boolean newState) {
      runCodeLabel.setArmed(newState);

      String label;
      if (isProfilerRunning())
       label = sRes.getString("toolbar.off");
      else
       label = sRes.getString("toolbar.on");

      if (newState)
       fProfileOnOffButton.setText(label);
      else
       fProfileOnOffButton.setText(MJUtilities.exciseAmpersand(label));
     }
    };


  bottomToolBar.setFloatable(false);
  bottomToolBar.addGap();
  bottomToolBar.add(fProfileOnOffButton);
  bottomToolBar.addGap(10);
  bottomToolBar.add(runCodeLabel);
  bottomToolBar.addGap();
  bottomToolBar.add(fRunCodeField);
  bottomToolBar.addGap();
  bottomToolBar.add(fStopStartIcon);
  bottomToolBar.add(fTimerDisplay);
  bottomToolBar.setName("Profiler " + sRes.getString("toolbar.bottomToolbarName"));

  setToolBars(new MJToolBar[]{
   new ProfilerToolbar(), bottomToolBar
  });

  final Desktop desk=MLDesktop.getInstance();
  // With no main desktop frame, the client opens as an external window at 10,10 sized 800 by 600.
  desk.addClient(this, PROFILER, true, desk.hasMainFrame()?null:DTLocation.createExternal(10, 10, 800, 600), true, null);

  // Create the menu bar
  setMenuBar(createMenuBar());

  // Static setters pass false so that the default page does not replace the content they are about
  // to set.
  if( activateFrame ){
  fHtmlPanel.setCurrentLocation(sDefaultPage);
  }
  // The listeners
  this.getParentDesktop().addClientListener(this,
   new DTClientAdapter() {
      // Ignored while the whole desktop is closing. If code is running, the user is told and the
      // close is vetoed. Otherwise Yes turns profiling off, No only stops the timer display and
      // leaves profiling on, and Cancel vetoes the close.
      public void clientClosing(DTClientEvent e) {
       if (MLDesktop.getInstance() != null &&
           !MLDesktop.getInstance().isAttemptingClose()) {
        if (isProfilerRunning()) {
         if (fIsRunningCode) {
          MJOptionPane.showMessageDialog(sProfiler,
           sRes.getString("message.cant_stop_profiler"), PROFILER,
           JOptionPane.INFORMATION_MESSAGE);
          ((DTClientPropertyProvider) e.getClient()).putClientProperty(
           DTClientProperty.VETO_CLOSE,
           Boolean.TRUE);
         } else {
          int choice = MJOptionPane.showConfirmDialog(sProfiler,
             sRes.getString("message.stop_profiler"), PROFILER,
             JOptionPane.YES_NO_CANCEL_OPTION);
          if (choice == JOptionPane.YES_OPTION) {
           executeProfileOff();
          } else if (choice == JOptionPane.NO_OPTION) {
           fProfilerTimer.stop();
          } else {
           ((DTClientPropertyProvider) e.getClient()).putClientProperty(
            DTClientProperty.VETO_CLOSE,
            Boolean.TRUE);
          }
         }
        }
       }
      }

      // On reopening, the elapsed counter resumes if profiling is on; otherwise the last recorded
      // duration is shown.
      public void clientOpened(DTClientEvent e) {
       if (isProfilerRunning()) {
        fProfilerTimer.profilerOpenedWhileRunning();
       } else {
        if (sProfilerStopTime != -1 && sProfilerStartTime != -1) {
         updateTimeDisplay(Math.round(((float) (sProfilerStopTime -
          sProfilerStartTime)) / 1000));
        }
       }
      }
     });
 }


 /**
  * Report renderer whose right-click menu lacks the reload item.
  */
 private static class ProfilerHtmlRenderer extends HTMLRenderer {
  // ----------------------------------------------------------------
  protected MJPopupMenu createPopupMenu() {
   final MJPopupMenu popupMenu = super.createPopupMenu();
   removeProfilerAction(popupMenu,fReloadAction);
   return popupMenu;
  }
 }

  /**
   * HTML navigation toolbar with a Home button labelled from resources, minus the reload button
   * added by the default items.
   */
  private  class ProfilerToolbar extends HTMLBrowserToolbar {
  //----------------------------------------------------------------

 ProfilerToolbar(){
  super( fHtmlPanel, true, sRes.getString("toolbar.home"));
  this.setName("Profiler " + sRes.getString("toolbar.topToolbarName"));
 }
   protected void addDefaultItems() {
  super.addDefaultItems();

  removeProfilerAction(this,fHtmlPanel.fReloadAction);
 }
  }

 /**
  * Scans only direct children and removes the first AbstractButton whose action equals the given
  * one; components without an action are skipped, and breaking after removal avoids reading
  * indexes that shifted.
  */
 private static void removeProfilerAction(Container toolBarOrMenu,AbstractAction actionToRemove) {
  for (int i = 0; i != toolBarOrMenu.getComponentCount(); ++i) {
   final Component possibleHistoryButton = toolBarOrMenu.getComponent(i);
   if (possibleHistoryButton instanceof AbstractButton) {
    final AbstractButton abstractButton = (AbstractButton) possibleHistoryButton;
    if (abstractButton.getAction() != null &&
        abstractButton.getAction().equals(actionToRemove)) {
     toolBarOrMenu.remove(possibleHistoryButton);
     break;
    }
   }
  }
 }

 /**
  * File holds Print and Edit holds Copy and Find, all bound to the renderer's actions; the merge
  * tags let the desktop combine these menus with its own.
  */
 private MJMenuBar createMenuBar() {
  MJMenuBar menuBar;

  menuBar = new MJMenuBar();

    final MJMenu fileMenu = new MJMenu();
    menuBar.add(fileMenu);
    DTMenuMergeTag.FILE.setTag(fileMenu);

    final MJMenuItem printMenuItem = new MJMenuItem(fHtmlPanel.fPrintAction);
    DTMenuMergeTag.PRINT.setTag(printMenuItem);
    fileMenu.add(printMenuItem);

    final MJMenu editMenu = new MJMenu();
    DTMenuMergeTag.EDIT.setTag(editMenu);
    menuBar.add(editMenu);

    final MJMenuItem copyMenuItem = new MJMenuItem(fHtmlPanel.fCopyAction);
    DTMenuMergeTag.COPY.setTag(copyMenuItem);
    editMenu.add(copyMenuItem);

    final MJMenuItem findMenuItem = new MJMenuItem(fHtmlPanel.fFindAction);
    MLMenuMergeTag.FIND.setTag(findMenuItem);
    editMenu.add(findMenuItem);

  return menuBar;
 }

 /**
  * Sends keyboard focus to the report view instead of the client container.
  */
 public void requestFocus() {
  fHtmlPanel.requestFocus();
 }

 /**
  * Icon-only indicator whose starting image follows the static running flag; turnOn and turnOff
  * are called as profiling starts and stops.
  */
 private class StopStartButton extends MJButton {
  ImageIcon fOnIcon = new ImageIcon(this.getClass().getResource(
   "/com/mathworks/mde/profiler/resources/profiler_on.gif"));
  ImageIcon fOffIcon = new ImageIcon(this.getClass().getResource(
   "/com/mathworks/mde/profiler/resources/profiler_off.gif"));

  // ----------------------------------------------------------------
  public StopStartButton() {
   super();
   if (Profiler.isProfilerRunning()) {
    setIcon(fOnIcon);
   } else {
    setIcon(fOffIcon);
   }
   this.setFocusTraversable(false);
   setBorderPainted(false);
   setName("Profiler Start Stop Button");
   setMargin(new Insets(0, 0, 0, 0));
  }

  // ----------------------------------------------------------------
  public void turnOn() {
   setIcon(fOnIcon);
  }

  // ----------------------------------------------------------------
  public void turnOff() {
   setIcon(fOffIcon);
  }
 }

 // ----------------------------------------------------------------
 private static synchronized Profiler getInstance(boolean activateFrame) {

  // activateFrame matters only on the call that creates the instance; later calls return the
  // existing one unchanged.
  if (sProfiler == null) {
   sProfiler = new Profiler(activateFrame);
  }

  return sProfiler;
 }

 /** Calls getInstance(true)*/
 public static Profiler getInstance() {
  return getInstance(true);
 }

 // ----------------------------------------------------------------
 private void setStatusText(String s) {
  // An empty string clears the bar instead of setting empty text.
  if (s.equals("")) {
   fStatusBar.clearText();
  } else {
   fStatusBar.setText(s);
  }
 }

 // ----------------------------------------------------------------
 private void showProfiler() {
  // Brings the client into view on the desktop.
  MLDesktop.getInstance().showClient(Profiler.sProfiler, null, true);
 }

 /** Starts the profiler if it isnt running yet*/
 public static void start() {
  // A second start while already running is ignored, so the start time is not reset; widgets are
  // updated only if the client exists.
  if (!isProfilerRunning()) {
   sProfilerStartTime = System.currentTimeMillis();
   setProfilerRunning(true);
   if (Profiler.sProfiler != null) {
    Profiler.sProfiler.startProfiler();
   }
  }
 }
 
 /** Stops the profiler if it is running */
 public static void stop() {
  // Asks the page listener to clear navigation history on the next page load before the widgets
  // switch to the stopped state.
  if (isProfilerRunning()) {
   sProfilerStopTime = System.currentTimeMillis();
   setProfilerRunning(false);
   if (Profiler.sProfiler != null) {
    Profiler.sProfiler.fPageChangedListener.setClearHistory(true);
    Profiler.sProfiler.stopProfiler();
   }
  }
 }

 /**
  * While running, elapsed time counts again from now; the display drops to 0 whether or not
  * profiling is on.
  */
 public static void clear() {
  if (isProfilerRunning()) {
   sProfilerStartTime = System.currentTimeMillis();
  }
  if (Profiler.sProfiler != null) {
   Profiler.sProfiler.clearProfiler();
  }
 }

 // ----------------------------------------------------------------
 public static void invoke() {
  setCurrentLocation(sDefaultPage);
 }

 public static void setCommandText(String text){
  // Creates the client without loading the default page if needed, then fills the editor without
  // running anything.
  getInstance(false);
  Profiler.sProfiler.fRunCodeField.getEditor().setItem(text);
 }

 // ----------------------------------------------------------------
 public static void setCurrentLocation(String sURL) {
  getInstance(false);
  Profiler.sProfiler.fHtmlPanel.setCurrentLocation(sURL);
  Profiler.sProfiler.showProfiler();
 }
 // ----------------------------------------------------------------

 // ----------------------------------------------------------------
 public static void setHtmlText(String htmlText) {
  getInstance(false);
  Profiler.sProfiler.fHtmlPanel.setHtmlText(htmlText);
  Profiler.sProfiler.showProfiler();
 }
 // ----------------------------------------------------------------

 // ----------------------------------------------------------------
 public static String getHtmlText() {
  // Uses getInstance(), so a first call here also creates the client and loads the default page.
  getInstance();
  return Profiler.sProfiler.fHtmlPanel.getHtmlText();
 }
 // ----------------------------------------------------------------

 // ----------------------------------------------------------------
 private void updateProfilerOnOffButton() {
  // Keeps label, action command and accessible name in step, since ExecuteCodeThread decides on or
  // off from the action command.
  if (isProfilerRunning()) {
   fProfileOnOffButton.setText(sRes.getString("toolbar.off"));
   fProfileOnOffButton.setActionCommand(OFF);
   fProfileOnOffButton.getAccessibleContext().setAccessibleName(sRes.getString(
    "toolbar.off.acc"));

  } else {
   fProfileOnOffButton.setText(sRes.getString("toolbar.on"));
   fProfileOnOffButton.setActionCommand(ON);
   fProfileOnOffButton.getAccessibleContext().setAccessibleName(sRes.getString(
    "toolbar.on.acc"));
  }
 }
 // ----------------------------------------------------------------

 // ----------------------------------------------------------------
 private void startProfilerMethod() {
  // Reset shows 0 before ticking starts, so the label does not briefly show an old value.
  setWaitCursor(false);
  fProfilerTimer.reset();
  fProfilerTimer.start();
  updateProfilerOnOffButton();
  fStopStartIcon.turnOn();
 }

 // ----------------------------------------------------------------
 private void startProfiler() {

   // Runs at once on the event dispatch thread and is queued from any other thread, because
   // start() can be called from outside Swing.
   if (SwingUtilities.isEventDispatchThread()) {
       startProfilerMethod();
   }
   else{
   SwingUtilities.invokeLater(new Runnable() {
      public void run() {
       startProfilerMethod();
      }
     });
  }

 }

 // ----------------------------------------------------------------
 private void stopProfilerMethod() {
 setWaitCursor(false);
 fProfilerTimer.stop();
 fStopStartIcon.turnOff();
 updateProfilerOnOffButton();
 }

 // ----------------------------------------------------------------
 private void stopProfiler() {

   if (SwingUtilities.isEventDispatchThread()) {
       stopProfilerMethod();
   }
   else{
  SwingUtilities.invokeLater(new Runnable() {
     public void run() {
      stopProfilerMethod();
     }
    });
  }
 }
 // ----------------------------------------------------------------

 // ----------------------------------------------------------------
 private void clearProfilerMethod() {
  // Only the display is reset; a running timer keeps ticking and next shows seconds since the new
  // start time.
  fProfilerTimer.reset();
 }

 // ----------------------------------------------------------------
 private void clearProfiler() {

   if (SwingUtilities.isEventDispatchThread()) {
        clearProfilerMethod();
   }
   else{
  SwingUtilities.invokeLater(new Runnable() {
     public void run() {
      clearProfilerMethod();
     }
    });
  }
 }
 // ----------------------------------------------------------------

 private class ExecuteCodeThread implements Runnable {
  private EventObject fEvent;
  private final int ON = 1;
  private final int OFF = 2;


  public ExecuteCodeThread( EventObject e) {
   fEvent = e ;
  }

  public void run() {
   int profAction;
   // Button events choose by action command; events from the combo or its editor always mean
   // start.
   if (fEvent.getSource() instanceof MJButton) {
    MJButton b = (MJButton) fEvent.getSource();
    setWaitCursor(true);
    if (b.getActionCommand().equals(Profiler.ON)) {
     profAction = ON;
    } else {
     profAction = OFF;
    }
   } else {
    if (fRunCodeField.isPopupVisible()) {
     return; // bail if Enter was hit from the combo selection
    }
    profAction = ON;
   }
   // Disabled here and enabled again only by ProfilerCompletionObserver, which prevents
   // overlapping submissions.
   fProfileOnOffButton.setEnabled(false);
   if (profAction == ON) {
    final String stringToExecute = (String) fRunCodeField.getEditor().getItem();
    // With an empty field, the profiler is simply switched on and the observer notified when
    // MATLAB finishes.
    if(stringToExecute.equals(""))
     {
      fMatlab.eval("profile on", fProfilerObserver);
     }
    else
     {
      fIsRunningCode = true;
      fRunCodeField.setEnabled(false);
      fMatlab.evalConsoleOutput("profile on");
      // The label changes at once, but the action command stays as it was until
      // updateProfilerOnOffButton next runs.
      fProfileOnOffButton.setText(sRes.getString("toolbar.off"));
      fProfileOnOffButton.getAccessibleContext().setAccessibleName(sRes.getString(
       "toolbar.off.acc"));
      // The command runs between profile on and profile viewer, and only the final evaluation
      // reports back through the observer.
      MLExecuteServices.executeCommand(stringToExecute);
      fMatlab.eval("profile viewer", fProfilerObserver);
      addCodeToCombobox(stringToExecute);
     }
   } else { //profAction == OFF
     // The off action evaluates profile viewer with the observer attached.
     fMatlab.eval("profile viewer", fProfilerObserver);
   }
  }
 }

 /**
  * Keeps one entry per command, newest first: history [a, b] after running b becomes [b, a].
  */
 private void addCodeToCombobox(final String stringToExecute) {
     fComboModel.removeElement(stringToExecute);
     fComboModel.insertElementAt(stringToExecute, 0);
     //Change the edit field to match
     fRunCodeField.getEditor().setItem(stringToExecute);
     fRunCodeField.setSelectedItem(stringToExecute);
 }

 /**
  * Clears the running-code flag, issues profile off when the evaluation status is nonzero, and
  * re-enables both controls.
  */
 private class ProfilerCompletionObserver implements MatlabListener {
  public void matlabEvent(MatlabEvent e) {
      fIsRunningCode = false;
      if (Matlab.getExecutionStatus(e.getStatus()) != 0) {
       executeProfileOff();
      }
   fProfileOnOffButton.setEnabled(true);
   fRunCodeField.setEnabled(true);
  }
 }

 // ----------------------------------------------------------------
 private void updateTimeDisplay(int timeToDisplay) {
  // Fills the {0} slot of the resource pattern with the whole number of seconds.
  final Integer integer = new Integer(timeToDisplay);
  Object[] onOrOff = {
   integer.toString()
  };
  String message = MessageFormat.format(sRes.getString("toolbar.time_display"),
   onOrOff);
  fTimerDisplay.setText(message);
 }

 /**
  * Mirrors the action command of mouse-over link events into the status bar.
  */
 private class MyMouseListener implements ActionListener {
  // ----------------------------------------------------------------
  public void actionPerformed(ActionEvent e) {
   setStatusText(e.getActionCommand());
  }
 }

 /**
  * Carries a one-shot flag set by stop(); the next page load clears the renderer history and
  * resets the flag, and every load clears the status text later on the event thread.
  */
 private class MyPageChangedListener implements PageChangedListener {
  private boolean iClearHistory = false;

  public void setClearHistory(boolean clearHistory) {
   iClearHistory = clearHistory;
  }
   public void pageChanged(String pageToBeLoaded, String htmlText) {
    if (iClearHistory) {
     iClearHistory = false;
     sProfiler.fHtmlPanel.clearHistory();
    }
   SwingUtilities.invokeLater(new Runnable() {
    public void run() {
     setStatusText("");
    }
   });
  }

 }

 private class ProfilerTimer {
  /**
   * Fires every 1000 ms while running and shows the rounded seconds since sProfilerStartTime.
   */
  private Timer fTimer = new Timer(1000, new ActionListener() {
     public void actionPerformed(ActionEvent e) {
      updateTimeDisplay(getProfilerTimeRunning());
     }
    });

  public ProfilerTimer() {
  }

  /**
   * Ticks only while the client is showing: running and visible restarts, running and hidden
   * stops, and stopped and hidden stays stopped.
   */
  public void start() {
   if (fTimer.isRunning()) {
    if (isProfilerGUIOpen()) {
     fTimer.restart();
    } else {
     fTimer.stop();
    }
   } else {
    if (isProfilerGUIOpen()) {
     fTimer.start();
    }
   }
  }

  private void profilerOpenedWhileRunning() {
   updateTimeDisplay(getProfilerTimeRunning());
   fTimer.start();
  }

  /**
   * Shows elapsed time up to now, not up to sProfilerStopTime, before stopping the ticks.
   */
  public void stop() {
   updateTimeDisplay(getProfilerTimeRunning());
   fTimer.stop();
  }

  public void reset() {
   updateTimeDisplay(0);
  }
 }

 /**
  * The empty contentsChanged keeps model edits such as those in addCodeToCombobox from triggering
  * JComboBox's default handling, which can fire action events into the shared listener.
  */
 private static class CustomComboBox extends MJComboBox {
  public void contentsChanged(ListDataEvent event) {
  }
 }

 private static class NoShrinkingButton extends MJButton {
  /**
   * Largest preferred size seen so far; null until the first layout query.
   */
  private Dimension iLargestSize = null;

  // ----------------------------------------------------------------
  public NoShrinkingButton(String string) {
   super(string);
    if (!PlatformInfo.isMacintosh()) {
     setMargin(new Insets(0, 0, 0, 0));
    }
  }

  // ----------------------------------------------------------------
  public Dimension getPreferredSize() {
   Dimension preferredSize = super.getPreferredSize();
   // The stored size is replaced whenever height or width grows: if "On" measures 40 wide and
   // "Off" 45, 45 is kept and reported after switching back.
   if (iLargestSize == null || preferredSize.getHeight() > iLargestSize.getHeight() ||
    preferredSize.getWidth() > iLargestSize.getWidth()) {
    iLargestSize = preferredSize;
   }
   return iLargestSize;
  }
 }

 /**
  * Standalone entry point that first sets up the environment through MJStartup when MATLAB is not
  * available.
  */
 public static void main(String[] t) {
  if( !Matlab.isMatlabAvailable() )
   new MJStartup();         //sets matlab related things up
  getInstance();
 }

 /**
  * Sets the wait cursor on both the client and the renderer; calls from other threads are queued
  * onto the event dispatch thread.
  */
 private void setWaitCursor(final boolean newState) {
  if(SwingUtilities.isEventDispatchThread()){
    if (newState) {
     setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
     fHtmlPanel.setWaitCursor(true);
    } else {
     setCursor(Cursor.getDefaultCursor());
     fHtmlPanel.setWaitCursor(false);
    }
  }
  else {
  SwingUtilities.invokeLater(new Runnable() {
   // wait Cursor
   public void run() {
    if (newState) {
     setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
     fHtmlPanel.setWaitCursor(true);
    } else {
     setCursor(Cursor.getDefaultCursor());
     fHtmlPanel.setWaitCursor(false);
    }
   }
  });
 }}

 // ----------------------------------------------------------------
 private void executeProfileOff() {
  // Runs profile off with its output echoed to the command window; the widgets change only when
  // the static stop() is called.
  fMatlab.evalConsoleOutput("profile off");
 }


 // ----------------------------------------------------------------
 private boolean isProfilerGUIOpen() {
  // True only while the desktop is showing this client; ProfilerTimer uses it to avoid ticking for
  // a hidden view.
  return getParentDesktop().isClientShowing(this);
 }

 private static boolean isProfilerRunning() {
  return sMATLABProfilerRunning;
 }

 private static void setProfilerRunning(boolean b) {
  sMATLABProfilerRunning = b;
 }

 /** Seconds since the profiler was started */
 // ----------------------------------------------------------------
 private static int getProfilerTimeRunning() {
  // Rounds to whole seconds: 2500 ms becomes 2.5 and then 3 through Math.round on a float.
  return Math.round(((float) (System.currentTimeMillis() - sProfilerStartTime)) /
   1000);
 }

}
