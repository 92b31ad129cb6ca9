package host;

import com.mathworks.hg.peer.AbstractUicontrolPeer;
import com.mathworks.hg.peer.CheckboxPeer;
import com.mathworks.hg.peer.ComboboxPeer;
import com.mathworks.hg.peer.EditTextPeer;
import com.mathworks.hg.peer.FigurePeer;
import com.mathworks.hg.peer.ListboxPeer;
import com.mathworks.hg.peer.PushButtonPeer;
import com.mathworks.hg.peer.RadioButtonPeer;
import com.mathworks.hg.peer.ToggleButtonPeer;
import com.mathworks.hg.peer.ToolPushButtonPeer;
import com.mathworks.hg.peer.ToolbarPeer;
import com.mathworks.hg.peer.UnitPos;
import com.mathworks.hg.peer.ui.UIPanelPeer;
import com.mathworks.hg.types.HGRectangle;
import com.mathworks.jmi.Matlab;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/*
 * Stand-in for the host engine's graphics layer (its figure and uicontrol objects), which is in no
 * part. It holds each object's properties as the Java side reads and sets them, makes the peers
 * through the same calls the host makes (the host's native code reaches the peers' package-private
 * methods by name, and so does this stand-in), and renders nothing: the figure's drawing is the
 * native graphics library's (stubs/src/main/c/nativehg.c). A uicontrol's or tool's Callback is
 * evaluated by the engine when the user acts on it.
 *
 * Properties: figure Name, WindowStyle (normal, modal, docked), Visible; uicontrol Style
 * (pushbutton, togglebutton, radiobutton, checkbox, edit, popupmenu, listbox), String, Position
 * ([left bottom width height] in pixels from the figure's lower-left corner, from 1), Value, Max,
 * Min, Enable, Callback; uipanel Title, BorderType (none, etchedin, etchedout, beveledin,
 * beveledout, line), BorderWidth, Position; uipushtool TooltipString, CData (rows of ARGB pixels), ClickedCallback;
 * line LineWidth, LineStyle, Color ([r g b]), MarkerSize, Marker, MarkerFaceColor, MarkerEdgeColor, set through its bean (bean(h)), XData and YData
 * (double[]; XData 1..n by default), DisplayName. Each object has a handle number (find(number)).
 */
public final class Graphics {

    /** A graphics object: its peer, its properties and its handle number (a figure's is 1, 2, ...). */
    public static final class Handle {
        public final Object peer;
        public final Map<String, Object> properties = new LinkedHashMap<String, Object>();
        public final Handle parent;
        public final double number;

        Handle(Object peer, Handle parent) {
            this.peer = peer;
            this.parent = parent;
            synchronized (HANDLES) {
                number = parent == null ? ++sFigures : 1000.5 + sObjects++;
                HANDLES.add(this);
            }
        }

        public Object get(String name) {
            return properties.get(name);
        }
    }

    private static final List<Handle> HANDLES = new ArrayList<Handle>();
    private static int sFigures;
    private static int sObjects;

    private Graphics() {
    }

    /** The object of the handle number, or null. */
    public static Handle find(double number) {
        synchronized (HANDLES) {
            for (Handle h : HANDLES)
                if (h.number == number)
                    return h;
        }
        return null;
    }

    /** The lines of the figure, in the order they were made. */
    public static List<Handle> lines(Handle figure) {
        List<Handle> lines = new ArrayList<Handle>();
        synchronized (HANDLES) {
            for (Handle h : HANDLES)
                if (h.parent == figure && h.properties.containsKey("YData"))
                    lines.add(h);
        }
        return lines;
    }

    static Object call(Object target, String name, Class<?>[] types, Object... args) {
        try {
            Method m = findMethod(target.getClass(), name, types);
            m.setAccessible(true);
            return m.invoke(target, args);
        } catch (Exception e) {
            throw new IllegalStateException(name, e);
        }
    }

