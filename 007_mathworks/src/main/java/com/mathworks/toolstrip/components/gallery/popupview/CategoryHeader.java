package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.toolstrip.components.gallery.model.ActionsProvider;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.plaf.ToolstripSize;
import com.mathworks.toolstrip.plaf.ToolstripTheme;

import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Locale;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;

/**
 * Category header.
 */
public final class CategoryHeader implements PropertyChangeListener {

    private final Category fCategory;

    private final ActionsProvider fMoveActionsProvider;

    private final MJPanel fComponent;

    private final MJLabel fLabel;

    private JComponent fButtonBox;

    private final boolean fMinimalAppearance;

    private static final int HMARGIN = ToolstripSize.GALLERY_HEADER_HMARGIN.get();
    private static final int VMARGIN = ToolstripSize.GALLERY_HEADER_VMARGIN.get();
    private static final int GAP = 2;
    
    private static final String CATEGORY_PROPERTY_KEY = "category-property";

    /**
     * Create a header for the given category. Header buttons are shown only in
     * armed mode and are taken from the action providers of the category and the
     * given move actions provider. Armed refers to whether the user has the mouse
     * over the header component.
     *
     * @param minimalAppearance True if the header does not draw a box around the category.
     * @param moveActionsProvider Various actions for move lanes. Null if gallery does
     *  not allow moving lanes.
     */
    CategoryHeader(final Category category, final boolean minimalAppearance, final ActionsProvider moveActionsProvider) {
        fCategory = category;
        fMinimalAppearance = minimalAppearance;
        fMoveActionsProvider = moveActionsProvider;

        // Upper-casing with Locale.ENGLISH keeps the result independent of the default locale. For
        // example, a Turkish locale would otherwise change how "i" is upper-cased.
        fLabel = new MJLabel(fCategory.getLabel().toUpperCase(Locale.ENGLISH));
        fLabel.setOpaque(false);
        fLabel.setFont(minimalAppearance ? ToolstripTheme.getInstance().getGalleryReducedHeaderFont() : ToolstripTheme.getInstance().getGalleryHeaderFont());
        fLabel.setForeground(ToolstripTheme.getInstance().getGalleryHeaderColor());
        if (fCategory.getIcon() != null) {
            fLabel.setIcon(fCategory.getIcon());
        }

        // The foreground set here replaces the one set above, so the final label color depends
        // only on minimalAppearance.
        fComponent = new HeaderPanel();
        if (minimalAppearance) {
            fLabel.setForeground(ToolstripTheme.getInstance().getGalleryTitleColor());
        } else {
            fLabel.setForeground(ToolstripTheme.getInstance().getGalleryHeaderColor());
        }

        fComponent.setName("CategoryHeader_" + fCategory.getName());
        fComponent.setBorder(BorderFactory.createEmptyBorder(VMARGIN, HMARGIN, VMARGIN, HMARGIN));
        // The header is opaque only when HeaderPanel paints its gradient. In minimal mode nothing
        // fills the background, so it must stay transparent.
        fComponent.setOpaque(!minimalAppearance);
        fComponent.add(fLabel);
        // Stored so that getCategoryFromComponent can recover the category from the bare
        // component.
        fComponent.putClientProperty(CATEGORY_PROPERTY_KEY, category);

        // The favorites category gets no button box. setArmed then returns at once, and layout
        // reserves no space for buttons.
        if (!fCategory.equals(Category.FAVORITES)) {
            fButtonBox = Box.createHorizontalBox();
            fComponent.add(fButtonBox);
        }
        
        // The category keeps a reference to this header until dispose() removes the listener.
        fCategory.addPropertyChangeListener(this);
    }

    /**
     * Retrieve header component. This should only be used when embedding a 
     * CategoryHeader into an existing container.
     */
    public JComponent getComponent() {
        return fComponent;
    }

    /**
     * Retrieve the Category that this Header represents.
     */
    static Category getCategoryFromComponent(final JComponent header) {
        // Returns null for a component that did not come from this class, because it has no such
        // client property.
        return (Category) header.getClientProperty(CATEGORY_PROPERTY_KEY);
    }

    /**
     * Cleanup.
     */
    void dispose() {
        fCategory.removePropertyChangeListener(this);
    }
    
