/*
 * Paints a toolstrip section that has collapsed into one drop-down button. When idle it draws a
 * vertical divider on its right edge, when pressed a filled rectangle, and when armed an outline,
 * with the section title lines centered above a large triangle. One shared UI instance serves
 * every such button. The listener runs on each model change and finds the previous section in the
 * same tab. It sets that section's SHOW_SECTION_BORDER_PROP to false while this button is armed,
 * pressed or selected, and back to true otherwise, then repaints it, so the neighbour's divider is
 * hidden while this button is highlighted.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.impl.ToolstripSectionComponentWrapper;
import com.mathworks.toolstrip.impl.ToolstripTabContentPanel;
import com.mathworks.util.StringUtils;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;

/**
 * Iconified section button ui - inherits from the drop down button ui.
 * 
 */
public class IconifiedSectionButtonUI extends DropDownButtonUI
{
    /** Default shared instance of the IconifiedSectionButtonUI */
    public static final IconifiedSectionButtonUI DROP_DOWN_BUTTON_UI = new IconifiedSectionButtonUI();


    /**
     * Every component gets the same instance, so this UI must hold no per-button state; the
     * argument is not read.
     */
    public static IconifiedSectionButtonUI createUI(JComponent c)
    {
        return DROP_DOWN_BUTTON_UI;
    }


    @Override
    protected void paintUnArmed(Graphics2D graphics, AbstractButton button, Rectangle paintArea)
    {
        paintUnArmed(graphics, button, paintArea, "TS");
    }


    @Override
    protected void paintUnArmed(Graphics2D graphics, AbstractButton button, Rectangle paintArea,
                                String containerId)
    {
        // The divider sits on the last pixel column of the area: for x 0 and width 80, x2 is 79.
        // drawSectionBorder skips it when the button's SHOW_SECTION_BORDER_PROP is false, and it
        // trims the line at both ends by the section title padding.
        int x2 = paintArea.x + paintArea.width - 1;
        LAFUtil.drawSectionBorder(graphics, button, x2, paintArea.y, paintArea.y + paintArea.height);
    }


    @Override
    protected void paintPressed(Graphics2D graphics, AbstractButton button, Rectangle paintArea)
    {
        paintPressed(graphics, button, paintArea, "TS");
    }


    @Override
    protected void paintPressed(Graphics2D graphics, AbstractButton button, Rectangle paintArea,
                                String containerId)
    {
        // The shape is one pixel narrower and shorter than the area; the helper fills it and then
        // outlines it.
        LAFUtil.drawButtonPressedRect(graphics, getButtonRect(paintArea, paintArea.width,
                                                              paintArea.height), fTheme);
    }


    @Override
    protected void paintArmed(Graphics2D graphics, AbstractButton button, Rectangle paintArea)
    {
        paintArmed(graphics, button, paintArea, "TS");
    }


    @Override
    protected void paintArmed(Graphics2D graphics, AbstractButton button, Rectangle paintArea,
                              String containerId)
    {
        // This uses the same one-pixel-smaller rectangle as the pressed state, but it is only
        // outlined in the theme's armed border color and not filled.
        RectangularShape shape = getButtonRect(paintArea, paintArea.width, paintArea.height);
        graphics.setColor(fTheme.getArmedBorder());
        graphics.draw(shape);
    }


    /**
     * Here x and y are the width and height to use, not coordinates; the corners are square,
     * unlike LAFUtil.getButtonRect. For area (2,2,60,40) the result is (2,2,59,39).
     */
    private static RectangularShape getButtonRect(Rectangle paintArea, int x, int y)
    {
        return new Rectangle2D.Float(paintArea.x, paintArea.y, (x - 1), (y - 1));
    }


    @Override
    protected void paintContent(Graphics2D graphics, AbstractButton button, Rectangle paintArea,
                                boolean showIcon)
    {
        String txt = button.getText();
        // The fallback font applies only on Windows outside a CJK locale, and only when the title
        // has a character above 0xFF.
        graphics.setFont(LAFUtil.requiresFallbackFont(txt) ? fTheme.getFallbackSectionTitleFont()
                                                           : fTheme.getSectionTitleFont());
        graphics.setColor(fTheme.getSectionTitleColor());
        FontMetrics fontMetrics = graphics.getFontMetrics();
        // Each "\n" in the title starts a new painted line.
        List<String> breaks = StringUtils.split(txt, "\n");
        // This centers the block of lines vertically with integer division. For height 70, two
        // lines and a font height of 15, yStart is (70-30)/2 = 20, so baselines fall at 20+ascent
        // and 35+ascent.
        int yStart = ((paintArea.height - breaks.size() * fontMetrics.getHeight()) / 2);
        for (String current : breaks) {
            // Each line is centered on its own width: an area width of 80 and a line width of 50
            // give x 15. Positions are measured from the graphics origin, not from paintArea.x.
            LAFUtil.drawString(graphics, current,
                               ((paintArea.width - fontMetrics.stringWidth(current)) / 2),
                               yStart + fontMetrics.getAscent());
            yStart += fontMetrics.getHeight();
        }
        // The triangle is centered horizontally and raised four triangle heights above the bottom.
        // With height 70 and BIG_TRIANGLE_HEIGHT 5, y is 50.
        LAFUtil.paintBigDarkTriangle(graphics, (paintArea.width - LAFUtil.BIG_TRIANGLE_WIDTH) / 2,
                                     paintArea.height - 4 * LAFUtil.BIG_TRIANGLE_HEIGHT);
    }


    @Override
    protected ToolstripButtonListener newToolstripButtonListener(AbstractButton button)
    {
        // This replaces the drop-down listener with one that also toggles the previous section's
        // divider.
        return new IconifiedSectionButtonListener(button);
    }


    /**
     * ToolstripButtonListener for iconified section buttons.
     * 
     * 
     */
    class IconifiedSectionButtonListener extends DropDownToolstripButtonListener
    {

        /**
         * New instance
         * 
         * @param button button for which this is listening
         */
        IconifiedSectionButtonListener(AbstractButton button)
        {
            super(button);
        }


        @Override
        public void stateChanged(ChangeEvent e)
        {
            super.stateChanged(e);
            // fButton must be an IconifiedSectionButton whose parent is a
            // ToolstripSectionComponentWrapper, or these casts throw. A button not yet added to a
            // parent is skipped by the null check.
            IconifiedSectionButton button = (IconifiedSectionButton) fButton;
            ToolstripSectionComponentWrapper wrapper = (ToolstripSectionComponentWrapper) button.getParent();
            if (wrapper != null) {
                ToolstripTab tab = wrapper.getTab();
                // Index 0 has no previous section, and -1 (section not in the model) is also
                // skipped by the > 0 test.
                int sectionindex = tab.getModel().indexOf(button.getSection());
                if (sectionindex > 0) {
                    ToolstripTabContentPanel panel = (ToolstripTabContentPanel) tab.getComponent();
                    JComponent prev = panel.getSectionComponent(sectionindex - 1).getSectionComponent();
                    ButtonModel model = fButton.getModel();
                    // Any one of the three highlight states hides the neighbour's divider.
                    // drawSectionBorder later compares this Boolean's string form to "true".
                    boolean selected = model.isArmed() || model.isPressed() || model.isSelected();
                    prev.putClientProperty(LAFUtil.SHOW_SECTION_BORDER_PROP, !selected);
                    prev.repaint();
                }
            }
        }

    }

}
