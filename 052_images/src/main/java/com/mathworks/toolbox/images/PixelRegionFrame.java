package com.mathworks.toolbox.images;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.Raster;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Shows an enlarged grid of image pixels whose upper left pixel is fTopLeft, with optional value
 * text in each cell. Resizing keeps the frame at the rows to columns ratio of the grid.
 */
class PixelRegionFrame extends MJFrame implements ComponentListener {


    private MainImagePanel fMainImagePanel;
    private ImageModel fImageModel;

    private MJMultilineLabel fFatPixels[]; // should be size MAX_GRID_ROWS * MAX_GRID_COLS
    private MJPanel fFatPixelPanel = new MJPanel();

    private MJCheckBox fPixelValuesBox;

    private Point fTopLeft = new Point(0,0);

    private MJComboBox fPixRegSizeCBox;
    private Dimension fPixRegMinFrameSize = new Dimension(0,0);
    private Dimension fPixRegOldFrameSize = new Dimension(0,0);

    private MJLabel fTopLeftLabel = new MJLabel(" ");
    private MJLabel fBottomRightLabel = new MJLabel(" ");
    private int fGridRows, fGridCols;
    private int fPadGridCols;
    private int fMaxGridRows, fMaxGridCols;
    private int fOldGridRows, fOldGridCols;
    private int fFatPixBorderWidth = 0;
    private int fFatPixFontSize;
    private int fFrameHeightAdj = 0;
    private boolean fPixRegSizeFixed = false;
    private boolean fDispFPixText = true;
    private Font fFatPixFont = null;

    static ImviewResourceBundle sBundle = null;

    // Developer Documentation:
    //    
    // GLOSSARY
    //    Fat Pixel              - is an actual image Pixel enlarged to occupy
    //                             a pixel region block within the pixel region
    //                             frame window.
    //    Pixel Region           - an nxn block of fat pixels where the dimension,
    //                             n, is determined by the size selector in the
    //                             controls panel at the top.
    //
    // CONSTANTS
    //    DEF_GRID_ROWS/COLS     - is the n of the initial nxn pixel
    //                             region.
    //    MIN_GRID_ROW/COLS      - is the minimum rows and columns for
    //                             the pixel region.
    //    MAX_GRID_ROWS/COLS     - upper bound on the rows and columns; the usable
    //                             maximum is further limited by the screen and
    //                             image dimensions.
    //    GRID_LINE_WIDTH        - is thickness of the grid line border
    //    FPIX_FONT_SIZE         - the pixel's point size of each fat pixel's text string
    //    FPIX_FONT_NAME         - the font name of each fat pixel's text string. The prefered 
    //                             font name is currently a sans serif.
    //    MIN_FPIX_BORDER        - the minimum number of pixels the fat pixel border can have
    //    DES_FPIX_BORDER        - the desired number of pixel's the fat pixel border should have
    //
    //    PROPERTIES   				    - maintain state of frame resize properties
    //
    //
    private static final int    DEF_GRID_ROWS = 5; 
    private static final int    DEF_GRID_COLS = 5; 
    private static final int    MIN_GRID_ROWS = 5;
    private static final int    MIN_GRID_COLS = 5;
    private static final int    MAX_GRID_ROWS = 12;
    private static final int    MAX_GRID_COLS = 12;
    private static final int    GRID_LINE_WIDTH  = 1;
    private static final int    FPIX_FONT_SIZE   = 11; 
    private static final int    MIN_FPIX_BORDER  = 3;
    private static final int    DES_FPIX_BORDER  = 10;
    private static final String FPIX_FONT_NAME = "SansSerif";
    private static final Dimension SCREEN_SIZE       = Toolkit.getDefaultToolkit().getScreenSize();
    
    private static final int 	NUM_PANELS = 4;
    private MJPanel fPanels[] = new MJPanel[NUM_PANELS];
    
    private static final int DEF_PROP_REG = 1; // bit mask of the PROP_* flags
    /**
     * This is static, so setPropReg affects every frame. Each check reads it when it runs, which
     * includes frames that are already open.
     */
    private static int propReg = DEF_PROP_REG;
    private static final int PROP_TEXT_REMOVABLE = 1;
    /**
     * Narrow grids are padded to 4 columns when the column count is even and 5 when it is odd.
     * This keeps (pad - cols) even, so the real columns sit centred with equal spares on each
     * side.
     */
    private static final int DEF_EVEN_PAD_GRID_COLS = 4;
    private static final int DEF_ODD_PAD_GRID_COLS = DEF_EVEN_PAD_GRID_COLS + 1;
    
