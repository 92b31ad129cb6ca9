package com.mathworks.mde.editor.breakpoints;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mde.editor.DialogFactory;
import com.mathworks.mde.editor.EditorPathChange;
import com.mathworks.mde.editor.MFilePathUtil;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlwidgets.debug.DebugActions;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.PopupListener;
import com.mathworks.services.message.MWMessage;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.SyntaxTextPaneMultiView;
import com.mathworks.widgets.text.STPInterface;
import com.mathworks.widgets.text.mcode.CmdManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;

public class BreakpointDisplay
    implements CmdManager.CmdLineListener, SyntaxTextPaneMultiView.ViewProvider
{
    /*
     * Reply type constants needed to distinguish among different Matlab calls.
     */

  private static final int BREAKPOINTS_REPLY = 1;
  private static final int INTEREST_MESSAGE = 5;
  private static final int BREAKPOINTS_RESET = 7;
  private static final int SET_BREAKPOINT = 8;

  private static final Matlab sMatlab = new Matlab();

    private static Vector sInterests;
    private static Object[] sInterestCookies;
    private static int sNumRegisterInterestsCompleted = 0;
    private static Boolean sRegistrationDone = new Boolean(false);
    private static final int MATLAB_REGISTER_EVENT_REPLY = -8; // event id of the reply to Matlab.registerInterest
    private static Vector sDeferInitList = new Vector(10);

  private File fFile;
  private String fAbsoluteFilename;
  private STPInterface fSyntaxPane;
  private BreakpointMouser fMouser;
  private BreakpointPopupListener fPopupListener;
  private BreakpointCallback fInterestCallback;
  private CmdManager fCmdManager;
  private String fLastMessage = null;
  private boolean fSaveAsUnderway = false;

  static final String DISABLED_CONDITION = "false";
  static final String DISABLED_PREFIX = "false&&(";
  static final String DISABLED_SUFFIX = ")";

  private static final char ZERO_CHAR = '\u0001';

  private MJPopupMenu fBreakpointContextMenu;
  private LineAwareAction[] fBreakpointContextActions;
  private Breakpoint fCopyBreakpoint = null;
  private DebugActions.ClearBkptListener fClearBkptListener;

  private static final int LINE_BREAKPOINT = 0;
  private static final String PATH_DIALOG_HELP_PREFIX = "ml_env_brkpnt";

  private final Map fBreakpointPanels = new HashMap();
  private final ActionListener fBreakpointListener = new BreakpointChangedListener();

  private static final EditorBreakpoints sEditorBreakpoints = EditorBreakpoints.getInstance();
  private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.editor.resources.RES_Editor");

  private static boolean sSuppressErrorDialog;
  private static int sDialogCounter;

    /*
     * One time only initialization of Matlab interests
     */

  static
  {
    assert sMatlab!=null;

      /*
       * Register to hear about the breakpoint events sent by Matlab.
       */

    sInterests = new Vector();
    sInterestCookies = new Object[4];

    BreakpointDispatch dispatch = new BreakpointDispatch();

      // breakpoints added
    sInterestCookies[0] =
      sMatlab.registerInterest(1,
                               Integer.MIN_VALUE,
                               dispatch);

      // all breakpoints cleared
    sInterestCookies[1] =
      sMatlab.registerInterest(1,
                               1073741824,
                               dispatch);

      // breakpoints deleted
    sInterestCookies[2] =
      sMatlab.registerInterest(1,
                               536870912,
                               dispatch);

      // breakpoint error
    sInterestCookies[3] =
      sMatlab.registerInterest(1,
                               67108864,
                               dispatch);

    sSuppressErrorDialog = false;
    sDialogCounter = 0;
  }

  public BreakpointDisplay(STPInterface stpi, CmdManager cmdManager, File file)
  {
      // The whole initialization is synchronized on sRegistrationDone so that
      // it cannot interleave with the completion of the interest registration.

    synchronized (sRegistrationDone)
    {
      initializeNow(stpi, cmdManager, file);

      if (sRegistrationDone)
      {      
        initializeAfter();
      }
      else
      {
        sDeferInitList.add(this);
      }
    }
  } 

  private void initializeNow(STPInterface stpi, CmdManager cmdManager, File file)
  {
    fSyntaxPane = stpi;
    fCmdManager = cmdManager;
    assert fCmdManager!=null;

    fFile = file;
    assert fFile!=null;

    sEditorBreakpoints.fileOpened(fFile);
    sEditorBreakpoints.addListener(fBreakpointListener);
    setupMatlabAndInterests();
    fCmdManager.addListener(this);

    fClearBkptListener = new DebugActions.ClearBkptListener()
    {
      public void clearBkpts()
      {
        if (!isListeningToMatlab())
        {
          interestClearAllBreakpoints();
        }
      }
    };

    DebugActions.addClearBkptsListener(fClearBkptListener);
  }

  private void initializeAfter()
  {
    fAbsoluteFilename = MFilePathUtil.getFullPathname(fFile.getPath());
    getBreakpointList();

    fMouser = new BreakpointMouser();
    fPopupListener = new BreakpointPopupListener();

    for (Object o : fBreakpointPanels.entrySet())
    {
        BreakpointPanel bp = (BreakpointPanel)((Map.Entry)o).getValue();
        bp.addMouseListener(fMouser);
        bp.addMouseMotionListener(fMouser);
        bp.addMouseListener(fPopupListener);
    }
  }

  public Component getView(SyntaxTextPaneMultiView.ViewProviderKey key)
  {
    if (fBreakpointPanels.containsKey(key))
    {
      return (Component) fBreakpointPanels.get(key);
    }
    else
    {
      BreakpointPanel bp =
        new BreakpointPanel(key, fBreakpointPanels.size(), fSyntaxPane.getLineNumberForeColor(),
                              fSyntaxPane.getLineNumberBackgroundColor());

      fBreakpointPanels.put(key, bp);
      return bp;
    }  
  }
  
  public Component clearView(SyntaxTextPaneMultiView.ViewProviderKey key)
  {
    Object result = fBreakpointPanels.remove(key);
    
    if (result instanceof BreakpointPanel)
    {
      ((BreakpointPanel)result).cleanup();
    }

    return (Component)result;
  }

  private void adjustBreakpoints(DocumentEvent evt, boolean insert)
  {
    if (sEditorBreakpoints.getNumBreakpoints(fFile)>0)
    {
      List bps = getAllBreakpoints();
      int min = fSyntaxPane.getMinLineFromDocEvent(evt);
      int max = fSyntaxPane.getMaxLineFromDocEvent(evt);
      int s = bps.size();
      int diff = max-min;

      if (!insert)
      {
        diff = -diff;
      }

      for(int i = s-1; i>=0; i--)
      {
        Breakpoint b = (Breakpoint) bps.get(i);
        int lineNo = b.getLineNumber();

        if (lineNo>=min)
        {
          if (insert || (lineNo>=max))
          {
            if (insert && (lineNo==min))
            {
              if (!executableLineAt(lineNo) && executableLineAt(lineNo+diff))
              {
                sEditorBreakpoints.setLineNumber(fFile, b, lineNo+diff);
              }
            }
            else if (executableLineAt(lineNo+diff))
            {
              sEditorBreakpoints.setLineNumber(fFile, b, lineNo+diff);
            }
            else
            {
              sEditorBreakpoints.removeBreakpoint(fFile, b);
            }
          }
          else if (lineNo!=min || !executableLineAt(lineNo))
          {
            sEditorBreakpoints.removeBreakpoint(fFile, b);
          }
        }
      }
    }
  }
  
  private static void removeBreakpointInterests(CompletionObserver interest)
  {
    if (interest!=null && sInterests!=null)
    {
      sInterests.removeElement(interest);
    }
  }
  
  private void setupMatlabAndInterests()
  {
    if (fInterestCallback==null)
    {
      fInterestCallback = new BreakpointCallback(INTEREST_MESSAGE);
      sInterests.addElement(fInterestCallback);
    }
  }

  public void cleanup()
  {
    removeBreakpointInterests(fInterestCallback);
    fInterestCallback = null;

    sEditorBreakpoints.removeListener(fBreakpointListener);
    sEditorBreakpoints.fileClosed(fFile);
    fCmdManager.removeListener(this);
    DebugActions.removeClearBkptsListener(fClearBkptListener);
    fClearBkptListener = null;
    
    for (Object o : fBreakpointPanels.entrySet())
    {
      BreakpointPanel bp = (BreakpointPanel) ((Map.Entry)o).getValue();
      bp.cleanup();
    }
    
    fBreakpointPanels.clear();
    fMouser = null;
    fPopupListener = null;

    if (fBreakpointContextMenu!=null)
    {
      fBreakpointContextMenu.dispose();
      fBreakpointContextMenu = null;
    }  
  }
  
  private boolean isStillOpen()
  {
    return sEditorBreakpoints.getFiles().contains(fFile);
  }  

  private Breakpoint getBreakpointAt(int lineNo, int anonymousIndex)
  {
    return sEditorBreakpoints.getBreakpointAt(fFile, lineNo, anonymousIndex);
  }

  private List getBreakpointsAt(int lineNo)
  {
    return sEditorBreakpoints.getBreakpointsAt(fFile, lineNo);
  }

  private boolean executableLineAt(int lineNo)
  {
    return fCmdManager.isExecutableLine(lineNo);
  }

  private String gimmeDebugFileName()
  {
    return fAbsoluteFilename;
  }

  private class ResetAllCompletionObserver implements CompletionObserver
  {
      private final List fBreakpoints;
      private ResetAllCompletionObserver(List breakpoints)
      {
          fBreakpoints = breakpoints;
      }
      
      public void completed(int id, Object arg) 
      {
          if ("DialogCancel".equals(arg))
          {
              interestClearAllBreakpoints();
              setListeningToMatlab(true);
          } 
          else 
          {
              
              for (Breakpoint b : (List<Breakpoint>)fBreakpoints)
              {
                  int lineNo = b.getLineNumber();
                  int anonymousIndex = b.getAnonymousIndex();
                  setBreakpoint(lineNo, new BreakpointCallback(BREAKPOINTS_RESET, lineNo, b.isEnabled(), b.getCondition(), anonymousIndex),
                                      b.isEnabled(), b.getCondition(), anonymousIndex, false);
              }
          }
      }
  }
    
  public void goUntil(int lineNo)
  {
    Breakpoint bp = getBreakpointAt(lineNo-1, 0);

    if (bp==null || bp.isConditional() || !bp.isEnabled())
    {
        String fileName = gimmeDebugFileName();

        String dbstop =
            "dbstop ('" + StringUtils.quoteSingleQuotes(fileName) + "', '" + lineNo + "')";
        
        sMatlab.evalConsoleOutput(dbstop);
        sMatlab.eval("dbcont", (CompletionObserver) null, 1024);
        
        if (bp==null)
        {
            String dbclear =
                "dbclear ('" + StringUtils.quoteSingleQuotes(fileName) + "', '" + lineNo + "')";
            
            sMatlab.evalConsoleOutput(dbclear);
        }
        else
        {
            setBreakpoint(bp.getLineNumber(), bp.isEnabled(), bp.getCondition(), bp.getAnonymousIndex());
        }
    }
    else
    {
        sMatlab.eval("dbcont", (CompletionObserver)null, 1024);
    }
  }

  private void interestAddBreakpoints(MWMessage[] reply)
  {
    if (reply==null)
    {
      return;
    }
    
    int n = reply.length;

    for (int i=0; i<n; i++)
    {
      String filename = (String) reply[i].findData("string");
      Integer lineObj = (Integer) reply[i].findData("lineno");

      if (filename!=null && lineObj!=null)
      {
        String path = MFilePathUtil.mFileToJavaPath(filename);

        if ((PlatformInfo.isUnix() && path.equals(fFile.getPath())) ||
            (!PlatformInfo.isUnix() && path.equalsIgnoreCase(fFile.getPath())))
        {
          String condition = (String) reply[i].findData("value");
          boolean isDisabled = conditionIncludesDisabled(condition);

          if (isDisabled)
          {
            condition = stripDisabled(condition);
          }

          Integer anon = (Integer) reply[i].findData("anonymous");
          
          if (anon==null || anon.intValue()<=0)
          {
            anon = new Integer(0);
          }
          
          Breakpoint b = getBreakpointAt(lineObj.intValue()-1,  anon);

          if (b!=null)
          {
            sEditorBreakpoints.setEnabledAndCondition(fFile,b, !isDisabled, condition);
          }
          else
          {
            sEditorBreakpoints.addBreakpoint(fFile, new Breakpoint(lineObj.intValue()-1, !isDisabled, condition, anon.intValue()));
          }
        }
      }
    }
  }

  private class BreakpointChangedListener implements ActionListener
  {
    public void actionPerformed(ActionEvent evt)
    {
      if (evt.getSource()==fFile)
      {
        repaintAll();
      }
    }
  }  
  
  private void repaintAll()
  {
    for (Object o : fBreakpointPanels.entrySet())
    {
      BreakpointPanel bp = (BreakpointPanel)((Map.Entry)o).getValue();
      bp.repaint(5); 
    }
  }

  private boolean conditionIncludesDisabled(String condition)
  {
    if ((condition != null) && (condition.equals(DISABLED_CONDITION) ||
        (condition.startsWith(DISABLED_PREFIX) &&
            condition.endsWith(DISABLED_SUFFIX))))
    {
      return true;
    }

    return false;
  }

  private String stripDisabled(String condition)
  {
    if (condition==null)
    {
      return "";
    }

    if (condition.equals(DISABLED_CONDITION))
    {
      return "";
    }

    if (condition.startsWith(DISABLED_PREFIX) && condition.endsWith(DISABLED_SUFFIX))
    {
      return condition.substring(DISABLED_PREFIX.length(),
                                 condition.length()-DISABLED_SUFFIX.length());
    }

    return condition;
  }

  private void interestDeleteBreakpoints(MWMessage data[])
  {
     if (data==null)
     {
       return;
     }

    int n = data.length;

    for (int i=0; i<n; i++)
    {
      String file = (String) data[i].findData("string");
      Integer line = (Integer) data[i].findData("lineno");

      if (file!=null && line!=null)
      {
        String path = MFilePathUtil.mFileToJavaPath(file);  
        Integer anon = (Integer) data[i].findData("anonymous");
        
        if (anon==null || anon.intValue()<=0)
        {
          anon = new Integer(0);
        }

        if ((PlatformInfo.isUnix() && path.equals(fFile.getPath())) ||
            (!PlatformInfo.isUnix() && path.equalsIgnoreCase(fFile.getPath())))
        { 
          sEditorBreakpoints.removeBreakpointAt(fFile, line.intValue()-1, anon);
        }
      }
    }
  }

  private void interestClearAllBreakpoints()
  {
    sEditorBreakpoints.removeAllBreakpoints(fFile);
  }

  private void handleInterest(Object msg)
  {
      if (fSaveAsUnderway)
      {
          return;
      }

    MWMessage data = (MWMessage) msg;
    Integer eventID = (Integer) data.findData("eventid");

    if (eventID.intValue()==1073741824)
    {
      interestClearAllBreakpoints();
    }
    else if (isListeningToMatlab())
    {
      if (eventID.intValue()==Integer.MIN_VALUE)
      {
        interestAddBreakpoints((MWMessage[]) data.findData("result"));
      }
      else if (eventID.intValue()==536870912)
      {
        interestDeleteBreakpoints((MWMessage[]) data.findData("result"));
      }
      else if (eventID.intValue()==67108864)
      {
        String filename = (String) data.findData("string");
        String err = (String) data.findData("value");

        if (filename!=null && err!=null)
        {
          String path = MFilePathUtil.mFileToJavaPath(filename);

          if ((PlatformInfo.isUnix() && path.equals(fFile.getPath())) ||
              (!PlatformInfo.isUnix() && path.equalsIgnoreCase(fFile.getPath())))
          {
            DialogFactory.showWarningMessage(DialogFactory.getParentFrame(fSyntaxPane.getComponentForDialog()), 
                                                 sRes.getString("msg.File") +
                                                 " "+MFilePathUtil.getTruncatedFilename(fAbsoluteFilename) + "\n\n" +
                                                 err);
          }
        }
      }
    }
  }

  private void resetBreakpoints()
  {
    if (isListeningToMatlab())
    {
      setListeningToMatlab(false);
    }
    
    if (sEditorBreakpoints.getNumBreakpoints(fFile)>0)
    {
      for (Breakpoint b : (List<Breakpoint>)getAllBreakpoints())
      {
        if (b.isAnonymous())
        {
          int lineNo = b.getLineNumber();
          int localMax = numAnonymousFunctions(lineNo);

          if (b.getAnonymousIndex()>localMax)
          {
            sEditorBreakpoints.removeBreakpoint(fFile, b);
          }
        }  
      }
      
      if (sEditorBreakpoints.getNumBreakpoints(fFile)>0)
      {
        EditorPathChange epc =
          new EditorPathChange(DialogFactory.getParentFrame(fSyntaxPane.getComponentForDialog()), 
                               sRes.getString("msg.ToSetBP"), fAbsoluteFilename, 
                               fFile, sRes.getString("button.ClearBreakpoints"),
                               new ResetAllCompletionObserver(getAllBreakpoints()), PATH_DIALOG_HELP_PREFIX);
      }
      else
      {
        setListeningToMatlab(true);
      }
    }
    else
    {
      setListeningToMatlab(true);
    }
  }

  public void listenToMatlab(boolean listen)
  {
    /*
     * reset last message so re-added breakpoints are shown until we error again
     */
    fLastMessage = null;

    if (!listen)
    {
      setListeningToMatlab(false);
    }

    if (listen && !fSaveAsUnderway)
    {
      String fileName = gimmeDebugFileName();

      if (fileName!=null)
      {
        resetBreakpoints();
      }
    }
  }
  
  private void setListeningToMatlab(boolean listen)
  {
    sEditorBreakpoints.setListeningToMatlab(fFile, listen);
  }
  
  private boolean isListeningToMatlab()
  {
    return sEditorBreakpoints.isListeningToMatlab(fFile);
  }

  public void clearBreakpoint(int lineNum)
  {
      int max = numAnonymousFunctions(lineNum);
      
      if (max<1)
      {
          Breakpoint bp = (Breakpoint) getBreakpointsAt(lineNum).get(0);
          clearBreakpoint(lineNum, bp.getAnonymousIndex());
      }
      else
      {
          showAllBreakpoints(lineNum, max);
      }
  }

  private void clearBreakpoint(int lineNo, int anonIndex)
  {
    if (!isListeningToMatlab())
    {
      sEditorBreakpoints.removeBreakpointAt(fFile, lineNo, anonIndex);
    }
    else
    {
      ClearBPCompletionObserver observer =
        new ClearBPCompletionObserver(lineNo, anonIndex, gimmeDebugFileName(), sMatlab);
      
      EditorPathChange epc =
        new EditorPathChange(DialogFactory.getParentFrame(fSyntaxPane.getComponentForDialog()), 
                             sRes.getString("msg.ToClearBP"), fAbsoluteFilename, 
                             fFile, observer, PATH_DIALOG_HELP_PREFIX);
    }
  }
  
  private void setBreakpoint(int lineNo, CompletionObserver answer, boolean enable, String condition, int anon, boolean needDialog)
  {
      CompletionObserver observer =
          new SetBPCompletionObserver(lineNo, anon, gimmeDebugFileName(), enable, condition, answer, sMatlab);

      if (needDialog)
      {
          EditorPathChange epc =
              new EditorPathChange(DialogFactory.getParentFrame(fSyntaxPane.getComponentForDialog()), 
                                   sRes.getString("msg.ToSetBP"), fAbsoluteFilename, 
                                   fFile, observer, PATH_DIALOG_HELP_PREFIX);
      }
      else
      {
          observer.completed(0, "");
      }
  }
    
  private static void suppressErrorDialog(boolean suppress)
  {
      sSuppressErrorDialog = suppress;
      sDialogCounter = 0;
  }

  private static int getDialogCounter()
  {
      int count = sDialogCounter;
      sDialogCounter = 0;
      return count;
  }

  private void showBreakpointError()
  {
      if (!sSuppressErrorDialog)
      {
          DialogFactory.showWarningMessage(DialogFactory.getParentFrame(fSyntaxPane.getComponentForDialog()), 
                  sRes.getString("msg.CannotSetBreakpoint")+fLastMessage);
      }
      else
      {
          sDialogCounter++;
      }

      if (fLastMessage != null)
      {
          String line = sRes.getString("msg.error.Line");
          String column = sRes.getString("msg.error.Column");

          int lineIndex = fLastMessage.indexOf(line);
          int columnIndex = fLastMessage.indexOf(column);

          if ((lineIndex == -1 || columnIndex == -1) &&
              fSyntaxPane.getComponentForDialog().getLocale().getLanguage().equals(Locale.JAPANESE.getLanguage()))
          {
            line = "Line: ";
            column = "Column:";
            lineIndex = fLastMessage.indexOf(line);
            columnIndex = fLastMessage.indexOf(column);
          }

          if (lineIndex != -1 && columnIndex != -1)
          {
              try{
              Integer lineNumber = Integer.valueOf(fLastMessage.substring(lineIndex + line.length(), columnIndex - 1));
              MLEditorServices.openDocumentToLine(gimmeDebugFileName(), (lineNumber).intValue(), true, true);
              } catch(NumberFormatException nfe) {
                  // Ignore this
              }
          }
      }
  }

  public void setBreakpoint(int lineNo, boolean isEnabled, String condition)
  {
      int numAnon = numAnonymousFunctions(lineNo);
      
      if (numAnon<=0)
      {
          setBreakpoint(lineNo,  isEnabled, condition, 0);
      }
      else if (!sEditorBreakpoints.breakpointsExistOnLine(fFile, lineNo))
      {
          int indx = showSetBreakpointDialog(lineNo, numAnon, getBreakpointsAt(lineNo));
          
          if (indx!=-1)
          {
              setBreakpoint(lineNo, true, null, indx);
          }
      }
      else
      {
          showAllBreakpoints(lineNo, numAnon);
      }
  }

  private int showSetBreakpointDialog(final int lineNo, final int localMax, List breakpoints)
  {
      List<Integer> availableIndices = new LinkedList<Integer>();
      for (int i=0; i!=localMax; i++)
      {
          if (EditorBreakpoints.getBreakpointAt(lineNo, i+1, breakpoints)==null)
          {
              availableIndices.add(new Integer(i+1));
          }
      }

      boolean allowNonAnon = EditorBreakpoints.getBreakpointAt(lineNo, 0, breakpoints)==null;
      return getAnonymousIndex(sRes.getString("dialog.anonymousSetBkpt"), allowNonAnon, availableIndices, localMax);
  }

  private Breakpoint selectBreakpoint(int lineNum, String title)
  {
      List breakpointsAt = getBreakpointsAt(lineNum);
      return (Breakpoint) DialogFactory.showSelectBreakpoint(DialogFactory.getParentFrame(fSyntaxPane.getComponentForDialog()), title, breakpointsAt);
  }

  private void showAllBreakpoints(final int lineNum, final int localMax)
  {
      List breakpointsAt = getBreakpointsAt(lineNum);
      final DefaultListModel model = new DefaultListModel();
      final MJList breakpointsList = new MJList(model) {
          public Dimension getPreferredScrollableViewportSize() {
              return new Dimension(300, 100);
          }
      };

      for (int i=0; i!=breakpointsAt.size(); i++) {
          model.addElement(((Breakpoint)breakpointsAt.get(i)).copy());
      }

      ActionListener setBreakpointAction = new ActionListener() {
          public void actionPerformed(ActionEvent e) {
              final int index = showSetBreakpointDialog(lineNum, localMax, Collections.list(model.elements()));

              if (index!=-1) {
                  Breakpoint newBreakpoint = new Breakpoint(lineNum, true, null, index);
                  model.addElement(newBreakpoint);
                  breakpointsList.setSelectedValue(newBreakpoint, true);
              }
            }
      };

      ActionListener editBreakpointAction = new ActionListener() {
          public void actionPerformed(ActionEvent e) {
              Breakpoint breakpoint = (Breakpoint)breakpointsList.getSelectedValue();
              String condition = promptUserForCondition(breakpoint.getLineNumber(), breakpoint.getAnonymousIndex(), breakpoint.getCondition());

              if (condition!=null) {
                  model.setElementAt(breakpoint.deriveBreakpoint(condition), breakpointsList.getSelectedIndex());            
              }
            }
      };

      ActionListener removeBreakpointAction = new ActionListener() {
          public void actionPerformed(ActionEvent e)
          {
              Object[] breakpoints = breakpointsList.getSelectedValues();

              for (int i=0; i!=breakpoints.length; i++) {
                  model.removeElement(breakpoints[i]);                    
              }

              if (model.getSize() > 0) {
                  breakpointsList.setSelectedIndex(0);
              }
            }
      };

      ActionListener enableBreakpoints = new EnableDisableActionListener(breakpointsList, true);
      ActionListener disableBreakpoints = new EnableDisableActionListener(breakpointsList, false);

      List editableBreakpoints = DialogFactory.showAllBreakpoints(
          DialogFactory.getParentFrame(fSyntaxPane.getComponentForDialog()),
          lineNum, breakpointsList, setBreakpointAction, editBreakpointAction,
          removeBreakpointAction, enableBreakpoints, disableBreakpoints);

      if (editableBreakpoints != null) {        
          for (int i=0; i!=breakpointsAt.size(); i++) {
              Breakpoint breakPoint = (Breakpoint)breakpointsAt.get(i);
              clearBreakpoint(breakPoint.getLineNumber(), breakPoint.getAnonymousIndex());                
          }

          for (int i=0; i!=editableBreakpoints.size(); i++) {
              Breakpoint breakPoint = (Breakpoint)editableBreakpoints.get(i); 
              setBreakpoint(breakPoint.getLineNumber(), breakPoint.isEnabled(), breakPoint.getCondition(),breakPoint.getAnonymousIndex()); 
          }
      }
  }

    private static class EnableDisableActionListener implements ActionListener {
        private boolean fIsEnable;
        private MJList fBreakpointsList;
        
        public EnableDisableActionListener(MJList breakpointsList, boolean isEnable) {
            fIsEnable = isEnable;
            fBreakpointsList = breakpointsList;
        }
        
        public void actionPerformed(ActionEvent e) {
            Object[] breakpoints = fBreakpointsList.getSelectedValues();
            int[] selectedIndices = fBreakpointsList.getSelectedIndices();
                    
            for (int i=0; i!=breakpoints.length; i++) {
                Breakpoint breakPoint = (Breakpoint)breakpoints[i];                        
                ((DefaultListModel)fBreakpointsList.getModel()).
                    setElementAt(breakPoint.deriveBreakpoint(fIsEnable), selectedIndices[i]);                    
            }
        }        
    }
    
    private int getAnonymousIndex(String message, boolean allowNonAnon, List indices, int localMax)
    {
        return DialogFactory.showGetAnonymousIndex(DialogFactory.getParentFrame(fSyntaxPane.getComponentForDialog()), message, allowNonAnon, indices, localMax);
    }

  private int numAnonymousFunctions(int lineNum)
  {
    return fCmdManager.getNumAnonymousFunctions(lineNum);
  }

  private void setBreakpoint(int lineNo, boolean isEnabled, String condition, int anon)
  {
    if (!isListeningToMatlab())
    {
      if (fLastMessage != null)
      {
        showBreakpointError();
      }

      Breakpoint b = getBreakpointAt(lineNo, anon);

      if (b==null)
      {
        sEditorBreakpoints.addBreakpoint(fFile, new Breakpoint(lineNo, isEnabled, condition, anon));
      }
      else
      {
        sEditorBreakpoints.setEnabledAndCondition(fFile, b, isEnabled, condition);
      }
    }
    else
    {
      setBreakpoint(lineNo, new BreakpointCallback(SET_BREAKPOINT, lineNo, isEnabled, condition, anon), isEnabled, condition, anon, true);
    }
  }

  public void toggleEnabledState(int lineNo)
  {
    int size = getBreakpointsAt(lineNo).size();
    
    if (size==1)
    {
      Breakpoint bp = (Breakpoint) getBreakpointsAt(lineNo).get(0);
      toggleEnabledState(lineNo, bp.getAnonymousIndex());
    }
    else if (size>1)
    {
      showAllBreakpoints(lineNo, numAnonymousFunctions(lineNo));
    }
  }

  private void toggleEnabledState(int lineNo, int anonymousIndex)
  {
    Breakpoint b = getBreakpointAt(lineNo, anonymousIndex);

    if (b!=null)
    {
      setBreakpoint(lineNo, !b.isEnabled(), b.getCondition(), anonymousIndex);
    }
  }

  public void addCondition(int lineNo)
  {
    List myBPs = getBreakpointsAt(lineNo);
    if (myBPs.size()==1)
    {
        Breakpoint bp = (Breakpoint)myBPs.get(0);
        addCondition(lineNo,bp.getAnonymousIndex());
    }     
    else
    {
      showAllBreakpoints(lineNo, numAnonymousFunctions(lineNo));
    }
  }

  private void addCondition(int lineNo, int anonymousIndex)
  {
    Breakpoint b = getBreakpointAt(lineNo, anonymousIndex);

    if (b!=null)
    {
      String condition = promptUserForCondition(lineNo, anonymousIndex, b.getCondition());

      if (condition!=null)
      {
        setBreakpoint(lineNo, b.isEnabled(), condition, anonymousIndex);
      }
    }
  }

  public void setConditionalBreakpoint(int lineNo)
  {
    int localMax = numAnonymousFunctions(lineNo);

    if (localMax==0)
    {
      setConditionalBreakpoint(lineNo, 0);
    }
    else
    {
      showAllBreakpoints(lineNo, localMax); 
    }   
  }

  private void setConditionalBreakpoint(int lineNo, int anonymousIndex)
  {
    String condition = promptUserForCondition(lineNo, anonymousIndex, "");
    
    if (condition!=null)
    {
        setBreakpoint(lineNo, true, condition, anonymousIndex);
    }  
  }
  
  private String promptUserForCondition(int lineNo, int anonymousIndex, String condition)
  {
    String title = sRes.getString("msg.File")+
                   " "+MFilePathUtil.getTruncatedFilename(fAbsoluteFilename);

    return
      DialogFactory.showConditionalBreakpointDialog(DialogFactory.getParentFrame(fSyntaxPane.getComponentForDialog()), 
                                                    title, lineNo, anonymousIndex, numAnonymousFunctions(lineNo), condition);
  }

  private boolean isErrorReply(String breakpointStatus)
  {
    if (breakpointStatus!=null)
    {
      if (breakpointStatus.length()>3)
      {
        if (breakpointStatus.indexOf("???")==0)
        {
          return true;
        }
      }
    }
    else
    {
      return true;
    }

    return false;
  }

  private void initBreakpoints(String breakpointStatus)
  {
      //this will clear any breakpoints that are now invalid
      sEditorBreakpoints.removeAllBreakpoints(fFile);
      
      if (isErrorReply(breakpointStatus))
      {
          return;
      }
      
      int n = breakpointStatus.length();
      
      if (n>0)
      {
          int i = 0;
          char word[] = new char[256];
          // 'mdbstatus ('<absolute path filename>')' replies with a list of breakpoints.
          // The fields of each breakpoint are delimited by ASCII(1) characters and
          // each breakpoint ends with "<ASCII(1)>;", for example:
          //   42<ASCII(1)>x==3<ASCII(1)>2<ASCII(1)>;
          while (i<n) {
              int startGroup = i;
              int semiColon = breakpointStatus.indexOf(ZERO_CHAR, i);
              if (semiColon==-1) {
                  // no further breakpoint entries
                  break;
              }
              int numDigits=0;
              while (Character.isDigit(breakpointStatus.charAt(i)) && i<semiColon) {
                  word[numDigits++]=breakpointStatus.charAt(i++);
              }
              Integer lineNum = new Integer(new String(word, 0, numDigits));
              char sep = ZERO_CHAR;
                    
              int beginCondition = breakpointStatus.indexOf(String.valueOf(sep), semiColon+1);
              int beginEndCondition = breakpointStatus.indexOf(String.valueOf(sep)+";", startGroup);
              int anonymousIndex=0;
              String sCondition="";

              if ((beginCondition!=-1) && (beginCondition<beginEndCondition)) {
                  sCondition = breakpointStatus.substring(semiColon+1, beginCondition);
              }  else {
                  break;
              }

              boolean isDisabled = conditionIncludesDisabled(sCondition);

              if (isDisabled)
              {
                sCondition = stripDisabled(sCondition);
              }

              // Parse the possible anonymous index
              int beginAnonEnd = beginCondition+1;
              int endAnon = breakpointStatus.indexOf(String.valueOf(sep), beginAnonEnd);
              if (endAnon!=-1 && endAnon<=beginEndCondition) {
                  String sAnonymous = breakpointStatus.substring(beginAnonEnd, endAnon);
                  anonymousIndex = Integer.valueOf(sAnonymous);
              }

              sEditorBreakpoints.addBreakpoint(fFile, new Breakpoint(lineNum-1, !isDisabled, sCondition, anonymousIndex));
              if (beginEndCondition+2>=n) {
                  break;
              }
              i = beginEndCondition + 2;
          }
      }
  }

  private void getBreakpointList()
  {
    String command =
      "mdbstatus ('" + StringUtils.quoteSingleQuotes(gimmeDebugFileName()) + "')";

    sMatlab.eval(command, new BreakpointCallback(BREAKPOINTS_REPLY),
                 512);
  }

  public void saveAsInProgress(boolean activate)
  {
    fSaveAsUnderway = activate;
  } 
  
  private class BreakpointPopupListener extends PopupListener
  {
      protected void showPopup(MouseEvent evt)
      {
          int lineNum;
          BreakpointPanel bp = (BreakpointPanel) evt.getSource();
          lineNum = bp.pointToLineNo(evt.getPoint());
          
          if (lineNum==-1)
          {
              return;
          }

          if (fBreakpointContextMenu==null)
          {
              fBreakpointContextMenu = new MJPopupMenu();
              fBreakpointContextActions = new LineAwareAction[7];
              fBreakpointContextActions[0] =
                  new LineAwareAction()
                  {
                      public void actionPerformed(ActionEvent evt)
                      {
                          int size =  getBreakpointsAt(fLineNum).size();
                          
                          if (size==1)
                          {
                              addCondition(fLineNum);
                          }
                          else
                          {
                              setConditionalBreakpoint(fLineNum);
                          }
                      }
                  };

              fBreakpointContextActions[1] =
                  new LineAwareAction()
                  {
                      public void actionPerformed(ActionEvent evt)
                      {
                          toggleEnabledState(fLineNum);
                      }
                  };

              fBreakpointContextActions[2] =
                  new LineAwareAction()
                  {
                      public void actionPerformed(ActionEvent evt)
                      {
                          int localMax = numAnonymousFunctions(fLineNum);
                          boolean breakpointsExist = sEditorBreakpoints.breakpointsExistOnLine(fFile, fLineNum);
                          
                          if (localMax==0)
                          {
                              if (breakpointsExist)
                              {
                                  clearBreakpoint(fLineNum, 0);
                              }
                              else
                              {
                                  setBreakpoint(fLineNum, true, null);
                              }
                          }
                          else
                          {
                              if (breakpointsExist)
                              {
                                  List breakpoints = getBreakpointsAt(fLineNum);
                                  if (breakpoints.size()==1)
                                  {
                                      Breakpoint b = (Breakpoint) breakpoints.get(0);
                                      clearBreakpoint(fLineNum, b.getAnonymousIndex());
                                  }
                                  else   
                                  {      
                                      showAllBreakpoints(fLineNum, localMax);
                                  }
                              }
                              else
                              {
                                  int indx = showSetBreakpointDialog(fLineNum, localMax, getBreakpointsAt(fLineNum));
                                  
                                  if (indx!=-1)
                                  {
                                      setBreakpoint(fLineNum, true, null, indx);
                                  }
                              }
                          }
                      }
                  };

              fBreakpointContextActions[6] =
                  new LineAwareAction()
                  {
                      public void actionPerformed(ActionEvent evt)
                      {
                          int localMax = numAnonymousFunctions(fLineNum);
                          int indx = showSetBreakpointDialog(fLineNum, localMax, getBreakpointsAt(fLineNum));
                          
                          if (indx!=-1)
                          {
                              setBreakpoint(fLineNum, true, null, indx);
                          }
                      }
                  };
                  
              fBreakpointContextActions[6].setName(sRes.getString("contextmenuitem.SetNewBreakpoint"));                                

              fBreakpointContextActions[3] =
                  new LineAwareAction()
                  {
                      public void actionPerformed(ActionEvent evt)
                      {
                          List breakpointsOnLine = getBreakpointsAt(fLineNum);
                          Breakpoint cutBreakpoint = null;

                          if (breakpointsOnLine.size() == 1)
                          {
                              cutBreakpoint = (Breakpoint)breakpointsOnLine.get(0);
                          }
                          else if (breakpointsOnLine.size() > 1)
                          {
                              Breakpoint selectedBreakpoint = selectBreakpoint(fLineNum, sRes.getString("dialog.cutBreakpoint"));  
                              if (selectedBreakpoint != null)
                              {
                                  cutBreakpoint = selectedBreakpoint;
                              }
                          }
                          
                          if (cutBreakpoint != null)
                          {
                              fCopyBreakpoint = cutBreakpoint.copy();
                              clearBreakpoint(fLineNum, cutBreakpoint.getAnonymousIndex());
                          }
                          
                          fBreakpointContextActions[5].setEnabled(fCopyBreakpoint != null);                          
                      }
                  };

              fBreakpointContextActions[4] =
                  new LineAwareAction()
                  {
                      public void actionPerformed(ActionEvent evt)
                      {
                          List breakpointsOnLine = getBreakpointsAt(fLineNum);

                          if (breakpointsOnLine.size() == 1) 
                          {
                              fCopyBreakpoint = ((Breakpoint)breakpointsOnLine.get(0)).copy();
                          }
                          else if (breakpointsOnLine.size() > 1)
                          {
                              Breakpoint selectedBreakpoint = selectBreakpoint(fLineNum, sRes.getString("dialog.copyBreakpoint"));  
                              if (selectedBreakpoint != null)
                              {
                                  fCopyBreakpoint = selectedBreakpoint.copy();
                              }                                
                          }
                                   
                          fBreakpointContextActions[5].setEnabled(fCopyBreakpoint != null);                          
                      }
                  };

              fBreakpointContextActions[5] =
                  new LineAwareAction()
                  {
                      public void actionPerformed(ActionEvent evt)
                      {
                          int maxAnonymous = numAnonymousFunctions(fLineNum);
                          
                          if (fCopyBreakpoint.getAnonymousIndex() > maxAnonymous)
                          {
                              DialogFactory.showErrorMessage(DialogFactory.getParentFrame(fSyntaxPane.getComponentForDialog()), 
                                                                       MessageFormat.format(sRes.getString("dialog.errorPastingBkpt"), new Integer(fLineNum + 1)));
                          }
                          else 
                          {
                              setBreakpoint(fLineNum, fCopyBreakpoint.isEnabled(), fCopyBreakpoint.getCondition(), fCopyBreakpoint.getAnonymousIndex());
                          }
                      }
                  };

              fBreakpointContextActions[5].setName(sRes.getString("contextmenuitem.Paste"));
              fBreakpointContextActions[5].setEnabled(fCopyBreakpoint != null);
          }
          else
          {
              fBreakpointContextMenu.dispose();
              fBreakpointContextMenu = new MJPopupMenu();
          }

          for (int i=0; i!=fBreakpointContextActions.length; i++)
          {
              fBreakpointContextActions[i].setLineNum(lineNum);      
          }

          List breakpoints = getBreakpointsAt(lineNum);
          int localMax = numAnonymousFunctions(lineNum);
          
          if (localMax<=0)
          {
              for (int i=0; i!=fBreakpointContextActions.length; i++)
              {
                  if (i!=6)
                  {
                      fBreakpointContextMenu.add(fBreakpointContextActions[i]);
                      if (i==2)
                      {
                          fBreakpointContextMenu.addSeparator();
                      }
                  }
              }
          }
          else
          {
              for (int i=0; i<=1; i++)
              {
                  fBreakpointContextMenu.add(fBreakpointContextActions[i]);
              }

              if (breakpoints.size()<=1)
              {
                  fBreakpointContextMenu.add(fBreakpointContextActions[2]);
              }

              if (breakpoints.size()>=1)
              {
                  fBreakpointContextMenu.add(fBreakpointContextActions[6]);
              }
              
              fBreakpointContextMenu.addSeparator();
              
              for (int i=3; i<=5; i++)
              {
                  fBreakpointContextMenu.add(fBreakpointContextActions[i]);
              }
          }
          
          if (breakpoints.size() <= 1) {
              fBreakpointContextActions[3].setName(sRes.getString("contextmenuitem.Cut"));
              fBreakpointContextActions[4].setName(sRes.getString("contextmenuitem.Copy"));
          }
          else {
              fBreakpointContextActions[3].setName(sRes.getString("contextmenuitem.Cut") + "...");
              fBreakpointContextActions[4].setName(sRes.getString("contextmenuitem.Copy") + "...");
          }
          
          if (breakpoints.size()>0)
          {
              if (breakpoints.size()==1)
              {
                  fBreakpointContextActions[0].setName(sRes.getString("contextMenu.SetModifyCondition"));
              }
              else
              {
                  fBreakpointContextActions[0].setName(sRes.getString("contextMenu.EditExisting"));                        
              }
              
              Breakpoint b = (Breakpoint) breakpoints.get(0);
              if (b.isEnabled())
              {
                  fBreakpointContextActions[1].setName(sRes.getString("contextMenu.DisableBreakpoint"));
              }
              else
              {
                  fBreakpointContextActions[1].setName(sRes.getString("contextMenu.EnableBreakpoint"));
              }
              
              if (breakpoints.size()==1)
              {
                  fBreakpointContextActions[1].setEnabled(true);                        
              }
              else
              {
                  fBreakpointContextActions[1].setEnabled(false);                        
              }

              fBreakpointContextActions[3].setEnabled(true);                        
              fBreakpointContextActions[4].setEnabled(true);                        
              fBreakpointContextActions[2].setName(sRes.getString("contextMenu.RemoveBreakpoint"));
          }
          else
          {
              fBreakpointContextActions[0].setName(sRes.getString("contextMenu.SetConditional"));
              fBreakpointContextActions[1].setName(sRes.getString("contextMenu.DisableBreakpoint"));
              fBreakpointContextActions[1].setEnabled(false);
              fBreakpointContextActions[3].setEnabled(false);                        
              fBreakpointContextActions[4].setEnabled(false);                        
              if (localMax==0)
              {
                  fBreakpointContextActions[2].setName(sRes.getString("contextMenu.SetBreakpoint"));
              }
              else
              {
                  fBreakpointContextActions[2].setName(sRes.getString("contextMenu.SetBreakpoint")+"...");
              }
          }
          
          fBreakpointContextMenu.show(bp, evt.getX(), evt.getY());
      }
  }

  private class BreakpointMouser implements MouseListener, MouseMotionListener
  {
    private int iClickLine = -1;

    public void mousePressed(MouseEvent evt)
    {
      BreakpointPanel bp = (BreakpointPanel) evt.getSource();
      bp.getKey().requestFocusInWindow();
      int lineNo = bp.pointToLineNo(evt.getPoint());

      if ((lineNo!=-1) &&     
          SwingUtilities.isLeftMouseButton(evt) && !evt.isShiftDown() &&
          !evt.isAltDown() && !evt.isControlDown())
      {
        iClickLine = lineNo;
        drawIntermediateBreakpoint(bp, iClickLine);
      }
    }

    public void mouseClicked(MouseEvent evt) 
    {
    }

    public void mouseEntered(MouseEvent evt) 
    {
    }

    public void mouseExited(MouseEvent evt)
    {
    }

    public void mouseReleased(MouseEvent evt) 
    {
      BreakpointPanel bp = (BreakpointPanel) evt.getSource();

      if (iClickLine!=-1)
      {
        int newLine = bp.pointToLineNo(evt.getPoint());

        if (newLine==iClickLine)
        {
          List bps = getBreakpointsAt(newLine);

          if (bps.size()<=0)
          {         
            setBreakpoint(newLine, true, null);
          }
          else
          {
            int localMax =  numAnonymousFunctions(newLine);
            if (localMax<=0)
            {
              if (((Breakpoint)bps.get(0)).isConditional() && ((Breakpoint)bps.get(0)).isEnabled())
              {
                  toggleEnabledState(newLine, ((Breakpoint)bps.get(0)).getAnonymousIndex());
              }
              else
              {
                clearBreakpoint(newLine, ((Breakpoint)bps.get(0)).getAnonymousIndex());
              }
            }
            else
            {
              showAllBreakpoints(newLine, localMax); 
            }
          }      
        }

        repaintAll();
        iClickLine = -1; 
      }
    }

    public void mouseDragged(MouseEvent evt) 
    {
      if (iClickLine==-1)
      {
        return;
      }
      
      BreakpointPanel bp = (BreakpointPanel) evt.getSource();
      int newLine = bp.pointToLineNo(evt.getPoint());

      if (newLine!=iClickLine)
      {
          bp.repaint(5); 
      }
      else 
      {
          drawIntermediateBreakpoint(bp, newLine);
      }
    }

    private void drawIntermediateBreakpoint(BreakpointPanel bp, int lineNo)
    {
        Color color = sEditorBreakpoints.getColor(fFile, lineNo);
        bp.drawIntermediateBreakpointAt(lineNo, color);
    }

    public void mouseMoved(MouseEvent evt) 
    {
      BreakpointPanel bp = (BreakpointPanel) evt.getSource();
      int lineNo = bp.pointToLineNo(evt.getPoint());
      List bps = getBreakpointsAt(lineNo);
      
      if (bps.size()>0)
      {
          String toolTipText = "";

          for (int i=0; i!=bps.size(); i++)
          {
              int line = ((Breakpoint)bps.get(i)).getLineNumber();
              String msg;
              
              if (!((Breakpoint)bps.get(i)).isAnonymous())
              {
                  msg = MessageFormat.format(sRes.getString("tooltip.line"), Integer.toString(line+1));
              }  
              else
              {
                  if (numAnonymousFunctions(line)<=1 && ((Breakpoint)bps.get(i)).getAnonymousIndex()<=1)
                  {
                      msg = MessageFormat.format(sRes.getString("tooltip.lineAnonymous"), Integer.toString(line+1));
                  }  
                  else
                  {
                      msg = MessageFormat.format(sRes.getString("tooltip.lineAnonymousN"), Integer.toString(line+1), Integer.toString(((Breakpoint)bps.get(i)).getAnonymousIndex()));
                  }
              }
              
              msg = msg + " ";

              if (((Breakpoint)bps.get(i)).isEnabled())
              {
                  msg = msg + sRes.getString("tooltip.statusEnabled")+" ";
              }  
              else
              {
                  msg = msg + sRes.getString("tooltip.statusDisabled")+" ";
              }

              if (((Breakpoint)bps.get(i)).isConditional())
              {
                  msg = msg + MessageFormat.format(sRes.getString("tooltip.condition")+" ", new String(" '"+((Breakpoint)bps.get(i)).getCondition()+"'"));
              }

              if (!isListeningToMatlab())
              {
                  msg = msg + sRes.getString("tooltip.saveFileSynch")+".";
              }

              if (i<bps.size()-1)
              {
                  msg = msg + "\n";
              }
              
              toolTipText = toolTipText + msg; 
          }
          
          bp.setToolTipText(StringUtils.convertToHTML(toolTipText, true));
      }
      else
      {
          bp.setToolTipText(null);
      }
    }     
  }
  
  // Invoked by CmdManager whenever the command line changes.
  
  public void commandLineChanged(int firstLineChanged, int lastLineChanged, 
                                 DocumentEvent evt, boolean inserted)
  {
    if (evt!=null && !evt.getType().equals(DocumentEvent.EventType.CHANGE))
    {
      adjustBreakpoints(evt, inserted);
    }
      
    repaintAll();
  }

  private abstract static class LineAwareAction extends MJAbstractAction
  {
    protected int fLineNum;
    public void setLineNum(int lineNum)
    {
      fLineNum = lineNum;
    }
  }

  private class BreakpointPanel extends BreakpointDisplayPanel
  {
    private SyntaxTextPaneMultiView.ViewProviderKey iKey;
    
    private BreakpointPanel(SyntaxTextPaneMultiView.ViewProviderKey key, int numPanels, Color fg, Color bg)
    {
      super(numPanels,  fg, bg);
      
      iKey = key;

      if (fMouser != null)
      {
        addMouseListener(fMouser);
        addMouseMotionListener(fMouser);
      }

      if (fPopupListener != null)
      {
        addMouseListener(fPopupListener);
      }
    }
    
    int getCurrentLineHeight()
    {
      return fSyntaxPane.getLineHeight();
    }

    private SyntaxTextPaneMultiView.ViewProviderKey getKey()
    {
      return iKey;
    }
    
    private void cleanup()
    {
      if (fMouser != null)
      {
        removeMouseListener(fMouser);
        removeMouseMotionListener(fMouser);
      }

      if (fPopupListener != null)
      {
        removeMouseListener(fPopupListener);
      }
    }

    private int pointToLineNo(Point pt)
    {
      Rectangle r = getBounds();

      if (pt.x>=0 && pt.x<r.width)
      {
        int line = pt.y/fSyntaxPane.getLineHeight();
        if (line >= fSyntaxPane.getNumLines())
        {
          return -1;
        }
        else
        {
          return line;
        }
          
      }

      return -1;
    }

    private int lineNoToY(int line)
    {
      return line*fSyntaxPane.getLineHeight();
    }

    private void drawIntermediateBreakpointAt(int line, Color breakColor)
    {
      Graphics gr = getGraphics();
      int x = (2+getBounds().width-getBPWidth()-2)/2;
      int y = lineNoToY(line) + (fSyntaxPane.getLineHeight() - getBPWidth()/2)/2;
      gr.setColor(breakColor);
      gr.fillOval(x, y, getBPWidth(), getBPWidth()/2);
      gr.setColor(fForeColor);
      gr.drawOval(x, y, getBPWidth(), getBPWidth()/2);
      gr.dispose();
    }

    private void drawBreakpoint(Graphics gr, int x, int y, boolean enabled, boolean anonymous, Color breakpointColor)
    {

      Object oldHint = null;
      RenderingHints.Key hintKey = RenderingHints.KEY_ANTIALIASING;
      Object hintValue = RenderingHints.VALUE_ANTIALIAS_ON;
      y = y + (fSyntaxPane.getLineHeight() - getBPWidth())/2;
      x--;
            
        if (!PlatformInfo.isMacintosh())
      {
        oldHint = ((Graphics2D)gr).getRenderingHint(hintKey);
                
        if (oldHint != null)
        {
          ((Graphics2D)gr).setRenderingHint(hintKey, hintValue);
        }
      }  
                
      gr.setColor(breakpointColor);
      gr.fillOval(x, y, getBPWidth(), getBPWidth());
      gr.setColor(fForeColor);

      if (!enabled && !anonymous)
      {
        gr.drawLine(x, y+getBPWidth(), x+getBPWidth(), y);
        gr.drawLine(x,y,x+getBPWidth(),y+getBPWidth());
      }
            
      gr.drawOval(x, y, getBPWidth(), getBPWidth());
            
      if (!PlatformInfo.isMacintosh() && oldHint != null)
      {
        ((Graphics2D)gr).setRenderingHint(hintKey, oldHint);
      }
    }

    private void drawExecutableMark(Graphics gr, int y)
    {
      y = y + (fSyntaxPane.getLineAscent()/2+2);
      int width=4;
        if(PlatformInfo.isMacintosh())
          width = 2;
      int markWidth = getBPWidth()-width;
      int x = getBorderSize()+width/2;
      gr.setColor(fForeColor);
      gr.drawLine(x, y, x+markWidth, y);
    } 

    protected void drawBreakpointsAndExecutionMarks(Graphics gr, Rectangle rr)
    {
      int lineHeight = fSyntaxPane.getLineHeight();
      
      if (lineHeight>1)
      {
        int line = (int) ((float) rr.y/lineHeight);
        int y = line*lineHeight;
        
        int bpX = (2+getWidth()-getBPWidth())/2;

        while (y < (rr.y+rr.height))
        {
          List breakpointList = getBreakpointsAt(line);

          if (!breakpointList.isEmpty())
          {
            drawBreakpoint(gr, bpX, y, ((Breakpoint)breakpointList.get(0)).isEnabled(), breakpointList.size()>1, sEditorBreakpoints.getColor(fFile, line));
          }
          else if (executableLineAt(line))
          {
            drawExecutableMark(gr, y);
          }

          y += lineHeight;
          line++;
        }
      }
    }
  }

  public boolean breakpointsExistOnLine(int line)
  {
    return sEditorBreakpoints.breakpointsExistOnLine(fFile, line);
  }

  private List getAllBreakpoints()
  {
    return sEditorBreakpoints.getAllBreakpoints(fFile);
  }

    private static void processRegReturns()
    {
        synchronized (sRegistrationDone)
        {
            sNumRegisterInterestsCompleted++;
            if (sNumRegisterInterestsCompleted == sInterestCookies.length)
            {
                sRegistrationDone = new Boolean(true);
                if (sDeferInitList.size() > 0)
                {
                    final List deferred = new LinkedList(sDeferInitList);
                    sDeferInitList.clear();
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            Iterator deferInitIter = deferred.iterator();
                            while (deferInitIter.hasNext())
                            {
                                BreakpointDisplay reactor = 
                                    (BreakpointDisplay)deferInitIter.next();
                                reactor.initializeAfter();
                            }
                        }
                    });
                }
            }
        }
    }

    private static class BreakpointDispatch implements CompletionObserver
    {
        public void completed(final int error, final Object msg) 
        {
            Integer eventID = (Integer) ((MWMessage) msg).findData("eventid");
            if (eventID == null)
            {
                return;
            }
            
            if (eventID.intValue() == MATLAB_REGISTER_EVENT_REPLY)
            {
                processRegReturns();
            }
            else
            {
                SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            dispatchAction(error, msg);
                        }
                    }
                    );
            }
        }
        
        private void dispatchAction(int error, Object msg)
        {
            synchronized (sInterests)
            {
                if (sInterests != null)
                {
                    for (int i = 0; i < sInterests.size(); i++)
                    {
                        ((CompletionObserver)sInterests.elementAt(i)).completed(error, msg);
                    }
                }
            }
        }
    }

  private class BreakpointCallback implements CompletionObserver
  {
      int fReplyType;
      int fLineNumber;
      boolean fEnabled;
      String fCondition;
      int fAnonymousIndex;

      public BreakpointCallback(int type)
      {
          fReplyType = type;
      }

      public BreakpointCallback(int type, int lineNumber, boolean enabled, String condition, int anonIndex)
      {
          fReplyType = type;
          fLineNumber = lineNumber;
          fEnabled = enabled;
          fCondition = condition;
          fAnonymousIndex = anonIndex;
      }

      public void completed(final int error, final Object msg)
      {
          SwingUtilities.invokeLater(new Runnable()
                                     {
                                         public void run()
                                         {
                                             dispatchAction(error, msg);
                                         }
                                     }
                                     );
      }

      private void dispatchAction(int error, Object msg)
      {
          if (isStillOpen())
          {
              int errorType = Matlab.getExecutionStatus(error);

              if (errorType!=0 && 
                  (fReplyType==BREAKPOINTS_RESET || fReplyType == SET_BREAKPOINT) && msg instanceof String && fLastMessage==null)
              {
                  sMatlab.feval("lasterror", new Object[0], 1, new MatlabListener()
                                {
                                    public void matlabEvent(MatlabEvent evt)
                                    {
                                        if (fLastMessage==null)
                                        {
                                            Object result = evt.getResult();
                                            
                                            if (result instanceof Object[])
                                            {
                                                result = ((Object[])result)[1];
                                                Object id = ((Object[])((Object[])result)[0])[1];
                                                
                                                    // A breakpoint beyond the end of the file is cleared silently
                                                    // instead of being reported to the user.
                                                if(!((String)id).equals("MATLAB:lineBeyondFileEnd"))
                                                {
                                                    fLastMessage = (String)((Object[])((Object[])result)[0])[0];
                                                    showBreakpointError();
                                                    Breakpoint bp = getBreakpointAt(fLineNumber, fAnonymousIndex);

                                                    if (bp==null)
                                                    {
                                                        sEditorBreakpoints.addBreakpoint(fFile, new Breakpoint(fLineNumber, fEnabled, fCondition, fAnonymousIndex));
                                                    }
                                                    else
                                                    {
                                                        sEditorBreakpoints.setEnabledAndCondition(fFile, bp, fEnabled, fCondition);
                                                    }
                                                    
                                                    setListeningToMatlab(false);
                                                }
                                                else
                                                {
                                                    sEditorBreakpoints.removeBreakpointAt(fFile, fLineNumber, fAnonymousIndex);
                                                    if(sEditorBreakpoints.getNumBreakpoints(fFile) == 0)
                                                    {
                                                        setListeningToMatlab(true);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                });
              }
              else if (fReplyType==INTEREST_MESSAGE)
              {
                  handleInterest(msg);
              }
              else if (fReplyType==BREAKPOINTS_REPLY)
              {
                  initBreakpoints((String)msg);
              }
              else if (fReplyType==BREAKPOINTS_RESET && Matlab.getExecutionStatus(error)==0 && !isListeningToMatlab())
              {
                  sEditorBreakpoints.removeAllBreakpoints(fFile);
                  fLastMessage = null;
                  setListeningToMatlab(true);
              }  
          }
      }
  }
}
