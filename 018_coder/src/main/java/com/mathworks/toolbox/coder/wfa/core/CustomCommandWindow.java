package com.mathworks.toolbox.coder.wfa.core;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.Sizes;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlwidgets.MatlabHyperlinkHandler;
import com.mathworks.mlwidgets.dialog.filters.MatlabProductFileExtensionFilter;
import com.mathworks.mlwidgets.tabcompletion.TabCompletionAction;
import com.mathworks.mlwidgets.tabcompletion.TabCompletionInterface;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.binding.Context;
import com.mathworks.project.impl.util.StringUtils;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.toolbox.coder.app.HintPopupFrame;
import com.mathworks.toolbox.coder.model.BuildErrorSeverity;
import com.mathworks.toolbox.coder.model.CoderFileSupport;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.wfa.WorkflowAdvisor;
import com.mathworks.toolbox.coder.widgets.CoderFileChooser;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.toolbox.coder.widgets.MatlabPrefWatcher;
import com.mathworks.toolbox.coder.widgets.Widgets;
import com.mathworks.util.Holder;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ReturnRunnable;
import com.mathworks.widgets.BusyAffordance;
import com.mathworks.widgets.ButtonFactory;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.mcode.MKit;
import com.mathworks.widgets.text.mcode.MLanguage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The command snippet window for the Workflow Advisor, which allows the user to enter snippets
 * of MATLAB code and run them. The component hierarchy is basically
 * as follows:
 *
 * <pre><code>
 *     fLayer      [Layer component which blocks input when busy]
 *  -> fComponent  [Wraps the text pane with bordered style]
 *  -> fMainComponent
 *      -> fPromptArea  [Either the prompt label or busy affordance]
 *      -> fScrollPane  [Scroll pane containing the code text area]
 *      -> fDropDownButton [A menu to reveal recent commands]
 *      - fTextPane
 * </code></pre>
 */
public abstract class CustomCommandWindow  {

   private final WorkflowAdvisor fAdvisor;
   private final Step fStep;
   private final JComponent fMainComponent;
   private final JComponent fComponent;
   private final JComponent fLayer;
   private final JComponent fPromptArea;
   private final JComponent fPromptLabel;
   private final Widgets.BlockingLayerUI<JComponent> fBlocker;
   private final CommandWindowTextPane fTextPane;
   private JTextField fHiddenTextField;
   private final JScrollPane fScrollPane;
   private final BusyAffordance fBusyAffordance;
   private final DropDownButton fDropDownButton;
   private final CommandHistoryModel fHistory;
   private final FormLayout fMainLayout;
   private final MulticastChangeListener fChangeListeners;
   private final Collection<ParameterRunnable<Boolean>> fIdleObservers;
   private final AbstractButton[] fUtilityButtons;
   private final DocumentListener fDocumentListener;

   private MJPopupMenu fCurrentPopup;

   private JComponent fEnterAffordance;

   private HintPopupFrame fErrorPopup;
   private boolean fUseBusyAffordance;

   /** Indicates whether this window will request focus when {@link #run()} has finished. */
   private boolean fFocusOnFinish;

   private boolean fAllowMlx;
   private volatile boolean fIdle;

   /**
    * Lazily matches from the start up to, but not including, the first run of CR/LF characters;
    * "." never crosses a line terminator. For "a = 1\r\nb = 2" the match is "a = 1". Text with no
    * line break does not match.
    */
   private static final Pattern FIRST_LINE_EXTRACTOR = Pattern.compile("^.+?(?=[\\r\\n]+)");

   private static final int CARET_WIDTH = determineCaretWidth();

