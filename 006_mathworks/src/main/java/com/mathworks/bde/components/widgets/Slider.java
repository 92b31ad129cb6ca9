package com.mathworks.bde.components.widgets;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseEvent;

/**
 * This class defines a horizontal slider.
 *
 */
public class Slider
        extends LineSlider {
    /**
     * Mac track shades, applied in rows of three by paintMacRow. Rows 2 and 3 share MAC_COLOR_4 as
     * their outer color.
     */
    private static Color MAC_COLOR_1 = new Color(217, 218, 221);
    private static Color MAC_COLOR_2 = new Color(163, 169, 179);
    private static Color MAC_COLOR_3 = new Color(114, 122, 137);
    private static Color MAC_COLOR_4 = new Color(168, 172, 179);
    private static Color MAC_COLOR_5 = new Color(151, 153, 157);
    private static Color MAC_COLOR_6 = new Color(176, 176, 177);
    private static Color MAC_COLOR_7 = new Color(182, 183, 183);
    private static Color MAC_COLOR_8 = new Color(196, 196, 196);
    private static Color MAC_COLOR_9 = new Color(223, 224, 224);
    private static Color MAC_COLOR_10 = new Color(192, 192, 192);
    private static Color MAC_COLOR_11 = new Color(206, 207, 207);
    protected static Color COLOR_GRAY = new Color(128, 128, 128);
    /**
     * Shared by every Slider. Each constructor overwrites it, and paintHorizontalComponent erases
     * the track with it instead of the component's own background.
     */
    protected static Color BACKGROUND;
    protected Color indicatorColor = new Color(0.08f, 0.62f, 0.94f);
    protected Indicator indicatorObj;

    public Slider() {
        indicatorObj = new Indicator(this);
        // Reassigned on every construction, so all sliders use the label background read by the
        // most recent constructor.
        BACKGROUND = (new MJLabel()).getBackground();
    }

    /**
     * This method is to get the preferred size.
     *
     * @return Dimension for the preferred size.
     */
    public Dimension getPreferredSize() {
        // Fixed size that ignores insets and the indicator pads.
        return new Dimension(114, 30);
    }

    /**
     * This method is called when the component needs to be painted.
     *
     * @param g Graphics to paint the component.
     */
    public void paintComponent(Graphics g) {
        Insets insets = getInsets();
        int currentWidth = getWidth() - insets.left - insets.right;
        int currentHeight = getHeight() - insets.top - insets.bottom;
        g.setColor(getBackground());
        g.fillRect(insets.left, insets.top, currentWidth, currentHeight);
        // While dimensionInfo is null these compute from the current size and insets. Once it is
        // set they delegate to getTopSlider() and the related getters instead.
        int topSlider = calculateTopSlider();
        int botSlider = calculateBottomSlider();
        int leftSlider = calculateLeftSlider();
        int rightSlider = calculateRightSlider();
        int fillEndSlider = calculateTopComponent();
        // Filled only for the length of this paint, so calls made while painting take the getter
        // branch of the calculate methods.
        if (dimensionInfo == null) {
            dimensionInfo = new int[4];
        }
        dimensionInfo[0] = topSlider;
        dimensionInfo[1] = botSlider;
        dimensionInfo[2] = leftSlider;
        dimensionInfo[3] = rightSlider;

        // Mac draws a flat four-row shaded track. Other platforms draw a bevelled rectangle
        // spanning topSlider to botSlider.
        if (PlatformInfo.isMacintosh()) {
            paintMacHorizontalComponent(g, fillEndSlider, topSlider, botSlider, leftSlider, rightSlider);
        } else {
            paintHorizontalComponent(g, fillEndSlider, topSlider, botSlider, leftSlider, rightSlider);
        }
        if (indicatorObj != null) {
            indicatorObj.paintIndicator(g, insets, getWidth(), getHeight());
        }
        // Cleared so calls outside painting, such as mouse drags, compute from the current size
        // again.
        dimensionInfo = null;
    }

    /**
     * This method is to paint the horizontal component for the slider.
     *
     * @param g           Graphics to paint the component.
     * @param fillEnd     fill end location of the component.
     * @param topSlider   top location of the slider component.
     * @param botSlider   bottom location of the slider component.
     * @param leftSlider  left location of the curent slider component.
     * @param rightSlider right location of the curent slider component.
     */
    protected void paintHorizontalComponent(Graphics g, int fillEnd, int topSlider, int botSlider,
                                            int leftSlider, int rightSlider) {
        //Erase to nothing within slider
        g.setColor(Slider.BACKGROUND);
        g.fillRect(leftSlider, topSlider, rightSlider - leftSlider, botSlider - topSlider);
        g.setColor(COLOR_GRAY);
        // drawRect covers width+1 pixels, hence the -1. With left 10 and right 110 the outline
        // spans x 10..109.
        g.drawRect(leftSlider, topSlider, rightSlider - leftSlider - 1, botSlider - topSlider - 1);
        g.setColor(Color.black);
        g.drawRect(leftSlider + 1, topSlider + 1, rightSlider - leftSlider - 3, botSlider - topSlider - 3);
        // White bottom and right edges over the gray and black outlines give a sunken look.
        g.setColor(Color.white);
        g.drawLine(leftSlider, botSlider - 1, rightSlider, botSlider - 1);
        g.drawLine(rightSlider - 1, topSlider, rightSlider - 1, botSlider - 1);
    }

    /**
     * This method is to paint mac horizontal component for the slider.
     *
     * @param g           Graphics to paint the component.
     * @param fillEnd     fill end location of the component.
     * @param topSlider   top location of the slider component.
     * @param botSlider   bottom location of the slider component.
     * @param leftSlider  left location of the curent slider component.
     * @param rightSlider right location of the curent slider component.
     */
    protected void paintMacHorizontalComponent(Graphics g, int fillEnd, int topSlider, int botSlider,
                                               int leftSlider, int rightSlider) {
        // The Mac track is always four rows, from topSlider to topSlider+3. botSlider is not used.
        paintMacRow(g, leftSlider, rightSlider, topSlider, MAC_COLOR_1, MAC_COLOR_2, MAC_COLOR_3);
        paintMacRow(g, leftSlider, rightSlider, topSlider + 1, MAC_COLOR_4, MAC_COLOR_5, MAC_COLOR_6);
        paintMacRow(g, leftSlider, rightSlider, topSlider + 2, MAC_COLOR_4, MAC_COLOR_7, MAC_COLOR_8);
        paintMacRow(g, leftSlider, rightSlider, topSlider + 3, MAC_COLOR_9, MAC_COLOR_10, MAC_COLOR_11);
    }

    /**
     * This method is to paint mac row component for the slider.
     *
     * @param g           Graphics to paint the component.
     * @param leftSlider  left location of the curent slider component.
     * @param rightSlider right location of the curent slider component.
     * @param row         top location of the slider component.
     * @param color1      first color to paint the slider
     * @param color2      second color to paint the slider
     * @param color3      third color to paint the slider
     */
    private void paintMacRow(Graphics g, int leftSlider, int rightSlider, int row, Color color1, Color color2, Color color3) {
        // Each line is inset one pixel per side and drawn over the previous one. With left 10 and
        // right 110, color1 shows only at x 10 and 109, color2 at 11 and 108, and color3 fills
        // 12..107.
        g.setColor(color1);
        g.drawLine(leftSlider, row, rightSlider - 1, row);
        g.setColor(color2);
        g.drawLine(leftSlider + 1, row, rightSlider - 2, row);
        g.setColor(color3);
        g.drawLine(leftSlider + 2, row, rightSlider - 3, row);
    }

    /**
     * This method is to calculate the top slider component.
     *
     * @return int location of top slider component
     */
    protected int calculateTopSlider() {
        if (dimensionInfo != null) {
            return getTopSlider();
        } else {
            Insets insets = getInsets();
            int currentHeight = getHeight() - insets.top - insets.bottom;
            // The top edge sits 40% of the content height below the top inset. With height 30 and
            // no insets this is 12.
            return insets.top + (int) (currentHeight * 0.4);
        }
    }

    /**
     * This method is to calculate the bottom slider component.
     *
     * @return int location of bottom slider component
     */
    protected int calculateBottomSlider() {
        if (dimensionInfo != null) {
            return getBottomSlider();
        } else {
            Insets insets = getInsets();
            int currentHeight = getHeight() - insets.top - insets.bottom;
            // Measured from the content height plus the top inset. With height 30 and no
            // insets this is 30 - 12 = 18, giving a 6-pixel track.
            return insets.top + currentHeight - (int) (currentHeight * 0.4);
        }
    }

    /**
     * This method is to calculate the left slider component.
     *
     * @return int left location of the slider component.
     */
    protected int calculateLeftSlider() {
        if (dimensionInfo != null) {
            return getLeftSlider();
        } else {
            Insets insets = getInsets();
            // Offset by the indicator's left pad. Requires indicatorObj, which the constructor
            // always sets.
            return insets.left + indicatorObj.getLeftPad();
        }
    }

    /**
     * This method is to calculate the right slider component.
     *
     * @return int right location of the current slider component.
     */
    protected int calculateRightSlider() {
        if (dimensionInfo != null) {
            return getRightSlider();
        } else {
            Insets insets = getInsets();
            // Inner right edge. No right pad is subtracted here.
            return getWidth() - insets.right;
        }
    }

    /**
     * This method is to calculate the current height of the slider component.
     *
     * @return int width of the current slider component.
     */
    protected int calculateCurrentHeight() {
        return value2width(calculateCurrentValue());
    }

    /**
     * This method converts a fraction of the slider range to a horizontal location.
     *
     * @param value fraction of the slider width.
     * @return int horizontal location on the slider component.
     */
    protected int value2width(double value) {
        int leftSlider = calculateLeftSlider();
        // Fraction to x, truncated toward zero. With left 10, right 110 and value 0.25, this gives
        // 25 + 10 = 35.
        return (int) ((calculateRightSlider() - leftSlider) * (value)) + leftSlider;
    }

    /**
     * This method converts a fraction of the slider width to a slider value.
     *
     * @param value fraction of the slider width.
     * @return double value of the slider.
     */
    protected double width2value(double value) {
        // Fraction 0 maps to min and 1 to min plus the range. For example, 0.5 gives min plus half
        // the range.
        return value * getRange() + min;
    }

    /**
     * This method is to drag indicator with respected by the given mouse event.
     *
     * @param e MouseEvent for slider.
     */
    @java.lang.Override
    public void mouseDragged(MouseEvent e) {
        setHorizontalValue(e);
    }

    /**
     * This method is to set horizontal value with respected by the given MouseEvent.
     *
     * @param e MouseEvent for setting horizontal value.
     */
    public void setHorizontalValue(MouseEvent e) {
        int x = e.getX();
        int leftSlider = calculateLeftSlider();
        int rightSlider = calculateRightSlider();

        // Clamps x to [leftSlider, rightSlider - rightPad]. When leftSlider is computed
        // from geometry it already contains the left pad once.
        if (x < leftSlider) {
            x = leftSlider;
        }
        if (x > rightSlider - indicatorObj.getRightPad()) {
            x = rightSlider - indicatorObj.getRightPad();
        }
        // Equals (x - left) / (right - left). With left 10, right 110 and x 60, the fraction is
        // 0.5. A zero-width track divides in double, giving Infinity or NaN, not an exception.
        setValue(width2value(1.0 - ((double) (rightSlider - x) / (rightSlider - leftSlider))));
    }

    /**
     * This method is to set the indicator color for the slider component.
     *
     * @param indicatorColor Color for the slider component.
     */
    public void setIndicatorColor(Color indicatorColor) {
        this.indicatorColor = indicatorColor;
        // Repaints so the new color shows immediately.
        repaint();
    }

    /**
     * This method is to return indicator color.
     *
     * @return Color indicator for color.
     */
    public Color getIndicatorColor() {
        return indicatorColor;
    }
}
