package com.mathworks.toolbox.matlab.guide.lowidgets;

import com.mathworks.mwt.MWCanvas;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;

/**
 * LOAxis provides a canvas with axis display, similar to the
 * function of a Matlab axis.
 * It currently simply puts up a box with both diagonals and the tag to
 * indicate the presence of the Axis.
 */
public class LOAxis extends MWCanvas {

   private static final int MIN_WIDTH = 50;
   private static final int MIN_HEIGHT = 50;
   private static final int NUM = 11;
   private static final int VERTICAL = 0;
   private static final int HORIZONTAL = 1;
   private static final int MIN_PIXELS = 50;

   protected String fTag="";

   protected FontMetrics fFontMet = null;

   protected Rectangle fAxisRect;
    /**
     * The axis limits.
     */
   protected double fXmin;
   protected double fXmax;
   protected double fYmin;
   protected double fYmax;
   /**
     * Tick positions and label format of each axis.
     */
   protected ScaleInfo fXscale;
   protected ScaleInfo fYscale;
    /**
     * When set, the direction of the axis is reversed.
     */
   protected boolean fXdirReversed = false;
   protected boolean fYdirReversed = false;
    /**
     * Equal mode gives data units the same size on both axes.
     */
   protected boolean fEqualMode = false;
    /**
     * A matrix used for transforming x,y data into x,y pixels on the screen.
     * The relationship is of the homogeneous linear form x_new = A * [x y 1].
     */
   protected double fA11, fA22, fA13, fA23;


    /**
    * Create a LOAxis with a given range.
     */
   public LOAxis (double min, double max, double mi, double ma) {
      super();
      fAxisRect = new Rectangle(0,0,0,0);
      setXLim(min,max);
      setYLim(mi,ma);
      fXscale = null;
      fYscale = null;
      setBackground(Color.white);
      setForeground(Color.black);
   }

   /**
    * Get the minimum range value on x.
    * @return minimum value
    */
   public double getXmin() {
     return fXmin;
   }

   /**
    * Get the maximum range value on x.
    * @return maximum value
    */
    public double getXmax() {
      return fXmax;
   }

   /**
    * Set the range on the x axis.
    * @param min minimum value
    * @param max maximum value
    */
    public void setXLim(double min, double max) {
      if(min<max){
         fXmin = min;
         fXmax = max;
      }
      else{
         fXmin = max-1;
         fXmax = max+1;
      }
      fXscale = null;
   }

   /**
    * Get the minimum range value on y.
    * @return minimum value
    */
   public double getYmin() {
     return fYmin;
   }

   /**
    * Get the maximum range value on y.
    * @return maximum value
    */
    public double getYmax() {
      return fYmax;
   }

    /**
     * Set the range on the y axis.
     * @param min minimum value
     * @param max maximum value
     */
    public void setYLim(double min, double max) {
      if(min<max){
         fYmin = min;
         fYmax = max;
      }
      else{
         fYmin = max-1;
         fYmax = max+1;
      }
      fYscale = null;
    }

   /**
    * Implement this to help with layout calculations.
    * @return MIN_WIDTH x MIN_HEIGHT.
    */
   public Dimension getMinimumSize() {
     return new Dimension(MIN_WIDTH,MIN_HEIGHT);
   }




    /**
     * Draw the axis when all or part of this component must be redrawn.
     * @param g The custom component will draw into this.
     */
    public void paint (Graphics g) {
       drawAxis(g);
    }
    /**
     * The routine which is usually called to update the visual state of the Canvas.
     * Redraws the axis without the superclass' clearing.
     * @param g The custom component will draw into this.
     */
    public void update (Graphics g) {
        drawAxis(g);
        }
    /**
     * Identical to Component.setFont method, except that
     * this routine purges the saved FontMetrics object.
     * Inquire for a new one to be calulated when needed.
     * @param f The font to use.
     */
    public void setFont(Font f) {
      super.setFont(f);
      fFontMet = null;
    }

