package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.util.PlatformInfo;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.text.MessageFormat;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.UIManager;

/**
 * This class is a subclass of MJButton with the features needed for Desktop title bars.
 */
public class DTTitleButton extends MJButton
{
    /**
     * Only the most recent listener passed to addActionListener is kept here, although every
     * listener stays registered with the button.
     */
    private ActionListener  fListener; 
    private int             fType;
    private boolean         fScalingEnabled;

    // Determines whether the button is part of the titlebar on the InternalFrame or external
    private boolean         fIsExternal;

    // Determines whether the button is being painted in an active titlebar in normal state
    private boolean         fIsActive;

    /**
     * Only read on the non-XP path of getIconColor, where it helps decide between a white and a
     * black icon.
     */
    private boolean         fParentUsesActiveColor = true;

    private String          fTargetName;

    // Static data

    // The icon cache is a map from IconData to the associated ImageIcon
    private static HashMap  sIconCache = new HashMap(12);

    // The target icon data changes everytime the client wishes to
    // temporarily create new IconData for the lookup, avoiding the
    // cost of creation of an IconData for each create icon op.
    private static IconData sTargetIconData = new IconData();

    // Default margin, adjusted for Motif and Macintosh in the static initializer
    private static Insets sDefaultMargin = new Insets(0, -1, 0, 0);

    // Defaults use the intrinsic icon sizes
    private static final int DEFAULT_WIDTH = -1;
    /**
     * Width and height only separate cache entries; createIcon does not read them and always loads
     * the image at its intrinsic size.
     */
    private static final int DEFAULT_HEIGHT = -1;

    // External buttons with the XP appearance use no margin
    private static final Insets NO_MARGIN = new Insets(0, 0, 0, 0);

    // Button types
    static final int DOCK = 0;
    /**
     * Types index sCommands, sGenericTip, sSpecificTip, sIconFilename and sTypeName, so those
     * arrays must keep this order and a type outside 0 to 5 throws ArrayIndexOutOfBoundsException.
     */
    static final int UNDOCK = 1;
    static final int MINIMIZE = 2;
    static final int MAXIMIZE = 3;
    static final int RESTORE = 4;
    public static final int CLOSE = 5;

    // Default command names used at construction time
    static final String DOCK_COMMAND = "Dock";
    static final String UNDOCK_COMMAND = "Undock";
    static final String MINIMIZE_COMMAND = "Minimize";
    static final String MAXIMIZE_COMMAND = "Maximize";
    static final String RESTORE_COMMAND = "Restore";
    static final String CLOSE_COMMAND = "Close";

    // State
    private static final int NORMAL = 0;
    /**
     * States index sStateName, and NORMAL maps to the empty suffix.
     */
    private static final int INACTIVE = 1;
    private static final int PRESSED = 2;
    private static final int HOT = 3;

    // Color
    private static final int BLUE = 0;
    /**
     * Compared with PlatformInfo.getWindowsXPScheme() and used as indexes into sColorName.
     */
    private static final int GREEN = 1;
    private static final int SILVER = 2;

    // Array of commands, indexed by type
    private static final String [] sCommands;

    // Generic tooltips, indexed by type
    private static final String [] sGenericTip;

    // Specific (optional argument for target name) tooltips, indexed by type
    private static final String [] sSpecificTip;

    // The six (dock, undock, minimize, maximize, restore, close) icons
    private static String [] sIconFilename;

    // Strings for creating the filename for XP icons
    private static String [] sTypeName;
    private static String [] sColorName;
    private static String [] sStateName;

