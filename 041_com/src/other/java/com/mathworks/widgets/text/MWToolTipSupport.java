/*
 * Extends the NetBeans editor tooltip support so that a list of editor messages can be shown as a
 * balloon EditorTip anchored below the text of the first message. makeTip and its variants keep,
 * update in place or replace the current tip, and fMessages remembers the last list so a repeat
 * request can be recognised. The tip's cleanup override clears fTip and fManual, so a disposed tip
 * is forgotten by this object and by its AWT listener. registerMouseListeners must run before
 * makeTip or isTipVisible, because it creates the listener they use. fManual marks tips that
 * neither caret moves nor the hide timer dismiss.
 */
package com.mathworks.widgets.text;

import com.mathworks.matlab.api.editor.EditorMessage;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.mwswing.text.TextUtils;
import com.mathworks.util.Log;
import com.mathworks.widgets.text.layer.EditorTip;
import com.mathworks.widgets.tooltip.BalloonToolTip;
import com.mathworks.widgets.tooltip.ToolTipAndComponentAWTListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ExtEditorUI;
import org.netbeans.editor.ext.ToolTipSupport;

public class MWToolTipSupport extends ToolTipSupport
{
    /**
     * Font for the next text tooltip only; it is set by setToolTipTextAndFont and reset to null
     * once createTextToolTip uses it.
     */
    private Font fFont;
    /**
     * The balloon currently shown, or null; the cleanup override in makeAndShowTip sets it back to
     * null.
     */
    protected EditorTip fTip;
    private SupportToolTipAndComponentAWTListener fAWTListener;
    /**
     * When true, caret moves and the hide timer leave the tip alone; makeOrExpandTip and
     * caret-driven makeTip set it, and the tip's cleanup clears it.
     */
    private boolean fManual;
    /**
     * Messages of the last tip made, compared with equals to recognise a repeated request; it
     * starts as an empty list.
     */
    private List<EditorMessage> fMessages = Collections.emptyList();
    /**
     * Set when makeTip is asked again for the messages already shown; hideTip then keeps the tip
     * unless the mouse left the source, and movedInsideSource clears it.
     */
    private boolean fIsSameTip;
    /**
     * Despite its name this is a caret listener; on caret changes it dismisses tips that are not
     * manual.
     */
    private DismissEventListener fDocumentListener;

    public MWToolTipSupport(ExtEditorUI extEditorUI)
    {
        super(extEditorUI);
    }

    /**
     * The font applies only to the next tooltip built by createTextToolTip; otherwise the
     * look-and-feel tooltip font is used.
     */
    public void setToolTipTextAndFont(String text, Font font)
    {
        fFont = font;
        super.setToolTipText(text);
    }

    /**
     * Clears any font left by setToolTipTextAndFont so it does not carry over to this tooltip.
     */
    @Override
    public void setToolTipText(String text)
    {
        fFont = null;
        super.setToolTipText(text);
    }
    