    /**
     * Format a double precision number with exactly ndec fractional digits
     * and without grouping separators.
     * @param v the unformatted value
     * @param npre not used by this routine
     * @param ndec the number of decimal places to show after the point
     */
    protected static String DoubletoString(double v, int npre, int ndec) {
      DecimalFormat df = new DecimalFormat();
      df.setMaximumFractionDigits(ndec);
      df.setMinimumFractionDigits(ndec);
      df.setGroupingUsed(false);
      String fs = df.format(v);
      return fs;
    }

    /**
     * Call DoubletoString to get a correctly formatted number, add spaces to pad on the left.
     * @param v the value
     * @param npre the minimum length of the result.
     * @param ndec the number of digits to display after the period.
     * @return the formatted value, padded to at least npre characters
     */
    protected static String fixedWidthDoubletoString(double v, int npre, int ndec) {
      String fs = DoubletoString(v, npre, ndec);
      while (fs.length() < npre) fs=" "+fs;
      return fs;
    }

    /**
     * Use Integer.toString() to get the representation of an integer.
     * Pad with spaces on the left to the requested length.
     * @param v the value
     * @param npre the minimum length of the result
     * @return the padded integer string
     */
    protected static String fixedWidthIntegertoString(int v, int npre) {
      String fs = Integer.toString(v);
      while (fs.length() < npre) fs=" "+fs;
      return fs;
    }

    /**
     * Form a rectangle with the same aspect ratio
     * as the range requested, centered in the available one.
     * This simulates the "axis equal" option.
     * @param R an availible rectangle
     * @param dx horizontal range to show
     * @param dy vertical range to show
     * @return the largest matching rectangle which fits in R.
     */
     protected Rectangle equalRect(Rectangle R, double dx, double dy) {
      Rectangle r = new Rectangle(0,0,0,0);
      if (dx*R.height < dy*R.width) {
        r.width = (int) round(dx*R.height/dy);
        r.height = R.height;
        r.x = R.x + (R.width-r.width)/2;
        r.y = R.y;
      } else {
        r.width = R.width;
        r.height = (int) round(dy*R.width/dx);
        r.x = R.x;
        r.y = R.y + (R.height-r.height)/2;
      }
      return r;
     }

    // The sizes of text are important for placing axis labels correctly.
    // Get the font metrics lazily when first needed.
    protected void checkFontInfo() {
      if (fFontMet == null) fFontMet = getFontMetrics(getFont());
    }

