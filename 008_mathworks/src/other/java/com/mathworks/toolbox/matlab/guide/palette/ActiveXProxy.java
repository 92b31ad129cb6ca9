package com.mathworks.toolbox.matlab.guide.palette;

import com.mathworks.common.icons.ControlIcon;
import com.mathworks.common.icons.IconContainer;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.toolbox.matlab.guide.ResourceManager;
import com.mathworks.util.ResolutionUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;

/**
 * A PROXY class for ActiveX objects. Overrides the default MObjectProxy.
 *
 */
public class ActiveXProxy extends MObjectProxy {

    // Definitions for control styles
    static final int STYLE_ACTIVEX = 0;
    /**
     * Count of styles. The static arrays are sized by it, so CONTROL_STYLE_NAMES and CONTROL_ICONS
     * need at least this many entries.
     */
    private static final int STYLE_NUMBER = 1;

    private static Dimension fMinimumSize = new Dimension(ResolutionUtils.scaleSize(150), ResolutionUtils.scaleSize(150));

    // Names for control styles
    static final String[] CONTROL_STYLE_NAMES = {"activex"};

    static final IconContainer[] CONTROL_ICONS = {
      ControlIcon.ACTIVEX
    };

    static final String[] CONTROL_STRINGARRAY = new String[STYLE_NUMBER];
    static final String[] CONTROL_TESTNAMES = new String[STYLE_NUMBER];
    static final int[] CONTROL_STYLES = new int[STYLE_NUMBER];

    static {
        for (int i = 0; i < STYLE_NUMBER; i++) {
            // Styles are numbered consecutively from STYLE_ACTIVEX, which here gives just 0.
            CONTROL_STYLES[i] = STYLE_ACTIVEX + i;
            // Resource keys are built from the style name. For "activex" they are
            // "activex.activex" (translated) and "palette.activex" (untranslated).
            CONTROL_STRINGARRAY[i] = ResourceManager.getString("activex." + CONTROL_STYLE_NAMES[i]);
            CONTROL_TESTNAMES[i] = ResourceManager.getUntranslatedString("palette." + CONTROL_STYLE_NAMES[i]);
        }
    }

    // -----------------------Fields to keep around-----------------------------------//
    private String fProgID;
    private String fName;

    /**
     * Construct a new proxy object based on a new uddobject.
     */
    public ActiveXProxy(int style, String[] id, Object obj, double[] size) {
        // id must hold at least two entries, the prog ID and then the name. size[0] is the parent
        // height, truncated to an int.
        fProgID = id[0];
        fName = id[1];

        fParentHeight = (int) size[0];

        init(6, style, obj, null);
    }

    /**
     * Construct a proxy of the given style with no prog ID yet.
     *
     */
    public ActiveXProxy(int style) {

        fProgID = null;
        // The name starts empty rather than null, so isProxyCreated depends only on the prog ID
        // and the component.
        fName = "";

        init(6, style);
    }

    /**
     * buildComponent returns a DefaultProxy object.
     */
    @Override
    protected Component buildComponent() {
        // The component is always a decorated DefaultProxy named after the first style.
        Component c = new DefaultProxy(this, true);
        c.setName(CONTROL_STYLE_NAMES[0]);
        c.setBackground(Color.white);
        return c;
    }

    /**
     * ActiveXProxy has been created if it has a prog ID, a name and a component.
     */
    @Override
    public boolean isProxyCreated() {
        return (fProgID != null && fName != null && fComponent != null);
    }

    @Override
    public String getStyleString() {
        return CONTROL_STYLE_NAMES[this.getStyle()];
    }

    /**
     * Gets any objects that might define this object's type
     */
    @Override
    public Object[] getProxyData() {
        // The order matches setProxyData: prog ID, then name.
        return (new Object[]{fProgID, fName});
    }

    /**
     * Sets the prog ID and name for this active x object.
     *
     */
    @Override
    public void setProxyData(Object data[]) {

        // Null data leaves the prog ID and name unchanged.
        if (data != null) {
            if (data.length >= 1) {
                fProgID = (String) data[0];
                if (data.length >= 2) {
                    fName = (String) data[1];
                }
            }
        }
    }

    @Override
    public void updateProxy(Object obj) {
        if (obj instanceof UDDObject) {
            updatePosition((UDDObject) obj);
            updateTag((UDDObject) obj);
        }
    }

    /**
     * Returns overly excessive minimum size so
     * that activex objects get reasonable preferred size.
     */
    @Override
    public Dimension getPreferredSize() {
        // Until the proxy is created, the shared scaled 150 by 150 size is returned as the
        // preferred size.
        if (!isProxyCreated()) {
            return fMinimumSize;
        } else {
            return super.getPreferredSize();
        }
    }

    @Override
    public ArrayList<String> getDisplayStrings() {
        ArrayList stringsDisplay = super.getDisplayStrings();

        if (isProxyCreated()) {
            // The name is appended in parentheses, for example "( myCtrl )".
            stringsDisplay.add("( " + fName + " )");
        }

        return stringsDisplay;
    }
}
