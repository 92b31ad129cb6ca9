/*
 * Supplies drag-and-drop cursors built lazily from four image resources, picked by a DnD action
 * constant or one of two extra ids. On Mac no cursor is returned, and a separate cached image is
 * offered for dragging instead.
 */
package com.mathworks.mwswing.datatransfer;

import com.mathworks.util.PlatformInfo;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.dnd.DnDConstants;

import javax.swing.ImageIcon;

public final class MJDragCursorUtilities { // Utilities class

    private static final String sCopyImagePath = "/com/mathworks/mwswing/resources/win32_CopyDrop32x32.gif";
    private static final String sMoveImagePath = "/com/mathworks/mwswing/resources/win32_MoveDrop32x32.gif";
    private static final String sMoveNoImagePath = "/com/mathworks/mwswing/resources/win32_MoveNoDrop32x32.gif";
    private static final String sCopyNoImagePath = "/com/mathworks/mwswing/resources/win32_CopyNoDrop32x32.gif";

    private static Cursor sCopyCursor;
    private static Cursor sMoveCursor;
    private static Cursor sCopyNoDrop;
    private static Cursor sMoveNoDrop;

    private static Image sMacImage;

    /**
     * These are extra ids accepted by getCursor alongside ACTION_COPY and ACTION_MOVE. Any other
     * id, including ACTION_COPY_OR_MOVE, gets the copy no-drop cursor.
     */
    public static final int DefaultCopyNoDrop = 7563;
    public static final int DefaultMoveNoDrop = 7564;

    public static Cursor getCursor(int id) {
        // Mac returns null before any cursor image is loaded.
        if (PlatformInfo.isMacintosh()){ return null; }
        initializeIcons();
        switch(id){
            case DnDConstants.ACTION_COPY:
                return sCopyCursor;
            case DnDConstants.ACTION_MOVE:
                return sMoveCursor;
            case DefaultCopyNoDrop:
                return sCopyNoDrop;
            case DefaultMoveNoDrop:
                return sMoveNoDrop;
            default:
                return sCopyNoDrop;
        }
    }

    public static Image getMacImageToDrag() {
        // The image is loaded on first request and cached in a static field for later calls.
        if (sMacImage == null) {
            sMacImage = new ImageIcon(MJDragCursorUtilities.class.getResource("/com/mathworks/mwswing/resources/txt.gif")).getImage();
        }
        return sMacImage;
    }

    private static void initializeIcons() {
        // Only sCopyCursor is checked because all four cursors are created together in this block.
        if (sCopyCursor == null) {
            ImageIcon CopyImg = new ImageIcon(MJDragCursorUtilities.class.getResource(sCopyImagePath));
            ImageIcon MoveImg = new ImageIcon(MJDragCursorUtilities.class.getResource(sMoveImagePath));
            ImageIcon MoveNoImg = new ImageIcon(MJDragCursorUtilities.class.getResource(sMoveNoImagePath));
            ImageIcon CopyNoImg = new ImageIcon(MJDragCursorUtilities.class.getResource(sCopyNoImagePath));
            // Each cursor's hotspot is the image's top-left corner (0,0).
            sCopyCursor = Toolkit.getDefaultToolkit().createCustomCursor(CopyImg.getImage(),new Point(0,0),"MJCopyCursor");
            sMoveCursor = Toolkit.getDefaultToolkit().createCustomCursor(MoveImg.getImage(),new Point(0,0),"MJMoveCursor");
            sMoveNoDrop = Toolkit.getDefaultToolkit().createCustomCursor(MoveNoImg.getImage(),new Point(0,0),"MJMoveNoCursor");
            sCopyNoDrop = Toolkit.getDefaultToolkit().createCustomCursor(CopyNoImg.getImage(),new Point(0,0),"MJCopyNoCursor");
        }
    }     
}