    /**
     * Compute the tick scales of both axes and the rectangle the axis occupies,
     * leaving room for the tick labels, then update the data-to-screen transform.
     */
    protected void calcDimensions(Graphics g) {
        checkFontInfo();
        int fromTop = fFontMet.getHeight();

       fAxisRect.x=0; fAxisRect.y=0;
       fAxisRect.width=getSize().width;
       fAxisRect.height=getSize().height;
       if (fEqualMode) fAxisRect = equalRect(fAxisRect,fXmax-fXmin,fYmax-fYmin);
       // Room below the axis for the x labels.
       int axisBottomBorder = 3+fromTop;

       fYscale = bestScale(fYmin,fYmax,VERTICAL,fAxisRect.height-axisBottomBorder-fromTop/2,0);
       // Room on the left for the y labels.
       int axisLeftBorder = 3 + fFontMet.stringWidth(fixedWidthDoubletoString(fYscale.ticks[0],fYscale.w+2,fYscale.d));

       fXscale = bestScale(fXmin,fXmax,HORIZONTAL,fAxisRect.width-axisLeftBorder,0);
       // Room on the right for half of the last x label.
       int xLastLabelWidth = fFontMet.stringWidth
          (DoubletoString(fXscale.ticks[fXscale.ticks.length-1],fXscale.w+2,fXscale.d));
       int axisRightBorder = 3 + xLastLabelWidth/2;
       fAxisRect.x=axisLeftBorder;
       fAxisRect.y=fromTop/2;
       fAxisRect.width=getSize().width-axisLeftBorder-axisRightBorder;
       fAxisRect.height=getSize().height-axisBottomBorder-fromTop/2;

       if (fEqualMode) {
         // Rescale the axis that is not limited by the aspect ratio,
         // then fit the box to the final tick ranges.
         double[] dxl = fXscale.ticks;
         double[] dyl = fYscale.ticks;
         double dx = dxl[dxl.length-1]-dxl[0];
         double dy = dyl[dyl.length-1]-dyl[0];
         Rectangle r = equalRect(fAxisRect,dx,dy);
         if (fAxisRect.width == r.width) {
           fYscale = bestScale(fYmin,fYmax,VERTICAL,fAxisRect.height,(int) (r.width/dx));
           axisLeftBorder = 3 + fFontMet.stringWidth(fixedWidthDoubletoString(fYscale.ticks[0],fYscale.w+2,fYscale.d));
         } else {
           fXscale = bestScale(fXmin,fXmax,HORIZONTAL,fAxisRect.width,(int) (r.height/dy));
           xLastLabelWidth = fFontMet.stringWidth
              (DoubletoString(fXscale.ticks[fXscale.ticks.length-1],fXscale.w+2,fXscale.d));
           axisRightBorder = 3 + xLastLabelWidth/2;
         }
         fAxisRect.x=axisLeftBorder;
         fAxisRect.y=fromTop/2;
         fAxisRect.width=getSize().width-axisLeftBorder-axisRightBorder;
         fAxisRect.height=getSize().height-axisBottomBorder-fromTop/2;
         dxl = fXscale.ticks;
         dyl = fYscale.ticks;
         dx = dxl[dxl.length-1]-dxl[0];
         dy = dyl[dyl.length-1]-dyl[0];
         fAxisRect = equalRect(fAxisRect,dx,dy);
      }
       calcTransform();
    }

    protected void calcTransform () {
      double tk[] = fXscale.ticks;
      double dxn = tk[tk.length-1] - tk[0];
      if (fXdirReversed) {
        fA11 = -fAxisRect.width/dxn;
        fA13 = fAxisRect.x + fAxisRect.width + tk[0]*fAxisRect.width/dxn;
      } else {
        fA11 = fAxisRect.width/dxn;
        fA13 = fAxisRect.x - tk[0]*fAxisRect.width/dxn;
      }
      tk = fYscale.ticks;
      dxn = tk[tk.length-1] - tk[0];
      if (fYdirReversed) {
        fA22 = fAxisRect.height/dxn;
        fA23 = fAxisRect.y - tk[0]*fAxisRect.height/dxn;
      } else {
        fA22 = -fAxisRect.height/dxn;
        fA23 = fAxisRect.y + fAxisRect.height  + tk[0]*fAxisRect.height/dxn;
      }
    }
    protected int screenX (double x) {
      return (int) round(x*fA11 + fA13);
    }
    protected int screenY (double y) {
      return (int) round(y*fA22 + fA23);
    }



    // 10 raised to the given power.
    private double pow10 (double v) {return Math.pow(10.0,v);}
    // Base-10 logarithm computed with the natural logarithm.
    private double log10 (double x) { return (Math.log(x)/Math.log(10.0)); }
    // Round half up, returning an integral double.
    protected double round(double v) {return Math.floor(v+0.5);}

    // Number of integral digits of |value| (1 for zero); for values below one
    // this is the floor of the base-10 logarithm.
    private double orderOfMagnitude(double value) {
      double v=Math.abs(value);
      double res=0.0;
      if (v==0) res=1.0;
      else if (v<1) res = Math.floor(log10(v));
      else res = Math.floor(log10(v))+1;
      return res;
    }

   // Pixels per character: width of "W" horizontally, line height vertically.
   private int getPixelsPerChar(int direction) {
     checkFontInfo();
     int res=0;
     if (direction==HORIZONTAL) res=fFontMet.stringWidth("W");
     else res = fFontMet.getHeight();
     return res;
   }

