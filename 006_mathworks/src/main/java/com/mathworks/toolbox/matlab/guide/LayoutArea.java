package com.mathworks.toolbox.matlab.guide;

import com.mathworks.mwt.MWMenu;
import com.mathworks.mwt.command.MWCommandPanel;
import com.mathworks.mwt.undo.UndoableEdit;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.toolbox.matlab.guide.dragdrop.AddDrag;
import com.mathworks.toolbox.matlab.guide.dragdrop.DragTracker;
import com.mathworks.toolbox.matlab.guide.dragdrop.SelectDrag;
import com.mathworks.toolbox.matlab.guide.gridrulerguide.LayoutGrid;
import com.mathworks.toolbox.matlab.guide.gridrulerguide.LayoutRuler;
import com.mathworks.toolbox.matlab.guide.palette.GObjectWrapper;
import com.mathworks.toolbox.matlab.guide.palette.LOControlWrapper;
import com.mathworks.toolbox.matlab.guide.palette.LOWrapperOwner;
import com.mathworks.toolbox.matlab.guide.palette.LayoutWrapperOwner;
import com.mathworks.toolbox.matlab.guide.palette.MObjectProxy;
import com.mathworks.toolbox.matlab.guide.palette.ToolPalette;
import com.mathworks.toolbox.matlab.guide.serialization.LayoutFormat;
import com.mathworks.util.jarloader.ObjectInputStreamLoader;
import com.mathworks.util.jarloader.SimpleClassLoader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * The layout editor's canvas. It holds the layout's wrappers in layers (through a
 * {@link LayoutWrapperOwner}), while their controls stand in the runtime area, and paints each
 * control with the grid, the guides and the selection's handles. Mouse drags select, move and
 * resize the controls, or, while a palette tool is chosen, add a new one; connect-tool drags mark
 * two controls for a connection. Its commands are the edit and arrange commands; the rest go on to
 * the next target, the editor, which is also told when the selection or the content changed.
 */
public class LayoutArea extends MWCommandPanel implements LOWrapperOwner
{
    // the editor's command and message ids that the area handles or sends on
    private static final int CUT = -203;
    private static final int COPY = -204;
    private static final int PASTE = -205;
    private static final int CLEAR = -206;
    private static final int SELECT_ALL = -207;
    private static final int DUPLICATE = LayoutEditor.DUPLICATE;
    private static final int DISCONNECT = LayoutEditor.DISCONNECT;
    private static final int MOVE_TO_FRONT = LayoutEditor.MOVE_TO_FRONT;
    private static final int MOVE_TO_BACK = LayoutEditor.MOVE_TO_BACK;
    private static final int MOVE_FORWARD = LayoutEditor.MOVE_FORWARD;
    private static final int MOVE_BACKWARD = LayoutEditor.MOVE_BACKWARD;
    private static final int SELECTION_CHANGED = LayoutEditor.SELECTION_CHANGED;
    private static final int CONTENT_CHANGED = LayoutEditor.CONTENT_CHANGED;
    private static final int MAKE_CONNECTION = LayoutEditor.MAKE_CONNECTION;
    private static final int EDIT_CALLBACK = LayoutEditor.EDIT_CALLBACK;

    /** The palette's connect tool. */
    private static final int CONNECT_TOOL = 1;

    private static final int DUPLICATE_OFFSET = 10;

    private final LayoutWrapperOwner fWrapperOwner = new LayoutWrapperOwner(true);
    private final RuntimeArea fRuntimeArea;
    private LayoutUndoManager fUndoManager;
    private LayoutGrid fGrid;
    private LayoutRuler fHRuler;
    private LayoutRuler fVRuler;
    private ToolPalette fPalette;
    private LayoutStatusBar fStatusBar;
    private MWMenu fObjectPopup;
    private MWMenu fWindowPopup;
    private DragTracker fDragTracker;
    private final Hashtable<String, Object> fServices = new Hashtable<String, Object>();
    private final Vector<LOControlWrapper> fServiced = new Vector<LOControlWrapper>();
    private final LOControlWrapper[] fMarkers = new LOControlWrapper[2];
    private Object fFigure;
    private Object fRootObject;
    private Object[] fProperties;
    private String[] fCallbackNames = new String[0];
    private final LayoutOptions fLayoutOptions = new LayoutOptions();
    private boolean fBeansHidden;
    private boolean fSettingSelection;

    /** Follows the selection that another tool (the tab order editor, the object browser) sets in the registry. */
    private final ItemListener fRegistrySelection = new ItemListener()
    {
        public void itemStateChanged(ItemEvent e)
        {
            if (fSettingSelection)
                return;
            ObjectRegistry registry = ObjectRegistry.getLayoutRegistry();
            for (Object o : allWrappers())
                ((LOControlWrapper)o).setSelected(registry.isSelected(((LOControlWrapper)o).getBean()));
            updateCommands();
            if (getNextTarget() != null)
                getNextTarget().doCommand(SELECTION_CHANGED);
            repaint();
        }
    };

