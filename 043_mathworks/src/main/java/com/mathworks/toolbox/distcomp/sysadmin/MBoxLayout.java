package com.mathworks.toolbox.distcomp.sysadmin;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

/**
 * A BoxLayout with axis, justification and spacer helpers.
 * 
 */
public class MBoxLayout extends BoxLayout {

    /** Container being managed. */
    private final Container fTarget;

    /** Axis. */
    private final Axis fAxis;

    /** Justification. */
    private Justify fJustify;

    /**
     * Creates a new MBoxLayout object.
     *
     * @param  target  Container to manage.
     * @param  axis  Axis.
     * @throws IllegalArgumentException  Thrown if <code>axis</code> is
     * <code>null</code>.
     */
    public MBoxLayout(final Container target, final Axis axis) {
        this(target, axis, null);
    }

    /**
     * Creates a new MBoxLayout object.
     * 
     * @param  target  Container to manage.
     * @param  axis  Axis.
     * @param  justify  Justification.
     * @throws IllegalArgumentException  Thrown if <code>axis</code> is
     * <code>null</code>.
     */
    public MBoxLayout(final Container target,
                      final Axis axis,
                      final Justify justify) {
        // The axis is checked inside getBoxLayoutAxis, because the super call must come first. A
        // null axis throws IllegalArgumentException before any field is set.
        super(target, getBoxLayoutAxis(axis));

        fTarget = target;
        fAxis = axis;
        // A null justification means components are added without changing their alignment.
        fJustify = justify;
    }

    /**
     * Adds the specified component to the layout, using the specified
     * <code>Justify</code> attribute.
     *
     * @param  component  Component.
     * @param  constraints  Constraints.
     */
    @Override
    public void addLayoutComponent(final Component component,
                                   final Object constraints) {
        super.addLayoutComponent(component, constraints);

        Justify justify = fJustify;
        // A Justify constraint overrides the layout's default for this component only. Other
        // constraint types are still handed to BoxLayout.
        if (constraints != null && constraints instanceof Justify) {
            justify = (Justify) constraints;
        }

        if (justify != null) {
            doJustify(component, fAxis, justify);
        }
    }

    /**
     * Adds glue to the managed container such that components added to the
     * container stick to one side.
     */
    public void addGlue() {
        // Glue goes after the components already added. Components added later follow the glue, so
        // this position decides which side they stick to.
        switch (fAxis) {
        case X_AXIS:
            fTarget.add(Box.createHorizontalGlue());
            break;
        case Y_AXIS:
            fTarget.add(Box.createVerticalGlue());
            break;
        default:
            break;
        }
    }

    /**
     * Adds a spacer to the container.
     *
     * @param  spacerSize  Spacer size.
     */
    public void addSpacer(final SpacerSize spacerSize) {
        if (spacerSize == null) {
            throw new IllegalArgumentException("size must be non-null");
        }

        switch (fAxis) {
        case X_AXIS:
            fTarget.add(Box.createRigidArea(
                new Dimension(spacerSize.getPixels(), 0)));
            break;
        case Y_AXIS:
            fTarget.add(Box.createRigidArea(
                new Dimension(0, spacerSize.getPixels())));
            break;
        default:
            break;
        }
    }

    /**
     * Returns the justification of the layout.
     *
     * @return  Justification.
     */
    public Justify getJustify() {
        return fJustify;
    }

    /**
     * Sets the justification of the layout. A value of <code>null</code> means
     * that no justification should be performed.
     *
     * @param  justify  Justification.
     * @throws IllegalArgumentException  Thrown if <code>justify</code> is
     * <code>null</code> while a justification is already set.
     * @see     MBoxLayout#getJustify
     */
    public void setJustify(final Justify justify) {
        // Once a justification is set it cannot be cleared. Passing null while none is set is
        // allowed.
        if (justify == null && fJustify != null) {
            throw new IllegalArgumentException("justify cannot be set to null");
        }

        if (justify == fJustify) {
            return;
        }

        fJustify = justify;
        final Component[] components = fTarget.getComponents();
        // Reapplied to every current component, which also overrides any per-component Justify
        // constraint given earlier.
        for (final Component component : components) {
            doJustify(component, fAxis, justify);
        }
    }

    /**
     * Gets the <code>BoxLayout</code> axis for the specified axis.
     *
     * @param  axis  Axis.
     * @return  <code>BoxLayout</code> axis.
     * @throws IllegalArgumentException  Thrown if <code>axis</code> is
     * <code>null</code>.
     */
    private static int getBoxLayoutAxis(final Axis axis) {
        if (axis == null) {
            throw new IllegalArgumentException("axis must be non-null.");
        }

        // Any non-null axis other than X_AXIS maps to Y_AXIS.
        return axis == Axis.X_AXIS ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS;
    }

    /**
     * Justifies a component on a given axis.
     *
     * @param  component  Component.
     * @param  axis  Axis to justify on.
     * @param  justify  Justification.
     */
    private static void doJustify(final Component component,
                                  final Axis axis,
                                  final Justify justify) {
        // Only JComponents carry settable alignment. Other components are left unchanged.
        if (component instanceof JComponent) {
            switch (axis) {
            // Justification acts on the cross axis. In a horizontal box, CENTER sets each
            // component's Y alignment to 0.5.
            case X_AXIS:
                ((JComponent) component).setAlignmentY(justify.getAlignment());
                break;
            case Y_AXIS:
                ((JComponent) component).setAlignmentX(justify.getAlignment());
                break;
            default:
                break;
            }
        }
    }

    /**
     * Enum of possible spacer sizes.
     */
    public enum SpacerSize {
        /** Extra-small. */
        XSMALL(3),
        
        /** Small. */
        SMALL(6),
        
        /** Medium. */
        MEDIUM(12),
        
        /** Large. */
        LARGE(18),
        
        /** Extra large. */
        XLARGE(24);

        /** Spacer size in pixels. */
        private final int fPixels;

        /**
         * Creates a new spacer size.
         *
         * @param  pixels  Pixels.
         */
        SpacerSize(final int pixels) {
            fPixels = pixels;
        }

        /**
         * Returns the size in pixels.
         *
         * @return  Size in pixels.
         */
        public int getPixels() {
            return fPixels;
        }
    }

    /**
     * Enum of possible justification types.
     */
    public enum Justify {
        LEFT(0.0f),
        CENTER(0.5f),
        RIGHT(1.0f);

        /** Float value. */
        private final float fAlignment;

        /**
         * Creates a new Justification.
         *
         * @param  alignment  Alignment value.
         */
        Justify(final float alignment) {
            fAlignment = alignment;
        }

        /**
         * Returns the alignment value.
         *
         * @return  Alignment value.
         */
        public float getAlignment() {
            return fAlignment;
        }
    }

    /**
     * Enum of possible axes.
     */
    public enum Axis {
        X_AXIS,
        Y_AXIS
    }
}
