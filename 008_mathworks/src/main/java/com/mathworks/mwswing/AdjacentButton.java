package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.Dimension;

/**
 * The <code>AdjacentButton</code> class is essentially an <code>MJButton</code> in
 * style, but handles layout with respect to an adjacent component:
 * <ul>
 * <li>Mac OS X: ensure buttons are displayed with similar size and sizing differently to
 * underlying Swing defaults, <li>Windows: make button heights exactly match that of any
 * adjacent component like a text field, <li>Linux: ensure button have some extra padding
 * buffering the text and the adjacent components edge.
 * 
 * <p>
 * The widths of the buttons by default are adjusted so it fits the given text tighter,
 * rather than using the padding used by the standard Java layout. This may break
 * alignment with the <code>Component</code> next to it, it is expected that the next
 * component uses the same layout behavior (e.g. all buttons use the same spacing) with
 * <code>AdjacentButtons</code>.
 */
public class AdjacentButton extends MJButton {
    // Number of pixels from the edge of compact buttons to its text:
    private static final int COMPACT_BUTTON_EDGE = 6;

    /**
     * Used instead of the compact edge padding on Mac. Mac counts as Unix here, since it is only
     * checked inside isUnix().
     */
    private static final int MAC_WIDTH_PADDING = 30;
    private final Component fAdjacentComponent;
    private final boolean fCompactWidth;

    /**
     * Construct a new <code>AdjacentButton</code> with the specified text and adjacent
     * component. On Windows the height of the button is the same as the
     * <code>adjacentComponent</code>'s height, and the width is adjusted to the given text.
     * 
     * @param text
     *            the text to go on the button
     * @param adjacentComponent
     *            the component next to which this button will be placed, you MUST pass the
     *            component which is/will be next to this button to ensure layout on
     *            Windows
     */
    public AdjacentButton(final String text, final Component adjacentComponent) {
        this(text, adjacentComponent, true);
    }

    /**
     * Construct a new <code>AdjacentButton</code> with the specified text and adjacent
     * component. On Windows the height of the button is the same as the
     * <code>adjacentComponent</code>'s height.
     * 
     * @param text
     *            the text on the button
     * @param adjacentComponent
     *            the adjacent component, expected to be the actual next component in the
     *            layout
     * @param compactWidth
     *            flag, should the button size to the text (default is <code>true</code>).
     *            Set <code>true</code> if we expect the adjacent <code>Component</code>
     *            to also show with the non-standard compact padding.
     */
    public AdjacentButton(final String text, final Component adjacentComponent,
            final boolean compactWidth) {
        super(text);
        fAdjacentComponent = adjacentComponent;
        fCompactWidth = compactWidth;
    }

    /**
     * Get the minimum size. Set to the same as the preferred size to ensure that we don't
     * make the button to narrow by mistake.
     * 
     * @return the minimum size for this button
     */
    public Dimension getMinimumSize() {
        // Minimum equals preferred, so layouts never shrink the button below its text width.
        return getPreferredSize();
    }

    /**
     * Override the preferred size of the button, to adjust for the platform.
     * 
     * @return the preferred size
     */
    public Dimension getPreferredSize() {
        final Dimension preferredSize = super.getPreferredSize();
        // The padding is 12 on Windows, 24 on other Unix systems and 30 on Mac. For example, text
        // 40 pixels wide gives 52, 64 or 70.
        int buttonWidthPadding = 2 * COMPACT_BUTTON_EDGE;
        if (PlatformInfo.isUnix()) {
            buttonWidthPadding = PlatformInfo.isMacintosh() ? MAC_WIDTH_PADDING
                    : buttonWidthPadding * 2;
        }
        // When false, the width from the superclass is kept and only the height may change.
        if (fCompactWidth) {
            preferredSize.width = getFontMetrics(getFont()).stringWidth(getText())
                    + buttonWidthPadding;
        }
        // The height is matched only on Windows and only when an adjacent component was given.
        // Elsewhere the superclass height stays.
        if (PlatformInfo.isWindows()) {
            if (fAdjacentComponent != null) {
                preferredSize.height = fAdjacentComponent.getPreferredSize().height;
            }
        }
        return preferredSize;
    }
}
