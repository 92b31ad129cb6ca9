/*
 * Customizes the editor tooltip. createTextToolTip builds a non-editable, non-focusable text area
 * styled from the look-and-feel tooltip values, or from a font given through setFont. The area
 * antialiases its text when the preferences ask for it, and when it is sized smaller than its
 * preferred size it shortens its text with trimWidth and trimHeight. makeOrExpandTip shows a list
 * of editor messages and, when called again with an equal list while the tip is visible, adds each
 * message's extended information. Focus events attach this object as a key listener, and any key
 * press hides the tip.
 */
package com.mathworks.widgets.text;

import com.mathworks.matlab.api.editor.EditorMessage;
import com.mathworks.mwswing.GraphicsUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import org.netbeans.editor.PopupManager;
import org.netbeans.editor.ext.ExtEditorUI;
import org.netbeans.editor.ext.ToolTipSupport;

public class MWToolTipSupport extends ToolTipSupport implements KeyListener {
        /**
         * Marks cut text; its three characters are subtracted from the visible columns in
         * trimWidth.
         */
        private static final String ELLIPSIS = "...";
        /**
         * Null means the look-and-feel "ToolTip.font" is used. The field is read only in
         * createTextToolTip, so a change affects only tips created afterwards.
         */
        private Font fFont;
        
        public MWToolTipSupport(ExtEditorUI eui) {
            super(eui);
        }
        
        public void setFont(Font f) {
                fFont = f;
        }

        protected JTextArea createTextToolTip() {
                // Decided once, when the tip is created, and captured by the anonymous class, so a
                // later preference change does not reach a tip that already exists.
                final boolean fAntialiased;

                if (EditorPrefsAccessor.getAARenderingHints().containsValue(
                                RenderingHints.VALUE_TEXT_ANTIALIAS_ON)) {
                        fAntialiased = true;
                } else {
                        fAntialiased = false;
                }

                JTextArea tip = new JTextArea() {
                        public boolean isFocusTraversable() {
                                return false;
                        }

                        public void paint(Graphics g) {
                                // Antialiasing is turned on just for this paint and turned off
                                // again afterwards; it was off before, as the condition requires.
                                // It is skipped on Macintosh.
                                if (fAntialiased && g instanceof Graphics2D
                                                && !GraphicsUtils.isTextAntialiased((Graphics2D) g) &&
                                                !PlatformInfo.isMacintosh()) {
                                        GraphicsUtils.setTextAntialiased((Graphics2D) g, true);
                                        super.paint(g);
                                        GraphicsUtils.setTextAntialiased((Graphics2D) g, false);
                                } else {
                                        super.paint(g);
                                }
                        }
                        
                        // Receives the size the popup offers. When there is text, wrapping is
                        // turned off and the preferred size is measured unwrapped, before any
                        // trimming. Each dimension then shrinks to the preferred size if it fits,
                        // and otherwise the text is abbreviated. Width is handled first, so
                        // trimHeight works on text that is already width-trimmed. Example: offered
                        // 400x50 with a preferred size of 300x80 gives width 300 and height 50,
                        // with lines cut.
                        public void setSize(int width, int height) {
                            if (getDocument().getLength() > 0) {
                                setLineWrap(false);
                                Dimension pSize = getPreferredSize();
                                width = getAdjustedWidth(width, pSize.width);
                                height = getAdjustedHeight(height, pSize.height);
                            }
                            // A negative height, meaning the -1 below or a negative value passed
                            // with an empty document, leaves the area unsized and clears its
                            // placement property.
                            if (height >= 0) {
                                super.setSize(width, height);
                            } else {
                                // setSize is called even when the popup is not shown at all
                                // Reset this placement property to null which shouldn't break anything
                                putClientProperty(PopupManager.Placement.class, null);
                            }
                        }

                    private int getAdjustedHeight(int height, final int pSizeHeight) {
                        if (height >= pSizeHeight) {
                            height = pSizeHeight;
                        } else {
                            // When the popup sits above the caret and the text is too tall, it
                            // returns -1 so the tip is not sized, instead of truncating it.
                            if (getClientProperty(PopupManager.Placement.class).
                                    equals(PopupManager.AbovePreferred)) {
                                // HACK: this is ugly, but it clears the tip out completely
                                // if there isn't enough room above the caret to display it
                                height = -1;
                            } else {
                                // The text is replaced, but the offered height is still returned.
                                abbreviateHeight(height);
                            }
                        }
                        return height;
                    }

                    private int getAdjustedWidth(int width, final int pSizeWidth) {
                        if (width >= pSizeWidth) {
                            width = pSizeWidth;
                        } else {
                            abbreviateWidth(width);
                        }
                        return width;
                    }

                    private void abbreviateHeight(int visibleHeight) {
                        // JTextArea.getRowHeight gives the height of one line in the current font.
                        setText(trimHeight(getRowHeight(), visibleHeight, getText()));
                    }

                    private void abbreviateWidth(int width) {
                        // JTextArea.getColumnWidth gives the width of one character column in the
                        // current font.
                        setText(trimWidth(getColumnWidth(), width, getText()));
                    }
                };

                tip.setOpaque(true);
                tip.setEditable(false);

                Color bg = UIManager.getColor("ToolTip.background");
                Color fg = UIManager.getColor("ToolTip.foreground");
                if (fFont != null) {
                        tip.setFont(fFont);
                } else {
                        tip.setFont(UIManager.getFont("ToolTip.font"));
                }
                if (fg != null) {
                        tip.setForeground(fg);
                }

                if (bg != null) {
                        tip.setBackground(bg);
                }
                // The border is built after the foreground is set, so its outline uses the tooltip
                // foreground color; it adds 3-pixel padding on the left and right.
                tip.setBorder(BorderFactory.createCompoundBorder(BorderFactory
                                .createLineBorder(tip.getForeground()), BorderFactory
                                .createEmptyBorder(0, 3, 0, 3)));

                // Prevent this JTextArea from handling Cut, Copy, and Paste keystrokes.
                tip.setActionMap(new ActionMap());
                return tip;
        }

