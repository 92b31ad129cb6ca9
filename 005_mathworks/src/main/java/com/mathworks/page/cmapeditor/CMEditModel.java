package com.mathworks.page.cmapeditor;

import com.mathworks.mwswing.SynchronousInvokeUtility;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/** CMEDITMODEL - The Data Model for the MATLAB Colormap Editor Program.
 *
 */
class CMEditModel extends java.util.Observable {
    // Variables 
    private static double CTOL = 5.0e-3;
    
    //Types of colorspaces available
    public static int CSPACE_RGB = 0;
    public static int CSPACE_HSV = 1;
    
    //Variables
    private CMEditor editor;
    
    // List of Color Cell objects
    List /*CMColorCell*/ colorCellList = null;
    
    // List of Color Marker objects
    List /*CMColorMarker*/ colorMarkerList = null;
    
    // Size of the Colorcell list
    int ccSize = 0;
    
    // Selected Color Marker object
    private CMColorMarker selectedCMarker = null;
    
    // Selected Color Marker index in the colorMarkerList
    private int selectedCMarkerIndex = -1;
    
    void dispose() {
        editor = null;
    }
    
    // PUBLIC METHODS
    
    // Constructor
    public CMEditModel(CMEditor argEditor)  {
        this.editor = argEditor;
        
        // Initialize the color cell list and marker list
        colorCellList = Collections.synchronizedList(new LinkedList());
        // Single calls on these lists are synchronized. Iterating over them through the iterators
        // handed out by this class is not.
        colorMarkerList = Collections.synchronizedList(new LinkedList());
    }
    
