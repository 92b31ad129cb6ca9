package com.mathworks.page.datamgr.brushing;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.widgets.spreadsheet.color.ColorTableModel;

import java.awt.Color;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/*******************************************************************************
 * 
 *   Implements the table model used to define the color of a specific point 
 */

public class BrushTableModel implements ColorTableModel{
    //cache for brush info
    public BrushTableCache fBrushTableCache=new BrushTableCache();
    //list of ChangeListeners to notify when a new value becomes visible
    public Vector<ChangeListener> fChangeListeners = new Vector<ChangeListener>();
    //info for the name of the MATLAB variable modeled by this table 
    public String fVarName;
    
    public BrushTableModel(){}
    /**
     * Returns a boolean array of nr*nc elements filled with false.
     * @param nr the number of rows
     * @param nc the number of columns
     * @return the created array
     */
    private static boolean[] createEmptyCache(int nr, int nc){
        boolean[] cache=new boolean[nr*nc];
        for(int i=0;i<nr*nc;i++)
            cache[i]=false;       
        return cache;
    }
    /**
     * Create an empty BrushTableModel.
     * @param varName the name of the MATLAB variable being modeled
     */
    public BrushTableModel(String varName){
        fVarName=varName;
    }
    /**
     * Overrides the ColorTableModel.addColorTableModelListener method.  The  
     * color change listeners are stored in this object and it manages firing 
     * the stateChanged method of the listener whenever the color needs to be 
     * recalculated.
     * @param ccl the listener for color change events
     */
    public void addColorTableModelListener(ChangeListener ccl){
        fChangeListeners.add(ccl);
    }
    
    /**
     * Assess if the specified table location falls within the set of appearance
     * values and return the color that will paint the cell according to the
     * specified table coordinates.
     * @param row the row of the desired color
     * @param column the column of the desired color
     * @return the color to be used to paint the cell
     */
    public Color getColorAt(int row, int column) {
        // If the cell lies outside the cached window, this starts an asynchronous rebuild and
        // reads as unbrushed until the listeners fire.
        if (fBrushTableCache.getValueAt(row,column))
            return fBrushTableCache.getColor();
        else
            return null;
    }
    
    /**
     * Traverses the change listeners vector and fires the stateChanged event
     * for each listener
     */
    public void fireColorChangeListeners(){
        for (int i=0;i<fChangeListeners.size();i++){
            fChangeListeners.elementAt(i).stateChanged(new ChangeEvent(this));
        }
    }
    
    /**
     * Requests a rebuild of the brush cache from MATLAB.
     */
    public void clearCache(){
        // The cached values stay in place until the MATLAB worker returns. The rebuild keeps the
        // current window origin.
        fBrushTableCache.rebuildCache();
    }
    
    /**
     * Overrides the ColorTableModel.removeColorTableModelListener method.  The  
     * color change listeners are stored in the BrushTableModel object and it
     * manages firing the stateChanged method of the listener whenever the  
     * color needs to be recalculated.
     * @param listener the listener to be removed from the list of color 
     * change listeners.
     */
    public void removeColorTableModelListener(ChangeListener listener){
        fChangeListeners.remove(listener);
    }  
    /**
     * Brushed flags for a window of the table around the last requested cell, filled
     * asynchronously from MATLAB. Cell (0,0) is held separately in fTopLeftCell.
     */
    private class BrushTableCache{
        private int MINROWCOUNT=50;
        private int MINCOLUMNCOUNT=50;
        private int fTopRow;
        private int fTopColumn;
        private boolean fTopLeftCell=false;
        private boolean[] fCache; 
        private int fNumCols;
        private Color fColor;
        private MatlabWorker fMatlabCacheRebuilder=new MatlabCacheRebuilder();
        
        public BrushTableCache(){
            // The first window is 100x100 cells, all false. fNumCols is still 0, so every cell
            // reads false until the first rebuild completes.
            fCache=new boolean[2*MINROWCOUNT*2*MINCOLUMNCOUNT];
        }  
        private boolean isCachedCell(int r, int c){
            if (fCache==null){
              return false;
            }
            // Cell (0,0) always counts as cached, so asking for it never triggers a rebuild.
            if(r==0&&c==0)
                return true;
            // The upper bounds are exclusive, so the first row or column past the window is not
            // cached.
            boolean rows=(r>=fTopRow)&&(r<fTopRow+2*MINROWCOUNT);
            boolean columns=(c>=fTopColumn)&&(c<fTopColumn+2*MINCOLUMNCOUNT);
            return (rows&&columns);
        }
        
