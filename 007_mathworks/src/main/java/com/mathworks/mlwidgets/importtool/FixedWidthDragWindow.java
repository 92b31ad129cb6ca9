/*
 * Builds a small always-on-top window that is dragged across a text table to place a fixed-width
 * column break. It draws a vertical line down its centre and, except on Linux, a boxed character
 * position above that line. The constructor sizes the window once from the table's visible height
 * and the width of "_" in the cell font. setLocation snaps the window under the table header,
 * centred on the given x. A click or Escape asks fPane to close the drag window, then hides and
 * disposes it.
 */
package com.mathworks.mlwidgets.importtool;

import com.mathworks.mwswing.MJWindow;
import com.mathworks.util.PlatformInfo;
import com.sun.awt.AWTUtilities;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public class FixedWidthDragWindow extends MJWindow
{
    TextTable fTable;
    FixedWidthPane fPane;
    /**
     * West-resize cursor shown while the pointer is over the window.
     */
    Cursor fFixedWidthCursor = new Cursor(Cursor.W_RESIZE_CURSOR);
    boolean  fAddCursor = false;
    /**
     * Window width measured in "_" widths of the cell font.
     */
    int fMaxCharacters = 10;
    /**
     * Extra pixels around the position label box, used in sizing, placement and painting.
     */
    int fRectPadding = 4;

    public FixedWidthDragWindow(FixedWidthPane fixedWidthPane, TextTable table, boolean isWorksheetTable)
    {
        // Uses the first translucency-capable configuration, or the default when
        // createGrahicsConfig returns null.
        super(SwingUtilities.getWindowAncestor(fixedWidthPane),createGrahicsConfig());
        try
        {
        	// With a translucency-capable configuration, the background is made fully transparent
        	// so only painted pixels show; otherwise the whole window is set to 50% opacity. The
        	// AWTUtilities calls are used when PlatformInfo.isVersion9AndAbove is false. Any
        	// failure is swallowed, so the window is still built.
        	if (createGrahicsConfig() != null)
        	{
	        	if(!PlatformInfo.isVersion9AndAbove())
	        	{
	        		AWTUtilities.setWindowOpaque(this, false);
	        	}
	        	else
	        	{
	        		this.setBackground(new Color(0,0,0,0));
	        	}
        	}
        	else
        	{
        		if(!PlatformInfo.isVersion9AndAbove())
        		{
	        		AWTUtilities.setWindowOpacity(this, .5f);
        		}
        		else
        		{
        			this.setOpacity(0.5f);
        		}
        	}
        }
        catch(Exception e){}
        this.setName("FixedWidthDragWindow");
        // For worksheet tables, paint draws the line and the box in black instead of the grid
        // colour.
        fAddCursor = isWorksheetTable;
        fTable = table;
        fPane = fixedWidthPane;
        // Kept above the table so it stays visible while being dragged.
        setAlwaysOnTop(true);
        setFocusable(true);
        setFocusableWindowState(true);
        setCursor(fFixedWidthCursor);
        addMouseListener(new MouseAdapter()
        {
            public void mouseClicked (MouseEvent e)
            {
                closeWindow();
            }
        });
        addKeyListener(new KeyAdapter()
        {
            public void keyPressed (KeyEvent e)
            {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
                {
                    closeWindow();
                }
            }
        });
        try
        {
            // Only the width and height of this rectangle are used later; its x and y are
            // overwritten with the header's screen position.
            Rectangle tableRect = fTable.getVisibleRect();
            Point tableLocation = fTable.getTableHeader().getLocationOnScreen();
            tableRect.x = tableLocation.x;
            tableRect.y = tableLocation.y;
            TextCellRenderer cellRenderer = (TextCellRenderer)fTable.getCellRenderer(0,0);
            Font existingFont = cellRenderer.getRenderedFont();
            // The width of "_" is the unit of one character: at 7 px the window is 70 px wide.
            int cellWidth = (int)existingFont.getStringBounds("_", cellRenderer.getFontMetrics(existingFont).getFontRenderContext()).getWidth();
            int cellHeight = (int)existingFont.getStringBounds("_", cellRenderer.getFontMetrics(existingFont).getFontRenderContext()).getHeight();
            tableRect.width = cellWidth*fMaxCharacters ;
            // Adds one label row plus padding: a visible height of 300 with a 15 px row gives 319.
            tableRect.height += cellHeight + fRectPadding;

            // Adjust for the ruler label in the column header
            if(fTable.getTableHeader().getDefaultRenderer() instanceof TextTableHeaderRenderer)
            {
                // With the ruler header, half the ruler label is added and half the label row
                // removed: a 20 px ruler turns 319 into 319+10-9 = 320.
                tableRect.height += ((TextTableHeaderRenderer)fTable.getTableHeader().getDefaultRenderer()).getRulerLabelHeight()/2;
                tableRect.height -= (cellHeight + fRectPadding)/2;
            }
            // On Linux the window is only one pixel wide
            if(!PlatformInfo.isLinux())
            {
                this.setSize(tableRect.width,tableRect.height);
            }
            else
            {
                // On Linux the window is 1 px wide, and paint skips the label box there.
                this.setSize(1,tableRect.height);
            }
        }
        catch(Exception e){}
    }

    /**
     * The pane is told first and its errors are ignored, so the hide and dispose steps still run.
     */
    private void closeWindow()
    {
    	// Destroy window for Floating Drag
    	try
    	{
    		fPane.closeDragWindow();
    	}
    	catch(Exception e){}

    	// Hide window
    	this.setVisible(false);
    	this.dispose();
    }
    
    
    /**
     * Walks every screen device's configurations in order and returns the first
     * translucency-capable one, or null if there is none; both loops stop once one is found.
     */
    private final static GraphicsConfiguration createGrahicsConfig()
    {
        boolean translucent = false;
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] arrayDevice=ge.getScreenDevices();
        GraphicsConfiguration result=null;
        for(int i=0;i<arrayDevice.length&& result==null;i++){
            GraphicsConfiguration[] arrayConfiguration=arrayDevice[i].getConfigurations();
            for(int j=0;j<arrayConfiguration.length&& result==null;j++){
            	
                if(!PlatformInfo.isVersion9AndAbove())
                {
                	translucent = AWTUtilities.isTranslucencyCapable(arrayConfiguration[j]);
                	if(translucent )
	                {
	                    result = arrayConfiguration[j];
	                }
                }
                else
                {
                	translucent = arrayConfiguration[j].isTranslucencyCapable();
                	if(translucent )
	                {
                		result = arrayConfiguration[j];
	                }
                }
            }
        }
        return result;
   
    }

    /**
     * Before the window is visible the point is used as given; afterwards it is snapped and the
     * window repainted so the label shows the new position.
     */
    public void setLocation(Point point)
    {
        if(!this.isVisible())
        {
            super.setLocation(point);
            return;
        }
        super.setLocation(getModifiedLocation(point));
        this.repaint();
    }

    /**
     * x centres the window on point.x, plus one pixel. y is the header bottom minus half the ruler
     * label, minus half the "_" height, minus the padding. For example, a header bottom of 200, a
     * 20 px ruler, a 15 px row and padding 4 give y = 200-10-7-4 = 179. A window 70 wide at
     * point.x 500 gives x = 466.
     */
    public Point getModifiedLocation(Point point )
    {
        TextCellRenderer cellRenderer = (TextCellRenderer)fTable.getCellRenderer(0,0);
        Font existingFont = cellRenderer.getRenderedFont();
        int cellWidth = (int)existingFont.getStringBounds("_", cellRenderer.getFontMetrics(existingFont).getFontRenderContext()).getWidth();
        int cellHeight = (int)existingFont.getStringBounds("_", cellRenderer.getFontMetrics(existingFont).getFontRenderContext()).getHeight();

        int y = (int)fTable.getTableHeader().getLocationOnScreen().y + (int)fTable.getTableHeader().getHeight();
        if(fTable.getTableHeader().getDefaultRenderer() instanceof TextTableHeaderRenderer)
        {
            y = y-((TextTableHeaderRenderer)fTable.getTableHeader().getDefaultRenderer()).getRulerLabelHeight()/2;
        }
        return new Point(point.x-this.getWidth()/2+1, y - (cellHeight/2) - fRectPadding);
    }

    /**
     * Top centre of the window, the point where its centre line starts.
     */
    public Point getCenterTopLocation()
    {
        Rectangle rect = this.getBounds();
        return new Point(rect.x +rect.width/2,rect.y);
    }

    @Override
	public void paint(Graphics g)
    {
        Graphics2D graphic2D = (Graphics2D)g;
        Color clr = fTable.getGridColor();
        // Use black line when window is used with Worksheet and Draw windows
        if(fAddCursor)
        {
            clr = Color.BLACK;
        }
        // The text is -1 while the window is hidden.
        String charPosString = getCharacterPosition()+"";
        TextCellRenderer cellRenderer = (TextCellRenderer)fTable.getCellRenderer(0,0);
        Font existingFont = cellRenderer.getRenderedFont();
        int cellWidth = (int)existingFont.getStringBounds(charPosString, cellRenderer.getFontMetrics(existingFont).getFontRenderContext()).getWidth();
        int cellHeight = (int)existingFont.getStringBounds(charPosString, cellRenderer.getFontMetrics(existingFont).getFontRenderContext()).getHeight();
        int rectHeight = fRectPadding +cellHeight;
        int rectWidth = fRectPadding +cellWidth;
        graphic2D.setColor(clr);
        // The centre line runs from just under the label box down to the bottom of the window.
        graphic2D.drawLine(this.getWidth()/2, rectHeight-1, this.getWidth()/2,this.getHeight());
        if(!PlatformInfo.isLinux())
        {
            graphic2D.setColor(Color.WHITE);
            // The box is centred on the line, filled white and then outlined so it hides what is
            // underneath.
            graphic2D.fillRect(this.getWidth()/2-rectWidth/2,0,rectWidth-1,rectHeight);
            graphic2D.setColor(clr);
            graphic2D.drawRect(this.getWidth()/2-rectWidth/2,0,rectWidth-1,rectHeight);
            graphic2D.setColor(clr);
            graphic2D.setFont(fTable.getFont());
            FontMetrics fm = fTable.getFontMetrics(fTable.getFont());
            // The text is centred horizontally; the y expression reduces to fm.getHeight().
            graphic2D.drawString(charPosString, (this.getWidth() - fm.stringWidth(charPosString)) / 2 ,(rectHeight-(rectHeight- fm.getHeight())));
        }
    }

    /**
     * Returns -1 when hidden; otherwise it takes a point at the window's horizontal centre (y is
     * also shifted by half the width) and lets the table map it to a character index.
     */
    public int getCharacterPosition()
    {
        if(!this.isVisible())
        {
            return -1;
        }
        Point location = this.getLocationOnScreen();
        location.x += this.getWidth()/2;
        location.y += this.getWidth()/2;
        return fTable.getCharacterPositionForLocationOnScreen(location);
    }

}