    // Set color cell and color marker models from user input
    public void setColorMapModel(double [][] argCmap){
        if(cspace == CSPACE_RGB) setColorMapModelRGB(argCmap);
        else setColorMapModelHSV(argCmap);
        setSelectedColorMarker(null);
    }
    public void setBestColorMapModel(double [][] argCmap){
        int rgbMarkers;
        int hsvMarkers;
        
        // A null colormap is rejected here with an Error. An empty one passes and builds an empty
        // model.
        if (argCmap == null) {
            throw new Error("Colormap must not be empty");
        }
        assert (argCmap != null);
        //Calculate the number of RGB markers that will be created if argCmap
        //is used for the colormap
        rgbMarkers = testRGBNumberOfMarkers(argCmap);
        //Calculate the number of HSV markers that will be created if argCmap     
        //is used for the colormap
        hsvMarkers = testHSVNumberOfMarkers(argCmap);
        //Use the colorspace that minimizes the number of color map nodes
        if(rgbMarkers <= hsvMarkers) {  
            setColorMapModelRGB(argCmap);
            cspace = CSPACE_RGB;
            editor.getFrame().setInterpModeCombo(0);
        }
        else { 
            setColorMapModelHSV(argCmap);
            cspace = CSPACE_HSV;
            editor.getFrame().setInterpModeCombo(1);
        }
        setSelectedColorMarker(null);
    }    
    public void setColorMapModelRGB(double [][] argCmap){    
        // Set the double array 'oldcmap' & save it for 'undo':
        setOldCmap(argCmap);
        
        // Clean out the colorCellList of ColorCell objects
        if(this.colorCellList != null) {
            this.clearColorCells();
            this.ccSize = 0;
        }
        
        // Clean out the colorMarkerList of ColorMarker objects
        if(colorMarkerList != null) {
            this.clearColorMarkers();
        }
        
        // Set currently selected color marker to null
        selectedCMarker = null;
        
        int xpos;
        
        // Fill Cmap model lists (ColorCell and ColorMarker Lists):
        xpos = CMED.X0;  // starting x position
        int yposMarker = CMED.CMKR_Y;
        int yposCell = CMED.CCELL_Y;
        int width = CMED.CELL_W;
        int height = CMED.CELL_H;
        
        double [] RGBVect1 = new double[3];
        double [] RGBVect2 = new double[3];
        
        // The first and last entries always get a marker with a true flag. One entry gets one
        // marker, and an empty colormap gets no cells or markers. Each component must lie in
        // [0,1], or the Color constructor throws IllegalArgumentException.
        for(int i=0; i<argCmap.length; ++i) {
  
            // Add the new CMColorCell to the colorCellList:
            addColorCell(
                         new CMColorCell(
                                         xpos,
                                         yposCell, 
                                         width, 
                                         height, 
                                         i, 
                                         // Create a new Color object from RGB colormap:
                                         new Color(  new Float(  argCmap[i][0] ).floatValue(), 
                                                     new Float(  argCmap[i][1] ).floatValue(), 
                                                     new Float(  argCmap[i][2] ).floatValue() )
                                         )
                         );   
            ccSize++;
            
            // Is this not the 1st or last Color Marker - if so then it is in the
            // middle and we must see if it is a defined colormap linear value:
            if( (i != 0) && (i != argCmap.length-1) ) {
                
                RGBVect1[0] = argCmap[i][0] - argCmap[i-1][0];
                RGBVect1[1] = argCmap[i][1] - argCmap[i-1][1];
                RGBVect1[2] = argCmap[i][2] - argCmap[i-1][2];

                RGBVect2[0] = argCmap[i+1][0] - argCmap[i][0];
                RGBVect2[1] = argCmap[i+1][1] - argCmap[i][1];                               
                RGBVect2[2] = argCmap[i+1][2] - argCmap[i][2];                               
                // If it is not a Linear Interpolation of the 2 markers around it then draw Color Marker:
                if( ( Math.abs(RGBVect1[0] - RGBVect2[0]) > CTOL) ||
                    ( Math.abs(RGBVect1[1] - RGBVect2[1]) > CTOL) ||
                    ( Math.abs(RGBVect1[2] - RGBVect2[2]) > CTOL) ) {
                    
                    // Create new Color Marker in the model:
                    addColorMarker( 
                                   new CMColorMarker(     false,
                                                          xpos,
                                                          yposMarker,
                                                          i,
                                                          // Create a new Color object from RGB colormap:
                                                          new Color(  new Float(  argCmap[i][0] ).floatValue(), 
                                                                      new Float(  argCmap[i][1] ).floatValue(), 
                                                                      new Float(  argCmap[i][2] ).floatValue() )
                                                          )
                                   );                         
                }                                
            } 
            else {
                // Create new Color Marker in the model:
                addColorMarker( 
                               new CMColorMarker(     true,
                                                      xpos,
                                                      yposMarker,
                                                      i,
                                                             // Create a new Color object from RGB colormap:
                                                             new Color(  new Float(  argCmap[i][0] ).floatValue(), 
                                                                         new Float(  argCmap[i][1] ).floatValue(), 
                                                                         new Float(  argCmap[i][2] ).floatValue() )
                                                             )
                               );  
            }
            
            // Update xpos to the next color cell location:
            xpos += CMED.CELL_W;
        }  // ENDFOR
        
        // Update the layout of the Colormap View to reflect number of colorcells
        // and/or if they are displayed or not:
        editor.getView().updateViewSize(ccSize);
    }
    public void setColorMapModelHSV(double [][] argCmap){
        // Set the double array 'oldcmap' & save it for 'undo':
        setOldCmap(argCmap);
        
        // Clean out the colorCellList of ColorCell objects
        if(this.colorCellList != null) {
            this.clearColorCells();
            // Unlike the RGB path, this replaces both list objects. Lists fetched earlier through
            // getColorCellList or getColorMarkerList no longer reflect the model.
            this.colorCellList = null;
            this.ccSize = 0;
        }
        
        // Clean out the colorMarkerList of ColorMarker objects
        if(colorMarkerList != null) {
            this.clearColorMarkers();
            this.colorMarkerList = null;
        }
        
        this.colorCellList = Collections.synchronizedList(new LinkedList());
        this.colorMarkerList = Collections.synchronizedList(new LinkedList());
        // Set currently selected color marker to null
        selectedCMarker = null;
        
        int xpos;
        
        //Get the HSV representation of the colormap
        double[][] hsvValues = cmedRGB2HSV(argCmap, new double[argCmap.length][3]);
        
        // Fill Cmap model lists (ColorCell and ColorMarker Lists):
        xpos = CMED.X0;  // starting x position
        int yposMarker = CMED.CMKR_Y;
        int yposCell = CMED.CCELL_Y;
        int width = CMED.CELL_W;
        int height = CMED.CELL_H;
        
        double [] HSVVect1 = new double[3];
        double [] HSVVect2 = new double[3];
        
        // sumHS is the signed hue change since the last marker. A marker is forced once that
        // change plus the next step would pass 0.4 in size, even along a perfectly linear run. With steps
        // of 0.15 from i=1, no marker is placed at i=1 (0.15+0.15=0.3), but one is placed at i=2
        // (0.3+0.15=0.45). The sum then resets to 0.
        double sumHS = 0;
        
        for(int i=0; i<argCmap.length; ++i) {
  
            // Add the new CMColorCell to the colorCellList:
            addColorCell(
                         new CMColorCell(
                                         xpos,
                                         yposCell, 
                                         width, 
                                         height, 
                                         i, 
                                         // Create a new Color object from RGB colormap:
                                         new Color(  new Float(  argCmap[i][0] ).floatValue(), 
                                                     new Float(  argCmap[i][1] ).floatValue(), 
                                                     new Float(  argCmap[i][2] ).floatValue() )
                                         )
                         );   
            ++ccSize;
            
            // Is this not the 1st or last Color Marker - if so then it is in the
            // middle and we must see if it is a defined colormap linear value:
            if( (i != 0) && (i != argCmap.length-1) ) {
                
                HSVVect1[0] = hsvValues[i][0] - hsvValues[i-1][0];
                HSVVect1[1] = hsvValues[i][1] - hsvValues[i-1][1];
                HSVVect1[2] = hsvValues[i][2] - hsvValues[i-1][2];

                HSVVect2[0] = hsvValues[i+1][0] - hsvValues[i][0];
                HSVVect2[1] = hsvValues[i+1][1] - hsvValues[i][1];                               
                HSVVect2[2] = hsvValues[i+1][2] - hsvValues[i][2];                               
                
                //the hue can not change by more than 0.4 between markers
                sumHS += HSVVect1[0];
                // If it is not a Linear Interpolation of the 2 markers around it then draw Color Marker:
                if( ( Math.abs(HSVVect1[0] - HSVVect2[0]) > CTOL) ||
                    ( Math.abs(HSVVect1[1] - HSVVect2[1]) > CTOL) ||
                    ( Math.abs(HSVVect1[2] - HSVVect2[2]) > CTOL) ||
                    (Math.abs(sumHS + HSVVect2[0]) > 0.4)) { 
                    
                    // Create new Color Marker in the model:
                    addColorMarker( 
                                   new CMColorMarker(     false,
                                                          xpos,
                                                          yposMarker,
                                                          i,
                                                          // Create a new Color object from RGB colormap:
                                                          new Color(  new Float(  argCmap[i][0] ).floatValue(), 
                                                                      new Float(  argCmap[i][1] ).floatValue(), 
                                                                      new Float(  argCmap[i][2] ).floatValue() )
                                                          )
                                   );                         
                    sumHS = 0;
                }                                
            } 
            else {
                // Create new Color Marker in the model:
                addColorMarker( 
                               new CMColorMarker(     true,
                                                      xpos,
                                                      yposMarker,
                                                      i,
                                                             // Create a new Color object from RGB colormap:
                                                             new Color(  new Float(  argCmap[i][0] ).floatValue(), 
                                                                         new Float(  argCmap[i][1] ).floatValue(), 
                                                                         new Float(  argCmap[i][2] ).floatValue() )
                                                             )
                               );  
            }
            
            // Update xpos to the next color cell location:
            xpos += CMED.CELL_W;
        }  // ENDFOR
        
        // Update the layout of the Colormap View to reflect number of colorcells
        // and/or if they are displayed or not:
        editor.getView().updateViewSize(ccSize);
    }
    