    public LayoutArea(int width, int height, RuntimeArea runtimeArea)
    {
        super(null);
        fRuntimeArea = runtimeArea;
        setSize(width, height);
        setBackground(Color.white);
        MouseHandler handler = new MouseHandler();
        addMouseListener(handler);
        addMouseMotionListener(handler);
        ObjectRegistry.getLayoutRegistry().addItemListener(fRegistrySelection);
    }

    /** The options the engine keeps for a figure's layout, by field name. */
    public static class LayoutOptions
    {
        private final Map<Object, Object> fFields = new HashMap<Object, Object>();

        public Object getField(Object name)
        {
            return fFields.get(name);
        }

        /** Whether the figure is saved with an M-file of callbacks (the field "mfile" set). */
        public boolean isMfileMode()
        {
            Object value = fFields.get("mfile");
            if (value instanceof Boolean)
                return ((Boolean)value).booleanValue();
            if (value instanceof Number)
                return ((Number)value).doubleValue() != 0;
            if (value instanceof double[])
                return ((double[])value).length > 0 && ((double[])value)[0] != 0;
            return false;
        }
    }

    /////////////////////////
    // parts of the editor //
    /////////////////////////

    public RuntimeArea getRuntimeArea()
    {
        return fRuntimeArea;
    }

    public void setUndoManager(LayoutUndoManager manager)
    {
        fUndoManager = manager;
    }

    public LayoutGrid getGrid()
    {
        return fGrid;
    }

    public void setGrid(LayoutGrid grid)
    {
        fGrid = grid;
    }

    public LayoutRuler getHRuler()
    {
        return fHRuler;
    }

    public void setHRuler(LayoutRuler ruler)
    {
        fHRuler = ruler;
    }

    public LayoutRuler getVRuler()
    {
        return fVRuler;
    }

    public void setVRuler(LayoutRuler ruler)
    {
        fVRuler = ruler;
    }

    public ToolPalette getPalette()
    {
        return fPalette;
    }

    public void setPalette(ToolPalette palette)
    {
        fPalette = palette;
    }

    public LayoutStatusBar getLayoutStatusBar()
    {
        if (fStatusBar == null)
            fStatusBar = new LayoutStatusBar(this);
        return fStatusBar;
    }

    public void setLayoutStatusBar(LayoutStatusBar bar)
    {
        fStatusBar = bar;
    }

    public void setObjectPopup(MWMenu popup)
    {
        fObjectPopup = popup;
    }

    public void setWindowPopup(MWMenu popup)
    {
        fWindowPopup = popup;
    }

    public DragTracker getDragTracker()
    {
        return fDragTracker;
    }

    /** The area is as large as the window it lays out. */
    public Dimension getPreferredSize()
    {
        return getSize();
    }

    /** Sizes the area to the window that it lays out (its runtime bounds; the runtime area is a
     *  card of the editor's card panel and so takes the whole content's size) and lays out the scroller. */
    public void resizeScroller()
    {
        Rectangle d = fRuntimeArea.getRuntimeBounds();
        setSize(d.width, d.height);
        Container parent = getParent();
        if (parent != null)
            parent.validate();
    }

    ///////////////////////////////////////
    // the figure the layout stands for  //
    ///////////////////////////////////////

    public Object getFigure()
    {
        return fFigure;
    }

    public void setFigure(Object figure)
    {
        fFigure = figure;
    }

    public Object getRootObject()
    {
        return fRootObject;
    }

    public void setRootObject(Object root)
    {
        fRootObject = root;
    }

    public Object[] getProperties()
    {
        return fProperties;
    }

    /** Sets the figure's properties, names then values. */
    public void setProperties(Object[] properties)
    {
        fProperties = properties;
    }

    public String[] getCallbackNames()
    {
        return fCallbackNames.clone();
    }

    public void setCallbackNames(String[] names)
    {
        fCallbackNames = names == null ? new String[0] : names.clone();
    }

    public LayoutOptions getLayoutOptions()
    {
        return fLayoutOptions;
    }

    public void setLayoutOptions(Object[] names, Object[] values)
    {
        fLayoutOptions.fFields.clear();
        for (int i = 0; names != null && i < names.length && i < values.length; i++)
            fLayoutOptions.fFields.put(names[i], values[i]);
    }

    /** Asks the editor to edit the callback of the selection (or of the figure, with none) by name. */
    public void editCallback(String name)
    {
        for (int i = 0; i < fCallbackNames.length; i++)
        {
            if (fCallbackNames[i].equals(name) && getNextTarget() != null)
            {
                getNextTarget().doCommand(EDIT_CALLBACK + i);
                return;
            }
        }
    }

