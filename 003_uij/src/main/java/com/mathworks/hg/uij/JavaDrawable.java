/*
 * Renders points, lines, line strips, triangles, quads, polygons and markers onto a Graphics2D,
 * using settings held in a shared JavaDrawableState. The constructor makes three copies of the
 * caller's graphics: one for stroked lines, points and marker edges, one for fills with
 * anti-aliasing off, and one handed out for text. Before drawing, a method pulls whatever state is
 * flagged dirty (clip, stroke, point size) into those copies and marks it clean, so each change is
 * applied once and only when needed. Solid triangles, quads and polygons go to a path proxy that
 * may batch them, and most other drawing methods call flushAndDrawPaths first so pending batched
 * fills reach the canvas before anything drawn after them.
 */
package com.mathworks.hg.uij;

import com.mathworks.hg.print.HGPrintRenderingHints;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class JavaDrawable 
{    
    /**
     * Copy used for stroked lines, line strips, points and marker edges; it carries the
     * line-smoothing and vertex-alignment hints from the state.
     */
    private Graphics2D               fDrawGraphics2d;
    /**
     * Copy used for area fills and batched paths; its anti-aliasing is off, except while drawShape
     * fills a marker.
     */
    private Graphics2D               fFillGraphics2d;
    /**
     * Receives solid triangles, quads and polygons; a SinglePathProxy outside
     * InitializePathProxy/finalizePath, a CombinePathProxy between them.
     */
    private AbstractPathProxy        fPathProxy;
    /**
     * Copy returned by getTextGraphics; this class only ever changes its clip.
     */
    private Graphics2D               fTextGraphics2d;
    
    /**
     * Shared state whose dirty flags this class reads and clears, so a flag cleared here is no
     * longer dirty for any other reader of the same state.
     */
    private JavaDrawableState        fState;
    
    /**
     * Mirrors the smoothing hint currently set on fDrawGraphics2d, so updateLineAntiAliasing can
     * skip resetting hints that already match.
     */
    private boolean                  fIsAAEnabled;
    
    /**
     * Mirrors the vertex-alignment hint currently set on fDrawGraphics2d, for the same comparison
     * as fIsAAEnabled.
     */
    private boolean                  fAVCEnabled;
    
    /**
     * Read once in the constructor; turns off the line-strip break-up strategy and turns on
     * skipping of flat triangles.
     */
    private boolean                  fIsVectorOutput;
    
    /**
     * Each Graphics2D copy gets its own hints, clip and stroke, so changing one copy leaves the
     * others and the caller's graphics alone.
     */
    public JavaDrawable(Graphics2D graphics, JavaDrawableState state)
    {
        fDrawGraphics2d = null;
        fFillGraphics2d = null;
        fPathProxy      = null;
        fTextGraphics2d = null;
        fState          = null;
        fIsAAEnabled    = false;
        fAVCEnabled     = false;
        fIsVectorOutput = false;

        fState = state;

        // create() copies the caller's current transform, clip and hints, so the three copies
        // start out alike.
        fDrawGraphics2d = (Graphics2D) graphics.create();
        RenderingHintsHelper.setRenderingHints(fDrawGraphics2d, fState.getLineSmoothing());
        
        // Record the hint just applied so the first line drawn does not set it again.
        if(state.getLineSmoothing())
            fIsAAEnabled = true;

        RenderingHintsHelper.setAVCRenderingHints(fDrawGraphics2d, fState.getAlignVertexCenters(),
                                                  fState.getLineSmoothing());

        if(fState.getAlignVertexCenters())
            fAVCEnabled = true;

        // Fills always start with smoothing and vertex alignment off, whatever the state says for
        // lines.
        fFillGraphics2d = (Graphics2D) graphics.create();
        RenderingHintsHelper.setRenderingHints(fFillGraphics2d, false);
        RenderingHintsHelper.setAVCRenderingHints(fFillGraphics2d, false, false);

        fTextGraphics2d = (Graphics2D) graphics.create();

        // A dirty clip is not applied here; it stays dirty, and the first draw that calls
        // updateGraphicsClip applies it to all three copies and clears the flag.
        if(!fState.isDirty(JavaDrawableState.DirtyFlag.Clip))
        {
            fDrawGraphics2d.setClip(fState.getClip());
            fFillGraphics2d.setClip(fState.getClip());
            fTextGraphics2d.setClip(fState.getClip());
        }

        // Same rule as the clip: a dirty stroke is left for updateGraphicsStroke (or
        // updateGraphicsStrokeModified) to build at first use.
        if(!fState.isDirty(JavaDrawableState.DirtyFlag.Stroke))
            fDrawGraphics2d.setStroke(
                        createStroke(fState.getLineWidth(), fState.getLineStipple(), fState.getLineStippleFactor(),
                                     fState.getCapStyle(),  fState.getJoinStyle()));

        // A graphics without the vector-output hint counts as raster output; the hint is read from
        // the draw copy, which inherited it from the caller's graphics.
        fIsVectorOutput = (null==fDrawGraphics2d.getRenderingHint(HGPrintRenderingHints.VECTOR_OUTPUT_KEY)? false : 
                               (Boolean)fDrawGraphics2d.getRenderingHint(HGPrintRenderingHints.VECTOR_OUTPUT_KEY));  

        // Start in single-path mode; InitializePathProxy switches to combining paths.
        fPathProxy = new SinglePathProxy();
    }

    /**
     * Compares the state's smoothing and alignment settings with the cached flags and touches
     * fDrawGraphics2d only when either differs, then updates both caches together.
     */
    private void updateLineAntiAliasing()
    {
        boolean alignVertexCenters = fState.getAlignVertexCenters();
        boolean lineSmoothing = fState.getLineSmoothing();
        
        if(lineSmoothing != fIsAAEnabled || alignVertexCenters != fAVCEnabled)
        {
            RenderingHintsHelper.setRenderingHints(fDrawGraphics2d, lineSmoothing);
            RenderingHintsHelper.setAVCRenderingHints(fDrawGraphics2d, alignVertexCenters, lineSmoothing);
            fIsAAEnabled = lineSmoothing;
            fAVCEnabled = alignVertexCenters;
        }
    }

    /**
     * Forces smoothing on fDrawGraphics2d; since fIsAAEnabled becomes true, a following line with
     * smoothing off will see a mismatch in updateLineAntiAliasing and switch it back.
     */
    private void updatePointAntiAliasing()
    {
        // points are always drawn anti-aliased
        if(!fIsAAEnabled)   
        {
            RenderingHintsHelper.setRenderingHints(fDrawGraphics2d, true);
            fIsAAEnabled = true;
        }
    }

    /**
     * Applies the state's clip to all copies only while the clip flag is dirty, then clears the
     * flag, so repeated calls cost one check each.
     */
    void updateGraphicsClip()
    {
        if(shouldUpdateGraphicsClip())
        {
            updateGraphicsClip(fState.getClip());
            fState.markClean( JavaDrawableState.DirtyFlag.Clip );
        }
    }

    /**
     * Sets the given rectangle on all three copies, so fills, lines and text share one clip.
     */
    void updateGraphicsClip(Rectangle2D clip)
    {
        fFillGraphics2d.setClip(clip);
        fTextGraphics2d.setClip(clip);
        fDrawGraphics2d.setClip(clip);
    }

    /**
     * Callers that batch paths read this before updateGraphicsClip, because that call clears the
     * flag and this would then return false.
     */
    boolean shouldUpdateGraphicsClip()
    {
        return fState.isDirty( JavaDrawableState.DirtyFlag.Clip );
    }

    /**
     * The top byte is alpha; only a fully opaque 0xFF top byte drops alpha handling. For example
     * 0x80FF0000 gives red at alpha 128, 0xFF00FF00 opaque green, and 0x00FF0000 a red with alpha
     * 0, which paints nothing.
     */
    private Color int2Color(int color)
    {
        return new Color(color, (color & 0xff000000) != 0xff000000);
    }

    /**
     * Maps a scaled colour value to an integer slot in the colormap, the same mapping used to
     * decide whether a face is one solid colour.
     */
    private int indexToColormapIndex(ColorMap colormap, float index)
    {
        return colormap.getIndexFromScaled(index);
    }

    /**
     * Without a colormap in the state, indexed colours fall back to white.
     */
    private Color getIndexedColor(float index){
        ColorMap colormap = fState.getColormap();
        if(colormap != null)
            return colormap.getColor(indexToColormapIndex(colormap, index));

        return Color.WHITE;
    }

    /**
     * Brings the text copy's clip up to date before handing it out, since the state may hold a
     * newer clip.
     */
    public Graphics2D getTextGraphics()
    {
        updateGraphicsClip();
        return fTextGraphics2d;
    }

    /**
     * Cached filled circle centred on the origin, reused for every point until the point size
     * changes.
     */
    private Shape fCircleShape = null;

    /**
     * Draws a filled circle of the state's point size centred on (x, y), always anti-aliased.
     */
    private void drawPoint(float x, float y, Color color)
    {
        flushAndDrawPaths();
        updatePointAntiAliasing();
        updateGraphicsClip();

        // Rebuilt on first use or when point size is dirty; size 6 gives an ellipse at (-3, -3) of
        // 6 by 6, centred on the origin.
        if(fCircleShape == null || fState.isDirty( JavaDrawableState.DirtyFlag.PointSize ))
        {
            float pointSize = fState.getPointSize();
            float halfSize  = pointSize * 0.5f;

            fCircleShape = new Ellipse2D.Float( -halfSize, -halfSize, pointSize, pointSize );
            fState.markClean( JavaDrawableState.DirtyFlag.PointSize );
        }

        fDrawGraphics2d.setPaint(color);
        // Translating and then restoring the saved transform lets one cached shape serve every
        // point position.
        AffineTransform backupTransform = fDrawGraphics2d.getTransform();
        fDrawGraphics2d.translate(x, y);
        fDrawGraphics2d.fill(fCircleShape);
        fDrawGraphics2d.setTransform(backupTransform);
    }

    /**
     * Converts the ARGB int with int2Color and draws a point in that colour.
     */
    public void drawSolidPoint(float x, float y, int color)
    {
        flushAndDrawPaths();
        drawPoint(x, y, int2Color(color));
    }

    /**
     * Looks up the scaled value in the state's colormap, or uses white when there is none.
     */
    public void drawIndexPoint(float x, float y, float color)
    {
        flushAndDrawPaths();
        drawPoint(x, y, getIndexedColor(color));
    }

    /**
     * Samples the texture at (u, v) scaled to texel coordinates and truncated; u = 0.5 on a
     * 256-wide texture reads column 128. No texture gives white.
     */
    public void drawTexturedPoint(float x, float y, float u, float v)
    {
        flushAndDrawPaths();

        Color color = Color.WHITE;
        
        TextureMap texture = fState.getTexture();

        if(texture != null)
            color = texture.getColor((int)(u*texture.getWidth()), (int)(v*texture.getHeight()));

        drawPoint(x, y, color);
    }

    /**
     * Recognised stipple values each get a fixed dash array with butt caps, bevel joins and miter
     * limit 1, ignoring capStyle and joinStyle; only some arrays scale by the stipple factor, e.g.
     * 0x0F0F with factor 2 gives dashes of {8, 8}. Any other value, including the solid 0xFFFF,
     * gives an undashed stroke with the requested cap and join.
     */
    private Stroke createStroke(float lineWidth, int lineStipple, int lineStippleFactors, int capStyle, int joinStyle)
    {
        Stroke lineStroke = null;

        switch(lineStipple)
        {
        case 0x1111:
            lineStroke = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1.0f, new float[]{1.0f, 3.0f}, 0.0f);
            break;

        case 0x0F0F:
            lineStroke = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1.0f, new float[]{4.0f * lineStippleFactors, 4.0f * lineStippleFactors}, 0.0f);
            break;

        case 0x18FF:
            lineStroke = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1.0f, new float[]{8.0f, 3.0f, 2.0f, 3.0f}, 0.0f);
            break;

        case 0x5555:
            lineStroke = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1.0f, new float[]{1.0f * lineStippleFactors, 1.0f * lineStippleFactors}, 0.0f);
            break;

        case 0x6F6F:
            lineStroke = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1.0f, new float[]{4.0f * lineStippleFactors, 1.0f * lineStippleFactors, 2.0f * lineStippleFactors,  1.0f * lineStippleFactors}, 0.0f);
            break;

        case 0x03FF:
            lineStroke = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1.0f, new float[]{10.0f, 6.0f}, 0.0f);
            break;
        default:
            lineStroke = new BasicStroke(lineWidth, capStyle, joinStyle);
            break;
        }

        return lineStroke;
    }

    /**
     * 0xFFFF matches no case in createStroke, so a solid line always gets the default undashed
     * stroke.
     */
    private boolean isSolidStroke()
    {
        return fState.getLineStipple()==0xFFFF;
    }

    private boolean isMiterJoin()
    {
        return fState.getJoinStyle() == BasicStroke.JOIN_MITER;
    }

    /**
     * Rebuilds the draw stroke from the state only while its flag is dirty, then clears the flag;
     * other methods that set a stroke must restore it, since a clean flag means no rebuild.
     */
    private void updateGraphicsStroke()
    {
        if(fState.isDirty( JavaDrawableState.DirtyFlag.Stroke ))
        {
            fDrawGraphics2d.setStroke(
                    createStroke(fState.getLineWidth(), fState.getLineStipple(), fState.getLineStippleFactor(),
                                 fState.getCapStyle(),  fState.getJoinStyle()));
                        
            fState.markClean( JavaDrawableState.DirtyFlag.Stroke );
        }
    }

    /**
     * Used for long solid miter-joined strips; it also clears the stroke flag, so the next
     * updateGraphicsStroke keeps this stroke until the state changes again.
     */
    private void updateGraphicsStrokeModified()
    {
        if(fState.isDirty( JavaDrawableState.DirtyFlag.Stroke ))
        {
            fDrawGraphics2d.setStroke(createSpecialSolidStroke(fState.getLineWidth(), fState.getJoinStyle(), fState.getCapStyle() ));         
            
            fState.markClean( JavaDrawableState.DirtyFlag.Stroke );
        }
    }

    /**
     * Order matters: pending batched fills go out first, then smoothing, clip and stroke are
     * brought up to date, so the line is drawn over earlier fills with current settings.
     */
    private void drawLine(float x0, float y0, float x1, float y1, Paint paint)
    {
        flushAndDrawPaths();
        updateLineAntiAliasing();
        updateGraphicsClip();
        updateGraphicsStroke();

        fDrawGraphics2d.setPaint(paint);
        fDrawGraphics2d.draw(new Line2D.Float(x0, y0, x1, y1));
    }

    /**
     * Turns the line into its stroked outline and fills that, so a gradient or per-pixel paint
     * covers the full line width, dashes included.
     */
    private void fillLine(float x0, float y0, float x1, float y1, Paint paint)
    {
        flushAndDrawPaths();
        updateLineAntiAliasing();
        updateGraphicsClip();
        updateGraphicsStroke();

        fDrawGraphics2d.setPaint(paint);
        Shape l2d = new Line2D.Float(x0, y0, x1, y1);
        Shape l2dFill = fDrawGraphics2d.getStroke().createStrokedShape(l2d);
        fDrawGraphics2d.fill(l2dFill);
    }

    /**
     * Draws a straight stroked segment in a ready-made Color.
     */
    public void drawSolidLine(float x0, float y0, float x1, float y1, Color color)
    {
        drawLine(x0, y0, x1, y1, color);
    }

    /**
     * Same as the Color overload after int2Color converts the ARGB int.
     */
    public void drawSolidLine(float x0, float y0, float x1, float y1, int color)
    {
        drawLine(x0, y0, x1, y1, int2Color(color));
    }

    /**
     * Returns an undashed BasicStroke built from the line width, cap and join only; note the
     * parameter order is join before cap, the reverse of createStroke.
     */
    private Stroke createSpecialSolidStroke(float lineWidth, int joinStyle, int capStyle) {
     	// check if join style is bevel
        int
            lEliminateSharpEdge = joinStyle==BasicStroke.JOIN_BEVEL?
                (joinStyle |= BasicStroke.JOIN_MITER):0;
        
        return new BasicStroke(lineWidth, capStyle, joinStyle);
    }
    
    // ********************************************************************
    // Flush and Draw Path Operations
    // ********************************************************************

    public void InitializePathProxy()
    {
        // From here on, solid fills added to the proxy may be combined until finalizePath or a
        // flush.
        fPathProxy = new CombinePathProxy();
    }

    /**
     * Draws whatever the combining proxy holds, then returns to single-path mode.
     */
    public void finalizePath()
    {
        flushAndDrawPaths();
        fPathProxy = new SinglePathProxy( );
    }

    /**
     * The proxy draws its pending paths on the fill copy; most drawing methods call this first so
     * earlier batched fills stay underneath later drawing.
     */
    public void flushAndDrawPaths()
    {
        fPathProxy.closeInstance(fFillGraphics2d, this);
    }

    /**
     * Points per section when a strip is drawn in pieces.
     */
    private static final long LINE_STRIP_SECTION_SIZE = 50;
    /**
     * Strips with more points than this, if solid and miter-joined, get the stroke from
     * updateGraphicsStrokeModified.
     */
    private static final long LINE_STRIP_NUMPOINTS_THRESHOLD_ALTER_STROKE = 40;
    
    public void drawSolidLineStrip(PointArray pts, int color, boolean is_loop)
    {   
        flushAndDrawPaths();        

        updateLineAntiAliasing();
        updateGraphicsClip();
        
        // Long solid strips with miter joins get a plain stroke built only
        // from the line width, join and cap styles.
        if(isMiterJoin() && isSolidStroke() && pts.size()>LINE_STRIP_NUMPOINTS_THRESHOLD_ALTER_STROKE)
            updateGraphicsStrokeModified();
        else
            updateGraphicsStroke();

        Paint paint = int2Color(color);
        fDrawGraphics2d.setPaint(paint);
        
        /* Use the break-up strategy if all of the following are met:
         * 
         *  - solid line
         *  - non-loop
         *  - opaque
         *  - non-vector outputs
         */
        boolean useBreakUpStrategy = (isSolidStroke() && !is_loop && paint.getTransparency()==Transparency.OPAQUE && !fIsVectorOutput);
        
        if(useBreakUpStrategy)
        {           
            // Each new section starts two points before the previous section's end, so
            // neighbouring sections overlap.
            long overlappedNumOfPoints = 2;
            long pointID               = 0;
            long nextID                = pointID + LINE_STRIP_SECTION_SIZE;
            long last                  = pts.size() - 1l;
        
            int  cap                   = fState.getCapStyle();
            boolean isFirst            = true;
                        
            // With 120 points (last = 119) the sections are 0–50, 48–100 and 98–150; the next
            // start, 148, is not below 119, so the loop stops, and the last end index passes the
            // final point.
            while(pointID<last)
            {
                // The last argument is false only for the first section.
                PointArrayShape drawShape = new PointArrayShape(pts,pointID,nextID,is_loop,!isFirst);   
                
                fDrawGraphics2d.draw(drawShape);
                
                pointID          = nextID -overlappedNumOfPoints;            
                nextID          += LINE_STRIP_SECTION_SIZE;
                isFirst          = false;               
            }            
        }        
        else
        {
            // Loops, dashed, translucent or vector output draw the whole strip as one shape.
            PointArrayShape drawShape = new PointArrayShape(pts,is_loop);

            fDrawGraphics2d.draw(drawShape);        
        }
    }    
    
    /**
     * Equal end colours skip the gradient and draw a plain stroked line; otherwise a GradientPaint
     * between the two endpoints fills the stroked outline.
     */
    public void drawInterpRGBLine(float x0, float y0, float x1, float y1, int color0, int color1)
    {
        if(color0 == color1)
        {
            drawSolidLine(x0, y0, x1, y1, color0);
            return;
        }

        Paint paint = new GradientPaint(new Point2D.Float(x0, y0), int2Color(color0),
                                        new Point2D.Float(x1, y1), int2Color(color1));
        fillLine(x0, y0, x1, y1, paint);
    }

    /**
     * Equal scaled values draw a plain line in their colormap colour; without a colormap the
     * gradient case uses white.
     */
    public void drawInterpIndexLine(float x0, float y0, float x1, float y1, float color0, float color1, float t0, float t1){
        if(color0 == color1)
        {
            drawLine(x0, y0, x1, y1, getIndexedColor(color0));
            return;
        }

        Paint paint = Color.WHITE;
        if(fState.getColormap() != null)
            paint = new ColormapPaint(x0, y0, color0, t0, x1, y1, color1, t1, fState.getColormap());
        
        fillLine(x0, y0, x1, y1, paint);
    }

    /**
     * No equal-value shortcut here: a lit colormap paint is always built when a colormap exists,
     * else the line is white.
     */
    public void drawLitInterpIndexLine(float x0, float y0, float x1, float y1, float color0, float color1, float t0, float t1,
                                   float normalX0, float normalY0, float normalZ0, float normalX1, float normalY1, float normalZ1,
                                   float px0, float py0, float pz0, float px1, float py1, float pz1)
    {
        Paint paint = Color.WHITE;
        
        if(fState.getColormap() != null)
            paint = new LitColormapPaint(x0, y0, color0, t0, normalX0, normalY0, normalZ0, px0, py0, pz0, x1, y1, color1, t1, normalX1, normalY1, normalZ1, px1, py1, pz1, fState.getColormap());

        fillLine(x0, y0, x1, y1, paint);
    }

    /**
     * Texture coordinates and w values at both ends go to a Texture2DPaint; with no texture the
     * line is white.
     */
    public void drawTexturedLine(float x0, float y0, float x1, float y1, 
                                float u0,float v0, float u1,float v1, float w0, float w1)
    {
        Paint paint = Color.WHITE;

        if(fState.getTexture() != null)
            paint = new Texture2DPaint(x0, y0, u0,v0, w0, x1, y1, u1, v1, w1, fState.getTexture());

        fillLine(x0, y0, x1, y1, paint);
    }

    /**
     * Like drawTexturedLine with per-end normals and positions added for lighting; white without a
     * texture.
     */
    public void drawLitTexturedLine(float x0, float y0, float x1, float y1, 
                float u0, float v0, float u1, float v1, float w0, float w1,
                float normalX0, float normalY0, float normalZ0, 
                float normalX1, float normalY1, float normalZ1, 
                float px0, float py0, float pz0,
                float px1, float py1, float pz1)
    {
        Paint paint = Color.WHITE;

        if(fState.getTexture() != null)
            paint = new LitTexture2DPaint(x0, y0, u0, v0, w0, normalX0, normalY0, normalZ0, px0, py0, pz0,
                                          x1, y1, u1, v1, w1, normalX1, normalY1, normalZ1, px1, py1, pz1, fState.getTexture());

        fillLine( x0, y0, x1, y1, paint);
    }

    /**
     * Drawn at once on the fill copy, after flushing batched paths so the triangle lands above
     * them.
     */
    private void fillTriangle(float x0, float y0, float x1, float y1, float x2, float y2, Paint paint)
    {
        flushAndDrawPaths();
        updateGraphicsClip();

        fFillGraphics2d.setPaint(paint);

        GeneralPath triangle = new GeneralPath();

        triangle.moveTo(x0, y0);
        triangle.lineTo(x1, y1);
        triangle.lineTo(x2, y2);
        triangle.closePath();
        
        fFillGraphics2d.fill(triangle);
    }

    /**
     * Not drawn here: the triangle goes to the proxy together with whether the clip had just
     * changed and the current clip, taken before updateGraphicsClip clears the flag.
     */
    public void fillSolidTriangle(float x0, float y0,
                                  float x1, float y1,
                                  float x2, float y2, Color color)
    {
        boolean clipped = shouldUpdateGraphicsClip();
        updateGraphicsClip();
        
        fPathProxy.getInstance().addPath(fFillGraphics2d, this, x0, y0,
                                           x1, y1,x2, y2, color, clipped, fState.getClip(), true);
    }

    /**
     * Converts the ARGB int and defers to the batched Color overload.
     */
    public void fillSolidTriangle(float x0, float y0,
                                  float x1, float y1,
                                  float x2, float y2, int color)
    {
        fillSolidTriangle(x0, y0, x1, y1, x2, y2, int2Color(color));
    }

    /**
     * Flat triangles are skipped only for vector output. Three equal colours go to the batched
     * solid path; otherwise a GouraudPaint blends the corner colours and the triangle is filled at
     * once.
     */
    public void fillInterpRGBTriangle(float x0, float y0,
                                      float x1, float y1,
                                      float x2, float y2, int color0, int color1, int color2)
    {
    	if(isZeroWidthOrHeightTriangle(x0,y0,x1,y1,x2,y2))
    		return;
        if((color0 == color1) && (color1 == color2))
            fillSolidTriangle(x0, y0, x1, y1, x2, y2, int2Color(color0));
        else    // Gouraud Hardware Triangle instead of a GradientPaint.
            fillTriangle(x0, y0, x1, y1, x2, y2,
                    new GouraudPaint(new Point2D.Float(x0, y0), color0,
                                     new Point2D.Float(x1, y1), color1,
                                     new Point2D.Float(x2, y2), color2));
            
    }

    /**
     * Solid when there is no colormap or all three t values are equal; otherwise solid again if
     * the three values land on the same colormap slot. A solid face is batched in the colour of
     * t0, white without a colormap; otherwise a ColormapPaint fills it at once.
     */
    public void fillInterpIndexTriangle(float x0, float y0,
                                        float x1, float y1,
                                        float x2, float y2, float t0, float t1, float t2, float c0, float c1, float c2)
    {
        if(isZeroWidthOrHeightTriangle(x0,y0,x1,y1,x2,y2))
    		return;
        
        ColorMap colormap = fState.getColormap();
        boolean solid = !(colormap != null && (t0 != t1 || t0 != t2));
        if(!solid)
        {
            int t0_int = indexToColormapIndex(colormap, t0);
            int t1_int = indexToColormapIndex(colormap, t1);
            int t2_int = indexToColormapIndex(colormap, t2);
            solid = t0_int == t1_int && t0_int == t2_int;
        }

        if(solid)
            fillSolidTriangle(x0, y0,x1, y1,x2, y2, getIndexedColor(t0));
        else
            fillTriangle(x0, y0,x1, y1,x2, y2, (new ColormapPaint(x0, y0, t0, c0,x1, y1, t1, c1,x2, y2, t2, c2, colormap)));
    }

    /**
     * Flat triangles are skipped for vector output; otherwise a lit colormap paint is built when a
     * colormap exists and the triangle is filled at once, with a null paint when there is none.
     */
    public void fillLitInterpIndexTriangle(float x0, float y0,
                                           float x1, float y1,
                                           float x2, float y2,
                                           float t0, float t1, float t2, float c0, float c1, float c2, 
                                           float normalX0, float normalY0, float normalZ0,
                                           float normalX1, float normalY1, float normalZ1, 
                                           float normalX2, float normalY2, float normalZ2, 
                                           float px0, float py0, float pz0,
                                           float px1, float py1, float pz1,
                                           float px2, float py2, float pz2)
    {
        if(isZeroWidthOrHeightTriangle(x0,y0,x1,y1,x2,y2))
    		return;

        ColorMap colormap = fState.getColormap();
        Paint paint = null;

        if(colormap != null)
            paint = new LitColormapPaint(x0,y0,t0,c0,normalX0,normalY0,normalZ0,px0,py0,pz0,
                                         x1,y1,t1,c1,normalX1,normalY1,normalZ1,px1,py1,pz1,
                                         x2,y2,t2,c2,normalX2,normalY2,normalZ2,px2,py2,pz2,
                                         colormap);
        fillTriangle(x0, y0, x1, y1, x2, y2, paint);
    }
    
    /**
     * Builds a Texture2DPaint from the three texture coordinates and w values when a texture
     * exists; the paint stays null without one.
     */
    public void fillTexturedTriangle(float x0, float y0,
                                     float x1, float y1,
                                     float x2, float y2,
                                     float u0, float v0, float u1, float v1, float u2, float v2,
                                     float w0, float w1, float w2)
    {
        if(isZeroWidthOrHeightTriangle(x0,y0,x1,y1,x2,y2))
    		return;
        
        TextureMap texture = fState.getTexture();
        Paint paint = null;

        if(texture != null)
            paint = new Texture2DPaint(x0, y0, u0, v0, w0,
                                       x1, y1, u1, v1, w1,
                                       x2, y2, u2, v2, w2,
                                       texture);

        fillTriangle(x0, y0, x1, y1, x2, y2, paint);
    }

    /**
     * Adds per-vertex normals and positions to the textured fill for lighting; the paint stays
     * null without a texture.
     */
    public void fillLitTexturedTriangle(float x0, float y0,
                                        float x1, float y1,
                                        float x2, float y2,
                                        float u0, float v0, float u1, float v1, float u2, float v2,
                                        float w0, float w1, float w2,
                                        float normalX0, float normalY0, float normalZ0,
                                        float normalX1, float normalY1, float normalZ1,
                                        float normalX2, float normalY2, float normalZ2,
                                        float px0, float py0, float pz0, 
                                        float px1, float py1, float pz1,
                                        float px2, float py2, float pz2)
    {
        if(isZeroWidthOrHeightTriangle(x0,y0,x1,y1,x2,y2))
    		return;

        TextureMap texture = fState.getTexture();
        Paint paint = null;

        if(texture != null)
            paint = new LitTexture2DPaint(x0, y0, u0, v0, w0, normalX0, normalY0, normalZ0, px0, py0, pz0,
                                          x1, y1, u1, v1, w1, normalX1, normalY1, normalZ1, px1, py1, pz1,
                                          x2, y2, u2, v2, w2, normalX2, normalY2, normalZ2, px2, py2, pz2,
                                          texture);
        fillTriangle(x0, y0, x1, y1, x2, y2, paint);
    }

    /**
     * Fills the four-point outline at once on the fill copy after flushing batched paths.
     */
    private void fillQuad(float x0, float y0,
                          float x1, float y1,
                          float x2, float y2,
                          float x3, float y3, Paint paint)
    {
        flushAndDrawPaths();
        updateGraphicsClip();

        fFillGraphics2d.setPaint(paint);

        GeneralPath quad = new GeneralPath();

        quad.moveTo(x0, y0);
        quad.lineTo(x1, y1);
        quad.lineTo(x2, y2);
        quad.lineTo(x3, y3);
        quad.closePath();

        fFillGraphics2d.fill(quad);
    }

    /**
     * Batched like fillSolidTriangle, with the clip-change flag read before the clip update clears
     * it.
     */
    public void fillSolidQuad(float x0, float y0,
                              float x1, float y1,
                              float x2, float y2,
                              float x3, float y3, Color color)
    {
        boolean clipped = shouldUpdateGraphicsClip();
        updateGraphicsClip();

        fPathProxy.getInstance().addPath(fFillGraphics2d, this,
                                           x0, y0,
                                           x1, y1,
                                           x2, y2,
                                           x3, y3,
                                           color, clipped, fState.getClip(), true);
    }

    /**
     * Converts the ARGB int and defers to the batched Color overload.
     */
    public void fillSolidQuad(float x0, float y0,
                              float x1, float y1,
                              float x2, float y2,
                              float x3, float y3, int color)
    {
        fillSolidQuad(x0, y0, x1, y1, x2, y2, x3, y3, int2Color(color));
    }

    /**
     * Four equal colours give one batched solid quad; otherwise the quad splits along the 0–2
     * diagonal into triangles (0,1,2) and (2,3,0), each shaded on its own.
     */
    public void fillInterpRGBQuad(float x0, float y0,
                                  float x1, float y1,
                                  float x2, float y2,
                           float x3, float y3, int color0, int color1, int color2, int color3)
    {
        if((color0 == color1) && (color1 == color2) && (color2 == color3))
            fillSolidQuad(x0, y0, x1, y1, x2, y2, x3, y3, int2Color(color0));
        else
        {
            fillInterpRGBTriangle(x0, y0, x1, y1, x2, y2, color0, color1, color2);
            fillInterpRGBTriangle(x2, y2, x3, y3, x0, y0, color2, color3, color0);
        }
    }

    /**
     * The solid test matches fillInterpIndexTriangle over four values; a mixed quad splits along
     * the 0–2 diagonal, and each half repeats the solid test for its own three values.
     */
    public void fillInterpIndexQuad(float x0, float y0, float x1, float y1,
                       float x2, float y2, float x3, float y3, float t0, float t1, float t2,float t3, float c0, float c1, float c2,float c3)
    {
        ColorMap colormap = fState.getColormap();

        boolean solid = !(colormap != null && (t0 != t1 || t0 != t2 || t0 != t3));

        if(!solid)
        {
            int t0_int = indexToColormapIndex(colormap, t0);
            int t1_int = indexToColormapIndex(colormap, t1);
            int t2_int = indexToColormapIndex(colormap, t2);
            int t3_int = indexToColormapIndex(colormap, t3);

            solid = (t0_int == t1_int) && (t0_int == t2_int) && (t0_int == t3_int);
        }
        
        if(solid)
            fillSolidQuad(x0, y0, x1, y1, x2, y2, x3, y3, getIndexedColor(t0));
        else
        {
            fillInterpIndexTriangle(x0, y0, x1, y1, x2, y2, t0, t1, t2, c0, c1, c2);
            fillInterpIndexTriangle(x2, y2, x3, y3, x0, y0, t2, t3, t0, c2, c3, c0);
        }
    }

    /**
     * Always two lit triangles, (0,1,2) and (2,3,0), with normals and positions passed to match
     * each vertex.
     */
    public void fillLitInterpIndexQuad(float x0, float y0, float x1, float y1, 
                       float x2, float y2, float x3, float y3,
                       float t0, float t1, float t2, float t3, float c0, float c1, float c2, float c3,
                       float normalX0, float normalY0, float normalZ0,
                       float normalX1, float normalY1, float normalZ1, float normalX2, float normalY2, float normalZ2, float normalX3, float normalY3, float normalZ3,
                       float px0, float py0, float pz0,
                       float px1, float py1, float pz1,
                       float px2, float py2, float pz2,
                       float px3, float py3, float pz3)
    {
        
        fillLitInterpIndexTriangle(x0,  y0, x1, y1, x2, y2, t0, t1, t2, c0, c1, c2, normalX0, normalY0, normalZ0, normalX1, normalY1, normalZ1, 
                                   normalX2, normalY2, normalZ2, px0, py0, pz0, px1, py1, pz1, px2, py2, pz2);
        fillLitInterpIndexTriangle(x2, y2, x3, y3, x0, y0, t2, t3, t0, c2, c3, c0, normalX2, normalY2, normalZ2, normalX3, normalY3, normalZ3,
                                   normalX0, normalY0, normalZ0, px2, py2, pz2, px3, py3, pz3, px0, py0, pz0);
    }

    /**
     * Builds one texture paint per half of the quad; if the two halves would map the texture the
     * same way under the fill transform, or there is no texture, the quad is filled whole with the
     * first paint.
     */
    public void fillTexturedQuad(float x0, float y0, 
                                 float x1, float y1,
                                 float x2, float y2,
                                 float x3, float y3,
                                 float u0, float v0, float u1, float v1,
                                 float u2, float v2, float u3, float v3,
                                 float w0, float w1, float w2, float w3)
    {
        TextureMap texture = fState.getTexture();
        Texture2DPaint paint1 = null;
        Texture2DPaint paint2 = null;

        if(texture != null)
        {
            // Separate the Quad into 2 triangles, Paint each one independently using a Texture2DPaint
            paint1 = new Texture2DPaint(x0, y0, u0, v0, w0,
                                       x1, y1, u1, v1, w1,
                                       x2, y2, u2, v2, w2,
                                       texture);
            paint2 = new Texture2DPaint(x2, y2, u2, v2, w2,
                                       x3, y3, u3, v3, w3,
                                       x0, y0, u0, v0, w0,
                                       texture);
        }

        if(paint1 == null || paint2 == null || paint1.isTextureGradientEqual(paint2,fFillGraphics2d.getTransform()))
        {
            fillQuad(x0, y0, x1, y1, x2, y2, x3, y3, paint1);
        }
        else
        {
            // Each half is skipped on its own when flat for vector output.
            if(!isZeroWidthOrHeightTriangle(x0,y0,x1,y1,x2,y2))
                fillTriangle(x0, y0, x1, y1, x2, y2, paint1);
            if(!isZeroWidthOrHeightTriangle(x2, y2, x3, y3, x0, y0))
                fillTriangle(x2, y2, x3, y3, x0, y0, paint2);
        }
    }

    /**
     * Always two lit textured triangles split along the 0–2 diagonal; each one applies the
     * flat-triangle skip.
     */
    public void fillLitTexturedQuad(float x0, float y0, 
                                    float x1, float y1,
                                    float x2, float y2,
                                    float x3, float y3,
                                    float u0, float v0, float u1, float v1,
                                    float u2, float v2, float u3, float v3,
                                    float w0, float w1, float w2, float w3,
                                    float normalX0, float normalY0, float normalZ0,
                                    float normalX1, float normalY1, float normalZ1,
                                    float normalX2, float normalY2, float normalZ2,
                                    float normalX3, float normalY3, float normalZ3,
                                    float px0, float py0, float pz0, 
                                    float px1, float py1, float pz1,
                                    float px2, float py2, float pz2,
                                    float px3, float py3, float pz3)
    {
        fillLitTexturedTriangle(x0, y0, x1, y1, x2, y2, u0, v0, u1, v1, u2, v2, w0, w1, w2, 
                                normalX0, normalY0, normalZ0, normalX1, normalY1, normalZ1, normalX2, normalY2, normalZ2, 
                                px0, py0, pz0, px1, py1, pz1, px2, py2, pz2);
        fillLitTexturedTriangle(x2, y2, x3, y3, x0, y0, u2, v2, u3, v3, u0, v0, w2, w3, w0,
                                normalX2, normalY2, normalZ2, normalX3, normalY3, normalZ3, normalX0, normalY0, normalZ0,
                                px2, py2, pz2, px3, py3, pz3, px0, py0, pz0);
    }

    /**
     * Hands the whole point array to the proxy as one solid polygon, with the clip-change flag
     * read first, as for triangles.
     */
    public void drawSolidPolygon(PointArray pts, int color)
    {
        boolean clipped = shouldUpdateGraphicsClip();
        updateGraphicsClip();

        fPathProxy.getInstance().addPath(fFillGraphics2d, this,
                                           pts, int2Color(color), clipped, fState.getClip(), true);
    }
    
    /**
     * Fills from (0, 0) to width × height in a colour built from float components, which Color
     * requires to be between 0 and 1, then restores the fill copy's previous colour.
     */
    public void clearBackground(int width, int height, float r, float g, float b, float a)
    {
        if(fFillGraphics2d != null)
        {
            updateGraphicsClip();
            Color clearColor = new Color(r, g, b, a);
            Color prevColor = fFillGraphics2d.getColor();
            
            fFillGraphics2d.setColor(clearColor);
            fFillGraphics2d.fillRect(0, 0, width, height);
            fFillGraphics2d.setColor(prevColor);
        }
    }
    
    /*
     * check whether the triangle width/height is zero
     * @input x1,y1,x2,y2,x3,y3: vertex of triangle
     */
    private boolean isZeroWidthOrHeightTriangle(float x1, float y1, float x2, float y2, float x3, float y3) {
		// Only vector output skips anything: all x equal or all y equal counts as flat, e.g.
		// (1,0), (1,5), (1,9).
		if(fIsVectorOutput && ( (x1==x2&&x1==x3) || (y1==y2&&y1==y3)) )
    		return true;
        return false;
    }
    
    // **************************************************************************************************
    //
    // Marker support
    //
    // **************************************************************************************************
    public static final int MARKER_STYLE_NONE             = 0;
    /**
     * Marker style codes read by getMarkerShape.
     */
    public static final int MARKER_STYLE_POINT            = 1;
    public static final int MARKER_STYLE_CIRCLE           = 2;
    public static final int MARKER_STYLE_TRIANGLE         = 3;
    public static final int MARKER_STYLE_PYRAMID          = 4;
    public static final int MARKER_STYLE_LEFT             = 5;
    public static final int MARKER_STYLE_RIGHT            = 6;
    public static final int MARKER_STYLE_SQUARE           = 7;
    public static final int MARKER_STYLE_DIAMOND          = 8;
    public static final int MARKER_STYLE_PENTAGRAM        = 9;
    public static final int MARKER_STYLE_HEXAGRAM         = 10;
    public static final int MARKER_STYLE_PLUS             = 11;
    public static final int MARKER_STYLE_X                = 12;
    public static final int MARKER_STYLE_ASTERISK         = 13;
    public static final int MARKER_STYLE_VBAR             = 14;
    public static final int MARKER_STYLE_HBAR             = 15;

    /**
     * How markers are clipped: NONE draws every marker, ANCHOR_POINT drops markers whose anchor
     * lies outside the clip, GEOMETRY clips the drawn shape.
     */
    public static final int MARKER_CLIPPING_TYPE_NONE           = 1;
    public static final int MARKER_CLIPPING_TYPE_ANCHOR_POINT   = 2;
    public static final int MARKER_CLIPPING_TYPE_GEOMETRY       = 3;

    /**
     * Returns true to skip the marker. Geometry clipping brings the graphics clip up to date and
     * never skips; anchor clipping skips when a non-null clip rectangle does not contain (x, y).
     */
    private boolean clipMarker(float x, float y)
    {
        int markerClippingType = fState.getMarkerClippingType();
        if (markerClippingType == MARKER_CLIPPING_TYPE_GEOMETRY)
        {
            updateGraphicsClip();
            return false;
        }

        if (markerClippingType == MARKER_CLIPPING_TYPE_ANCHOR_POINT)
        {
            // TODO: the intersection test here should be done with a test that takes into consideration the anchorPos of markers
            Rectangle2D clip = fState.getClip();
            if (clip != null && clip.contains(x, y) == false)
                return true;
        }
        
        return false;
    }
    
    /**
     * None, point and unknown styles give an empty path, so nothing is drawn for them.
     */
    private Shape getMarkerShape(int markerStyle, float radius)
    {
        Shape shape = null;
        switch( markerStyle )
        {
            case MARKER_STYLE_NONE:
                shape = new GeneralPath();
                break;
            
            case MARKER_STYLE_POINT:
                shape = new GeneralPath();
                break;
            
            case MARKER_STYLE_CIRCLE:
                shape = getCircleShape(radius);
                break;
            
            case MARKER_STYLE_TRIANGLE:
                shape = getTriangleShape(radius);
                break;
            
            case MARKER_STYLE_PYRAMID:
                shape = getPyramidShape(radius);
                break;
            
            case  MARKER_STYLE_LEFT:
                shape = getLeftShape(radius);
                break;
            
            case MARKER_STYLE_RIGHT:
                shape = getRightShape(radius);
                break;
                
            case MARKER_STYLE_SQUARE:
                shape = getSquareShape(radius);
                break;
            
            case MARKER_STYLE_DIAMOND:
                shape = getDiamondShape(radius);
                break;
            
            case MARKER_STYLE_PENTAGRAM:
                shape = getPentagramShape(radius);
                break;
            
            case MARKER_STYLE_HEXAGRAM:
                shape = getHexagramShape(radius);
                break;
            
            case MARKER_STYLE_PLUS:
                shape = getPlusShape(radius);
                break;
            
            case MARKER_STYLE_X:
                shape = getXShape(radius);
                break;
            
            case MARKER_STYLE_ASTERISK:
                shape = getAsteriskShape(radius);
                break;
            
            case MARKER_STYLE_VBAR:
                shape = getVBarShape(radius);
                break;
            
            case MARKER_STYLE_HBAR:
                shape = getHBarShape(radius);
                break;

            default:
                shape = new GeneralPath();
        }

        return shape;
    }

    /**
     * Each vertex takes its own size, stroke colour and fill colour, except that an array of one
     * value is shared by all vertices. A size of 8 gives a marker radius of 4.
     */
    public void drawMarker(PointArray verticesArray, int markerStyle, FloatArray sizeArray, IntArray
            strokeColorArray, IntArray fillColorArray)
    {
        flushAndDrawPaths();

        // use this variable to avoid redundant calculation of the shape returned by getMarkerShape
        Shape shape = null;

        // true when sizeArray holds one size per vertex; otherwise its single size is shared
        // and the marker shape is calculated only once.
        boolean sizeMatched = sizeArray.size() > 1 ? true : false;
        // With one shared size the shape is built once here and reused for every vertex.
        if (sizeMatched == false)
             shape = getMarkerShape(markerStyle, sizeArray.getValue(0)/2f);

        for(int i = 0; i < verticesArray.size(); i++)
        {
            int strokeColorIndex = i;
            int fillColorIndex = i;
            
            if(strokeColorArray.size() == 1)
                strokeColorIndex = 0;
            if(fillColorArray.size() == 1)
                fillColorIndex = 0;
            
            if(sizeMatched)
                shape = getMarkerShape(markerStyle, sizeArray.getValue(i)/2f);

            float x = verticesArray.getX(i);
            float y = verticesArray.getY(i);

            // Skipped markers still advance the index, so colours and sizes stay matched to their
            // vertex.
            if(clipMarker(x, y))
                continue;

            drawShape(shape, x, y, strokeColorArray.getValue(strokeColorIndex),
                    fillColorArray.getValue(fillColorIndex) );
        }
        
    }

    /**
     * Fills before stroking so the edge is drawn on top. A colour of 0 skips that part, so a
     * marker can be edge-only or fill-only.
     */
    private void drawShape(Shape shape, float verticesX, float verticesY, int strokeColor, int fillColor)
    {
        flushAndDrawPaths();
        Point2D shapedTrans = new Point2D.Double(verticesX, verticesY);
        if(fillColor != 0)
        {
            // Smoothing is on only for the marker fill and off again afterwards, as batched fills
            // expect.
            RenderingHintsHelper.setRenderingHints(fFillGraphics2d, true);
            fFillGraphics2d.setPaint(int2Color(fillColor));
            // Translating forward and back again puts the origin-centred shape at the vertex
            // without saving the transform.
            fFillGraphics2d.translate(shapedTrans.getX(), shapedTrans.getY());
            fFillGraphics2d.fill(shape);
            fFillGraphics2d.translate(-shapedTrans.getX(), -shapedTrans.getY());

            RenderingHintsHelper.setRenderingHints(fFillGraphics2d, false);
        }

        if(strokeColor != 0 )
        {
            updateLineAntiAliasing();
            // Marker edges always get vertex-centre alignment, whatever the state says. The line
            // hint and stroke are put back afterwards, so later lines draw as the state says.
            Object prevStrokeControl = fDrawGraphics2d.getRenderingHint(RenderingHints.KEY_STROKE_CONTROL);
            RenderingHintsHelper.setAVCRenderingHints(fDrawGraphics2d, true, true);
            Stroke prevStroke = fDrawGraphics2d.getStroke();
            // A plain undashed stroke is used for the edge, so markers ignore the line stipple;
            // the saved stroke is put back afterwards, since the stroke flag may already be clean.
            fDrawGraphics2d.setStroke(new BasicStroke(fState.getLineWidth(),
                    fState.getCapStyle(), fState.getJoinStyle())
                );
            fDrawGraphics2d.setPaint(int2Color(strokeColor));
            fDrawGraphics2d.translate(shapedTrans.getX(), shapedTrans.getY());
            fDrawGraphics2d.draw(shape);
            fDrawGraphics2d.translate(-shapedTrans.getX(), -shapedTrans.getY());
            fDrawGraphics2d.setStroke(prevStroke);
            fDrawGraphics2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, prevStrokeControl);
        }
    }

    /**
     * A full 360-degree arc whose box is offset an extra half unit, so radius 4 gives a box at
     * (-4.5, -4.5) of 8 by 8, centred on (-0.5, -0.5).
     */
    private Shape getCircleShape( float radius)
    {
        return new Arc2D.Double(0 - radius - 0.5, 0 - radius - 0.5, radius * 2, radius * 2, 0, 360, Arc2D.OPEN);
    }

    // Also refered to Upward Triangle
    private Shape getTriangleShape( float radius)
    {
        // The radius is scaled by 1.333 before the vertices are placed at 90, 210 and 330 degrees
        // on that circle; radius 3 gives about 4.0, with the apex at (0, 4.0) and the base at y =
        // -2.0, x = ±3.46.
        radius *= 1.333f;

        GeneralPath single_point = new GeneralPath( );

        single_point.moveTo(0           , 0 + radius);
        single_point.lineTo( 0 - 0.866f * radius, 0 - 0.5f * radius );
        single_point.lineTo( 0 + 0.866f * radius, 0 - 0.5f * radius );
        single_point.closePath( );

        return single_point;
    }

    /**
     * Same scaling as getTriangleShape with y mirrored, so the apex sits at (0, -radius).
     */
    private Shape getPyramidShape( float radius)
    {
        radius *= 1.333f;
        GeneralPath single_point = new GeneralPath( );
        single_point.moveTo( 0                   , 0 - radius );
        single_point.lineTo( 0 - 0.866f * radius, 0 + 0.5f * radius );
        single_point.lineTo( 0 + 0.866f * radius, 0 + 0.5f * radius );
        single_point.closePath( );

        return single_point;
    }

    /**
     * The triangle rotated so its tip sits at (-radius, 0) after the 1.333 scaling.
     */
    private Shape getLeftShape( float radius)
    {
        radius *= 1.333f;
        GeneralPath single_point = new GeneralPath( );
        single_point.moveTo( 0 - radius, 0                    );
        single_point.lineTo( 0 + 0.5f * radius, 0 - 0.866f * radius );
        single_point.lineTo( 0 + 0.5f * radius, 0 + 0.866f * radius );
        single_point.closePath( );

        return single_point;
    }

    /**
     * Mirror of getLeftShape, with the tip at (+radius, 0).
     */
    private Shape getRightShape(float radius)
    {
        radius *= 1.333f;
        GeneralPath single_point = new GeneralPath( );
        single_point.moveTo( 0 + radius, 0                    );
        single_point.lineTo( 0 - 0.5f * radius, 0 - 0.866f * radius );
        single_point.lineTo( 0 - 0.5f * radius, 0 + 0.866f * radius );
        single_point.closePath( );

        return single_point;
    }

    private Shape getSquareShape( float radius)
    {
        // Rounding puts the corners on whole units: radius 4 gives round(3.12) = 3, a square from
        // -3 to 3.
        radius = Math.round(radius * 0.78f);
        GeneralPath single_point = new GeneralPath( );
        single_point.moveTo( 0 - radius, 0 - radius );
        single_point.lineTo( 0 - radius, 0 + radius );
        single_point.lineTo( 0 + radius, 0 + radius );
        single_point.lineTo( 0 + radius, 0 - radius );
        single_point.closePath( );

        return single_point;
    }

    private Shape getDiamondShape( float radius)
    {
        // The half-width stays at radius while the half-height is radius × 1.33, so radius 3 gives
        // points at x = ±3 and y = ±3.99.
        float tripleRadius = radius * 1.33f;
        GeneralPath single_point = new GeneralPath( );
        single_point.moveTo( 0 - radius                  , 0                    );
        single_point.lineTo( 0                     , 0 + tripleRadius );
        single_point.lineTo( 0 + radius                  , 0                    );
        single_point.lineTo( 0                     , 0 - tripleRadius );
        single_point.closePath( );

        return single_point;
    }

    private Shape getPentagramShape( float radius)
    {
        // cos_array = {cos(18°), cos(54°)}, sin_array holds the matching sines
        final float cos_array[] = { 0.95106f, 0.58779f };
        final float sin_array[] = { 0.30902f, 0.80902f };
        // assume ratio_factor of the radius of the inner to the outer circumscribing circle
        final float ratio_factor = 0.4f;
        // Ten vertices alternate between outer points on the radius circle and inner points drawn
        // closer to the centre, starting at the left outer point; the top point is (0, -radius).
        GeneralPath single_point = new GeneralPath( );

        single_point.moveTo( 0 - cos_array[0] * radius, 0 - sin_array[0] * radius );
        single_point.lineTo( 0 - ratio_factor * cos_array[1] * radius, 0 - sin_array[0] * radius );
        single_point.lineTo( 0             , 0 - radius );
        single_point.lineTo( 0 + ratio_factor * cos_array[1] * radius, 0 - sin_array[0] * radius );
        single_point.lineTo( 0 + cos_array[0] * radius, 0 - sin_array[0] * radius );
        single_point.lineTo( 0 + ratio_factor * cos_array[0] * radius, 0 + ratio_factor * sin_array[0] * radius );
        single_point.lineTo( 0 + cos_array[1] * radius, 0 + sin_array[1] * radius );
        single_point.lineTo( 0             , 0 + ratio_factor * radius );
        single_point.lineTo( 0 - cos_array[1] * radius, 0 + sin_array[1] * radius );
        single_point.lineTo( 0 - ratio_factor * cos_array[0] * radius, 0 + ratio_factor * sin_array[0] * radius );
        single_point.closePath();

        return single_point;
    }

   private Shape getHexagramShape( float radius)
    {
        // Points numbered odd in the comments lie on the radius circle; the points between them
        // lie closer to the centre.
        final float  cos  = 0.8660254f;
        final float  sin  = 0.5f;
        final float  tan  = 0.288675f;
        final float  diam = 1.0f;

        GeneralPath single_point = new GeneralPath( );
        single_point.moveTo( 0 - cos  * radius, 0 - sin  * radius );  // 1
        single_point.lineTo( 0 - tan  * radius, 0 - sin  * radius );
        single_point.lineTo( 0             , 0 - diam * radius );  // 3
        single_point.lineTo( 0 + tan  * radius, 0 - sin  * radius );
        single_point.lineTo( 0 + cos  * radius, 0 - sin  * radius );  // 5
        single_point.lineTo( 0 + sin  * radius, 0                   );
        single_point.lineTo( 0 + cos  * radius, 0 + sin  * radius );  // 7
        single_point.lineTo( 0 + tan  * radius, 0 + sin  * radius );
        single_point.lineTo( 0             , 0 + diam * radius );  // 9
        single_point.lineTo( 0 - tan  * radius, 0 + sin  * radius );
        single_point.lineTo( 0 - cos  * radius, 0 + sin  * radius );  // 11
        single_point.lineTo( 0 - sin  * radius, 0                   );
        single_point.closePath( ); // 12

        return single_point;
    }

    private Shape getPlusShape( float radius)
    {
        // Two separate bars in one path; the append does not connect them, so they stay two
        // strokes.
        GeneralPath single_point = (GeneralPath) getVBarShape(radius);
        single_point.append(getHBarShape(radius), false);
        return single_point;
    }

   private Shape getXShape( float radius)
    {
        // Scaling by 0.7071068 puts each diagonal end at distance radius from the centre, like the
        // bars.
        radius = 0.7071068f * radius;
        GeneralPath single_point = new GeneralPath( );

        // Two separate segments that enclose no area, so only the stroke colour shows.
        single_point.moveTo( 0 - radius, 0 - radius );
        single_point.lineTo( 0 + radius, 0 + radius );
        single_point.moveTo( 0 - radius, 0 + radius );
        single_point.lineTo( 0 + radius, 0 - radius );

        return single_point;
    }

   private Shape getAsteriskShape( float radius)
    {
        // Plus and X combined; the plus arms are rounded up while the X arms are not.
        GeneralPath single_point = (GeneralPath) getPlusShape(radius);
        single_point.append(getXShape(radius), false);

        return single_point;
    }

    private Shape getVBarShape( float radius)
    {
        GeneralPath single_point = new GeneralPath( );

        // Rounding up keeps the arm on whole units: radius 2.2 gives a bar from -3 to 3; as a bare
        // line it shows only when stroked.
        radius = (float) Math.ceil(radius);
        single_point.moveTo( 0, 0 - radius );
        single_point.lineTo( 0, 0 + radius );

        return single_point;
    }

    private Shape getHBarShape( float radius)
    {
        GeneralPath single_point = new GeneralPath( );

        // Rounded up as in getVBarShape, so both plus arms come out the same length.
        radius = (float) Math.ceil(radius);
        single_point.moveTo( 0 - radius, 0 );
        single_point.lineTo( 0 + radius, 0 );

        return single_point;
    }



}