    //Given the colormap in RGB space calculate how many Color Markers would be
    //generated
    protected int testRGBNumberOfMarkers(double [][] argCmap) {
        // Create Vectors:
        // 3 consecutive colormap RGB values and corresponding difference vectors
        int colorMarkerCount = 0;

        assert (argCmap != null);
        
        double[] RGBVect1 = new double[3];
        double[] RGBVect2 = new double[3];
        
        //Calculate number of markers
        for (int i=1; i<argCmap.length-1; ++i){
            RGBVect1[0] = argCmap[i][0] - argCmap[i-1][0];
            RGBVect1[1] = argCmap[i][1] - argCmap[i-1][1];
            RGBVect1[2] = argCmap[i][2] - argCmap[i-1][2];
            
            RGBVect2[0] = argCmap[i+1][0] - argCmap[i][0];
            RGBVect2[1] = argCmap[i+1][1] - argCmap[i][1];
            RGBVect2[2] = argCmap[i+1][2] - argCmap[i][2];
            
            // If it is not a Linear Interpolation of the 2 markers around it increment number of color markers
            if ((Math.abs(RGBVect1[0] - RGBVect2[0] ) > CTOL ) ||
                (Math.abs(RGBVect1[1] - RGBVect2[1] ) > CTOL ) ||
                (Math.abs(RGBVect1[2] - RGBVect2[2] ) > CTOL ) ){
                ++colorMarkerCount;
            }
        }
        return colorMarkerCount;
    }
    