    // Static initializer
    static
    {
        // Set the margin for the default appearance (based on LAF)
        if (UIManager.getLookAndFeel().getClass().getName().equals("com.sun.java.swing.plaf.motif.MotifLookAndFeel")) {
            // The look and feel is checked once, when the class loads, so a later change of look
            // and feel does not alter this margin.
            sDefaultMargin = new Insets(1, 2, 1, 2);
        } else if (PlatformInfo.isMacintosh()) {
            sDefaultMargin = new Insets(0, 2, 0, 2);
        }

        // Set up the commands
        sCommands = new String[] {
            DOCK_COMMAND,
            UNDOCK_COMMAND,
            MINIMIZE_COMMAND,
            MAXIMIZE_COMMAND,
            RESTORE_COMMAND,
            CLOSE_COMMAND
        };

        // Set up the generic tooltips
        sGenericTip = new String [] {
            Desktop.sRes.getString("tooltip.Dock"),
            Desktop.sRes.getString("tooltip.Undock"),
            Desktop.sRes.getString("tooltip.Minimize"),
            Desktop.sRes.getString("tooltip.Maximize"),
            Desktop.sRes.getString("tooltip.Restore"),
            Desktop.sRes.getString("tooltip.Close")
        };

        // Set up the specific tooltips (for the target argument)
        sSpecificTip = new String [] {
            Desktop.sRes.getString("tooltip.DockThis"),
            Desktop.sRes.getString("tooltip.UndockThis"),
            Desktop.sRes.getString("tooltip.MinimizeThis"),
            Desktop.sRes.getString("tooltip.MaximizeThis"),
            Desktop.sRes.getString("tooltip.RestoreThis"),
            Desktop.sRes.getString("tooltip.CloseThis")
        };

        // Set up the icon filenames
        sIconFilename = new String[] {
            "dock.gif",
            "undock.gif",
            "minimize.gif",
            "maximize.gif",
            "restore.gif",
            "closebox.gif"
        };

        // Set up the icon filename substrings for WinXP
        sTypeName = new String[] {
            "dock", "undock", "minimize", "maximize", "restore", "close"
        };
        sColorName = new String[] {
            "blue", "green", "silver"
        };
        // For example, a hot close icon in the blue scheme loads "xpblueclosehot.gif", and a
        // normal one loads "xpblueclose.gif".
        sStateName = new String[] {
            "", "inactive", "pressed", "hot"
        };
    }

    /** Create an internal button of the given type without a target name */
    public DTTitleButton(int type)
    {
        // A null target selects the generic tooltip.
        this(type, null, false);
    }

    /** Create a button of the given type for the given target, inside or outside the titlebar */
    DTTitleButton(int type, String target, boolean isExternal)
    {
        super();

        // Initialize
        fType = type;
        fTargetName = target;
        fIsExternal = isExternal;

        // Keep the button out of the focus traversal cycle
        setFocusTraversable(false);

        setDefaultCapable(false);
        setActionCommand(sCommands[fType]);
        setToolTipText(getTip());
        setOpaque(false);

        // Strip out the border and change/narrow the margins
        if (fIsExternal && PlatformInfo.useWindowsXPAppearance()) {
            setBorder(null);
            setBorderPainted(false);
            setMargin(NO_MARGIN);
        } else {
            setMargin(sDefaultMargin);
        }

        // On Macintosh paint without a border on a transparent background;
        // elsewhere internal buttons use the fly-over appearance
        if (PlatformInfo.isMacintosh()) {
            setBorderPainted(false);
            // Alpha 0 makes the background fully transparent.
            setBackground(new Color(0, 0, 0, 0));
        } else if (!fIsExternal) {
            setFlyOverAppearance(true);
        }

        // If scaling isn't enabled, we need to setup the icons right now
        if (!fScalingEnabled) {
            // fScalingEnabled still holds its default false here, so the icons are always set up
            // during construction.
            updateIcons();
        }
    }

    /** Set the type of the button */
    void setType(int type)
    {
        // Setting the same type does nothing. The button name is therefore set only on an actual
        // type change or through addActionListener.
        if (fType != type) {

            // Remember the type
            fType = type;

            // This needs to be done early on as processing of action
            // command may depend on what kind of button this is
            setActionCommand(sCommands[fType]);

            // Name the button after its command
            setName(sCommands[fType] + "Button");

            // Update the icons
            updateIcons();

            // Update accordingly
            setToolTipText(getTip());
        }
    }