    /** Adds a figure's graphics object, with its tag, text and enable state, under the parent (an index). */
    public void addMLObject(MObjectProxy proxy, Object tag, Object text, Object enable, Object parentIndex, int index)
    {
        if (tag != null)
            proxy.setName(tag.toString());
        if (enable instanceof Boolean)
            proxy.setEnabled(((Boolean)enable).booleanValue());
        LOControlWrapper parent = null;
        if (parentIndex instanceof Number)
        {
            int at = ((Number)parentIndex).intValue();
            Vector all = allWrappers();
            if (at > 0 && at <= all.size())
                parent = (LOControlWrapper)all.elementAt(at - 1);
        }
        LOControlWrapper wrapper = LOControlWrapper.buildWrapper(proxy.getType(), proxy);
        if (parent != null)
            parent.addWrapper(wrapper, index, false);
        else
            addWrapper(wrapper, index, false);
        register(wrapper);
    }

    ////////////
    // drawing //
    ////////////

    public void paint(Graphics g)
    {
        Dimension d = getSize();
        g.setColor(getBackground());
        g.fillRect(0, 0, d.width, d.height);
        if (fGrid != null)
            fGrid.paint(g, d.width, d.height);
        paintLayers(g, fWrapperOwner.baseLayers(), new Point(0, 0));
        g.setColor(Color.black);
        for (Enumeration e = fWrapperOwner.wrappers(); e.hasMoreElements();)
            drawSelection(g, (LOControlWrapper)e.nextElement());
    }

    private void paintLayers(Graphics g, Enumeration layers, Point origin)
    {
        while (layers.hasMoreElements())
        {
            Vector layer = (Vector)layers.nextElement();
            for (int i = 0; i < layer.size(); i++)
            {
                LOControlWrapper w = (LOControlWrapper)layer.elementAt(i);
                if (fBeansHidden && w.isBean())
                    continue;
                Graphics wg = g.create();
                wg.translate(origin.x, origin.y);
                w.paint(wg);
                wg.dispose();
                Vector[] sublayers = w.isEnclosure() ? w.getLayers() : null;
                if (sublayers != null)
                {
                    Point loc = w.getBaseLocation();
                    Vector list = new Vector();
                    for (Vector v : sublayers)
                        list.addElement(v);
                    paintLayers(g, list.elements(), loc);
                }
            }
        }
    }

    private void drawSelection(Graphics g, LOControlWrapper w)
    {
        if (!w.isSelected())
            return;
        Point loc = w.getBaseLocation();
        Point parentBase = w.getControl().getLocation();
        Graphics wg = g.create();
        wg.translate(loc.x - parentBase.x, loc.y - parentBase.y);
        w.drawHandles(wg);
        wg.dispose();
    }

    /** Paints at once what is pending, before a drag draws over it. */
    public void drawNow()
    {
        Graphics g = getGraphics();
        if (g != null)
        {
            paint(g);
            g.dispose();
        }
    }

    /** Lays out a container that its bean asked to be laid out, and all it holds. */
    public static void forceLayout(Container container)
    {
        container.invalidate();
        container.validate();
        container.doLayout();
        for (Component c : container.getComponents())
        {
            if (c instanceof Container)
                forceLayout((Container)c);
        }
    }

    /** Beans without a view of their own are hidden in run mode and shown again in layout mode. */
    public void hideBeans()
    {
        fBeansHidden = true;
        repaint();
    }

    public void showBeans()
    {
        fBeansHidden = false;
        repaint();
    }

    //////////////
    // wrappers //
    //////////////

    /**
     * Adds the wrapper to its layer (-1 appends; -2 puts it in the container that encloses it); a
     * wrapper that stays at the top level puts its control in the runtime area's layer, in the
     * same stacking order.
     */
    public void addWrapper(LOControlWrapper wrapper, int index, boolean request)
    {
        fWrapperOwner.addWrapper(wrapper, index, request);
        if (wrapper.getParent() == null && wrapper.getControl() != null)
            placeControl(wrapper);
    }

    private void placeControl(LOControlWrapper wrapper)
    {
        if (wrapper.getControl().getParent() != null)
            fRuntimeArea.removeFromLayer(wrapper);
        Vector layer = fWrapperOwner.getLayer(LayoutWrapperOwner.getLayerIndexOfWrapper(wrapper));
        fRuntimeArea.addToLayer(wrapper, Math.max(0, layer.size() - 1 - layer.indexOf(wrapper)));
    }

    public void removeWrapper(LOControlWrapper wrapper, boolean request)
    {
        wrapper.setSelected(false);
        Component control = wrapper.getControl();
        if (control != null && control.getParent() != null)
            fRuntimeArea.removeFromLayer(wrapper);
        fWrapperOwner.removeWrapper(wrapper, request);
    }

    public int getIndexOfWrapper(LOControlWrapper wrapper)
    {
        return fWrapperOwner.getIndexOfWrapper(wrapper);
    }

    public LOControlWrapper findWrapper(Object bean)
    {
        return fWrapperOwner.findWrapper(bean);
    }

    /** The container wrapper under the point, in which a new control there would go. */
    public LOControlWrapper findContainer(Point p)
    {
        return fWrapperOwner.findContainer(p);
    }

    /** The top-most wrapper under the point. */
    public LOControlWrapper findControl(Point p)
    {
        return fWrapperOwner.findControl(p);
    }

    public Enumeration baseLayers()
    {
        return fWrapperOwner.baseLayers();
    }