    protected int testHSVNumberOfMarkers(double [][] argCmap) {
        double[] HSVVect1 = new double[3];
        double[] HSVVect2 = new double[3];

        double[][] hsvValues;
        int colorMarkerCount = 0;
      
        assert (argCmap != null);
        
        // This count leaves out the 0.4 hue rule in setColorMapModelHSV, so it can be lower than
        // the number of markers that method creates.
        hsvValues = cmedRGB2HSV(argCmap, new double[argCmap.length][3]);

        for (int i=1; i<argCmap.length-1; ++i){
            HSVVect1[0] = hsvValues[i][0] - hsvValues[i-1][0];
            HSVVect1[1] = hsvValues[i][1] - hsvValues[i-1][1];
            HSVVect1[2] = hsvValues[i][2] - hsvValues[i-1][2];
            
            HSVVect2[0] = hsvValues[i+1][0] - hsvValues[i][0];
            HSVVect2[1] = hsvValues[i+1][1] - hsvValues[i][1];                               
            HSVVect2[2] = hsvValues[i+1][2] - hsvValues[i][2];                               
            
            // If it is not a Linear Interpolation of the 2 markers around it increment number of color markers
            if( (Math.abs(HSVVect1[0] - HSVVect2[0]) > CTOL) ||
                (Math.abs(HSVVect1[1] - HSVVect2[1]) > CTOL) ||
                (Math.abs(HSVVect1[2] - HSVVect2[2]) > CTOL)) {
                ++colorMarkerCount;
            }                                
        }
        return colorMarkerCount;
    }
    // Recalculate the cells' colors between each marker pair
    public void recalcCells(){
        CMColorMarker nextMarker, prevMarker;
        ListIterator cmIter;
                
        nextMarker = prevMarker = null;
        
        //Iterate over the ColorMarkers and recalculate the colors for a pair at a time
        cmIter = getColorMarkerIterator();
        Graphics2D graphics = (Graphics2D)editor.getView().getGraphics();
        graphics.setXORMode(editor.getFrame().getBackground());
        graphics.setPaintMode();
        while(cmIter.hasNext()){
            // Adjacent pairs are processed once each. The cell under a shared marker is coloured
            // by both neighbouring segments, with the same value.
            if(prevMarker == null) prevMarker = (CMColorMarker)cmIter.next();   //Initial  
            if(cmIter.hasNext()){
                nextMarker = (CMColorMarker)cmIter.next();
                updateColorCellsBetweenMarkers(prevMarker, nextMarker, false);
            }
            prevMarker = nextMarker;
        }
		if(editor.getAutoUpdate()) {
			sendMatlabUpdate();
		}	
        graphics.dispose();
    }
    // Set clim 
    public void setColorLimits(double climit[], int updateClim){
        // climit needs at least two entries. Only updateClim == 1 pushes to MATLAB; other values
        // just refresh the text fields.
        for(int i=0; i<2; ++i) { 
            clim[i] = climit[i];
            oldclim[i] = climit[i];
        }
        editor.getFrame().setColorLimitsText(0, clim[0]);
        editor.getFrame().setColorLimitsText(1, clim[1]);
        if(updateClim == 1) updateMatlabClim();
    }
    public void setColorLimits(int c, double val){
        // c must be 0 or 1.
        clim[c] = val;
        oldclim[c] = val;
        editor.getFrame().setColorLimitsText(c, clim[c]);
        updateMatlabClim();
    }
    public void resetColorLimits(){
        editor.getFrame().setColorLimitsText(0, clim[0]);
        editor.getFrame().setColorLimitsText(1, clim[1]);
    }
        
    
    // Set the colors of all ColorCells in the View
    public void clearColorCells() {
        // Notifying with no argument tells observers the whole view changed.
        this.colorCellList.clear();
        
        // Set changed to true and update the View with all the cells
        setChanged();
        notifyObservers();
    }
    public boolean removeColorCell(CMColorCell cc) {
        boolean result;
        
        result = colorCellList.remove(cc);
        // Observers are notified only when something was actually removed.
        if(result == true) {
            setChanged();
            notifyObservers(cc.getBounds());
        }
        
        return result;
    }
    public void addColorCell(CMColorCell cc) {
        this.colorCellList.add(cc);
        
        // Set changed to true and update the View with the specified cc
        setChanged();
        notifyObservers(cc.getBounds());
    }
    
    // Returns the complete colorCellList in a ListIterator
    public Iterator getColorCellIterator() {
        return this.colorCellList.listIterator();
    }
    
    public int getColorCellListSize() {
        return this.colorCellList.size();
    }
    
    List getColorCellList() {
        return colorCellList;
    }
    List getColorMarkerList() {
        return colorMarkerList;
    }
    
