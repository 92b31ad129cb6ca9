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
import com.mathworks.mlwidgets.debug.DebugActions.ClearBkptListener;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.message.MWMessage;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.SyntaxTextPaneMultiView.ViewProvider;
import com.mathworks.widgets.SyntaxTextPaneMultiView.ViewProviderKey;
import com.mathworks.widgets.text.STPInterface;
import com.mathworks.widgets.text.mcode.CmdManager;
import com.mathworks.widgets.text.mcode.CmdManager.CmdLineListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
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

public class BreakpointDisplay implements CmdLineListener, ViewProvider {

    // Constants.

    private static final int BREAKPOINT_WIDTH = 8;

    // Constants for identifying Matlab replies.
    private static final int BREAKPOINTS_REPLY = 1;
    private static final int INTEREST_MESSAGE = 5;
    private static final int BREAKPOINTS_RESET = 7;
    private static final int SET_BREAKPOINT = 8;

    // M interface signal constants.
    private static final Matlab sMatlab = new Matlab();
    static {
        assert sMatlab != null : "M interface class (Matlab) is not defined";
    }

    private static Vector sInterests = new Vector();
    private static Object[] sInterestCookies = new Object[4];
    private static int sNumRegisterInterestsCompleted = 0;
    private static Boolean sRegistrationDone = new Boolean(false);
    private static final int MATLAB_REGISTER_EVENT_REPLY = -8;

    private static Vector sDeferInitList = new Vector(10);

    static {
        BreakpointDispatch globalInterestCallback = new BreakpointDispatch();

        // Register all interests that will be used across all instances.

        // Must register all interests before proceeding with any initialization
        // code or risk having sRegistrationDone finish before further
        // interests are added.

        sInterestCookies[0] = sMatlab.registerInterest(1,
                java.lang.Integer.MIN_VALUE, globalInterestCallback);
        sInterestCookies[1] = sMatlab.registerInterest(1,
                1073741824, globalInterestCallback);
        sInterestCookies[2] = sMatlab.registerInterest(1,
                536870912, globalInterestCallback);
        sInterestCookies[3] = sMatlab.registerInterest(1,
                67108864, globalInterestCallback);
    }

    private File fFile;
    private String fAbsoluteFilename;
    private STPInterface fSyntaxPane;
    private BreakpointMouser fMouser;
    private int fClickLine;
    private BreakpointCallback fInterestCallback;
    private CmdManager fCmdManager;
    private String fLastMessage = null;
    private boolean fSaveAsUnderway = false;
    static final String DISABLED_CONDITION = "false";
    static final String DISABLED_PREFIX = "false&&(";
    static final String DISABLED_SUFFIX = ")";
    private static final char ZERO_CHAR = 1;  // Encoded zero character.
    private MJPopupMenu fBreakpointContextMenu;
    private LineAwareAction[] fBreakpointContextActions;
    private Breakpoint fCopyBreakpoint = null;
    private ClearBkptListener fClearBkptListener;

    // Constants.
    private static final int LINE_BREAKPOINT = 0;

    private final Map fBreakpointPanels = new HashMap();
    private final ActionListener fBreakpointListener =
        new BreakpointChangedListener();

    private static final EditorBreakpoints sEditorBreakpoints = EditorBreakpoints.getInstance();
    private static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.mde.editor.resources.RES_Editor");

    // If the suppressErrorDialog is true then each of the set breakpoint calls
    // will suppress an error dialog if something went wrong, however it will
    // increment the static dialog counter used below.
  private static boolean sSuppressErrorDialog = false;
  
  // This counter is used to indicate how many error dialogs were not displayed
  // while sSuppressErrorDialog was set to true.
  private static int sDialogCounter = 0;

  public BreakpointDisplay(STPInterface syntaxPane,
                           CmdManager cmdManager, File file) {
    synchronized (sRegistrationDone) {
      initializeNow(syntaxPane, cmdManager, file);
      if (sRegistrationDone.booleanValue()) {
        initializeAfter();
      } else {
        sDeferInitList.add(this);
      }
    }
  }

  private void initializeNow(STPInterface syntaxPane, CmdManager cmdManager, File file) {
        fSyntaxPane = syntaxPane;
        fCmdManager = cmdManager;
        assert fCmdManager != null : "CmdManager instance is not defined";
        fFile = file;
        assert fFile != null;

        // Must fileOpened before getBreakpointList gets called
        sEditorBreakpoints.fileOpened(fFile);
        sEditorBreakpoints.addListener(fBreakpointListener);

        // Register M interests after registering global callbacks
        // below, but before invoking getBreakpointList, so that we
        // can catch and install all breakpoints set to date.
        setupMatlabAndInterests();

        fCmdManager.addListener(this);

    fClearBkptListener = new ClearBkptListener() {
      public void clearBkpts() {
        if (!isListeningToMatlab()) {
          interestClearAllBreakpoints();
        }
      }
    };

        DebugActions.addClearBkptsListener(fClearBkptListener);
  }

    /**
     * Initializes stuff that relies on Matlab registrations done, final part of construction.
     */
    private void initializeAfter() {
        fAbsoluteFilename = MFilePathUtil.getFullPathname(fFile.getPath());
        getBreakpointList();

        fMouser = new BreakpointMouser();
        Iterator breakpointsPanelIter = fBreakpointPanels.entrySet().iterator();
        while (breakpointsPanelIter.hasNext()) {
            Map.Entry entryBPPanel = (Map.Entry)breakpointsPanelIter.next();
            BreakpointPanel breakpointPanel =
                (BreakpointPanel)entryBPPanel.getValue();
            breakpointPanel.addMouseListener(fMouser);
            breakpointPanel.addMouseMotionListener(fMouser);
        }
        fClickLine = -1;
    }

    public Component getView(ViewProviderKey key) {
        // Only one of these should be created for each window/Document/STP combination.
        if ( fBreakpointPanels.containsKey(key) ) {
            return (Component)fBreakpointPanels.get(key);
        } else {
            BreakpointPanel breakpointPanel =
                new BreakpointPanel(key, fBreakpointPanels.size(),
                                    fSyntaxPane.getLineNumberForeColor(),
                                    fSyntaxPane.getLineNumberBackgroundColor());
            fBreakpointPanels.put(key, breakpointPanel);
            return breakpointPanel;
        }
    }

    public Component clearView(ViewProviderKey key) {
        Object bPanel = fBreakpointPanels.remove(key);
        if (bPanel instanceof BreakpointPanel) {
            ((BreakpointPanel)bPanel).cleanup();
        }
        return (Component)bPanel;
    }

    private class BreakpointPanel extends BreakpointDisplayPanel {

        private ViewProviderKey iKey;

        private BreakpointPanel(ViewProviderKey key, int index, Color foreColor, Color backColor) {
            super(index, foreColor, backColor);
            iKey = key;
            if ( fMouser != null ) {
                addMouseListener(fMouser);
                addMouseMotionListener(fMouser);
            }
        }

        private ViewProviderKey getKey() {
            return iKey;
        }

        private void cleanup() {
            if ( fMouser != null ) {
                removeMouseListener(fMouser);
                removeMouseMotionListener(fMouser);
            }
        }

        private int pointToLineNo(Point point) {
            Rectangle panelBounds = getBounds();
            if ( point.x < 0 || point.x >= panelBounds.width ) {
                return -1;
            } else {
                int lineNo = (int) point.y / fSyntaxPane.getLineHeight();
                if ( lineNo >= fSyntaxPane.getNumLines() ) {
                    return -1;
                } else {
                    return lineNo;
                }
            }
        }

