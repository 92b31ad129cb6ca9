package com.mathworks.toolbox.matlab.guide.palette;

import com.mathworks.hg.types.HGRectangle;
import com.mathworks.jmi.AWTUtilities;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mlservices.MLInspectorServices;
import com.mathworks.toolbox.matlab.guide.HGControl;
import com.mathworks.toolbox.matlab.guide.LayoutArea;
import com.mathworks.util.Log;
import com.mathworks.util.ResolutionUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

/**
 * Container that shows a prototype component for one MATLAB object type in the palette. fType
 * indexes MLOBJECT_TYPE_NAMES, and fComponent is built by the subclass in init.
 */
public abstract class MObjectProxy extends Container {

    protected int fType;
    protected int fStyle;
    protected MObjectWrapper fWrapper;
    private String fTag;

    protected int fParentHeight;
    
    public static final int ML_UDD_OBJECT = 0;

    public static final int ML_HG_UICONTROL = 1;
    public static final int ML_HG_AXES = 2;
    public static final int ML_HG_UIPANEL = 3;

    public static final int ML_JAVA_AWT = 4;
    public static final int ML_JAVA_SWING = 5;

    public static final int ML_ACTIVEX = 6;

    /**
     * Order must match the ML_* constants 0 to 6, because getTypeString indexes this array
     * directly with fType.
     */
    static final String[] MLOBJECT_TYPE_NAMES = { "udd", "uicontrol", "axes", "uipanel", "awt", "swing", "activex" };

    private static final Font DEFAULT_FONT = new Font("SansSerif", Font.PLAIN, ResolutionUtils.scaleSize(10));

    // component to render in palette
    protected Component fComponent;

    // component to render as an image
    protected Image     fComponentImage;
    // component to render actual component
    protected Component fComponentView;

    // What to do.
    //   RENDER_DIRECT - just call super.paint();
    //   RENDER_IMAGE - paint the component image onscreen
    //   RENDER_COMPONENT - draw the view component onscreen
    //
    protected static final int RENDER_DIRECT = 0;
    protected static final int RENDER_IMAGE = 1;
    protected static final int RENDER_COMPONENT = 2;

    /**
     * Static, so one setting applies to every proxy at once.
     */
    protected static int sRenderingMethod = RENDER_COMPONENT;
    
    // Override the rendering method we use.
    public static void setRenderingMethod(int renderingMethod)
    {
        sRenderingMethod = renderingMethod;
    }

    protected static boolean sShowTable = true;
    public static void setShowTable(boolean showTable)
    {
        sShowTable = showTable;
    }

    // create the component for this object
    protected abstract Component buildComponent();

    Component getComponent() {
       return fComponent;
    }

    // create the image proxy for this object
    protected void updateProxyImage(UDDObject uddObject) {
    }

    Image getComponentImage() {
        return fComponentImage;
    }

    void setComponentImage(Image i) {
        fComponentImage = i;
    }

    // create the proxy for this object
    protected void updateProxyComponent(UDDObject udd) {
    }

    Component getComponentView() {
        return fComponentView;
    }

    void setComponentView(Component c) {
        fComponentView = c;
    }

    public boolean isProxyCreated() {
        return (fComponent != null);
    }

    public int getType() {
        return fType;
    }

    public String getTypeString() {
        return MLOBJECT_TYPE_NAMES[fType];
    }

    public int getStyle() {
        return fStyle;
    }

    public String getStyleString() {
        return null;
    }

    public Object[] getProxyData() {
        return null;
    }

    public void setProxyData(Object[] data) {
    }

    MObjectWrapper getWrapper() {
        return fWrapper;
    }

    void setWrapper(MObjectWrapper wrapper) {
        fWrapper = wrapper;
    }

    /**
     * Returns strings that can be used to show a short name for this object.
     * 
     * @return the strings
     */
    public ArrayList<String> getDisplayStrings() {
        // Empty when no component has been built. Otherwise it holds exactly one name: the tag if
        // set, else the style string, else the type name.
        ArrayList<String> displayStrings = new ArrayList<String>();
        if (isProxyCreated()) {
            if (fTag != null) {
                displayStrings.add(fTag);
            } else if (getStyleString() != null) {
                displayStrings.add(getStyleString());
            } else {
                displayStrings.add(getTypeString());
            }
        }
        return displayStrings;
    }

