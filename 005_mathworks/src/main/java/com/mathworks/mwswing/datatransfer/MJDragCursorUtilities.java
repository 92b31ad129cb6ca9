/*
 * Supplies custom drag-and-drop cursors built from four GIF resources, plus a text image for
 * dragging on the Mac. getCursor builds all four cursors on its first call off the Mac, caches
 * them in static fields, and then picks one by drag action. getMacImageToDrag loads and caches its
 * own image separately. On the Mac, getCursor returns null, so no custom cursor is used there.
 */
package com.mathworks.mwswing.datatransfer;

import com.mathworks.util.PlatformInfo;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.dnd.DnDConstants;

import javax.swing.ImageIcon;

/** 
* Utility class for drag and drop.
* It provides the drag cursor images to be used for 
* DnD operations.  
*/
public final class MJDragCursorUtilities 
{
   /**
    * Names starting with a slash are absolute classpath resources, resolved through this class's
    * getResource.
    */
   private final static String sCopyImagePath = "/com/mathworks/mwswing/resources/win32_CopyDrop32x32.gif";
   private final static String sMoveImagePath = "/com/mathworks/mwswing/resources/win32_MoveDrop32x32.gif";
   private final static String sMoveNoImagePath = "/com/mathworks/mwswing/resources/win32_MoveNoDrop32x32.gif";
   private final static String sCopyNoImagePath = "/com/mathworks/mwswing/resources/win32_CopyNoDrop32x32.gif"; 

   /**
    * Accepted by getCursor alongside the DnDConstants actions; as switch labels they must differ
    * from ACTION_COPY and ACTION_MOVE.
    */
   public static final int DefaultCopyNoDrop = 7563;
   public static final int DefaultMoveNoDrop = 7564;

   /**
    * Null until initializeIcons runs, then reused by every later call.
    */
   private static Cursor sCopyCursor;
   private static Cursor sMoveCursor;
   private static Cursor sCopyNoDrop;
   private static Cursor sMoveNoDrop;
   private static Image  sMacImage;
    
	/**
     * Get the cursor associated with the specificed action.
	 * @param action java.awt.DnDConstants
     */
    public static Cursor getCursor( int action )
    {
    	// No custom drag cursor on the Mac platform.
    	if( PlatformInfo.isMacintosh() )
    		return null;
    	
        Cursor cursor = null;
		// Builds the cursors on first use; later calls find them already set and return at once.
		initializeIcons();
		switch( action )
		{
        	case DnDConstants.ACTION_COPY: cursor = sCopyCursor;
                                           break;
		
        	case DnDConstants.ACTION_MOVE: cursor = sMoveCursor;
                                           break;

            case DefaultCopyNoDrop:
				// Any action without its own case, such as ACTION_NONE or ACTION_LINK, falls
				// through here to the copy no-drop cursor.
				default: 
                            cursor = sCopyNoDrop;
				break;
                    
			// Only DefaultMoveNoDrop yields the move no-drop cursor.
			case DefaultMoveNoDrop: cursor = sMoveNoDrop;
			break;
		}
        
		return cursor;
	}

	/**
	 * Get a default image of txt.gif to be used to drag
	 * the data over to target drop component.
	 */
	
	public static Image getMacImageToDrag()
	{
		// The image is loaded on the first call and kept for later drags.
		if( sMacImage == null )
			sMacImage =  new ImageIcon( MJDragCursorUtilities.class.getResource( "/com/mathworks/mwswing/resources/txt.gif" )).getImage();
		return sMacImage;
	}
	
    private static void initializeIcons()
    {
        // sCopyCursor alone serves as the flag, since all four cursors are assigned together in
        // this block.
        if( sCopyCursor == null )
        {
			ImageIcon copy = new ImageIcon( MJDragCursorUtilities.class.getResource( sCopyImagePath ));
			ImageIcon move = new ImageIcon( MJDragCursorUtilities.class.getResource( sMoveImagePath ));
			ImageIcon move_no = new ImageIcon( MJDragCursorUtilities.class.getResource( sMoveNoImagePath ));
			ImageIcon copy_no_icon = new ImageIcon(MJDragCursorUtilities.class.getResource( sCopyNoImagePath ));

			// Hotspot (0,0) puts the drag point at the top-left corner of each cursor image.
			sCopyCursor = Toolkit.getDefaultToolkit().createCustomCursor( copy.getImage(),
																		   new Point( 0, 0 ),
																		   "MJCopyCursor" );
																		   
			sMoveCursor = Toolkit.getDefaultToolkit().createCustomCursor( move.getImage(),
																		   new Point( 0, 0 ),
																		   "MJMoveCursor" );
			sMoveNoDrop  = Toolkit.getDefaultToolkit().createCustomCursor( move_no.getImage(), 
																			new Point(0,0), "MJMoveNoCursor");
																			
			sCopyNoDrop =   	Toolkit.getDefaultToolkit().createCustomCursor( copy_no_icon.getImage(), 
																			new Point(0,0), "MJCopyNoCursor");
        }
    }
}