        private void drawIntermediateBreakpointAt(int lineNo, Color color) {
            Graphics g = getGraphics();
            int panelBreakpointWidth = 2 + getBounds().width - BREAKPOINT_WIDTH - 2;
            int x = panelBreakpointWidth/2;
            int y = lineNoToY(lineNo) + (fSyntaxPane.getLineHeight() - BREAKPOINT_WIDTH/2)/2;
            g.setColor(color);
            g.fillOval(x, y, BREAKPOINT_WIDTH, BREAKPOINT_WIDTH/2);
            g.setColor(fForeColor);
            g.drawOval(x, y, BREAKPOINT_WIDTH, BREAKPOINT_WIDTH/2);
            g.dispose();
        }

        private void drawBreakpoint(Graphics g, int x, int y,
                                    boolean isEnabled, boolean isMultiple,
                                    Color color) {
            y += (fSyntaxPane.getLineHeight() - BREAKPOINT_WIDTH) / 2;

            x--;
            g.setColor(color);
            g.fillOval(x, y, BREAKPOINT_WIDTH, BREAKPOINT_WIDTH);

            g.setColor(fForeColor);

            // Draw an X over a single disabled breakpoint.

            if ( !isEnabled && !isMultiple) {
                g.drawLine(x, y + BREAKPOINT_WIDTH, x + BREAKPOINT_WIDTH, y);
                g.drawLine(x, y, x + BREAKPOINT_WIDTH, y + BREAKPOINT_WIDTH);
            }
            g.drawOval(x, y, BREAKPOINT_WIDTH, BREAKPOINT_WIDTH);
        }

        private void drawExecutableMark(Graphics g, int x, int y) {
            y += (fSyntaxPane.getLineAscent()/2) + 2;
            g.setColor(fForeColor);
            g.drawLine(x, y, x + 5, y);
        }

        protected void drawBreakpointsAndExecutionMarks(Graphics g, Rectangle clip) {
            int lineHeight = fSyntaxPane.getLineHeight();
            if ( lineHeight > 1 ) {
                int lineNo = (int)(((float)clip.y)/lineHeight);
                int y = lineNo*lineHeight;
                int panelBreakpointWidth = 2 + getWidth() - BREAKPOINT_WIDTH;
                int x = panelBreakpointWidth/2;
                while (y < clip.y + clip.height) {
                    List lineBreakpoints = getBreakpointsAt(lineNo);

                    if ( !lineBreakpoints.isEmpty() ) {
                        Breakpoint bp = (Breakpoint)lineBreakpoints.get(0);
                        boolean enabled = bp.isEnabled();
                        boolean isMultiple = (lineBreakpoints.size() > 1);
                        drawBreakpoint(g, x, y, enabled, isMultiple,
                                       sEditorBreakpoints.getColor(fFile, lineNo));

                        y += lineHeight;
                    } else {
                        if ( executableLineAt(lineNo) ) {
                            drawExecutableMark(g, x, y);
                        }
                        y += lineHeight;
                    }
                    lineNo++;
                }
            }
        }

        private int lineNoToY(int lineNo) {
            return lineNo*fSyntaxPane.getLineHeight();
        }

    }

    private abstract static class LineAwareAction extends MJAbstractAction {
        protected int fLineNum;

        public void setLineNum(int lineNum) {
            fLineNum = lineNum;
        }
    }


