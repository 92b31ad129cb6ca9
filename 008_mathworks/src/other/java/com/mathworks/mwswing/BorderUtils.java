package com.mathworks.mwswing;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class BorderUtils {

    /**
     * In a high contrast setting, returns the passed-in border with its etched border
     * replaced by one in black or white if the etched colors do not contrast with the
     * component's background.  Only one etched border is corrected; inside borders of a
     * CompoundBorder are checked before outside borders.
     *
     * This method should be called before assigning a border to an assistive technology-
     * related component so that low contrasting etched border colors are not difficult
     * to discern.
     *
     * The original border is returned when:
     * <ul>
     * <li>not in high contrast setting</li>
     * <li>border isn't an EtchedBorder, TitledBorder with nested etched border, or
     * CompoundBorder containing one of these.
     * </li>
     * <li>EtchedBorder is not low contrasting with the component's background color</li>
     * </ul>
     *
     * @param parentComponent The component for which this border is appearing in.  The background
     *                        of this component is used for contrast comparisons.
     * @param border          The border to be checked for etched/titled borders with nested
     *                        etched borders.  If the border isn't an EtchedBorder, TitledBorder, 
     *                        or CompoundBorder, the original border is returned.
     * @return The new border or the original border.
     * @throws IllegalArgumentException if parentComponent is null
     */
    public static Border correctEtchedIfHighContrast(Component parentComponent, Border border) {
        // This is checked before the high-contrast test, so a null component throws even when no
        // correction would be made.
        if (parentComponent == null) {
            throw new IllegalArgumentException("parentComponent cannot be null");
        }

        Border newBorder = border;
        // A null border is returned unchanged, because none of the instanceof tests in
        // correctEtched match it.
        if (MJUtilities.isHighContrast()) {
            newBorder = correctEtched(parentComponent, border);
        }
        return newBorder;
    }

    private static Border correctEtched(Component comp, Border border) {
        Border newBorder = border;

        // The passed border is never modified. Every correction builds new border objects, so
        // callers must use the returned value.
        if (border instanceof EtchedBorder) {
            EtchedBorder newEtched = getNewBorderIfNotContrasting(comp, (EtchedBorder) border);

            if (newEtched != null) {
                newBorder = newEtched;
            }
        } else if (border instanceof CompoundBorder) {
            // Only the two direct children of the compound, and a titled border directly inside
            // one, are searched. A compound nested in a compound is left alone.
            EtchedBorder etchedBorder = findEtchedBorder((CompoundBorder) border);
            // A null etched border yields null here, and the border is then returned unchanged.
            EtchedBorder newEtched = getNewBorderIfNotContrasting(comp, etchedBorder);

            if (newEtched != null) {
                newBorder = replaceEtched(newEtched, (CompoundBorder) border);
            }
        } else if (border instanceof TitledBorder) {
            TitledBorder titledBorder = (TitledBorder) border;
            EtchedBorder newEtched = null;

            if (titledBorder.getBorder() instanceof EtchedBorder) {
                newEtched = getNewBorderIfNotContrasting(comp, (EtchedBorder) titledBorder.getBorder());

                if (newEtched != null) {
                    newBorder = createNewTitledBorder(newEtched, titledBorder);
                }
            } else if (titledBorder.getBorder() instanceof CompoundBorder) {
                EtchedBorder etchedBorder = findEtchedBorder((CompoundBorder)titledBorder.getBorder());
                newEtched = getNewBorderIfNotContrasting(comp, etchedBorder);
                if (newEtched != null) {
                    CompoundBorder newBorderWithEtched = replaceEtched(newEtched, (CompoundBorder)titledBorder.getBorder());
                    newBorder = createNewTitledBorder(newBorderWithEtched, titledBorder);
                }
            }
        }

        return newBorder;
    }

    /**
     * Returns a common etched border with contrasting colors to the background of the
     * component if the components etched border colors are not contrasting with the background color.
     *
     * @return a new border with black or white etch colors or null if the colors are already contrasting from
     *         the background color enough.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    private static EtchedBorder getNewBorderIfNotContrasting(Component comp, EtchedBorder origEtchedBorder) {
        EtchedBorder etchedBorder = null;
        Color background = comp.getBackground();

        boolean areContrasting = false;

        // A component with no background cannot be compared, so its border is left as it is.
        if (origEtchedBorder != null && background != null) {
            // Passing comp resolves colors left null at construction from the component's
            // background.
            Color highlight = origEtchedBorder.getHighlightColor(comp);
            Color shadow = origEtchedBorder.getShadowColor(comp);
            // Both colors must contrast. One weak color is enough to replace the whole etched
            // border.
            areContrasting = ColorUtils.areContrasting(background, highlight) && ColorUtils.areContrasting(background, shadow);

            // If either highlight or shadow color are not contrasting enough from the background
            // generate a black or white color.  This won't cause previously contrasting etched borders
            // to change.  The etch type of the original border is kept.
            if (!areContrasting) {
                Color contrastingColor = ColorUtils.getBlackOrWhiteContrasting(background);
                // Highlight and shadow both get the same black or white color, while the etch type
                // (raised or lowered) is kept.
                etchedBorder = (EtchedBorder)BorderFactory.createEtchedBorder(origEtchedBorder.getEtchType(), contrastingColor, contrastingColor);
            }
        }
        return etchedBorder;
    }

    /**
     * Copies title, justification, position, font and color so that only the inner border differs.
     */
    private static TitledBorder createNewTitledBorder(Border newBorder, TitledBorder origTitledBorder) {
        return BorderFactory.createTitledBorder(newBorder,
                                                origTitledBorder.getTitle(),
                                                origTitledBorder.getTitleJustification(),
                                                origTitledBorder.getTitlePosition(),
                                                origTitledBorder.getTitleFont(),
                                                origTitledBorder.getTitleColor());
    }

    /**
     * The order here is inside etched, outside etched, inside titled, then outside titled.
     * replaceEtched tests the same order, so the border replaced is the one that was checked.
     */
    private static EtchedBorder findEtchedBorder(CompoundBorder compoundBorder) {
        EtchedBorder etched = null;

        if (compoundBorder.getInsideBorder() instanceof EtchedBorder) {
            etched = (EtchedBorder)compoundBorder.getInsideBorder();
        } else if (compoundBorder.getOutsideBorder() instanceof EtchedBorder) {
            etched = (EtchedBorder)compoundBorder.getOutsideBorder();
        } else if (compoundBorder.getInsideBorder() instanceof TitledBorder &&
                ((TitledBorder)compoundBorder.getInsideBorder()).getBorder() instanceof EtchedBorder) {
            etched = (EtchedBorder)((TitledBorder)compoundBorder.getInsideBorder()).getBorder();                    
        }  else if (compoundBorder.getOutsideBorder() instanceof TitledBorder &&
                ((TitledBorder)compoundBorder.getOutsideBorder()).getBorder() instanceof EtchedBorder) {
            etched = (EtchedBorder)((TitledBorder)compoundBorder.getOutsideBorder()).getBorder();                    
        }

        return etched;
    }
    
    private static CompoundBorder replaceEtched(Border newEtched, CompoundBorder compound) {
        CompoundBorder newCompound = null;
        if (compound.getInsideBorder() instanceof EtchedBorder) {
            newCompound = BorderFactory.createCompoundBorder(compound.getOutsideBorder(), newEtched);
        } else if (compound.getOutsideBorder() instanceof EtchedBorder) {
            newCompound = BorderFactory.createCompoundBorder(newEtched, compound.getInsideBorder());
        } else if (compound.getInsideBorder() instanceof TitledBorder &&
                ((TitledBorder)compound.getInsideBorder()).getBorder() instanceof EtchedBorder) {
            newCompound = BorderFactory.createCompoundBorder(compound.getOutsideBorder(), createNewTitledBorder(newEtched, (TitledBorder)compound.getInsideBorder()));                    
        }  else if (compound.getOutsideBorder() instanceof TitledBorder &&
                ((TitledBorder)compound.getOutsideBorder()).getBorder() instanceof EtchedBorder) {
            newCompound = BorderFactory.createCompoundBorder(createNewTitledBorder(newEtched, (TitledBorder)compound.getOutsideBorder()), compound.getInsideBorder());                    
        }

        // replaceEtched is only called after findEtchedBorder found an etched border, so one
        // branch always matches.
        assert newCompound != null : "Shouldn't be null";
        return newCompound;
    }
    
    private BorderUtils() {}
    
}
