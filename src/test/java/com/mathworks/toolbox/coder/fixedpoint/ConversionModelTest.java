package com.mathworks.toolbox.coder.fixedpoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import com.mathworks.project.api.XmlApi;
import com.mathworks.project.api.XmlReader;
import com.mathworks.toolbox.coder.model.DefaultVariable;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.Variable;

import org.junit.jupiter.api.Test;

/** The conversion model's job of loading the fixed-point settings saved with a project. */
class ConversionModelTest {

    /** Project data holding only the given saved user settings; every read of them is logged. */
    private static FixedPointDataAdapter projectData(final String userXml, final List<String> reads) throws Exception {
        final XmlReader userData = XmlApi.getInstance().read(userXml);
        return (FixedPointDataAdapter) Proxy.newProxyInstance(ConversionModelTest.class.getClassLoader(),
                new Class<?>[] { FixedPointDataAdapter.class }, (proxy, method, args) -> {
                    reads.add(method.getName());
                    switch (method.getName()) {
                        case "getUserFixedPointData": return userData;
                        case "referenceToFile": return new File((String) args[0]);
                        default: return null;
                    }
                });
    }

    @Test
    void restoresAnAutomaticDesignRangeAsAutomatic() throws Exception {
        final ConversionModel model = new ConversionModel();
        model.deserialize(projectData("<Functions><Function file=\"f.m\" name=\"f\"><Variable name=\"x\">"
                + "<Column property=\"DesignRangeIsAutoDefined\" value=\"true\"/>"
                + "<Column property=\"DesignMin\" value=\"-1\"/>"
                + "<Column property=\"DesignMax\" value=\"1\"/>"
                + "</Variable></Function></Functions>", new ArrayList<String>()), false);

        final Variable x = new DefaultVariable(Function.unspecializedFunction(new File("f.m"), "f"), "x");
        assertTrue(model.hasAutoDesignRange(x));
        assertEquals(Double.valueOf(-1), model.getDesignRange(x).getMin());
    }

    @Test
    void loadsAgainAfterALoadOfBrokenSettingsFailed() throws Exception {
        final ConversionModel model = new ConversionModel();
        // A column with neither a property name nor a column index cannot be read.
        final FixedPointDataAdapter broken = projectData("<Functions><Function file=\"f.m\" name=\"f\">"
                + "<Variable name=\"x\"><Column value=\"1\"/></Variable></Function></Functions>", new ArrayList<String>());
        assertThrows(NumberFormatException.class, () -> model.deserialize(broken, false));

        final List<String> reads = new ArrayList<String>();
        model.deserialize(projectData("<Functions/>", reads), false);
        assertTrue(reads.contains("getUserFixedPointData"), reads.toString());
    }
}
