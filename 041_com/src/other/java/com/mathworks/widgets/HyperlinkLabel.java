package com.mathworks.widgets;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.basic.BasicLabelUI;

public class HyperlinkLabel extends MJPanel {

    // Text of all of the components
    private String fCumulativeText = "";
    private boolean fBold;
    private boolean fDisabled;
    private boolean fPaintFocusBorder = true;
    // UI used on Linux to widen each label by one pixel.
    private static final SpacerBasicLabelUI sSpacerUI = new SpacerBasicLabelUI();

    public class Hyperlink extends MJLabel {
        private static final String HTML_PRE = "<html><a href=\"\">";
        private static final String HTML_POST = "</a></html>";
        private static final String HTML_CENTER_PRE = "<html><p align=\"center\"><a href=\"\">";
        private static final String HTML_CENTER_POST = "</a></p></html>";

        private ActionListener fAction;
        private String fText;
        private final String fHyperHoverColor = "red";
        private final boolean fCenter;

        public Hyperlink(final String text, final ActionListener action, final boolean center) {
            // The text goes into the HTML as it is, so any markup in it is rendered rather than
            // shown.
            super(HTML_PRE + text + HTML_POST);
            fAction = action;
            fText = text;
            fCenter = center;

            // The inner link reads the outer fBold and fDisabled while it is being built. These
            // flags therefore apply only to links created after they are set, which is why the
            // full constructor sets them before appendLinkedText.
            if (fBold) {
                Font boldFont = getFont().deriveFont(Font.BOLD);
                setFont(boldFont);
            }

            if (fDisabled) {
                setForeground(Color.gray);
            }
            
            // A centered link keeps its anchor markup. A disabled link that is not centered gets
            // plain underlined text instead. setText and the hover code always rebuild from the
            // HTML_ prefixes, so that underlined form lasts only until the first setText or mouse
            // exit.
            if (fCenter) {
                super.setText(HTML_CENTER_PRE + text + HTML_CENTER_POST);
            } else {
              if (fDisabled) {
                super.setText("<html><u>" + text +"</u></html>"); // NON-NLS
             }
            }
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
               @Override
               public void keyPressed(KeyEvent e) {
                   // Enter arrives as the '\n' key char. It triggers the same action as a click
                   // and is consumed.
                   if (e.getKeyChar() == '\n') {
                       performAction();
                       e.consume();
                   }
               }
            });

