/*
 * Draws the marker that shows a slider's current value: a 9-pixel-wide shape with a pointed top,
 * placed under the slider's value position. paintIndicator copies the given insets and size and
 * the slider's bounds into fields, computes the four edges with the calculate methods, clamps the
 * marker inside the slider, and then draws it in one of two styles depending on whether the
 * platform is Macintosh. The calculate methods read those fields, so they give correct results
 * only during a paintIndicator call.
 */
package com.mathworks.bde.components.widgets;

import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;

/**
 * Paints the value indicator of a slider.
 */
public  class Indicator extends JComponent{

    // Reference to "my slider"
    protected Slider slider;
    /**
     * Insets and size from the most recent paintIndicator call.
     */
    protected Insets inset;

    // Width and height info for "my top slider component"
    protected int  width, height;
    /**
     * Slider bounds copied from the slider at each paint.
     */
    protected int topSlider, bottomSlider;
    protected int leftSlider, rightSlider;

    /**
     * Fixed colors for the rows of the Macintosh-style marker, applied from its top row down.
     */
    private static final Color MAC_IND_1        = new Color( 62, 73, 150);
    private static final Color MAC_IND_2        = new Color(190, 199, 236);
    private static final Color MAC_IND_3        = new Color(197, 207, 242);
    private static final Color MAC_IND_4        = new Color(193, 216, 255);
    private static final Color MAC_IND_5        = new Color(155, 192, 255);
    private static final Color MAC_IND_6        = new Color( 92, 159, 222);
    private static final Color MAC_IND_7        = new Color( 86, 150, 219);
    private static final Color MAC_IND_8        = new Color(131, 185, 241);
    private static final Color MAC_IND_9        = new Color(102, 165, 229);
    private static final Color MAC_IND_10        = new Color(158, 208, 255);
    private static final Color MAC_IND_11        = new Color(153, 194, 233);
    private static final Color MAC_IND_12        = new Color(187, 234, 255);
    private static final Color MAC_IND_13        = new Color(159, 185, 192);
    private static final Color MAC_IND_14        = new Color(213, 254, 255);
    private static final Color MAC_IND_15        = new Color(222, 222, 222);
    private static final Color MAC_IND_16        = new Color(165, 165, 165);
    private static final Color MAC_IND_17        = new Color(140, 140, 140);

    public Indicator(){
        super();
    }


    /**
     * @param slider the slider that uses me
     */
    public Indicator(Slider slider){
        super();
        this.slider = slider;
    }


   /**
    * Requires a slider; it copies the slider bounds before computing the edges, because the
    * calculate methods read them.
    */
   protected void paintIndicator(Graphics g, Insets inset,
                               int width, int height){

       //Save arguments
       this.inset = inset;
       this.width = width;
       this.height = height;

       this.topSlider = slider.getTopSlider();
       this.bottomSlider = slider.getBottomSlider();
       this.leftSlider = slider.getLeftSlider();
       this.rightSlider = slider.getRightSlider();
       

       int topHoriz = calculateTopHorizIndicator();
       int bottomHoriz = calculateBottomHorizIndicator();
       int leftHoriz = calculateLeftHorizIndicator();
       int rightHoriz = calculateRightHorizIndicator();

       // Shifting both edges keeps the marker width fixed: with left 95, right 104 and rightSlider
       // 100, the offset is 4, giving right 100 and left 91.
       if(rightHoriz > this.rightSlider){
           int offset = rightHoriz - this.rightSlider;
           rightHoriz = this.rightSlider;
           leftHoriz -= offset;
       }
       // Applied after the right clamp, so if the marker is wider than the slider the left edge
       // takes priority.
       if(leftHoriz < this.leftSlider){
           int offset = this.leftSlider - leftHoriz;
           leftHoriz = this.leftSlider;
           rightHoriz += offset;
       }


       if(PlatformInfo.isMacintosh())
           paintMacHorizontalIndicator(g, topHoriz, bottomHoriz, leftHoriz, rightHoriz);
       else
           paintHorizontalIndicator(g, topHoriz, bottomHoriz, leftHoriz, rightHoriz);

   }

    /**
     * Draws a flat band with black outer edges, white and gray inner highlights, and two diagonals
     * meeting at leftHoriz + 4 to form the point.
     */
    protected void paintHorizontalIndicator(Graphics g,int topHoriz, int bottomHoriz,
                                         int leftHoriz, int rightHoriz){

        g.setColor(Slider.BACKGROUND);
        g.fillRect(leftHoriz, topHoriz + 4, rightHoriz -leftHoriz , 3);

        g.fillRect(leftHoriz + 3, topHoriz + 2, 3,2);
        g.setColor(Color.black);
     
        // Bottom Shadow
        g.drawLine(leftHoriz, bottomHoriz - 1, rightHoriz-1, bottomHoriz - 1);
        g.setColor(Slider.COLOR_GRAY);

        g.drawLine(leftHoriz+1, bottomHoriz - 2, rightHoriz-2, bottomHoriz - 2);

        // Left Shadow
        g.setColor(Color.black);
        g.drawLine(leftHoriz, bottomHoriz - 1,
                        leftHoriz, bottomHoriz - 5);
        g.setColor(Color.white);
        g.drawLine(leftHoriz+1, bottomHoriz - 3,
                        leftHoriz + 1, bottomHoriz - 5);

        // Right Shadow
        g.setColor(Color.black);
        g.drawLine(rightHoriz-1, bottomHoriz - 1,
                        rightHoriz-1, bottomHoriz - 5);
        g.setColor(Slider.COLOR_GRAY);
        g.drawLine(rightHoriz-2, bottomHoriz - 2,
                        rightHoriz-2, bottomHoriz - 5);

        // Diagonals
        g.setColor(Color.black);
        g.drawLine(leftHoriz, topHoriz +4,
              leftHoriz + 4, topHoriz);
        g.drawLine(rightHoriz-1, topHoriz +4,
              leftHoriz + 4, topHoriz);

        g.setColor(Color.white);
        g.drawLine(leftHoriz+1, topHoriz +4,
              leftHoriz + 4, topHoriz + 1);

        g.setColor(Slider.COLOR_GRAY);
        g.drawLine(rightHoriz - 2 , topHoriz +4,
              rightHoriz - 4, topHoriz + 2);       
        
    }

