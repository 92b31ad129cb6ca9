/*
 * Hosts one replaceable description view. Callers build content with newPanel and the static entry
 * factories, then pass it to changePanel, which wraps it in a borderless scroll pane and swaps it
 * into the root panel that getComponent returns. Compact entries show the header in bold through
 * HTML, itemized entries as plain text, and paragraphs as read-only word-wrapped text.
 */
package com.mathworks.toolbox.cmlinkutils.widgets;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class SwitchableDescriptionPanel implements ComponentBuilder {
    private final MJPanel fRoot = new MJPanel(new BorderLayout());

    @ThreadCheck(access = OnlyEDT.class)
    public void changePanel(final JComponent description) {
        final JScrollPane scrollPane = new MJScrollPane(description);
        scrollPane.setBorder(null);
        // removeAll drops the previous view; revalidate and repaint are needed afterwards so the
        // new child is laid out and drawn.
        fRoot.removeAll();
        fRoot.add(scrollPane, BorderLayout.CENTER);
        fRoot.revalidate();
        fRoot.repaint();
        // Deferred with invokeLater so it runs after the events already queued on the dispatch
        // thread, such as the layout that revalidate requested.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                //Reset the vertical scroll bar to the top position.
                scrollPane.getVerticalScrollBar().setValue(0);
            }
        });
    }

    @Override
    public JComponent getComponent() {
        return fRoot;
    }

    public JPanel newPanel() {
        // Stacks its children top to bottom; entries added to it line up by their alignmentX.
        final JPanel panel = new ScrollableJPanel();
        panel.setBorder(null);
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        return panel;
    }

    @ThreadCheck(access = OnlyEDT.class)
    public static JComponent createCompactEntry(final String header, final String value, final String name) {
        // Header and value go into the HTML text as given, so any markup they hold is rendered.
        final JComponent label = new MJLabel("<html><b>" + header + "</b>: " + value + "</html>");
        label.setName(name);
        return label;
    }

    public static JComponent createItemizedEntry(final String header, final String value, final String name) {
        final JComponent label = new MJLabel(header + ": " + value);
        label.setName(name);
        return label;
    }

    public static JTextArea createParagraph(final String value) {
        final JTextArea text = new MJTextArea();
        text.setEditable(false);
        // Not opaque, so the panel background shows through and the text reads like a label rather
        // than an input.
        text.setOpaque(false);
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        // Left alignment matches the vertical BoxLayout of newPanel, where mixed alignments shift
        // children sideways.
        text.setAlignmentX(Component.LEFT_ALIGNMENT);
        text.setText(value);
        // Every paragraph gets the same name, so the name finds all of them, not one.
        text.setName("revision.paragraph");
        return text;
    }
}