    /** Retrieve the button type */
    int getType()
    {
        return fType;
    }

    /** Set whether the button is painted active or inactive */
    void setActive(boolean active)
    {
        if (active != fIsActive) {
            fIsActive = active;
            updateIcons();
        }
    }

    /** Set the name of the target shown in the tooltip */
    void setTargetName(String target)
    {
        // Compares references, so an equal string held in a different object still rebuilds the
        // tooltip.
        if (fTargetName != target) {
            fTargetName = target;
            setToolTipText(getTip());
        }
    }

    /** Should this act like the active titlebar color */
    void setParentUsesActiveColor(boolean active)
    {
        // Icons are not refreshed here; the new value shows at the next updateIcons call, from
        // setType or setActive.
        fParentUsesActiveColor = active;
    }

    /** Remember the listener and name the button after the action's component name, if any. */
    public void addActionListener(ActionListener l)
    {
        fListener = l;

        // The name is built from the action's component name, so a component name "x" gives
        // "xButton".
        if (l instanceof MJAbstractAction && ((MJAbstractAction)l).getComponentName() != null) {
            setName(((MJAbstractAction)l).getComponentName() + "Button");
        }

        super.addActionListener (l);
    }

    /** Return the action listener */
    public ActionListener getActionListener ()
    {
        return fListener;
    }

    /** Get the appropriate tip to use in the tooltip */
    protected String getTip()
    {
        // Use generic or specific depending on whether a target is supplied
        if (fTargetName == null) {
            return sGenericTip[fType];
        } else {
            Object[] args = { fTargetName };
            // The target name fills argument {0} of the localized pattern.
            return MessageFormat.format(sSpecificTip[fType], args);
        }
    }

    /** Update the icons to the new size */
    void updateIcons()
    {
        // Size is either default or the current button size when scaling
        int w = (fScalingEnabled) ? getWidth() : DEFAULT_WIDTH;
        // With scaling on, the current size is used, which is 0 before the button is laid out.
        int h = (fScalingEnabled) ? getHeight() : DEFAULT_HEIGHT;

        setIcon(getIcon(fType, w, h, fIsActive ? NORMAL : INACTIVE));

        // With the XP appearance, external buttons get hot and pressed icons,
        // internal buttons get the normal icon on rollover
        if (PlatformInfo.useWindowsXPAppearance()) {
            if (fIsExternal) {
                setRolloverIcon(getIcon(fType, w, h, HOT));
                setPressedIcon(getIcon(fType, w, h, PRESSED));
            } else {
                // Inside the titlebar, rolling over an inactive button shows the normal icon.
                setRolloverIcon(getIcon(fType, w, h, NORMAL));
            }
        }
    }

    /** Retrieve the icon from the cache, creating it if needed */
    ImageIcon getIcon(int type, int w, int h, int state)
    {
        // This is a reminder to rely on the fact that IconData implements equals/hashCode
        ImageIcon icon = null;

        // The lock covers both the shared key and the map, so concurrent lookups cannot overwrite
        // each other's key fields.
        synchronized (sIconCache) {
            // Build up the lookup data
            sTargetIconData.fType = type;
            sTargetIconData.fState = state;
            sTargetIconData.fWidth = w;
            sTargetIconData.fHeight = h;
            // Color belongs to the key and depends on this button's settings. Buttons of the same
            // type and state can therefore map to different entries.
            sTargetIconData.fColor = getIconColor(state);

            // Check the cache
            icon = (ImageIcon)sIconCache.get(sTargetIconData);

            // If we couldn't find it, create it and add it to the icon cache
            if (icon == null) {
                // createIcon receives the shared key and must not keep a reference to it.
                icon = createIcon(sTargetIconData);
                // We need to pass a copy of the target since it is reused for lookups
                sIconCache.put(new IconData(sTargetIconData), icon);
            }
        }

        return icon;
    }

