/*
 * Builds the Swing desktop client for a parallel command session: an output area, a command
 * history table, a prompt and a command input pane, arranged around an optional split pane. One
 * instance is created through createInstance and released through cleanupInstance, and the public
 * no-argument constructor always throws. Commands from the input pane reach evaluate, which
 * records them in the shared OutputCollection, marks the labs busy and sends them to Labs with the
 * ParallelUI observer. setHistoryPosition rebuilds the component tree when the history placement
 * changes, and saveState and restoreState persist that placement, the split fraction and the
 * command-display flag. Color and font preference listeners keep every child component in step
 * until cleanup removes them.
 */
package com.mathworks.toolbox.distcomp.parallelui;

import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButtonMenuItem;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.MPopup;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.binding.KeyStrokeUtils;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientProperty;
import com.mathworks.mwswing.desk.DTMenuBoundary;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.mwswing.desk.DTMenuOmission;
import com.mathworks.mwswing.desk.DTRecoverable;
import com.mathworks.mwswing.desk.DTUnableToOpenException;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.toolbox.distcomp.pmode.Labs;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.action.AbstractFindAction;
import com.mathworks.widgets.find.FindDialog;
import com.mathworks.widgets.find.FindEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Formatter;
import java.util.Locale;
import java.util.zip.DataFormatException;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.SplitPaneUI;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Serves as the Actions.Contributor for CLEAR_ALL_OUTPUT and COMMANDS_IN_OUTPUT, and as the
 * DTRecoverable that writes and reads the window layout in desktop XML.
 */
public class ParallelCommandWindow extends DTClientBase implements DTRecoverable, Actions.Contributor
{
    private Labs                 fLabs;
    private OutputCollection     fOutputCollection;
    private Prompt               fPrompt;
    /**
     * The action registry shared with the output component, the history table and the command
     * pane, so menus and toolbars built from it act on whichever of those supplies each action
     * type.
     */
    private Actions              fActions                     = new Actions();
    private OutputOrganizer      fOutputOrganizer;
    private OutputWindow         fOutputWindow;
    /**
     * Points to fOutputWindow when there is one lab and to fOutputOrganizer otherwise. Code that
     * must work in both modes goes through this field.
     */
    private OutputComponent      fOutputComponent;
    private CommandHistoryTable  fHistoryTable;
    private MJScrollPane         fHistoryScroller;
    private PromptPanel          fPromptPanel;
    private CommandInputPane     fCommandPane;
    private MJScrollPane         fCommandScroller;
    private PromptPad            fPromptPad;
    private InputPanel           fInputPanel;
    /**
     * Stays null while the history is POPUP or HIDDEN. It is created on first use and reused, with
     * its orientation changed, when switching among LEFT, RIGHT and ABOVE.
     */
    private MJSplitPane          fSplitPane                   = null;
    
    /**
     * LEFT, RIGHT and ABOVE place the history in a split pane. POPUP shows it in a popup only
     * while history rows are selected, and HIDDEN takes it out of the window.
     */
    private enum HistoryPosition { LEFT, RIGHT, ABOVE, POPUP, HIDDEN }; 
    /**
     * Null until the first layout. setHistoryPosition does nothing when asked for the current
     * position, so resetting this to null forces a full relayout.
     */
    private HistoryPosition      fHistoryPosition             = null;
    /**
     * Filled on demand by getHistoryPositionAction. setHistoryPosition walks it so that exactly
     * the radio item for the current position is selected.
     */
    private EnumMap<HistoryPosition, HistoryPositionAction> fHistoryPositionActionMap = new EnumMap<HistoryPosition, HistoryPositionAction>(HistoryPosition.class);

    /**
     * One instance is shared by the toolbar toggle, getAction and restoreState, so its selected
     * state always matches what the output component shows.
     */
    private MJAbstractAction     fToggleCommandsAction        = new ToggleCommandsAction();
    private Action               fFindAction;
    private FindClient           fFindClient;

    /**
     * Both listeners are kept in fields so that cleanup can unregister the same instances that the
     * constructor registered.
     */
    private PrefListener         fColorListener;
    private FontListener         fFontListener;

    public static final String   TITLE                        = "Parallel Command Window";
    public static final String   ALT_TITLE                    = "Alt Command Window";

    /**
     * The share of the split pane given to the history pane. It is applied on construction and
     * whenever the user picks a position from the menu.
     */
    private static final double  DEFAULT_HISTORY_FRACTION     = 0.35;
    private static final HistoryPosition DEFAULT_HISTORY_POSITION = HistoryPosition.LEFT;

    /**
     * Links the keystrokes in this window's input map to the InterruptLabsAction stored under the
     * same key in its action map.
     */
    private static final String INTERRUPT_ACTION_KEY          = "interrupt-labs";

    /**
     * The single live window. It is set by createInstance and cleared by cleanupInstance.
     */
    private static ParallelCommandWindow sInstance            = null;

    /**
     * Always throws, so the desktop cannot build this client without the Labs and output
     * collection that only createInstance supplies.
     */
    public ParallelCommandWindow() throws DTUnableToOpenException
    {
        throw new DTUnableToOpenException("The Parallel Command Window can't be reopened by the desktop");
    }

    /**
     * Returns null before createInstance and after cleanupInstance.
     */
    static ParallelCommandWindow getInstance()
    {
        return sInstance;
    }
    
    /**
     * Only one window may exist at a time; a second call throws until cleanupInstance has run.
     */
    static ParallelCommandWindow createInstance(Labs labs, LabsState labsState, OutputCollection outputColl)
    {
        if (sInstance != null)
        {
            throw new IllegalStateException("Cannot create second instance of ParallelCommandWindow");
        }
        return (sInstance = new ParallelCommandWindow(labs, labsState, outputColl));
    }

    /**
     * Does nothing when no window exists. Otherwise it unregisters preference listeners and clears
     * the singleton, so a later createInstance can succeed.
     */
    static void cleanupInstance()
    {
        if (sInstance != null)
        {
            sInstance.cleanup();
            sInstance = null;
        }
    }
    