    //end constants region
    
    
   

    public PixelRegionFrame(MainImagePanel mainImagePanel, ImageModel imageModel) {
        fImageModel = imageModel;
        fMainImagePanel = mainImagePanel;
        String name = fImageModel.getName();
        setTitle(name.length() == 0 ? ImviewResourceBundle.getString("pixelregion.title") : ImviewResourceBundle.getString("pixelregion.title") + " - "+ name);
        setVisible(false);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(fFatPixelPanel); // set fat pixel area to the center
        MJPanel topPanel = new MJPanel();
        topPanel.setLayout(new BorderLayout());
        MJPanel bottomPanel = new MJPanel();
        bottomPanel.setLayout(new BorderLayout());
        MJPanel pixelInfoPanelSW = new MJPanel();
        pixelInfoPanelSW.setLayout(new BorderLayout());
        MJPanel pixelInfoPanelSE = new MJPanel();
        pixelInfoPanelSE.setLayout(new BorderLayout());

        pixelInfoPanelSW.add(fTopLeftLabel, BorderLayout.WEST);
        pixelInfoPanelSE.add(fBottomRightLabel, BorderLayout.EAST);
        fPixelValuesBox = new MJCheckBox(ImviewResourceBundle.getString("checkbox.displayvals"), fDispFPixText);
        fPixRegSizeCBox = new MJComboBox();
        fPixRegSizeCBox.setEditable(false);
        fPixRegSizeCBox.setToolTipText(ImviewResourceBundle.getString("pixreg.regsize.tooltip"));
        topPanel.add(fPixelValuesBox, BorderLayout.WEST);
        topPanel.add(fPixRegSizeCBox, BorderLayout.EAST);
        topPanel.add(pixelInfoPanelSW, BorderLayout.SOUTH);
        fPixelValuesBox.addActionListener(new PixelValuesAction(this));
        bottomPanel.add(pixelInfoPanelSE, BorderLayout.NORTH);
        getContentPane().add(topPanel, BorderLayout.NORTH);
        getContentPane().add(bottomPanel, BorderLayout.SOUTH);

        fFatPixFontSize = FPIX_FONT_SIZE;
        // The panels must be stored before getInitialFrameSize, which sums their preferred
        // heights.
        fPanels[0] = topPanel;
        fPanels[1] = bottomPanel;
        fPanels[2] = pixelInfoPanelSW;
        fPanels[3] = pixelInfoPanelSE;
        // getInitialFrameSize also sets the grid, maximum and fixed-size fields, which
        // populateSizeCBox and the grid layout below read. Because of that it has to run first.
        setSize(getInitialFrameSize());
        populateSizeCBox();
        // The listener is attached after the items are added and the first one is selected, so
        // filling the box does not fire a region resize.
        fPixRegSizeCBox.addActionListener(new PixRegSizeAction(this));
        // The layout uses the padded column count, so an image narrower than 5 pixels is shown
        // centred.
        fFatPixelPanel.setLayout(new GridLayout(getGridRows(),getPadGridCols(),
                                                GRID_LINE_WIDTH,GRID_LINE_WIDTH));
        createFatPixelGrid();
        this.addComponentListener(this);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    public static void setPropReg(int newPropRegVal) { propReg = newPropRegVal; }
    
    public static int getPropReg() { return propReg; }
    
    private boolean isPropEnabled(int maskVal) {
		  return (propReg & maskVal) != 0;
    }
    
    /**
     * Closing the frame also turns off the region and its listeners on the main panel.
     */
    public void dispose() {
        super.dispose();
        fMainImagePanel.disablePixelRegion();
        fMainImagePanel.disconnectPixelRegionListeners();
    }

    private void populateSizeCBox() {
    	if (!fPixRegSizeFixed) {
  	      // add one entry per selectable region size
    	    int maxDim = Math.min(fMaxGridRows, fMaxGridCols);
    	    // Item index i stands for size i + DEF_GRID_ROWS. PixRegSizeAction reverses this
    	    // mapping, so the list must stay in this order.
    	    for (int currentGridSize=DEF_GRID_ROWS; currentGridSize<=maxDim; currentGridSize++) {
    	        String sizeStr = new String(currentGridSize+"x"+currentGridSize);
    	        fPixRegSizeCBox.addItem(sizeStr);
    	    }
    	    // select the first(current) item - default
    	    fPixRegSizeCBox.setSelectedIndex(0);
    	}
    	else {
			  // disable the pulldown button
			  fPixRegSizeCBox.disable();
  	      // only the fixed region size is offered
  	      String sizeStr = new String(getGridRows() +"x"+ getGridCols());
          // add items
          fPixRegSizeCBox.addItem(sizeStr);
      }
    }
    
    /****************************************************/
    /* private Dimension fitFrame2Screen(Dimension d)   */
    /*  Description: Sets the frame height and width to */
    /*               screen bounds if it exceeds the    */
    /*               size of the screen.                */
    /****************************************************/
    private Dimension fitFrame2Screen(Dimension d) {
        // Scales both sides by one factor, chosen from the side that exceeds the screen by the
        // larger fraction. With a 1920x1080 screen, 1000x1200 becomes 900x1080. When d already fits, the
        // same object is returned.
        Dimension retDim = null;
        if ((d.height > SCREEN_SIZE.height) || (d.width > SCREEN_SIZE.width)) {
            retDim = new Dimension(0,0);
            float sFactor = 1.0f;
            // calculate the scale factor to rescale the width and height to the
            // bounds of the screen.
            int heightDiff = d.height - SCREEN_SIZE.height;
            int widthDiff  = d.width  - SCREEN_SIZE.width;
            if ((long)heightDiff * d.width > (long)widthDiff * d.height) sFactor = (float)SCREEN_SIZE.height / (float)d.height;
            else sFactor = (float)SCREEN_SIZE.width / (float)d.width;
            // set return dimension
            retDim.height = (int)(d.height * sFactor);
            // The cast truncates, so a scaled side never rounds up past the screen bound.
            retDim.width  = (int)(d.width * sFactor);
        }
        else retDim = d;
        return retDim;
    }
    
    /****************************************************/
    /* private int getFPixMaxTextDim()                  */
    /*  Description: Returns the max of the height or   */
    /*               width dimension of the sample      */
    /*               pixel text.                        */
    /****************************************************/
    private int getFPixMaxTextDim() {
        // Uses the larger of the sample label's width and height, so the text fits within a square
        // cell.
        Dimension textDim = getLabelDimensions(new MJMultilineLabel().getFontMetrics(new Font(FPIX_FONT_NAME,Font.PLAIN,fFatPixFontSize)),
                                                                                     fImageModel.getSamplePixelRegionLabel());
        return (textDim.height > textDim.width) ? textDim.height : textDim.width;
    }
    
    /****************************************************/
    /* private Dimension getInitialFrameSize()   */
    /*  Description: Provides the initial frame window  */
    /*               size (width, height). Note the     */
    /*               height is constrained to fit       */
    /*               within the screen height bounds.   */
    /****************************************************/
    private Dimension getInitialFrameSize() {
        Dimension retFrameSize;
        Dimension fFatPixelPanelSize;
        int i, fPixellDim;
        Dimension imageDims = new Dimension(fImageModel.getWidth(),fImageModel.getHeight());
        // initial and maximum grid sizes are limited by the image size
        fGridCols = (imageDims.width  < MIN_GRID_COLS) ? imageDims.width  : DEF_GRID_COLS;
        fGridRows = (imageDims.height < MIN_GRID_ROWS) ? imageDims.height : DEF_GRID_ROWS;
        fPadGridCols = (fGridCols % 2 == 0) ? DEF_EVEN_PAD_GRID_COLS : DEF_ODD_PAD_GRID_COLS; 
        // The test is <=, so an image exactly 5 pixels in either direction also gets a fixed
        // region with no size choice.
        fPixRegSizeFixed = (imageDims.width <= MIN_GRID_COLS || imageDims.height <= MIN_GRID_ROWS);
        fMaxGridRows = (imageDims.height < MAX_GRID_ROWS) ? imageDims.height : MAX_GRID_ROWS;
        fMaxGridCols = (imageDims.width  < MAX_GRID_COLS) ? imageDims.width  : MAX_GRID_COLS;
        fOldGridRows = getGridRows();
        fOldGridCols = getGridCols();
        // The cell side is the text size plus a minimum border on both sides plus one grid line.
        // With text 30 this gives 30 + 6 + 1 = 37.
        fPixellDim = getFPixMaxTextDim() + (2 * MIN_FPIX_BORDER) + GRID_LINE_WIDTH;
        // sum the preferred heights of the surrounding panels
        for (fFrameHeightAdj=0, i=0; i<NUM_PANELS; i++)
            fFrameHeightAdj += fPanels[i].getPreferredSize().height;
        // The space left for the grid is the screen less the summed heights of the surrounding
        // panels.
        fFatPixelPanelSize = new Dimension(SCREEN_SIZE.width, (SCREEN_SIZE.height - fFrameHeightAdj));
        if (fPixRegSizeFixed) {
            fPixellDim += (2 * DES_FPIX_BORDER);
            retFrameSize = new Dimension(getPadGridCols()  * fPixellDim , getGridRows() * fPixellDim);
        }
        else {
        	// store the new MaxGridRows and MaxGridCols value
        	int maxRows = fFatPixelPanelSize.height / fPixellDim;
        	if (fMaxGridRows > maxRows) fMaxGridRows = maxRows;
        	int maxCols = fFatPixelPanelSize.width  / fPixellDim;
        	if (fMaxGridCols > maxCols) fMaxGridCols = maxCols;
        	// With removable text, the frame is sized for the current grid using the desired
        	// border width. With text 30, a 5x5 grid gets cells of 57 and a 285x285 grid area.
        	// Without removable text, the frame is sized for the largest allowed grid.
        	if (isPropEnabled(PROP_TEXT_REMOVABLE)) {
        		// use desired border width to get more precise size of frame
        		fPixellDim += (2 * DES_FPIX_BORDER);
        		retFrameSize = new Dimension(getPadGridCols()  * fPixellDim , getGridRows() * fPixellDim);
        	}
          else {
	            int maxGridDim = Math.min(fMaxGridRows, fMaxGridCols);
	            retFrameSize = new Dimension(maxGridDim * fPixellDim, maxGridDim * fPixellDim);
          }
        }
      // The panel heights are added back so that only the grid area follows the cell arithmetic.
      retFrameSize.height += fFrameHeightAdj;
      return fitFrame2Screen(retFrameSize);
    }
    
    /****************************************************/
    /* private Dimension fitComponents2Frame(Dimension d)       */
    /*  Description: Provides the frame window size     */
    /*               so that all the panels will fit    */
    /*               within the frame boundaries        */
    /*               appropriately.                     */
    /****************************************************/
    private Dimension fitComponents2Frame(Dimension d) {
      // Returns d unchanged until the frame is visible.
      if (!isVisible()) return d; 
      int i, currentSmallestW = 0;		  
      for (i=0; i<NUM_PANELS; i++) 
          currentSmallestW = Math.max(currentSmallestW, fPanels[i].getMinimumSize().width);
	    // multiply by a scale factor to make room for text border
   	  currentSmallestW = currentSmallestW + (int)(0.3f * currentSmallestW);

      Dimension retFrameSize;
      // The width is raised to 130% of the widest panel minimum. The height follows the rows to
      // padded columns ratio. A widest minimum of 200 gives 260 wide and, for 5x5, 260 plus the
      // panel heights.
      if (d.width < currentSmallestW) { // the width has to be fixed
            retFrameSize = new Dimension(0,0);
            retFrameSize.width = currentSmallestW;
            float rank = (float)getGridRows() / (float)getPadGridCols();
            retFrameSize.height = Math.round(retFrameSize.width * rank) + fFrameHeightAdj;
      }
      else retFrameSize = d;
      return retFrameSize;
    }

    /****************************************************/
    /* public void componentResized(ComponentEvent e)   */
    /*  Description: Adjusts the frame size to follow   */
    /*               the dimension that changed most,   */
    /*               height or width, while keeping the */
    /*               rows:columns aspect ratio of the   */
    /*               fat pixel grid.                    */
    /****************************************************/
    public void componentResized(ComponentEvent e) {
      Dimension sizeOfFrame = getSize();
	    // get the difference between new and old height / width
      int vDiff = Math.abs(sizeOfFrame.height - fPixRegOldFrameSize.height), 
          hDiff = Math.abs(sizeOfFrame.width	- fPixRegOldFrameSize.width);
      if (hDiff > vDiff)  {
	      // get the converging ratios for calculating the width and height
	      // that will fit into the aspect ratio, while handling different
	      // pixel regions.
        float rank = (float)getGridRows() / (float)getPadGridCols();
        sizeOfFrame.height = Math.round(sizeOfFrame.width * rank) + fFrameHeightAdj;
      }
      else sizeOfFrame.width = Math.round(((float)getPadGridCols() / (float)getGridRows()) * 
                                               (float)(sizeOfFrame.height - fFrameHeightAdj));
      Dimension retFrameSize = fitFrame2Screen(sizeOfFrame);
      if (isPropEnabled(PROP_TEXT_REMOVABLE)) {
         retFrameSize = fitComponents2Frame(retFrameSize);              
      }
      else if (retFrameSize.width < fPixRegMinFrameSize.width || 
               retFrameSize.height < fPixRegMinFrameSize.height) {
         // Without removable text, the frame is never allowed below the size recorded on first
         // show.
         retFrameSize = fPixRegMinFrameSize;
      }
      
      setSize(retFrameSize);              
      // The next resize event measures its change against the size applied here. setSize itself
      // fires that event.
      fPixRegOldFrameSize = retFrameSize;
    }
    
    // lets the size setup in componentShown run only the first time the
    // frame is shown
    boolean fFrameShownForFirstTime = true;
    
    public void componentShown(ComponentEvent e) {
		// Runs only once. The first show is the earliest point at which the real panel heights can
		// be measured.
		if (!fFrameShownForFirstTime) return; else fFrameShownForFirstTime = false;
        // get the current size of the frame.
        Dimension sizeOfFrame = getSize();
        // calculate the height adjustment constant. Note: Must be done here
        // since all parent components have been realized
        fFrameHeightAdj = getHeight() - fFatPixelPanel.getHeight();
        // The width is derived from the measured grid height and the rows to padded columns ratio.
        sizeOfFrame.width = Math.round(((float)getPadGridCols() / (float)getGridRows()) * 
                                             (sizeOfFrame.height - fFrameHeightAdj));
        Dimension fitSizeMinFrame = fitComponents2Frame(sizeOfFrame);
        fitSizeMinFrame = fitFrame2Screen(fitSizeMinFrame);
        // Recorded as the smallest frame size that componentResized allows when text is not
        // removable.
        fPixRegMinFrameSize = fitSizeMinFrame;
        // This size is also kept as the minimum frame size; setSize
        // fires componentResized.
        setSize(fitSizeMinFrame);
    }
    
    public void componentMoved(ComponentEvent e) { }
    
    public void componentHidden(ComponentEvent e) { }

    private void createFatPixelGrid() {

        // Labels for the largest grid are made once, so later size changes reuse them rather than
        // creating new ones.
        int numberOfCells = MAX_GRID_ROWS * MAX_GRID_COLS;
        fFatPixels = new MJMultilineLabel[numberOfCells];
        fFatPixFont = new Font(FPIX_FONT_NAME,Font.PLAIN,fFatPixFontSize);

        for (int i=0;i<numberOfCells;i++) {
            fFatPixels[i] = new MJMultilineLabel();
            fFatPixels[i].setOpaque(true);
            fFatPixels[i].setFont(fFatPixFont);
            fFatPixels[i].setBackground(fFatPixelPanel.getBackground());
        }
        
        if (!gridNeedsPadding()) { 
			  for(int i=0;i<getGridRows()*getGridCols();i++) {
				  fFatPixelPanel.add(fFatPixels[i]);
			  }
        }
        else { // create a padded grid - ( only if we need to )
				  int padGridCols = getPadGridCols();
				  // Within each padded row, real cells fill the columns from start to stop, and
				  // spare cells fill the rest.
				  int startTriggerIndex = (padGridCols - getGridCols()) / 2;
				  int stopTriggerIndex = startTriggerIndex + getGridCols() - 1;
				  int index = 0;
	          for (int padIndex = 0; padIndex < getGridRows() * padGridCols; padIndex++) {
            	if (padIndex >= startTriggerIndex && padIndex <= stopTriggerIndex) {
              // At the last real column of a row, the window moves one padded row forward.
              if (padIndex == stopTriggerIndex) {// reset the trigger
			          startTriggerIndex += padGridCols;
			          stopTriggerIndex += padGridCols;
	            }
      	        fFatPixelPanel.add(fFatPixels[index++]);
      	      }
            	else {
	   	          // add remaining fat pixel components that will not be
	              // displayed. These are needed to satisfy the layout mgr.
	              // Basically they allow for the padding.
      	        fFatPixelPanel.add(fFatPixels[getGridRows()* getGridCols() + padIndex + 1]);
              }
	          }	        	
        }

        // recompute the fat pixel rendering whenever a cell is resized
        fFatPixels[0].addComponentListener(new ComponentAdapter() {
          public void componentResized(ComponentEvent e) { setFPixRenderingProps(); }
        });
        
    }
    
    
    /****************************************************/
    /* final void setFPixRenderingProps()               */
    /*  Description: Check to see if it is possible to  */
    /*               remove the fat pixel borders. If   */
    /*               it so, then  remove it otherwise   */
    /*               display the text borders.          */
    /****************************************************/
    final void setFPixRenderingProps() {
        // The border is half the room left around the text in the smaller cell side. A 57-pixel
        // cell with 30-pixel text gives 13.
        Dimension fatPixelSize = fFatPixels[0].getSize();
        int netBorderWidth = (Math.min(fatPixelSize.width, fatPixelSize.height) - 
                                                           getFPixMaxTextDim()) / 2;
        if (isPropEnabled(PROP_TEXT_REMOVABLE)) {                                             
			  if (netBorderWidth >= MIN_FPIX_BORDER) {
				  // This sets fDispFPixText to true but leaves the checkbox state alone, so text
				  // stays hidden while the box is cleared.
				  fDispFPixText = true; updateFPixTextState(); fPixelValuesBox.setEnabled(true);					
			  }
			  else {
    				fDispFPixText = false; updateFPixTextState(); fPixelValuesBox.setEnabled(false);
			  }
        }
    	// handle net border width of zero
    	if (netBorderWidth <= 0) netBorderWidth = MIN_FPIX_BORDER;
    	// always update the fat pixel's border width
    	fFatPixBorderWidth = netBorderWidth;
    	refreshFatPixels();
    }
   
    /**
     * Removes old rows times old columns cells, which is the exact count the previous layout
     * added. The new layout uses the true column count, with no padding.
     */
    private void ResetFatPixelGrid() {
        // remove all the existing components from the fat pixel panel
        for (int i=0; i < fOldGridRows * fOldGridCols; i++) {
            fFatPixelPanel.remove(fFatPixels[i]);
        }
        // reset the layout manager and updateUI
        fFatPixelPanel.setLayout(new GridLayout(getGridRows(),getGridCols(),
                                                 GRID_LINE_WIDTH,GRID_LINE_WIDTH));
        ((JPanel)fFatPixelPanel).updateUI();
        // now add how many ever elements that will fill up the new grid size
        for(int i=0;i<getGridRows()*getGridCols();i++) {
            fFatPixelPanel.add(fFatPixels[i]);
        }
         fFatPixelPanel.repaint(); // repaint
    }
    
    private void refreshFatPixels() {
        updateFatPixels(getTopLeft());
    }

    // shows the region whose upper left image pixel is at the given point
    public void updateFatPixels(Point paixView) {
        // fTopLeft is zero-based. The labels below show one-based coordinates, so a 5x5 region at
        // (0, 0) reads X=1 Y=1 to X=5 Y=5.
        fTopLeft = paixView;
        Dimension dim = new Dimension(getGridCols(), getGridRows());
        Raster r = fImageModel.getRaster(paixView, dim);
        fTopLeftLabel.setText(ImviewResourceBundle.getString("pixreg.ulpixel") + " X=" +(paixView.x+1)+" Y="+(paixView.y+1));
        fBottomRightLabel.setText(ImviewResourceBundle.getString("pixreg.lrpixel") +  " X=" +(paixView.x+dim.width)+" Y="+(paixView.y+dim.height));

            int cellIndex = 0;
            // Cells are filled row by row into the first rows times columns labels, matching the
            // order in which they were added to the panel.
            for (int y=0; y<dim.height; y++) {
                for (int x=0; x<dim.width; x++) {
                    ImageModel.Pixel pvalue = fImageModel.getPixel(y, x, r);
                    fFatPixels[cellIndex].setBackground(pvalue.getColor());
                    // The border takes the cell's own colour, so it spaces the text away from the
                    // edges without drawing a visible line.
                    fFatPixels[cellIndex].setBorder(BorderFactory.createLineBorder(pvalue.getColor(),fFatPixBorderWidth));

                    // Text appears only when it fits and the user has the box checked.
                    if (fDispFPixText && fPixelValuesBox.isSelected()) {
                      PixelFormatter infoParser = fImageModel.getPixelFormatter();
                      String infoString = infoParser.formatForPixelRegion(pvalue);
                      fFatPixels[cellIndex].setText(infoString);
                      // get color intensity for text readability purposes
                      // weight pixel color - linear luma
                      if (colorToGray(pvalue.getColor()) > 0.5) fFatPixels[cellIndex].setForeground(Color.black);
                      else fFatPixels[cellIndex].setForeground(Color.white);
                    }
                    else fFatPixels[cellIndex].setText("");

                    cellIndex++;
	         	    }
            } 
    }


    private void setGridRows(int rows) {
        // clamp the requested rows to the supported range
        if (rows > MAX_GRID_ROWS) rows = MAX_GRID_ROWS;
        if (rows < MIN_GRID_ROWS) rows = MIN_GRID_ROWS;
        fGridRows = rows;
        // The reset happens before fOldGridRows is updated, so it removes what the previous layout
        // held. Calling setGridRows and then setGridCols resizes in two steps and keeps those
        // counts matched.
        if (fOldGridRows != fGridRows) ResetFatPixelGrid();
        fOldGridRows = fGridRows;
    }

    /**
     * Clamped to 5..12 only. The smaller screen and image limits are applied through the size
     * list.
     */
    private void setGridCols(int cols) {
        // clamp the requested cols to the supported range
        if (cols > MAX_GRID_COLS) cols = MAX_GRID_COLS;
        if (cols < MIN_GRID_COLS) cols = MIN_GRID_COLS;
        fGridCols = cols;
        if (fOldGridCols != fGridCols) ResetFatPixelGrid();
        fOldGridCols = fGridCols;
}

    public int getGridRows() { return fGridRows; }

    public int getGridCols() { return fGridCols; }

    /*********************************************************/
    /* class PixelValuesAction                               */
    /*  Description: Handles the action for pixel value      */
    /*               text display.                           */
    /*********************************************************/
    static class PixelValuesAction extends AbstractAction
    {
      private final PixelRegionFrame frame;

      PixelValuesAction(final PixelRegionFrame frame)
      {
        this.frame = frame;
      }

      public void actionPerformed(ActionEvent e)
      {
        // The checkbox state is copied before the refresh, which reads fDispFPixText.
        frame.fDispFPixText = frame.fPixelValuesBox.isSelected();
        frame.updateFPixTextState();
      }
    }

    /*********************************************************/
    /* void updateFPixTextState()                            */
    /*  Description: Toggles the fatpixel text based on      */
    /*               text display mode.                      */
    /*********************************************************/
    void updateFPixTextState() { refreshFatPixels(); }

    /*********************************************************/
    /* class PixRegSizeAction                                */
    /*  Description: Handles the action for pixel region     */
    /*               size change.                            */
    /*********************************************************/
    static class PixRegSizeAction extends AbstractAction
    {
      private final PixelRegionFrame frame;

      PixRegSizeAction(final PixelRegionFrame frame)
      {
        this.frame = frame;
      }

      public void actionPerformed(ActionEvent e)
      {
        // last valid (zero based) image column and row
        int maxImageCol = frame.fImageModel.getWidth() -1;
        int maxImageRow = frame.fImageModel.getHeight() -1;
        // Reverses the list order set up in populateSizeCBox: item 0 is 5x5.
        int pixRegSize  = frame.fPixRegSizeCBox.getSelectedIndex() + DEF_GRID_ROWS;
        // getTopLeft returns the field itself, so the corrections below move fTopLeft in place.
        // The refresh at the end then draws from the corrected corner.
        Point ULCorner = frame.getTopLeft();
        Point LRCorner = new Point(ULCorner.x + pixRegSize - 1,
                                   ULCorner.y + pixRegSize - 1);

        // for both LR corners bounds check by width and height
        // of the image. if any exceeds the image's dimensions
        // then it should be moved accordingly towards the
        // image's border.

        if (LRCorner.y > maxImageRow) // bounds check by image row
	  ULCorner.y = maxImageRow - pixRegSize + 1; // make necessary adjustments
        // The region is shifted back so that it ends on the image edge. Width 20, size 8 and left
        // 15 give a new left of 12, covering columns 12..19.
        if (LRCorner.x > maxImageCol) // bounds check by image column
	  ULCorner.x = maxImageCol - pixRegSize + 1; // make necessary adjustments
        // update the grid rows and columns
        frame.setGridRows(pixRegSize);
        // The grid is set before the rectangle is built, so the rectangle gets the clamped size.
        frame.setGridCols(pixRegSize);
        // set the pixel region rectangle to the new image rectangle
        Rectangle newRoiRec = new Rectangle(ULCorner.x, ULCorner.y,
                                            frame.getGridCols(), frame.getGridRows());
        frame.fMainImagePanel.setPixelRegionImageRect(newRoiRec);
        frame.fMainImagePanel.repaint();
        frame.refreshFatPixels();
      }
    }		

    /*********************************************************/
    /* private Dimension getLabelDimensions()                */
    /*  Description: Returns the dimensions of a particular  */
    /*               label  based upon its associated font.  */
    /*********************************************************/
    private Dimension getLabelDimensions(FontMetrics fontMetrics, String[] labels) {

        int maxLength = 0 ;
        for (int i = 0; i < labels.length; i++) {
            int stringWidth = SwingUtilities.computeStringWidth(fontMetrics, labels[i]);
            maxLength = Math.max(maxLength, stringWidth);
        }

       // The height is one line height per label line. The width is the widest line. An empty
       // array gives 0x0.
       int maxHeight = fontMetrics.getHeight()*labels.length;

       return new Dimension(maxLength, maxHeight);

    }
    
    /*********************************************************/
    /* Point getTopLeft()                                    */
    /*  Description: Get the current Top Left Corner of the  */
    /* 							 pixel region.                         */
    /*********************************************************/
    Point getTopLeft() { return fTopLeft; }

    /*********************************************************/
    /* public boolean showRegionRect()                       */
    /*  Description: Indicates whether the region rectangle  */
    /*               needs to be shown, i.e. whether the     */
    /*               image is larger than the grid.          */
    /*********************************************************/
    public boolean showRegionRect() {
        int imageWidth  = fImageModel.getWidth();
        int imageHeight = fImageModel.getHeight();
        // True when the image is larger than the grid in either direction.
        return (imageWidth > getGridCols() || imageHeight > (getGridRows()));
    }
    
    /********************************************************/
    /* private double colorToGray(Color color)              */
    /*  Description: Gets the linear-2-linear gray scale    */
    /*               intensity of a RGB color.              */
    /********************************************************/
    private double colorToGray(Color color) {
      // The weights sum to 0.9939, so the result lies in [0, 0.9939]. Pure green gives 0.581 and
      // is drawn with black text.
      return (0.2989 * (double)color.getRed() + 
              0.5810 * (double)color.getGreen() + 
              0.1140 * (double)color.getBlue()) / 255;
    }
    
    /********************************************************/
    /* private boolean gridNeedsPadding()                   */
    /*  Description: Informs the client whether arraypadding*/
    /*               is necessary for the current fatPixel  */
    /*               grid size.                             */
    /********************************************************/
    private boolean gridNeedsPadding() { return getGridCols() < MIN_GRID_COLS; }
    
    /********************************************************/
    /* private int getPadGridCols()                         */
    /*  Description: Get the number of columns in the pad   */
    /*               grid representation.                   */
    /********************************************************/
    private int getPadGridCols() {                 
        return gridNeedsPadding() ? fPadGridCols : getGridCols();	  
    }
    
}
