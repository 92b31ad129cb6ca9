package com.mathworks.mwswing;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Helper class relating to Border manipulation.
 * 
 */
public class BorderUtils {
  /**
   * In high contrast mode, corrects any {@link EtchedBorder}s reachable from
   * <code>outerBorder</code> (directly, or through a
   * <code>CompoundBorder</code> or <code>TitledBorder</code>).
   * <p>
   * If the {@link EtchedBorder} is not contrasting with the background of
   * <code>parentComponent</code>, it is replaced with an etched border of
   * contrasting colors (black or white).
   * <p>
   * Outside high contrast mode <code>outerBorder</code> is returned unchanged.
   * 
   * @param parentComponent
   *            the parent, must not be <code>null</code>
   * @param outerBorder
   *            <code>Border</code> placed on the component.
   * @return replaces etched borders if they are "violating" the background
   *         color.
   */
  public static Border correctEtchedIfHighContrast(final Component parentComponent, final Border outerBorder) {
    // Checked up front so the contract is enforced even outside high contrast mode, where
    // parentComponent would otherwise never be used.
    if (parentComponent == null) {
      throw new IllegalArgumentException("parentComponent cannot be null");
    }
    return MJUtilities.isHighContrast() ? correctEtched(parentComponent, outerBorder) : outerBorder;
  }

  /**
   * Corrects any {@link EtchedBorder}s reachable from <code>outerBorder</code>
   * (directly, or if <code>outerBorder</code> is a <code>CompoundBorder</code>
   * or <code>TitledBorder</code>).
   * 
   * @param parentComponent
   *            supplies the background color.
   * @param outerBorder
   *            <code>Border</code> to correct (if applicable).
   * @return the corrected border
   * @see EtchedBorder
   * @see CompoundBorder
   * @see TitledBorder
   */
  private static Border correctEtched(final Component parentComponent, final Border outerBorder) {
    // Starts as the input, so unrecognised border types and borders that already contrast are
    // returned as the same instance.
    Border correctedBorder = outerBorder;
    if (outerBorder instanceof EtchedBorder) {
      final EtchedBorder contrastingBorder = getNewBorderIfNotContrasting(parentComponent, ((EtchedBorder)outerBorder));
      if (contrastingBorder != null) {
        correctedBorder = contrastingBorder;
      }
    }
    else if (outerBorder instanceof CompoundBorder) {
      // findEtchedBorder may return null, and getNewBorderIfNotContrasting then returns null, so
      // the compound border is kept unchanged.
      final EtchedBorder contrastingBorder = getNewBorderIfNotContrasting(parentComponent, findEtchedBorder((CompoundBorder)outerBorder));
      if (contrastingBorder != null) {
        // replaceEtched searches in the same order as findEtchedBorder, so it replaces the very
        // border that was tested. The two methods must stay in step.
        correctedBorder = replaceEtched(contrastingBorder, (CompoundBorder)outerBorder);
      }
    }
    else if (outerBorder instanceof TitledBorder) {
      final TitledBorder titledBorder = (TitledBorder)outerBorder;
      if (titledBorder.getBorder() instanceof EtchedBorder) {
        final EtchedBorder contrastingBorder = getNewBorderIfNotContrasting(parentComponent, ((EtchedBorder)titledBorder.getBorder()));
        if (contrastingBorder != null) {
          // A new TitledBorder is built instead of altering the original, so the caller's border
          // object is not modified.
          correctedBorder = createNewTitledBorder(contrastingBorder, titledBorder);
        }
      }
      else if (titledBorder.getBorder() instanceof CompoundBorder) {
        // Only one level inside the title is searched. A CompoundBorder nested within this
        // CompoundBorder is not examined.
        final EtchedBorder contrastingBorder = getNewBorderIfNotContrasting(parentComponent, findEtchedBorder((CompoundBorder)titledBorder.getBorder()));
        if (contrastingBorder != null) {
          correctedBorder = createNewTitledBorder(replaceEtched(contrastingBorder, ((CompoundBorder)titledBorder.getBorder())), titledBorder);
        }
      }
    }
    return correctedBorder;
  }

  /**
   * Retrieves a new {@link EtchedBorder} that is contrasting with the parent,
   * if the colors of <code>etchedBorder</code> are not contrasting.
   * 
   * @param parentComponent
   *            is used to retreive the background color.
   * @param etchedBorder
   *            to check
   * @return a new {@link EtchedBorder} of the same etch type in black or
   *         white. Returns <code>null</code> if <code>etchedBorder</code> is
   *         contrasting with the parent or if <code>etchedBorder</code> is
   *         <code>null</code>.
   */
  private static EtchedBorder getNewBorderIfNotContrasting(final Component parentComponent, final EtchedBorder etchedBorder) {
    EtchedBorder contrastingEtchedBorder = null;
    if (etchedBorder != null) {
      final Color backgroundColor = parentComponent.getBackground();
      // Both the highlight and the shadow must contrast. If either fails, both colors are
      // replaced.
      final boolean areContrasting = MJUtilities.areContrasting(backgroundColor, etchedBorder.getHighlightColor(parentComponent))
                                     && MJUtilities.areContrasting(backgroundColor, etchedBorder.getShadowColor(parentComponent));
      if (!areContrasting) {
        final Color contrastingColor = MJUtilities.getBlackOrWhiteContrasting(backgroundColor);
        // The etch type (raised or lowered) is kept, and highlight and shadow both get the same
        // black or white color.
        contrastingEtchedBorder = (EtchedBorder)BorderFactory.createEtchedBorder(etchedBorder.getEtchType(), contrastingColor, contrastingColor);
      }
    }
    return contrastingEtchedBorder;
  }

