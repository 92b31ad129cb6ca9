package com.mathworks.widgets;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.desk.DTTitleButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.SystemColor;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Displays a bar with a message and close button aligned right.
 */
public class CloseableMessageBar
{
    /**
     * The bar is not a component itself; callers add getBar() to their layout.
     */
    private final MJPanel  fMessagePanel = new MJPanel(new BorderLayout());

    private static final Color BACK_COLOR = Color.WHITE;
    
    private static final Color FORE_COLOR = Color.BLACK;


    /**
     * Create a message bar.
     * 
     * @param     text      The text to include.
     * @param     icon      An optional icon to display to the text's left.  
     *                      Can be <code>null</code>.
     * @param     listener  An <code>ActionListener</code> that will be notified when the bar's close button is 
                            pressed.
     */
    public CloseableMessageBar(String text, Icon icon, ActionListener listener)
    {
        this(new MJLabel(text), icon, listener);
    }


    /**
     * Create a message bar.
     * 
     * @param     component The component to include.
     * @param     icon      An optional icon to display to the text's left.
     *                      Can be <code>null</code>.
     * @param     listener  An <code>ActionListener</code> that will be notified when the bar's close button is 
                            pressed.
     */
    public CloseableMessageBar(JComponent component, Icon icon, ActionListener listener)
    {
        // The bar adds no handling of its own to the close button. Hiding or removing the bar is
        // left to the listener.
        DTTitleButton closeButton = new DTTitleButton(5);
        closeButton.addActionListener(listener);

        MJPanel leftPanel = new MJPanel(new MGridLayout(1, 2, 4, 0, 196608));
        // With no icon, the component takes the first grid cell.
        if (icon != null)
            leftPanel.add(new MJLabel(icon));
        leftPanel.add(component);

        fMessagePanel.add(leftPanel, BorderLayout.CENTER);
        fMessagePanel.add(closeButton, BorderLayout.EAST);
        // The lines are drawn on the top and bottom only. Padding is 3 pixels on every side except
        // the right, so the close button sits flush right.
        fMessagePanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(1, 0, 1, 0, SystemColor.controlShadow), 
                BorderFactory.createEmptyBorder(3, 3, 3, 0)));

        fMessagePanel.setBackground(BACK_COLOR);
        // These override any colours the caller set on the component.
        component.setBackground(BACK_COLOR);
        component.setForeground(FORE_COLOR);
        leftPanel.setBackground(BACK_COLOR);
        closeButton.setBackground(BACK_COLOR);
    }

    /**
     * Gets the message bar.
     * 
     * @return the message bar composed of the given message, icon, and close button
     */
    public JComponent getBar()
    {
        return fMessagePanel;
    }
}