    /** Every wrapper, containers before what they hold. */
    private Vector allWrappers()
    {
        Vector all = new Vector();
        for (Enumeration e = fWrapperOwner.wrappers(); e.hasMoreElements();)
            all.addElement(e.nextElement());
        return all;
    }

    /**
     * Adds a new object of the given layout type with the bounds given, inside the container
     * wrapper when there is one, selects it and records the addition for undo.
     */
    public LOControlWrapper addObject(int type, Object bean, Rectangle bounds, LOControlWrapper parent)
    {
        // a palette's graphics object carries its own type (the palette's type is its style)
        LOControlWrapper wrapper = LOControlWrapper.buildWrapper(bean instanceof MObjectProxy
                                                                 ? ((MObjectProxy)bean).getType() : type, bean);
        if (wrapper == null)
            return null;
        Rectangle r = new Rectangle(bounds);
        if (parent != null)
        {
            Point p = r.getLocation();
            parent.translateFromBaseCoordinates(p);
            r.setLocation(p);
        }
        wrapper.getControl().setBounds(r);
        if (wrapper.getNeedsLayout())
            forceLayout((Container)wrapper.getControl());
        if (parent != null)
            parent.addWrapper(wrapper, -1, true);
        else
            addWrapper(wrapper, -1, true);
        // a graphics object is registered once the engine has made it (a container's wrapper asks for it)
        if (!wrapper.isGObject())
            register(wrapper);
        else if (parent == null)
            LayoutLooper.requestGObjects(new LOWrapperOwner[] { this },
                                         new GObjectWrapper[] { (GObjectWrapper)wrapper }, this);
        addServices(wrapper);
        selectAll(false);
        selectObject(wrapper, true);
        Vector added = new Vector();
        added.addElement(wrapper);
        fireUndoEvent(new UndoAdd(this, added));
        fireContentChangedEvent();
        updateSelection();
        repaint();
        return wrapper;
    }

    /** Adds a bean that the engine hands in, with its bounds. */
    public void addBeanExternal(Object bean, int left, int top, int width, int height)
    {
        int type = bean instanceof Component ? com.mathworks.toolbox.matlab.guide.palette.LayoutType.BEAN
                                             : com.mathworks.toolbox.matlab.guide.palette.LayoutType.INVISIBLE;
        addObject(type, bean, new Rectangle(left, top, width, height), null);
    }

    /** The names of the controls that have one. */
    public String[] getComponentNames()
    {
        Vector<String> names = new Vector<String>();
        for (Object o : allWrappers())
        {
            String name = ((LOControlWrapper)o).getControl().getName();
            if (name != null)
                names.addElement(name);
        }
        return names.toArray(new String[0]);
    }

    public Object getComponentByName(String name)
    {
        for (Object o : allWrappers())
        {
            LOControlWrapper w = (LOControlWrapper)o;
            if (name.equals(w.getControl().getName()))
                return w.getBean();
        }
        return null;
    }

    ///////////////////////////////////////
    // registry of browsable objects     //
    ///////////////////////////////////////

    /**
     * Registers the wrapper's bean in the layout registry, under its container's bean, or under the
     * figure (the runtime area of a window) when it stands at the top.
     */
    public void register(LOControlWrapper wrapper)
    {
        ObjectRegistry registry = ObjectRegistry.getLayoutRegistry();
        Object root = fRootObject != null ? fRootObject : fRuntimeArea;
        Object parent = wrapper.getParent() == null ? root : wrapper.getParent().getBean();
        if (parent != null && !registry.isRegistered(parent))
            parent = null;
        registry.register(wrapper.getBean(), parent, -1, fServices.get(LayoutEditor.LAYOUT_EDITOR_SERVICE),
                          wrapper.isEnclosure());
    }

    public void unregister(LOControlWrapper wrapper)
    {
        ObjectRegistry.getLayoutRegistry().unregister(wrapper.getBean());
    }

    public void registerAll()
    {
        for (Object o : allWrappers())
            register((LOControlWrapper)o);
    }

    public void unregisterAll()
    {
        for (Object o : allWrappers())
            unregister((LOControlWrapper)o);
    }

    //////////////
    // services //
    //////////////

    /** Offers a service by name to the beans of the layout. */
    public void addService(String name, Object provider)
    {
        fServices.put(name, provider);
    }

    /** The service of that name, for a bean of this layout; null when there is none. */
    public Object getService(Object bean, String name)
    {
        for (LOControlWrapper w : fServiced)
        {
            if (w.getBean() == bean)
                return fServices.get(name);
        }
        return null;
    }

    public void addServices(LOControlWrapper wrapper)
    {
        if (!fServiced.contains(wrapper))
            fServiced.addElement(wrapper);
    }

    public void removeServices(LOControlWrapper wrapper)
    {
        fServiced.removeElement(wrapper);
    }

    public void addServices()
    {
        for (Object o : allWrappers())
            addServices((LOControlWrapper)o);
    }