  /**
   * Create a new {@link TitledBorder} based on the values in an existing
   * <code>TitledBorder</code>.
   * 
   * @param border
   *            used as the base for the new <code>TitledBorder</code>
   * @param titledBorder
   *            is used to retreive the values for the new
   *            <code>TitledBorder</code>.
   * @return new {@link TitledBorder} based on the values in an existing
   *         <code>TitledBorder</code>.
   */
  private static TitledBorder createNewTitledBorder(final Border border, final TitledBorder titledBorder) {
    return BorderFactory.createTitledBorder(border, titledBorder.getTitle(), titledBorder.getTitleJustification(), titledBorder.getTitlePosition(),
                                            titledBorder.getTitleFont(), titledBorder.getTitleColor());
  }

  /**
   * Finds the first {@link EtchedBorder} which is the
   * {@link CompoundBorder#getInsideBorder} or
   * {@link CompoundBorder#getOutsideBorder}, or is wrapped by a
   * {@link TitledBorder} that is one of them.
   * 
   * @param compoundBorder
   *            to search for an <code>EtchedBorder</code>.
   * @return the first {@link EtchedBorder} found, or <code>null</code>.
   */
  private static EtchedBorder findEtchedBorder(final CompoundBorder compoundBorder) {
    EtchedBorder etchedBorder = null;
    // The order is inside, then outside, then titled inside, then titled outside. For a
    // CompoundBorder whose outside is etched and whose inside is a TitledBorder over an etched
    // border, the outside one is returned.
    if (compoundBorder.getInsideBorder() instanceof EtchedBorder) {
      etchedBorder = (EtchedBorder)compoundBorder.getInsideBorder();
    }
    else if (compoundBorder.getOutsideBorder() instanceof EtchedBorder) {
      etchedBorder = (EtchedBorder)compoundBorder.getOutsideBorder();
    }
    else if (compoundBorder.getInsideBorder() instanceof TitledBorder
             && ((TitledBorder)compoundBorder.getInsideBorder()).getBorder() instanceof EtchedBorder) {
      etchedBorder = (EtchedBorder)((TitledBorder)compoundBorder.getInsideBorder()).getBorder();
    }
    else if (compoundBorder.getOutsideBorder() instanceof TitledBorder
             && ((TitledBorder)compoundBorder.getOutsideBorder()).getBorder() instanceof EtchedBorder) {
      etchedBorder = (EtchedBorder)((TitledBorder)compoundBorder.getOutsideBorder()).getBorder();
    }
    return etchedBorder;
  }

  /**
   * Replaces the first {@link EtchedBorder} which is the
   * {@link CompoundBorder#getInsideBorder} or
   * {@link CompoundBorder#getOutsideBorder}, or is wrapped by a
   * {@link TitledBorder} that is one of them, with the new etched border.
   * 
   * @param newEtched
   * @param compoundBorder
   * 
   * @see CompoundBorder
   */
  private static CompoundBorder replaceEtched(final Border newEtched, final CompoundBorder compoundBorder) {
    // Stays null only when no etched border is reachable. Callers reach this method only after
    // findEtchedBorder found one.
    CompoundBorder newBorder = null;
    if (compoundBorder.getInsideBorder() instanceof EtchedBorder) {
      newBorder = BorderFactory.createCompoundBorder(compoundBorder.getOutsideBorder(), newEtched);
    }
    else if (compoundBorder.getOutsideBorder() instanceof EtchedBorder) {
      newBorder = BorderFactory.createCompoundBorder(newEtched, compoundBorder.getInsideBorder());
    }
    else if (compoundBorder.getInsideBorder() instanceof TitledBorder
             && ((TitledBorder)compoundBorder.getInsideBorder()).getBorder() instanceof EtchedBorder) {
      newBorder = BorderFactory.createCompoundBorder(compoundBorder.getOutsideBorder(),
                                                     createNewTitledBorder(newEtched, (TitledBorder)compoundBorder.getInsideBorder()));
    }
    else if (compoundBorder.getOutsideBorder() instanceof TitledBorder
             && ((TitledBorder)compoundBorder.getOutsideBorder()).getBorder() instanceof EtchedBorder) {
      newBorder = BorderFactory.createCompoundBorder(createNewTitledBorder(newEtched, (TitledBorder)compoundBorder.getOutsideBorder()),
                                                     compoundBorder.getInsideBorder());
    }
    // Checked only when assertions are enabled; otherwise null would be returned.
    assert newBorder != null : "Shouldn't be null";
    return newBorder;
  }

  /**
   * Private constructor as this class is a pure utility and should not be
   * instantiated.
   */
  private BorderUtils() {
  }

  /** Cached class object for BorderUtils. */
  static Class borderUtilsClass;
  /**
   * Wraps the checked ClassNotFoundException as an unchecked error so class lookups need no try
   * block.
   */
  static Class classForName(final String name) {
      try {
        return Class.forName(name);
      }
      catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
  }
}
