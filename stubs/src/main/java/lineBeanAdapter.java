import com.mathworks.hg.types.HGColor;
import com.mathworks.jmi.bean.UDDObject;

import host.Graphics;

/*
 * Stand-in for the Java bean the host engine generates for a graphics line (one bean class per
 * graphics type, named <type>BeanAdapter; the plot tools take the type from that name). Its
 * properties are the line's in host.Graphics: reading gives the line's value, setting stores it
 * there and tells the object's PropertyPostSet listeners. LineStyle is the index of the line
 * style (0 solid, 1 dashed, 2 dotted, 3 dash-dot, 4 none), as the property editor's list has it.
 */
public class lineBeanAdapter extends UDDObject {
    private static final String[] STYLES = { "-", "--", ":", "-.", "none" };
    private final Graphics.Handle fLine;

    public lineBeanAdapter(Graphics.Handle line) {
        fLine = line;
        for (String name : new String[] { "LineWidth", "LineStyle", "Color", "MarkerSize" })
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
}