   protected static class ScaleInfo {
     public double[] ticks; // tick values
     public int d; // number of fractional digits
     public int w; // number of integral plus fractional digits
     public int textW;
   }

    /**
     * Select the best axis scale by minimizing a cost function over a set of
     * candidate tick spacings. The cost penalizes ticks that extend beyond the
     * range, labels that do not fit and axes longer than the available space.
     *
     * @param lo min value of the range
     * @param hi max value of the range
     * @param direction VERTICAL or HORIZONTAL
     * @param pixelsAvailable how much room is there for these ticks and annotation
     * @param pixelsPerUnit what is the scale like; if 0, this is indeterminate.
     * @return the ticks to use and the number of digits of their labels
     */
    protected ScaleInfo bestScale(double lo,double hi, int direction, int pixelsAvailable, int pixelsPerUnit) {
      ScaleInfo sc = new ScaleInfo();
      int digits = (int) orderOfMagnitude(Math.max(Math.abs(lo),Math.abs(hi)));
      int tkLabelWidth = getPixelsPerChar (direction);
      double _s=1.0;
      int minAssignable;
      if (lo == hi) {
        minAssignable = pixelsAvailable;
      } else {
        _s = pow10(round(log10(hi-lo)-1));
        minAssignable = (int) (digits + Math.max(0.0,-orderOfMagnitude(0.1*_s))) * tkLabelWidth;
      }
        if (lo != hi && minAssignable<=pixelsAvailable) {
            // Candidate tick spacings, as multiples of _s.
          double[] S = {0.1,0.2,0.5,1,2,5,10,20,50};
          double[] LL=new double[S.length];
          int[] n=new int[S.length];
          double[] delta=new double[S.length];
          double[] cost=new double[S.length];
          int[] sd=new int[S.length];
          int k_best=0;
          // With a fixed scale, widen the range so that the labels fit.
          if (pixelsPerUnit>0 && minAssignable>(hi-lo)*pixelsPerUnit) {
                double _m = minAssignable/pixelsPerUnit - (hi-lo);
                 lo-=_m;
                 hi+=_m;
          }
          for (int k=0;k<S.length;k++) {
            double s=_s*S[k];
            double HH = s * Math.ceil(hi/s);
            LL[k] = s * Math.floor(lo/s);
            delta[k] = HH-LL[k];
            n[k] = (int) round(delta[k]/s);
            sd[k] = (int) Math.max(0.0,-orderOfMagnitude(delta[k]/n[k]));
            int Lengh = (pixelsPerUnit > 0? (int) (delta[k]*pixelsPerUnit):pixelsAvailable);
            int Allowed = (direction == HORIZONTAL ?(digits+sd[k]+2)
               *tkLabelWidth:3*tkLabelWidth);
            cost[k] = (Math.abs(lo - LL[k])+Math.abs(HH-hi))/delta[k]
            + Math.max(0.0,(((double) Allowed)/Lengh*n[k]-1))
            + Math.max(0,Lengh-pixelsAvailable);
          }
          // Pick the lowest cost; on a tie prefer fewer ticks.
          for (int k=0;k<cost.length;k++) {
             if ((cost[k] < cost[k_best]) || (cost[k]==cost[k_best] && n[k] < n[k_best])) {
                k_best = k;
              }
          }
          sc.ticks = new double[n[k_best]+1];
          for (int k=0;k<=n[k_best];k++){
              sc.ticks[k] = LL[k_best]+k*delta[k_best]/n[k_best];
          }
          sc.d = sd[k_best];
          sc.w = digits+sd[k_best];
          }
           else {
              // No room for ticks: just show the two ends of the range.
              sc.ticks=new double[2];
              sc.ticks[0]=lo;
              sc.ticks[1]=hi;
              sc.d=(int) Math.max(0.0,-orderOfMagnitude(hi-lo));
              sc.w = digits+sc.d;
           }
        return sc;
    }