   /**
    * @param advisor               The workflow advisor this snippet window is associated with.
    * @param step                  The step under which this snippet is embedded.
    * @param history               The command history model used to manage this snippet's state.
    * @param withRunButton         Whether there should be a play button in the utility area
    *                              for running the command.
    * @param useProxyTextField     Whether this component should have a hidden proxy version of
    *                              itself that is registered with the advisor for tab completion.
    */
   public CustomCommandWindow(final WorkflowAdvisor advisor, final Step step,
                              final CommandHistoryModel history,
                              final boolean withRunButton,
                              final boolean useProxyTextField) {
      fAdvisor = advisor;
      fStep = step;
      fHistory = history;
      fUseBusyAffordance = true;
      fIdle = true;
      fChangeListeners = new MulticastChangeListener();
      fIdleObservers = new LinkedList<ParameterRunnable<Boolean>>();
      fFocusOnFinish = true;
      fAllowMlx = CoderFileSupport.isCoderMlxEnabled();

      // Command window prompt (>>)
      fPromptArea = new MJPanel(new BorderLayout(0, 0));
      fPromptArea.setOpaque(false);
      fBusyAffordance = GuiDefaults.getBusyAffordance();
      fPromptLabel = new MJLabel(">>") {
         public Color getForeground() {
            return ColorPrefs.getTextColor();
         }

         public Font getFont() {
            return MatlabPrefWatcher.getCodeFont();
         }

         @Override
         public Dimension getPreferredSize() {
            final Dimension ps = super.getPreferredSize();
            final Dimension bps = fBusyAffordance.getComponent().getPreferredSize();
            // The prompt column is sized to the larger of the ">>" label and the busy affordance.
            // Swapping one for the other in enter/exitRunningMode then does not resize the column
            // or shift the text area.
            ps.setSize(Math.max(ps.getWidth(), bps.getWidth()),
                       Math.max(ps.getHeight(), bps.getHeight()));
            return ps;
         }
      };
      fPromptArea.add(fPromptLabel);

      // Button used to hold past commands
      fDropDownButton = new DropDownButton();
      fDropDownButton.setName("command.window.dropdown.button");
      fDropDownButton.setToolTipText(CoderResources.getString("wfa.commandWindow.tooltip"));

      // Main component wraps everything with line border
      fComponent = new MJPanel(new BorderLayout(3, 0));
      fComponent.setOpaque(false);

      // Use blocking layer to prevent user input when running
      fBlocker = new Widgets.BlockingLayerUI<JComponent>();
      fLayer = new JLayer<JComponent>(fComponent, fBlocker);

      // Create layout for inner component
      final int edge = 3;
      // Columns: 3px margin, prompt (2), gap, text (4, grows), gap, dropdown (6), spacer (7, 0px
      // until an enter button is added), enter button (8), 3px margin. Rows: 1dlu, centred
      // content, 1dlu. The cc.xy column numbers below rely on this order.
      fMainLayout = new FormLayout(
            edge+"px, p, " + edge + "dlu, fill:d:grow, " + edge + "dlu, p, 0px, p, " + edge + "px",
            "1dlu, center:p, 1dlu");
      // With visibility not honoured, hidden components keep their cell size, so hiding the prompt
      // or text pane does not shift the other columns.
      fMainLayout.setHonorsVisibility(false);
      fMainComponent = new MJPanel(fMainLayout);
      final CellConstraints cc = new CellConstraints();
      fMainComponent.setBorder(new LineBorder(new Color(180, 180, 180)));
      fMainComponent.add(fPromptArea, cc.xy(2, 2));
      fMainComponent.add(fDropDownButton, cc.xy(6, 2));
      MJUtilities.runOnEventDispatchThread(new Runnable() {
         public void run() {
            updateDropdownButton();
         }
      });
      fHistory.addChangeListener(new ChangeListener() {
         public void stateChanged(final ChangeEvent event) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
               public void run() {
                  updateDropdownButton();
               }
            });
         }
      });

      // Browse and Run buttons
      final ListEntryButton browseButton = new ListEntryButton(ListEntryButton.ButtonType.BROWSE);
      browseButton.setName("wfa.browseButton");
      browseButton.setToolTipText(CoderResources.getString("wfa.browseForScript.tooltip"));
      browseButton.addActionListener(new ActionListener() {
         public void actionPerformed(final ActionEvent event) {
            doBrowse();
         }
      });
      final ListEntryButton runButton;
      // On Mac a single utility column holds a button group spanning all three rows, with 4px/3px
      // row padding. Elsewhere browse and run get columns 3 and 5, and column 5 stays empty
      // without a run button.
      fComponent.setLayout(new FormLayout(PlatformInfo.isMacintosh() ?
                                                "fill:d:grow, "+edge+"dlu, fill:d" :
                                                "fill:d:grow, "+edge+"dlu, fill:d, "+
                                                edge+"dlu, fill:d",
                                                PlatformInfo.isMacintosh() ?
                                                "4px, fill:d, 3px" :
                                                "0px, fill:d, 0px"));
      fComponent.add(fMainComponent, cc.xy(1, 2));
      if (withRunButton) {
         runButton = new ListEntryButton(ListEntryButton.ButtonType.RUN);
         runButton.setToolTipText(CoderResources.getString("action.testbench.Run"));
         runButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
               run();
            }
         });
      } else {
         runButton = null;
      }

      // Holds only the buttons actually created, so loops over it never meet a null run button.
      fUtilityButtons = withRunButton ? new AbstractButton[] { browseButton, runButton } :
                                        new AbstractButton[] { browseButton };
      if (PlatformInfo.isMacintosh()) {
         fComponent.add(ButtonFactory.makeComponentUtilityButtonGroup(fUtilityButtons),
                        cc.xywh(3, 1, 1, 3));
      } else {
         fComponent.add(browseButton, cc.xy(3, 2));
         if (withRunButton) {
            fComponent.add(runButton, cc.xy(5, 2));
         }
      }

      /*--------------------*/
      /*      Text area     */
      /*--------------------*/

      fTextPane = new CommandWindowTextPane(this);
      fTextPane.addKeyListener(new KeyAdapter() {
         public void keyPressed(final KeyEvent event) {
            // Up opens the history menu only when history is non-empty. If a menu is already open,
            // showPopupMenu(false) closes it instead.
            if (event.getKeyCode() == KeyEvent.VK_UP && !fHistory.isEmpty()) {
               showPopupMenu(false);
            }
            else if (event.getKeyCode() == KeyEvent.VK_C && (event.getModifiersEx() & MAC_MASK) > 0 &&
                  (fTextPane.getSelectedText() == null || fTextPane.getSelectedText().isEmpty())) {
               setText("");
            }
            else if (event.getKeyCode() == KeyEvent.VK_ESCAPE) {
               hideFunctionHints();
            }
            else {
               super.keyPressed(event);
            }
         }
      });
      // Tab completion is wired in only when a proxy field is requested. The kit is registered
      // before the content type is set so that setting the type selects this kit.
      fTextPane.registerEditorKit(MLanguage.INSTANCE.getMimeType(),
                                  new CustomEditorKit(useProxyTextField ? fTextPane : null));
      fTextPane.setContentType(MLanguage.INSTANCE.getMimeType());
      fTextPane.setShowRightMargin(false, false);
      fTextPane.setContextMenuEnabled(false, true);
      fTextPane.setHighlightCaretRow(false, false);
      fTextPane.setName("command.window");
      fScrollPane = new MJScrollPane(fTextPane,
                                     ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
                                     ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      fScrollPane.setBorder(null);
      fMainComponent.add(fScrollPane, cc.xy(4, 2));
      // Any text change, typed or set, dismisses an open error popup.
      addChangeListener(new ChangeListener() {
         public void stateChanged(final ChangeEvent event) {
            closeError();
         }
      });

      /*------------------------------------*/
      /*      Reveal popup when clicked     */
      /*------------------------------------*/
      fDropDownButton.addMouseListener(new MouseAdapter() {
         public void mousePressed(final MouseEvent event) {
            showPopupMenu(false);
         }
      });

      /*-----------------------------*/
      /*      Display last command   */
      /*-----------------------------*/
      if (!fHistory.isEmpty()) {
         setText(fHistory.getLastCommand());
      }

      /*--------------------------------*/
      /*      Enter affordance button   */
      /*--------------------------------*/
      if (!withRunButton) {
         // Without a run button, the enter button is the mouse way to run.
         withEnterAffordance();
      }

      /*------------------------------------------*/
      /*      Set up font using MATLAB prefs      */
      /*------------------------------------------*/
      GuiDefaults.markAsSupportsMatlabPrefs(fMainComponent, true);
      fPromptLabel.setFont(FontPrefs.getCodeFont());

      /*------------------------------------*/
      /*      Notify when text is typed     */
      /*------------------------------------*/
      fDocumentListener = new DocumentListener() {
         public void insertUpdate(final DocumentEvent event) {
            if (!fTextPane.isUpdating()) {
               fChangeListeners.stateChanged(new ChangeEvent(CustomCommandWindow.this));
               showFunctionHints();
            }
         }

         public void removeUpdate(final DocumentEvent event) {
            if (!fTextPane.isUpdating()) {
               fChangeListeners.stateChanged(new ChangeEvent(CustomCommandWindow.this));
               showFunctionHints();
            }
         }

         public void changedUpdate(final DocumentEvent event) {
            if (!fTextPane.isUpdating()) {
               fChangeListeners.stateChanged(new ChangeEvent(CustomCommandWindow.this));
               showFunctionHints();
            }
         }
      };
      fTextPane.getDocument().addDocumentListener(fDocumentListener);

      // Without a proxy, fHiddenTextField stays null and the step listener below does nothing.
      if (useProxyTextField) {
         final ProxyTextFieldFactory factory = new ProxyTextFieldFactory(fTextPane);
         fHiddenTextField = factory.createProxyTextField();
         fHiddenTextField.setName("command.window.proxy");
      }

      /*----------------------------------------------------*/
      /*      Listen for step selections, so that command   */
      /*      window can register any hidden textfield      */
      /*      with the tab completion interface.            */
      /*----------------------------------------------------*/
      fAdvisor.getModel().addStepModelListener(new StepModelAdapter() {
         @Override
         public void stepSelected(final Step selected, final boolean refresh) {
            if (fStep.equals(selected) && fHiddenTextField != null) {
               fAdvisor.setHiddenCommandWindow(fHiddenTextField);
            }
         }
      });
   }

   /**
    * Adds the "enter" button to the UI, if it has not been added yet.
    *
    * @return This component for convenience.
    */
   public CustomCommandWindow withEnterAffordance() {
      // Repeated calls add the button only once.
      if (fEnterAffordance == null) {
         fEnterAffordance = GuiDefaults.createSymbolicEnterButton(
               fTextPane.getFont().deriveFont(Font.BOLD),
               Color.BLACK,
               new Runnable() {
                  public void run() {
                     CustomCommandWindow.this.run();
                  }
               });

         // Add the button to the component after the scroll pane. Add a bit of room
         // to create a small gap between the scroll pane and the button.
         fMainLayout.setColumnSpec(7, new ColumnSpec(Sizes.dluX(2)));
         fMainComponent.add(fEnterAffordance, new CellConstraints(8, 2));
         fMainComponent.revalidate();
         fMainComponent.repaint();
      }
      return this;
   }

   /**
    * Focuses the Command Window. See {@link #focus(boolean)}.
    */
   public void focus() {
      focus(false);
   }

   /**
    * Focuses the Command Window. If <code>force</code> is <code>true</code> focus is requested
    * directly; otherwise focus is first requested within the window. In both cases focus is
    * requested directly afterwards.
    *
    * @param force See description.
    */
   public void focus(final boolean force) {
      if (force) {
         fTextPane.requestFocus();
      }
      else {
         fTextPane.requestFocusInWindow();
      }

      // If requestFocusInWindow failed because the Workflow Advisor's top-level window
      // does not have focus, but we're inside a call originating from an event on the
      // Workflow Advisor's top-level window (such as a button click), then the button
      // is likely about to request focus for itself. This request comes _after_ the call
      // to requestFocusInWindow above, so we we must request focus _again_ to ensure
      // the button doesn't hold focus after the event has been processed.
      fTextPane.requestFocus();
   }

   /** Returns true iff this instance contains the focused component. */
   public boolean hasFocus() {
      // updateDropdownButton is scheduled from the constructor before fTextPane is assigned, so
      // this and its caller may run while the field is still null.
      return fTextPane != null && fTextPane.hasFocus();
   }

   /**
    * Updates the state of the drop-down button (e.g. enables it if command window results exist)
    * and sets the text when the {@link CommandHistoryModel} changes.
    */
   private void updateDropdownButton() {

      // If user is not focused on text pane, assume they have not done anything since the
      // last command history change and do not re-load last active command.
      // A subclass may customize this behavior if they aren't aware of any other user actions
      // that would invalidate this assumption; see {@link #isRespondToCommandHistoryUpdate()}
      if (isRespondToCommandHistoryUpdate() && !fHistory.isEmpty() && fTextPane != null) {
         setText(fHistory.getLastCommand());
      }

      fDropDownButton.setEnabled(!fHistory.isEmpty());
   }

   /**
    * Returns true iff this component should respond to updates in the
    * {@link CommandHistoryModel}. By default, this method returns <code>false</code>
    * when this component has focus, and <code>true</code> when this component does not
    * have focus. Subclasses may override this method to define alternative behavior.
    *
    * @return See description
    */
   protected boolean isRespondToCommandHistoryUpdate() {
      return !hasFocus();
   }

   /**
    * Uses the look-and-feel caret width, or 1 when the key is absent or not a number.
    */
   private static int determineCaretWidth() {
      final Object widthObj = UIManager.get("Caret.width");
      if (widthObj != null && widthObj instanceof Number) {
         return ((Number) widthObj).intValue();
      }
      else {
         return 1;
      }
   }

   /**
    * Enables or disables the command window. The UI is visually transformed when the component
    * is disabled so that it appears washed out/lighter.
    *
    * @param enable If true, then show the command window as enabled; otherwise display it in a
    *               disabled state.
    */
   public void setEnabled(final boolean enable) {
      // Separate from the running state; fIdle is not changed here.
      fTextPane.setEnabled(enable);
      fDropDownButton.setEnabled(enable);

      // Change appearance by sending input to the blocking layer UI
      fBlocker.setBlocking(!enable);

      // Toggle utility button appearance
      for (final AbstractButton button : fUtilityButtons) {
         button.setEnabled(enable);
      }

      // Toggle enter affordance, if present
      if (fEnterAffordance != null) {
         fEnterAffordance.setEnabled(enable);
      }
   }

   /**
    * Returns <code>true</code> when the command window is not busy executing a snippet
    * (i.e. the user is allowed to run snippets if they wish).
    *
    * @return See description.
    */
   public boolean isIdle() {
      return fIdle;
   }

   /**
    * Returns true if this Command Window requests focus automatically when a snippet
    * finishes executing.
    *
    * @return True if the Command Window should receive focus when a snippet has finished
    * executing.
    */
   public boolean isFocusOnFinish() {
      return fFocusOnFinish;
   }

   /**
    * Sets whether this Command Window receives focus automatically when a snippet finishes
    * execution.
    *
    * @param focusOnFinish True if the Command Window should receive focus when a snippet
    *                      has finished executing.
    */
   public void setFocusOnFinish(final boolean focusOnFinish) {
      fFocusOnFinish = focusOnFinish;
   }

   /*------------------------*/
   /*      Public methods    */
   /*------------------------*/

   /**
    * Enables or disables the displayed busy affordance when the window enters a running state.
    * If set to false then the command window will not be locked when it's running.
    *
    * @param use Whether or not to display the busy affordance when running.
    */
   public void setUseBusyAffordance(final boolean use) {
      fUseBusyAffordance = use;
   }

   /**
    * Sets the text of the main command area of the command window.
    *
    * @param text The text to use in the command area.
    */
   public void setText(final String text) {
      fTextPane.setText(text);
   }

   /**
    * Returns the plain text contents of the command entry area of this
    * component. The title label and any other visible non-entry-area
    * components are not included in the returned string.
    *
    * @return The contents of the command window entry area.
    */
   public String getText() {
      return fTextPane.getText();
   }

   /**
    * Adds a listener to be notified when the contents of the command entry
    * area change.
    *
    * @param listener The listener that will be called when internal state changes.
    */
   public void addChangeListener(final ChangeListener listener) {
      fChangeListeners.addChangeListener(listener);
   }

   /**
    * Removes the specified change listener.
    *
    * @param listener The listener to be removed from this object's list.
    */
   public void removeChangeListener(final ChangeListener listener) {
      fChangeListeners.removeChangeListener(listener);
   }

   /**
    * Returns the mains command window GUI component.
    *
    * @return The main component.
    */
   public JComponent getComponent() {
      // The layer is the outermost component, so it must be the one added to containers for input
      // blocking to cover the window.
      return fLayer;
   }

   /**
    * Activates the command window so that it visually appears as an enabled component.
    */
   public void activate() {
      fTextPane.setVisible(true);
      fTextPane.requestFocus();
      fPromptArea.setVisible(true);
   }

   /**
    * Disposes of the UI component.
    */
   public void dispose() {
      // Detaching the document listener first stops the following teardown from opening hints.
      // After cleanup, setText no longer notifies change listeners.
      fTextPane.getDocument().removeDocumentListener(fDocumentListener);
      fTextPane.cleanup();
      fMainComponent.removeAll();
   }

   /**
    * If the command text is not empty, then commits current contents as a command
    * and executes it. Does nothing otherwise.
    */
   public void run() {
      // enterRunningMode comes first so the window is already non-idle when the subclass starts.
      // If the subclass never invokes the callback, fIdle stays false and, with the busy
      // affordance in use, the window stays disabled.
      if (canRun()) {
         enterRunningMode();
         run(fTextPane.getText().trim(), new Runnable() {
            public void run() {
               exitRunningMode();
            }
         });
      }
   }

   /**
    * Whitespace-only text never runs; run passes the trimmed text.
    */
   protected boolean canRun() {
      return !fTextPane.getText().trim().isEmpty();
   }

   /**
    * Runs the specified snippet of MATLAB code. The implementation should invoke the
    * finished callback once the snippet is no longer active.
    *
    * @param commandText The MATLAB code to run.
    * @param onFinished The callback to invoke once running is finished.
    */
   protected abstract void run(final String commandText, final Runnable onFinished);

   /**
    * Prepares the command window UI for executing code. It locks the UI if the flag to do
    * so has been set, disables user interaction with the window, enables the busy affordance,
    * and notifies any listeners of the state change.
    */
   private void enterRunningMode() {
      // Set on the calling thread at once; the field is volatile so isIdle is current from any
      // thread. Observer notification and UI changes follow later on the EDT, so isIdle can read
      // false before observers hear of it.
      fIdle = false;
      MJUtilities.runOnEventDispatchThread(new Runnable() {
         public void run() {
            fireIdleStateChanged(false);
            // Without the busy affordance only the idle flag and observers change; the window
            // stays enabled. The flag is read again on exit, so changing it while a snippet runs
            // leaves the enter and exit steps unmatched.
            if (fUseBusyAffordance) {
               fBusyAffordance.start();
               setEnabled(false);
               // After removeAll/add, revalidate and repaint are needed for the new prompt content
               // to be laid out and drawn.
               fPromptArea.removeAll();
               fPromptArea.add(fBusyAffordance.getComponent());
               fPromptArea.revalidate();
               fPromptArea.repaint();
            }
         }
      });
   }

   /**
    * Returns the command window to a non-running state.
    */
   private void exitRunningMode() {
      fIdle = true;
      MJUtilities.runOnEventDispatchThread(new Runnable() {
         public void run() {
            fireIdleStateChanged(true);
            if (fUseBusyAffordance) {
               fBusyAffordance.stop();
               setEnabled(true);
               fPromptArea.removeAll();
               fPromptArea.add(fPromptLabel);
               fPromptArea.revalidate();
               fPromptArea.repaint();
               if (isFocusOnFinish()) {
                  fTextPane.requestFocus();
               }

               // revalidate and repaint drop down button
               fDropDownButton.revalidate();
               fDropDownButton.repaint();
            }
         }
      });
   }

   private void fireIdleStateChanged(final boolean idle) {
      // Iterates over a copy so an observer can add or remove observers during notification
      // without a ConcurrentModificationException.
      for (final ParameterRunnable<Boolean> r : new LinkedList<ParameterRunnable<Boolean>>(fIdleObservers)) {
         r.run(idle);
      }
   }

   /**
    * Adds a listener to be informed whenever the {@link #isIdle()} state changes.
    *
    * @param r The listener to add, notified on the EDT.
    */
   public void addIdleStateObserver(final ParameterRunnable<Boolean> r) {
      fIdleObservers.add(r);
   }

   /**
    * Removes a listener registered to receive notifications when the
    * {@link #isIdle} state changes.
    *
    * @param r The listener to remove.
    */
   public void removeIdleStateObserver(final ParameterRunnable<Boolean> r) {
      fIdleObservers.remove(r);
   }

   /*---------------------*/
   /*      Error popup    */
   /*---------------------*/

   /**
    * Dismisses any currently displayed error popup.
    *
    * @return true if there was an error popup open, false otherwise.
    */
   public boolean closeError() {
      if (fErrorPopup != null) {
         fErrorPopup.close();
         fErrorPopup = null;
         return true;
      }
      return false;
   }

   /**
    * Displays an error popup with the specified text.
    *
    * @param errorText The text to display in the popup.
    */
   public void showError(final String errorText) {

      // Delete failed command from history
      final List<String> commands = fHistory.getCommands();
      // Only the first entry returned by getCommands is removed; nothing is deleted when the
      // history is empty.
      if (!commands.isEmpty()) {
         fHistory.delete(commands.iterator().next());
      }
      // Closing first keeps at most one popup tracked in fErrorPopup.
      closeError();

      // Links are stripped from the text, though a hyperlink handler is still set. The close
      // policy is explicit; the change listener added in the constructor closes the popup on any
      // text change.
      fErrorPopup = new HintPopupFrame(
            SwingUtilities.windowForComponent(getComponent()),
            getComponent(),
            StringUtils.stripLinks(errorText),
            BuildErrorSeverity.ERROR.getIcon(),
            false,
            false,
            HintPopupFrame.ClosePolicy.EXPLICIT,
            new ReturnRunnable<Point>() {
               // Recomputed on each call: the bottom-centre of the component in screen
               // coordinates. A 300x24 component anchors at (150, 24) before conversion.
               public Point run() {
                  final Point pos = new Point(getComponent().getWidth() / 2, getComponent().getHeight());
                  SwingUtilities.convertPointToScreen(pos, getComponent());
                  return pos;
               }
            });
      fErrorPopup.setHyperlinkHandler(new MatlabHyperlinkHandler());
   }

   /**
    * Displays the relevant function hints for the text in the current text area.
    */
   public void showFunctionHints() {
      com.mathworks.mde.functionhints.FunctionHints.openFunctionHints(
            fTextPane,                   // Component
            getText());                  // Command to display
   }

   /**
    * Returns a value indicating whether loading MLX files is allowed.
    *
    * @return See description.
    */
   public boolean isAllowMlx() {
      return fAllowMlx;
   }

   /**
    * Sets the value indicating whether loading MLX files is allowed.
    *
    * @param allow See description.
    */
   public void setAllowMlx(final boolean allow) {
      fAllowMlx = allow;
   }

   /*----------------------------------*/
   /*      Contained classes and       */
   /*      auxiliary methods follow    */
   /*----------------------------------*/

   /**
    * Hides the currently open function hint if one is showing.
    */
   public static void hideFunctionHints() {
      com.mathworks.mde.functionhints.FunctionHints.hidePopup();
   }

   /** The dropdown button for displaying recent command history. */
   private class DropDownButton extends MJButton {

      DropDownButton() {
         setBorder(null);
      }

      @Override
      public void paintComponent(final Graphics graphics) {
         // When disabled nothing is painted, not even the background.
         if (!isEnabled()) {
            return;
         }
         // Drawing on a copy keeps the antialiasing hint and colour from leaking into other
         // painting.
         final Graphics2D g2 = (Graphics2D) graphics.create();
         g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                             RenderingHints.VALUE_ANTIALIAS_ON);
         g2.setColor(fMainComponent.getBackground());
         g2.fillRect(0, 0, getWidth(), getHeight());

         // An enabled button with empty history, as after exitRunningMode re-enables it, shows
         // only background.
         if (fHistory.isEmpty()) {
            return;
         }
         final GeneralPath openPath = new GeneralPath();
         // Downward triangle: top edge at centreY - H/2 and apex at centreY + H/2, using integer
         // division. For an 18x9 button with ARROW_WIDTH 9 and ARROW_HEIGHT 6 the corners are
         // (5,1), (13,1) and apex (9,7).
         openPath.append(new Line2D.Double(getWidth() / 2 - ARROW_WIDTH / 2, getHeight() / 2 - ARROW_HEIGHT / 2,
                                           getWidth() / 2 + ARROW_WIDTH / 2, getHeight() / 2 - ARROW_HEIGHT / 2), true);
         openPath.append(new Line2D.Double(getWidth() / 2 + ARROW_WIDTH / 2, getHeight() / 2 - ARROW_HEIGHT / 2,
                                           getWidth() / 2, getHeight() / 2 + ARROW_HEIGHT / 2), true);
         openPath.append(new Line2D.Double(getWidth() / 2, getHeight() / 2 + ARROW_HEIGHT / 2,
                                           getWidth() / 2 - ARROW_WIDTH / 2, getHeight() / 2 - ARROW_HEIGHT / 2), true);
         g2.setColor(!isEnabled() ? GuiDefaults.brightenOrDarken(ColorPrefs.getTextColor(), 0.3f) : ColorPrefs.getTextColor());
         g2.fill(openPath);
         g2.draw(openPath);
         g2.dispose();
      }

      @Override
      public Dimension getPreferredSize() {
         // Twice the arrow width by one and a half times its height; 18x9 for 9 and 6.
         return new Dimension(ARROW_WIDTH * 2, (int) (ARROW_HEIGHT * 1.5));
      }
   }

   private static final int ARROW_WIDTH = GuiUtils.scaleForDPI(9);
   private static final int ARROW_HEIGHT = GuiUtils.scaleForDPI(6);
   private static final int MAC_MASK = 128;

   /**
    * Returns the index of the command in <code>commands</code> that is currently hovered over.
    * If none are, returns -1.
    */
   private static int getHoveredIndex(final List<? extends JMenuItem> commands) {
      // A path of exactly two elements means the popup and one of its items are selected; any
      // other path, or an item not in the list, gives -1.
      final MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
      if (path != null && path.length == 2) {
         return commands.indexOf(path[1]);
      }
      return -1;
   }

   /**
    * Displays the popup menu listing recent commands.
    *
    * @param keyboard Whether the user requested that we display the menu via a keyboard shortcut.
    */
   private void showPopupMenu(final boolean keyboard) {
      // If a popup menu is already active, deactivate it
      if (fCurrentPopup != null) {
         fCurrentPopup.setVisible(false);
         fCurrentPopup.dispose();
         fCurrentPopup = null;
         if (!keyboard) {
            return;
         }
      }

      // Listing each command
      final List<MJMenuItem> commands = new ArrayList<MJMenuItem>();

      // Menu to display
      final MJPopupMenu menu = new MJPopupMenu() {
         @Override
         public Dimension getPreferredSize() {
            final Dimension dim = super.getPreferredSize();
            // Width spans the text pane, 3 pixels and the dropdown button; height is the menu's
            // own.
            return new Dimension(fTextPane.getWidth() + 3 +
                                 fDropDownButton.getWidth(), dim.height);
         }
      };
      menu.setName("command.window.testBenches.menu");
      fCurrentPopup = menu;

      // Function for deleting a rogue command
      final ParameterRunnable<Integer> remover = new ParameterRunnable<Integer>() {
         public void run(final Integer index) {
            if (index < 0 || index > commands.size()) {
               return;
            }

            // From history model
            final String command = commands.get(index).getText();
            fHistory.delete(command);

            // From menu
            commands.remove((int) index);
            menu.setVisible(false);
            menu.dispose();
            if (fCurrentPopup == menu) {
               fCurrentPopup = null;
            }

            // Reload
            if (!commands.isEmpty()) {
               showPopupMenu(keyboard);
            }
            // Repaint the dropdown button because there is nothing to display
            else {
               fDropDownButton.revalidate();
               fDropDownButton.repaint();
            }
         }
      };

      // Catching delete key
      final KeyEventDispatcher deleteHandler = new KeyEventDispatcher() {
         // Installed globally only while the menu is visible. Returning true stops the delete key
         // press from reaching any other component.
         public boolean dispatchKeyEvent(final KeyEvent err) {
            if (err.getID() == KeyEvent.KEY_PRESSED && err.getKeyChar() == '\u007f') {
               remover.run(getHoveredIndex(commands));
               return true;
            }
            return false;
         }
      };

      // Adding historical items
      {
         int index = 0;
         for (final String snippet : fHistory.getCommands()) {
            final MJMenuItem item = new MJMenuItem(snippet);

            // Per-item flag set by a right-click, so the deletion is not followed by loading that
            // snippet into the pane if the item also fires its action. The flag is reset after
            // every action.
            final Holder<Boolean> ignoreNext = new Holder<Boolean>(false);
            item.addActionListener(new ActionListener() {
               public void actionPerformed(final ActionEvent actionEvent) {
                  if (fCurrentPopup == menu) {
                     fCurrentPopup = null;
                  }
                  if (!ignoreNext.get()) {
                     setText(snippet);
                     fTextPane.requestFocus();
                  }
                  ignoreNext.set(false);
               }
            });
            // Index in the order returned by getCommands, captured before any reversal below.
            final int thisIndex = index++;
            item.addMouseListener(new MouseAdapter() {
               @Override
               public void mouseClicked(final MouseEvent mouseEvent) {
                  if (SwingUtilities.isRightMouseButton(mouseEvent)) {
                     ignoreNext.set(true);
                     remover.run(thisIndex);
                  }
               }
            });
            commands.add(item);
         }
      }
      if (commands.isEmpty()) {
         return;
      }
      // Reverse the order for the keyboard case
      if (keyboard) {
         Collections.reverse(commands);
      }

      // Installing items
      for (final MJMenuItem item : commands) {
         menu.add(item);
      }

      // Install deletion handler
      KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(deleteHandler);
      menu.addPopupMenuListener(new PopupMenuListener() {
         public void popupMenuWillBecomeVisible(final PopupMenuEvent popupMenuEvent) {
         }

         public void popupMenuWillBecomeInvisible(final PopupMenuEvent popupMenuEvent) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(deleteHandler);
         }

         public void popupMenuCanceled(final PopupMenuEvent popupMenuEvent) {
            popupMenuWillBecomeInvisible(popupMenuEvent);
         }
      });

      // Hovering last entry
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            MenuSelectionManager.defaultManager().setSelectedPath(
                  new MenuElement[] { menu, commands.get(commands.size() - 1) });
         }
      });

      // Displaying the menu
      if (keyboard) {
         // Keyboard mode opens the menu above the pane, mouse mode below it.
         menu.show(fTextPane, 0, -menu.getPreferredSize().height);
      }
      else {
         menu.show(fTextPane, 0, fTextPane.getHeight());
      }
   }

   /**
    * Displays a file chooser to allow the user to select a MATLAB code file whose
    * name is put into the command area.
    */
   private void doBrowse() {
      CoderFileChooser.selectSingleFile(new CoderFileChooser.FileChooserClient() {
         @Override
         public void runWithFileChooser(final MJFileChooserPerPlatform chooser) {
            // MLX files are offered only when allowed; otherwise the M-file filter is used.
            chooser.addChoosableFileFilter(isAllowMlx() ?
                                           MatlabProductFileExtensionFilter.getMatlabCodeFileFilter() :
                                           MatlabProductFileExtensionFilter.getMFileFilter());
            chooser.showOpenDialog(fTextPane);
         }

         protected void fileSelected(@NotNull final File file) {
            // Only the file name before the dot is entered, e.g. a chosen "foo.m" gives "foo".
            setText(new FileLocation(file).getNameBeforeDot());
            fTextPane.requestFocus();
         }
      });
   }

   /**
    * Holds the pane weakly so the completion hook does not keep a disposed pane alive.
    */
   public static class CommandWindowTabCompletion implements TabCompletionInterface {

      private final WeakReference<SyntaxTextPane> fTextPane;

      CommandWindowTabCompletion(final SyntaxTextPane textPane) {
         fTextPane = new WeakReference<SyntaxTextPane>(textPane);
      }

      /**
       * Completion considers the text from offset 0.
       */
      public int getTabCompletionStartOffset() {
         return 0;
      }

      public boolean isComposing() {
         final SyntaxTextPane pane = fTextPane.get();
         // Reports false once the pane has been collected.
         return pane != null && pane.isComposing();
      }

      public JScrollPane getScrollPane() {
         return null;
      }

      public void processKey(final KeyEvent e) {
         // Tab completion reaches the text through the advisor's static hidden command window
         // rather than the pane it was built with. The registered component must therefore
         // implement ParameterRunnable<KeyEvent>; only ProxyTextField here does.
         final ParameterRunnable<KeyEvent> keyProcessor =
               (ParameterRunnable<KeyEvent>) WorkflowAdvisor.getHiddenCommandWindow();
         keyProcessor.run(e);
      }

      public JTextComponent getComponent() {
         return WorkflowAdvisor.getHiddenCommandWindow();
      }

      public boolean isTabCompletionEnabled() {
         return true;
      }

      public ActionListener getDefaultInsertTabAction() {
         return null;
      }

      public void tabCompletionStarted() {
      }

      public Context getKeybindingContext() {
         return MatlabKeyBindings.getManager().getContext("CommandWindow");
      }

   }

   private static class CommandWindowTextPane extends SyntaxTextPane {
      private CustomCommandWindow fOwner;
      private boolean fUpdating;

      CommandWindowTextPane(@NotNull final CustomCommandWindow commandWindow) {
         fOwner = commandWindow;
      }

      public boolean isUpdating() {
         return fUpdating;
      }

      /**
       * In addition to calling super, updates multicast change listeners registered against
       * the parent command window.
       *
       * {@inheritDoc}
       */
      @Override
      public void setText(final String str) {
         // The flag makes the document listener ignore the remove and insert events that the
         // replacement fires, so a programmatic set never opens function hints. Listeners are then
         // notified exactly once, even when the text is unchanged.
         fUpdating = true;
         super.setText(str);
         fUpdating = false;
         if (fOwner != null) {
            fOwner.fChangeListeners.stateChanged(new ChangeEvent(fOwner));
         }
      }

      /**
       * In addition to calling super, handles defines additional "run" and "showhelp"
       * actions and handles their key bindings.
       *
       * {@inheritDoc}
       */
      @Override
      protected void processKeyEvent(final KeyEvent e) {
         // After cleanup the owner is null and every key event is dropped, including ones that
         // would otherwise reach super.
         if (fOwner != null) {
            if (e.getID() == KeyEvent.KEY_PRESSED) {
               boolean consume = true;
               // Enter is always consumed and never inserts a line break; it runs the current
               // text. Only KEY_PRESSED events are intercepted.
               if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                  // Hide function hints popup to avoid covering the execution feedback.
                  CustomCommandWindow.hideFunctionHints();
                  fOwner.run();
               }
               else if (e.getKeyCode() == KeyEvent.VK_F1 && e.isControlDown()) {
                  fOwner.showFunctionHints();
               }
               else {
                  consume = false;
               }

               if (consume) {
                  e.consume();
                  return;
               }
            }
            super.processKeyEvent(e);
         }
      }

      /**
       * Overridden to make the preferred scrollable viewport size a function of the
       * preferred height as well.
       *
       * {@inheritDoc}
       */
      @Override
      public Dimension getPreferredScrollableViewportSize() {
         final Dimension supSize = super.getPreferredScrollableViewportSize();
         final Insets insets = getInsets();
         // Height is capped at one line plus insets. With both scrollbars off, the pane shows a
         // single line whatever its content.
         supSize.height = Math.min(supSize.height,
                                   getLineHeight() + insets.top + insets.bottom);

         return supSize;
      }

      @Override
      public void replaceSelection(final String str) {
         // When pasting a multi-line command, cut everything after the first line
         final Matcher matcher = FIRST_LINE_EXTRACTOR.matcher(str.trim());
         super.replaceSelection(matcher.find() ? matcher.group() : str);
      }

      /**
       * Removes every key listener, including the one added in the constructor.
       */
      @Override
      public void cleanup() {
         super.cleanup();
         fOwner = null;
         final KeyListener[] listeners = getKeyListeners();
         for (final KeyListener listener : listeners) {
            removeKeyListener(listener);
         }
      }
   }

   private static class CustomEditorKit extends MKit {
      private final CommandWindowTabCompletion fTabCompletion;

      private CustomEditorKit(@Nullable final SyntaxTextPane textPane) {
         fTabCompletion = textPane != null ? new CommandWindowTabCompletion(textPane) : null;
      }

      @Override
      public String getContentType() {
         return MLanguage.INSTANCE.getMimeType();
      }

      @Override
      protected Action[] createActions() {
         final Action[] actions = super.createActions();
         // augmentList lets the tab completion action replace any inherited action of the same
         // name. Without a proxy field the kit keeps the default actions.
         return fTabCompletion != null ?
                TextAction.augmentList(actions, new Action[] { new TabCompletionAction(fTabCompletion) }) :
                actions;
      }
   }

   /**
    * ProxyTextFieldFactory generates hidden text fields whose behavior
    * mirrors the input of a visible text pane. The text field is always
    * dispatched to the delegate pane.
    */
   private static class ProxyTextFieldFactory {
      private final CommandWindowTextPane fRealTextPane;

      ProxyTextFieldFactory(final CommandWindowTextPane textPane) {
         fRealTextPane = textPane;
      }

      JTextField createProxyTextField() {
         return new ProxyTextField();
      }

      /**
       * Hidden field that answers geometry, caret, text, document and focus queries with the
       * visible pane's values, so code that only sees this field positions and completes against
       * the real pane.
       */
      private class ProxyTextField extends JTextField implements ParameterRunnable<KeyEvent> {

         @Override
         public int getX() {
            final Point p = new Point();
            // Converts the real pane's origin into this field's parent coordinates, so the
            // reported X matches where the pane is drawn.
            return SwingUtilities.convertPoint(fRealTextPane, p, getParent()).x;
         }

         @Override
         public int getY() {
            final Point p = new Point();
            return SwingUtilities.convertPoint(fRealTextPane, p, getParent()).y;
         }

         @Override
         public Rectangle getBounds() {
            return fRealTextPane.getBounds();
         }

         @Override
         public Caret getCaret() {
            return fRealTextPane.getCaret();
         }

         @Override
         public int getCaretPosition() {
            return fRealTextPane.getCaretPosition();
         }

         @Override
         public String getText() {
            return fRealTextPane.getText();
         }

         @Override
         public Document getDocument() {
            return fRealTextPane.getDocument();
         }

         @Override
         public String getText(final int offs, final int len) throws BadLocationException {
            return fRealTextPane.getText(offs, len);
         }

         @Override
         public void setText(final String t) {
            fRealTextPane.setText(t);
         }

         @Override
         public String getSelectedText() {
            return fRealTextPane.getSelectedText();
         }

         @Override
         public Rectangle modelToView(final int pos) throws BadLocationException {
            return fRealTextPane.modelToView(pos);
         }

         @Override
         public void requestFocus() {
            fRealTextPane.requestFocus();
         }

         @Override
         public boolean requestFocusInWindow() {
            return fRealTextPane.requestFocusInWindow();
         }

         @Override
         public boolean requestFocus(final boolean temporary) {
            return fRealTextPane.requestFocus(temporary);
         }

         @Override
         public boolean isFocusOwner() {
            return fRealTextPane.isFocusOwner();
         }

         @Override
         public boolean hasFocus() {
            return fRealTextPane.hasFocus();
         }

         @Override
         public boolean isFocusable() {
            // Always focusable even though the field is never shown, since focus calls are
            // forwarded to the real pane.
            return true;
         }

         @Override
         public void addCaretListener(final CaretListener listener) {
            fRealTextPane.addCaretListener(listener);
         }

         @Override
         public void removeCaretListener(final CaretListener listener) {
            fRealTextPane.removeCaretListener(listener);
         }

         @Override
         public synchronized void addComponentListener(final ComponentListener listener) {
            fRealTextPane.addComponentListener(listener);
         }

         @Override
         public synchronized void removeComponentListener(final ComponentListener listener) {
            fRealTextPane.removeComponentListener(listener);
         }

         /**
          * Listeners added through the proxy are actually attached to the real pane, so they must
          * also be removed through the proxy or the pane.
          */
         @Override
         public synchronized void addKeyListener(final KeyListener listener) {
            fRealTextPane.addKeyListener(listener);
         }

         @Override
         public synchronized void removeKeyListener(final KeyListener listener) {
            fRealTextPane.removeKeyListener(listener);
         }

         @Override
         protected void processKeyEvent(final KeyEvent keyEvent) {
            // Key events go through the pane's own processKeyEvent, so Enter and Ctrl+F1 keep
            // their run and hint handling.
            fRealTextPane.processKeyEvent(keyEvent);
         }

         @Override
         public void run(final KeyEvent keyEvent) {
            // Entry point used by CommandWindowTabCompletion.processKey.
            processKeyEvent(keyEvent);
         }
      }
   }
}