    private static Method findMethod(Class<?> c, String name, Class<?>[] types) throws NoSuchMethodException {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                return k.getDeclaredMethod(name, types);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static void pairs(Handle h, Object[] nameValues) {
        for (int i = 0; i + 1 < nameValues.length; i += 2)
            set(h, (String) nameValues[i], nameValues[i + 1]);
    }

    /** figure('Name', ..., 'WindowStyle', ...): a new figure, shown. */
    public static Handle figure(Object... nameValues) {
        FigurePeer peer = new FigurePeer(0);
        Handle h = new Handle(peer, null);
        // The engine gives a new figure its default WindowStyle and Position (560 by 420 pixels).
        set(h, "WindowStyle", "normal");
        call(peer, "setWindowRect", new Class<?>[] { int.class, int.class, int.class, int.class }, 100, 100, 560, 420);
        h.properties.put("Visible", "on");
        pairs(h, nameValues);
        call(peer, "showFigure", new Class<?>[0]);
        // The host draws into the figure once it is on the screen, and places its children then.
        for (int i = 0; i < 100 && containerSize(peer).height == 0; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        return h;
    }

    /** uicontrol(fig, 'Style', ..., ...): a new control in the figure. */
    public static Handle uicontrol(Handle figure, Object... nameValues) {
        String style = "pushbutton";
        for (int i = 0; i + 1 < nameValues.length; i += 2)
            if ("Style".equals(nameValues[i]))
                style = (String) nameValues[i + 1];
        final AbstractUicontrolPeer peer = newControl(style);
        final Handle h = new Handle(peer, figure);
        h.properties.put("Style", style);
        h.properties.put("Max", 1.0);
        h.properties.put("Min", 0.0);
        h.properties.put("Value", 0.0);
        peer.addUicontrolListener(e -> {
            h.properties.put("Value", valueOf(peer.getValue()));
            if (peer instanceof EditTextPeer)
                h.properties.put("String", ((EditTextPeer) peer).getText());
            Object callback = h.properties.get("Callback");
            if (callback != null)
                new Matlab().evalConsoleOutput((String) callback);
        });
        pairs(h, nameValues);
        peer.addToFigure((FigurePeer) figure.peer);
        return h;
    }

    private static Double valueOf(double[] value) {
        return value == null || value.length == 0 ? 0.0 : value[0];
    }

    private static AbstractUicontrolPeer newControl(String style) {
        switch (style) {
        case "pushbutton": return new PushButtonPeer();
        case "togglebutton": return new ToggleButtonPeer();
        case "radiobutton": return new RadioButtonPeer();
        case "checkbox": return new CheckboxPeer();
        case "edit": return new EditTextPeer();
        case "popupmenu": return new ComboboxPeer();
        case "listbox": return new ListboxPeer();
        default: throw new IllegalArgumentException("Unknown uicontrol style: " + style);
        }
    }

    /** uipanel(fig, 'Title', ..., 'BorderType', ..., 'Position', ...): a new panel in the figure. */
    public static Handle uipanel(Handle figure, Object... nameValues) {
        UIPanelPeer peer = new UIPanelPeer();
        Handle h = new Handle(peer, figure);
        peer.addComponent((FigurePeer) figure.peer, 0);
        // The panel's border state is made once it is in the figure, on the event thread.
        try {
            SwingUtilities.invokeAndWait(() -> { });
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        set(h, "BorderType", "etchedin");
        set(h, "BorderWidth", 1);
        pairs(h, nameValues);
        return h;
    }

    private static final java.util.List<String> BORDER_TYPES =
            java.util.Arrays.asList("none", "etchedin", "etchedout", "beveledin", "beveledout", "line");

    /** uitoolbar(fig): a tool bar of the figure. */
    public static Handle uitoolbar(Handle figure) {
        ToolbarPeer peer = new ToolbarPeer();
        peer.addToolbar((FigurePeer) figure.peer);
        return new Handle(peer, figure);
    }

    /** uipushtool(toolbar, ...): a push tool on the tool bar. */
    public static Handle uipushtool(Handle toolbar, Object... nameValues) {
        ToolPushButtonPeer peer = new ToolPushButtonPeer();
        final Handle h = new Handle(peer, toolbar);
        peer.addToolbuttonListener(e -> {
            Object callback = h.properties.get("ClickedCallback");
            if (callback != null)
                new Matlab().evalConsoleOutput((String) callback);
        });
        peer.addToolbutton((ToolbarPeer) toolbar.peer);
        pairs(h, nameValues);
        peer.setVisible(true);
        // the host's call that attaches the click listener: a click now reaches the listener above
        peer.startFireCallback();
        return h;
    }

    /**
     * line(parent, ...): a line of the figure (drawn by the native library, so no peer), with the
     * host's defaults for the properties the plot tools edit.
     */
    public static Handle line(Handle parent, Object... nameValues) {
        Handle h = new Handle(null, parent);
        h.properties.put("LineWidth", 0.5);
        h.properties.put("LineStyle", "-");
        h.properties.put("Color", new double[] { 0, 0, 1 });
        h.properties.put("MarkerSize", 6.0);
        h.properties.put("Marker", "none");
        h.properties.put("MarkerFaceColor", "none");
        h.properties.put("MarkerEdgeColor", "auto");
        h.properties.put("YData", new double[0]);
        pairs(h, nameValues);
        if (!h.properties.containsKey("XData")) {
            double[] x = new double[((double[]) h.properties.get("YData")).length];
            for (int i = 0; i < x.length; i++)
                x[i] = i + 1;
            h.properties.put("XData", x);
        }
        return h;
    }

    /**
     * The Java bean the host hands the plot tools for a graphics object (handle(h) in the engine):
     * for a line, a lineBeanAdapter, which reads and sets the line's properties.
     */
    public static Object bean(Handle h) {
        try {
            // The host's bean classes are in no package, so they are reached by name.
            return Class.forName("lineBeanAdapter").getConstructor(Handle.class).newInstance(h);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** set(h, name, value): stores the property and hands it to the peer. */
    public static void set(Handle h, String name, Object value) {
        h.properties.put(name, value);
        Object peer = h.peer;
        if (peer instanceof FigurePeer) {
            if (name.equals("Name"))
                call(peer, "setTitle", new Class<?>[] { String.class }, value);
            else if (name.equals("WindowStyle"))
                call(peer, "setWindowStyle", new Class<?>[] { int.class },
                        "docked".equals(value) ? 2 : "modal".equals(value) ? 1 : 0);
            else if (name.equals("Visible"))
                call(peer, "on".equals(value) ? "showFigure" : "hideFigure", new Class<?>[0]);
        } else if (peer instanceof AbstractUicontrolPeer) {
            AbstractUicontrolPeer control = (AbstractUicontrolPeer) peer;
            if (name.equals("String"))
                control.setString(value instanceof String[] ? (String[]) value : ((String) value).split("\\|"));
            else if (name.equals("Position"))
                setPosition(h, control, (double[]) value);
            else if (name.equals("Value"))
                control.setValue(new double[] { ((Number) value).doubleValue() },
                        ((Number) h.properties.get("Max")).doubleValue(), ((Number) h.properties.get("Min")).doubleValue());
            else if (name.equals("Enable"))
                control.setEnable("on".equals(value) ? 1 : "inactive".equals(value) ? 2 : 0);
        } else if (peer instanceof UIPanelPeer) {
            if (name.equals("Title"))
                call(peer, "setTitle", new Class<?>[] { String[].class }, (Object) new String[] { (String) value });
            else if (name.equals("BorderType"))
                call(peer, "setBorderType", new Class<?>[] { int.class }, BORDER_TYPES.indexOf(value));
            else if (name.equals("BorderWidth"))
                call(peer, "setBorderWidth", new Class<?>[] { int.class }, ((Number) value).intValue());
            else if (name.equals("Position")) {
                Rectangle r = pixelBounds(h, (double[]) value);
                ((UIPanelPeer) peer).setPosition(r.x, r.y + r.height, r.width, r.height);
            }
        } else if (peer instanceof ToolPushButtonPeer) {
            if (name.equals("TooltipString"))
                ((ToolPushButtonPeer) peer).setTooltipString((String) value);
            else if (name.equals("CData")) {
                // rows of ARGB pixels
                int[][] rows = (int[][]) value;
                int[] argb = new int[rows.length * rows[0].length];
                for (int y = 0; y < rows.length; y++)
                    System.arraycopy(rows[y], 0, argb, y * rows[0].length, rows[0].length);
                ((ToolPushButtonPeer) peer).setCData(argb, rows[0].length, rows.length);
            }
        }
    }

    public static Object get(Handle h, String name) {
        if (name.equals("Value") && h.peer instanceof AbstractUicontrolPeer)
            h.properties.put("Value", valueOf(((AbstractUicontrolPeer) h.peer).getValue()));
        return h.properties.get(name);
    }

    private static Dimension containerSize(final FigurePeer figure) {
        final Dimension size = new Dimension();
        try {
            SwingUtilities.invokeAndWait(() -> {
                if (figure.getFigurePanelContainer() != null)
                    size.setSize(figure.getFigurePanelContainer().getSize());
            });
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return size;
    }

    /** The control's pixel position, turned into the peer's: left, lower edge from the top. */
    private static void setPosition(Handle h, AbstractUicontrolPeer control, double[] p) {
        Rectangle r = pixelBounds(h, p);
        control.setPosition(r.x, r.y + r.height, r.width, r.height);
    }

    private static Rectangle pixelBounds(Handle h, double[] p) {
        Dimension size = containerSize((FigurePeer) h.parent.peer);
        return UnitPos.pixelPositionToBounds(new HGRectangle(p[0], p[1], p[2], p[3]), size);
    }
}