    /** Withdraws the services from every bean, and the services themselves; stops following the registry. */
    public void removeServices()
    {
        fServiced.removeAllElements();
        fServices.clear();
        ObjectRegistry.getLayoutRegistry().removeItemListener(fRegistrySelection);
    }

    ///////////////
    // selection //
    ///////////////

    public void selectObject(LOControlWrapper wrapper, boolean selected)
    {
        wrapper.setSelected(selected);
    }

    /** Selects or deselects every top-level wrapper. */
    public void selectAll(boolean selected)
    {
        for (Object o : allWrappers())
            ((LOControlWrapper)o).setSelected(selected && ((LOControlWrapper)o).getParent() == null);
    }

    public void selectAllObjects(boolean selected)
    {
        selectAll(selected);
        updateSelection();
        repaint();
    }

    /**
     * Selects the wrappers that lie wholly in the rectangle; with extend the selection grows,
     * else it is replaced. A click (a rectangle too small to hold anything) selects the top-most
     * control under it.
     */
    public void SelectAllObjectInRectangle(Rectangle r, boolean containersOnly, boolean extend)
    {
        if (!extend)
            selectAll(false);
        if (r != null)
        {
            boolean hit = false;
            for (Object o : allWrappers())
            {
                LOControlWrapper w = (LOControlWrapper)o;
                if ((!containersOnly || w.isEnclosure()) && w.objInRect(r.x, r.y, r.width, r.height))
                {
                    w.setSelected(true);
                    hit = true;
                }
            }
            if (!hit && r.width <= 3 && r.height <= 3)
            {
                LOControlWrapper w = findControl(r.getLocation());
                if (w != null)
                    w.setSelected(!extend || !w.isSelected());
            }
        }
        updateSelection();
        repaint();
    }

    public boolean hasSelection()
    {
        return getSelectedControls().size() > 0;
    }

    /** The selected wrappers, bottom first. */
    public Vector getSelectedControls()
    {
        Vector selected = new Vector();
        for (Object o : allWrappers())
        {
            if (((LOControlWrapper)o).isSelected())
                selected.addElement(o);
        }
        return selected;
    }

    /** Shows the selection in the layout registry and tells the editor that it changed. */
    public void updateSelection()
    {
        Vector selected = getSelectedControls();
        Object[] beans = new Object[selected.size()];
        for (int i = 0; i < beans.length; i++)
            beans[i] = ((LOControlWrapper)selected.elementAt(i)).getBean();
        ObjectRegistry registry = ObjectRegistry.getLayoutRegistry();
        fSettingSelection = true;
        if (beans.length > 0)
            registry.setSelected(beans, true);
        else
            registry.setSelected(registry.getSelectedObjects(), false);
        fSettingSelection = false;
        updateCommands();
        if (getNextTarget() != null)
            getNextTarget().doCommand(SELECTION_CHANGED);
    }

    private void updateCommands()
    {
        if (getCommandCenter() == null)
            return;
        int[] commands = { CUT, COPY, PASTE, CLEAR, DUPLICATE, DISCONNECT, MOVE_TO_FRONT, MOVE_TO_BACK,
                           MOVE_FORWARD, MOVE_BACKWARD };
        for (int command : commands)
        {
            if (getCommandCenter().hasCommand(command))
                getCommandCenter().updateCommand(command);
        }
    }

    public void updatePasteCmd()
    {
        if (getCommandCenter() != null && getCommandCenter().hasCommand(PASTE))
            getCommandCenter().updateCommand(PASTE);
    }

    /////////////
    // markers //
    /////////////

    /** The connection's ends marked with the connect tool: 0 the caller, 1 the callee. */
    public LOControlWrapper getMarkedWrapper(int index)
    {
        return fMarkers[index];
    }

    public void clearMarkers()
    {
        fMarkers[0] = null;
        fMarkers[1] = null;
    }

    ///////////////////////
    // change and undo   //
    ///////////////////////

    public void fireContentChangedEvent()
    {
        if (getNextTarget() != null)
            getNextTarget().doCommand(CONTENT_CHANGED);
    }

    public void fireUndoEvent(UndoableEdit edit)
    {
        if (fUndoManager != null)
            fUndoManager.addEdit(edit);
    }

    //////////////
    // commands //
    //////////////

    public boolean isCommandEnabled(int command)
    {
        switch (command)
        {
            case CUT:
            case COPY:
            case CLEAR:
            case DUPLICATE:
            case MOVE_TO_FRONT:
            case MOVE_TO_BACK:
            case MOVE_FORWARD:
            case MOVE_BACKWARD:
                return hasSelection();
            case PASTE:
                return LayoutClipboard.getClipboard().canPaste(this);
            case SELECT_ALL:
                return true;
            case DISCONNECT:
                for (Object o : getSelectedControls())
                {
                    if (((LOControlWrapper)o).getControlType() == com.mathworks.toolbox.matlab.guide.palette.LayoutType.GLUE)
                        return true;
                }
                return false;
            default:
                return super.isCommandEnabled(command);
        }
    }

