/*
 * Paints gallery buttons in one of two layouts, using one shared delegate. In a vertical button
 * the icon sits above a one- or two-line label: the font is shrunk until a line fits
 * MAX_FONT_HEIGHT, and the icon fills the space left, snapped to a standard height. In a
 * horizontal button the icon sits at the left and a single trimmed label follows it, both centered
 * vertically in the view rectangle. A button also draws as pressed while its selection is shown
 * and its action is selected.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.ResizableIcon;
import com.mathworks.mwswing.SimpleStringTrimmer;
import com.mathworks.mwswing.StringTrimmer;
import com.mathworks.toolstrip.components.ButtonOrientation;
import com.mathworks.toolstrip.components.gallery.GalleryButton;
import com.mathworks.util.LanguageUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.util.StringUtils;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;

public class GalleryButtonUI extends RegularButtonUI
{

    private static final GalleryButtonUI GALLERY_BUTTON_UI = new GalleryButtonUI();

    private static final int MAX_FONT_HEIGHT =
            ToolstripSize.GALLERY_BUTTON_MAX_FONT_HEIGHT.get();

    private static final int MIN_FONT_SIZE =
            ToolstripSize.GALLERY_BUTTON_MIN_FONT_SIZE.get();

    public static GalleryButtonUI createUI(final JComponent c)
    {
        return GALLERY_BUTTON_UI;
    }

    private static final Insets DEFAULT_MARGINS = new Insets(1, 1, 1, 1);

    /**
     * Gap in pixels between icon area and label: 1 on Windows for non-CJK languages, otherwise 0.
     * It is used both in the icon height and in the text start position.
     */
    private static final int GAP =
            PlatformInfo.isWindows() && !LanguageUtils.isCJK() ? 1 : 0;

    @Override
    public void installUI(final JComponent component)
    {
        super.installUI(component);
        final GalleryButton b = (GalleryButton) component;
        // Horizontal buttons keep their margin; only vertical ones get the 1-pixel
        // DEFAULT_MARGINS.
        if (b.getOrientation() == ButtonOrientation.HORIZONTAL) {
            return;
        }
        b.setMargin(DEFAULT_MARGINS);
    }

    @Override
    protected boolean isPressed(final AbstractButton button)
    {
        // The cast needs the button's action to be an MJAbstractAction. Because of short-circuit
        // evaluation, the cast happens only when showSelection is true.
        return super.isPressed(button) ||
                (((GalleryButton) button).showSelection() &&
                        ((MJAbstractAction) button.getAction()).isSelected());
    }

    @Override
    protected void paintContent(final Graphics2D g2d,
                                final AbstractButton button,
                                final Rectangle rect,
                                final boolean showArrow)
    {
        final GalleryButton gbutton = (GalleryButton) button;
        final int width = button.getWidth();
        final int height = button.getHeight();
        final Insets margins = button.getMargin();

        // Vertical buttons start at the left margin, horizontal ones at LEFT_GAP_H. In both cases
        // the right margin is taken out of the usable width.
        int xOffset =
                gbutton.getOrientation() == ButtonOrientation.VERTICAL ? margins.left : LEFT_GAP_H;
        int remainingWidth = width - xOffset - margins.right;

        Font font = button.getFont();
        g2d.setFont(font);
        FontMetrics metrics = g2d.getFontMetrics();

        //Geometry of a 1- or 2-line label box
        final int labelLineCount = gbutton.getLabelLineCount();
        int labelBoxHeight = 0; //The maximum height of the label section

        //Perform text to icon size computations
        final int labelGap;
        final int lineHeight;
        if (gbutton.getOrientation() == ButtonOrientation.VERTICAL && labelLineCount > 0) {
            //Reduce the font size until we fit into the maximum label box
            float fontSize = font.getSize();
            // Steps the size down by 1 until the line height fits. It stops when the next size
            // would fall below MIN_FONT_SIZE, keeping the last size tried. For example, with a
            // minimum of 9, a font still too tall at 9 stays at 9.
            while (metrics.getHeight() > MAX_FONT_HEIGHT) {
                if (--fontSize < MIN_FONT_SIZE) {
                    break;
                }
                font = font.deriveFont(fontSize);
                g2d.setFont(font);
                metrics = g2d.getFontMetrics();
            }

            // The cap keeps the label box at most labelLineCount times MAX_FONT_HEIGHT, even when
            // the smallest font is still taller.
            lineHeight = Math.min(metrics.getHeight(), MAX_FONT_HEIGHT);
            labelBoxHeight = labelLineCount * lineHeight;
            labelGap = GAP;
        } else {
            lineHeight = 0;
            labelGap = 0;
        }

        // Space left for the icon. For example, height 60, margins 1 and 1, a two-line box of 2 ×
        // 14 = 28, and gap 1 give 29. Horizontal buttons have no label box or gap here.
        final int iconHeight =
                height - margins.top - margins.bottom - labelBoxHeight - labelGap;
        Icon icon;

        //Size the icon to the space left above the label
        if (gbutton.getOrientation() == ButtonOrientation.VERTICAL) {
            icon = button.getIcon();
            if (icon instanceof ResizableIcon) {
                final ResizableIcon resizableIcon = (ResizableIcon) icon;
                // Scalable icons get the usable width and the snapped height. Otherwise they
                // revert to their preferred size. Icons that are not ResizableIcon are painted at
                // their own size.
                if (gbutton.getScaleIcon()) {
                    resizableIcon.setDimension(remainingWidth, regularizeIconSize(iconHeight));
                } else {
                    resizableIcon.setToPreferredSize();
                }
            }
        } else {
            icon = getIcon(button, false);
        }

        //Paint the icon
        if (icon != null) {
            if (!button.isEnabled()) {
                icon = LAFUtil.getDisabledIcon(button, icon);
            }
            if (gbutton.getOrientation() == ButtonOrientation.VERTICAL) {
                // Draw the icon, centering with respect to the margins
                icon.paintIcon(button, g2d,
                        xOffset + (remainingWidth - icon.getIconWidth()) / 2,
                        margins.top + (iconHeight - icon.getIconHeight()) / 2);
            } else {
                icon.paintIcon(button, g2d, xOffset,
                        rect.y + (rect.height - icon.getIconHeight()) / 2);
                // Moves the text start past the icon and ICON_TEXT_GAP_H, shrinking the width by
                // the same amount so the label stays inside the right margin.
                xOffset = xOffset + icon.getIconWidth() + ICON_TEXT_GAP_H;
                remainingWidth = remainingWidth - icon.getIconWidth() -
                        ICON_TEXT_GAP_H;
            }
        }

        //Determine the button label text and make sure it is not-null and non-empty
        final String text = button.getText();
        // Returns only after the icon is painted, so icon-only buttons still draw.
        if (StringUtils.isEmpty(text)) {
            return;
        }

        // wrap text and draw the string
        g2d.setColor(button.isEnabled() ? button.getForeground() : fTheme.getButtonDisabledTextColor());
        if (gbutton.getOrientation() == ButtonOrientation.VERTICAL) {
            if (labelLineCount > 0) {
                // Text starts below the icon area plus GAP, so the label occupies the box reserved
                // in the height computation.
                int textY = margins.top + iconHeight + GAP;
                if (labelLineCount == 1) {
                    drawText(g2d, text, xOffset, textY, remainingWidth, true,
                            metrics);
                } else {
                    // Every line returned is drawn lineHeight lower than the previous one, and
                    // each is centered and trimmed to the width on its own.
                    final List<String> wrappedText =
                            wrapText(text, remainingWidth, metrics);
                    for (String next : wrappedText) {
                        drawText(g2d, next, xOffset, textY, remainingWidth,
                                true, metrics);
                        textY += lineHeight;
                    }
                }
            }
        } else {
            // Text is centered vertically in the view rectangle and drawn left-aligned, not
            // centered.
            drawText(g2d, text,
                    rect.x + xOffset,
                    rect.y + (rect.height - metrics.getHeight()) / 2,
                    remainingWidth, false, metrics);
        }
    }

    /**
     * Perform our own internal word-wrapping
     */
    private static List<String> wrapText(final String origText, final int width, final FontMetrics metrics)
    {
        // Explicit newlines win and may yield any number of lines. Otherwise the result is at most
        // two lines. Scanning word boundaries from the end, the longest prefix that fits becomes
        // line one and the trimmed rest becomes line two. For example, "Line Plot" too wide as a
        // whole splits at boundary 5 into "Line " and "Plot". If no prefix fits, the text stays on
        // one line.
        final String text = origText.trim();

        // if string already contains newline characters, they take precedence
        if (text.indexOf('\n') >= 0) {
            return StringUtils.split(text, "\n");
        }

        final List<String> textLines = new ArrayList<String>(2);
        if (metrics.stringWidth(text) <= width) {
            textLines.add(text);
            return textLines;
        }

        BreakIterator boundary = BreakIterator.getWordInstance();
        boundary.setText(text);
        // BreakIterator returns -1 when no boundary remains. Stopping at 0 keeps an empty prefix
        // from ever being taken as a line.
        for (int pos = boundary.last(); pos != -1 && pos != 0; pos = boundary.previous()) {
            String postText = text.substring(0, pos);
            if (metrics.stringWidth(postText) <= width) {
                textLines.add(postText);
                textLines.add(text.substring(pos, text.length()).trim());
                break;
            }
        }
        if (textLines.isEmpty()) {
            // line below is a failsafe: if we cannot find a break, 
            // show the text un-wrapped (but it might be truncated) 
            textLines.add(text);
        }
        return textLines;
    }

    private static void drawText(final Graphics2D g2d,
                                 final String text,
                                 final int x,
                                 final int y,
                                 final int remainingWidth,
                                 boolean center,
                                 final FontMetrics metrics)
    {
        final StringTrimmer trimmer = new SimpleStringTrimmer();

        //Shorten the text in order to make it fit
        final String shortText = trimmer.shortenString(text, metrics, remainingWidth);
        //Draw the text, centered if requested
        final int stringWidth = metrics.stringWidth(shortText);
        LAFUtil.drawString(g2d, shortText,
                center ? x + (remainingWidth - stringWidth) / 2 : x, y + metrics.getAscent());
    }

    /**
     * Normalizes an icon height to a common, pre-defined value, either
     * 16, 24, or 46, based on available space.
     *
     * @param origHeight height of the unclipped icon
     *
     * @return the normalized, scaled height
     */
    private static int regularizeIconSize(int origHeight)
    {
        // Converts to unscaled size, snaps down to 46, 24 or 16, and scales back. At a scale
        // factor of 2, for example, 60 becomes 30, then 24, then 48. Anything under 24 becomes 16,
        // even when less space is available.
        int iconHeight = ResolutionUtils.unScaleSize(origHeight);
        if (iconHeight >= 46) {
            iconHeight = 46;
        } else if (iconHeight >= 24) {
            iconHeight = 24;
        } else {
            iconHeight = 16;
        }
        iconHeight = ResolutionUtils.scaleSize(iconHeight);
        return iconHeight;
    }
}