    /** Retrieve the icon color */
    Color getIconColor(int state)
    {
        if (fIsExternal && PlatformInfo.useWindowsXPAppearance()) {
            // An unrecognized scheme falls through to blue.
            switch (PlatformInfo.getWindowsXPScheme()) {
                case BLUE:
                    return Color.blue;
                case GREEN:
                    return Color.green;
                case SILVER:
                    return Color.gray;
            }

            return Color.blue;
        } else {
            return ((state == NORMAL && hasFlyOverAppearance() && fParentUsesActiveColor) || UIManager.getColor("control").equals(Color.black)) ? Color.white : Color.black;
        }
    }

    /** Create the icon using the given parameters */
    ImageIcon createIcon(IconData data)
    {
        ImageIcon icon = null;

        if (fIsExternal && PlatformInfo.useWindowsXPAppearance()) {
            // First select the correct color
            int colorIndex;
            // Identity comparison works because getIconColor returns the Color constants. Any
            // other color, including Color.gray, selects silver.
            if (data.fColor == Color.blue) {
                colorIndex = BLUE;
            } else if (data.fColor == Color.green) {
                colorIndex = GREEN;
            } else {
                colorIndex = SILVER;
            }

            // Then assemble the filename and load the icon
            String filename = "xp" + (sColorName[colorIndex]) + sTypeName[data.fType] + sStateName[data.fState] + ".gif";
           
            // The resource path is resolved relative to DTTitleBar's package.
            icon = new ImageIcon(DTTitleBar.class.getResource(
                        "resources/" + filename));

        } else {

            // Load the plain icon
            icon = new ImageIcon(DTTitleBar.class.getResource(
                        "resources/" + sIconFilename[data.fType]));

            // Black icons are used as loaded; any other color requires recoloring into a new
            // image.
            if (icon != null && !data.fColor.equals(Color.black)) {
                // Change the color
                int w = icon.getIconWidth();
                int h = icon.getIconHeight();

                // The new image has the same size as the loaded icon and an alpha channel to keep
                // transparency.
                BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = (Graphics2D)image.getGraphics();

                // Render image
                g.drawImage(icon.getImage(), 0, 0, null);

                // Draw the colored region
                g.setComposite(AlphaComposite.SrcIn);
                // Under SrcIn the fill keeps each pixel's existing alpha. Opaque pixels take
                // fColor, transparent ones stay transparent and antialiased edges keep their
                // partial alpha.
                g.setColor(data.fColor);
                g.fillRect(0, 0, w, h);

                // Dispose graphics object
                g.dispose();

                // Set image
                icon.setImage(image);
            }
        }

        return icon;
    }

    /** Data that uniquely describes an icon */
    static class IconData
    {
        int fType;
        int fState;
        int fWidth;
        int fHeight;
        Color fColor;

        IconData()
        {
        }

        /** Copy constructor */
        IconData(IconData other)
        {
            fType = other.fType;
            fState = other.fState;
            fWidth = other.fWidth;
            fHeight = other.fHeight;
            fColor = other.fColor;
        }

        /** Equals override */
        public boolean equals(Object that)
        {
            if (that instanceof IconData) {
                IconData other = (IconData)that;
                // Colors compare by identity to match the constants from getIconColor; equal keys
                // then share a Color and so a hash code.
                return fType == other.fType && fState == other.fState && fWidth == other.fWidth && fHeight == other.fHeight && fColor == other.fColor;
            }

            return false;
        }

        /** HashCode override */
        public int hashCode()
        {
            // The 17/37 mix may overflow and wrap, which is harmless for a hash. For example, type
            // 5 with state 0 gives 17*37+5 = 634, then 634*37+0 = 23458.
            int code = 17;
            code = code * 37 + fType;
            code = code * 37 + fState;
            code = code * 37 + fWidth;
            code = code * 37 + fHeight;
            code = code * 37 + fColor.hashCode();
            return code;
        }
    }
}