    public void doCommand(int command)
    {
        switch (command)
        {
            case CUT:
                copySelection();
                deleteSelection();
                break;
            case COPY:
                copySelection();
                break;
            case PASTE:
                LayoutClipboard.getClipboard().paste(this);
                break;
            case CLEAR:
                deleteSelection();
                break;
            case DISCONNECT:
                for (Object o : getSelectedControls())
                {
                    if (((LOControlWrapper)o).getControlType() != com.mathworks.toolbox.matlab.guide.palette.LayoutType.GLUE)
                        ((LOControlWrapper)o).setSelected(false);
                }
                deleteSelection();
                break;
            case SELECT_ALL:
                selectAllObjects(true);
                break;
            case DUPLICATE:
            {
                byte[] bytes = selectionToBytes();
                if (bytes != null)
                    pasteByteArrayClipboard(bytes, DUPLICATE_OFFSET);
                break;
            }
            case MOVE_TO_FRONT:
                MoveToFront();
                break;
            case MOVE_TO_BACK:
                MoveToBack();
                break;
            case MOVE_FORWARD:
                MoveForward();
                break;
            case MOVE_BACKWARD:
                MoveBackward();
                break;
            default:
                super.doCommand(command);
        }
    }

    public void MoveForward()
    {
        reorder(1);
    }

    public void MoveBackward()
    {
        reorder(-1);
    }

    public void MoveToFront()
    {
        reorder(Integer.MAX_VALUE);
    }

    public void MoveToBack()
    {
        reorder(Integer.MIN_VALUE);
    }

    /** Moves each selected wrapper by steps within its layer; the extremes go to the front or back. */
    private void reorder(int steps)
    {
        Vector selected = getSelectedControls();
        if (steps == 1)
            Collections.reverse(selected);
        for (Object o : selected)
        {
            LOControlWrapper w = (LOControlWrapper)o;
            LOWrapperOwner owner = w.getParent() == null ? this : w.getParent();
            int at = owner.getIndexOfWrapper(w);
            if (at < 0)
                continue;
            long to = (long)at + steps;
            owner.removeWrapper(w, false);
            int size = w.getParent() == null && owner == this ? layerSize(w) : Integer.MAX_VALUE;
            int index = (int)Math.max(0, Math.min(to, Math.min(size, Integer.MAX_VALUE)));
            if (owner == this)
            {
                fWrapperOwner.addWrapper(w, Math.min(index, layerSize(w)), false);
                placeControl(w);
            }
            else
            {
                owner.addWrapper(w, steps < 0 ? index : -1, false);
            }
            // the registry (the tab order editor's list) takes the new order too
            ObjectRegistry registry = ObjectRegistry.getLayoutRegistry();
            if (registry.isRegistered(w.getBean()))
                registry.move(new Object[] { w.getBean() }, registry.getParent(w.getBean()), owner.getIndexOfWrapper(w));
            w.setSelected(true);
        }
        fireContentChangedEvent();
        repaint();
    }

    private int layerSize(LOControlWrapper w)
    {
        return fWrapperOwner.getLayer(LayoutWrapperOwner.getLayerIndexOfWrapper(w)).size();
    }

    private void deleteSelection()
    {
        Vector selected = getSelectedControls();
        if (selected.isEmpty())
            return;
        fireUndoEvent(new UndoDelete(this, selected));
        for (Object o : selected)
        {
            LOControlWrapper w = (LOControlWrapper)o;
            removeServices(w);
            unregister(w);
            if (w.getParent() != null)
                w.getParent().removeWrapper(w, true);
            else
                removeWrapper(w, true);
        }
        fireContentChangedEvent();
        updateSelection();
        repaint();
    }

    ////////////////////
    // copy and paste //
    ////////////////////

    private void copySelection()
    {
        if (fFigure != null)
            LayoutClipboard.getClipboard().copy(this, getSelectedControls().toArray());
        else
        {
            byte[] bytes = selectionToBytes();
            if (bytes != null)
                LayoutClipboard.getClipboard().copy(this, bytes);
        }
        updatePasteCmd();
    }

