package com.mathworks.widgets;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicGraphicsUtils;

/**
 * A panel of labels and hyperlinks laid out in a flow, so the text wraps.
 */
public class HyperlinkLabel extends MJPanel {
    /**
     * All appended pieces joined with no separator, in order. For example, "See " then "help"
     * gives "See help".
     */
    private String fCumulativeText = "";
    private boolean fPaintFocusBorder = true;
    
    public HyperlinkLabel() {
        this(FlowLayout.LEFT);
    }
    
    public HyperlinkLabel(int alignment) {
        // Flow layout with the given alignment and zero gaps between components
        super();

        // Zero gaps place the pieces side by side; any spacing must come from the text itself.
        setLayout(new FlowLayout(alignment, 0, 0));
    }

    /** Append the given text as a label. */
    public MJLabel appendUnlinkedText(String text) {
        MJLabel label = new MJLabel(text);
        
        add(label);
        // text must not be null: String.concat throws on null.
        fCumulativeText = fCumulativeText.concat(text);
        
        return label;
    }

    
    /** 
     * Append the given text as a Hyperlink with action
     * 
     * @param text the text to display to the user
     * @param action the action to take upon clicking
     * @param accessibleName the accessibility name for assistive tech
     * @param name the name for the component
     * @return the MJLabel that will be dynamically created
     */
    public MJLabel appendLinkedText(String text, 
                                    ActionListener action, 
                                    String accessibleName, 
                                    String name) {
        return appendLinkedText(text, action, false, accessibleName, name);
    }


    /** 
     * Append the given text as a Hyperlink with action
     * 
     * @param text the text to display to the user
     * @param action the action to take upon clicking
     * @param centerAlign whether to center the link text
     * @param accessibleName the accessibility name for assistive tech
     * @param name the name for the component
     * @return the MJLabel that will be dynamically created
     */
    public MJLabel appendLinkedText(String text, 
                                    ActionListener action,
                                    boolean centerAlign,
                                    String accessibleName, 
                                    String name) {
        Hyperlink label = new Hyperlink(text, action, centerAlign);
        // Set explicitly because the label's own text is HTML markup.
        label.getAccessibleContext().setAccessibleName(accessibleName);
        label.setName(name);
        add(label);
        fCumulativeText = fCumulativeText.concat(text);

        return label;
    }


    public String getText() {
        return fCumulativeText;
    }
    

    private class Hyperlink extends MJLabel {
        /**
         * The href is empty; clicks are handled by the listeners, not by the link. Text is pasted
         * into the markup unescaped, so any markup characters it contains are interpreted as HTML.
         */
        private static final String HTML_PRE = "<html><a href=\"\">";
        private static final String HTML_POST = "</a></html>";
        private static final String HTML_CENTER_PRE = "<html><p align=\"center\"><a href=\"\">";
        private static final String HTML_CENTER_POST = "</a></p></html>";
        private final ActionListener fAction;
        private String fText;
        private final String fHyperHoverColor = "red";
        private final boolean fCenter;
    
        public Hyperlink(String text, ActionListener action, boolean centerAlign) {
            super(HTML_PRE + text + HTML_POST);
            fAction = action;
            fText = text;
            fCenter = centerAlign;
            // fCenter is only known after super(), so centred markup replaces the left-aligned
            // text set above.
            if (fCenter) {
                super.setText(HTML_CENTER_PRE + text + HTML_CENTER_POST);
            }
            
            // Focusable so the keyboard can reach the link. Both focus changes repaint to draw or
            // clear the focus border.
            setFocusable(true);
            addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent e) {
                    repaint();
                }
                public void focusLost(FocusEvent e) {
                    repaint();
                }
            });
            addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    // Enter activates the link just as a click does.
                    if (e.getKeyChar() == '\n') {
                        performAction();
                        e.consume();
                    }
                }
            });
            addMouseListener(new HyperMouseListener());
        }

        /**
         * fText always holds the plain text; the displayed text is that text wrapped in the link
         * markup.
         */
        public void setText(String text) {
            fText = text;
            if (fCenter) {
                super.setText(HTML_CENTER_PRE + fText + HTML_CENTER_POST);
            } else {
                super.setText(HTML_PRE + fText + HTML_POST);
            }
            repaint();
        }
        
        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            
            // The flag belongs to the enclosing panel, so it applies to all of its links at once.
            // The rectangle is inset by one pixel to stay inside the bounds: solid on X Windows,
            // dashed elsewhere.
            if (hasFocus() && fPaintFocusBorder) {
                g.setColor(UIManager.getColor("RadioButton.focus"));
                
                if (PlatformInfo.isXWindows()) {
                    g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
                } else {
                    BasicGraphicsUtils.drawDashedRect(g, 0, 0, getWidth() - 1, getHeight()
                        - 1);
                }
            }
        }
        
        private class HyperMouseListener extends MouseAdapter {
            public void mouseEntered(MouseEvent e) {
                reformatLink(true);
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
            
            public void mouseExited(MouseEvent e) {
                reformatLink(false);
                setCursor(Cursor.getDefaultCursor());
            }
            
            /**
             * Fires only for a press and release without movement in between.
             */
            public void mouseClicked(MouseEvent e) {
                performAction();
            }
        }
        
        private void performAction() {
            // action must not be null. The event's source is this label, not the panel.
            fAction.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "LinkClicked"));
        }
        
        private void reformatLink(boolean inLink) {
            if (inLink) {
                if (fCenter) {
                    super.setText(HTML_CENTER_PRE + "<font color=" + '"' + fHyperHoverColor + '"'
                              + '>' + fText + "</font>" + HTML_CENTER_POST);
                } else {
                    super.setText(HTML_PRE + "<font color=" + '"' + fHyperHoverColor + '"'
                              + '>' + fText + "</font>" + HTML_POST);
                }
            } else {
                // Rebuilds the unhovered markup from the plain text.
                setText(fText);
            }
        }
    }
    
    /**
     * Links are skipped so they keep their link colour; only plain labels take the new colour.
     */
    public void setForeground(Color color) {
        super.setForeground(color);
        Component[] comps = getComponents();
        for (int i=0; i!=getComponentCount(); ++i) {
            if (comps[i] instanceof JLabel && !(comps[i] instanceof Hyperlink)) {
                comps[i].setForeground(color);
            }
        }
    }


    public boolean isPaintingFocusBorder() {
        return fPaintFocusBorder;
    }


    /**
     * Takes effect on the next repaint; nothing is repainted here.
     */
    public void setPaintFocusBorder(boolean paintFocusBorder) {
        fPaintFocusBorder = paintFocusBorder;
    }
}