    public void setTag (String tag) {
      if (tag==null) fTag = "";
      else fTag=tag;
    }

    protected void drawAxis(Graphics g) {
      // Clear the background
      Dimension dim=getSize();
      g.setColor(getBackground());
      g.fillRect(0,0,dim.width,dim.height);
      g.setColor(Color.black);
      g.drawLine(0,0,dim.width,dim.height);
      g.drawLine(0,dim.height,dim.width,0);
      g.drawRect(0,0,dim.width-1,dim.height-1);
      // getPixelsPerChar also makes sure the font metrics are loaded
      int tagWidth = fTag.length()*getPixelsPerChar(HORIZONTAL);
      g.drawString(fTag,dim.width*1/2-fFontMet.stringWidth(fTag)/2,dim.height*1/3);
    }

   protected void OLDdrawAxis (Graphics g) {
        Dimension dim = getSize();
        g.setFont(getFont());

        // Calculate and place all needed display parameters.
        calcDimensions(g);

        double[] dxl = fXscale.ticks;
        double[] dyl = fYscale.ticks;

       checkFontInfo();
        int fromTop = fFontMet.getHeight();


        // Blank
        g.setColor (getBackground());
        g.fillRect (0, 0, dim.width, dim.height);

        // Paint the space outside the axis box in the parent's background.
        g.setColor (getParent().getBackground());
        g.fillRect (0, 0,
            fAxisRect.x,fAxisRect.y+fAxisRect.height);
        g.fillRect (0,fAxisRect.y+fAxisRect.height,
            dim.width,dim.height-(fAxisRect.y+fAxisRect.height));
        g.setColor(getForeground());

        // Draw and label local horizontal line.
        int b = fAxisRect.y+fAxisRect.height;
        g.drawLine(fAxisRect.x, b, fAxisRect.x+fAxisRect.width, b);
        double dxn = dxl[dxl.length-1]-dxl[0];
        for (int i = 0;i < dxl.length;i++) {
            int a = screenX(dxl[i]);
            g.drawLine(a, b, a, b-4);
            String s = DoubletoString(dxl[i],fXscale.w+2,fXscale.d);
            g.drawString(s, a-fFontMet.stringWidth(s)/2,b+fromTop);
        }

        // Draw and label the vertical line.
        b=fAxisRect.y+fAxisRect.height;
        g.drawLine(fAxisRect.x,fAxisRect.y,fAxisRect.x,b);
        dxn = dyl[dyl.length-1] - dyl[0];
        for (int i = 0;i < dyl.length;i++) {
            int a=screenY(dyl[i]);
            g.drawLine(fAxisRect.x, a, fAxisRect.x+4, a);
            int b1 = a+fFontMet.getAscent()/2;

            String s = DoubletoString(dyl[i],fYscale.w+2,fYscale.d);
            g.drawString(s, fAxisRect.x-fFontMet.stringWidth(s)-2,b1);
        }

    // Draw the top and right sides of the axis box
    g.drawLine(fAxisRect.x,fAxisRect.y,fAxisRect.x+fAxisRect.width,fAxisRect.y);
    g.drawLine(fAxisRect.x+fAxisRect.width,fAxisRect.y,fAxisRect.x+fAxisRect.width,fAxisRect.y+fAxisRect.height);
    g.setColor(Color.black);

    }


 private static class TestApp {
   public TestApp() {
     LOAxis ax=new LOAxis (1,15,1,100);
     Frame f;
     f = new Frame("Test");
     f.addWindowListener(new WindowClosing());

     f.setLayout(new BorderLayout());
     f.setBounds(40,60,340,280);
     f.add(ax,BorderLayout.CENTER);
     f.setVisible (true);
   }
   private class WindowClosing extends WindowAdapter {
     public void windowClosing(WindowEvent e) {
       e.getWindow().dispose();
     }
   }
 }

  public static void main (String args[]) {
     try {
       new TestApp ();
    }
    catch (Throwable tr) { tr.printStackTrace ();}
  }
}
