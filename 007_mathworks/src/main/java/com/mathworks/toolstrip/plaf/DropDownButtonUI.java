/*
 * Paints and handles drop-down toolstrip buttons on top of RegularButtonUI, drawing the arrow and
 * counting it in the preferred size unless the button hides it. One shared delegate serves every
 * button. Its mouse listener logs each press and drives the DropDownButtonModel directly. It
 * ignores action events and passes item state changes to handleSelectionChange, so selection, not
 * action, is what this listener reacts to.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.mwswing.UIEventLogger;
import com.mathworks.toolstrip.components.DropDownButtonModel;
import com.mathworks.toolstrip.components.LayoutMode;
import com.mathworks.toolstrip.components.TSComponent;
import com.mathworks.toolstrip.components.TSDropDownButton;
import com.mathworks.toolstrip.components.TSUtil;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

public class DropDownButtonUI extends RegularButtonUI
{
    /**
     * createUI returns this same instance for every component, so the delegate must keep no
     * per-button state.
     */
    private static final DropDownButtonUI DROP_DOWN_BUTTON_UI = new DropDownButtonUI();

    public static DropDownButtonUI createUI(final JComponent c)
    {
        return DROP_DOWN_BUTTON_UI;
    }

    @Override
    protected boolean isPressed(final AbstractButton button)
    {
        final DropDownButtonModel model = (DropDownButtonModel) button.getModel();
        // A selected model is drawn as pressed, so the button stays pressed-looking for as long as
        // its selection holds, not only while the mouse is down.
        return model.isPressed() || model.isSelected();
    }

    @Override
    protected void paintContent(final Graphics2D g2d, final AbstractButton button, final
    Rectangle viewRect)
    {
        final TSDropDownButton ddButton = (TSDropDownButton) button;
        // The arrow flag is the inverse of getHideArrow, matching both size methods below so that
        // painted and measured widths agree.
        paintContent(g2d, button, viewRect, !ddButton.getHideArrow());
    }

    @Override
    public int getPreferredWidth(final TSComponent button, final LayoutMode layoutMode)
    {
        return getPreferredSize((AbstractButton) button, layoutMode,
                !((TSDropDownButton) button).getHideArrow()).width;
    }

    @Override
    public Dimension getPreferredSize(final JComponent c)
    {
        return getPreferredSize(c, !((TSDropDownButton) c).getHideArrow());
    }

    @Override
    protected ToolstripButtonUI.ToolstripButtonListener newToolstripButtonListener(
            final AbstractButton button)
    {
        return new DropDownToolstripButtonListener(button);
    }

    class DropDownToolstripButtonListener extends RegularButtonUI.RegularToolstripButtonListener
    {
        DropDownToolstripButtonListener(final AbstractButton button)
        {
            super(button);
        }

        @Override
        protected void mousePressedImpl(final MouseEvent event)
        {
            final DropDownButtonModel model = (DropDownButtonModel) fButton.getModel();
            // The click is logged with the DROP_DOWN tag before the model changes state.
            UIEventLogger.logClick(TSUtil.getQualifiedButtonName(fButton), fButton,
                    "DROP_DOWN");
            // Arms the model before pressing it, then mouseReleasedImpl clears only the pressed
            // flag.
            model.setArmed(true);
            model.setPressed(true);
        }

        @Override
        protected void mouseReleasedImpl()
        {
            ((DropDownButtonModel) fButton.getModel()).setPressed(false);
        }

        /**
         * Empty on purpose in effect: action events trigger nothing here, and the drop-down
         * behavior comes through itemStateChanged instead.
         */
        @Override
        public void actionPerformed(final ActionEvent ae)
        {
        }

        @Override
        public void itemStateChanged(final ItemEvent event)
        {
            handleSelectionChange(event);
        }
    }
}
