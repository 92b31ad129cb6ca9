package com.mathworks.jmi;

import com.mathworks.hg.Uicontextmenu;
import com.mathworks.hg.Uicontrol;
import com.mathworks.hg.Uimenu;
import com.mathworks.hg.types.HGRectangle;
import com.mathworks.jmi.bean.TreeObject;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.toolbox.matlab.guide.menueditor.MenuEditor;
import com.mathworks.toolbox.matlab.guide.menueditor.MenuNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * Part of the engine stand-in (see NativeMatlab): the engine's layoutfunc as GUIDE's figure layout
 * editor calls it (LayoutLooper). It is no engine: requestFigure makes a new figure (Figure, handle
 * 1, 2, ... in the order asked, Tag figure1, ..., the default 560 by 420 pixels) and answers it as the
 * editor reads it (handle, object, properties, callback names, position, layout options);
 * requestGObjects makes, for each control the editor sends (its type, style, style name, label and
 * bounds in the layout), a new object under the parent sent: a uicontrol with that Style, String,
 * Position (from the parent's bottom) and a Tag of its style name and the next number among the
 * parent's children (pushbutton1, edit1, ...), and answers their handles and objects. The figure's
 * handle comes as the engine hands numbers, a double array.
 *
 * It answers the engine's menueditfunc as GUIDE's menu editor calls it (MenuEditorLooper) for a figure
 * made here: the figure's menus and context menus as the editor's MenuNode trees (getMenuStructure),
 * a new menu, menu item or context menu under the one picked (doNewMenu, doNewContextMenu: a Uimenu
 * or Uicontextmenu with a new handle, the label the editor sends and a tag made of it, Untitled 1
 * and Untitled_1), the properties that the editor's fields set and read (doSetProperty, updateTag,
 * doGetProperty), the four moves (doMoveUp, doMoveDown, doMoveForward, doMoveBackward) and the
 * engine's delete of a menu. The menus stay with the figure for the editor's next opening.
 */
public class NativeGuide {

    private static int sFigures;
    private static int sObjects;

    /** The figures made here, and their menus, by handle. */
    private static final Map<Double, Figure> sFigureMenus = new HashMap<Double, Figure>();
    private static final Map<Double, Menu> sMenus = new HashMap<Double, Menu>();

    /** The properties of a menu that the editor reads, in the order it shows them. */
    private static final String[] MENU_PROPERTIES = { "Label", "Tag", "Callback", "Separator", "Checked", "Enable", "Accelerator" };

    /** A figure's menu bar and context menus, and how many menus the editor has made for it. */
    private static final class Figure {
        Menu menuBar;
        Menu contextMenus;
        int untitled;
    }

    /** A menu or context menu (or a figure's menu bar or context menus): its handle, object, place and children. */
    private static final class Menu {
        final double handle;
        final UDDObject object;
        final Figure figure;
        Menu parent;
        final List<Menu> children = new ArrayList<Menu>();

        Menu(double handle, UDDObject object, Figure figure) {
            this.handle = handle;
            this.object = object;
            this.figure = figure;
        }
    }

    private NativeGuide() {
    }

    /** The answer to layoutfunc(args) or menueditfunc(args), or null for any other call (or one with no outputs). */
    static synchronized Object answer(String command, Object[] args) {
        if ("menueditfunc".equals(command) && args != null && args.length > 0) {
            return menuEdit(args);
        }
        if ("delete".equals(command) && args != null && args.length == 1 && args[0] instanceof Double
                && sMenus.containsKey(args[0])) {
            remove(sMenus.get(args[0]));
            return null;
        }
        if (!"layoutfunc".equals(command) || args == null || args.length == 0) {
            return null;
        }
        if ("requestFigure".equals(args[0])) {
            int number = ++sFigures;
            Map<String, Object> properties = new LinkedHashMap<String, Object>();
            properties.put("Type", "figure");
            properties.put("Tag", "figure" + number);
            properties.put("Position", new HGRectangle(0, 0, 560, 420));
            UDDObject object = new com.mathworks.hg.Figure(properties);
            Figure figure = new Figure();
            figure.menuBar = new Menu(number, object, figure);
            figure.contextMenus = new Menu(number, object, figure);
            sFigureMenus.put((double) number, figure);
            return new Object[] { new double[] { number }, object, new Object[0], new Object[0],
                                  new String[0], new double[] { 0, 0, 560, 420 }, new Object[0], new Object[0] };
        }
        if ("requestGObjects".equals(args[0])) {
            Object[] parents = (Object[]) args[1];
            Object[] controls = (Object[]) args[2];
            Object[] handles = new Object[controls.length];
            Object[] objects = new Object[controls.length];
            for (int i = 0; i < controls.length; i++) {
                Object[] control = (Object[]) controls[i];
                UDDObject parent = (UDDObject) parents[i];
                double[] bounds = (double[]) control[4];
                Object position = parent.getPropertyValue("Position");
                double height = position instanceof HGRectangle ? ((HGRectangle) position).getHeight() : 0;
                Map<String, Object> properties = new LinkedHashMap<String, Object>();
                properties.put("Type", control[0]);
                properties.put("Style", control[1]);
                properties.put("String", control[3]);
                properties.put("Tag", control[2] + String.valueOf(count(parent, control[1]) + 1));
                properties.put("Position", new HGRectangle(bounds[0], height - bounds[1] - bounds[3], bounds[2], bounds[3]));
                UDDObject object = "uicontrol".equals(control[0]) ? new Uicontrol(properties) : new UDDObject(properties);
                parent.connect(object);
                handles[i] = 1000.5 + sObjects++;
                objects[i] = object;
            }
            return new Object[] { handles, objects };
        }
        return null;
    }