        /**
         * The key listener is attached only while the component has focus and is removed in
         * focusLost, so additions and removals stay paired.
         */
        public void focusGained(FocusEvent event) {
                ((JComponent) event.getComponent()).addKeyListener(this);
                super.focusGained(event);
        }
        
        public void focusLost(FocusEvent event) {
                ((JComponent) event.getComponent()).removeKeyListener(this);
                super.focusLost(event);
        }

        private List<? extends EditorMessage> fTipMessages;

        /**
         * Shows the messages as the tip; asked again for the same messages while that tip shows,
         * it adds each message's extended information.
         */
        public void makeOrExpandTip(List<? extends EditorMessage> messages, javax.swing.text.JTextComponent component) {
                // Expansion needs a visible tip and a list that equals, by List.equals, the last
                // list shown. Example: a first call with [m1, m2] shows two lines. A second call
                // with the same list while the tip shows puts each message's non-empty extended
                // text under it.
                boolean expand = isToolTipVisible() && messages.equals(fTipMessages);
                StringBuilder text = new StringBuilder();
                for (EditorMessage message : messages) {
                        if (text.length() > 0) {
                                text.append('\n');
                        }
                        text.append(message.getMessage());
                        String extended = message.getExtendedInformation();
                        if (expand && extended != null && !extended.isEmpty()) {
                                text.append('\n').append(extended);
                        }
                }
                // Stored whether or not the tip was expanded, so another call with the same list
                // while the tip shows stays expanded.
                fTipMessages = messages;
                setToolTipText(text.toString());
                setToolTipVisible(true);
        }

        /** Hides the tip that shows. */
        public void cleanupTip() {
                setToolTipVisible(false);
        }

