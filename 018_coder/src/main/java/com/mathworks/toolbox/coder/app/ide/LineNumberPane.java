/*
 * Paints the line numbers of an EditorView's text pane in a gutter, right-aligned and skipping
 * folded lines. A single click opens the current file in the MATLAB editor at that line, but only
 * when the view shows an explicit file. Mouse movement derives the hovered row from the y
 * coordinate and the font height, sets a hand cursor and starts a polling timer that clears the
 * hover once the pointer leaves. Call update() whenever the line count changes so that the width
 * is recomputed. fMetrics is only set by painting, so hover tracking starts after the first paint.
 */
package com.mathworks.toolbox.coder.app.ide;

import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Gutter component which displays editor line number.
 */
final class LineNumberPane extends MJPanel {
    private final EditorView fEditor;
    /**
     * Line count from the last update(); it bounds which hovered rows count as valid for the
     * cursor and for clicks.
     */
    private int fLines;
    private int fPreferredWidth;
    /**
     * Zero means nothing is hovered.
     */
    private int fHoverLine;
    private FontMetrics fMetrics;
    private Timer fHoverTimer;

    LineNumberPane(Font font, final EditorView editor) {
        fEditor = editor;
        setFont(font);
        update();

        addMouseMotionListener(new MouseMotionAdapter() {
            @Override public void mouseMoved(MouseEvent e) {
                if (fMetrics != null) {
                    // Rows are 1-based, so with a font height of 15 a y of 32 gives 32 / 15 + 1 =
                    // 3.
                    int line = (e.getY() / fMetrics.getHeight()) + 1;
                    if (line != fHoverLine) {
                        fHoverLine = line;
                        if (fHoverLine > 0 && fHoverLine <= fLines) {
                            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                        }
                        startHoverTimer();
                        revalidate();
                        repaint();
                    }
                }
                // These run on every move, even when the hovered row did not change.
                revalidate();
                repaint();
            }
        });

        addMouseListener(new MouseAdapter() {
            @Override public void mouseClicked(MouseEvent e) {
                if (fEditor.isExplicitFile() && (e.getClickCount() == 1) && fHoverLine > 0 && fHoverLine <= fLines) {
                    MLEditorServices.getEditorApplication().openEditor(fEditor.getCurrentFile())
                            .goToLine(fHoverLine, 1);
                }
            }
        });
    }

    void update() {
        // The text pane must already exist, which holds from the constructor onward because the
        // constructor calls update().
        fLines = fEditor.getTextPane().getNumLines();

        // The pixel width for the largest line number
        final Graphics2D g = (Graphics2D) new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).getGraphics();
        g.setFont(getFont());
        // The width is 6 pixels plus the rendered width of the last line number, which has the
        // most digits; with 250 lines, "250" is measured.
        fPreferredWidth = 6 + (int) Math.ceil(getFont().getStringBounds(Integer.toString(fLines),
                g.getFontRenderContext()).getWidth());
        g.dispose();

        revalidate();
        repaint();
    }

    private void startHoverTimer() {
        if (fHoverTimer == null) {
            // Polls every 50 ms, because the pointer can leave the gutter without a mouseMoved
            // event reaching this panel.
            fHoverTimer = new Timer(50, new ActionListener() {
                @Override public void actionPerformed(ActionEvent e) {
                    // Clear the hover state once the pointer has left the numbered lines
                    PointerInfo pointerInfo = MouseInfo.getPointerInfo();
                    if (pointerInfo != null) {
                        Point point = pointerInfo.getLocation();
                        if (point != null) {
                            SwingUtilities.convertPointFromScreen(point, LineNumberPane.this);
                            // Hover clears when the pointer is left of, right of or above the
                            // panel, or below the last numbered row.
                            if (point.getX() < 0 || point.getX() > getWidth() || (int) (point.getY() / fMetrics.getHeight()) + 1 > fLines || (point.getY()) < 0) {
                                fHoverLine = 0;
                                fHoverTimer.stop();
                                // Nulling the field lets the next startHoverTimer call create a
                                // fresh timer, so at most one timer runs at a time.
                                fHoverTimer = null;
                                setCursor(Cursor.getDefaultCursor());
                                revalidate();
                                repaint();
                            }
                        }
                    }

                }
            });
            fHoverTimer.setRepeats(true);
            fHoverTimer.start();
        }
    }

    @Override
    public void paintComponent(final Graphics g) {
        super.paintComponent(g);

        // Enable anti-aliasing on Mac
        if (PlatformInfo.isMacintosh()) {
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }

        // Configure graphics context
        g.setFont(getFont());
        g.setColor(Color.DARK_GRAY);

        // The metrics are kept for the mouse handlers and the timer, which have no Graphics of
        // their own.
        fMetrics = g.getFontMetrics(getFont());

        // Each visible line number is drawn on the next row down, because iY advances one font
        // height per call.
        fEditor.forNonFoldedLines(new ParameterRunnable<Integer>() {
            private int iY = 0;
            private int iDigitCount = 0;
            private int iDigitX = 0;

            @Override public void run(Integer nLine) {
                // The digit count is ceil(log10(n + 1)); n = 9 gives 1 and n = 10 gives 2. The x
                // position is recomputed only when this changes, so all numbers with the same
                // digit count share the x of the first one, right-aligned with a 3-pixel margin.
                if (this.iDigitCount != Math.ceil(Math.log(nLine + 1) / Math.log(10))) {
                    final Graphics2D g2D = (Graphics2D) g;
                    this.iDigitCount = (int) Math.ceil(Math.log(nLine + 1) / Math.log(10));
                    this.iDigitX = getWidth() - 3 - (int) Math.ceil(getFont().getStringBounds(Integer.toString(nLine),
                            g2D.getFontRenderContext()).getWidth());
                }
                String digit = Integer.toString(nLine);
                g.drawString(digit, this.iDigitX, this.iY + fMetrics.getAscent());

                // Draw underline if the line is hovered
                if (nLine == fHoverLine) {
                    // The underline sits one pixel below the baseline and spans the string's
                    // width.
                    g.drawLine(this.iDigitX, this.iY + fMetrics.getAscent() + 1, (int) (this.iDigitX + fMetrics.getStringBounds(digit, g).getWidth()), this.iY + fMetrics.getAscent() + 1);
                }
                this.iY += fMetrics.getHeight();
            }
        });
    }

    @Override
    public Dimension getPreferredSize() {
        // Only the width is overridden; it comes from update(), while the height comes from the
        // superclass layout.
        return new Dimension(fPreferredWidth, (int) super.getPreferredSize().getHeight());
    }
}