    // Updates the selected colorcells between the 2 Markers argCM1, argCM2
    public void updateColorCellsBetweenMarkers(CMColorMarker argCM1, 
                                               CMColorMarker argCM2, 
                                               boolean doUpdate) {
        if(argCM1 == null || argCM2 == null) return;
        
        int cellIndex1 = argCM1.getCellindex();
        int cellIndex2 = argCM2.getCellindex();
        CMColorCell cc;
        double rgbVect[][] = new double[2][3];
        double hsvVect[][] = new double[2][3];
        
        // Build RGB Vector:
        float[] flt = new float[3];
        flt = argCM1.getColor().getColorComponents(flt);
        for(int i=0; i<3; ++i)  rgbVect[0][i] = flt[i]; 
        flt = argCM2.getColor().getColorComponents(flt);
        for(int i=0; i<3; ++i) rgbVect[1][i] = flt[i];
        
              
        Iterator cellIter = getColorCellIterator();
        int c=0;
        // This skips to cellIndex1, which assumes cells are stored in index order. cellIndex2 must
        // be below the cell count, or next() throws NoSuchElementException.
        while(c < cellIndex1 && cellIter.hasNext()){
            cc = (CMColorCell)cellIter.next();
            ++c;
        }
        
        if(cspace == CSPACE_RGB){
            // For each colorcell between and including argCM1 & argCM2, interpolate the colors
            for(int i=cellIndex1; i<=cellIndex2; ++i) {
                // Get the next CMColorCell from the colorCellList
                cc = (CMColorCell)cellIter.next();
                
                if(cc != null) {
                    // How much to interpolate - fraction
                    double fraction = ((double)(i-cellIndex1)) / ((double)cellIndex2 - (double)cellIndex1);
                    
                    // Set the color of the ColorCell to interpolate between the 2 markers fraction away between them
                    double [] RGBVectInt1 = new double[3];
                    float [] floats = new float[3];
                    for(int j=0; j<3; ++j){
                        RGBVectInt1[j] = rgbVect[0][j] + (rgbVect[1][j]-rgbVect[0][j])*fraction;
                        floats[j] = (float)RGBVectInt1[j];
                    }
                    cc.setColor(new Color(floats[0], floats[1], floats[2]));
                    setChanged();
                    notifyObservers(cc.getBounds());
                }
            }
        }
        else{
            //Convert the selected markers into HSV
            hsvVect = cmedRGB2HSV(rgbVect, hsvVect);            
            double[][] hsvOut = new double[2][3];
            double[][] rgbOut = new double[2][3];
            double maxHue, minHue, range1, range2, right, left;
            for(int i=cellIndex1; i<=cellIndex2; ++i) {
                // Get the next CMColorCell from the colorCellList
                cc = (CMColorCell)cellIter.next();

                // How much to interpolate - fraction
                maxHue = hsvVect[0][0];
                minHue = hsvVect[1][0];
                double fraction = ((double)(i-cellIndex1)) / ((double)cellIndex2 - (double)cellIndex1);
  
                // maxHue holds argCM1's hue and minHue holds argCM2's, whichever is larger. Hue is
                // circular on [0,1], so this branch goes the shorter way round. With start 0.1 and
                // end 0.9, range1 is 0.8 and range2 is 0.2, so it wraps through 0. Fraction 0.25
                // gives 0.05 and fraction 0.75 gives 0.95.
                if(minHue>maxHue) {   //max -> min
                    range1 = minHue - maxHue;           //forwards
                    range2 = (1-minHue) + maxHue;       //backwards (also corresponds to the exact min value)

                    if(range1 <= range2) hsvOut[0][0] = maxHue + (minHue - maxHue)*fraction;  //fine using forward value
                    else {
                        // right and left are the shares of the wrapped path on each side of the
                        // 0/1 seam, and they sum to 1. With start 0.1 and end 0.9 both are 0.5, so
                        // the hue reaches 0 exactly halfway.
                        right = (1-minHue)/range2;
                        left = maxHue/range2;
                        if(fraction<left) hsvOut[0][0] = maxHue*(1-(fraction/left));
                        else if(fraction == left) hsvOut[0][0] = 0.0;
                        else hsvOut[0][0] = 1-( (1-minHue) * ((fraction-left)/right) );
                    }
                }
                else{                   //min -> max
                    // This is the mirror case, with the start hue at or above the end hue. With
                    // start 0.9 and end 0.1 the path wraps upward through 1. Fraction 0.25 gives
                    // 0.95 and fraction 0.75 gives 0.05.
                    range1 = maxHue - minHue;           //forwards
                    range2 = (1-maxHue) + minHue;       //backwards (also corresponds to the exact min value)

                    if(range1 <= range2) hsvOut[0][0] = maxHue + (minHue - maxHue)*fraction;  //fine using forward value
                    else {
                        right = (1-maxHue)/range2;
                        left = minHue/range2;
                        // Setting the hue to exactly 1 at the seam is fine, because Color.HSBtoRGB
                        // drops the integer part of the hue, so 1 and 0 give the same color.
                        if(fraction<right) hsvOut[0][0] = maxHue + (1-maxHue)*(fraction/right);
                        else if(fraction == right) hsvOut[0][0] = 1;
                        else hsvOut[0][0] = minHue*( (fraction-right)/left );
                    }
                }
                // Saturation and value always interpolate linearly; only hue needs the wrap
                // handling.
                for(int j=1; j<3; ++j)  hsvOut[0][j] = hsvVect[0][j] + (hsvVect[1][j]-hsvVect[0][j])*fraction;
                
                //convert back to RGB
                rgbOut = cmedHSV2RGB(hsvOut, rgbOut);

                //Set ColorCell color
                cc.setColor(new Color((float)rgbOut[0][0], (float)rgbOut[0][1], (float)rgbOut[0][2]));
                setChanged();
                notifyObservers(cc.getBounds());
            }
        }
        // Callers that update several segments pass false for all but the last, so MATLAB gets one
        // update.
        if(doUpdate){
			if(editor.getAutoUpdate()) {
				sendMatlabUpdate();
			}
		}
    }
    // Sets the ColorMapModel to the values contained in the double [][] oldcmap
    public void resetColorMapModel() {
        if(this.oldcmap != null) {
            // setColorMapModel copies oldcmap into a fresh array before rebuilding, so it is not
            // read while being replaced.
            this.setColorMapModel(oldcmap);
            sendMatlabUpdate();
        }
    } 
    