        /** Stops hearing the component's mouse, focus and keys; its tip no longer shows. */
        public void unregisterMouseListeners(javax.swing.text.JTextComponent comp) {
                // The tip is hidden first, then mouse, motion, focus and key listeners are
                // detached.
                setToolTipVisible(false);
                comp.removeMouseListener(this);
                comp.removeMouseMotionListener(this);
                comp.removeFocusListener(this);
                comp.removeKeyListener(this);
        }

        // KeyListener implementation
        public void keyTyped(KeyEvent e) {}
        /**
         * Any key press hides the tip.
         */
        public void keyPressed(KeyEvent e) { setToolTipVisible(false); }
        public void keyReleased(KeyEvent e) {}
        
        /**
         * Keeps the lines that fit, minus one, and puts a final line holding the ellipsis.
         * Example: rowHeight 15 and height 50 give 3 visible lines. The loop stops at the second
         * newline, so "a\nb\nc\nd" becomes "a\nb\n...". With one or zero visible lines, the whole
         * tip becomes the ellipsis.
         */
        public static String trimHeight(int rowHeight, int height, String text) {
            String trimmed;
            final int visibleLines = (int)Math.floor(height / rowHeight);
            if ( visibleLines > 1 ) {
                int pos = text.indexOf("\n");
                int cnt = 1;
                while (pos != -1 && cnt < visibleLines - 1 && pos < text.length() - 1) {
                    pos = text.indexOf("\n", pos + 1);
                    cnt++;
                }
                trimmed = text.substring(0, pos) + "\n" + ELLIPSIS;
            } else {
                trimmed = ELLIPSIS;
            }
            return trimmed;
        }

        /**
         * visibleColumns is the number of columns that fit, minus three for the ellipsis. Text
         * with no newline, or a result of one column or less, is returned unchanged. Otherwise the
         * first line is kept whole. Each later segment starts at its newline, which counts toward
         * the limit, and is cut at visibleColumns characters.
         */
        public static String trimWidth(final int columnWidth, final int width, final String text) {
            String trimmed;
            final int visibleColumns = (int)Math.floor(width / columnWidth) -
                    ELLIPSIS.length();
            int pos = text.indexOf("\n");
            if (visibleColumns <= 1 || pos == -1) {
                // nothing to trim
                trimmed = text;
            } else {
                // put '...' at the end of each line that will be truncated
                trimmed = text.substring(0, pos);
                int start = pos;
                boolean isLong = true;
                // Example: columnWidth 10 and width 80 give 5 columns. "ab\ncdefghij\nk" keeps
                // "ab", cuts the next segment to "\ncdef" and appends "...", then adds "\nk",
                // giving "ab\ncdef...\nk".
                while (pos != -1 && (pos < text.length()- 1)) {
                    int nextLine, endPos;
                    if (start + visibleColumns < text.length()) {
                        // look for the next line as long the current line is less than
                        // the number of columns we can show
                        int newPos = text.indexOf("\n", pos+1);
                        if (newPos != -1) {
                            nextLine = newPos;
                            endPos = Math.min(nextLine, start + visibleColumns);
                        } else {
                            nextLine = -1;
                            endPos = start + visibleColumns;
                        }
                    } else {
                        // there isn't enough left in the document to fill a line
                        nextLine = -1;
                        endPos = text.length();
                    }
                    trimmed += text.substring(start, endPos);
                    pos = nextLine;
                    start = pos;

                    // if endPos equals nextLine the whole line fit
                    if ((endPos < nextLine || nextLine == -1) && isLong) {
                        // if the current line was truncated
                        trimmed += ELLIPSIS;
                        // Only the first cut segment gets the ellipsis. When no earlier segment
                        // was cut, the last segment gets it, even if that segment fit.
                        isLong = false;
                    }
                }
            }
            return trimmed;
        }
}
