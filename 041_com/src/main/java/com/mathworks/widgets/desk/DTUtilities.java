package com.mathworks.widgets.desk;

import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.ContrastingIcon;
import com.mathworks.mwswing.IconUtils;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Convenience class that contains static utility methods.
 */
public class DTUtilities {

    private DTUtilities() {};

    /**
     * Ensure title is no longer then maxSize characters.  If a title is
     * larger then <b>maxSize</b>, then truncate it down to (maxSize) - 3 and
     * append ellipsis.
     *
     * @param title - the title to format
     * @param maxSize - maximum size the title can be
     * @return a formatted string <b>maxSize</b> characters or less
     */
    static String constrainTitle(String title, int maxSize) {
        // Cuts to maxSize - 3 characters plus "...", so a 30-character title with maxSize 24
        // becomes its first 21 characters and then "...". When maxSize is below 3, any overlong
        // title becomes just "...".
        if (title.length() > maxSize) {
            String start = "";
            if ( maxSize >= 3 ) {
                start = title.substring(0, (maxSize - 3));
            }
            title = start + "...";
        }
        return title;
    }

    /**
     * Ensure title is no longer than 24 characters
     *
     * @param title - the title to format
     * @return a formatted string 24 characters or less
     */
    static String constrainTitle(String title) {
        return constrainTitle(title, 24);
    }