    // Sends updated color cell model to MATLAB app to change colormap
    public void sendMatlabUpdate() {
        // This is the function where the synchronization with MATLAB takes place:
        CMColorCell cc = null;
        float flt[] = new float[3];
        dblcmap = new double[colorCellList.size()][3];
        for(int i=0; i<(colorCellList.size()); ++i) {
            
            // Get the next ColorCell from the List
            cc = (CMColorCell)colorCellList.get(i);
            
            // Update the RGB value of the double array - dblcmap[][]
            flt = cc.getColor().getColorComponents(flt);
            dblcmap[i][0] = (double)flt[0];
            dblcmap[i][1] = (double)flt[1];
            dblcmap[i][2] = (double)flt[2];
        }
                    
        
        // Send new colormap to MATLAB through the MATLABQue Instance
        editor.getMatlabQue().MATLAB_UpdateCmap(dblcmap, editor);
        
        // Set the new 'oldcmap' double array:
        setOldCmap(dblcmap);    
    }
    // Sends colormap to MATLAB app to change colormap
    public void sendMatlabOldCmap() {
        if(oldcmap != null) {          
			// Send new colormap to MATLAB through the MATLABQue Instance
			editor.getMatlabQue().MATLAB_UpdateCmap(oldcmap, editor);
        }
    }

    
    public void clearColorMarkers() {
        colorMarkerList.clear();
        
        // Set changed to true and update the View with all the markers
        setChanged();
        notifyObservers();
    }
    public boolean removeColorMarker(CMColorMarker cm) {
        boolean result;
        
        result = colorMarkerList.remove(cm);
        if(result == true) {
            setChanged();
            notifyObservers(cm.getBounds());
        }
        
        return result;
    }
    public void addColorMarker(CMColorMarker cm) {
        colorMarkerList.add(cm);
        
        // Set changed to true and update the View with the marker
        setChanged();
        notifyObservers(cm.getBounds());
    }
    public void addColorMarker(int index, CMColorMarker cm) {
        colorMarkerList.add(index, cm);
        
        // Set changed to true and update the View with the marker
        setChanged();
        notifyObservers(cm.getBounds());    
    }
    
    public void setColorMarkerColor(CMColorMarker argCM, Color argColor) {
        if(argCM == null) return;
        
        float[] flt = new float[3];
        // Only the RGB components are copied, so the stored marker color is always opaque.
        argColor.getColorComponents(flt);
        Color color = new Color(flt[0], flt[1], flt[2]);
        argCM.setColor(color);
        setChanged();
        notifyObservers(argCM.getBounds());
    }
    