    /** The answer to menueditfunc(args), or null for a request with no outputs. */
    private static Object menuEdit(Object[] args) {
        String request = (String) args[0];
        if ("getMenuStructure".equals(request)) {
            Figure figure = sFigureMenus.get(args[1]);
            MenuEditor editor = (MenuEditor) args[2];
            return new Object[] { figure.menuBar.object, node(figure.menuBar, editor), node(figure.contextMenus, editor),
                                  String.valueOf(figure.untitled) };
        }
        if ("doNewMenu".equals(request) || "doNewContextMenu".equals(request)) {
            boolean context = "doNewContextMenu".equals(request);
            Menu parent = sMenus.get(args[1]);
            if (parent == null) {
                Figure figure = sFigureMenus.get(args[1]);
                parent = context ? figure.contextMenus : figure.menuBar;
            }
            String label = (String) args[2];
            Map<String, Object> properties = new LinkedHashMap<String, Object>();
            properties.put("Type", context ? "uicontextmenu" : "uimenu");
            if (!context) {
                properties.put("Label", label);
            }
            properties.put("Tag", label.replaceAll("\\W", "_"));
            properties.put("Callback", "");
            if (!context) {
                properties.put("Separator", "off");
                properties.put("Checked", "off");
                properties.put("Enable", "on");
                properties.put("Accelerator", "");
            }
            Menu menu = new Menu(1000.5 + sObjects++,
                                 context ? new Uicontextmenu(properties) : new Uimenu(properties), parent.figure);
            menu.parent = parent;
            parent.children.add(menu);
            sMenus.put(menu.handle, menu);
            parent.figure.untitled++;
            MenuNode node = new MenuNode(context ? MenuNode.UICONTEXTMENU : MenuNode.UIMENU, menu.handle, menu.object,
                                         (MenuEditor) args[3]);
            return new Object[] { node, menu.object, parent.object };
        }
        if ("doSetProperty".equals(request)) {
            sMenus.get(args[1]).object.setPropertyValue((String) args[2], args[3]);
            return null;
        }
        if ("updateTag".equals(request)) {
            for (Object handle : (Object[]) args[1]) {
                sMenus.get(handle).object.setPropertyValue("Tag", args[2]);
            }
            return null;
        }
        if ("doGetProperty".equals(request)) {
            UDDObject object = sMenus.get(args[1]).object;
            List<String> names = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();
            for (String name : MENU_PROPERTIES) {
                if (object.getPropertyValue(name) != null) {
                    names.add(name);
                    values.add(object.getPropertyValue(name));
                }
            }
            return new Object[] { names.toArray(new String[0]), values.toArray() };
        }
        if (!request.startsWith("doMove")) {
            return null;
        }
        // The moves: args[2] is the menu moved (args[1] the figure).
        Menu menu = sMenus.get(args[2]);
        List<Menu> siblings = menu.parent.children;
        int pos = siblings.indexOf(menu);
        if ("doMoveForward".equals(request)) {
            Menu parent = siblings.get(pos - 1);
            move(menu, parent, parent.children.size());
        } else if ("doMoveBackward".equals(request)) {
            Menu parent = menu.parent.parent;
            move(menu, parent, parent.children.indexOf(menu.parent) + 1);
        } else {
            int step = "doMoveUp".equals(request) ? -1 : 1;
            if (pos + step >= 0 && pos + step < siblings.size()) {
                siblings.set(pos, siblings.get(pos + step));
                siblings.set(pos + step, menu);
            } else {
                // Past the edge of its group: last child of the parent's previous sibling (up) or
                // first child of its next sibling (down).
                List<Menu> parents = menu.parent.parent.children;
                Menu parent = parents.get(parents.indexOf(menu.parent) + step);
                move(menu, parent, step < 0 ? parent.children.size() : 0);
            }
        }
        return new double[] { menu.handle };
    }

    /** The editor's node of the menu, with the nodes of its children: the root for a figure's menu bar or context menus. */
    private static MenuNode node(Menu menu, MenuEditor editor) {
        MenuNode node;
        if (menu.parent == null) {
            node = new MenuNode();
        } else {
            int type = "uicontextmenu".equals(menu.object.getPropertyValue("Type")) ? MenuNode.UICONTEXTMENU : MenuNode.UIMENU;
            node = new MenuNode(type, menu.handle, menu.object, editor);
        }
        for (Menu child : menu.children) {
            node.addChild(node(child, editor));
        }
        return node;
    }

    /** Takes the menu from its parent and puts it under the new parent at that place. */
    private static void move(Menu menu, Menu parent, int index) {
        menu.parent.children.remove(menu);
        parent.children.add(index, menu);
        menu.parent = parent;
    }

    /** Deletes the menu and the menus under it. */
    private static void remove(Menu menu) {
        menu.parent.children.remove(menu);
        for (Menu child : new ArrayList<Menu>(menu.children)) {
            remove(child);
        }
        sMenus.remove(menu.handle);
    }

    /** The number of the parent's children of that style. */
    private static int count(UDDObject parent, Object style) {
        int n = 0;
        for (TreeObject child = parent.firstDown(); child != null; child = child.right()) {
            if (style.equals(((UDDObject) child).getPropertyValue("Style"))) {
                n++;
            }
        }
        return n;
    }
}
