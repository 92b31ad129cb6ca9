import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/*
 * Stand-in for the bean information the host gives with its generated beans: the properties under
 * the engine's names (LineWidth, not lineWidth).
 */
public class lineBeanAdapterBeanInfo extends SimpleBeanInfo {
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            String[] names = { "LineWidth", "LineStyle", "Color", "MarkerSize", "Marker", "MarkerFaceColor",
                    "MarkerEdgeColor" };
            PropertyDescriptor[] d = new PropertyDescriptor[names.length];
            for (int i = 0; i < names.length; i++)
                d[i] = new PropertyDescriptor(names[i], lineBeanAdapter.class, "get" + names[i], "set" + names[i]);
            return d;
        } catch (IntrospectionException e) {
            throw new IllegalStateException(e);
        }
    }
}