    /** The selected wrappers written as a layout layer, or null when none is selected. */
    private byte[] selectionToBytes()
    {
        Vector selected = getSelectedControls();
        if (selected.isEmpty())
            return null;
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            new LayoutFormat().writeWrappers(out, selected);
            out.close();
            return bytes.toByteArray();
        }
        catch (IOException e)
        {
            System.out.println(e);
            return null;
        }
    }

    /** Adds the wrappers written in the bytes, moved by offset pixels, and selects them. */
    public void pasteByteArrayClipboard(byte[] bytes, int offset)
    {
        try
        {
            ObjectInputStream in = new ObjectInputStreamLoader(new ByteArrayInputStream(bytes),
                                                               SimpleClassLoader.ourLoader);
            Vector added = new LayoutFormat().readWrappers(in, this, new Point(offset, offset));
            in.close();
            selectAll(false);
            for (Object o : added)
            {
                LOControlWrapper w = (LOControlWrapper)o;
                register(w);
                addServices(w);
                w.setSelected(true);
            }
            fireUndoEvent(new UndoAdd(this, added));
            fireContentChangedEvent();
            updateSelection();
            repaint();
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
    }

    /** The engine's answer to a duplicate of figure objects: they are selected. */
    public void duplicateComplete(Object result)
    {
        fireContentChangedEvent();
        updateSelection();
        repaint();
    }

    //////////////////////////////////
    // alignment and distribution   //
    //////////////////////////////////

    /**
     * Aligns and distributes the selected controls: an alignment of 1, 2 or 3 lines up their left
     * (top) edges, centres or right (bottom) edges on those of the first selected; a distribution of
     * 1 spaces their edges evenly between the outer two, 2 spaces their centres, 3 leaves equal gaps.
     * 0 leaves that direction as it is.
     */
    public void doAlignDist(int vAlignment, int vDist, int hAlignment, int hDist)
    {
        Vector selected = getSelectedControls();
        if (selected.size() < 2)
            return;
        align(selected, hAlignment, true);
        align(selected, vAlignment, false);
        distribute(selected, hDist, true);
        distribute(selected, vDist, false);
        fireContentChangedEvent();
        repaint();
    }

    private void align(Vector selected, int alignment, boolean horizontal)
    {
        if (alignment == 0)
            return;
        Rectangle first = ((LOControlWrapper)selected.elementAt(0)).getControl().getBounds();
        for (Object o : selected)
        {
            Component c = ((LOControlWrapper)o).getControl();
            Rectangle r = c.getBounds();
            int pos = horizontal ? edge(first.x, first.width, alignment) - edge(0, r.width, alignment)
                                 : edge(first.y, first.height, alignment) - edge(0, r.height, alignment);
            if (horizontal)
                c.setLocation(pos, r.y);
            else
                c.setLocation(r.x, pos);
        }
    }

    private static int edge(int start, int size, int alignment)
    {
        return alignment == 1 ? start : alignment == 2 ? start + size / 2 : start + size;
    }

    private void distribute(Vector selected, int distribution, boolean horizontal)
    {
        if (distribution == 0 || selected.size() < 3)
            return;
        Vector<Component> sorted = new Vector<Component>();
        for (Object o : selected)
            sorted.add(((LOControlWrapper)o).getControl());
        sorted.sort((a, b) -> horizontal ? a.getX() - b.getX() : a.getY() - b.getY());
        int n = sorted.size();
        Component firstC = sorted.firstElement();
        Component lastC = sorted.lastElement();
        if (distribution == 3)
        {
            int total = 0;
            for (Component c : sorted)
                total += horizontal ? c.getWidth() : c.getHeight();
            int span = horizontal ? lastC.getX() + lastC.getWidth() - firstC.getX()
                                  : lastC.getY() + lastC.getHeight() - firstC.getY();
            double gap = (double)(span - total) / (n - 1);
            double pos = horizontal ? firstC.getX() : firstC.getY();
            for (Component c : sorted)
            {
                move(c, (int)Math.round(pos), horizontal);
                pos += (horizontal ? c.getWidth() : c.getHeight()) + gap;
            }
            return;
        }
        int a = edge(horizontal ? firstC.getX() : firstC.getY(), horizontal ? firstC.getWidth() : firstC.getHeight(),
                     distribution);
        int b = edge(horizontal ? lastC.getX() : lastC.getY(), horizontal ? lastC.getWidth() : lastC.getHeight(),
                     distribution);
        for (int i = 0; i < n; i++)
        {
            Component c = sorted.elementAt(i);
            int target = a + (int)Math.round((double)(b - a) * i / (n - 1));
            move(c, target - edge(0, horizontal ? c.getWidth() : c.getHeight(), distribution), horizontal);
        }
    }

    private static void move(Component c, int pos, boolean horizontal)
    {
        if (horizontal)
            c.setLocation(pos, c.getY());
        else
            c.setLocation(c.getX(), pos);
    }

    ///////////
    // mouse //
    ///////////

    /** Hands the press, drags and release to the drag that the press starts. */
    private class MouseHandler extends MouseAdapter
    {
        public void mousePressed(MouseEvent e)
        {
            requestFocus();
            if (e.isPopupTrigger())
            {
                showPopup(e);
                return;
            }
            fDragTracker = trackerFor(e);
            if (fDragTracker != null)
                fDragTracker.mousePressed(e);
        }

        public void mouseDragged(MouseEvent e)
        {
            if (fDragTracker != null)
                fDragTracker.mouseDragged(e);
        }

        public void mouseReleased(MouseEvent e)
        {
            if (e.isPopupTrigger())
            {
                showPopup(e);
                return;
            }
            DragTracker tracker = fDragTracker;
            fDragTracker = null;
            if (tracker != null)
                tracker.mouseReleased(e);
        }

        public void mouseMoved(MouseEvent e)
        {
            if (fHRuler != null)
                fHRuler.doMouseTrackMouseMoved(e.getPoint());
            if (fVRuler != null)
                fVRuler.doMouseTrackMouseMoved(e.getPoint());
        }
    }

    private void showPopup(MouseEvent e)
    {
        LOControlWrapper w = findControl(e.getPoint());
        if (w != null && !w.isSelected())
        {
            selectAll(false);
            w.setSelected(true);
            updateSelection();
            repaint();
        }
        MWMenu popup = w != null ? fObjectPopup : fWindowPopup;
        if (popup != null)
            popup.show(this, e.getX(), e.getY());
    }

    private DragTracker trackerFor(MouseEvent e)
    {
        int tool = fPalette == null ? ToolPalette.SELECT_TOOL : fPalette.getSelectedButtonIndex();
        if (tool == CONNECT_TOOL)
            return new ConnectDrag();
        if (tool != ToolPalette.SELECT_TOOL)
            return new AddDrag(this, tool);
        Point p = e.getPoint();
        for (Object o : getSelectedControls())
        {
            LOControlWrapper w = (LOControlWrapper)o;
            Point local = new Point(p);
            Point base = w.getBaseLocation();
            Point loc = w.getControl().getLocation();
            local.translate(loc.x - base.x, loc.y - base.y);
            int handle = w.findResizeHandle(local);
            if (handle != 0)
                return new ResizeDrag(w, handle);
        }
        LOControlWrapper hit = findControl(p);
        if (hit == null)
            return new SelectDrag(this);
        if (e.isShiftDown() || com.mathworks.toolbox.matlab.guide.utils.LayoutUtils.isCommandDown(e))
        {
            hit.setSelected(!hit.isSelected());
            updateSelection();
            repaint();
            return null;
        }
        if (!hit.isSelected())
        {
            selectAll(false);
            hit.setSelected(true);
            updateSelection();
            repaint();
        }
        return new MoveDrag();
    }

    /** Moves the selected controls by the drag's distance, snapped to the grid. */
    private class MoveDrag extends DragTracker
    {
        private Point fStart;
        private Point fLast;

        MoveDrag()
        {
            super(LayoutArea.this);
        }

        public void mousePressed(MouseEvent e)
        {
            fStart = e.getPoint();
            fLast = fStart;
        }

        public void mouseDragged(MouseEvent e)
        {
            fLast = e.getPoint();
        }

        public void mouseReleased(MouseEvent e)
        {
            Point end = e.getPoint();
            int dx = end.x - fStart.x;
            int dy = end.y - fStart.y;
            if (dx == 0 && dy == 0)
                return;
            Vector selected = getSelectedControls();
            for (Object o : selected)
            {
                LOControlWrapper w = (LOControlWrapper)o;
                Rectangle r = w.getControl().getBounds();
                r.translate(dx, dy);
                getSnapRect(r);
                w.getControl().setLocation(r.x, r.y);
            }
            fireContentChangedEvent();
            updateSelection();
            repaint();
        }
    }

    /** Resizes one control by dragging the corner handle that the press hit. */
    private class ResizeDrag extends DragTracker
    {
        private final LOControlWrapper fWrapper;
        private final int fHandle;

        ResizeDrag(LOControlWrapper wrapper, int handle)
        {
            super(LayoutArea.this);
            fWrapper = wrapper;
            fHandle = handle;
        }

        public void mouseReleased(MouseEvent e)
        {
            Point p = e.getPoint();
            constrainBounds(p);
            if (fGrid != null)
                p = fGrid.snap(p);
            Component c = fWrapper.getControl();
            Point base = fWrapper.getBaseLocation();
            int left = base.x;
            int top = base.y;
            int right = base.x + c.getWidth();
            int bottom = base.y + c.getHeight();
            if (fHandle == LOControlWrapper.BR_HANDLE || fHandle == LOControlWrapper.TR_HANDLE)
                right = Math.max(left + 4, p.x);
            else
                left = Math.min(right - 4, p.x);
            if (fHandle == LOControlWrapper.BR_HANDLE || fHandle == LOControlWrapper.BL_HANDLE)
                bottom = Math.max(top + 4, p.y);
            else
                top = Math.min(bottom - 4, p.y);
            Point loc = c.getLocation();
            c.setBounds(loc.x + left - base.x, loc.y + top - base.y, right - left, bottom - top);
            if (fWrapper.getNeedsLayout())
                forceLayout((Container)c);
            fireContentChangedEvent();
            updateSelection();
            repaint();
        }
    }

    /** Marks the control under the press as the caller and the one under the release as the callee. */
    private class ConnectDrag extends DragTracker
    {
        ConnectDrag()
        {
            super(LayoutArea.this);
        }

        public void mousePressed(MouseEvent e)
        {
            fMarkers[0] = findControl(e.getPoint());
        }

        public void mouseReleased(MouseEvent e)
        {
            fMarkers[1] = findControl(e.getPoint());
            if (fMarkers[0] != null && fMarkers[1] != null && fMarkers[0] != fMarkers[1] && getNextTarget() != null)
                getNextTarget().doCommand(MAKE_CONNECTION);
            else
                clearMarkers();
            if (fPalette != null)
                fPalette.resetToSelectTool();
        }
    }
}