    /**
     * Draws a peak from leftHoriz up to leftHoriz + 4 and back down, then one colored row per
     * pixel from topHoriz to topHoriz + 8.
     */
    protected void paintMacHorizontalIndicator(Graphics g,int topHoriz, int bottomHoriz,
                                         int leftHoriz, int rightHoriz){

        g.setColor(MAC_IND_1);
        g.drawLine(leftHoriz, topHoriz + 2, leftHoriz + 4, topHoriz - 2);
        g.drawLine(leftHoriz + 4, topHoriz - 2, leftHoriz + 8, topHoriz+2);

        g.setColor(MAC_IND_2);
        g.drawLine(leftHoriz + 4, topHoriz - 1, leftHoriz + 4, topHoriz - 1);

        g.setColor(MAC_IND_3);
        g.drawLine(leftHoriz + 3, topHoriz, rightHoriz - 4, topHoriz);

        g.setColor(MAC_IND_4);
        g.drawLine(leftHoriz + 2, topHoriz+1, rightHoriz - 3, topHoriz + 1);

        g.setColor(MAC_IND_5);
        g.drawLine(leftHoriz + 1, topHoriz+2, rightHoriz - 2, topHoriz + 2);

        g.setColor(MAC_IND_6);
        g.drawLine(leftHoriz, topHoriz+3, rightHoriz - 1, topHoriz + 3);

        drawTwoSegmentLine(g, leftHoriz, rightHoriz, topHoriz + 4, MAC_IND_7, MAC_IND_8);
        drawTwoSegmentLine(g, leftHoriz, rightHoriz, topHoriz + 5, MAC_IND_9, MAC_IND_10);
        drawTwoSegmentLine(g, leftHoriz, rightHoriz, topHoriz + 6, MAC_IND_11, MAC_IND_12);
        drawThreeSegmentLine(g, leftHoriz, rightHoriz, topHoriz + 7, MAC_IND_13, MAC_IND_12, MAC_IND_14);
        drawThreeSegmentLine(g, leftHoriz, rightHoriz, topHoriz + 8, MAC_IND_15, MAC_IND_16, MAC_IND_17);


        
    }

    /**
     * Drawing a line with equal endpoints sets one pixel, so c1 colors the two end pixels and c2
     * colors the pixels between them.
     */
    private void drawTwoSegmentLine(Graphics g, int leftHoriz, int rightHoriz,
                                    int y, Color c1, Color c2){

        g.setColor(c1);
        g.drawLine(leftHoriz, y, leftHoriz, y);
        g.drawLine(rightHoriz - 1, y, rightHoriz - 1, y);

        g.setColor(c2);
        g.drawLine(leftHoriz + 1, y, rightHoriz - 2, y);
    }

    /**
     * c1 colors the outermost pixels, c2 the next pixel in on each side, and c3 the rest of the
     * row.
     */
    private void drawThreeSegmentLine(Graphics g, int leftHoriz, int rightHoriz,
                                    int y, Color c1, Color c2, Color c3){

        g.setColor(c1);
        g.drawLine(leftHoriz, y, leftHoriz, y);
        g.drawLine(rightHoriz - 1, y, rightHoriz - 1, y);

        g.setColor(c2);
        g.drawLine(leftHoriz + 1, y, leftHoriz + 1, y);
        g.drawLine(rightHoriz - 2, y, rightHoriz - 2, y);

        g.setColor(c3);
        g.drawLine(leftHoriz + 2, y, rightHoriz - 3, y);
    }

    protected int getRightPad(){
        return 3;
    }


    protected int getLeftPad(){
        return 5;
    }

    protected int calculateTopHorizIndicator(){
        // The marker starts 3 pixels above the slider's top, but never above the top inset.
        int topHoriz = this.topSlider - 3;
        if(topHoriz < this.inset.top)
            topHoriz = this.inset.top;
        return topHoriz;
    }


    protected int calculateBottomHorizIndicator(){
        int bottomHoriz = this.bottomSlider;
        // Keeps the bottom edge inside the bottom inset.
        if(bottomHoriz > this.height - this.inset.bottom)
            bottomHoriz = this.height - this.inset.bottom;
        return bottomHoriz;
    }

    protected int calculateLeftHorizIndicator(){
        // Normalized position: value 5 with minimum 0 and range 10 gives 0.5, which value2width
        // turns into a pixel x.
        double sP = (this.slider.getValue() - this.slider.getMinimum()) /
                                    slider.getRange();
        int l = this.slider.value2width(sP);
        // Together with the +4 on the right edge, this makes the marker 9 pixels wide around the
        // value position.
        l -= 5;
        return l;
    }

    protected int calculateRightHorizIndicator(){
         double sP = (this.slider.getValue() - this.slider.getMinimum()) /
                                    slider.getRange();
        int r = this.slider.value2width(sP);
        r += 4;
        return r;
    }

}