    /**
     * The order of construction matters. The actions are registered before createToolBar looks
     * them up, the output component exists before the history table that takes it, and the input
     * panel, scrollers and prompt panel all exist before the first setHistoryPosition call and the
     * color and font updates, which the setters skip while fOutputComponent is null.
     */
    private ParallelCommandWindow(Labs labs, LabsState labsState, OutputCollection outputColl)
    {
        fLabs = labs;
        fOutputCollection = outputColl;
        fPrompt = new Prompt(labs, labsState);

        setName("ParallelCommandWindow");
        setLayout(new BorderLayout());
        fActions.registerContribution(Actions.Type.CLEAR_ALL_OUTPUT, this);
        fActions.registerContribution(Actions.Type.COMMANDS_IN_OUTPUT, this);

        // With at most one lab, the window gets a toolbar at the top and a single OutputWindow
        // without a title bar, limited to a fixed source set. With several labs, an
        // OutputOrganizer manages the outputs and the window has no toolbar.
        if (fLabs.getNumLabs() <= 1)
        {
            fOutputOrganizer = null;
            add(createToolBar(), BorderLayout.NORTH);
            fOutputWindow = new OutputWindow(labs, outputColl, fActions);
            fOutputWindow.setTitleBarVisible(false);
            fOutputWindow.setSources(new IntSet(1));
            fOutputComponent = fOutputWindow;
        }
        else
        {
            fOutputOrganizer = new OutputOrganizer(labs, outputColl, fActions);
            fOutputComponent = fOutputOrganizer;
        }
        // Starts the toggle in the same state as the output component, so the first click flips
        // the real setting.
        fToggleCommandsAction.setSelected(fOutputComponent.isShowingCommandText());

        fHistoryTable = new CommandHistoryTable(this,
                                                outputColl,
                                                fOutputComponent,
                                                fActions,
                                                fLabs.getNumLabs(),
                                                false);

        fPromptPanel = new PromptPanel(fLabs, fPrompt, fHistoryTable);

        fCommandPane = new CommandInputPane(this, fHistoryTable, fActions);

        // Create the viewport holding the command history table.
        fHistoryScroller = new MJScrollPane(fHistoryTable);
        fHistoryScroller.anchorToBottom();
        // Gives the viewport the table's context-menu mouse listener, so clicks in the empty area
        // of the viewport get the same handling as clicks on rows.
        fHistoryScroller.getViewport().addMouseListener(fHistoryTable.getContextMouseListener());
        fHistoryScroller.setHorizontalScrollBarPolicy(MJScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        // Create the 'keyboard input'/command pane viewport/scroll pane.
        fCommandScroller = new MJScrollPane(fCommandPane);
        fCommandScroller.setHorizontalScrollBarPolicy(MJScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        fCommandScroller.setBorder(BorderFactory.createEmptyBorder());

        // Create the input panel where the command pane/table go.
        fInputPanel = new InputPanel();
        // InputPanel has no layout manager. Its doLayout places these children, and
        // setHistoryPosition moves the history scroller out into other containers for other
        // positions.
        fInputPanel.add(fHistoryScroller);
        fInputPanel.add(fPromptPanel);
        fInputPanel.add(fCommandScroller);
        // The prompt pad toolbar starts hidden. InputPanel.updateLineCount shows it once the
        // command grows beyond one line.
        if (ParallelUI.isPromptPadEnabled())
        {
            fPromptPad = new PromptPad(fLabs);
            JToolBar toolBar = fPromptPad.getToolBar();
            toolBar.setVisible(false);
            fInputPanel.add(toolBar);
        }

        // The input panel relayouts when history rows change while the history sits inside it, and
        // counts command lines as the command document changes.
        fHistoryTable.getModel().addTableModelListener(fInputPanel);
        fCommandPane.getDocument().addDocumentListener(fInputPanel);
        fInputPanel.addMouseListener(fHistoryTable.getContextMouseListener());

        // Listens both to history selection, to open or close the POPUP view, and to presses on
        // the command pane, to close it.
        HistoryPopupController controller = new HistoryPopupController();
        fHistoryTable.getSelectionModel().addListSelectionListener(controller);
        fCommandPane.addMouseListener(controller);

        // Place the history pane in its default position.
        setHistoryPosition(DEFAULT_HISTORY_POSITION, DEFAULT_HISTORY_FRACTION);

        // Uses the alternate title when the session is a serial MATLAB, as flagged by ParallelUI.
        setTitle(ParallelUI.sIsSerialMatlab ? ALT_TITLE : TITLE);
        setIsGuest(true);
        setPermitCloseUponLayout(false);
        setMenuBar(createMenuBar());
        setStatusBar(DTClientProperty.NULL_STATUS_BAR);
        setWantTopSeparator(true);

        // Dispatches on the preference key. Background and text changes are pushed to all
        // children, while a change to the Colors_M_ key only needs a repaint of the history and a
        // refresh of every output document.
        fColorListener = new PrefListener()
        {
            public void prefChanged(PrefEvent evt)
            {
                if (evt.getPrefKey().equals("ColorsBackground"))
                {
                    updateBackground();
                }
                else if (evt.getPrefKey().equals("ColorsText"))
                {
                    updateForeground();
                }
                else if (evt.getPrefKey().equals("Colors_M_"))
                {
                    fHistoryTable.repaint();
                    fOutputCollection.refreshAllDocuments();
                }
            }
        };
        // These are the same three keys that cleanup unregisters. The two update calls that follow
        // apply the current colors right away, because the listener only fires on later changes.
        ColorPrefs.addColorListener("ColorsText", fColorListener);
        ColorPrefs.addColorListener("ColorsBackground", fColorListener);
        ColorPrefs.addColorListener("Colors_M_", fColorListener);
        updateBackground();
        updateForeground();

        // Font changes flow through setFont, which pushes the code font to the output, history,
        // command pane and prompt.
        fFontListener = new FontListener()
        {
            public void fontChanged(Font newFont)
            {
                updateFont();
            }
        };
        FontPrefs.addCodeFontListener(fFontListener);
        updateFont();
        
        // A press anywhere in the input area except a text field moves keyboard focus to the
        // command pane. Only components that exist when the listener is added receive it, because
        // the recursion walks the current tree.
        MouseAdapter focusListener = new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                if (!(e.getComponent() instanceof JTextField))
                {
                    fCommandPane.requestFocusInWindow();
                }
            }
        };
        recursiveAddMouseListener(fInputPanel, focusListener);
        fHistoryTable.addMouseListener(focusListener);

        // Keys typed while the output has focus are passed on to the command pane by
        // KeyRedirector. On Windows, wheel movement over the command pane is also passed to the
        // history table.
        fOutputComponent.setKeyRedirector(new KeyRedirector());
        if (PlatformInfo.isWindows())
        {
            fCommandPane.addMouseWheelListener(new WheelRedirector());
        }

        // Set up keystroke to interrupt Labs.
        InputMap inputMap = new InputMap();
        // Ctrl+C interrupts on all platforms. Macintosh adds the menu shortcut key with period,
        // and other platforms add Ctrl with VK_CANCEL.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK), INTERRUPT_ACTION_KEY);
        if (PlatformInfo.isMacintosh())
        {
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD, KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK),
                    INTERRUPT_ACTION_KEY);
        }
        else
        {
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_CANCEL, KeyEvent.CTRL_MASK), INTERRUPT_ACTION_KEY);
        }
        // With WHEN_ANCESTOR_OF_FOCUSED_COMPONENT the keystrokes fire while focus is on any
        // descendant of the window. This replaces the window's previous map for that condition.
        setInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, inputMap);
        getActionMap().put(INTERRUPT_ACTION_KEY, new InterruptLabsAction());

    }
    
    /**
     * Pauses both command input and history-driven evaluation. resume undoes both in the same
     * order.
     */
    void suspend()
    {
        fCommandPane.suspend();
        fHistoryTable.suspendEvaluation();
    }
    
    void resume()
    {
        fCommandPane.resume();
        fHistoryTable.resumeEvaluation();
    }
    
    /**
     * Evaluates the given commands on the labs, records them in the output
     * and then clears the fCommandPane.
     */
    void evaluate(String[] cmds) 
    {
        // Every command is recorded against all labs, whatever labs the prompt currently targets,
        // and the prompt text is captured before anything is sent.
        IntSet     targetsIS = Utilities.allLabs(fLabs);
        String     prompt = fPrompt.toString();
        int        historyCount = 0;
        
        // A lone "clc" with all available labs targeted never reaches the labs. It is recorded,
        // counted as one history entry, and then the whole output session is cleared locally.
        if (cmds.length == 1 &&
            cmds[0].equals("clc") &&
            fPrompt.getAvailableTargets().equals(fPrompt.getTargetLabs()))
        {
            fOutputCollection.addCommand(cmds[0], prompt, targetsIS);
            fHistoryTable.setLastEvaluateCount(1);
            fOutputCollection.clearSession();
            fCommandPane.clearCommandText();
            return;
        }
        
        // Only a single command is rewritten, and matching is exact. For example "quit force"
        // becomes "pmode exit", while "exit now" is sent unchanged.
        if (cmds.length == 1 &&
            !(fLabs instanceof SerialMatlab) &&
            (cmds[0].equals("exit") ||
             cmds[0].equals("quit") ||
             cmds[0].startsWith("quit ")))
        {
            /* exit/quit is replaced by "pmode exit" unless the labs are a serial MATLAB. */ 
            cmds[0] = "pmode exit";
        }
        
        // The labs are marked busy before eval, even when the command is empty.
        ParallelUI.setBusy(targetsIS);

        // Evaluate the commands on the workers.
        if (cmds.length == 1)
        {
            // There is only a single command.
            String cmd = cmds[0].trim();

            // A blank line still goes to the labs, as a newline, but it does not count as a
            // history entry.
            if (cmd.length() == 0)
            {
                cmd = "\n";  // An empty command is sent as a newline.
            }
            else
            {
                historyCount++;
            }
            
            fOutputCollection.addCommand(cmd, prompt, targetsIS);
            fLabs.eval(cmd, ParallelUI.getObserver());
        }
        else
        {
            // There are multiple commands; drop the blank lines and join the rest into one block.
            int cmdCount = cmds.length;
            Collection<String> trimCmds = new ArrayList<String>(cmds.length);
            StringBuilder cmdBlockBuffer = new StringBuilder();
            // Blank entries are dropped and a newline follows every kept entry except the one at
            // the last index. For example {"a", "", "b", ""} gives the block "a\nb\n" and a
            // historyCount of 2, while {"a", "b"} gives "a\nb".
            for (int i=0; i<cmdCount; i++)
            {
                String cmd = cmds[i].trim();
                if (cmd.length() > 0)
                {
                    trimCmds.add(cmd);
                    cmdBlockBuffer.append(cmd);
                    if (i < cmdCount - 1)
                    {
                        cmdBlockBuffer.append('\n');
                    }
                }
            }
            String cmdBlock = cmdBlockBuffer.toString();
            String[] trimCmdsArray = new String[trimCmds.size()];
            trimCmds.toArray(trimCmdsArray);
            historyCount = trimCmdsArray.length;

            // The trimmed commands are recorded one by one for the output and history, while the
            // labs receive them as a single joined block in one eval call.
            fOutputCollection.addCommands(trimCmdsArray, cmdBlock, prompt, targetsIS);
            fLabs.eval(cmdBlock, ParallelUI.getObserver());
        }

        // Indicate how many commands should be shown in the history pane
        fHistoryTable.setLastEvaluateCount(historyCount);

        // Clear the command input pane.
        fCommandPane.clearCommandText();
    }


    // Actions.Contributor interface.
    public Action getAction(Actions.Type type)
    {
        // Each call for CLEAR_ALL_OUTPUT builds a new action, while COMMANDS_IN_OUTPUT always
        // returns the shared toggle. Every other type yields null.
        switch (type)
        {
        case CLEAR_ALL_OUTPUT:
            return new ClearAllOutputAction();
        case COMMANDS_IN_OUTPUT:
            return fToggleCommandsAction;
        default:
            return null;
        }
    }


    public Component getActionFocusComponent()
    {
        // Our actions are not focus dependent.
        return null;
    }


    ///////////////////////////////////////////////////////////////////////
    //                    Implementing DTRecoverable
    //////////////////////////////////////////////////////////////////////

    private static final String HISTORY_POSITION_ATTRIBUTE = "HistoryPosition";
    /**
     * Attribute names written by saveState and read back by restoreState. Changing one makes
     * previously saved layouts fall back to defaults.
     */
    private static final String SPLIT_POSITION_ATTRIBUTE = "SplitPosition";
    private static final String LAB_COUNT_ATTRIBUTE = "NumLabs";
    private static final String SHOW_COMMANDS_ATTRIBUTE = "ShowCommands";

    /**
     * The position is written as its enum name, and the fraction uses the US locale so the decimal
     * separator is always a period; for example 0.35 becomes "0.3500". The lab count and organizer
     * state are written only in multi-lab mode.
     */
    public void saveState(Document document, Element element)
    {
        element.setAttribute(HISTORY_POSITION_ATTRIBUTE, fHistoryPosition.toString());
        float historyFraction = getHistoryFraction();
        Formatter formatter = new Formatter(Locale.US);
        formatter.format("%6.4f", historyFraction);
        element.setAttribute(SPLIT_POSITION_ATTRIBUTE, formatter.toString());
        if (fOutputComponent != null)
        {
            element.setAttribute(SHOW_COMMANDS_ATTRIBUTE,
                                 Boolean.toString(fOutputComponent.isShowingCommandText()));
        }
        if (fOutputOrganizer != null)
        {
            element.setAttribute(LAB_COUNT_ATTRIBUTE, Integer.toString(fLabs.getNumLabs()));
            fOutputOrganizer.saveState(document, element);
        }
    }


    /**
     * Attributes are applied in order, and the first invalid one ends the restore with a message
     * on standard output, keeping whatever was already applied. For example a bad HistoryPosition
     * after a valid ShowCommands leaves the command setting restored and the layout unchanged. A
     * missing NumLabs counts as 1.
     */
    public void restoreState(SimpleElement element)
    {
        try
        {
            // Restore the saved state information, throwing a
            // DataFormatException if any saved attribute is invalid.
            int numLabs = 1;
            String numLabsString = element.getAttribute(LAB_COUNT_ATTRIBUTE);
            if (numLabsString != null)
            {
                try
                {
                    numLabs = Integer.parseInt(numLabsString);
                }
                catch (NumberFormatException ex)
                {
                    throw new DataFormatException("Invalid " + LAB_COUNT_ATTRIBUTE + ": " + numLabsString);
                }
            }

            if (fOutputComponent != null)
            {
                boolean showCommands = fOutputComponent.isShowingCommandText();
                String showCommandsAttribute = element.getAttribute(SHOW_COMMANDS_ATTRIBUTE);
                try
                {
                    // Boolean.valueOf returns false for null or any text other than "true",
                    // ignoring case. So a missing ShowCommands attribute turns command display off
                    // rather than keeping the current setting.
                    showCommands = Boolean.valueOf(showCommandsAttribute).booleanValue();
                }
                catch (Exception ex)
                {
                    throw new DataFormatException("Invalid " + SHOW_COMMANDS_ATTRIBUTE + ": " + showCommandsAttribute); 
                }
                fOutputComponent.setShowCommandText(showCommands);
                fToggleCommandsAction.setSelected(showCommands);
            }

            // The organizer state is restored only when the saved lab count equals the current
            // one, since its per-lab layout would not fit a different count.
            if (fOutputOrganizer != null)
            {
                // If the number of labs has changed, the saved organizer state is inappropriate.
                if (numLabs == fLabs.getNumLabs())
                {
                    fOutputOrganizer.restoreState(element);
                }
            }

            String historyString = element.getAttribute(HISTORY_POSITION_ATTRIBUTE);
            HistoryPosition historyPos = DEFAULT_HISTORY_POSITION;
            if (historyString != null)
            {
                try
                {
                    // saveState writes the enum name, so upper-casing with a fixed locale lets
                    // values such as "left" match too. Unknown names raise DataFormatException.
                    historyPos = HistoryPosition.valueOf(historyString.toUpperCase(Locale.ENGLISH));
                }
                catch (IllegalArgumentException ex)
                {
                    throw new DataFormatException("Invalid " + HISTORY_POSITION_ATTRIBUTE + ": " + historyString);
                }
            }

            String ratioString = element.getAttribute(SPLIT_POSITION_ATTRIBUTE);
            // A missing SplitPosition uses the same 0.35 as DEFAULT_HISTORY_FRACTION. A present
            // value must parse and lie within 0 to 1 inclusive.
            float historyFraction = 0.35f;
            if (ratioString != null)
            {
                try
                {
                    historyFraction = Float.parseFloat(ratioString);
                }
                catch (Exception ex)
                {
                    throw new DataFormatException("Invalid " + SPLIT_POSITION_ATTRIBUTE + ": " + ratioString);
                }
                if (historyFraction < 0.0f || historyFraction > 1.0f)
                {
                    throw new DataFormatException("Invalid " + SPLIT_POSITION_ATTRIBUTE + ": " + ratioString);
                }
            }

            // Force the layout to be reapplied so the saved fraction is used even for the current
            // position.
            fHistoryPosition = null;
            setHistoryPosition(historyPos, historyFraction);
        }
        catch (DataFormatException ex)
        {
            System.out.println("Unable to restore Parallel Command Window state due to:");
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Rebuilds the layout only when the position differs from fHistoryPosition. A negative
     * historyFraction keeps the split pane's current divider, and callers in this class pass
     * fractions from 0 to 1. Whichever parent held the history scroller loses it when it is added
     * elsewhere, because Swing removes a component from its old parent on add.
     */
    private void setHistoryPosition(HistoryPosition position, double historyFraction)
    {
        if (position != fHistoryPosition)
        {
            // Prepare a split pane if the new configuration requires one.
            boolean hasSplitPane = position == HistoryPosition.LEFT ||
                                   position == HistoryPosition.RIGHT ||
                                   position == HistoryPosition.ABOVE;

            // Create the split pane on first use.
            if (hasSplitPane && fSplitPane == null)
            {
                // JSplitPane.setDividerLocation(double) computes a pixel position and calls this
                // int overload, so the snapping also runs when a fraction is applied. A weight
                // below 0.05 becomes 0 and one above 0.95 becomes 1.
                fSplitPane = new MJSplitPane()
                {
                    public void setDividerLocation(int pos)
                    {
                        super.setDividerLocation(pos);

                        // Snap a resize weight close to either extreme to that extreme.
                        double ratio = getResizeWeight();
                        if (ratio < 0.05)
                        {
                            setResizeWeight(0.0);
                        }
                        else if (ratio > 0.95)
                        {
                            setResizeWeight(1.0);
                        }
                    }
                };

                fSplitPane.setProportionalResizeEnabled(true);
                fSplitPane.setBorder(BorderFactory.createEmptyBorder());
                SplitPaneUI splitPaneUI = fSplitPane.getUI();
                if (splitPaneUI instanceof BasicSplitPaneUI)
                {
                    ((BasicSplitPaneUI)splitPaneUI).getDivider().setBorder(BorderFactory.createEmptyBorder());
                }
                
                // The pane is added to this window only if it is not already a child.
                if (fSplitPane.getParent() != this)
                {
                    add(fSplitPane, BorderLayout.CENTER);
                }
            }
            else if (fSplitPane != null)
            {
                // We will either remove the split pane or reuse it (in swapped orientation), so remove
                // the existing components.
                fSplitPane.setTopComponent(null);
                fSplitPane.setBottomComponent(null);
                
                if (!hasSplitPane)
                {
                    remove(fSplitPane);
                    fSplitPane = null;
                }
            }
            
            // Get the 'real' JComponent to reparent ...
            fInputPanel.setBorder(BorderFactory.createEmptyBorder());
            JComponent outputComp = fOutputComponent.getComponent();
            if (outputComp instanceof OutputWindow)
            {
                outputComp.setBorder(new SingleEdgeBorder(SwingConstants.BOTTOM));
            }
            else
            {
                outputComp.setBorder(BorderFactory.createEmptyBorder());
            }
            fHistoryScroller.setBorder(BorderFactory.createEmptyBorder());
            fPromptPanel.setAlignWithHistory(false);
        
            // Create a panel that contains both the output and the input panel.
            JPanel displayPanel = null;
            // For a side-by-side layout, the output and the input panel go into one panel, with
            // the input at the bottom, and that panel becomes the other half of a horizontal
            // split.
            if (position == HistoryPosition.LEFT || position == HistoryPosition.RIGHT)
            {
                displayPanel = new MJPanel(new BorderLayout());
                displayPanel.add(outputComp, BorderLayout.CENTER);
                displayPanel.add(fInputPanel, BorderLayout.SOUTH);
                fSplitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
            }

            switch (position)
            {
            case LEFT:
                // Revert to the default
                fSplitPane.setLeftComponent(fHistoryScroller);
                fSplitPane.setRightComponent(displayPanel);
                if (historyFraction >= 0.0)
                {
                    fSplitPane.setDividerLocation(historyFraction);
                }
                fHistoryScroller.setBorder(new SingleEdgeBorder(SwingConstants.RIGHT));
                displayPanel.setBorder(new SingleEdgeBorder(SwingConstants.LEFT));
                break;
            case RIGHT:
                // Swap left <--> right
                fSplitPane.setLeftComponent(displayPanel);
                fSplitPane.setRightComponent(fHistoryScroller);
                if (historyFraction >= 0.0)
                {
                    // The left side holds the display, so the divider goes at 1 - fraction. For
                    // example 0.35 puts it at 65% of the width, and the history gets the right
                    // 35%.
                    fSplitPane.setDividerLocation(1.0 - historyFraction);
                }
                displayPanel.setBorder(new SingleEdgeBorder(SwingConstants.RIGHT));
                fHistoryScroller.setBorder(new SingleEdgeBorder(SwingConstants.LEFT));
                break;
            case ABOVE:
                {
                    // The history joins the input panel, where doLayout stacks it above the
                    // command line. The vertical split then gives the output the top 1 - fraction
                    // of the height and the input panel with the history the rest.
                    fInputPanel.add(fHistoryScroller);
                    fSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
                    fSplitPane.setTopComponent(outputComp);
                    fSplitPane.setBottomComponent(fInputPanel);
                    if (historyFraction >= 0.0)
                    {
                        fSplitPane.setDividerLocation(1.0 - historyFraction);
                    }
                    fInputPanel.setBorder(new SingleEdgeBorder(SwingConstants.TOP));
                    fHistoryScroller.setBorder(new SingleEdgeBorder(SwingConstants.BOTTOM));
                    // Only in this layout is the prompt asked to align with the history shown
                    // directly above it.
                    fPromptPanel.setAlignWithHistory(true);
                }
                break;
            case POPUP:
                 {
                     // Use the popup window border
                     Border border = UIManager.getBorder("PopupMenu.border");
                     // The history scroller takes the look-and-feel popup border only if one is
                     // defined, and the popup itself is shown later by HistoryPopupController.
                     if (border != null)
                     {
                         fHistoryScroller.setBorder(border);
                     }
                 }
                 // Fall through!!
            case HIDDEN:
                // Place the output and the input panel directly in this window.
                add(outputComp, BorderLayout.CENTER);
                add(fInputPanel, BorderLayout.SOUTH);
             
                // Ensure the history scroller does not have a dangling parent ...
                if (fHistoryScroller.getParent() != null)
                {
                    fHistoryScroller.getParent().remove(fHistoryScroller);
                }
                break;
            }

            // Only actions already created by the menu are updated. Actions made later read
            // fHistoryPosition in their constructor.
            fHistoryPosition = position;
            for (HistoryPositionAction action : fHistoryPositionActionMap.values())
            {
                action.setSelected(action.iHistoryPosition == position);
            }
        }
    }

    /**
     * Returns the history's share of the split. It is 0 when there is no split pane and 0.5 before
     * the pane has a size. The value is inverted for RIGHT and ABOVE, where the history lies after
     * the divider. For example, a width of 1000 with the divider at 650 in RIGHT gives 1 - 0.6505,
     * or 0.3495.
     */
    private float getHistoryFraction()
    {
        float historyFraction = 0.0f;
        if (fSplitPane != null)
        {
            int splitSize = (fSplitPane.getOrientation() == JSplitPane.VERTICAL_SPLIT) ?
                fSplitPane.getHeight() : fSplitPane.getWidth();
            historyFraction = 0.5f;
            if (splitSize != 0)
            {
                historyFraction = (fSplitPane.getDividerLocation() + .5f) / splitSize;
            }
            if (fHistoryPosition != HistoryPosition.LEFT)
            {
                historyFraction = 1.0f - historyFraction;
            }
        }
        return historyFraction;
    }
    
    /**
     * The tooltip always describes the next click. While commands are shown it offers to hide
     * them, and the reverse.
     */
    private void setShowCommandText(boolean show)
    {
        fToggleCommandsAction.setSelected(show); 
        fToggleCommandsAction.setTip(ParallelUI.sRes.getString(show ? "tip.HideCommandsInOutputArea"
                                                                   : "tip.ShowCommandsInOutputArea")); 
        fOutputComponent.setShowCommandText(show);
    }
    
    /**
     * Helper method to set the background color on all components that use
     * the standard DCE history display background.
     * @param c the new background color
     */
    public void setBackground(Color c)
    {
        // The same color also goes to the history viewport, so the area below the last row matches
        // the table.
        super.setBackground(c);
        
        // Can be called before the child components have been created.
        if (fOutputComponent != null)
        {
            fOutputComponent.getComponent().setBackground(c);
            fHistoryTable.setBackground(c);
            fHistoryScroller.getViewport().setBackground(c);
            fInputPanel.setBackground(c);
            fCommandPane.setBackgroundColor(c, false);
            fPromptPanel.setBackground(c);
        }
    }
    
    /**
     * Helper method to set the foreground color on all components that
     * use the standard DCE history display text color.   
     * @param c the new foreground color
     */
    public void setForeground(Color c)
    {
        // Only the text-bearing children get the color; the viewport and input panel keep the
        // background color alone.
        super.setForeground(c);
        
        // Can be called before the child components have been created.
        if (fOutputComponent != null)
        {
            fOutputComponent.getComponent().setForeground(c);
            fHistoryTable.setForeground(c);
            fCommandPane.setTextColor(c, false);
            fPromptPanel.setForeground(c);
        }
    }
    
    /**
     * Helper method to set the font on all components that
     * use the standard DCE text font.
     * @param f the new font
     */
    public void setFont(Font f)
    {
        // Guarded like the color setters, because the constructor of a Swing superclass may set a
        // font before the children exist.
        super.setFont(f);
        
        if (fOutputComponent != null)
        {
            fOutputComponent.getComponent().setFont(f);
            fHistoryTable.setFont(f);
            fCommandPane.setFont(f, false);
            fPromptPanel.setFont(f);
        }
    }
    
    /**
     * Focus requests for the window go to the command pane, so that bringing the window forward
     * lets the user type immediately.
     */
    public void requestFocus()
    {
        fCommandPane.requestFocus();
    }
    
    public boolean requestFocusInWindow()
    {
        return fCommandPane.requestFocusInWindow();
    }

    /**
     * The three update helpers read the current preference and pass it through the overridden
     * setters. The constructor and the preference listeners both call them.
     */
    private void updateBackground()
    {
        setBackground(ColorPrefs.getBackgroundColor());
    }
    
    private void updateForeground()
    {
        setForeground(ColorPrefs.getTextColor());
    }
    
    private void updateFont()
    {
        setFont(FontPrefs.getCodeFont());
    }

    // Recursively add a listener to the component tree, since one isn't provided by the Container.
    private void recursiveAddMouseListener(Component comp, MouseListener ml)
    {
        // Each component in the tree gets the same listener instance; later additions are not
        // covered.
        comp.addMouseListener(ml);
        if (comp instanceof Container)
        {
            Container cont = (Container)comp;
            for (int c = 0; c < cont.getComponentCount(); c++)
            {
                recursiveAddMouseListener(cont.getComponent(c), ml);
            }
        }
    }
    
    /**
     * Merge tags let the desktop fold these menus into its own, and each DTMenuOmission removes
     * the Clear Workspace item and the Debug menu for this client. The Window menu is skipped on
     * Macintosh when the screen menu bar is in use.
     */
    private JMenuBar createMenuBar()
    {
        JMenuBar menuBar = new MJMenuBar();
          
        //Edit: Undo, Cut, Copy, Paste, Select All, Delete, Clear Output, Clear History
        JMenu editMenu = new MJMenu();
        DTMenuMergeTag.EDIT.setTag(editMenu);
        
        editMenu.add(fActions.getAction(Actions.Type.UNDO));
        editMenu.add(fActions.getAction(Actions.Type.CUT));
        editMenu.add(fActions.getAction(Actions.Type.COPY));
        editMenu.add(fActions.getAction(Actions.Type.PASTE));
        editMenu.add(fActions.getAction(Actions.Type.SELECT_ALL));
        editMenu.add(fActions.getAction(Actions.Type.DELETE));
        
        Action clearOutputAction = fActions.getAction(Actions.Type.CLEAR_ALL_OUTPUT);
        MLMenuMergeTag.CLEAR_COMMAND.setTag(clearOutputAction);
        editMenu.add(clearOutputAction);

        Action clearHistoryAction = fActions.getAction(Actions.Type.CLEAR_HISTORY);
        MLMenuMergeTag.CLEAR_HISTORY.setTag(clearHistoryAction);
        editMenu.add(clearHistoryAction);

        // Omit the default Clear Workspace item.
        editMenu.add(new DTMenuOmission(MLMenuMergeTag.CLEAR_WORKSPACE));

        menuBar.add(new DTMenuOmission(MLMenuMergeTag.DEBUG));
        menuBar.add(editMenu);
        
        // Window menu.  Don't create this if the Mac is using its global menu bar ...
        if (!PlatformInfo.isMacintosh() ||
            !"true".equalsIgnoreCase(System.getProperty("apple.laf.useScreenMenuBar")))
        {
            JMenu windowMenu = new MJMenu();
            DTMenuMergeTag.WINDOW.setTag(windowMenu);
            windowMenu.add(new DTMenuBoundary(DTMenuMergeTag.START_OF_MENU));
            if (fOutputOrganizer != null)
            {
                // The tile and tab actions are used both as menu actions and as menu listeners.
                // The casts assume those actions implement MenuListener and would throw
                // ClassCastException otherwise.
                Action tileAction = fActions.getAction(Actions.Type.TILE_OUTPUT);
                JMenu action = new MJMenu(tileAction);
                action.addMenuListener((MenuListener)tileAction);
                windowMenu.add(action);
    
                Action tabStyleAction = fActions.getAction(Actions.Type.TAB_OUTPUT);
                JMenu tabStyleMenu = new MJMenu(tabStyleAction);
                tabStyleMenu.addMenuListener((MenuListener)tabStyleAction);
                windowMenu.add(tabStyleMenu);
    
                windowMenu.add(fActions.getAction(Actions.Type.SINGLE_OUTPUT));
            }
    
            JMenu historyMenu = new MJMenu(ParallelUI.sRes.getString("menu.HistoryPosition"));
            // One radio item per enum value. Building them creates every HistoryPositionAction,
            // after which setHistoryPosition keeps the map in sync.
            for (HistoryPosition position : HistoryPosition.values())
            {
                historyMenu.add(new MJRadioButtonMenuItem(getHistoryPositionAction(position)));
            }

            windowMenu.add(historyMenu);
            windowMenu.addSeparator();
            menuBar.add(windowMenu);
        }
        return menuBar;
    }
    
    /**
     * Used only in single-lab mode. Both entries come from this window's own contributions, which
     * the constructor registers before calling this.
     */
    private JToolBar createToolBar()
    {
        MJToolBar toolBar = new MJToolBar();
        toolBar.setFloatable(false);
          
        toolBar.addToggle(fActions.getAction(Actions.Type.COMMANDS_IN_OUTPUT));
        toolBar.add(fActions.getAction(Actions.Type.CLEAR_ALL_OUTPUT));

        return toolBar;   
    }

    /** 
     * Returns the split pane options action for the specified position.
     */
    private Action getHistoryPositionAction(HistoryPosition position)
    {
        // Creates each position's action on first request and caches it, so the radio items and
        // the selection sync share one instance per position.
        HistoryPositionAction action = fHistoryPositionActionMap.get(position);
        if (action == null)
        {
            action = new HistoryPositionAction(position);
            fHistoryPositionActionMap.put(position, action);
        }
        return action;
    }

    /**
     * Action to alter the arrangement of the history pane. 
     */
    private class HistoryPositionAction extends MJAbstractAction
    {
        private HistoryPosition iHistoryPosition;
        
        HistoryPositionAction(HistoryPosition position)
        {
            super(ParallelUI.sRes.getString("action." + position));
            iHistoryPosition = position;
            setComponentName("HistoryPosition" + position.toString());
            // The constructor builds the menu after the initial setHistoryPosition, so the item
            // for the starting position comes up selected.
            setSelected(iHistoryPosition == fHistoryPosition);
        }

        /**
         * Picking a position from the menu resets the split to the default fraction. The
         * revalidate and repaint are needed because components were moved between containers.
         */
        public void actionPerformed(ActionEvent e)
        {
            setHistoryPosition(iHistoryPosition, DEFAULT_HISTORY_FRACTION);
            revalidate();
            repaint();
        }
    };


    private class ClearAllOutputAction extends MJAbstractAction
    {
        ClearAllOutputAction()
        {
            super(ParallelUI.sRes.getString("action.ClearAll"));

            setComponentName("ClearAllOutputWindows");
            setButtonOnlyIcon(new ImageIcon(ParallelCommandWindow.class.getResource("resources/clearoutput.gif")));
        }

        /**
         * Clears the output session of every source. The command history is not affected.
         */
        public void actionPerformed(ActionEvent e)
        {
            fOutputCollection.clearSession();
        }
    };


    private class ToggleCommandsAction extends MJAbstractAction
    {
        ToggleCommandsAction()
        {
            super(ParallelUI.sRes.getString("action.ShowCommands"));
            setComponentName("ToggleCommands");
            setButtonOnlyIcon(new ImageIcon(ParallelCommandWindow.class.getResource("resources/showcommands.gif")));
            setTip(ParallelUI.sRes.getString("tip.ShowCommandsInOutputArea"));
        }
        
        public void actionPerformed(ActionEvent e)
        {
            // Applies the action's selected state to the output and updates the tooltip to match.
            setShowCommandText(isSelected());
        }
    };

    
    private class FindAction extends AbstractFindAction
    {
        FindAction()
        {
            setEnabled(true);
        }
        
        public void actionPerformed(ActionEvent e)
        {
            FindDialog.invoke(fFindClient, "" /* no explicit pattern */, 0);
        } 
    }

    /**
     * Action to interrupt Labs: clears the command pane and interrupts the labs,
     * removing their pending commands.
     */
    private class InterruptLabsAction extends MJAbstractAction
    {
        
        /**
         * The output is told about the interrupt for the labs the prompt targets, before the labs
         * themselves are interrupted and their queued commands are discarded.
         */
        public void actionPerformed(ActionEvent e)
        {
            // Clear the current command text.
            fCommandPane.clearCommandText();
            
            // Prepare the output panel for any further text.
            IntSet lastSelectedLabs = fPrompt.getTargetLabs();
            fOutputCollection.interruptOutput(lastSelectedLabs);
            
            // Interrupt labs.
            fLabs.interruptAndRemovePendingCommands(ParallelUI.getObserver());
        }
    }
    
    private class FindClient extends DesktopFindClient
    {
        FindClient()
        {
            super((String) ParallelCommandWindow.this.getClientProperty(DTClientProperty.TITLE),
                  ParallelCommandWindow.this, ParallelCommandWindow.this.getParentDesktop());
        }
        
        public void findForward(FindEvent evt) { }
        public void findBack(FindEvent evt) { }
        public void replace(FindEvent evt) { }
        public void replaceAll(FindEvent evt) { }
    }

    /**
     * Lays out the prompt, the command pane, the prompt pad toolbar and
     * (when placed above) the history by hand.
     */
    private class InputPanel extends MJPanel implements TableModelListener, DocumentListener
    {
        private int iCommandLineCount;

        InputPanel()
        {
            // A null layout stops Swing from moving the children. doLayout alone decides where
            // they go.
            setLayout(null); // Children are positioned by doLayout().
        }
        
        public Dimension getMinimumSize()
        {
            // The minimum keeps room for the prompt plus 2 pixels, so the command line can never
            // be squeezed out.
            Dimension size = fPromptPanel.getPreferredSize();
            size.height += 2;
            return size;
        }

        public Dimension getPreferredSize()
        {
            // The width comes from the command pane, and the height is the larger of prompt and
            // command pane plus the visible prompt pad plus 2. For example, with a prompt of 20
            // and a command pane of 16 the height is 22. The history height is not included; in
            // ABOVE mode the split pane sets this panel's height.
            Dimension promptSize = fPromptPanel.getPreferredSize();
            Dimension cmdSize = fCommandPane.getPreferredSize();
            cmdSize.height = promptSize.height > cmdSize.height  ? promptSize.height : cmdSize.height;

            // Add space for the prompt pad toolbar panel (if visible)
            if (fPromptPad != null && fPromptPad.getToolBar().isVisible())
            {
                cmdSize.height += fPromptPad.getToolBar().getPreferredSize().height;
            }
            cmdSize.height += 2;
            return cmdSize;
        }

        public void doLayout()
        {
            // Retrieve the input panel insets
            Insets insets = getInsets();

            // Layout runs bottom-up. The command row goes at the bottom, the prompt pad above it,
            // and the history takes what remains up to its preferred height. For example, with a
            // height of 300, an input of 20, a toolbar of 25 and a history wanting 400, the
            // history gets 255 and starts at y 0.
            int panelWidthAvailable = getWidth() - insets.left - insets.right;
            int panelHeightAvailable = getHeight() - insets.top - insets.bottom;

            // Layout the prompt and command input panels
            int inputHeight = fCommandPane.getPreferredSize().height;
            Dimension promptSize = fPromptPanel.getPreferredSize();

            // Ensure the input area is big enough to contain the prompt
            if (inputHeight < promptSize.height)
            {
                inputHeight = promptSize.height;
            }

            // If the pane is bigger than ideal, restrict to available space
            if (inputHeight > panelHeightAvailable)
            {
                inputHeight = panelHeightAvailable;
            }

            int x = insets.left;
            int y = insets.top + panelHeightAvailable - inputHeight;

            fPromptPanel.setBounds(x, y, promptSize.width, promptSize.height);

            x += fPromptPanel.getPreferredSize().width;
            // The command scroller takes the width left after the prompt and the full input
            // height, while the prompt keeps its own preferred height.
            fCommandScroller.setBounds(x, y, panelWidthAvailable - promptSize.width, inputHeight);
            panelHeightAvailable -= inputHeight;

            // Layout the prompt pad (if visible) above the command input panel.
            if (fPromptPad != null && fPromptPad.getToolBar().isVisible())
            {
                // Record the space taken up by the prompt pad
                JToolBar toolBar = fPromptPad.getToolBar();
                int toolBarHeight = toolBar.getPreferredSize().height;
                panelHeightAvailable -= toolBarHeight;
                y -= toolBarHeight;
                
                toolBar.setBounds(insets.left, y, panelWidthAvailable, toolBarHeight);
            }

            // Layout the command history viewport (above the command input panel) 
            if (fHistoryScroller.getParent() == this)
            {
                // Use the rendered history size up to the maximum available
                Insets borderInsets = fHistoryScroller.getBorder().getBorderInsets(fHistoryScroller);
                int historyHeight = fHistoryTable.getPreferredSize().height + borderInsets.top + borderInsets.bottom;
                if (historyHeight >= panelHeightAvailable)
                {
                    historyHeight = panelHeightAvailable;
                }
                y -= historyHeight;
                fHistoryScroller.setBounds(insets.left,
                                           y,
                                           panelWidthAvailable,
                                           historyHeight);
            }
        }

        /**
         * Only relayouts while the history lives inside this panel, as in ABOVE. Otherwise the
         * history's own container handles the change.
         */
        public void tableChanged(TableModelEvent e)
        {
            // Re-layout when the history shown in this panel changes.
            if (fHistoryScroller.getParent() == this)
            {
                revalidate();
                repaint();
            }
        }

        // Track the number of command lines as the command text changes.
        public void insertUpdate(DocumentEvent e)
        {
            updateLineCount();
        }

        public void removeUpdate(DocumentEvent e)
        {
            updateLineCount();
        }
        
        /**
         * Attribute-only changes do not alter the line count.
         */
        public void changedUpdate(DocumentEvent e) {}

        /**
         * The prompt pad is shown only on a change from at most one line to several, and hidden
         * only on a change from several lines back to one. iCommandLineCount starts at 0.
         */
        private void updateLineCount()
        {
            // Only a change in the number of lines triggers work. For example 1 to 3 shows the
            // pad, 3 to 2 leaves it shown, and 2 to 1 hides it. The parent is revalidated as well
            // because this panel's preferred height has changed.
            int lineCount = fCommandPane.getNumLines();
            if (lineCount != iCommandLineCount)
            {
                // Show the prompt pad for multi-line commands and hide it again for a single line.
                if (fPromptPad != null)
                {
                    if (iCommandLineCount <= 1 && lineCount > 1)
                    {
                        fPromptPad.attachedTo(fCommandPane);
                        fPromptPad.getToolBar().setVisible(true);
                    }
                    else if (iCommandLineCount > 1 && lineCount == 1)
                    {
                        fPromptPad.detach();
                        fPromptPad.getToolBar().setVisible(false);
                    }
                }
                iCommandLineCount = lineCount;
                revalidate();
                repaint();
                // Revalidate/repaint the parent of the input panel, except when it's a split pane.
                JComponent parent = (JComponent)getParent();
                if (!(parent instanceof JSplitPane))
                {
                    parent.revalidate();
                    parent.repaint();
                }
            }
        }
    }

    /**
     * Controller class to monitor the selection in the history pane, and
     * display a history pane window if a selection exists.
     */
    private class HistoryPopupController extends MouseAdapter implements ListSelectionListener
    {
        /**
         * Non-null only while a popup is showing. Each new selection after the popup closes builds
         * a fresh one.
         */
        private MPopup iPopup;

        // React to selection events.
        public void valueChanged(ListSelectionEvent e)
        {
            // Only activate when Popup view is selected.
            if (fHistoryPosition == HistoryPosition.POPUP)
            {
                // The popup appears when any row becomes selected and disappears when the
                // selection empties. It is placed so that its bottom lines up with the top of the
                // prompt panel, using the history's preferred height converted to screen
                // coordinates.
                boolean addPopup = fHistoryTable.getSelectedRowCount() > 0;
                if (addPopup && iPopup == null)
                {
                    Point p = new Point();
                    p.y -= fHistoryScroller.getPreferredSize().height;
                    SwingUtilities.convertPointToScreen(p, fPromptPanel);
                    iPopup = MPopup.getPopup(fPromptPanel, fHistoryScroller, p.x, p.y);
                    iPopup.show();
                }
                else if (!addPopup && iPopup != null)
                {
                    iPopup.hide();
                    iPopup = null;
                }
            }
        }

        // Hide the popup when the command pane is clicked.
        public void mousePressed(MouseEvent e)
        {
            // Pressing in the command pane closes the popup without touching the selection, so the
            // next selection change opens it again only once the selection becomes non-empty after
            // first being cleared.
            if (fHistoryPosition == HistoryPosition.POPUP && (iPopup != null) && e.getSource() == fCommandPane)
            {
                iPopup.hide();
                iPopup = null;
            }
        }
    }


    /**
     * Listener to redirect mouse wheel events from the command pane to the history table.
     */ 
    private class WheelRedirector implements MouseWheelListener
    {
        public void mouseWheelMoved(MouseWheelEvent e)
        {
            // Ctrl with the wheel stays with the command pane. Other wheel movement is rebuilt in
            // history table coordinates and the original event is consumed, so the command pane
            // does not scroll as well.
            if (!e.isControlDown())
            {
                // Re-target a copy of the event at the history table.
                Point point = SwingUtilities.convertPoint(e.getComponent(), e.getX(), e.getY(), fHistoryTable);
                MouseWheelEvent newEvent = new MouseWheelEvent(fHistoryTable,
                                                               MouseEvent.MOUSE_WHEEL,
                                                               e.getWhen(),
                                                               e.getModifiers(),
                                                               point.x,
                                                               point.y,
                                                               e.getClickCount(),
                                                               e.isPopupTrigger(),
                                                               e.getScrollType(),
                                                               e.getScrollAmount(),
                                                               e.getWheelRotation());
                fHistoryTable.dispatchEvent(newEvent);
                e.consume();
            }
        }
    }

    /** 
     * Listens for key events on the output component and forwards some of them to the command pane.
     */
    private class KeyRedirector implements KeyListener    
    {
        /**
         * Ties the typed and released events to their press, so that a key whose press stayed with
         * the output is not half-forwarded.
         */
        private boolean iForwardedLastPress;

        public void keyPressed(KeyEvent e)
        {
            // Do not forward typed or release events if the press is not forwarded.
            iForwardedLastPress = false;
            // Keys are forwarded only with no modifier other than Shift. Editing keys always go;
            // any other key goes only if the focused output component has no WHEN_FOCUSED binding
            // for it, so the output's own shortcuts keep working there.
            int keyCode = e.getKeyCode();
            // Only forward unmasked non-modifiers.
            if ((e.getModifiers() & ~KeyEvent.SHIFT_MASK) == 0 && !MJUtilities.isModifierOnly(keyCode))
            {
                // Special keys are automatically forwarded.
                boolean forward = keyCode == KeyEvent.VK_DELETE || 
                                  keyCode == KeyEvent.VK_BACK_SPACE || 
                                  keyCode == KeyEvent.VK_ENTER || 
                                  keyCode == KeyEvent.VK_ESCAPE || 
                                  keyCode == KeyEvent.VK_TAB ||
                                  keyCode == KeyEvent.VK_INSERT;
                if (!forward && e.getComponent() instanceof JComponent)
                {
                    // Forward only if the source component has no
                    // binding for this keystroke.
                    JComponent cmdPaneComp = (JComponent)e.getComponent();
                    KeyStroke keyStroke = KeyStroke.getKeyStrokeForEvent(e);
                    forward = cmdPaneComp.getInputMap(JComponent.WHEN_FOCUSED).get(keyStroke) == null;
                }
                if (forward)
                {
                    forwardEvent(e);
                    // Focus moves to the command pane after the first forwarded press, so later
                    // keystrokes arrive there directly and need no redirection.
                    fCommandPane.requestFocusInWindow();
                    iForwardedLastPress = true;
                }
            }
        }

        public void keyTyped(KeyEvent e)
        {
            if (iForwardedLastPress)
            {
                forwardEvent(e);
            }
        }

        public void keyReleased(KeyEvent e)
        {
            if (iForwardedLastPress)
            {
                forwardEvent(e);
            }
        }

        void forwardEvent(KeyEvent e)
        {
            // The copy keeps the ID, time, modifiers, code, character and location, and only
            // changes the source to the command pane.
            fCommandPane.dispatchEvent(new KeyEvent(fCommandPane,
                                                    e.getID(),
                                                    e.getWhen(),
                                                    e.getModifiers(),
                                                    e.getKeyCode(),
                                                    e.getKeyChar(),
                                                    e.getKeyLocation()));  
        }
    }

    private void cleanup()
    {
        // Removes exactly the listeners the constructor registered, so the preference services
        // stop calling into a window that has been discarded. It runs only from cleanupInstance.
        ColorPrefs.removeColorListener("ColorsText", fColorListener);
        ColorPrefs.removeColorListener("ColorsBackground", fColorListener);
        ColorPrefs.removeColorListener("Colors_M_", fColorListener);
        FontPrefs.removeCodeFontListener(fFontListener);
        fCommandPane.cleanup();
    }

    @Override
    protected void setParentDesktop(Desktop desktop)
    {
        super.setParentDesktop(desktop);
    }
}