    /**
     * Disable specified KeyStrokes for the passed in component.  In order to disable
     * a KeyStroke the InputMap in the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT mode is checked for
     * the KeyStroke; if the stroke is found it is mapped to a "do nothing" action.
     *
     * @param component the JComponent to disable the KeyStrokes for
     * @param strokes the list of key strokes to disable
     */
    static void blockKeyboardInputs(JComponent component, KeyStroke[] strokes) {
        // Only strokes already bound in the ancestor map are overridden. The new map takes that
        // map as its parent, so every other binding still resolves. The new map is made only when
        // something matched, so otherwise the component keeps its original map.
        InputMap ancestorMap = component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        InputMap newMap = null;
        for (KeyStroke stroke : strokes) {
            if (ancestorMap.get(stroke) != null) {
                if (newMap == null) {
                    newMap = new InputMap();
                }
                newMap.put(stroke, "do nothing");
            }
        }
        if (newMap != null) {
            newMap.setParent(ancestorMap);
            component.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, newMap);
        }

    }

    /**
     * Get a suitable temp directory for the system.
     * @return a the directory
     */
    public static String getTempDirectory() {

        String path;
        if (PlatformInfo.isWindows()) {
            path = System.getProperties().getProperty("java.io.tmpdir");
        } else {
            path = System.getProperties().getProperty("user.home");
        }
        // The separator is appended only when missing, so the result always ends with one; for
        // example, /home/u becomes /home/u/.
        char last = System.getProperties().getProperty("file.separator").charAt(0);

        if (path.charAt(path.length() - 1) != last) {
            path = path + last;
        }

        return path;
    }

    /**
     * Check whether the specified component has a heavyweight ancestor, excluding any
     * window (e.g. JFrame, JMenuWindow ...)
     * @param component
     * @return true if there is a heavyweight ancestor else false
     */
    public static boolean hasHeavyNonWindowAncestor(final Component component) {
        Component current = component;
        boolean hasHeavyNonWindowAncestor = false;
        // The component itself is tested too. The walk stops at the first Window, so a frame or
        // dialog never counts, and it also stops at the first heavyweight found.
        while ((current != null) && !(current instanceof Window) && !hasHeavyNonWindowAncestor) {
            hasHeavyNonWindowAncestor = !current.isLightweight();
            current = current.getParent();
        }
        return hasHeavyNonWindowAncestor;
    }

    enum Curvature {CONVEX, CONCAVE};
    enum Axis {X_AXIS, Y_AXIS};

    static void drawGradientBackground(Graphics2D g2d, Rectangle headerRect, Color baseColor,
            Axis gradientDirection, Curvature curvature) {
        Color gradientLight = getGradientLight(baseColor);
        Color gradientDark = getGradientDark(baseColor);
        GradientPaint gp;
        if (gradientDirection == Axis.Y_AXIS) {
            Color topColor = (curvature == Curvature.CONVEX) ? gradientLight : gradientDark;
            Color bottomColor = (curvature == Curvature.CONVEX) ? gradientDark : gradientLight;
            // Convex puts the light colour at the top and the dark one at the bottom; concave
            // swaps them. The cyclic flag repeats the gradient beyond the rectangle.
            gp = new GradientPaint(0, headerRect.y, topColor, 0, headerRect.y + headerRect.height, bottomColor, true);
        } 
        else {
            Color leftColor = (curvature == Curvature.CONVEX) ? gradientLight : gradientDark;
            Color rightColor = (curvature == Curvature.CONVEX) ? gradientDark : gradientLight;
            gp = new GradientPaint(headerRect.x, 0, leftColor, headerRect.x + headerRect.width, 0, rightColor, true);
        }
        // The previous paint is restored so the caller's Graphics state is left as it was.
        Paint oldPaint = g2d.getPaint();
        g2d.setPaint(gp);
        g2d.fillRect(headerRect.x, headerRect.y, headerRect.width, headerRect.height);
        g2d.setPaint(oldPaint);
    }

    static void drawEnds(Graphics g, Rectangle headerRect, Axis gradientDirection) {
        // A half-transparent white line on the leading edge and a faint black line on the trailing
        // edge. The trailing line sits at x1 - 1 or y1 - 1, the last pixel inside the rectangle.
        g.setColor(new Color(255, 255, 255, 127));
        int x1 = headerRect.x + headerRect.width;
        int y1 = headerRect.y + headerRect.height;
        if (gradientDirection == Axis.Y_AXIS) {
            g.drawLine(headerRect.x, headerRect.y, headerRect.x, y1);
        } 
        else {
            g.drawLine(headerRect.x, headerRect.y, x1, headerRect.y);
        }

        g.setColor(new Color(0, 0, 0, 47));
        if (gradientDirection == Axis.Y_AXIS) {
            g.drawLine(x1 - 1, headerRect.y, x1 - 1, y1);
        } 
        else {
            g.drawLine(headerRect.x, y1 - 1, x1, y1 - 1);
        }
    }

    static Color getGradientLight(Color color) {
        float hsbVals[] = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
        // Saturated (above 0.5) or dark (brightness below 0.65) colours are faded instead.
        // Otherwise brightness rises by 25% and is capped at 1.0, so 0.7 becomes 0.875 and 0.9
        // becomes 1.0.
        if ( (hsbVals[1] > 0.5f) || (hsbVals[2] < 0.65f) ) {
            return ColorUtils.fade(color);
        }
        hsbVals[2] *= 1.25f;
        if (hsbVals[2] > 1.0f) {
            hsbVals[2] = 1.0f;
        }
        return Color.getHSBColor(hsbVals[0], hsbVals[1], hsbVals[2]);
    }

    static Color getGradientDark(Color color) {
        float hsbVals[] = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
        // Nearly grey colours (saturation below 0.2) lose 15% brightness, so 0.8 becomes 0.68.
        // Saturated or dark colours come back unchanged.
        if ( hsbVals[1] < 0.2f) {
            hsbVals[2] *= 0.85f;
            return Color.getHSBColor(hsbVals[0], hsbVals[1], hsbVals[2]);
        }
        if ( (hsbVals[1] > 0.5f) || (hsbVals[2] < 0.65f) ) {
            return color;
        } 
        return ColorUtils.intensify(color);
    }

    static Icon createContrastingIcon(ImageIcon defaultIcon) {
        return new ContrastingIcon(IconUtils.changeIconColor(defaultIcon, Color.WHITE), defaultIcon);
    }
    
    public static boolean usingMacScreenMenus() {
        return false;
    }
    
    public static DTChildAction createDTChildAction(DTMenuMergeTag mergeTag, String keyBindID, String description, KeyBindingManager bindingManager) {
        DTChildAction action = new DTChildAction(mergeTag);
        bindingManager.addKeyBindingAndActionInfo(keyBindID, description, action);
        action.setName(null);
        return action;
    }
    
    public static boolean isHighDPI() {
        // The test is strictly above 96, so a screen at exactly 96 dpi is not high DPI.
        return Toolkit.getDefaultToolkit().getScreenResolution() > 96;
    }
    
    public static DTClient getMostRecentlySelected(List<DTClient> clients) {
        DTClient recentClient = null;
        // Starting at -1 means a client whose order is 0 or more can win. An empty list, or one
        // where every order is negative, gives null, and on ties the first client is kept.
        int lastSelectedOrder = -1;
        for (DTClient client : clients) {
            int order = client.getSelectionOrder();
            
            if (order > lastSelectedOrder) {
                recentClient = client;
                lastSelectedOrder = order;
            }
        }
        
        return recentClient;
    }
    
    /**
     * Returns null when the group does not exist or has no docked documents.
     */
    public static DTClient getPreviouslySelectedInGroup(Desktop desktop, String groupName) {
        DTGroup group = desktop.getGroup(groupName);
        DTClient lastSelected = null;
        if (group != null) {
            lastSelected = getMostRecentlySelected(group.getDockedDocuments());
        }
        return lastSelected;
    }

}