    final void init(int type, int style) {
        init(type, style, null, null);
    }

    /**
     * Builds the component on the event thread and waits for it, so updateProxy below sees the new
     * fComponent. Throwables from the build are only logged, so the update and wrapper sync still
     * run.
     */
    final void init(int type, int style, final Object udd, final Component component) {

        fType = type;
        fStyle = style;

        try {
            AWTUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // Removes the old prototype first so a repeated init never leaves two children
                    // in this container.
                    if (fComponent != null) {
                        remove(fComponent);
                        fComponent = null;
                    }

                    fComponentImage = null;
                    fComponentView = component;
                    fComponent = buildComponent();

                    if (fComponent != null) {
                        // default font
                        fComponent.setFont(DEFAULT_FONT);

                        // add the prototype component
                        setLayout(new BorderLayout());
                        add(fComponent, BorderLayout.CENTER);
                    }
                }
            });
        } catch (Throwable thr) {
            Log.logThrowable(thr);
        }
        // A null udd skips the update; fType and fStyle are still replaced.
        if (udd != null) {
            updateProxy(udd);
        }
        if (fWrapper != null) {
            fWrapper.syncWithMObject();
        }
    }

    public void paint(Graphics g) {
        if (sRenderingMethod == RENDER_COMPONENT)
        {
            // offer the component to render (see fComponentView)
            if (getComponentView() != null) {
                // A component can have only one parent, so the view is taken from its own parent
                // for this paint and put back afterwards. parent.add appends it, so its place in
                // the parent's child order can change.
                Container parent = getComponentView().getParent();
                boolean wasVisible = getComponentView().isVisible();
                LayoutManager layout = getLayout();
                // detach the component to render
                removeAll();
                setLayout(null);
                add(getComponentView(), 0);
                if (parent != null) {
                    // resize to fit the parent 
                    getComponentView().setBounds(0, 0, parent.getWidth(), parent.getHeight());
                } else {
                    getComponentView().setBounds(0, 0, getWidth(), getHeight());
                }
                getComponentView().setVisible(true);
                // paint this component
                validate();
                getComponentView().paint(g);
                // restore the component
                // hide it if it was hidden
                getComponentView().setVisible(wasVisible);
                remove(getComponentView());
                if (parent != null) {
                    parent.add(getComponentView());
                }
                // restore layout and default component
                setLayout(layout);
                // removeAll also took out fComponent, so it is re-added after the saved layout is
                // restored.
                add(fComponent);
            } else {
                // paint this container on the palette
                if (canUseDefaultProxy()) {
                    paintWithDefaultProxy(g);
                } else {
                    super.paint(g);
                }
            }
        }
        else if (sRenderingMethod == RENDER_IMAGE)
        {
            if (getComponentImage() != null) {
                // Passing this as observer repaints the proxy once an image that is still loading
                // becomes ready.
                g.drawImage(getComponentImage(), 0, 0, this);
            }
            else {
                if (canUseDefaultProxy()) {
                    paintWithDefaultProxy(g);
                }
                else {
                    super.paint(g);
                }
            }
        }
        else
        {
            super.paint(g);
        }
    }

    protected boolean canUseDefaultProxy() {
        return false;
    }

    private void paintWithDefaultProxy(Graphics g) {
        // DefaultProxy is one shared instance. It is added and removed within this paint so it
        // belongs to this container only for the duration of the call.
        DefaultProxy.getInstance().setBackground(fComponent.getBackground());
        add(DefaultProxy.getInstance(), BorderLayout.CENTER);
        // paint this component
        validate();
        DefaultProxy.getInstance().paint(g);
        remove(DefaultProxy.getInstance());
    }


    public void updateProxy(Object object) {

        // Objects that are not UDDObject are ignored.
        if (object instanceof UDDObject) {
            updatePosition((UDDObject) object);
            updateTag((UDDObject) object);
            updateProxyImage((UDDObject) object);
            updateProxyComponent((UDDObject) object);
        }
    }

    protected void updateTag(UDDObject udd) {
        // Keeps the previous tag when Tag is neither a String nor a String[]. For a String[], only
        // the first element is used.
        String[] tag = { fTag };

        Object value = HGControl.getPropertyValueForCompatibility(udd, "Tag");
        if (value instanceof String ) {
            tag = new String[1];
            tag[0] = (String)value;
        } else if (value instanceof String[]) {
            tag = (String[]) value;
        }
        fTag = tag[0];
        // for display
        repaint(5);
    }

    public void updatePosition(UDDObject udd) {

        int passUnits;
        int platformUnits;

        if (udd != null) {

            // we will either pass in whatever units we have a position for on this object,
            // then restore to the native units.  Or if we can't find anything here, we will
            // pass in the native units and then get the reported position back.
            platformUnits = HGControl.getPlatformPixelUnits();
            // Position is read in platform pixel units. If the object uses other units, they are
            // switched for the read and switched back afterwards.
            passUnits = platformUnits;

            // try to get to the units.
            Object value = HGControl.getPropertyValueForCompatibility(udd, "Units");
            if (value != null) {
                // A Units value that is not an Integer is treated as already being in platform
                // units, so no switch happens.
                if (value instanceof Integer)
                    passUnits = (Integer) value;
            }

            // make sure we don't auto-update
            boolean saveIt = MLInspectorServices.isAutoUpdate();
            // Auto-update is turned off before the first Units change and restored only after the
            // second one. This keeps the inspector from refreshing on the temporary change.
            MLInspectorServices.setAutoUpdate(false);

            if (passUnits != platformUnits) {
                HGControl.setPropertyValueForCompatibility(udd, "Units", new Integer(platformUnits));
            }

            Object position = HGControl.getPropertyValueForCompatibility(udd, "Position");

            if (passUnits != platformUnits) {
                HGControl.setPropertyValueForCompatibility(udd, "Units", new Integer(passUnits));
            }

            // restore
            MLInspectorServices.setAutoUpdate(saveIt);

            // Anything but an HGRectangle leaves the bounds unchanged.
            if (position != null) {
                if (position instanceof HGRectangle) {
                    updateComponentPosition((HGRectangle) position);
                }
            }
        }
    }

    /**
     * Ensures that updateComponentPositionAWT is executed in the AWT event
     * dispatching thread.
     * 
     * @param rectangle
     *            the new position
     */
    private void updateComponentPosition(final HGRectangle rectangle) {
        // Runs directly on the event thread. Otherwise the change is queued without blocking the
        // caller, so it takes effect later.
        if (SwingUtilities.isEventDispatchThread()) {
            updateComponentPositionAWT(rectangle);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    updateComponentPositionAWT(rectangle);
                }
            });
        }
    }

    /**
     * Sets the position of this component to the position passed in as
     * parameter. Please make sure any calls to this method is done in AWT event
     * dispatching thread.
     * 
     * @param position
     *            the new position
     */
    protected void updateComponentPositionAWT(final HGRectangle position) {

        // MATLAB is different from Java. lower left corner instead of Java
        // upper left

        Rectangle bounds = getBounds();
        // A null position still calls setBounds with the current bounds and forces a layout.
        if (position != null && position instanceof HGRectangle) {
            Container parent = getParent();
            if (parent != null) {
                // Without a parent, the last known parent height is reused; it is 0 until the
                // first parent is seen.
                fParentHeight = parent.getSize().height;
            }

            int x = (int) (Math.round(position.getX()));
            // Flips y from MATLAB's bottom-left origin to AWT's top-left. For example, a parent
            // height of 400 with y 50 and height 30 gives 400 - (50 + 30) = 320.
            int y = fParentHeight - (int) (Math.round(position.getY()) + Math.round(position.getHeight()));
            int width = (int) Math.round(position.getWidth());
            int height = (int) Math.round(position.getHeight());

            bounds.x = x;
            bounds.y = y;
            bounds.width = width;
            bounds.height = height;
        }
        setBounds(bounds);
        LayoutArea.forceLayout(this);
    }

    boolean isEnclosure() {
        return fType == ML_HG_UIPANEL;
    }

    public boolean isEnclosable() {
        // ActiveX components may not be enclosed in an MATLAB UIPanel.
        return fType != ML_ACTIVEX;
    }

    /**
     * True only for a uipanel, and only when the target is not ActiveX.
     */
    boolean canEnclose(int targetType) {
        // only MATLAB UIPanels can enclose all the other components and only
        // ActiveX components may not be enclosed.
        return isEnclosure() && targetType != ML_ACTIVEX;
    }

}
