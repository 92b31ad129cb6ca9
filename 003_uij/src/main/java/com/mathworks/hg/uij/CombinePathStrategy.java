/*
 * Batches filled triangles, quads and polygons into GeneralPath sub-paths so that back-to-back
 * shapes with equal paint and fill flag are painted by a single fill call. Each addPath asks
 * shouldCombine whether to append the shape to the last sub-path. If not, it first draws and
 * clears everything pending through writeAllPath, then starts a sub-path carrying the shape's
 * paint, clip and fill flag. After any addPath, fPathStack therefore holds exactly one sub-path.
 * The caller must finish with writeAllPath, directly or through the proxy's closeInstance, or that
 * last sub-path is never painted.
 */
package com.mathworks.hg.uij;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class CombinePathStrategy implements PathStrategy {
    
    public enum PathWork {
        MOVETO, LINETO, CLOSEPATH
    }
    
    /**
     * One path step with its coordinates; equals uses float ==, so a NaN coordinate never matches
     * and -0.0f matches 0.0f.
     */
    public class WorkQueueItem {
        float x;
        float y;
        PathWork fWork;
        
        public WorkQueueItem(PathWork work, float x, float y) {
            this.x = x;
            this.y = y;
            this.fWork = work;
            
        }
        
        public boolean equals(WorkQueueItem item) {
            if (this.fWork == item.fWork && this.x == item.x && this.y == item.y) {
                return true;
            }
            return false;
        }
        
        @Override
        public boolean equals(Object o) {
            if (o instanceof WorkQueueItem)
                return this.equals((WorkQueueItem)o);
            return false;
        }
    }
    
    /**
     * A unit drawn by one fill: a GeneralPath that may hold many closed shapes, plus the paint,
     * clip and fill flag applied when it is drawn.
     */
    public class SubPath {
        public GeneralPath fPathItems;
        public boolean fDoFill;
        public java.awt.Paint fPaint;
        public Rectangle2D fClip;

        private int fWorkQueueItemDefault;

        public SubPath(java.awt.Paint p, Rectangle2D clip, boolean doFill) {
            fPathItems = new GeneralPath();
            fWorkQueueItemDefault = 4;
            
            this.fDoFill = doFill;
            this.fPaint = p;
            this.fClip = clip;
        }
        
        void moveTo(float x, float y) {
            fPathItems.moveTo(x, y);
        }
        
        void lineTo(float x, float y) {
            fPathItems.lineTo(x, y);
        }
        
        void closePath() {
            fPathItems.closePath();
        }
        
        public boolean equals(SubPath subPath) {
            // Identical references, including two null clips, count as the same clip before equals
            // is tried.
            boolean sameClip = (fClip==subPath.fClip || fClip.equals(subPath.fClip));
            return fDoFill==subPath.fDoFill && sameClip && fPaint.equals(subPath.fPaint);
        }
        
        // the clip is not compared here
        public boolean equals(Paint p, boolean doFill) {
            return (fDoFill==doFill && fPaint.equals(p));
        }
    }
    
    /**
     * Sign of the z component of (a-b)x(c-b): for a=(0,0), b=(1,0), c=(0,1) it is (-1)(1)-(0)(-1)
     * = -1, so this returns true.
     */
    boolean isWindingClockwise(float ax, float ay, float bx, float by, float cx, float cy) {
        return ((ax-bx)*(cy-by)-(ay-by)*(cx-bx))<0;
    }
    
    /**
     * Sub-paths waiting to be painted, in the order they are drawn; writeAllPath empties it.
     */
    private List<SubPath> fPathStack = null;
    private int fSubPathInitialCapacity = 32;
    
    public CombinePathStrategy() {
        fPathStack = new ArrayList<SubPath>(fSubPathInitialCapacity);
 
    }
    
    
    private void addTriangleToPath(SubPath subPath, float v0x, float v0y, float v1x, float v1y, float v2x, float v2y) {
        // if cw, reverse order along path
        if (isWindingClockwise(v0x,v0y, v1x,v1y, v2x,v2y)) {
            subPath.moveTo(v2x, v2y);
            subPath.lineTo(v1x, v1y);
            subPath.lineTo(v0x, v0y);
        }
        // else add in order anyway
        else {
            subPath.moveTo(v0x,v0y);
            subPath.lineTo(v1x, v1y);
            subPath.lineTo(v2x, v2y);
        }
        // Closing each shape keeps it a separate closed figure inside a sub-path that may also
        // hold other shapes.
        subPath.closePath();
    }

    /**
     * Orientation is judged from the first three vertices only, and reversing emits v3, v2, v1,
     * v0.
     */
    private void addQuadToPath(SubPath subPath, float v0x, float v0y, float v1x, float v1y, float v2x, float v2y, float v3x, float v3y) {
        // if cw, reverse order along path
        if (isWindingClockwise(v0x,v0y, v1x,v1y, v2x,v2y)) {
            subPath.moveTo(v3x, v3y);
            subPath.lineTo(v2x, v2y);
            subPath.lineTo(v1x, v1y);
            subPath.lineTo(v0x, v0y);
        }
        // else add in order anyway
        else {
            subPath.moveTo(v0x,v0y);
            subPath.lineTo(v1x, v1y);
            subPath.lineTo(v2x, v2y);
            subPath.lineTo(v3x, v3y);
        }
        subPath.closePath();
    }

    /**
     * With fewer than three vertices the orientation test is skipped and the vertices are added in
     * ascending order.
     */
    private void addPolygonToPath(SubPath subPath, PointArray vertices) {
        boolean isCW = false;
        
        // check first three points. If clockwise, add in reverse order
        if (vertices.size()>2) {
            isCW = isWindingClockwise(vertices.getX(0), vertices.getY(0), 
                    vertices.getX(1), vertices.getY(1),
                    vertices.getX(2), vertices.getY(2));
        }
        
        if (isCW) {
            // add everything along this path in descending order
            long sz = vertices.size();
            subPath.moveTo(vertices.getX(sz-1), vertices.getY(sz-1));
            for (long i = sz-2; i>=0; i--) {
                subPath.lineTo(vertices.getX(i), vertices.getY(i));
            }
        }
        
        else {
            // by default, add everything in ascending order
            subPath.moveTo(vertices.getX(0), vertices.getY(0));
            for (int i=1; i < vertices.size(); i++) {
                subPath.lineTo(vertices.getX(i), vertices.getY(i));
            }
        }
        
        subPath.closePath();
    }
    
    /*
     * Pending sub-paths are flushed before a new sub-path is started;
     * subsequent shapes with the same paint and fill flag are combined
     * into the last sub-path instead.
     */
    
    private void addNewSubPath(Graphics2D g, JavaDrawable drawable, float v0x, float v0y, float v1x, float v1y,
            float v2x, float v2y, Paint p, Rectangle2D clip, boolean doFill) {
        
        // Painting earlier sub-paths first keeps the drawing order and leaves the stack empty for
        // the new sub-path.
        writeAllPath(g, drawable);
        
        // create new SubPath
        SubPath subpath = new SubPath(p, clip, doFill);
        
        // add path
        addTriangleToPath(subpath, v0x, v0y, v1x, v1y, v2x, v2y);
        
        // add to path stack
        fPathStack.add(subpath);   
    }

    private void addNewSubPath(Graphics2D g, JavaDrawable drawable, float v0x, float v0y, float v1x, float v1y, 
            float v2x, float v2y, float v3x, float v3y,
            java.awt.Paint p, Rectangle2D clip, boolean doFill) {
        
        // Same flush as the triangle version, so the quad lands in an empty stack.
        writeAllPath(g, drawable);
        
        SubPath subpath = new SubPath(p, clip, doFill);
      
        // add path
        addQuadToPath(subpath, v0x, v0y, v1x, v1y, v2x, v2y, v3x, v3y);
        
        // add to path stack
        fPathStack.add(subpath);
    }
    
    private void addNewSubPath(Graphics2D g, JavaDrawable drawable, PointArray vertices,
            java.awt.Paint p, Rectangle2D clip, boolean doFill) {
        // Same flush-then-start sequence as the triangle and quad versions.
        writeAllPath(g, drawable);
        
        // create new SubPath and add to path stack
        SubPath subpath = new SubPath(p, clip, doFill);        
        addPolygonToPath(subpath, vertices);
        fPathStack.add(subpath);
    }

    /**
     * Returns true only when a sub-path is pending, fNode is false, and the last sub-path has an
     * equal paint and the same fill flag; the clip is ignored. For example, two red filled
     * triangles with fNode false combine, but a third with fNode true starts a new sub-path.
     */
    private boolean shouldCombine (List<SubPath> fPathStack, boolean fNode, Paint p, boolean doFill) {
        // path stack is empty
        if (fPathStack.isEmpty()) {
            return false;
        }
        
        SubPath subpath = fPathStack.get(fPathStack.size()-1);
       
        if (fNode == true) {
            return false;
        }
        
        if (subpath.equals(p, doFill)) {
            // same style; combine into same fPathStack subpath
            return true;
        } 
        else {
            return false;
        }
    }
    
    
    
    
    @Override
    public void addPath(Graphics2D g, JavaDrawable drawable, float v0x, float v0y, float v1x, float v1y,
            float v2x, float v2y, Paint p, boolean fNode,  Rectangle2D clip, boolean doFill){
        // A combined shape joins the last sub-path and is painted with that sub-path's clip, not
        // the clip passed here.
        if (shouldCombine(fPathStack, fNode, p, doFill)) {
            SubPath subPath = fPathStack.get(fPathStack.size()-1);
            addTriangleToPath(subPath, v0x, v0y, v1x, v1y, v2x, v2y);
        }
        else {
            addNewSubPath(g, drawable, v0x, v0y, v1x, v1y, v2x, v2y, p, clip, doFill);
        }
    }

    @Override
    public void addPath(Graphics2D g, JavaDrawable drawable, float v0x, float v0y, float v1x, float v1y, 
            float v2x, float v2y, float v3x, float v3y, Paint p, boolean fNode, Rectangle2D clip, boolean doFill) {
        if (shouldCombine(fPathStack, fNode, p, doFill)) {
            SubPath subPath = fPathStack.get(fPathStack.size()-1);
            addQuadToPath(subPath, v0x, v0y, v1x, v1y, v2x, v2y, v3x, v3y);
        }
        else {
            addNewSubPath(g, drawable, v0x, v0y, v1x, v1y, v2x, v2y, v3x, v3y, p, clip, doFill);
        }
    }
        
    
    @Override
    public void addPath(Graphics2D g, JavaDrawable drawable, PointArray vertices, Paint p, boolean fNode, Rectangle2D clip, boolean doFill) {

        // Combining reuses the polygon orientation rule on the existing sub-path.
        if (shouldCombine(fPathStack, fNode, p, doFill)) {
            SubPath subPath = fPathStack.get(fPathStack.size()-1);
            addPolygonToPath(subPath, vertices);
        }
        else {
            addNewSubPath(g, drawable, vertices, p, clip, doFill);
        }
    }

    /**
     * For each sub-path, sets the paint and passes its clip to drawable.updateGraphicsClip, then
     * fills only when fDoFill is set. Sub-paths with fDoFill false are discarded undrawn. Clearing
     * makes a second call draw nothing.
     */
    @Override
    public void writeAllPath(Graphics2D g, JavaDrawable drawable) {

        // for each sub-path
        for (SubPath subpath : fPathStack) { 
            g.setPaint(subpath.fPaint);
            drawable.updateGraphicsClip(subpath.fClip);
            if (subpath.fDoFill) {
                g.fill(subpath.fPathItems);
            }
        }
        fPathStack.clear();
 
    }
}
