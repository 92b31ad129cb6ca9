package com.mathworks.toolbox.distcomp.admincenter.guiutilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

/**
 * A layout manager intended to exactly replace BoxLayout, but 
 * providing a simpler API and some neat new features.
 *
 */
public class MBoxLayout extends BoxLayout {
    
    private final Container fTarget;
    private final Axis fAxis;
    private Justify fJustify;

    /**
     * Create an MBoxLayout with no cross-axis justification in the
     * specified direction.
     * @param target The container this layout manager is for.
     * @param axis The axis of this box layout.
     */
    public MBoxLayout(Container target, Axis axis) {
        this(target, axis, null);
    }

    /**
     * Create an MBoxLayout with specified justification and axis.
     * @param target The container this layout manager is for.
     * @param axis The axis of this box layout.
     * @param justify The cross-axis justification of this box layout, or
     *      <tt>null</tt> to give the contained JCompnents full control.
     */
    public MBoxLayout(Container target, Axis axis, Justify justify) {
        super(target, getBoxLayoutAxis(axis));
        fTarget = target;
        fAxis = axis;
        fJustify = justify;
    }

    /**
     * A Justify passed as the add constraint overrides the layout's justification for this one
     * component. Any other constraint falls back to the layout's value. When both are null, the
     * component's own alignment is left untouched.
     */
    @Override
    public void addLayoutComponent(final Component comp, final Object constraints) {
        super.addLayoutComponent(comp, constraints);
        
        Justify justify = fJustify;
        if (constraints != null && constraints instanceof Justify) {
            justify = (Justify) constraints;
        }
        
        if (justify != null) {
            doJustify(comp, fAxis, justify);
        }
    }

    /**
     * Glue stretches along the layout axis to soak up extra space, so components added after it
     * are pushed to the far end.
     */
    public void addGlue() {
        switch (fAxis) {
            case X_AXIS:
                fTarget.add(Box.createHorizontalGlue());
                break;
            case Y_AXIS:
                fTarget.add(Box.createVerticalGlue());
                break;
        }
    }
    
    /**
     * Adds a fixed gap along the axis with zero extent across it. For example, MEDIUM on an X_AXIS
     * layout adds a 12 by 0 rigid area.
     */
    public void addSpacer(SpacerSize size) {
        if (size == null) {
            throw new IllegalArgumentException("size must be non-null");
        }
        
        switch (fAxis) {
            case X_AXIS:
                fTarget.add(Box.createRigidArea(new Dimension(size.getPixels(), 0)));
                break;
            case Y_AXIS:
                fTarget.add(Box.createRigidArea(new Dimension(0, size.getPixels())));
                break;
        }
    }
    
    /**
     * Get the cross-axis justification of this box layout.
     * @return Cross-axis justification of this box layout, or <tt>null</tt>
     *      if not being controlled.
     */
    public Justify getJustify() {
        return fJustify;
    }

    /**
     * Set the cross-axis justification of this box layout.
     * @param justify The cross-axis justification of this box layout, or
     *      <tt>null</tt> to give the contained JCompnents full control.
     */
    public void setJustify(Justify justify) {
        // Once a justification is set it can never go back to null. Setting null while it is still
        // null passes this check and returns at the equality test below.
        if (justify == null && fJustify != null) {
            throw new IllegalArgumentException("justify cannot be set to null");
        }
        
        if (justify == fJustify) {
            return;
        }
        
        fJustify = justify;
        
        // Alignment is otherwise applied only at add time, so existing children are re-justified
        // here. This replaces any per-component Justify given as an add constraint.
        final Component[] components = fTarget.getComponents();
        for (final Component component : components) {
            doJustify(component, fAxis, justify);
        }
    }

    /**
     * Static because it runs inside the super() call, before any field is assigned. A null axis
     * fails here, before BoxLayout is built.
     */
    private static int getBoxLayoutAxis(Axis axis) {
        if (axis == null) {
            throw new IllegalArgumentException("axis must be non-null.");
        }
        
        return (axis == Axis.X_AXIS ? X_AXIS : Y_AXIS);
    }

    /**
     * Given a component, an axis and a desired justification, does what you need
     * to do to get the desired justification.
     * @param component The component created directly within the
     *      MBoxLayout's container, or a lightweight container
     *      owned directly by the MBoxLayout's container.
     * @param justify The desired cross-axis justification, or
     *      <tt>null</tt> if the component takes full control.
     * @param axis The direction of the box layout.
     */
    private static void doJustify(Component component, Axis axis,
                                  Justify justify) {
        // Only JComponents have settable alignment; other components keep theirs. The cross axis
        // of an X_AXIS layout is vertical, so LEFT (0.0) aligns to the top there.
        if (component instanceof JComponent) {
            switch (axis) {
                case X_AXIS:
                    ((JComponent) component).setAlignmentY(justify.getAlignment());
                    break;
                case Y_AXIS:
                    ((JComponent) component).setAlignmentX(justify.getAlignment());
                    break;
            }
        }
    }
    
    
    /**
     * The possible cross-axis JCompnent justification of a MBoxLayout.
     */
    public enum Justify {
        /**
         * The alignments are 0.0, 0.5 and 1.0, the JComponent constants.
         */
        LEFT(JComponent.LEFT_ALIGNMENT),
        CENTER(JComponent.CENTER_ALIGNMENT),
        RIGHT(JComponent.RIGHT_ALIGNMENT);

        private final float fAlignment;

        Justify(float alignment) {
            fAlignment = alignment;
        }

        public float getAlignment() {
            return fAlignment;
        }
    }
    
    /**
     * The direction of the the MBoxLayout
     */
    public static enum Axis {
        X_AXIS,
        Y_AXIS
    }
    
    /**
     * Gap sizes in pixels, all multiples of 3, from 3 up to 24.
     */
    public static enum SpacerSize {
        XSMALL(3),
        SMALL(6),
        MEDIUM(12),
        LARGE(18),
        XLARGE(24);
        
        private final int fPixels;
        
        private SpacerSize(int pixels) {
            fPixels = pixels;
        }
        
        public int getPixels() {
            return fPixels;
        }
    }
}