        private boolean getCacheValueAt(int r, int c){   
            if ((fCache!=null) && (fNumCols>0)){
                if (r==0&&c==0)
                    return fTopLeftCell;
                // The cache is column-major. The row count comes from the length, e.g. 10000
                // entries with 100 columns gives 100 rows, and cell (ri,ci) is at ri+ci*nr.
                int nr=fCache.length/fNumCols;
                if ((r>=fTopRow) && (r< fTopRow+nr) && 
                        (c>=fTopColumn) && (c<fTopColumn+fNumCols)){
                    int ri=r-fTopRow;
                    if (ri>=nr){
                        //guard against a row index beyond the cached rows
                        return false;
                    }
                    int ci=c-fTopColumn;
                    return fCache[ri+ci*nr];
               }
                else
                    return false;
            }
            else
                return false;
        }
        
        public void rebuildCache(int r,int c){
            // The origin is set before the worker starts, so runOnMatlabThread reads the new
            // origin. The flags held belong to the old origin, so they read false until the new
            // ones arrive.
            if (r!=fTopRow||c!=fTopColumn)
                fNumCols=0;
            fTopRow=r;
            fTopColumn=c;
            rebuildCache();        
        } 
        
        public void rebuildCache(){
            fMatlabCacheRebuilder.start();
        }
        
        public boolean getValueAt(int r, int c){
            boolean b;
            if (isCachedCell(r,c)){
                b= getCacheValueAt(r,c);
            }
            else{
                // Positions the new window so it starts 50 rows and 50 columns before the
                // requested cell, clamped at 0. For example, row 30 gives top row 0 and row 120
                // gives top row 70.
                int newTopRow=(r-MINROWCOUNT<0)?0:r-MINROWCOUNT;
                int newTopColumn=(c-MINCOLUMNCOUNT<0)?0:c-MINCOLUMNCOUNT;
                rebuildCache(newTopRow,newTopColumn);
                // Reads as unbrushed until the rebuild finishes and the listeners repaint.
                b=false;
           }
            return b;
        }
        
        public Color getColor(){
            return fColor;
        }
        private class MatlabCacheRebuilder extends MatlabWorker{
            
            public void runOnAWTEventDispatchThread(Object data){
                // Results requested for an older window origin are ignored.
                Object[] res=(Object[])data;
                if (!res[1].equals(new Integer(fTopRow))||!res[2].equals(new Integer(fTopColumn)))
                    return;
                data=res[0];
                // Data is null when the MATLAB call threw. The cache resets to an all-false window
                // without notifying listeners.
                if (data==null){
                    fCache=new boolean[2*MINROWCOUNT*2*MINCOLUMNCOUNT];
                    fTopLeftCell=false;
                    fNumCols= 2*MINCOLUMNCOUNT;
                    return;
                }
                Object[] o= (Object[]) data;
                // Expects [Boolean top-left flag, column-major boolean[] cells, double[] whose
                // first element is the column count, Color]. Any other shape clears the cache.
                if ((o.length>2)&&(o[0] instanceof Boolean)&&(o[1] instanceof boolean[])&& (o[2] instanceof double[])&& (o[3] instanceof Color)){
                    Boolean tlc=(Boolean)o[0];
                    boolean[] bvec=(boolean[])o[1];
                    double[] dvec=(double[])o[2];
                    int nc=(int)dvec[0];
                    Color newColor=(Color)o[3];

                    if (tlc.equals(fTopLeftCell) && Arrays.equals(bvec,fCache)&& nc==fNumCols && newColor.equals(fColor))
                        return;// if cache does not really change, exit
                    fTopLeftCell=tlc;
                    fCache=bvec;
                    fNumCols=nc;
                    fColor=newColor;
                    fireColorChangeListeners();
                    return;
                }
                else{
                    // With a null cache every cell reads false, and isCachedCell reports no cached
                    // cells, so the next getValueAt starts another rebuild.
                    fCache=null;
                    fTopLeftCell=false;
                    fNumCols=0;
                    return;
                }
            }
           
            /**
             * Sends the window origin and the half-sizes and asks for 4 outputs. Exceptions are
             * swallowed, so a failure arrives on the EDT as null data, together with the origin used.
             */
            public Object runOnMatlabThread(){
                int row=fTopRow;
                int col=fTopColumn;
                Object[] feval1 = new Object[5];
                feval1[0] = fVarName;
                feval1[1] = new Integer(row);
                feval1[2] = new Integer(col);
                feval1[3] = new Integer(MINROWCOUNT);
                feval1[4] = new Integer(MINCOLUMNCOUNT);
                Object data=null;
                try{
                    data= Matlab.mtFeval("datamanager.getArrayEditorBrushCache",feval1, 4);
                }
                catch(Exception e){}
                return new Object[]{data, new Integer(row), new Integer(col)};
                
            }
        }  
    }
}
