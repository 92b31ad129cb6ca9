import com.mathworks.hg.types.HGColor;
import com.mathworks.hg.types.HGMeshColor;
import com.mathworks.jmi.bean.UDDObject;

import host.Graphics;

/*
 * Stand-in for the Java bean the host engine generates for a graphics line (one bean class per
 * graphics type, named <type>BeanAdapter; the plot tools take the type from that name). Its
 * properties are the line's in host.Graphics: reading gives the line's value, setting stores it
 * there and tells the object's PropertyPostSet listeners. LineStyle is the index of the line
 * style (0 solid, 1 dashed, 2 dotted, 3 dash-dot, 4 none), as the property editor's list has it;
 * Marker the index of the marker in MARKERS; MarkerFaceColor and MarkerEdgeColor a colour or the
 * named style none (0) or auto (4).
 */
public class lineBeanAdapter extends UDDObject {
    private static final String[] STYLES = { "-", "--", ":", "-.", "none" };
    private static final String[] MARKERS = { "+", "o", "*", ".", "x", "square", "diamond", "v", "^", ">", "<",
            "pentagram", "hexagram", "none" };
    private final Graphics.Handle fLine;

    public lineBeanAdapter(Graphics.Handle line) {
        fLine = line;
        for (String name : new String[] { "LineWidth", "LineStyle", "Color", "MarkerSize", "Marker", "MarkerFaceColor",
                "MarkerEdgeColor" })
            super.setPropertyValue(name, line.get(name));
    }

    private void set(String name, Object value) {
        Graphics.set(fLine, name, value);
        super.setPropertyValue(name, value);
    }

    public double getLineWidth() {
        return ((Number) fLine.get("LineWidth")).doubleValue();
    }

    public void setLineWidth(double width) {
        set("LineWidth", width);
    }

    public double getMarkerSize() {
        return ((Number) fLine.get("MarkerSize")).doubleValue();
    }

    public void setMarkerSize(double size) {
        set("MarkerSize", size);
    }

    public int getLineStyle() {
        return java.util.Arrays.asList(STYLES).indexOf(fLine.get("LineStyle"));
    }

    public void setLineStyle(int style) {
        set("LineStyle", STYLES[style]);
    }

    public HGColor getColor() {
        double[] rgb = (double[]) fLine.get("Color");
        return new HGColor(rgb[0], rgb[1], rgb[2]);
    }

    public void setColor(HGColor color) {
        set("Color", new double[] { color.getRed(), color.getGreen(), color.getBlue() });
    }

    public int getMarker() {
        return java.util.Arrays.asList(MARKERS).indexOf(fLine.get("Marker"));
    }

    public void setMarker(int marker) {
        set("Marker", MARKERS[marker]);
    }

    public HGMeshColor getMarkerFaceColor() {
        return meshColor(fLine.get("MarkerFaceColor"));
    }

    public void setMarkerFaceColor(HGMeshColor color) {
        set("MarkerFaceColor", engineColor(color));
    }

    public HGMeshColor getMarkerEdgeColor() {
        return meshColor(fLine.get("MarkerEdgeColor"));
    }

    public void setMarkerEdgeColor(HGMeshColor color) {
        set("MarkerEdgeColor", engineColor(color));
    }

    private static HGMeshColor meshColor(Object value) {
        if (value instanceof double[]) {
            double[] rgb = (double[]) value;
            return new HGMeshColor(rgb[0], rgb[1], rgb[2], 0);
        }
        return new HGMeshColor("auto".equals(value) ? 4 : 0, 0);
    }

    private static Object engineColor(HGMeshColor color) {
        if (color == null || color.getStyle() == 0)
            return "none";
        if (color.getStyle() == -1)
            return new double[] { color.getRed(), color.getGreen(), color.getBlue() };
        return "auto";
    }
}