    /**
     * Header shows buttons when mouse moves over it. These buttons execute the
     * category actions and the move actions, if any.
     * @param armed True if mouse moves over the header.
     */
    void setArmed(final boolean armed) {
        // No box means the favorites header, which never shows buttons.
        if (fButtonBox == null) {
            return;
        }

        if (armed) {
            
            final ActionsProvider provider = fCategory.getActionsProvider();
            if (provider != null) {
                for (Action action : provider.getActions()) {
                    final MJButton button = new MJButton(action);
                    MJToolBar.configureButton(button);
                    button.setOpaque(false);
                    fButtonBox.add(button);
                }
                // The strut separating category actions from move buttons is added only when at
                // least one category action was added.
                if (fButtonBox.getComponentCount() > 0) {
                    fButtonBox.add(Box.createHorizontalStrut(ToolstripSize.GALLERY_HORIZONTAL_GAP.get()));
                }
            }
            
            if (fMoveActionsProvider != null) {
                for (Action action : fMoveActionsProvider.getActions()) {
                    fButtonBox.add(Utilities.createMoveButton(action, !fMinimalAppearance));
                }
            }
            fComponent.revalidate();
            fComponent.repaint();
            
        } else if (fButtonBox.getComponentCount() > 0) {
            // Buttons are dropped on disarm and rebuilt from the providers on the next arm, so
            // provider changes show up on the next hover.
            fButtonBox.removeAll();
            fComponent.revalidate();
            fComponent.repaint();
        }
    }

    /**
     * Listen for changes in the underlying Category. This is useful for Category
     * that is instantiated before the title information is available. The icon
     * and title are updated from the category.
     */
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
         fLabel.setIcon(fCategory.getIcon());
         fLabel.setText(fCategory.getLabel().toUpperCase(Locale.ENGLISH));
    }

    /**
     * Inner class to paint gradient in header and to manage the size of the header.
     */
    private class HeaderPanel extends MJPanel {

        /**
         * {@inheritDoc}
         */
        @Override
        public Dimension getPreferredSize() {
            final Insets insets = getInsets();
            final int labelWidth = fLabel.getPreferredSize().width;
            // Without a button box, the width is just insets, label and GAP.
            final int buttonBoxWidth = (fButtonBox == null) ? 0 : fButtonBox.getPreferredSize().width;
            return new Dimension(insets.left + insets.right + labelWidth + buttonBoxWidth + GAP, 
                    ToolstripSize.GALLERY_HEADER_HEIGHT.get());
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void doLayout() {
            final Insets insets = getInsets();
            final int panelWidth = getWidth();
            final int panelHeight = getHeight();
            final int labelHeight = fLabel.getPreferredSize().height;
            int labelRightMargin = panelWidth - insets.right;

            if (fButtonBox != null) {
                final Dimension boxSize = fButtonBox.getPreferredSize();
                // The button box is right-aligned, leaving GALLERY_HEADER_RIGHT_MARGIN plus the
                // right inset after it. For example, width 200, right inset 4, box 40, GAP 2 and
                // right margin 6 give a label edge at 148 and a box x of 150.
                labelRightMargin = labelRightMargin - boxSize.width - GAP - ToolstripSize.GALLERY_HEADER_RIGHT_MARGIN.get();
                fButtonBox.setBounds(labelRightMargin + GAP, (panelHeight - boxSize.height) / 2, boxSize.width, boxSize.height);
            }
            // The label gets whatever width remains, so a long title is squeezed by the buttons.
            // The label and the box are each centred vertically.
            fLabel.setBounds(insets.left, (panelHeight - labelHeight) / 2, labelRightMargin - insets.left, labelHeight);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void paintComponent(final Graphics g) {
            // The gradient runs top to bottom, from the "from" color at y=0 to the "to" color at
            // the full height.
            if (!fMinimalAppearance) {
                final Graphics2D g2d = (Graphics2D)g;
                final int height = getHeight();
                final int width = getWidth();
                final GradientPaint paint = new GradientPaint(0, 0, ToolstripTheme.getInstance().getGalleryHeaderFromColor(), 0, height,
                        ToolstripTheme.getInstance().getGalleryHeaderToColor());
                g2d.setPaint(paint);
                g2d.fillRect(0, 0, width, height);
            }
        }

    }

}