    public void setColorMarkerSelected(CMColorMarker argCM, boolean flag) {
        argCM.setSelected(flag);
        setChanged();
        notifyObservers(argCM.getBounds());
    }
    // Sets the current selected color marker to be argCMarker
    public void setSelectedColorMarker(CMColorMarker argCMarker) {
        final boolean enable = (argCMarker != null);
        
        if(argCMarker == null) {
            this.selectedCMarker = null;
            this.selectedCMarkerIndex = -1;
        }
        else {
            this.selectedCMarker = argCMarker;
            
            // Fill the selectedCMarkerIndex with the position of the passed CMColorMarker object in the
            // colorMarkerList
            this.selectedCMarkerIndex = colorMarkerList.indexOf(argCMarker);
        }
        final Runnable enableMenus = new Runnable() 
        { 
            public void run() 
            { 
            	// The runnable runs later through SynchronousInvokeUtility. By then dispose() may
            	// have nulled editor or the frame may be gone, so both are checked when it runs.
            	if (editor != null && editor.getFrame() != null && !editor.getFrame().isDisposed())
            	{
	                editor.getFrame().setEditColorEnabled(enable); 
	                editor.getFrame().setDeleteNodeEnabled(enable); 
            	}
            } 
        }; 
        SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(enableMenus));
    }
    // Sets the selected color marker index to passed in int
    public void setSelectedColorMarkerIndex(int position) {
        this.selectedCMarkerIndex = position;
        
        // -1 clears the selection. Any other value must be a valid marker index, or get() throws.
        if(selectedCMarkerIndex == -1) {
            selectedCMarker = null;
            selectedCMarkerIndex = -1;
        }
        else { 
            selectedCMarker = (CMColorMarker)colorMarkerList.get(position);
            this.selectedCMarkerIndex = position;
        }    
    }
    public CMColorMarker getColorMarkerAtIndex(int position) {
        return (CMColorMarker)colorMarkerList.get(position);
    }
    
    public CMColorMarker getSelectedColorMarker() {
        return selectedCMarker;
    }
    
    public int getSelectedColorMarkerIndex() {
        return selectedCMarkerIndex;
    }
    
    public void setColorMarkerCellindex(CMColorMarker cmarker, int cellindex) {
        // Set changed to true and update the View with the marker
        setChanged();
        notifyObservers(cmarker.getBounds());
        
        cmarker.setCellindex(cellindex);
        // This uses the same x formula the build loops use for cells, so the marker lines up over
        // its cell.
        cmarker.modifyPos( ( CMED.X0 + (cellindex * CMED.CELL_W) ), CMED.CMKR_Y);
        
        // Set changed to true and update the View with the marker
        setChanged();
        notifyObservers(cmarker.getBounds());
    }
    
    public int getColorMarkerListSize() {
        return colorMarkerList.size();
    }
    
    // Get the ColorMarkerListIterator
    public ListIterator getColorMarkerIterator() {
        return colorMarkerList.listIterator();
    }
    
    public double getCDataAtColormapIndex(int c){
        // This maps a cell index linearly onto clim. With clim [0,10] and 64 cells, c=32 gives 5.
        // c=ccSize gives clim[1].
        return clim[0]+(clim[1]-clim[0])*((double)c/(double)ccSize);
    }
    public void updateMatlabClim(){
        double newclim[] = new double[2];
        newclim[0] = clim[0];
        newclim[1] = clim[1];
        editor.getMatlabQue().MATLAB_UpdateClim(newclim, editor);   
    }
    public void processNewCspace(int cs){
        // Only the cell colours are recomputed in the new space; the markers and their positions
        // stay.
        cspace = cs;
        recalcCells();
    }
    public void chooseSelectedMarkerColor() {
        CMColorMarker cm = editor.getModel().getSelectedColorMarker();
     
        // Form the RGB array
        if(cm != null) {
            Color color = cm.getColor();
            double rgbMatlab[] = {255.0, 255.0, 255.0};
            // getComponents also returns alpha, so the array needs four slots. Only the first
            // three are sent.
            float flt[] = new float[4];
            flt = color.getComponents(flt);
            for(int i=0; i<3; ++i) rgbMatlab[i] = (double)flt[i];
            editor.getMatlabQue().MATLAB_ChooseMarkerColor(rgbMatlab, editor);
        }           
    } 
    public void setSelectedMarkerColor(double [] rgb) {
        CMColorMarker tmp1, tmp2, cm;
        tmp1=tmp2=cm=null;
        int cmIndex;
        Color newColor = new Color((float)rgb[0], (float)rgb[1], (float)rgb[2]);

        cm = editor.getModel().getSelectedColorMarker();
        cmIndex = editor.getModel().getSelectedColorMarkerIndex();  
        g2 = (Graphics2D)editor.getView().getGraphics();
        g2.setXORMode(editor.getView().getBackground());
        editor.getModel().setColorMarkerColor(cm, newColor);
        g2.setPaintMode();
        
        // Index 0 has no left neighbour and the last index has no right one. A marker must be
        // selected, and the list needs at least two markers.
        if(cmIndex == 0) {
            tmp1 = editor.getModel().getColorMarkerAtIndex(cmIndex + 1);							
            editor.getModel().updateColorCellsBetweenMarkers(cm, tmp1, true);
        }
        else if(cmIndex == (editor.getModel().getColorMarkerListSize() -1 ) ) {
            tmp1 = editor.getModel().getColorMarkerAtIndex(cmIndex - 1);
            editor.getModel().updateColorCellsBetweenMarkers(tmp1, cm, true);
        }
        else {
            tmp1 = editor.getModel().getColorMarkerAtIndex(cmIndex + 1);
            tmp2 = editor.getModel().getColorMarkerAtIndex(cmIndex - 1);
            // The left segment does not send, and the right one does, so one MATLAB update covers
            // both.
            editor.getModel().updateColorCellsBetweenMarkers(tmp2, cm, false);
            editor.getModel().updateColorCellsBetweenMarkers(cm, tmp1, true);
        }
        g2.dispose();
        g2 = null;
        editor.bringToFront();
    }
    public void deleteSelectedMarkers() {
        int cellindex1, cellindex2;
        CMColorMarker tmp1, tmp2, marker;
        marker=tmp1=tmp2=null;
        cellindex1 = cellindex2 = 0;
        boolean finished = false;
        
        g2 = (Graphics2D)editor.getView().getGraphics();
        g2.setXORMode(editor.getFrame().getBackground());
        g2.setPaintMode();
        while(!finished) {
            finished = true;
            boolean deleted=false;
            int pos = 0;

            // Remove each marker in colorMarkerList 1 at a time:
            
            ListIterator iter = getColorMarkerIterator();
            // After each removal the scan restarts from the head. The list was changed with
            // remove() rather than through this iterator, so the iterator must not be advanced
            // again. The deleted flag stops the inner loop at once. The outer loop ends when a
            // full pass removes nothing.
            while(iter.hasNext() & !deleted) {
                // Keep a copy of the marker to the left of tmp1
                if(pos > 0) tmp2 = new CMColorMarker(tmp1);
                tmp1 = (CMColorMarker)iter.next();
                // The 1st and last entries in the list cannot be removed:
                if(tmp1.isSelected() && pos > 0 && iter.hasNext()) {
                    deleted = true;
                        
                    // Set marker to the marker to the right of tmp1
                    marker = (CMColorMarker)iter.next();
                    if(removeColorMarker(tmp1) == true) {
                        finished = false;
                        
                        updateColorCellsBetweenMarkers(tmp2, marker, false);
                    }   
                }
                pos++;
            }
        }
		if(editor.getAutoUpdate()) {
			sendMatlabUpdate();
		}
        g2.dispose();
        g2 = null;
        setSelectedColorMarker(null);
    }
    public void setOldCmap(double []rgbArr[]) {
        // Create new instance of 'oldcmap' array data structure
        oldcmap = new double[rgbArr.length][3]; 
        for(int i=0; i<rgbArr.length; ++i) {
            for(int j=0; j<3; ++j) {
                oldcmap[i][j] = rgbArr[i][j];
            }
        }
    }

    // RGB to HSV conversion
    public static double[][] cmedRGB2HSV(double[][] rgb, double[][] hsv) {
        float[] flt = new float[3];
        for(int i=0; i<rgb.length; ++i){
            // Components are rounded to 0 to 255 first, so HSV reflects 8-bit colour; 0.5 becomes
            // 128. The hsv array is filled in place and must have at least rgb.length rows of 3.
            flt = Color.RGBtoHSB(   Math.round( ( (float)rgb[i][0] * 255.0F) ),
                                    Math.round( ( (float)rgb[i][1] * 255.0F) ),
                                    Math.round( ( (float)rgb[i][2] * 255.0F) ),
                                    flt );								//Convert RGB to HSV
			for(int j=0; j<3; ++j){
				hsv[i][j] = (double)flt[j];
			}
		}
		return hsv;
	}
    public static double[][] cmedHSV2RGB(double[][] hsv, double[][] rgb) {
        float[] flt = new float[4];
        for(int i=0; i<hsv.length; ++i){
            // HSBtoRGB packs into an int, so results come back quantized to steps of 1/255.
            int rgbInt = Color.HSBtoRGB( (float)hsv[i][0], 
                                    (float)hsv[i][1], 
                                    (float)hsv[i][2] );
            Color c = new Color(rgbInt);
            // getComponents includes alpha, hence the four-element array.
            flt = c.getComponents(flt);
            for(int j=0; j<3; ++j) rgb[i][j] = (double)flt[j];         
        }
        return rgb;
    }
    private Graphics2D g2;
    
    // Stores the colormap values in a 2D double array
    private double [][] dblcmap;
    
    // Stores the colormap values in a 2D double array before the last set
    private double [][] oldcmap;
    
    // Stores the CLim info:
    private double [] clim = new double[2];
    private double [] oldclim = new double[2]; // Most recent setting
    
    // Colorspace
    private int cspace = CSPACE_RGB;
}
