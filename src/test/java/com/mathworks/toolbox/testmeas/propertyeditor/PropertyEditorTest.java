package com.mathworks.toolbox.testmeas.propertyeditor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJSlider;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.mwswing.MJTextField;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Property editor: one labelled row per property, read status honoured, an edit goes to the engine. */
class PropertyEditorTest {

    private static Property property(String name, Object value, ReadStatus status) {
        Property p = new Property();
        p.setName(name);
        p.setValue(value);
        p.setReadStatus(status);
        return p;
    }

    private static <T extends Component> List<T> find(Container c, Class<T> type, List<T> found) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                find((Container) child, type, found);
            }
        }
        return found;
    }

    @Test
    void editsTheObjectsPropertiesThroughTheEngine() throws Exception {
        NativeMatlab.startEngine(false);
        final Object device = "tcpip-127.0.0.1";
        final Property name = property("ObjectName", "dev1", ReadStatus.WRITABLE);
        final Property status = property("Status", "closed", ReadStatus.READ_ONLY);
        final Property terminator = property("Terminator", "LF", ReadStatus.WHILE_RUNNING);
        final Property baudRate = property("BaudRate", "9600", ReadStatus.WRITABLE);
        baudRate.setType(PropertyType.DOUBLE);
        final PropertyEditor[] editor = new PropertyEditor[1];
        SwingUtilities.invokeAndWait(() -> editor[0] = new PropertyEditor(device,
                Arrays.asList(name, status, terminator, baudRate), p -> new TextFieldWidget(device, p)));
        final List<MJTextField> fields = find(editor[0].getEditor(), MJTextField.class, new ArrayList<>());
        List<String> labels = new ArrayList<>();
        for (MJLabel l : find(editor[0].getEditor(), MJLabel.class, new ArrayList<>())) {
            labels.add(l.getText());
        }
        assertTrue(labels.toString().contains("Object Name"), labels.toString());
        assertEquals(4, fields.size()); // in the order of their names
        assertEquals("dev1", fields.get(1).getText());
        assertTrue(fields.get(1).isEnabled());
        assertFalse(fields.get(2).isEnabled());
        SwingUtilities.invokeAndWait(() -> editor[0].setRunning(true));
        assertFalse(fields.get(3).isEnabled());
        assertTrue(fields.get(1).isEnabled());

        // Enter in the field sets the number on the engine, and the field shows what the engine
        // reads back.
        final CountDownLatch readBack = new CountDownLatch(1);
        baudRate.addPropertyChangeListener(Property.VALUE_PROP, e -> readBack.countDown());
        SwingUtilities.invokeAndWait(() -> {
            fields.get(0).setText("19200");
            fields.get(0).postActionEvent();
        });
        assertTrue(readBack.await(10, TimeUnit.SECONDS));
        assertArrayEquals(new double[] {19200}, (double[]) baudRate.getValue());
        // The field shows the value once the engine has made its text (a round on the engine's
        // thread, then on the event thread).
        SwingUtilities.invokeAndWait(() -> { });
        NativeMatlab.runOnMatlabThread(() -> null).get();
        final String[] shown = new String[1];
        SwingUtilities.invokeAndWait(() -> shown[0] = fields.get(0).getText());
        assertEquals("19200", shown[0]);

        // A value the engine refuses shows its error, and the field shows what the
        // engine holds again.
        SwingUtilities.invokeAndWait(() -> {
            fields.get(0).setText("fast");
            fields.get(0).postActionEvent();
        });
        Window error = null;
        for (int i = 0; i < 100 && error == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) if (w instanceof Dialog && w.isShowing() && "Invalid Value".equals(((Dialog) w).getTitle())) error = w;
        }
        assertNotNull(error, "no error shown");
        shown[0] = null;
        for (int i = 0; i < 100 && !"19200".equals(shown[0]); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> shown[0] = fields.get(0).getText());
        }
        SwingUtilities.invokeAndWait(error::dispose);
        assertEquals("19200", shown[0]);
    }

    @Test
    void aSliderOpensForANarrowRangeOfLargeNumbers() throws Exception {
        NativeMatlab.startEngine(false);
        final Property frequency = property("Frequency", new double[] {3000.25}, ReadStatus.WRITABLE);
        frequency.setType(PropertyType.DOUBLE);
        frequency.setConstraintValues(BoundedConstraintValues.createDoubleBoundedConstraintValue(3000.0, 3000.5));
        final PropertyEditor[] editor = new PropertyEditor[1];
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> SwingUtilities.invokeAndWait(() -> editor[0] =
                new PropertyEditor("dev", Arrays.asList(frequency), p -> new SliderWithTextFieldWidget("dev", p))));
        assertEquals(1, find(editor[0].getEditor(), MJSlider.class, new ArrayList<>()).size());
    }

    @Test
    void aSpinnerShowsTheFirstNumberOfADoubleArray() throws Exception {
        final Property count = property("Count", new double[] {5}, ReadStatus.WRITABLE);
        count.setType(PropertyType.DOUBLE);
        final Object[] shown = new Object[1];
        SwingUtilities.invokeAndWait(() -> shown[0] = find(new SpinnerWidget("dev", count).getWidget(),
                MJSpinner.class, new ArrayList<>()).get(0).getValue());
        assertEquals(5.0, shown[0]);
    }
}
