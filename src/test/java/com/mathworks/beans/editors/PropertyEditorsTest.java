package com.mathworks.beans.editors;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mathworks.beans.CustomEnumEditor;
import com.mathworks.beans.CustomEnumTags;
import com.mathworks.beans.EnumPair;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Point;
import java.awt.Robot;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

/**
 * Beans (run under Xvfb): after EditorManager.init the property editors found for a bean's
 * properties edit them, the colour through its picker; an invalid value is refused as the code does
 * (an unparsable array throws and keeps the old value, an unparsable colour percentage reverts).
 */
class PropertyEditorsTest {

    public static class Bean {
        private Color fColor = Color.red;
        private double[] fData = { 1 };
        public Color getColor() { return fColor; }
        public void setColor(Color c) { fColor = c; }
        public double[] getData() { return fData; }
        public void setData(double[] d) { fData = d; }
    }

    /** Wires an editor to a bean property as a property sheet does. */
    private static PropertyEditor editorFor(Bean bean, String name) throws Exception {
        for (PropertyDescriptor pd : Introspector.getBeanInfo(Bean.class, Object.class).getPropertyDescriptors()) {
            if (pd.getName().equals(name)) {
                PropertyEditor editor = PropertyEditorManager.findEditor(pd.getPropertyType());
                editor.setValue(pd.getReadMethod().invoke(bean));
                editor.addPropertyChangeListener(e -> {
                    try {
                        pd.getWriteMethod().invoke(bean, editor.getValue());
                    } catch (Exception ex) {
                        throw new RuntimeException(ex);
                    }
                });
                return editor;
            }
        }
        throw new IllegalArgumentException(name);
    }

    private static void textFields(Component c, List<JTextField> out) {
        if (c instanceof JTextField) out.add((JTextField) c);
        if (c instanceof Container) for (Component child : ((Container) c).getComponents()) textFields(child, out);
    }

    @Test
    void editorsEditABeanAndRefuseInvalidValues() throws Exception {
        EditorManager.init();
        Bean bean = new Bean();

        PropertyEditor data = editorFor(bean, "data");
        data.setAsText("[1 2; 3 4]");
        assertArrayEquals(new double[] { 1, 2, 3, 4 }, bean.getData());
        assertThrows(NumberFormatException.class, () -> data.setAsText("[1 x]"));
        assertArrayEquals(new double[] { 1, 2, 3, 4 }, bean.getData());

        PropertyEditor color = editorFor(bean, "color");
        SwingUtilities.invokeAndWait(() -> {
            List<JTextField> fields = new ArrayList<>();
            textFields(color.getCustomEditor(), fields);
            JTextField red = fields.get(0), blue = fields.get(2);
            red.setText("0");
            red.postActionEvent();
            blue.setText("100");
            blue.postActionEvent();
            blue.setText("abc");
            blue.postActionEvent();
            assertEquals("100", blue.getText());
            ((ColorEditor) color).apply();
        });
        assertEquals(new Color(0, 0, 255), bean.getColor());
    }

    private static void swatches(Component c, List<ColorSwatch> out) {
        if (c instanceof ColorSwatch) out.add((ColorSwatch) c);
        if (c instanceof Container) for (Component child : ((Container) c).getComponents()) swatches(child, out);
    }

    @Test
    void colourPickerShownShowsANewValueInBothSwatches() throws Exception {
        ColorEditor editor = new ColorEditor();
        editor.setValue(Color.red);
        JFrame[] frame = new JFrame[1];
        List<ColorSwatch> found = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            frame[0] = new JFrame();
            frame[0].add(editor.getCustomEditor());
            frame[0].pack();
            frame[0].setLocation(0, 0);
            frame[0].setVisible(true);
            swatches(frame[0], found);
        });
        try {
            Robot robot = new Robot();
            robot.waitForIdle();
            robot.delay(500);
            editor.setValue(Color.blue);
            SwingUtilities.invokeAndWait(editor::getCustomEditor);
            robot.waitForIdle();
            robot.delay(500);
            for (ColorSwatch swatch : found) {
                Point p = new Point(10, 10);
                SwingUtilities.invokeAndWait(() -> SwingUtilities.convertPointToScreen(p, swatch));
                assertEquals(Color.blue, robot.getPixelColor(p.x, p.y));
            }
            assertEquals(2, found.size());
        } finally {
            SwingUtilities.invokeAndWait(frame[0]::dispose);
        }
    }

    @Test
    void applyWithThePickerNeverOpenedKeepsTheValue() {
        FontEditor font = new FontEditor();
        font.setValue(new Font("Dialog", Font.BOLD, 14));
        font.apply();
        assertEquals(new Font("Dialog", Font.BOLD, 14), font.getValue());
        ColorEditor color = new ColorEditor();
        color.setValue(Color.red);
        color.apply();
        assertEquals(Color.red, color.getValue());
    }

    @Test
    void enumEditorShowsTheLabelWhenAPairHasNoValue() {
        EnumEditor editor = new EnumEditor();
        editor.setData(new EnumPair[] { new EnumPair("none", null), new EnumPair("one", 1) });
        editor.setValue(1);
        assertEquals("one", editor.getAsText());
    }

    @Test
    void anArrayEditorHoldingNoArrayAppliesItsEmptyTable() throws Exception {
        IntArrayEditor editor = new IntArrayEditor();
        SwingUtilities.invokeAndWait(() -> {
            editor.getCustomEditor();
            editor.apply();
        });
        assertNull(editor.getValue());
    }

    @Test
    void confirmingAnUnchangedColourPercentageKeepsTheColour() throws Exception {
        ColorPicker picker = new ColorPicker(127, 0, 0, 255);
        Color[] selected = new Color[1];
        SwingUtilities.invokeAndWait(() -> {
            List<JTextField> fields = new ArrayList<>();
            textFields(picker, fields);
            fields.get(0).postActionEvent();
            selected[0] = picker.getSelectedColor();
        });
        assertEquals(new Color(127, 0, 0), selected[0]);
    }

    /** A custom value type that has no property editor. */
    public static class NoEditorValue {
    }

    @Test
    void choiceEditorWhoseCustomTypeHasNoEditorListsItsChoices() {
        CustomEnumEditor editor = new CustomEnumEditor();
        editor.setData(new CustomEnumTags(new EnumPair[] { new EnumPair("one", 1) }, "Custom", NoEditorValue.class, null));
        assertArrayEquals(new String[] { "one", "-", "Custom" }, editor.getTags());
    }
}