            addMouseListener(new HyperMouseListener());
        }

        public void removeListener() {
            fAction = null;
        }

        @Override
        public void setText(final String text) {
            this.fText = text;
            if (fCenter) {
                super.setText(HTML_CENTER_PRE + fText + HTML_CENTER_POST);
            } else {
                super.setText(HTML_PRE + fText + HTML_POST);
            }
            repaint();
        }

        @Override
        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            // fPaintFocusBorder is read at paint time, so changing it affects existing links from
            // their next repaint. The focus listener repaints so the border follows focus.
            if (hasFocus() && fPaintFocusBorder) {
                g.setColor(UIManager.getColor("RadioButton.focus")); // NON-NLS

                if (PlatformInfo.isXWindows()) {
                    g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
                } else {
                    BasicGraphicsUtils.drawDashedRect(g, 0, 0, getWidth() - 1, getHeight() - 1);
                }
            }
        }

        private class HyperMouseListener extends MouseAdapter {
            @Override
            public void mouseEntered(final MouseEvent e) {
                reformatLink(true);
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            @Override
            public void mouseExited(final MouseEvent e) {
                reformatLink(false);
                setCursor(Cursor.getDefaultCursor());
            }

            @Override
            public void mouseClicked(final MouseEvent e) {
                performAction();
            }
        }

        private void performAction() {
            // The listener is gone after removeListener()
            if (fAction != null) {
                // The event source is the Hyperlink itself, with the command "LinkClicked".
                fAction.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "LinkClicked"));
            }
        }

        private void reformatLink(final boolean hover) {
            if (hover) {
                if (fCenter) {
                    super.setText(HTML_CENTER_PRE + "<font color=\"" + fHyperHoverColor + "\">" +  // NON-NLS
                        fText + "</font>" + HTML_CENTER_POST);                                     // NON-NLS
                } else {
                    super.setText(HTML_PRE + "<font color=\"" + fHyperHoverColor + "\">" + fText + // NON-NLS
                                "</font>" + HTML_POST);                                             // NON-NLS
                }
            } else {
                // Leaving hover goes through setText, which rebuilds the normal markup from the
                // raw fText and repaints.
                setText(fText);
            }
        }
    }

    /**
     * Create a left-aligned label with no leading spaces, in which links can be inserted.
     */
    public HyperlinkLabel() {
        this(FlowLayout.LEFT);
    }
    
    /**
     * Create a HyperlinkLabel in which links can be inserted, and with the
     * specified alignmnet.
     */
    public HyperlinkLabel(int hAlignment) {
        super();
        // Zero horizontal and vertical gaps make the pieces run together as one line of text.
        setLayout(new FlowLayout(hAlignment, 0, 0));
    }

    /**
     * Create a HyperlinkLabel with the specified format string.
     * The format string must be constructed such that an index surrounded
     * by curly braces represents the position of a link, while the index represents
     * the index of the link in the provided HyperlinkItem array. For example,
     * Hello{0}World!{1}Goodbye World!, would result in three labels with {0} and
     * {1} rendered as text from HyperlinkItem(0) and HyperlinkItem(1). Note that existing
     * curly braces in text must be enclosed by curly braces, since the regex which finds
     * the args only looks for one set of curly braces around a digit. Also note that
     * there must be enough HyperlinkItems to satisfy the lowest HyperlinkItem index,
     * and ideally enough to satisfy the highest.
     *
     * @param format   the formatted string
     * @param hyperlinks  a list of args to insert
     */
    public HyperlinkLabel(String format, HyperlinkItem[] hyperlinks) {
        this(format, hyperlinks, FlowLayout.LEFT);
    }

    /**
     * Create a HyperlinkLabel with the specified format string and alignment.
     * The format string must be constructed such that an index surrounded
     * by curly braces represents the position of a link, while the index
     * represents the index of the link in the provided HyperlinkItem array. For example,
     * Hello{0}World!{1}Goodbye World!, would result in three labels with {0} and
     * {1} rendered as text from HyperlinkItem(0) and HyperlinkItem(1). Note that existing
     * curly braces in text must be enclosed by curly braces, since the regex which finds
     * the args only looks for one set of curly braces around a digit. Also note that
     * there must be enough HyperlinkItems to satisfy the lowest HyperlinkItem index,
     * and ideally enough to satisfy the highest.
     *
     * @param format      the formatted string
     * @param hyperlinks  a list of args to insert
     * @param hAlignment  the alignment, one of FlowLayout.LEFT,
     *                    FlowLayout.RIGHT, or FlowLayout.CENTER.
     */
    public HyperlinkLabel(String format, HyperlinkItem[] hyperlinks, int hAlignment) {
        super();
        setLayout(new FlowLayout(hAlignment, 0, 0));
        formatLabel(format, hyperlinks);
    }

    /**
     * Convenience constructor for creating a HyperlinkLabel containing a single link
     * @param link         link text
     * @param linkAction   action to perform when the link is selected
     * @param qeName       name for qe html
     * @param accName      name for screen readers
     */
    public HyperlinkLabel(final String link,
                          final ActionListener linkAction,
                          final String qeName,
                          final String accName) {
        this(link, FlowLayout.LEFT, linkAction, qeName, accName, false);
    }


    /**
     * Convenience constructor for creating a HyperlinkLabel containing a single link
     *
     * @param link a piece of link
     * @param hAlignment  the alignment, one of FlowLayout.LEFT,
     *                    FlowLayout.RIGHT, or FlowLayout.CENTER.
     * @param linkAction
     * @param qeName   name for qe html
     * @param center
     * @param accName
     */
    public HyperlinkLabel(final String link,
                     final int hAlignment,
                     final ActionListener linkAction,
                     final String qeName,
                     final String accName,
                     final boolean center) {
        this(link, hAlignment, linkAction, qeName, accName, center, false);
    }

    /**
     * Convenience constructor for creating a HyperlinkLabel containing a single link
     *
     * @param link         a piece of link
     * @param hAlignment   the alignment, one of FlowLayout.LEFT,
     *                     FlowLayout.RIGHT, or FlowLayout.CENTER.
     * @param linkAction   action to perform when the link is selected
     * @param qeName        name for qe html
     * @param accName       name for screen readers
     * @param center        whether or not the link is centered
     * @param bold          use boldened label font
     */
    public HyperlinkLabel(final String link,
                     final int hAlignment,
                     final ActionListener linkAction,
                     final String qeName,
                     final String accName,
                     final boolean center,
                     final boolean bold) {
        this(link, hAlignment, linkAction, qeName, accName, center, bold, false);
    }

    /**
     * Convenience constructor for creating a HyperlinkLabel containing a single link
     *
     * @param link         a piece of link
     * @param hAlignment   the alignment, one of FlowLayout.LEFT,
     *                     FlowLayout.RIGHT, or FlowLayout.CENTER.
     * @param linkAction   action to perform when the link is selected
     * @param qeName        name for qe html
     * @param accName       name for screen readers
     * @param center        whether or not the link is centered
     * @param bold          use boldened label font
     * @param disabled      should it be disabled style
     */
    public HyperlinkLabel(final String link,
                     final int hAlignment,
                     final ActionListener linkAction,
                     final String qeName,
                     final String accName,
                     final boolean center,
                     final boolean bold,
                     final boolean disabled) {
        super();
        fBold=bold;
        fDisabled=disabled;
        this.setLayout(new FlowLayout(hAlignment, 0, 0));
        this.appendLinkedText(link, linkAction, center, accName, qeName);
    }

    private void formatLabel(final String text, HyperlinkItem[] hyperlinks) {
        int idx = 0;

        while (true) {
            int[] ai = findNextArg(idx, text);
            if (ai[0] == -1) {
                if ( text.length() > idx ) {
                    appendUnlinkedText(text.substring(idx));
                }
                break;
            }

            // Text between links becomes a plain label only when it is not empty, so adjacent
            // links such as "{0}{1}" add no empty labels.
            if ((ai[0] - idx) > 0) {
                appendUnlinkedText(text.substring(idx, ai[0]));
            }

            // The braces are dropped before parsing. For "{12}" found at start 5 and end 9,
            // substring(6, 8) gives "12". An index past the end of hyperlinks throws after the
            // earlier pieces have already been added.
            int argIdx = Integer.parseInt(text.substring(ai[0] + 1, ai[1] - 1));
            appendLinkedText(hyperlinks[argIdx].getLabel(), hyperlinks[argIdx].getAction(),
                             hyperlinks[argIdx].isCentered(), hyperlinks[argIdx].getAccName(), hyperlinks[argIdx].getQeName());
            // The search resumes just after the closing brace, so each placeholder is used once. A
            // format with no placeholders gives a single plain label, and an empty format gives
            // none.
            idx = ai[1];
        }
    }

    /**
     * Returns the start and end of the next "{digits}" match at or after startIdx, or {-1, -1}
     * when there is none or the search fails.
     */
    private static int[] findNextArg(final int startIdx, final CharSequence text) {
        int[] indexes = {-1, -1};

        try {
            Pattern p = Pattern.compile("\\{\\d+\\}");
            Matcher m = p.matcher(text);
            boolean found = m.find(startIdx);
            if (found) {
                indexes[0] = m.start();
                indexes[1] = m.end();
            }
        } catch (IndexOutOfBoundsException e) {
            Log.printLn("Illegal starting index: " + startIdx);
            Log.logException(e);
        } catch (Exception e) {
            Log.logException(e);
        }
        return indexes;
    }

    /**
     * Appends unlinked text.
     * @param s  a piece of text to be inserted
     * @return   the MJLabel which contains this text
     */
    public MJLabel appendUnlinkedText(final String s) {
        final MJLabel label = new MJLabel(s);
        // On Linux each label is widened by one pixel. The one UI instance is shared by every
        // label.
        if (PlatformInfo.isLinux()) {
            label.setUI(sSpacerUI);
        }
        add(label);
        // The pieces are joined without markup. "Hello{0}" with a link labelled "here" gives
        // "Hellohere". Later Hyperlink.setText calls do not update this.
        fCumulativeText = fCumulativeText.concat(s);
        return label;
    }

    /**
     * Append text which represents a link. Use this when links have only been
     * set up with the default link color and underlined
     * @param s          link text
     * @param action     action to perform when the link is selected
     * @param accName    name for screen readers
     * @param qeName     name for qe html
     * @return           the Hyperlink which renders the link
     */
    public MJLabel appendLinkedText(final String s,
                                 final ActionListener action,
                                 final String accName,
                                 final String qeName) {
        return appendLinkedText(s, action, false, accName, qeName);
    }

    /**
     * Append text which represents a link. Use this when links have only been
     * set up with the default link color and underlined
     * @param s a piece of link
     * @param action action to perform when the link is selected
     * @param center whether or not the link is centered
     * @param accName name for screen readers
     * @param qeName  name for qe html
     * @return the Hyperlink which renders the link
     */
    public MJLabel appendLinkedText(final String s,
                                 final ActionListener action,
                                 final boolean center,
                                 final String accName,
                                 final String qeName) {
        Hyperlink link = new Hyperlink(s, action, center);
        link.getAccessibleContext().setAccessibleName(accName);
        link.setName(qeName);
        if (PlatformInfo.isLinux()) {
            link.setUI(sSpacerUI);
        }
        add(link);
        fCumulativeText = fCumulativeText.concat(s);
        return link;
    }

    /**
     * Returns all of the text in the JPanel.
     */
    public String getText() {
        return fCumulativeText;
    }

    @Override
    public void setFont(final Font f) {
        // The font goes to the children already added, not to the panel itself or to pieces
        // appended later.
        Component[] kids = getComponents();
        for (int i = 0; i < kids.length; i++) {
            kids[i].setFont(f);
        }
    }

    /**
     * After this, clicks and Enter on the links do nothing, but hover still restyles them.
     */
    public void removeListeners() {
        for (Component kid : getComponents()) {
            if (kid instanceof Hyperlink) {
                ((Hyperlink)kid).removeListener();
            }
        }
    }

    /**
     * A fixed set of link settings. Its index in the array is the number used in the format
     * braces.
     */
    public static class HyperlinkItem {
        private final String iLabel;
        private final String iQeName;
        private final String iAccName;
        private final ActionListener iAction;
        private final boolean iCentered;

        /**
         *
         * @param label            the link label
         * @param action           action to perform when the link is selected
         * @param qeName           name for qe html
         * @param accName          name for screen readers
         */
        public HyperlinkItem(final String label, final ActionListener action, final String qeName, final String accName) {
            this(label, action, qeName, accName, false);
        }

        /**
         *
         * @param label              the link label
         * @param action             action to perform when the link is selected
         * @param qeName             name for qe html
         * @param accName            name for screen readers
         * @param isCentered         whether or not this link is centered
         */
        public HyperlinkItem(final String label, final ActionListener action, final String qeName, final String accName, final boolean isCentered) {
            iLabel = label;
            iQeName = qeName;
            iAccName = accName;
            iAction = action;
            iCentered = isCentered;
        }

        public String getLabel() {
            return iLabel;
        }

        public String getQeName() {
            return iQeName;
        }

        public String getAccName() {
            return iAccName;
        }

        public ActionListener getAction() {
            return iAction;
        }

        public boolean isCentered() {
            return iCentered;
        }
    }

    @Override
    public void setForeground(Color fg) {
        super.setForeground(fg);
        Component[] kids = getComponents();
        for (int i = 0; i != getComponentCount(); ++i) {
            // Only plain labels take the new color, so links keep their own link or gray styling.
            if (kids[i] instanceof JLabel && !(kids[i] instanceof Hyperlink)) {
                kids[i].setForeground(fg);
            }
        }
    }
    
    public boolean isPaintingFocusBorder() {
        return fPaintFocusBorder;
    }
    
    public void setPaintFocusBorder(final boolean paintFocusBorder) {
        fPaintFocusBorder = paintFocusBorder;
    }


    private static class SpacerBasicLabelUI extends BasicLabelUI {
        @Override
        public Dimension getPreferredSize(JComponent c) {
            final Dimension result = super.getPreferredSize(c);
            result.width++;
            return result;
        }
    }
}
