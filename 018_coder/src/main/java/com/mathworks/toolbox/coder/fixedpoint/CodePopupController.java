/*
 * Decides which hover popup to show for the code under the mouse in an editor text pane: a
 * build-error hint, a variable or expression info popup, or a specialization hint. Mouse, focus
 * and popup-visibility events all call updatePopup. It maps the pointer to a position in the
 * original text, checks for build errors first, then looks at the parse tree node, and passes the
 * resulting PopupContext to setTrigger. setTrigger waits with a one-shot timer before making that
 * context the shown popup and notifying observers, while document edits move the shown popup's
 * anchor. A pane must be attached with setSyntaxTextPane and a function-bearing load context set
 * before any popup appears, and dispose detaches everything.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.mlwidgets.MatlabHyperlinkHandler;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.app.HintPopupFrame;
import com.mathworks.toolbox.coder.app.StaleTextMapper;
import com.mathworks.toolbox.coder.app.ide.EditorLoadContext;
import com.mathworks.toolbox.coder.app.ide.EditorView;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.DefaultVariable;
import com.mathworks.toolbox.coder.model.Expression;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.FunctionScopedKey;
import com.mathworks.toolbox.coder.model.FunctionUtils;
import com.mathworks.toolbox.coder.model.Interval;
import com.mathworks.toolbox.coder.model.UnifiedModel;
import com.mathworks.toolbox.coder.model.Variable;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.util.Predicate;
import com.mathworks.util.ReturnRunnable;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.MWToolTipSupport;
import com.mathworks.widgets.text.STPBaseInterface;
import com.mathworks.widgets.text.mcode.MTree;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import org.jetbrains.annotations.Nullable;
import org.netbeans.editor.ext.ExtUtilities;

@Deprecated
public final class CodePopupController
{
    /**
     * Period in milliseconds of fTimer, whose ticks call updatePopup.
     */
    public static final int SCAN_PERIOD = 600;
    /**
     * Milliseconds a new trigger must stay unchanged before setTrigger's one-shot timer shows it;
     * a different trigger arriving within this time replaces the timer and restarts the wait.
     */
    public static final int TRIGGER_DELAY = 650;

    /**
     * Editor view used for position and point conversion and build-error lookup, and as the source
     * of the text pane and text mapper.
     */
    private final EditorView fCodePane;
    private final Timer fTimer;
    /**
     * Cache of the model's functions in the editor's current file, keyed by name.
     * getFunctions(false) fills it lazily and setEditorLoadContext clears it, because its contents
     * depend on the load context's file.
     */
    private final Map<String, Function> fFunctions;
    private final UnifiedModel fModel;
    private final MouseAdapter fMouseAdapter;
    private final DocumentListener fDocumentListener;
    private final FocusListener fFocusListener;
    /**
     * Kept in a field so dispose can unregister the same instance from the info popup.
     */
    private final CodePopupFrame.CodePopupFrameListener fPopupFrameListener;
    /**
     * Translates between positions in the edited text and positions in the original text, which
     * the parse tree, the model's expressions and the build errors use.
     */
    private final StaleTextMapper fTextMapper;
    private final Collection<PopupControllerObserver> fObservers;
    /**
     * Pane that carries this controller's listeners; while it is null, updatePopup does nothing.
     */
    private SyntaxTextPane fTextPane = null;
    private EditorLoadContext fEditorContext;
    private CodePopupFrame fInfoPopup;
    /**
     * Error and specialization hint frames are created by their trigger's run and set back to null
     * by its close.
     */
    private HintPopupFrame fErrorPopup;
    private HintPopupFrame fSpecializationPopup;
    /**
     * Candidate popup most recently accepted by setTrigger; when the trigger timer fires, it
     * becomes fPopup.
     */
    private PopupContext fTrigger;
    /**
     * Popup currently shown, or null; document edits move its anchor and closeActivePopup closes
     * it.
     */
    private PopupContext fPopup;
    /**
     * One-shot timer for the pending trigger; setTrigger stops it and replaces it whenever the
     * trigger changes.
     */
    private Timer fTriggerTimer;
    //Set only by unit testing to fake coordinate at which to display popup.
    private Point fForcedPoint;
    /**
     * Set by dispose so that setTrigger and any trigger timer still pending do nothing afterwards.
     */
    private boolean fDisposed;

    /**
     * Builds the listeners but attaches only the popup-frame listener; mouse, focus and document
     * listeners go on a pane only in setSyntaxTextPane.
     */
    public CodePopupController(final CodePopupFrame infoPopup, EditorView codePane, UnifiedModel model)
    {
        fCodePane = codePane;
        fFunctions = new HashMap<String, Function>();
        fTextMapper = codePane.getTextMapper();
        fObservers = new LinkedList<PopupControllerObserver>();

        fInfoPopup = infoPopup;
        fModel = model;

        // When the info popup hides, the pointer is re-evaluated so another popup can be chosen
        // for what is under it now.
        fPopupFrameListener = new CodePopupFrame.CodePopupFrameListener()
        {
            public void popupVisibilityChanged(boolean visible, boolean wasVisible)
            {
                if(!visible)
                {
                    updatePopup();
                }
            }
        };
        fInfoPopup.addCodePopupFrameListener(fPopupFrameListener);

        fTimer = new Timer(SCAN_PERIOD, new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                updatePopup();
            }
        });

        fMouseAdapter = new MouseAdapter()
        {
            // Every pointer move re-evaluates the hover target; setTrigger's delay keeps quick
            // moves from opening popups.
            public void mouseMoved(MouseEvent e)
            {
                updatePopup();
            }

            @Override
            public void mouseExited(MouseEvent e)
            {
                updatePopup();
            }
        };

        fFocusListener = new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent focusEvent)
            {
                updatePopup();
            }
        };

        fDocumentListener = createDocumentListener();
    }
    
    /**
     * Convenience constructor that creates its own info popup frame in the given window.
     */
    public CodePopupController(final Window window, final EditorView editorView,
                               final UnifiedModel model,
                               final CodePopupFrame.CodePopupContentView contentView)
    {
        this(new CodePopupFrame(window, contentView), editorView, model);
    }

    public void addPopupControllerObserver(PopupControllerObserver observer)
    {
        fObservers.add(observer);
    }

    /**
     * Moves all listeners from the old pane to the new one, so one pane at a time receives events;
     * passing null only detaches. The assertion requires the event dispatch thread.
     */
    public void setSyntaxTextPane(SyntaxTextPane textPane)
    {
        assert MJUtilities.isEventDispatchThread();

        if(fTextPane != null)
        {
            fTextPane.removeMouseMotionListener(fMouseAdapter);
            fTextPane.removeMouseListener(fMouseAdapter);
            fTextPane.getDocument().removeDocumentListener(fDocumentListener);
            fTextPane.removeFocusListener(fFocusListener);
        }

        fTextPane = textPane;

        if(fTextPane != null)
        {
            fTextPane.addMouseMotionListener(fMouseAdapter);
            fTextPane.addMouseListener(fMouseAdapter);
            fTextPane.getDocument().addDocumentListener(fDocumentListener);
            fTextPane.addFocusListener(fFocusListener);

            // Unregisters the editor's own tooltip mouse listeners on this pane, so only this
            // controller reacts to hovering.
            MWToolTipSupport tooltip =
                (MWToolTipSupport) ExtUtilities.getExtEditorUI(fTextPane).
                    getToolTipSupport();
            if(tooltip != null)
            {
                tooltip.unregisterMouseListeners(fTextPane);
            }
        }
    }

    public void takeCodeStateSnapshot()
    {
        //Do nothing for now.
    }

    /**
     * fDisposed is set first so a trigger timer that fires later does nothing; the active popup is
     * then closed, which notifies observers with null, and the pane listeners are removed.
     */
    public void dispose()
    {
        fDisposed = true;
        fTimer.stop();
        closeActivePopup(null);
        setSyntaxTextPane(null);
        fInfoPopup.removeCodePopupFrameListener(fPopupFrameListener);
    }

    /**
     * A new context can refer to another file, so the cached function map and any popup or pending
     * trigger from the old context are discarded.
     */
    public void setEditorLoadContext(@Nullable final EditorLoadContext editorLoadContext)
    {
        fEditorContext = editorLoadContext;
        fFunctions.clear();
        closeActivePopup(null);
        fTrigger = null;
    }

    private DocumentListener createDocumentListener()
    {
        return new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e)
            {
                performUpdate(e);
            }

            public void removeUpdate(DocumentEvent e)
            {
                performUpdate(e);
            }

            public void changedUpdate(DocumentEvent e)
            {
                performUpdate(e);
            }

            private void performUpdate(DocumentEvent e)
            {
                updatePopupPosition(e);
            }
        };
    }

    /**
     * Builds a popup context for a variable or expression key; the function field is null.
     */
    private CodePopupFrame.CodePopupContext createPopupContext(final FunctionScopedKey<?> key,
                                                               final int x, final int y,
                                                               final PopupContext popupContext)
    {
        return createPopupContext(key, null, x, y, popupContext);
    }

    /**
     * Builds a popup context for a function; the key is null.
     */
    private CodePopupFrame.CodePopupContext createPopupContext(final Function fn,
                                                               final int x, final int y,
                                                               final PopupContext popupContext)
    {
        return createPopupContext(null, fn, x, y, popupContext);
    }

    /**
     * The frame receives a filter that accepts a point only when it maps to a document position
     * inside the popup context's interval as it is now; a point that maps to -1 or lies outside is
     * rejected. When the key is non-null it is used and fn is ignored.
     */
    private CodePopupFrame.CodePopupContext createPopupContext(final FunctionScopedKey<?> key,
                                                               final Function fn,
                                                               final int x, final int y,
                                                               final PopupContext popupContext)
    {
        final SyntaxTextPane textPane = fCodePane.getTextPane();
        final Point point = new Point(x, y);
        final Predicate<Point> filter = new Predicate<Point>()
        {
            @Override
            public boolean accept(Point point)
            {
                final int currentPose = fCodePane.getPosFromPoint(point);
                if(currentPose != -1)
                {
                    final Interval interval = popupContext.getInterval();
                    return interval != null && interval.contains(currentPose);
                }
                return false;
            }
        };

        if(key != null)
        {
            return new CodePopupFrame.CodePopupContext(key, textPane, point, filter);
        }
        else
        {
            return new CodePopupFrame.CodePopupContext(fn, textPane, point, filter);
        }
    }

    /**
     * Keeps the shown popup attached to its text during edits. Example: anchor 20, insert 5
     * characters at offset 10 or 20, so the anchor becomes 25. Remove 5 characters at offset 10:
     * the deletion ends at 15, so the anchor becomes 15. A deletion that covers the anchor, such
     * as one that includes offset 12, leaves it unchanged, and change events never move it.
     */
    private void updatePopupPosition(DocumentEvent e)
    {
        if(fPopup == null)
        {
            //No popup to update.
            return;
        }

        try
        {
            if(e.getType().equals(DocumentEvent.EventType.INSERT) &&
                    fPopup.getAnchorPosition() >= e.getOffset())
            {
                fPopup.setAnchorPosition(fPopup.getAnchorPosition() + e.getLength());
            }
            else if(e.getType().equals(DocumentEvent.EventType.REMOVE))
            {
                final int deletionEnd = e.getOffset() + e.getLength();
                if(fPopup.getAnchorPosition() >= deletionEnd)
                {
                    fPopup.setAnchorPosition(fPopup.getAnchorPosition() - e.getLength());
                }
            }
        }
        catch(BadLocationException ble)
        {
            //Do nothing
        }
    }

    /**
     * Returns half the on-screen width from a position to the end of its word, plus one line
     * height. Example: the word starts at x=100 and ends at x=140, giving (20, lineHeight). With
     * no word end, the width is 0; on a bad location, both are 0.
     */
    private static Dimension calcCenterOffset(int minimumPosition, STPBaseInterface textPane)
    {
        final Dimension result = new Dimension();
        try
        {
            int maxPos = textPane.getWordEndFromPos(minimumPosition);
            Point minPoint = textPane.getPointFromPos(minimumPosition);
            Point maxPoint;
            if(maxPos >= 0)
            {
                maxPoint = textPane.getPointFromPos(maxPos);
            }
            else
            {
                maxPoint = minPoint;
            }

            result.setSize((maxPoint.x - minPoint.x) /2, textPane.getLineHeight());
        }
        catch(BadLocationException e1)
        {
            result.setSize(0, 0);
        }

        return result;
    }

    /**
     * @param fresh ignore stored information and recalculate the function
     * @param pos position within this function
     * @return the function that contains the given position, or null if no such function exists
     */
    public Function getEffectiveFunction(int pos, boolean fresh)
    {
        // Return null if there is no active function.
        if(getFunctionIfActive() == null) return null;

        // The parse tree describes the original text, so the current position is mapped back
        // before the node lookup.
        pos = fTextMapper.mapToOriginal(pos);
        final MTree.Node node = fTextMapper.getNodeAtPosition(pos);
        if(node != null)
        {
            final MTree.Node funcNode = FunctionUtils.getParentOfType(node, MTree.NodeType.FUNCTION);

            if(funcNode != null && funcNode.getType() == MTree.NodeType.FUNCTION)
            {
                final String funcName = funcNode.getFunctionName().getText();
                // A name missing from the map gives null, as happens with the cached map for names
                // that have specialized variants.
                return getFunctions(fresh).get(funcName);
            }
        }
        return null;
    }

    public void forcePointForTesting(Point point)
    {
        fForcedPoint = point;
        updatePopup();
    }

    /**
     * forClass is compared with the exact runtime class of the shown context, so
     * ErrorPopupTrigger.class closes only an error popup and null closes any popup. Closing
     * notifies observers with a null flavor.
     */
    public void closeActivePopup(@Nullable Class<?> forClass)
    {
        if(fPopup != null)
        {
            if(forClass == null || forClass.equals(fPopup.getClass()))
            {
                fPopup.close();
                fPopup = null;
                fireCurrentPopupChanged(null);
            }
        }
    }

    /**
     * Candidate or shown popup: run shows it, close hides it, and hasFocus lets a focused popup
     * block replacement. Equality uses the original interval and flavor, so moving within the same
     * token gives an equal trigger and does not restart the delay.
     */
    private abstract class PopupContext implements Runnable
    {
        private final Interval fOrigInterval;
        private final PopupFlavor fPopupFlavor;
        /**
         * Document offset the popup follows during edits; -1 when the context has none.
         */
        private int fAnchorPosition;

        PopupContext(PopupFlavor type)
        {
            this(type, -1, null);
        }

        PopupContext(PopupFlavor type, int anchorPosition, @Nullable Interval origInterval)
        {
            fAnchorPosition = anchorPosition;
            fOrigInterval = origInterval;
            fPopupFlavor = type;
        }

        final PopupFlavor getPopupFlavor() {
            return fPopupFlavor;
        }

        final int getAnchorPosition()
        {
            return fAnchorPosition;
        }

        /**
         * Only a real change recomputes the screen point and tells the subclass. A null point from
         * the code pane skips the notification, although the new position is still stored.
         */
        final void setAnchorPosition(int anchorPosition) throws BadLocationException
        {
            if(fAnchorPosition != anchorPosition)
            {
                fAnchorPosition = anchorPosition;

                // Recalculate the anchor point.
                final Point anchorPoint = fCodePane.getPointFromPos(fAnchorPosition);

                if(anchorPoint != null)
                {
                    SwingUtilities.convertPointToScreen(anchorPoint, fTextPane);
                    anchorPointChanged(anchorPoint);
                }
            }
        }

        /**
         * The original interval is mapped each time so it follows edits made since the popup was
         * created; null when there is none.
         */
        Interval getInterval()
        {
            return getOrigInterval() != null ? fTextMapper.mapToCurrent(getOrigInterval()) : null;
        }

        abstract void anchorPointChanged(Point point);
        abstract void close();
        abstract boolean hasFocus();

        @Override
        public boolean equals(Object o)
        {
            if(this == o)
            {
                return true;
            }
            if(!(o instanceof PopupContext))
            {
                return false;
            }

            PopupContext that = (PopupContext) o;

            // Two contexts with no original interval are equal when their flavors match.
            return (getOrigInterval() != null ? getOrigInterval().equals(that.getOrigInterval()) : that.getOrigInterval() == null) &&
                    getPopupFlavor() == that.getPopupFlavor();
        }

        @Override
        public int hashCode()
        {
            int result = getOrigInterval() != null ? getOrigInterval().hashCode() : 0;
            // Uses the same two fields as equals, so equal contexts hash alike.
            result = 31 * result + getPopupFlavor().hashCode();

            return result;
        }

        public Interval getOrigInterval()
        {
            return fOrigInterval;
        }
    }

    /**
     * Hint for a build error. It has no anchor position or original interval; its interval comes
     * from the error's own position and length.
     */
    private class ErrorPopupTrigger extends PopupContext
    {
        private final BuildError fError;
        private final Point fAnchor;

        ErrorPopupTrigger(BuildError error, Point anchor)
        {
            super(PopupFlavor.BUILD_ERROR);

            fError = error;
            fAnchor = anchor;
        }

        /**
         * Creates a new hint frame on each run and stores it in the controller's fErrorPopup; the
         * frame's anchor supplier always returns the screen point captured when the trigger was
         * built.
         */
        public void run()
        {
            fErrorPopup = new HintPopupFrame(SwingUtilities.windowForComponent(fTextPane),
                                             fTextPane,
                                             getError().getMessage(),
                                             getError().getSeverity().getIcon(),
                                             false,
                                             false,
                                             new ReturnRunnable<Point>()
                                             {
                                                 public Point run()
                                                 {
                                                     return fAnchor;
                                                 }
                                             });
            fErrorPopup.setHyperlinkHandler(new MatlabHyperlinkHandler());
        }

        @Override
        public boolean equals(Object o)
        {
            // Equal to any error trigger for the same error, whatever the anchor, so moving along
            // the error does not restart the delay.
            return o instanceof ErrorPopupTrigger &&
                    getError().equals(((ErrorPopupTrigger) o).getError());
        }

        void anchorPointChanged(Point anchorPoint)
        {
            fErrorPopup.setLocation(anchorPoint.x, anchorPoint.y);
        }

        void close()
        {
            if(fErrorPopup != null)
            {
                fErrorPopup.close();
                fErrorPopup = null;
            }
        }

        /**
         * Example: an error at original position 30 with length 4 gives the original range 30 to
         * 34, mapped to current-text offsets.
         */
        @Override
        Interval getInterval()
        {
            final int min = fTextMapper.mapToCurrent(getError().getPosition());
            final int max = fTextMapper.mapToCurrent(getError().getPosition() + getError().getLength());
            return new Interval(min, max);
        }

        @Override
        boolean hasFocus()
        {
            return false;
        }

        public BuildError getError()
        {
            return fError;
        }
    }

    /**
     * Info popup for a variable; it uses PopupContext's interval-and-flavor equality.
     */
    private class VariablePopupTrigger extends PopupContext
    {
        private final Variable fVariable;
        private final Point fAnchor;
        private final Dimension fCenterOffset;

        VariablePopupTrigger(final Variable variable,
                             final Point anchor,
                             final Interval origInterval,
                             final int anchorPosition)
        {
            super(PopupFlavor.VARIABLE,
                  anchorPosition,
                  origInterval);
            fVariable = variable;
            fAnchor = anchor;
            // Computed once from the anchor position and reused whenever edits move the anchor.
            fCenterOffset = calcCenterOffset(anchorPosition, fTextPane);
        }

        public void run()
        {
            // The first display uses the screen point computed at hover time; later moves add
            // fCenterOffset to the recomputed anchor point.
            fInfoPopup.update(createPopupContext(fVariable,
                                                 fAnchor.x,
                                                 fAnchor.y,
                                                 this));
        }

        void anchorPointChanged(Point anchorPoint)
        {
            fInfoPopup.update(createPopupContext(fVariable,
                                                 anchorPoint.x + fCenterOffset.width,
                                                 anchorPoint.y + fCenterOffset.height,
                                                 this));
        }

        void close()
        {
            fInfoPopup.close();
        }

        @Override
        boolean hasFocus()
        {
            return fInfoPopup.hasFocus();
        }
    }

    /**
     * Info popup for an expression. Its anchor position is the expression's start as the
     * expression reports it.
     */
    private class ExpressionPopupTrigger extends PopupContext
    {
        private final Expression fExpression;
        private final Point fAnchor;
        private final Dimension fCenterOffset;

        ExpressionPopupTrigger(final Expression expression,
                               final Point anchor,
                               final Interval origInterval)
        {
            super(PopupFlavor.EXPRESSION,
                  expression.getStart(),
                  origInterval);
            fExpression = expression;
            fAnchor = anchor;
            // The offset is based on the word at the expression's start.
            fCenterOffset = calcCenterOffset(expression.getStart(), fTextPane);
        }

        public void run()
        {
            fInfoPopup.update(createPopupContext(fExpression,
                                                 fAnchor.x,
                                                 fAnchor.y,
                                                 this));
        }

        void anchorPointChanged(Point anchorPoint)
        {
            fInfoPopup.update(createPopupContext(fExpression,
                                                 anchorPoint.x + fCenterOffset.width,
                                                 anchorPoint.y + fCenterOffset.height,
                                                 this));
        }

        void close()
        {
            fInfoPopup.close();
        }

        @Override
        boolean hasFocus()
        {
            return fInfoPopup.hasFocus();
        }
    }

    /**
     * Info popup for a function; unlike the other info popups, its equality uses the anchor,
     * center offset and function rather than the interval.
     */
    private class FunctionPopupTrigger extends PopupContext
    {
        private final Function fPopUpFunction;
        private final Dimension fCenterOffset;
        private final Point fAnchor;

        FunctionPopupTrigger(final Function popUpFunction, final Point anchor,
                             final Interval origInterval, final int pos)
        {
            super(PopupFlavor.FUNCTION, pos, origInterval);
            fAnchor = anchor;
            fPopUpFunction = popUpFunction;
            fCenterOffset = calcCenterOffset(pos, fTextPane);
        }

        @Override
        void anchorPointChanged(Point anchorPoint)
        {
            fInfoPopup.update(createPopupContext(getPopUpFunction(),
                                                 anchorPoint.x + getCenterOffset().width,
                                                 anchorPoint.y + getCenterOffset().height,
                                                 this));
        }

        @Override
        void close()
        {
            fInfoPopup.close();
        }

        @Override
        boolean hasFocus()
        {
            return fInfoPopup.hasFocus();
        }

        @Override
        public void run()
        {
            fInfoPopup.update(createPopupContext(getPopUpFunction(),
                                                 getAnchor().x,
                                                 getAnchor().y,
                                                 this));
        }

        @Override
        public boolean equals(Object o)
        {
            if(this == o)
            {
                return true;
            }
            if(!(o instanceof FunctionPopupTrigger))
            {
                return false;
            }

            FunctionPopupTrigger that = (FunctionPopupTrigger) o;

            // A null anchor or offset matches only null; the function is compared directly.
            return (getAnchor() != null ? getAnchor().equals(that.getAnchor()) : that.getAnchor() == null) &&
                    (getCenterOffset() != null ? getCenterOffset().equals(that.getCenterOffset()) : that.getCenterOffset() == null) &&
                    getPopUpFunction().equals(that.getPopUpFunction());
        }

        @Override
        public int hashCode()
        {
            int result = getPopUpFunction().hashCode();
            result = 31 * result + (getCenterOffset() != null ? getCenterOffset().hashCode() : 0);
            result = 31 * result + (getAnchor() != null ? getAnchor().hashCode() : 0);

            return result;
        }

        public Point getAnchor()
        {
            return fAnchor;
        }

        public Dimension getCenterOffset()
        {
            return fCenterOffset;
        }

        public Function getPopUpFunction()
        {
            return fPopUpFunction;
        }
    }

    /**
     * Hint shown for a variable in a specialized function, asking the user to choose a
     * specialization; equality uses the variable and the anchor position.
     */
    private class SpecializationHintTrigger extends PopupContext {

        private final Variable fVariable;
        private Point fAnchor;

        SpecializationHintTrigger(final Variable variable,
                                  final Point anchor,
                                  final Interval origInterval,
                                  final int anchorPosition)
        {
            super(PopupFlavor.SPECIALIZATION_HINT, anchorPosition, origInterval);
            fAnchor = anchor;
            fVariable = variable;
        }

        public void run()
        {
            // Shows a fixed resource string without an icon, anchored at the screen point captured
            // at hover time.
            fSpecializationPopup = new HintPopupFrame(SwingUtilities.windowForComponent(fTextPane),
                                                      fTextPane,
                                                      CoderResources.getString("f2f.popup.chooseSpecialization"),
                                                      null, //No Icon
                                                      false,
                                                      false,
                                                      new ReturnRunnable<Point>()
                                                      {
                                                          public Point run()
                                                          {
                                                              return fAnchor;
                                                          }
                                                      });
        }

        @Override
        public boolean equals(Object o)
        {
            return o instanceof SpecializationHintTrigger &&
                    getVariable().equals(((SpecializationHintTrigger) o).getVariable()) &&
                    getAnchorPosition() == ((PopupContext)o).getAnchorPosition();

        }

        void anchorPointChanged(Point anchorPoint)
        {
            fSpecializationPopup.setLocation(anchorPoint.x, anchorPoint.y);
        }

        void close()
        {
            if(fSpecializationPopup != null)
            {
                fSpecializationPopup.close();
                fSpecializationPopup = null;
            }
        }

        @Override
        boolean hasFocus()
        {
            return false;
        }

        public Variable getVariable()
        {
            return fVariable;
        }
    }


    /**
     * Rules, in order: after dispose nothing happens; a trigger equal to the pending one leaves
     * the running timer alone; a focused popup blocks any change. Otherwise a changed trigger,
     * including null after a non-null one, is stored and a fresh one-shot timer is started. Null
     * arriving when nothing is pending does nothing.
     */
    private void setTrigger(PopupContext tigger)
    {
        if(fDisposed)
        {
            return;
        }

        if(tigger != null && fTrigger != null && tigger.equals(fTrigger))
        {
            return;
        }

        if(fPopup != null && fPopup.hasFocus())
        {
            return;
        }

        // Example: pending A, new B gives a restart; pending A, new null gives a restart that
        // closes the popup when it fires; pending null, new A gives a start.
        if(fTrigger != null && !fTrigger.equals(tigger) ||
           tigger != null && fTrigger == null)
        {
            fTrigger = tigger;

            if(fTriggerTimer != null)
            {
                fTriggerTimer.stop();
            }

            fTriggerTimer = new Timer(TRIGGER_DELAY, new ActionListener()
            {
                public void actionPerformed(ActionEvent event)
                {
                    // State is checked again when the timer fires, because the popup may have
                    // gained focus or the controller may have been disposed during the delay. The
                    // old popup is always closed first, and a null trigger leaves nothing shown.
                    if(!fDisposed && (fPopup == null || !fPopup.hasFocus()))
                    {
                        closeActivePopup(null);
                        fPopup = fTrigger;
                        if(fTrigger != null)
                        {
                            fTrigger.run();
                        }
                        fireCurrentPopupChanged(fTrigger);
                    }
                }
            });
            fTriggerTimer.setRepeats(false);
            fTriggerTimer.start();
        }
    }

    /**
     * With a null trigger, observers receive null for both flavor and interval.
     */
    private void fireCurrentPopupChanged(@Nullable PopupContext trigger)
    {
        PopupFlavor flavor = null;
        Interval interval = null;
        if(trigger != null)
        {
            flavor = trigger.getPopupFlavor();
            interval = trigger.getInterval();
        }
        for(PopupControllerObserver observer : fObservers)
        {
            observer.currentPopupChanged(flavor, interval);
        }
    }

    /**
     * @param fresh ignore stored information and recalculate the functions.
     * @return the map of possible Functions keyed by name.
     */
    private Map<String, Function> getFunctions(boolean fresh)
    {
        // With fresh false, the cache is used and filled only when it is empty and the model has
        // variable names. It keeps the non-specialized functions of the editor's file and then
        // drops every name that also has a specialized variant. With fresh true, a new map is
        // built and not cached, with no such removal: the non-specialized function wins, otherwise
        // the first specialized one in model order. Example: file functions foo, foo(spec) give
        // the cache no foo, while the fresh map has foo mapped to the non-specialized one. The
        // method needs fEditorContext to have a function.
        Map<String, Function> result = fFunctions;
        if(fresh)
        {
            result = new HashMap<String, Function>();
        }
        if(result.isEmpty() && fModel.hasVariableNames())
        {
            final Set<String> blacklist = new HashSet<String>();
            for(final Function function : fModel.getFunctions())
            {
                if(function.getFile().equals(fEditorContext.getFunction().getFile()))
                {
                    //If specialized and not filling in a fresh list, add to blacklist.
                    if(function.isSpecialized() && !fresh)
                    {
                        blacklist.add(function.getName());
                    }
                    //Skip specialized functions that are already mapped or when not filling in a fresh list.
                    if(!function.isSpecialized() || (!result.containsKey(function.getName()) && fresh))
                    {
                        result.put(function.getName(), function);
                    }
                }
            }
            for(String name : blacklist)
            {
                result.remove(name);
            }
        }

        return result;
    }

    /**
     * Public entry point used by all listeners and timers; it never overrides a popup the pointer
     * is over.
     */
    public void updatePopup()
    {
        updatePopup(false);
    }

    private void updatePopup(boolean overridePopupOnRefreshTree)
    {
        // Nothing is decided until a pane exists and the model reports variable names.
        if(fTextPane == null || fModel.getVariableNames() == null)
        {
            // There is no textpane or no variable names - return
            return;
        }

        if(fPopup != null && fPopup.hasFocus())
        {
            //Suppress everything if the popup has focus.
            return;
        }

        Function currentFunction = getFunctionIfActive();
        if(currentFunction == null)
        {
            // There is no active function.
            // Close the current popup and return.
            closeActivePopup(null);
            return;
        }

        // Null when the pointer is outside the pane, which clears the pending trigger below.
        Point mousePoint = fTextPane.getMousePosition(true);

        // Use the forced point for testing.
        if(fForcedPoint != null)
        {
            mousePoint = fForcedPoint;
        }

        if(mousePoint == null)
        {
            // There is no mouse point - set the trigger to null and return.
            setTrigger(null);
            return;
        }

        //If the mouse is over the popup window don't bother doing a thing.
        if(fInfoPopup != null)
        {
            if(fInfoPopup.getBounds() != null)
            {
                Point screenPoint = new Point(mousePoint);
                SwingUtilities.convertPointToScreen(screenPoint, fTextPane);
                if(fInfoPopup.getBounds().contains(screenPoint) && !overridePopupOnRefreshTree)
                {
                    return;
                }
            }
        }

        // Both stay -1 if the point cannot be converted, and the lookups below then run with -1.
        int originalPos = -1;
        int currentPos = -1;
        try
        {
            currentPos = fTextPane.getPosFromPoint(mousePoint);
            originalPos = fTextMapper.mapToOriginal(currentPos);
        }
        catch(BadLocationException e)
        {
            //Do nothing
        }

        //Check if this is a build error first.
        PopupContext currentTrigger = handleAsBuildError(originalPos,
                                                         currentPos,
                                                         mousePoint);

        //If it is not a build error then verify we have a parse tree node.  Without
        //a node we cannot determine further context.
        if(currentTrigger == null)
        {

            // Expression and variable popups both need the parse tree node under the original
            // position.
            MTree.Node node = fTextMapper.getNodeAtPosition(originalPos);
            if(node != null)
            {
                currentTrigger = handleFromMTreeNode(originalPos,
                                                     node);
            }
        }

        // A null trigger here closes the current popup once the delay passes.
        setTrigger(currentTrigger);
    }

    //This will be null if there is no editor load context or it has no function.
    private Function getFunctionIfActive()
    {
        // The editor context's function is the one the editor is showing.
        return (fEditorContext != null && fEditorContext.hasFunction()) ? fEditorContext.getFunction() : null;
    }

    /**
     * Finds the name of the nearest enclosing function node and chooses the scope from it. When
     * that name equals the editor's function and the name is in the cached map or the editor's
     * function is specialized, the editor's function is the scope. Otherwise, the scope comes from
     * the cached map, which lacks names with specializations, so the scope can be null. A null
     * scope sends variables to the specialization-hint path and makes expression lookup return
     * nothing.
     */
    private PopupContext handleFromMTreeNode(int caretPose,
                                             final MTree.Node node)
    {
        PopupContext result = null;
        final MTree.Node nearestParent = FunctionUtils.getParentOfType(node, MTree.NodeType.FUNCTION);
        final String nearestFunctionName = (nearestParent != null &&
                                            nearestParent.getType() == MTree.NodeType.FUNCTION) ?
            nearestParent.getFunctionName().getText() :
            null;
        final Function currentFunction = getFunctionIfActive();
        final Map<String, Function> functions = getFunctions(false);
        Function currentScope = null;
        if(currentFunction != null && nearestFunctionName != null)
        {
            //Handle case where the current function and the nearest parent are a name match, but its not the
            //same function, so check that this function exists, is a real function, otherwise we are in
            //a specialization and we need to track the specialization instead.
            if(currentFunction.getName().equals(nearestFunctionName) &&
               (functions.containsKey(nearestFunctionName) ||
                currentFunction.isSpecialized()))
            {
                currentScope = currentFunction;
            }
            else
            {
                currentScope = functions.get(nearestFunctionName);
            }
        }

        //Check for IDs and field accesses
        if((node.getType() == MTree.NodeType.ID ||
            node.getType() == MTree.NodeType.FIELD   ||
            node.getType() == MTree.NodeType.DOT) &&
                node.getAttribute() != null)
        {
            //Handle as a variable.
            result = handleAsVariable(caretPose, nearestFunctionName, currentScope, node);

            if(result == null && node.getType() != MTree.NodeType.NOT)
            {
            }
        }

        //Handle as a non unique expression.
        if(result == null)
        {
            result = handleAsExpression(caretPose, currentScope);
        }

        return result;
    }

    /**
     * Bottom-center of a node on screen. Example: from x=100 to x=160 at y=40 with line height 16,
     * the point is (130, 56) before conversion to screen coordinates.
     */
    private Point calcAnchorPoint(final MTree.Node node) throws BadLocationException
    {
        // Create an anchor point. The anchor point is the bottom-center of the node.
        final int anchorPosFrom = fTextMapper.mapToCurrent(fTextMapper.getMinimumPosition(node));
        final int anchorPosTo = fTextMapper.mapToCurrent(fTextMapper.getMaximumPosition(node));

        final Point pointFrom = fTextPane.getPointFromPos(anchorPosFrom);
        final Point pointTo = fTextPane.getPointFromPos(anchorPosTo);

        final Point anchorPoint = new Point((int) (pointFrom.getX() + pointTo.getX()) / 2,
                                            (int) (pointFrom.getY()) + fTextPane.getLineHeight());

        // Convert the anchor point to a screen point.
        SwingUtilities.convertPointToScreen(anchorPoint, fTextPane);
        return anchorPoint;
    }

    /**
     * Original-text positions are used so the interval stays the same while the text is edited,
     * which keeps equality between triggers stable.
     */
    private Interval getUnmappedInterval(final MTree.Node node)
    {
        final int start = fTextMapper.getMinimumPosition(node);
        final int end = fTextMapper.getMaximumPosition(node);
        return new Interval(start, end);
    }

    /**
     * The error lookup uses the original position, but the anchor uses the current position: x
     * follows the pointer and y is one line below that position. A bad location gives no trigger.
     */
    private PopupContext handleAsBuildError(int originalPos, int currentPos, Point mousePoint)
    {
        PopupContext trigger = null;
        final BuildError possibleBuildError =
            fCodePane.getBuildError(originalPos);

        if(possibleBuildError != null)
        {
            try
            {
                final Point anchorPoint = new Point((int)(mousePoint.getX()),
                                              (int)(fTextPane.getPointFromPos(currentPos).getY()) + fTextPane.getLineHeight());

                SwingUtilities.convertPointToScreen(anchorPoint, fTextPane);
                trigger = new ErrorPopupTrigger(possibleBuildError, anchorPoint);
            }
            catch(BadLocationException e)
            {
                //Do nothing
            }
        }
        return trigger;
    }

    /**
     * Builds the variable name from the node. FIELD bar in foo.bar gives foo.bar anchored on the
     * parent DOT; ID foo whose parent is DOT gives foo.bar; DOT with ID on the left and FIELD on
     * the right gives foo.bar. An ID with the VARIABLE attribute uses its own text, and any other
     * ID gets no trigger. The variable is offered only if the model knows it in the chosen scope.
     */
    private PopupContext handleAsVariable(int caretPose,
                                          final String functionName,
                                          final Function currentScope,
                                          final MTree.Node node)
    {
        PopupContext trigger = null;
        final MTree.NodeType nodeType = node.getType();

        //Check for IDs and expressions with negation
        if(nodeType == MTree.NodeType.NOT  ||
              nodeType == MTree.NodeType.FIELD ||
              nodeType == MTree.NodeType.DOT   ||
              node.getAttribute() == MTree.Attribute.VARIABLE)
        {
            String varName = node.isTextSupported() ? node.getText() : "";
            MTree.Node anchorNode;

            // Adjust variable name for any unencoded "locations" (i.e. "variable.field").
            if(nodeType == MTree.NodeType.FIELD)
            {
                // Panel: foo.bar
                //         ^FIELD bar
                MTree.Node variable = node.getParent().getLeft();
                if(variable.isTextSupported())
                {
                    varName = variable.getText() + '.' + varName;
                }

                // The interval and anchor point are attached to the parent of FIELD Node.
                anchorNode = node.getParent();
            }
            else if(nodeType == MTree.NodeType.ID &&
                node.getParent().getType() == MTree.NodeType.DOT)
            {
                // Panel: foo.bar
                //         ^ID   ^FIELD
                // The interval and anchor point are attached to the parent of ID Node.
                MTree.Node field = node.getParent().getRight();
                if(field != null && field.isTextSupported())
                    varName = varName + '.' + field.getText();
                anchorNode = node.getParent();
            }
            else if(nodeType == MTree.NodeType.DOT &&
                    node.getLeft() != null && node.getLeft().getType() == MTree.NodeType.ID &&
                    node.getRight() != null && node.getRight().getType() == MTree.NodeType.FIELD)
            {
                varName = (node.getLeft().isTextSupported() ? node.getLeft().getText() : "") + '.'
                        + (node.getRight().isTextSupported() ? node.getRight().getText() : "");
                anchorNode = node;
            }
            else if(nodeType == MTree.NodeType.NOT)
            {
                varName = "~";
                anchorNode = node;
            }
            else
            {
                anchorNode = node;
            }

            // Compute the anchor point and the unmapped interval.
            Point anchorPoint = null;
            Interval origInterval = null;
            try
            {
                anchorPoint = calcAnchorPoint(anchorNode);
                origInterval = getUnmappedInterval(anchorNode);
            }
            catch (BadLocationException e)
            {
                // If the node's position cannot be converted, no trigger is made.
                return null;
            }
            // With no scope, the function is looked up in the fresh map, which can contain
            // specialized functions, and a specialization hint is offered if the model has the
            // variable there.
            if(currentScope == null)
            {
                final Function specializationFun =
                    getFunctions(true).get(functionName);                
                final Variable specializationVariable = new DefaultVariable(specializationFun, varName);
                if(fModel.hasVariable(specializationVariable))
                {
                    trigger = new SpecializationHintTrigger(specializationVariable,
                                                            anchorPoint,
                                                            origInterval,
                                                            caretPose);
                }
            }
            else
            {
                // The variable popup's anchor position is the hovered position, which also drives
                // its center offset.
                final Variable variable = new DefaultVariable(currentScope, varName);
                if(fModel.hasVariable(variable))
                {
                    trigger = new VariablePopupTrigger(variable,
                                                       anchorPoint,
                                                       origInterval,
                                                       caretPose);
                }
            }
        }
        return trigger;
    }

    /**
     * Prefers an expression popup in the given scope; otherwise it offers a function popup when
     * the node has the FUNCTION attribute and the model has that function.
     */
    private PopupContext handleAsFunction(final int caretPose,
                                          final Function currentScope,
                                          final MTree.Node node)
    {
        //First pass the currently known scope and check to see if its an expression.
        PopupContext result = handleAsExpression(caretPose, currentScope);
        if(result == null && currentScope != null)
        {
            //See if its a Function, but only look if the model has a Function
            //defined for the current scope.
            if(node.getAttribute() == MTree.Attribute.FUNCTION && fModel.hasFunction(currentScope))
            {
                final Interval origInterval = getUnmappedInterval(node);
                final Point anchorPoint;
                try
                {
                    anchorPoint = calcAnchorPoint(node);
                }
                catch(BadLocationException e)
                {
                    return null;
                }

                result = new FunctionPopupTrigger(currentScope, anchorPoint,
                                                  origInterval, caretPose);
            }
        }
        return result;
    }

    /**
     * Picks the narrowest model expression at the original position and anchors its popup one line
     * below the expression's start. When the expression has a focal position, x is halfway between
     * the characters before it and at it; for example, 80 and 88 give 84. Otherwise, x is the
     * midpoint of the start and end, with the end capped at the visible width.
     */
    private PopupContext handleAsExpression(int caretPose,
                                            Function currentScope)
    {
        if(currentScope == null || !fModel.hasExpressions(currentScope))
        {
            //Only look if the model has expressions for the current scope
            return null;
        }

        PopupContext result = null;
        //Pass the current caret position to ensure we get the narrowest expression
        //consistent with where the user hovering.
        final Expression expression = fModel.getExpressions(currentScope).getNarrowestLocation(caretPose);

        if(expression == null)
        {
            //No expression at this position.
            return null;
        }
        try
        {
            final int min = expression.getStart();
            final int max = expression.getEnd();

            final int mappedMin = fTextMapper.mapToCurrent(min);
            final int mappedMax = fTextMapper.mapToCurrent(max);

            // A negative mapped bound or an end past the document length means the expression is
            // not in the current text, so no trigger is made.
            if(mappedMin >= 0 && mappedMax >= 0 && mappedMax <= fTextPane.getLength())
            {
                // The expression lies within the document.

                final Rectangle rect = fTextPane.getVisibleRect();

                final int anchorY =
                    (int)(fTextPane.getPointFromPos(mappedMin).getY() + fTextPane.getLineHeight());

                Point anchorPoint = null;

                final int focalPosition = expression.getFocalPosition();

                if(focalPosition != -1)
                {
                    final int mappedFocal = fTextMapper.mapToCurrent(focalPosition);
                    if(mappedFocal >= 0)
                    {
                        int focalX = fTextPane.getPointFromPos(mappedFocal).x;

                        int prevX = focalX;
                        if(mappedFocal > 0)
                        {
                            prevX = fTextPane.getPointFromPos(mappedFocal - 1).x;
                        }

                        anchorPoint = new Point((prevX + focalX) / 2, anchorY);
                    }

                }

                if(anchorPoint == null)
                {
                    // Panel: x = y * z;
                    //           ^ MULT expression ^
                    // Just position us under the whole thing...

                    final int midPointX = (int) Math.min(rect.getWidth(), fTextPane.getPointFromPos(mappedMax).getX());

                    anchorPoint = new Point((int) ((fTextPane.getPointFromPos(mappedMin).getX() + midPointX) / 2.0),
                                            anchorY);
                }

                // Convert the anchor point to a screen point.
                SwingUtilities.convertPointToScreen(anchorPoint, fTextPane);

                // The interval stays in original coordinates, as PopupContext expects.
                result = new ExpressionPopupTrigger(expression, anchorPoint,
                                                    new Interval(min, max));
            }
        }
        catch(BadLocationException e)
        {
            //Do nothing
        }

        return result;
    }

    /**
     * Kind of popup reported to observers and used in PopupContext equality.
     */
    public static enum PopupFlavor
    {
        BUILD_ERROR, EXPRESSION, FUNCTION, VARIABLE, SPECIALIZATION_HINT
    }

    /**
     * Receives the flavor and the current interval of the popup just shown, or null for both after
     * it closes.
     */
    public interface PopupControllerObserver extends EventListener
    {
        void currentPopupChanged(PopupFlavor flavor, Interval interval);
    }
}