    private class BreakpointMouser implements MouseListener, MouseMotionListener {
        public void mousePressed(MouseEvent e) {
            if ( !(e.getSource() instanceof BreakpointPanel) ) {
                return;
            }
            BreakpointPanel panel = (BreakpointPanel)e.getSource();

            panel.getKey().requestFocusInWindow();

            int lineNo = panel.pointToLineNo(e.getPoint());
            if ( lineNo == -1 ) {
                return;
            }

            if (SwingUtilities.isLeftMouseButton(e) &&
                !e.isShiftDown() && !e.isAltDown() && !e.isControlDown()) {
                drawIntermediateBreakpoint(panel, lineNo);
                fClickLine = lineNo;
            } else if (e.isPopupTrigger() || MJUtilities.isPopupPrecursor(e)) {
                if (fBreakpointContextMenu == null) {
                    fBreakpointContextMenu = new MJPopupMenu();
                    fBreakpointContextActions = new LineAwareAction[7];
                    fBreakpointContextActions[0] = new LineAwareAction() {
                        public void actionPerformed(ActionEvent e) {
                            if ( getBreakpointsAt(fLineNum).size() == 1 ) {
                                addCondition(fLineNum);
                            } else {
                                setConditionalBreakpoint(fLineNum);
                            }
                        }
                    };
                    fBreakpointContextActions[1] = new LineAwareAction() {
                        public void actionPerformed(ActionEvent e) {
                            toggleEnabledState(fLineNum);
                        }
                    };
                    fBreakpointContextActions[2] = new LineAwareAction() {
                        public void actionPerformed(ActionEvent e) {
                            int numAnonymous = numAnonymousFunctions(fLineNum);
                            boolean hasBreakpoint = sEditorBreakpoints.breakpointsExistOnLine(fFile, fLineNum);
                            if (numAnonymous == 0) {
                                if (hasBreakpoint) {
                                    clearBreakpoint(fLineNum, LINE_BREAKPOINT);
                                } else {
                                    setBreakpoint(fLineNum, true, null);
                                }
                            } else {
                                if (hasBreakpoint) {
                                    List breaks = getBreakpointsAt(fLineNum);
                                    if (breaks.size() == 1)
                                        clearBreakpoint(fLineNum, ((Breakpoint)breaks.get(0)).getAnonymousIndex());
                                    else
                                        showAllBreakpoints(fLineNum, numAnonymous);
                                } else {
                                    int anonymousIndex = showSetBreakpointDialog(fLineNum, numAnonymous,
                                        getBreakpointsAt(fLineNum));
                                    if (anonymousIndex != -1) {
                                        setBreakpoint(fLineNum, true, null, anonymousIndex);
                                    }
                                }
                            }
                        }
                    };

                    fBreakpointContextActions[6] = new LineAwareAction() {
                        public void actionPerformed(ActionEvent e) {
                            int numAnonymous = numAnonymousFunctions(fLineNum);
                            int anonymousIndex = showSetBreakpointDialog(fLineNum, numAnonymous, getBreakpointsAt(fLineNum));
                            if (anonymousIndex != -1) {
                                setBreakpoint(fLineNum, true, null, anonymousIndex);
                            }
                        }
                    };
                    fBreakpointContextActions[6].setName(sRes.getString("contextmenuitem.SetNewBreakpoint"));

                    // Cut action (delete, and store breakpoint).
                    fBreakpointContextActions[3] = new LineAwareAction() {
                        public void actionPerformed(ActionEvent e) {
                            List breaks = getBreakpointsAt(fLineNum);
                            Breakpoint bp = null;
                            if (breaks.size() == 1)
                                bp = (Breakpoint) breaks.get(0);

                            else if (breaks.size() > 1) {
                                Breakpoint selectedBreakpoint = selectBreakpoint(fLineNum, sRes.getString("dialog.cutBreakpoint"));
                                if (selectedBreakpoint != null) {
                                    bp = selectedBreakpoint;
                                }
                            }

                            if (bp != null) {
                                fCopyBreakpoint = bp.copy();
                                clearBreakpoint(fLineNum, bp.getAnonymousIndex());
                            }
                            fBreakpointContextActions[5].setEnabled(fCopyBreakpoint != null);
                        }
                    };

                    // Copy action (store breakpoint).
                    fBreakpointContextActions[4] = new LineAwareAction() {
                        public void actionPerformed(ActionEvent e) {
                            List breaks = getBreakpointsAt(fLineNum);
                            if (breaks.size() == 1) {
                                fCopyBreakpoint = ((Breakpoint) breaks.get(0)).copy();
                            }

                            else if (breaks.size() > 1) {
                                Breakpoint selectedBreakpoint = selectBreakpoint(fLineNum, sRes.getString("dialog.copyBreakpoint"));
                                if (selectedBreakpoint != null) {
                                    fCopyBreakpoint = selectedBreakpoint.copy();
                                }
                            }
                            fBreakpointContextActions[5].setEnabled(fCopyBreakpoint != null);
                        }
                    };

                    // Paste action (New breakpoint).
                    fBreakpointContextActions[5] = new LineAwareAction() {
                        public void actionPerformed(ActionEvent e) {
                            int numAnonymous = numAnonymousFunctions(fLineNum);
                            if (fCopyBreakpoint.getAnonymousIndex() > numAnonymous) {
                                DialogFactory.showErrorMessage(DialogFactory.getParentFrame(fSyntaxPane.getComponentForDialog()),
                                                           MessageFormat.format(sRes.getString("dialog.errorPastingBkpt"),
                                                           new Integer(fLineNum + 1)));
                            } else {
                                setBreakpoint(fLineNum, fCopyBreakpoint.isEnabled(), fCopyBreakpoint.getCondition(), fCopyBreakpoint.getAnonymousIndex());
                            }
                        }
                    };
                    fBreakpointContextActions[5].setName(sRes.getString("contextmenuitem.Paste"));
                    fBreakpointContextActions[5].setEnabled(fCopyBreakpoint != null);
                } else {
                    fBreakpointContextMenu.dispose();
                    fBreakpointContextMenu = new MJPopupMenu();
                }

                // Required to be set since there is only one action per item in the pop-up.
                for (int i = 0; i != fBreakpointContextActions.length; i++) {
                    fBreakpointContextActions[i].setLineNum(lineNo);
                }

                List breaks = getBreakpointsAt(lineNo);
                int numAnonymous = numAnonymousFunctions(lineNo);
                if (numAnonymous <= 0) {
                    // Basic pop-up layout.
                    for (int i = 0; i != fBreakpointContextActions.length; i++) {
                        if (i != 6) {
                            fBreakpointContextMenu.add(fBreakpointContextActions[i]);
                            if (i == 2) {
                               fBreakpointContextMenu.addSeparator();
                            }
                        }
                    }
                } else {
                    // If anonymous functions exist, enter the anonymous-aware pop-up
                    // layout.
                    for (int i = 0; i <= 1; i++) {
                        fBreakpointContextMenu.add(fBreakpointContextActions[i]);
                    }

                    if (breaks.size() <= 1) {
                        fBreakpointContextMenu.add(fBreakpointContextActions[2]);
                    }

                    if (breaks.size() >= 1) {
                        fBreakpointContextMenu.add(fBreakpointContextActions[6]);
                    }

                    fBreakpointContextMenu.addSeparator();

                    for (int i = 3; i <= 5; i++) {
                        fBreakpointContextMenu.add(fBreakpointContextActions[i]);
                    }
                }

                if (breaks.size() <= 1) {
                    fBreakpointContextActions[3].setName(sRes.getString("contextmenuitem.Cut"));
                    fBreakpointContextActions[4].setName(sRes.getString("contextmenuitem.Copy"));
                } else {
                    fBreakpointContextActions[3].setName(sRes.getString("contextmenuitem.Cut") + "...");
                    fBreakpointContextActions[4].setName(sRes.getString("contextmenuitem.Copy") + "...");
                }

                if (breaks.size() > 0) {
                    if (breaks.size() == 1) {
                        fBreakpointContextActions[0].setName(sRes.getString("contextMenu.SetModifyCondition"));
                    } else {
                        fBreakpointContextActions[0].setName(sRes.getString("contextMenu.EditExisting"));
                    }
                    if (((Breakpoint)breaks.get(0)).isEnabled()) {
                        fBreakpointContextActions[1].setName(sRes.getString("contextMenu.DisableBreakpoint"));
                    } else {
                        fBreakpointContextActions[1].setName(sRes.getString("contextMenu.EnableBreakpoint"));
                    }
                    if (breaks.size() == 1) {
                        fBreakpointContextActions[1].setEnabled(true);
                    } else {
                        fBreakpointContextActions[1].setEnabled(false);
                    }
                    fBreakpointContextActions[3].setEnabled(true);
                    fBreakpointContextActions[4].setEnabled(true);
                    fBreakpointContextActions[2].setName(sRes.getString("contextMenu.RemoveBreakpoint"));
                } else {
                    fBreakpointContextActions[0].setName(sRes.getString("contextMenu.SetConditional"));
                    fBreakpointContextActions[1].setName(sRes.getString("contextMenu.DisableBreakpoint"));
                    fBreakpointContextActions[1].setEnabled(false);
                    fBreakpointContextActions[3].setEnabled(false);
                    fBreakpointContextActions[4].setEnabled(false);

                    if (numAnonymous == 0) {
                        fBreakpointContextActions[2].setName(sRes.getString("contextMenu.SetBreakpoint"));
                    }
                    else {
                        fBreakpointContextActions[2].setName(sRes.getString("contextMenu.SetBreakpoint") + "...");
                    }
                }
                fBreakpointContextMenu.show(panel, e.getX(), e.getY());
            }
        }

        public void mouseReleased(MouseEvent e) {
            if ( !(e.getSource() instanceof BreakpointPanel) ) {
                return;
            }

            BreakpointPanel panel = (BreakpointPanel)e.getSource();

            // fClickLine == -1 if mouseReleased with no earlier mouse press.
            if ( fClickLine == -1 ) {
                return;
            }

            int lineNo = panel.pointToLineNo(e.getPoint());
            if (lineNo != -1) {
                if ( lineNo == fClickLine ) {
                    List breaks = getBreakpointsAt(lineNo);
                    if ( breaks.size() <= 0 ) {
                        setBreakpoint(lineNo, true, null);
                    } else {
                        int numAnonymous = numAnonymousFunctions(lineNo);
                        if (numAnonymous <= 0) {
                            if (((Breakpoint)breaks.get(0)).isConditional() && ((Breakpoint)breaks.get(0)).isEnabled()) {
                                toggleEnabledState(lineNo, ((Breakpoint)breaks.get(0)).getAnonymousIndex());
                            }
                            else {
                                clearBreakpoint(lineNo, ((Breakpoint)breaks.get(0)).getAnonymousIndex());
                            }
                        }
                        else {
                            showAllBreakpoints(lineNo, numAnonymous);
                        }
                    }
                }
            }
            repaintAll();
            fClickLine = -1;
        }