    /**
     * Builds the plain-text tooltip after cleaning up any balloon tip. Colours come from the
     * UIManager ToolTip keys, and the font comes from fFont or else from ToolTip.font.
     */
    protected JTextArea createTextToolTip()
    {
        cleanupTip();
        
        // The tooltip text area is not focusable, so that the component
        // doesn't show its own tooltips for it.
        JTextArea toolTip = 
            new JTextArea()
                {
                    @Override
                    public boolean isFocusable()
                    {
                        return false;
                    }
                    
                    @Override
                    public Dimension getPreferredSize()
                    {
                        // Caps the height at the height reported by WindowUtils.getScreenBounds so
                        // long text cannot make the tooltip taller than that; the width is left as
                        // computed.
                        final Dimension superDim = super.getPreferredSize();
                        final int height = 
                            (int) Math.min(superDim.getHeight(), 
                                           WindowUtils.getScreenBounds().getHeight());
                        final int width = (int) superDim.getWidth();
                        final Dimension prefSize = new Dimension(width, height);
                        return prefSize;
                    }
                };
        
        toolTip.setOpaque(true);
        toolTip.setEditable(false);

        Color bg = UIManager.getColor("ToolTip.background");
        Color fg = UIManager.getColor("ToolTip.foreground"); 
        
        if (fFont != null)
        {
            toolTip.setFont(fFont);
            // Uses the font once, so the next tooltip falls back to the default font.
            fFont = null;
        }
        else
        {
            toolTip.setFont(UIManager.getFont("ToolTip.font"));
        }
        
        if (fg != null)
            toolTip.setForeground(fg);
        
        if (bg != null)
            toolTip.setBackground(bg);

        // Draws a line border in the foreground colour with 3 pixels of padding left and right;
        // the foreground must be set first for the border to match it.
        toolTip.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(toolTip.getForeground()),
                                                             BorderFactory.createEmptyBorder(0, 3, 0, 3)));
        // An empty ActionMap leaves the text area with no actions of its own for key bindings to
        // trigger.
        toolTip.setActionMap(new ActionMap());
        return toolTip;
    }
    
    @Override
    protected void registerMouseListeners(JTextComponent comp)
    {
        // Creates the AWT listener and the caret listener here; isTipVisible, makeTip and
        // unregisterMouseListeners all use them, so this must run first.
        super.registerMouseListeners(comp);
        fAWTListener = new SupportToolTipAndComponentAWTListener(comp);
        fDocumentListener = new DismissEventListener();
        comp.addCaretListener(fDocumentListener);
    }
    
    @Override
    public void unregisterMouseListeners(JTextComponent comp)
    {
        // Relies on registerMouseListeners having run, because fAWTListener is only assigned
        // there.
        fAWTListener.uninstall();
        comp.removeCaretListener(fDocumentListener);
        super.unregisterMouseListeners(comp);
    }

    /**
     * Shows a tip only when a mouse event has been recorded and the component's topmost window is
     * active, and then only while the editor popup menu is not showing.
     */
    public void makeTipAtMouse(List<? extends EditorMessage> editorMessages, JTextComponent component)
    {
        Window window = WindowUtils.getTopmostWindow(component);

        if ((getLastMouseEvent() == null) || (window == null) || (!window.isActive()))
        {
            return;
        }

        // Code analyzer popup menu can hide before a tip shows up - check to see if it's visible
        JPopupMenu popupMenu = ((ExtEditorUI)Utilities.getEditorUI(component)).getPopupMenu();
        if (popupMenu == null || !popupMenu.isShowing())
        {
            makeTip(editorMessages, component);
        }
    }
    
    /**
     * If a tip exists for the same messages it is expanded rather than rebuilt. Otherwise a new
     * tip is made and fManual is set after makeTip, so moving the mouse does not dismiss it.
     */
    public void makeOrExpandTip(List<? extends EditorMessage> editorMessages, JTextComponent component)
    {
        if(fTip != null && fMessages.equals(editorMessages))
        {
            fTip.expand();
        }
        else
        {
            makeTip(editorMessages, component);
            // need to set this to true because if we don't then the tip will
            // disappear if the user moves the mouse
            fManual = true;
        }
    }
    
    public void makeTip(List<? extends EditorMessage> editorMessages, JTextComponent component)
    {
        makeTip(editorMessages, component, false);
    }
    
    /**
     * Callers must pass a non-empty list, because the first message positions the tip. The hide
     * timer is stopped first so a pending hide cannot remove a tip that is about to be kept or
     * replaced.
     */
    public void makeTip(List<? extends EditorMessage> editorMessages, JTextComponent component, boolean fromCaret)
    {
        assert !editorMessages.isEmpty() : "This method should only be called if the messages are non-empty";
        
        fAWTListener.stopHideTimer();
        // The same messages are already shown, so the tip is kept and fIsSameTip is recorded so
        // that hideTip spares it while the mouse stays inside the source.
        if (isTipVisible() && fMessages.equals(editorMessages))
        {
            fIsSameTip = true;
            return;
        }

        // A request coming from the caret marks the tip as manual.
        if(fromCaret)
        {
            fManual = true;
        }

        fMessages = Collections.unmodifiableList(editorMessages);

        // When the request comes from the caret and a tip is already shown, that tip is updated in
        // place; every other case discards the old tip and builds a new one.
        if (fromCaret && (fTip != null) && (isTipVisible()))
        {
            fTip.updateTip(fMessages);
        }
        else
        {
            if(fTip != null)
            {
                // The cleanup override sets fTip to null, which the following assertion checks.
                fTip.cleanup();
            }

            // Sanity check to make sure we were cleaned up properly
            assert fTip == null;
            fTip = makeAndShowTip(editorMessages, component);
        }
    }
    
    public EditorTip getTip()
    {
        return fTip;
    }
    
    /**
     * Computes two values from the first message: a screen rectangle from its start offset to its
     * end offset, and a tip position one line below its start at the left edge of the visible
     * area. Each computation logs its failure and leaves its value null, and the EditorTip is
     * still built with whatever values were obtained.
     */
    private EditorTip makeAndShowTip(List<? extends EditorMessage> editorMessages, JTextComponent component)
    {
        // STPBaseInterface allows us to determine what line we are in, etc.
        // It is the interface used by STPBase.  It is still possible for method
        // calls on this interface to return garbage, as the internal model
        // variables are only updated when the syntax highlighting thread runs
        // over the document.
        STPBaseInterface interf_ = (STPBaseInterface)component;
        
        int startOffset = 0;
        Rectangle containingRectangle = null;
        int endOffset = 0;
        
        try
        {
            startOffset = editorMessages.get(0).getStartPosition();
            endOffset = editorMessages.get(0).getEndPosition();

            Rectangle startRect = component.modelToView(startOffset);
            Rectangle endRect = component.modelToView(endOffset);

            // If the model values are bogus the modelToView calls throw an
            // exception most of the time. However, if the model values are out
            // of range, the call returns null just to make life more fun.
            if (endRect == null || startRect == null)
            {
                // If an offset has no view, the start or end of the message's line is used in its
                // place.
                int[] lineStartAndEnd = TextUtils.getLineStartAndEnd(component,
                                                                     editorMessages.get(0).getLineNumber());

                if (startRect == null)
                {
                    startRect = component.modelToView(lineStartAndEnd[0]);
                }

                if (endRect == null)
                {
                    endRect = component.modelToView(lineStartAndEnd[1]);
                }
            }

            // If there is still no view after the fallback, a BadLocationException is thrown so
            // the problem is logged rather than causing a NullPointerException when the location
            // is read.
            if (startRect == null || endRect == null)
            {
                throw new BadLocationException("Message offsets have no view", startOffset);
            }
            
            Point startPoint = startRect.getLocation();
            Point endPoint = endRect.getLocation();
            
            SwingUtilities.convertPointToScreen(startPoint, component);
            SwingUtilities.convertPointToScreen(endPoint, component);

            // Width is the horizontal distance from the start point to the end point, and height
            // is the start line's height; for example, a start at screen x 100, an end at x 160
            // and a 16-pixel line give Rectangle(100, y, 60, 16).
            containingRectangle =
                new Rectangle(startPoint.x, startPoint.y, endPoint.x - startPoint.x, startRect.height);
        }
        catch (BadLocationException e)
        {
            Log.logException(e);
        }
        
        Point tipPosition = null;
        
        try
        {
            // Place the tip one line below the start of the message
            Rectangle startView = component.modelToView(startOffset);
            if (startView == null)
            {
                throw new BadLocationException("Message offset has no view", startOffset);
            }
            tipPosition = startView.getLocation();
            // The tip's y is the top of the start line plus one line height, which places the tip
            // just below that line.
            tipPosition.y += interf_.getLineHeight();
                
            // If the component is scrolled, then we just want to
            // move the tip position horizontally with the scroll bar
            if (component.getParent() instanceof JViewport)
            {
                // x snaps to the left edge of the visible area, so the tip follows horizontal
                // scrolling rather than the message column; for example, scrolled 200 pixels right
                // gives x = 200 before conversion to screen coordinates.
                tipPosition.x = ((JViewport)component.getParent()).getViewPosition().x;
            }
            else
            {
                tipPosition.x = 0;
            }
            
            SwingUtilities.convertPointToScreen(tipPosition, component);
        }
        catch (BadLocationException e)
        {
            Log.logException(e);
        }
        
        
        // Each message is shown as its raw text, and the allowed arrow directions come from
        // BalloonToolTip.SOUTH_NORTH.
        EditorTip toReturn = 
            new EditorTip(component,
                          new EditorTip.MEditorTipStrategy()
                          {

                            @Override
                            public String formatMessage(EditorMessage message)
                            {
                                return message.getMessage();
                            }

                            @Override
                            public List<BalloonToolTip.ArrowDirection> getPossiblePositions()
                            {
                                return BalloonToolTip.SOUTH_NORTH;
                            }
                          }, editorMessages, containingRectangle, tipPosition){

                // Whoever disposes the tip, fTip and fManual are reset, which isTipShowing,
                // makeTip and the hide timer rely on.
                @Override
                public void cleanup()
                {
                    super.cleanup();
                    fTip = null;
                    fManual = false;
                }
                
              };
        toReturn.show();
        return toReturn;
    }

    /**
     * Does nothing when no tip exists; otherwise the cleanup override clears fTip.
     */
    public void cleanupTip()
    {
        if( fTip != null )
        {
            fTip.cleanup();
        }
    }
    
    /**
     * Delegates to the AWT listener, which reports whether fTip is non-null;
     * registerMouseListeners must have run.
     */
    public boolean isTipVisible()
    {
        return fAWTListener.isTipShowing();
    }
    
    /**
     * Forwards the key action to the current tip, so fTip must be non-null; shouldAcceptKeyStroke
     * reports whether a tip is showing.
     */
    public boolean keyControlKeyPressed(ActionEvent ae, String actionCommand)
    {
        return fTip.forwardStroke(ae, actionCommand);
    }
    
    public boolean shouldAcceptKeyStroke()
    {
        return isTipVisible();
    }

    /**
     * Any caret change removes a tip that is not manual, such as one shown by hovering.
     */
    private class DismissEventListener implements CaretListener
    {
        @Override
        public void caretUpdate(CaretEvent caretEvent)
        {
            if(!fManual)
            {
                cleanupTip();
            }
        }
    }

    /**
     * Adapts the generic AWT tooltip listener to the EditorTip: a tip is showing exactly when fTip
     * is non-null, and mouse-wheel events and clicks inside the tip are passed on to it.
     */
    private class SupportToolTipAndComponentAWTListener extends ToolTipAndComponentAWTListener
    {
        private SupportToolTipAndComponentAWTListener(JTextComponent comp)
        {
            super(comp, 200);
        }
        
        @Override
        protected boolean shouldStartHideTimer()
        {
            // The hide timer starts only for a tip that is showing, not manual and not scrolling.
            return isTipShowing() && !fManual && !fTip.isScrolling();
        }

        @Override
        protected void hideTip()
        {
            if (isTipShowing())
            {
                // A tip re-requested for the same messages survives unless the mouse has moved
                // outside the source.
                if(!fIsSameTip || movedOutsideSource())
                {
                    fTip.cleanup();
                }
            }
        }

        @Override
        protected void movedInsideSource(MouseEvent evt)
        {
            fIsSameTip = false;
            // Clears the repeat flag so a new hover is not treated as a request for the same
            // messages, and stores the event in lastMouseEvent.
            lastMouseEvent = evt;                        
        }

        @Override
        protected boolean isTipShowing()
        {
            return fTip != null;
        }
        
        @Override
        protected boolean doesTipContainScreenCoordinates(Point p)
        {
            return isTipShowing() && fTip.containsScreenPoint(p);
        }

        @Override
        protected void mouseWheeledInsideTip(MouseWheelEvent evt)
        {
            assert(isTipShowing()): "method should not be called if there is no tip";
            fTip.notifyMouseWheelListeners(evt);
        }

        @Override
        protected void mouseClickedInsideTip(MouseEvent evt)
        {
            assert(isTipShowing()): "method should not be called if there is no tip";
            fTip.clickedInside(evt);
        }
    }
}
