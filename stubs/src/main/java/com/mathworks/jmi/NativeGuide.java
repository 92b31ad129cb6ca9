package com.mathworks.jmi;

import com.mathworks.hg.Uicontrol;
import com.mathworks.hg.types.HGRectangle;
import com.mathworks.jmi.bean.TreeObject;
import com.mathworks.jmi.bean.UDDObject;

import java.util.LinkedHashMap;
import java.util.Map;

/*
 * Part of the engine stand-in (see NativeMatlab): the engine's layoutfunc as GUIDE's figure layout
 * editor calls it (LayoutLooper). It is no engine: requestFigure makes a new figure object (handle
 * 1, 2, ... in the order asked, Tag figure1, ..., the default 560 by 420 pixels) and answers it as the
 * editor reads it (handle, object, properties, callback names, position, layout options);
 * requestGObjects makes, for each control the editor sends (its type, style, style name, label and
 * bounds in the layout), a new object under the parent sent: a uicontrol with that Style, String,
 * Position (from the parent's bottom) and a Tag of its style name and the next number among the
 * parent's children (pushbutton1, edit1, ...), and answers their handles and objects.
 */
public class NativeGuide {

    private static int sFigures;
    private static int sObjects;

    private NativeGuide() {
    }

    /** The answer to layoutfunc(args), or null for any other call. */
    static synchronized Object answer(String command, Object[] args) {
        if (!"layoutfunc".equals(command) || args == null || args.length == 0) {
            return null;
        }
        if ("requestFigure".equals(args[0])) {
            int number = ++sFigures;
            Map<String, Object> properties = new LinkedHashMap<String, Object>();
            properties.put("Type", "figure");
            properties.put("Tag", "figure" + number);
            properties.put("Position", new HGRectangle(0, 0, 560, 420));
            return new Object[] { (double) number, new UDDObject(properties), new Object[0], new Object[0],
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