        public void mouseDragged(MouseEvent e) {
            if ( !(e.getSource() instanceof BreakpointPanel) ) {
                return;
            }

            BreakpointPanel panel = (BreakpointPanel)e.getSource();

            int lineNo = panel.pointToLineNo(e.getPoint());
            if ( lineNo == -1 ) {
                return;
            }

            if ( lineNo != fClickLine ) {
                // Once pointer strays from click point, the
                // possiblity exists that this mousePress is a start
                // of a drag/drop. Only repaint.

                if ( fClickLine == -1 ) {
                    return;
                } else {
                    panel.repaint(5);
                }
            } else {
                Rectangle bougisBreak = panel.getBounds();
                bougisBreak.x = 0;
                bougisBreak.y = panel.lineNoToY(lineNo);
                bougisBreak.height = fSyntaxPane.getLineHeight();
                if ( bougisBreak.contains(e.getPoint()) ) {
                    drawIntermediateBreakpoint(panel, lineNo);
                } else {
                    panel.repaint(5);
                }
            }
        }

        private void drawIntermediateBreakpoint(BreakpointPanel panel, int lineNo) {
            panel.drawIntermediateBreakpointAt(lineNo, sEditorBreakpoints.getColor(fFile, lineNo));
        }

        public void mouseClicked(MouseEvent e) {}

        public void mouseEntered(MouseEvent e) {}

        public void mouseExited(MouseEvent e) {}

        public void mouseMoved(MouseEvent e) {
            if ( !(e.getSource() instanceof BreakpointPanel) ) {
                return;
            }

            BreakpointPanel panel = (BreakpointPanel)e.getSource();

            int lineNo = panel.pointToLineNo(e.getPoint());

            List breaks = getBreakpointsAt(lineNo);
            if (breaks.size() > 0) {
                String tooltip = "";
                for (int i = 0; i != breaks.size(); i++) {
                    int breakLine = ((Breakpoint) breaks.get(i)).getLineNumber();
                    if (!((Breakpoint) breaks.get(i)).isAnonymous()) {
                        tooltip = tooltip + MessageFormat.format(sRes.getString("tooltip.line"), Integer.toString(breakLine + 1));
                    }
                    else if (numAnonymousFunctions(breakLine) <= 1 && ((Breakpoint) breaks.get(i)).getAnonymousIndex() <= 1) {
                        tooltip = tooltip + MessageFormat.format(sRes.getString("tooltip.lineAnonymous"), Integer.toString(breakLine + 1));
                    }
                    else {
                        tooltip = tooltip + MessageFormat.format(sRes.getString("tooltip.lineAnonymousN"), Integer.toString(breakLine + 1), Integer.toString(((Breakpoint) breaks.get(i)).getAnonymousIndex()));
                    }
                    tooltip += " ";

                    if (((Breakpoint) breaks.get(i)).isEnabled()) {
                        tooltip = tooltip + sRes.getString("tooltip.statusEnabled") + " ";
                    }
                    else {
                        tooltip = tooltip + sRes.getString("tooltip.statusDisabled") + " ";
                    }
                    if (((Breakpoint) breaks.get(i)).isConditional()) {
                        tooltip = tooltip + MessageFormat.format(sRes.getString("tooltip.condition") + " ",
                                                                 new String(" '" + ((Breakpoint)breaks.get(i)).getCondition() + "'"));
                    }

                    if (!isListeningToMatlab()) {
                        tooltip = tooltip + sRes.getString("tooltip.saveFileSynch") + ".";
                    }

                    if (i < breaks.size() - 1) {
                        tooltip += "\n";
                    }
                }
                panel.setToolTipText(StringUtils.convertToHTML(tooltip, true));
            } else {
                panel.setToolTipText(null);
            }
        }
    }

    private class BreakpointCallback implements CompletionObserver {
        int fReplyType;
        int fLineNumber;
        boolean fEnabled;
        String fCondition;
        int fAnonymousIndex;

        public BreakpointCallback(int replyType) {
            fReplyType = replyType;
        }

        public BreakpointCallback(int replyType, int lineNumber, boolean enabled, String condition, int anonymousIndex) {
            fReplyType = replyType;
            fLineNumber = lineNumber;
            fEnabled = enabled;
            fCondition = condition;
            fAnonymousIndex = anonymousIndex;
        }

