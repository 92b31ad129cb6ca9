/*
 * Builds one selectable option for a load dialog: a radio button in a shared ButtonGroup, shown
 * beside a bold title, a wrapped HTML blurb and optional subclass details. getComponent builds the
 * panel lazily and ties the button's selection to the selector callback and to setEnabled, so a
 * subclass can enable its own details only while it is chosen. Subclasses supply doLoad and may
 * override createDetails and setEnabled.
 */
package com.mathworks.toolbox.distcomp.sysadmin;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

abstract class LoadChoice {
    private MJPanel fPanel;
    private final MJRadioButton   fButton;
    private final String          fTitle;
    private final String          fBlurb;
    private final LoadChoiceSelector  fSelector;

    /**
     * The button joins the group here, so choices built with the same group are mutually exclusive
     * even before their panels exist.
     */
    public LoadChoice(String title, String mainBlurb, ButtonGroup group, LoadChoiceSelector selector) {
        fTitle    = title;
        fBlurb    = mainBlurb;
        fSelector = selector;

        fButton = new MJRadioButton();
        group.add(fButton);
    }

    public final JComponent getComponent() {
        // Builds the panel and adds the item listener only on the first call; later calls return
        // the same panel, so the listener is never added twice.
        if (fPanel == null) {
            fPanel = createComponent();
            fButton.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (fButton.isSelected()) {
                        fSelector.setSelectedChoice(LoadChoice.this);
                        setEnabled(true);
                    } else {
                        setEnabled(false);
                    }
                }
            });
            // Syncs the initial enabled state with the button, because a selection made before
            // this point fired no listener.
            setEnabled(fButton.isSelected());
        }
        return fPanel;
    }

    private MJPanel createComponent() {
        MJPanel base = new MJPanel();

        MJLabel mainLabel = new MJLabel(fTitle);
        mainLabel.setFont(mainLabel.getFont().deriveFont(Font.BOLD));
        // Gives the title the radio button's height, so the centred text lines up with the button
        // beside it.
        mainLabel.setPreferredSize(
                new Dimension(mainLabel.getPreferredSize().width, fButton.getPreferredSize().height));
        mainLabel.setVerticalAlignment(SwingConstants.CENTER);
        mainLabel.setAlignmentX(Component.LEFT_ALIGNMENT);

        MJLabel blurbLabel = new MJLabel("<html>" + fBlurb + "</html>");
        FontMetrics metrics = blurbLabel.getFontMetrics(blurbLabel.getFont());
        // Caps the blurb's width at 40 widths of 'W', for example 400 pixels when 'W' is 10 pixels
        // wide, so the HTML text wraps instead of widening the panel.
        blurbLabel.setMaximumSize(new Dimension(40 * metrics.charWidth('W'), 0));
        blurbLabel.setAlignmentX(Component.LEFT_ALIGNMENT);

        MJPanel infoPanel = new MJPanel();
        infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.Y_AXIS));
        infoPanel.add(mainLabel);
        infoPanel.add(Box.createRigidArea(new Dimension(0, 12)));
        infoPanel.add(blurbLabel);
        JComponent details = createDetails();
        if (details != null) {
            // Setting the maximum size to the preferred size stops BoxLayout from stretching the
            // details.
            details.setMaximumSize(details.getPreferredSize());
            details.setAlignmentX(Component.LEFT_ALIGNMENT);
            infoPanel.add(Box.createRigidArea(new Dimension(0, 18)));
            infoPanel.add(details);
        }
        infoPanel.add(Box.createRigidArea(new Dimension(0, 12)));
        infoPanel.add(Box.createVerticalGlue());

        MJPanel buttonPanel = new MJPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        buttonPanel.add(fButton);
        buttonPanel.add(Box.createVerticalGlue());

        base.setLayout(new BoxLayout(base, BoxLayout.X_AXIS));
        base.add(buttonPanel);
        base.add(Box.createRigidArea(new Dimension(6, 0)));
        base.add(infoPanel);

        return base;
    }

    public abstract boolean doLoad();

    interface LoadChoiceSelector {
        void setSelectedChoice(LoadChoice selected);
    }

    /**
     * Hook for extra controls below the blurb; returning null adds nothing.
     */
    JComponent createDetails() {
        return null;
    }

    /**
     * Once getComponent has run, a change of selection fires the item listener, which notifies the
     * selector and calls setEnabled.
     */
    final void setSelected(boolean selected) {
        fButton.setSelected(selected);
    }

    /**
     * Does nothing by default; subclasses override it to react when the choice is selected or
     * deselected.
     */
    public void setEnabled(boolean enabled) { }
}
