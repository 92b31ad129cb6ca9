/*
 * Builds a toggle button with a multi-line label: a text-less JToggleButton sits at the top of
 * column 0 and a wrapping text component fills column 1. Mouse events on the label are re-aimed at
 * the button's centre and fed to a BasicButtonListener, so pressing the label acts like pressing
 * the button, and the space key on the label flips the selection. These two listeners sit on the
 * label only while the panel is enabled. The label paints a focus rectangle whenever the button
 * has focus, and the button's focus listener repaints the label so that rectangle appears and
 * disappears.
 */
package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicButtonListener;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.text.JTextComponent;

public class MJMultilineToggleButton extends JPanel {
    /**
     * Not final because setLabel swaps in another text component.
     */
    private JTextComponent fLabel;
    private final JToggleButton fButton;
    private final MouseListener fMouseListener;
    private final KeyListener fKeyListener;

    protected MJMultilineToggleButton(String text, JToggleButton button) {
        this(text, button, true);
    }

    protected MJMultilineToggleButton(String text, JToggleButton button, boolean wordWrap) {
        if (button == null) {
            throw new IllegalArgumentException("'button' cannot be null");
        } else {
            // createLabel is overridable and runs before fButton is assigned, so an override must
            // not use getButton while building the label.
            this.fLabel = this.createLabel(text, wordWrap);
            this.fMouseListener = this.createMouseListener();
            this.fKeyListener = this.createKeyListener();
            this.fButton = button;
            // The button's own text is cleared because the label shows the text.
            this.fButton.setText("");
            this.fButton.setOpaque(false);
            this.fButton.addFocusListener(new FocusListener() {
                public void focusLost(FocusEvent e) {
                    MJMultilineToggleButton.this.fLabel.repaint();
                }

                public void focusGained(FocusEvent e) {
                    MJMultilineToggleButton.this.fLabel.repaint();
                }
            });
            this.setLayout(new GridBagLayout());
            GridBagConstraints radioConstraints = new GridBagConstraints();
            // Anchor 11 is NORTH, keeping the button at the top of its cell when the label wraps
            // onto several lines.
            radioConstraints.anchor = 11;
            radioConstraints.gridx = 0;
            radioConstraints.gridy = 0;
            this.add(this.fButton, radioConstraints);
            this.layOutLabel();
        }
    }

    /**
     * Listeners are attached according to the current enabled state before the label is added to
     * column 1.
     */
    private void layOutLabel() {
        this.updateListeners();
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = 11;
        constraints.gridx = 1;
        constraints.gridy = 0;
        // Fill 2 is HORIZONTAL; with both weights at 1.0 the label takes all spare space and wraps
        // to the panel's width.
        constraints.fill = 2;
        constraints.weightx = 1.0D;
        constraints.weighty = 1.0D;
        this.add(this.fLabel, constraints);
    }

    protected JToggleButton getButton() {
        return this.fButton;
    }

    public void setEnabled(boolean b) {
        // The guard matters because addMouseListener accepts duplicates, so enabling twice in a
        // row would register the label listeners twice.
        if (b != this.isEnabled()) {
            super.setEnabled(b);
            this.fButton.setEnabled(b);
            this.fLabel.setEnabled(b);
            this.updateListeners();
        }
    }

    public JTextComponent getLabel() {
        return this.fLabel;
    }

    public void setLabel(JTextComponent label) {
        // The old label's listeners are removed before it is dropped; layOutLabel then attaches
        // them to the new label only if the panel is enabled.
        this.fLabel.removeMouseListener(this.fMouseListener);
        this.fLabel.removeKeyListener(this.fKeyListener);
        this.remove(this.fLabel);
        this.fLabel = label;
        this.layOutLabel();
    }

    private MouseListener createMouseListener() {
        return new BasicButtonListener(this.fButton) {
            public void mousePressed(MouseEvent e) {
                super.mousePressed(this.convertMouseEvent(e));
            }

            public void mouseReleased(MouseEvent e) {
                super.mouseReleased(this.convertMouseEvent(e));
            }

            public void mouseEntered(MouseEvent e) {
                super.mouseEntered(this.convertMouseEvent(e));
            }

            public void mouseExited(MouseEvent e) {
                super.mouseExited(this.convertMouseEvent(e));
            }

            // Centres the event on the button, for example (8, 8) for a 16 by 16 button, so it
            // falls inside the button's bounds; id, time, modifiers, click count and mouse button
            // are kept, and the button becomes the source.
            private MouseEvent convertMouseEvent(MouseEvent event) {
                int x = MJMultilineToggleButton.this.fButton.getWidth() / 2;
                int y = MJMultilineToggleButton.this.fButton.getHeight() / 2;
                return new MouseEvent(MJMultilineToggleButton.this.fButton, event.getID(),
                    event.getWhen(), event.getModifiers(), x, y, event.getClickCount(),
                    event.isPopupTrigger(), event.getButton());
            }
        };
    }

    private KeyListener createKeyListener() {
        return new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // Key code 32 is the space key.
                if (e.getKeyCode() == 32) {
                    MJMultilineToggleButton.this.toggle();
                }
            }
        };
    }

    protected JTextComponent createLabel(String text, boolean wordWrap) {
        MJMultilineLabel label = new MJMultilineLabel(text, wordWrap) {
            public void paintBorder(Graphics g) {
                // The focus mark is a solid rectangle on X Windows and a dashed one on Windows;
                // other platforms draw none.
                if (MJMultilineToggleButton.this.fButton.hasFocus()) {
                    if (PlatformInfo.isXWindows()) {
                        g.setColor(UIManager.getColor("RadioButton.focus"));
                        g.drawRect(0, 1, this.getWidth() - 1, this.getHeight() - 2);
                    } else if (PlatformInfo.isWindows()) {
                        BasicGraphicsUtils.drawDashedRect(g, 0, 3, this.getWidth() - 1, this.getHeight() - 4);
                    }
                }

            }
        };
        label.setOpaque(false);
        // The top inset of 3 lines the first text line up with the button; Macintosh adds 2 pixels
        // on the left.
        label.setBorder(PlatformInfo.isMacintosh() ? BorderFactory.createEmptyBorder(3, 2, 1, 1) : BorderFactory.createEmptyBorder(3, 0, 1, 1));
        return label;
    }

    private void updateListeners() {
        if (this.isEnabled()) {
            this.fLabel.addMouseListener(this.fMouseListener);
            this.fLabel.addKeyListener(this.fKeyListener);
        } else {
            // Removing a listener that was never added does nothing, so this branch is harmless
            // after a disabled start.
            this.fLabel.removeMouseListener(this.fMouseListener);
            this.fLabel.removeKeyListener(this.fKeyListener);
        }

    }

    private void toggle() {
        // Selection flips through setSelected rather than a click, and focus moves to the button
        // so its focus mark shows on the label.
        this.fButton.setSelected(!this.fButton.isSelected());
        this.fButton.requestFocus();
    }
}