        public void completed(final int status, final Object result) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    dispatchAction(status, result);
                }
            });
        }

        private void dispatchAction(int status, Object result) {
            if (!isStillOpen()) {
                return;
            }

            if (Matlab.getExecutionStatus(status) != 0 &&
                    (fReplyType == BREAKPOINTS_RESET || fReplyType == SET_BREAKPOINT) &&
                    (result instanceof String)) {
                if (fLastMessage == null) {
                    sMatlab.feval("lasterror", new Object[]{},
                                  1, new MatlabListener() {
                        public void matlabEvent(MatlabEvent e) {
                            if (fLastMessage != null) {
                                return;
                            }
                            Object result = e.getResult();
                            if (result instanceof Object[]) {
                                Object[] matlabResult = (Object[])result;
                                Object[] lasterror = (Object[])matlabResult[1];
                                Object[] firstTrace = (Object[])lasterror[0];
                                if (((String)firstTrace[1]).equals("MATLAB:lineBeyondFileEnd")) {
                                    sEditorBreakpoints.removeBreakpointAt(fFile, fLineNumber, fAnonymousIndex);
                                    if (sEditorBreakpoints.getNumBreakpoints(fFile) == 0) {
					    setListeningToMatlab(true);
                                    }
                                }
                                else {
                                    fLastMessage = (String) firstTrace[0];
                                    showBreakpointError();
                                    // Correct the condition field and/or the breakpoint
                                    Breakpoint bp = getBreakpointAt(fLineNumber, fAnonymousIndex);
                                    if (bp == null) {
                                        sEditorBreakpoints.addBreakpoint(fFile, new Breakpoint(fLineNumber, fEnabled, fCondition, fAnonymousIndex));
                                    }
                                    else {
                                        sEditorBreakpoints.setEnabledAndCondition(fFile, bp, fEnabled, fCondition);
                                    }
                                    setListeningToMatlab(false);
                                }
                            }
                        }
                    });
                }
            } else if ( fReplyType == INTEREST_MESSAGE ) {
                handleInterest(result);
            } else if ( fReplyType == BREAKPOINTS_REPLY ) {
                initBreakpoints((String)result);
            } else if ( fReplyType == BREAKPOINTS_RESET ) {
                if (Matlab.getExecutionStatus(status) == 0 && !isListeningToMatlab()) {
                    sEditorBreakpoints.removeAllBreakpoints(fFile);
                    fLastMessage = null;
		    setListeningToMatlab(true);
                }
            }
        }
    }

    private static class BreakpointDispatch implements CompletionObserver {
        public void completed(final int status, final Object result) {
            MWMessage msg = (MWMessage)result;
            Integer eventId = (Integer) msg.findData("eventid");
            if ( eventId == null ) {
                return;
            } else if ( eventId.intValue() == MATLAB_REGISTER_EVENT_REPLY ) {
                // This is the return for the register event the
                // global interests.
                processRegReturns();
                return;
            }

            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    dispatchAction(status, result);
                }
            });
        }

        private void dispatchAction(int status, Object result) {
            // Going to invoke the current number of interests
            synchronized(sInterests) {
                if ( sInterests != null ) {
                    for ( int i = 0 ; i < sInterests.size() ; i++ ) {
                        ((CompletionObserver)sInterests.elementAt(i)).completed(status, result);
                    }
                }
            }
        }
    }

    private void repaintAll() {
        Iterator breakpointsPanelIter = fBreakpointPanels.entrySet().iterator();
        while (breakpointsPanelIter.hasNext()) {
            Map.Entry entryBPPanel = (Map.Entry)breakpointsPanelIter.next();
            BreakpointPanel breakpointPanel =
                (BreakpointPanel)entryBPPanel.getValue();
            breakpointPanel.repaint(5);
        }
    }

    private List getAllBreakpoints() {
        return sEditorBreakpoints.getAllBreakpoints(fFile);
    }

    private Breakpoint getBreakpointAt(int lineNo, int anonymousIndex) {
        return sEditorBreakpoints.getBreakpointAt(fFile, lineNo, anonymousIndex);
    }

    private List getBreakpointsAt(int lineNo) {
        return sEditorBreakpoints.getBreakpointsAt(fFile, lineNo);
    }

    public boolean breakpointsExistOnLine(int lineNo) {
        return sEditorBreakpoints.breakpointsExistOnLine(fFile, lineNo);
    }

    private void setupMatlabAndInterests() {
        // Register interests only if not already registered.
        if (fInterestCallback == null) {
            fInterestCallback = new BreakpointCallback(INTEREST_MESSAGE);
            sInterests.addElement(fInterestCallback);
        }

    }

    public void cleanup() {
        removeBreakpointInterests(fInterestCallback);
        fInterestCallback = null;

        sEditorBreakpoints.removeListener(fBreakpointListener);
        sEditorBreakpoints.fileClosed(fFile);
        fCmdManager.removeListener(this);

        DebugActions.removeClearBkptsListener(fClearBkptListener);
        fClearBkptListener = null;

        Iterator breakpointPanelIter = fBreakpointPanels.entrySet().iterator();
        while (breakpointPanelIter.hasNext()) {
            Map.Entry entryBPPanel = (Map.Entry)breakpointPanelIter.next();
            BreakpointPanel breakpointPanel =
                (BreakpointPanel)entryBPPanel.getValue();
            breakpointPanel.cleanup();
        }

        fBreakpointPanels.clear();
        fMouser = null;
        if (fBreakpointContextMenu != null) {
            fBreakpointContextMenu.dispose();
            fBreakpointContextMenu = null;
        }

    }

    private boolean isStillOpen() {
        return sEditorBreakpoints.getFiles().contains(fFile);
    }

    private static void removeBreakpointInterests(CompletionObserver callback) {
        if ( callback != null && sInterests != null) {
            sInterests.removeElement(callback);
        }
    }

    private boolean executableLineAt(int lineNo) {
        return fCmdManager.isExecutableLine(lineNo);
    }

    private String gimmeDebugFileName() {
        return fAbsoluteFilename;
    }

    /* Continues execution up to the given line. */
    public void goUntil(int lineNo) {
        Breakpoint bp = getBreakpointAt(lineNo-1, LINE_BREAKPOINT);
        if (bp != null && !bp.isConditional() && bp.isEnabled()) {
            String continueCommand = "dbcont";
            sMatlab.eval(continueCommand, (CompletionObserver)null, 1024);
        }
        else {
            String fileName = gimmeDebugFileName();
            String stopCommand = "dbstop ('" +
                StringUtils.quoteSingleQuotes(fileName) + "', '" + lineNo + "')";
            sMatlab.evalConsoleOutput(stopCommand);
            String continueCommand = "dbcont";
            sMatlab.eval(continueCommand, (CompletionObserver)null, 1024);
            if (bp == null) {
                String clearCommand = "dbclear ('" + StringUtils.quoteSingleQuotes(fileName) +
                    "', '" + lineNo + "')";
                sMatlab.evalConsoleOutput(clearCommand);
            }
            else {
                setBreakpoint(bp.getLineNumber(), bp.isEnabled(), bp.getCondition(), bp.getAnonymousIndex());
            }
        }
    }

    private void interestAddBreakpoints(MWMessage messages[]) {
        if ( messages == null ) {
            return;
        }
        int numMsg = messages.length;
        for ( int i = 0; i < numMsg; i++ ) {
            String file = (String) messages[i].findData("string");
            Integer lineNo = (Integer) messages[i].findData("lineno");

            if ( file == null || lineNo == null ) {
                continue;
            }
            file = MFilePathUtil.mFileToJavaPath(file);
            if (  (PlatformInfo.isUnix() && file.equals(fFile.getPath())) ||
                  (!PlatformInfo.isUnix() && file.equalsIgnoreCase(fFile.getPath())) ) {
                String stopCondition = (String) messages[i].findData("value");
                boolean disabled = conditionIncludesDisabled(stopCondition);
                if (disabled) {
                    stopCondition = stripDisabled(stopCondition);
                }

                Integer anonymousIndex = (Integer)(messages[i].findData("anonymous"));
                if (anonymousIndex == null || anonymousIndex.intValue() <= 0) {
                    anonymousIndex = new Integer(LINE_BREAKPOINT);
                }

                Breakpoint breakpoint = getBreakpointAt(lineNo.intValue() - 1, anonymousIndex.intValue());
                if (breakpoint == null) {
                    sEditorBreakpoints.addBreakpoint(fFile, new Breakpoint(lineNo.intValue() - 1, !disabled, stopCondition,
                                                                           anonymousIndex.intValue()));
                }
                else {
                    sEditorBreakpoints.setEnabledAndCondition(fFile, breakpoint, disabled ? false : true, stopCondition);
                }
            }
        }
    }

    private boolean conditionIncludesDisabled(String condition) {
        if (condition == null) {
            return false;
        }
        if (condition.equals(DISABLED_CONDITION) ||
            condition.startsWith(DISABLED_PREFIX) && condition.endsWith(DISABLED_SUFFIX)) {
            return true;
        }
        return false;
    }

    private String stripDisabled(String condition) {
        if (condition == null) {
            return "";
        }
        if (condition.equals(DISABLED_CONDITION)) {
            return "";
        }
        else if (condition.startsWith(DISABLED_PREFIX) && condition.endsWith(DISABLED_SUFFIX)) {
            return condition.substring(DISABLED_PREFIX.length(),
                                       condition.length() - DISABLED_SUFFIX.length());
        }
        else {
            return condition;
        }
    }

    private void interestDeleteBreakpoints(MWMessage messages[]) {
        if ( messages == null ) {
            return;
        }
        int numMsg = messages.length;
        for ( int i = 0; i < numMsg; i++ ) {
            String file = (String) messages[i].findData("string");
            Integer lineNo = (Integer) messages[i].findData("lineno");

            if ( file == null || lineNo == null ) {
                continue;
            }
            file = MFilePathUtil.mFileToJavaPath(file);
            Integer anonymousIndex = (Integer)(messages[i].findData("anonymous"));
            if (anonymousIndex == null || anonymousIndex.intValue() <= 0) {
                anonymousIndex = new Integer(LINE_BREAKPOINT);
            }
            if ( (PlatformInfo.isUnix() && file.equals(fFile.getPath())) ||
                 (!PlatformInfo.isUnix() && file.equalsIgnoreCase(fFile.getPath())) ) {
                sEditorBreakpoints.removeBreakpointAt(fFile, lineNo.intValue() - 1, anonymousIndex);
            }
        }
    }

    private void interestClearAllBreakpoints() {
        sEditorBreakpoints.removeAllBreakpoints(fFile);
    }

    private void handleInterest(Object result) {
        if (fSaveAsUnderway) { // Just ignore the interest request while saveAs in progress.
            return;
        }

        MWMessage msg = (MWMessage)result;
        int event = ((java.lang.Integer) msg.findData("eventid")).intValue();

        if (event == 0x40000000) {
            interestClearAllBreakpoints();
        } else if (!isListeningToMatlab()) {
            return;
        }

        if ( event == java.lang.Integer.MIN_VALUE ) {
	    interestAddBreakpoints((MWMessage[]) msg.findData("result"));
            return;
        } else if ( event == 0x20000000 ) {
	    interestDeleteBreakpoints((MWMessage[]) msg.findData("result"));
            return;
        } else if ( event == 0x04000000 ) {
            // Error handler
            String file = (String) msg.findData("string");
            String errString = (String) msg.findData("value");
            if ( file == null || errString == null ) {
                return;
            }
            file = MFilePathUtil.mFileToJavaPath(file);
            if ( (PlatformInfo.isUnix() && file.equals(fFile.getPath())) ||
                 (!PlatformInfo.isUnix() && file.equalsIgnoreCase(fFile.getPath())) ) {

                DialogFactory.showWarningMessage(
		    DialogFactory.getParentFrame(fSyntaxPane.getComponentForDialog()),
                    sRes.getString("msg.File") + " " +
                    MFilePathUtil.getTruncatedFilename(fAbsoluteFilename) + "\n\n" + errString);
            }
        }
    }

    private void resetBreakpoints() { // Gather the list locally from the view
        if(isListeningToMatlab()) {
            setListeningToMatlab(false);  // Since we're making changes in matlab
        }

        if (sEditorBreakpoints.getNumBreakpoints(fFile) > 0) {
            List breakpoints = getAllBreakpoints();
            for (int i = 0; i < breakpoints.size(); i++) {
                Breakpoint bp = (Breakpoint)breakpoints.get(i);
                if (bp.isAnonymous()) {
                    if (bp.getAnonymousIndex() > numAnonymousFunctions(bp.getLineNumber())) {
                        sEditorBreakpoints.removeBreakpoint(fFile, bp);
                    }
                }
            }

            if (sEditorBreakpoints.getNumBreakpoints(fFile) > 0) {

                // Reset state depending on what the user chooses
                new EditorPathChange(
                    DialogFactory.getParentFrame(fSyntaxPane.getComponentForDialog()),
                    sRes.getString("msg.ToSetBP"), fAbsoluteFilename, fFile,
                    sRes.getString("button.ClearBreakpoints"),
                    new ResetAllCompletionObserver(getAllBreakpoints()));
		// No need to setListeningToMatlab here as the
		// ResetAllCompletionObserver does this upon cancel.
		// Should add if use of ResetAllCompletionObserver
		// ever changes.
                return; // Since breakpoints have a wait.
            } else {
		setListeningToMatlab(true);
	    }
        } else {
	    setListeningToMatlab(true);
	}
    }

    private class ResetAllCompletionObserver implements CompletionObserver {
        private final List fBreakpoints;

        private ResetAllCompletionObserver(List breakpoints) {
            fBreakpoints = breakpoints;
        }

        public void completed(int i, Object o) {
            if ("DialogCancel".equals(o)) {
                interestClearAllBreakpoints();
                setListeningToMatlab(true);
            } else {
                for (Iterator i2 = fBreakpoints.iterator(); i2.hasNext();) {
                    Breakpoint bp = (Breakpoint) i2.next();
                    int lineNumber = bp.getLineNumber();
                    int anonymousIndex = bp.getAnonymousIndex();
                    setBreakpoint(lineNumber,
                        new BreakpointCallback(BREAKPOINTS_RESET, lineNumber, bp.isEnabled(), bp.getCondition(), anonymousIndex),
                        bp.isEnabled(), bp.getCondition(), anonymousIndex, false);
                }
            }
        }
    }

    private class BreakpointChangedListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == fFile) {
                repaintAll();
            }
        }
    } // Listens to EditorBreakpoints changes.

    public void listenToMatlab(boolean listen) {
        fLastMessage = null;
	if (!listen) {
	    setListeningToMatlab(false);
	}
        if ( listen && !fSaveAsUnderway ) { // Don't do it if a SaveAs still pending
            if(gimmeDebugFileName() != null)
                resetBreakpoints();
        }
    }

  private void setListeningToMatlab(boolean listening) {
    sEditorBreakpoints.setListeningToMatlab(fFile, listening);
  }

  private boolean isListeningToMatlab() {
    return sEditorBreakpoints.isListeningToMatlab(fFile);
  }

    public void clearBreakpoint(int lineNo) {
        int numAnonymous = numAnonymousFunctions(lineNo);

        if (numAnonymous < 1) {
            clearBreakpoint(lineNo, ((Breakpoint)getBreakpointsAt(lineNo).get(LINE_BREAKPOINT)).getAnonymousIndex());
        }
        else {
            showAllBreakpoints(lineNo, numAnonymous);
        }
    }

    private void clearBreakpoint(int lineNo, int anonymousIndex) {
        if( !isListeningToMatlab() ) {
           sEditorBreakpoints.removeBreakpointAt(fFile, lineNo, anonymousIndex);
        } else {
            CompletionObserver callback =
                new ClearBPCompletionObserver(lineNo, anonymousIndex,
                                              gimmeDebugFileName(), sMatlab);
            new EditorPathChange(
                DialogFactory.getParentFrame(fSyntaxPane.getComponentForDialog()),
                sRes.getString("msg.ToClearBP"), fAbsoluteFilename,
                fFile, callback);
        }

    }

    private void setBreakpoint(int lineNo, CompletionObserver callback, boolean isEnabled, String condition, int anonymousIndex, boolean showDialog) {
        CompletionObserver cb = new SetBPCompletionObserver(lineNo, anonymousIndex,
                                                            gimmeDebugFileName(),
                                                            isEnabled, condition,
                                                            callback, sMatlab);
        if (showDialog) {
            new EditorPathChange(
                DialogFactory.getParentFrame(fSyntaxPane.getComponentForDialog()),
                sRes.getString("msg.ToSetBP"), fAbsoluteFilename, fFile, cb);
        }
        else {
            cb.completed(0, "");
        }
    }

  // If set to true then an error dialog will not be shown and a dialog counter 
  // tracking the number of suppressed error dialogs will be incremented instead.
  private static void suppressErrorDialog(boolean suppress) {
    sSuppressErrorDialog = suppress;
    sDialogCounter = 0;
  }
  
  // Gets the current value of the dialog counter and resets the counter.
  private static int getDialogCounter() {
    int num = sDialogCounter;
    sDialogCounter = 0;
    return num;
  }
  
  private void showBreakpointError() {
    if (!sSuppressErrorDialog) {
      DialogFactory.showWarningMessage(DialogFactory.getParentFrame(fSyntaxPane.getComponentForDialog()),
                                     sRes.getString("msg.CannotSetBreakpoint") + fLastMessage);
    } else {
      sDialogCounter++;
    }
    
    // Allow the editor to scroll to the line of the last reported breakpoint error.
    if (fLastMessage != null) {
      String lineStr = sRes.getString("msg.error.Line");
      String columnStr = sRes.getString("msg.error.Column");
      int lineStart = fLastMessage.indexOf(lineStr);
      int columnStart = fLastMessage.indexOf(columnStr);

      if ((lineStart == -1 || columnStart == -1) && fSyntaxPane.getComponentForDialog().getLocale().getLanguage().equals(Locale.JAPANESE.getLanguage())) {
          lineStr = "Line: ";
          columnStr = "Column:";
          lineStart = fLastMessage.indexOf(lineStr);
          columnStart = fLastMessage.indexOf(columnStr);
      }

      if (lineStart != -1 && columnStart != -1) {
        try {
          int lineNum = Integer.valueOf(fLastMessage.substring(lineStart + lineStr.length(), columnStart - 1));
          MLEditorServices.openDocumentToLine(gimmeDebugFileName(), lineNum, true, true);
        }
        catch (NumberFormatException nfe) {
          // Do nothing.
        }
      }
    }
  }

    /**
     * Sets a breakpoint on the given line.
     *
     * @param lineNo the line number where a breakpoint exists
     *
     * @param isEnabled true if enabled, fase if disabled
     * @param condition the breakpoint condition. "" is unconditional
     */
    public void setBreakpoint(int lineNo, boolean isEnabled, String condition) {
        int numAnonymous = numAnonymousFunctions(lineNo);

        if (numAnonymous <= 0) {
            setBreakpoint(lineNo, isEnabled, condition, LINE_BREAKPOINT);
        } else {

            if (!breakpointsExistOnLine(lineNo)) {
                int anonymousIndex = showSetBreakpointDialog(lineNo, numAnonymous, getBreakpointsAt(lineNo));
                if (anonymousIndex != -1) {
                    setBreakpoint(lineNo, true, null, anonymousIndex);
                }
            } else {
                showAllBreakpoints(lineNo, numAnonymous);
            }
        }
    }

    private int showSetBreakpointDialog(int lineNo, int numAnonymous, List breaks) {
        LinkedList anonymousList = new LinkedList();
        for (int i = 0; i != numAnonymous; i++) {
            if (EditorBreakpoints.getBreakpointAt(lineNo, i + 1, breaks) == null) {
                anonymousList.add(new Integer(i + 1));
            }
        }
        boolean nonAnonymousFlag = EditorBreakpoints.getBreakpointAt(lineNo, LINE_BREAKPOINT, breaks) == null;
        return getAnonymousIndex(sRes.getString("dialog.anonymousSetBkpt"), nonAnonymousFlag, anonymousList, numAnonymous);
    }

    private Breakpoint selectBreakpoint(int lineNo, String title) {
        return (Breakpoint) DialogFactory.showSelectBreakpoint(
                        DialogFactory.getParentFrame(fSyntaxPane.getComponentForDialog()), title, getBreakpointsAt(lineNo));
    }

    private void showAllBreakpoints(final int lineNum, final int numAnonymous) {
        List breaks = getBreakpointsAt(lineNum);
        final DefaultListModel breakModel = new DefaultListModel();
        final MJList breakList = new MJList(breakModel) {
            public Dimension getPreferredScrollableViewportSize() {
                return new Dimension(300, 100);
            }
        };
        ActionListener addAction = null;
        ActionListener editAction;
        ActionListener removeAction;
        for (int i = 0; i != breaks.size(); i++) {
            breakModel.addElement(((Breakpoint) breaks.get(i)).copy());
        }
        addAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int anonymousIndex = showSetBreakpointDialog(lineNum, numAnonymous, Collections.list(breakModel.elements()));
                if (anonymousIndex != -1) {
                    Breakpoint newBreakpoint = new Breakpoint(lineNum, true, null, anonymousIndex);
                    breakModel.addElement(newBreakpoint);
                    breakList.setSelectedValue(newBreakpoint, true);
                }
            }
        };
        editAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Breakpoint bp = (Breakpoint) breakList.getSelectedValue();
                String newCondition = promptUserForCondition(bp.getLineNumber(), bp.getAnonymousIndex(),
                                                             bp.getCondition());
                if (newCondition != null) {
                    breakModel.setElementAt(bp.deriveBreakpoint(newCondition), breakList.getSelectedIndex());
                }
            }
        };
        removeAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object[] breakpoints = breakList.getSelectedValues();
                for (int i = 0; i != breakpoints.length; i++) {
                    breakModel.removeElement(breakpoints[i]);
                }
                if (breakModel.getSize() > 0) {
                    breakList.setSelectedIndex(0);
                }
            }
        };
        EnableDisableActionListener enableAction = new EnableDisableActionListener(breakList, true);
        EnableDisableActionListener disableAction = new EnableDisableActionListener(breakList, false);
        List returnList = DialogFactory.showAllBreakpoints(
          DialogFactory.getParentFrame(fSyntaxPane.getComponentForDialog()),
          lineNum, breakList, addAction, editAction, removeAction, enableAction, disableAction);
        if (returnList != null) {
            // Clear all of the current breakpoints on the line and set the new ones.
            for (int i = 0; i != breaks.size(); i++) {
                Breakpoint bp = (Breakpoint) breaks.get(i);
                clearBreakpoint(bp.getLineNumber(), bp.getAnonymousIndex());
            }
            for (int i = 0; i != returnList.size(); i++) {
                Breakpoint bp = (Breakpoint) returnList.get(i);
                setBreakpoint(bp.getLineNumber(), bp.isEnabled(), bp.getCondition(), bp.getAnonymousIndex());
            }
        }
    }

    private int getAnonymousIndex(String title, boolean nonAnonymousFlag,
                                             List anonymousList, int numAnonymous) {
        return DialogFactory.showGetAnonymousIndex(
            DialogFactory.getParentFrame(fSyntaxPane.getComponentForDialog()),
            title, nonAnonymousFlag, anonymousList, numAnonymous);
    }

    private int numAnonymousFunctions(int lineNo) {
        return fCmdManager.getNumAnonymousFunctions(lineNo);
    }

  private void setBreakpoint(int lineNo, boolean isEnabled, String condition, int anonymousIndex) {
    if (!isListeningToMatlab()) {
      if (fLastMessage != null) {
        showBreakpointError();
      }

      Breakpoint bp = getBreakpointAt(lineNo, anonymousIndex);
      if (bp == null) {
        sEditorBreakpoints.addBreakpoint(fFile, new Breakpoint(lineNo, isEnabled, condition, anonymousIndex));
      }
      else {
        sEditorBreakpoints.setEnabledAndCondition(fFile, bp, isEnabled, condition);
      }
    }
    else {
      BreakpointCallback callback = new BreakpointCallback(SET_BREAKPOINT, lineNo,
                                                           isEnabled, condition, anonymousIndex);
      setBreakpoint(lineNo, callback, isEnabled, condition, anonymousIndex, true);
    }
  }

    public void toggleEnabledState(int lineNo) {
        if (getBreakpointsAt(lineNo).size() == 1) {
            toggleEnabledState(lineNo, ((Breakpoint)getBreakpointsAt(lineNo).get(LINE_BREAKPOINT)).getAnonymousIndex());
        } else if (getBreakpointsAt(lineNo).size() > 1) { // Ask user to disambiguate
            showAllBreakpoints(lineNo, numAnonymousFunctions(lineNo));
        }
    }

  private void toggleEnabledState(int lineNo, int anonymousIndex) {
    Breakpoint bp = getBreakpointAt(lineNo, anonymousIndex);
    if (bp != null) {
      setBreakpoint(lineNo, ! bp.isEnabled(), bp.getCondition(), anonymousIndex);
    }
  }

    /**
     * If the breakpoint is not conditional, then add a condition. If it is
     * conditional, give the user the chance to modify its condition.
     *
     * @param lineNo the line number where the breakpoint occurs.
     */
    public void addCondition(int lineNo) {
        List breaks = getBreakpointsAt(lineNo);
        if (breaks.size() == 1) {
            addCondition(lineNo, ((Breakpoint)breaks.get(LINE_BREAKPOINT)).getAnonymousIndex());
        } else {
            showAllBreakpoints(lineNo, numAnonymousFunctions(lineNo));
        }
    }

  private void addCondition(int lineNo, int anonymousIndex) {
    Breakpoint bp = getBreakpointAt(lineNo, anonymousIndex);
    if (bp != null) {
      String newCondition = promptUserForCondition(lineNo, anonymousIndex, bp.getCondition());
      if (newCondition != null) {
        setBreakpoint(lineNo, bp.isEnabled(), newCondition, anonymousIndex);
      }
    }      
  }

    public void setConditionalBreakpoint(int lineNo) {
        int numAnonymous = numAnonymousFunctions(lineNo);
        if (numAnonymous == 0) {
            setConditionalBreakpoint(lineNo, LINE_BREAKPOINT);
        } else {
            showAllBreakpoints(lineNo, numAnonymous);
        }
    }

  private void setConditionalBreakpoint(int lineNo, int anonymousIndex) {
    String cond = promptUserForCondition(lineNo, anonymousIndex, "");
    if (cond != null) {
      setBreakpoint(lineNo, true, cond, anonymousIndex);
    }
  }

    private String promptUserForCondition(int lineNum, int anonymousIndex, String currentCondition) {
        return DialogFactory.showConditionalBreakpointDialog(
            DialogFactory.getParentFrame(fSyntaxPane.getComponentForDialog()),
            sRes.getString("msg.File") + " " + MFilePathUtil.getTruncatedFilename(fAbsoluteFilename),
            lineNum, anonymousIndex, numAnonymousFunctions(lineNum), currentCondition
        );

    }

    private boolean isErrorReply(String toSplit) {
        if (toSplit != null) {
            if (toSplit.length() > 3 && toSplit.indexOf("???") == 0) {
                return true;
            }
            return false;
        } else {
            return true;
        }
    }


  private void initBreakpoints(String toSplit) {
    sEditorBreakpoints.removeAllBreakpoints(fFile);

    int i0;
    int i1;
    int i2;
    int i3;
    int len;
    int lineNo;

    if (isErrorReply(toSplit)) { // Error reply, nothing to parse.
        return;
    }

    char [] numInts = new char[256];
    len = toSplit.length();
    String tempStr;

    if (len > 0) {
      // Walk the ascii-encoded reply.
      // Format is lineNo{1condition{1anonymous{1;

      i0 = 0;
      while (i0 < len) {
        // Get the index of the separator after the line number.
        i3 = toSplit.indexOf(1, i0);
        if (i3 == -1)
          break;

        // Get the line number.
        int cnt = 0;
        while (Character.isDigit(toSplit.charAt(i0)) && i0 < i3) {
          numInts[cnt++] = toSplit.charAt(i0++);
        }
        tempStr = new String(numInts, 0, cnt);
        lineNo = new Integer(tempStr).intValue();

        // Have valid line number, close condition.
        i1 = toSplit.indexOf(String.valueOf('\u0001'), i3 + 1);
        // End of this entry.
        i2 = toSplit.indexOf(String.valueOf('\u0001') + ";", i3);
        // Do some error checking on the most glaring thing we'd expect (the condition string).
        if (i1 == -1 || i1 >= i2) {
          break;
        }
        String stopCondition = toSplit.substring(i3 + 1, i1);

        boolean disabled = conditionIncludesDisabled(stopCondition);
        if (disabled) {
            stopCondition = stripDisabled(stopCondition);
        }
        i0 = i1 + 1;

        int anonymousIndex = 0;
        i1 = toSplit.indexOf(String.valueOf('\u0001'), i0);
        if (i1 != -1 && i1 <= i2) {
          String anonymousStr = toSplit.substring(i0, i1);
          anonymousIndex = (Integer.valueOf(anonymousStr)).intValue();
        }

        // Have valid anonymous index, create and add a new breakpoint.
        sEditorBreakpoints.addBreakpoint(fFile, new Breakpoint(lineNo - 1, !disabled, stopCondition, anonymousIndex));
        if (i2 + 2 >= len) {
          break;
        }

        i0 = i2 + 2;
      }
    }
  }

    private void getBreakpointList() {
        String statusCommand = "mdbstatus ('" +
            StringUtils.quoteSingleQuotes(gimmeDebugFileName()) + "')";
        BreakpointCallback callback = new BreakpointCallback(BREAKPOINTS_REPLY);
        sMatlab.eval(statusCommand, callback, 512);
    }

    /* This method is used for setting the fSaveAsUnderway flag to ignore MWMessages from Matlab
       while the SaveAsTask is active. */
    public void saveAsInProgress(boolean arg) {
        fSaveAsUnderway = arg;
    }

    private static void processRegReturns() {
        synchronized(sRegistrationDone) {
            sNumRegisterInterestsCompleted++;
            if ( sNumRegisterInterestsCompleted == sInterestCookies.length ) {
                // All expected registrations are done.
                sRegistrationDone = new Boolean(true);
                // Check for creations that finished before the interests were all registered.
                if ( sDeferInitList.size() > 0 ) {

                    final List deferred = new LinkedList(sDeferInitList);
                    sDeferInitList.clear();
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            Iterator it = deferred.iterator();
                            while (it.hasNext()) {
                                BreakpointDisplay bd = (BreakpointDisplay)it.next();
                                bd.initializeAfter();
                            }
                        }
                    });
                }
            }
        }
    }

    public void commandLineChanged(int startLine, int lineIncrement, DocumentEvent e, boolean isInsert) {
        if (e != null && !e.getType().equals(DocumentEvent.EventType.CHANGE)) { // Only for insert/remove
            adjustBreakpoints(e, isInsert);
        }

        repaintAll();
    }

    private void adjustBreakpoints(DocumentEvent e, boolean isInsert) {
        if (sEditorBreakpoints.getNumBreakpoints(fFile) > 0) {
            List breakpoints = getAllBreakpoints();
            int startLine = fSyntaxPane.getMinLineFromDocEvent(e);
            int endLine = fSyntaxPane.getMaxLineFromDocEvent(e);
            int numBreakpoints = breakpoints.size();
            int direction = isInsert ? 1 : -1;
            int offset = direction * (endLine - startLine);

      for (int i = numBreakpoints - 1; i >= 0; --i) {
        Breakpoint bp = (Breakpoint)breakpoints.get(i);
        int lineNo = bp.getLineNumber();
        if (lineNo >= startLine) {
          if (isInsert || (!isInsert && lineNo >= endLine)) {
            if (isInsert && lineNo == startLine) {
              if (!executableLineAt(lineNo) && executableLineAt(lineNo + offset))
                sEditorBreakpoints.setLineNumber(fFile, bp, lineNo + offset);
            } else {
              if (executableLineAt(lineNo + offset)) {
                sEditorBreakpoints.setLineNumber(fFile, bp, lineNo + offset);
              } else {
                sEditorBreakpoints.removeBreakpoint(fFile, bp);
              }
            }
          } else {
            if (lineNo == startLine && executableLineAt(lineNo)) {
              continue;
            }
            sEditorBreakpoints.removeBreakpoint(fFile, bp);
          }
        }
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

    public void actionPerformed(ActionEvent arg0) {
      Object[] breaks = fBreakpointsList.getSelectedValues();
      int[] indices = fBreakpointsList.getSelectedIndices();
      for (int i = 0; i != breaks.length; i++) {
        Breakpoint bp = (Breakpoint) breaks[i];
        ((DefaultListModel) fBreakpointsList.getModel()).setElementAt(
          bp.deriveBreakpoint(fIsEnable), indices[i]);
      }
    }
  }

}
