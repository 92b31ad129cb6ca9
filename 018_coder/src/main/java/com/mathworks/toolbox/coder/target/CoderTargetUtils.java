/*
 * Converts coder-target hardware settings between nested maps and an XML string kept in one
 * Configuration parameter, using a single shared JAXB context for XmlCoderTargetData. Reads go
 * through unmarshallFromConfiguration and unmarshallFromXml, which return null on any parse
 * failure. Writes build one XmlConfiguredHardware per hardware name and marshal the result back
 * into the same parameter. applyHardwareProperties reads, modifies and rewrites that parameter, so
 * entries for other hardware survive. The remaining helpers build a Swing view of a target on the
 * event dispatch thread, index enum constants by a derived key, and pick the active target type
 * from other configuration parameters.
 */
package com.mathworks.toolbox.coder.target;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.coder.hardware.HardwareType;
import com.mathworks.toolbox.coder.target.XmlCoderTargetData.XmlConfiguredHardware;
import com.mathworks.toolbox.coder.target.view.DdgSwingTargetViewStrategy;
import com.mathworks.toolbox.coder.target.view.SwingTargetView;
import com.mathworks.util.Converter;
import com.mathworks.util.ParameterRunnable;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CoderTargetUtils {

    public static final String PARAM_CT_DATA = "param.target.Data";

    /**
     * Built once in the static initializer; each marshalling or unmarshalling call creates its own
     * Marshaller or Unmarshaller from it.
     */
    private static final JAXBContext JAXB_CONTEXT;

    static {
        try {
            JAXB_CONTEXT = JAXBContext.newInstance(XmlCoderTargetData.class);
        } catch (JAXBException e) {
            // Rethrowing unchecked makes a JAXB setup failure abort class initialization, so no
            // method can run with a null context.
            throw new IllegalStateException(e);
        }
    }

    private CoderTargetUtils() {}

    @Nullable
    public static XmlCoderTargetData unmarshallFromConfiguration(Configuration configuration) {
        // Yields null whenever the stored string does not unmarshal into XmlCoderTargetData.
        return unmarshallFromXml(configuration.getParamAsString(PARAM_CT_DATA));
    }

    @Nullable
    public static XmlCoderTargetData unmarshallFromXml(String xml) {
        try {
            // Parse without DTDs or external entities
            XMLInputFactory inputFactory = XMLInputFactory.newInstance();
            inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            // A root element that unmarshals to some other bound type fails the cast and, like a
            // JAXB or stream error, yields null, so callers cannot tell malformed data from data
            // of the wrong shape.
            return (XmlCoderTargetData) JAXB_CONTEXT.createUnmarshaller().unmarshal(
                    inputFactory.createXMLStreamReader(new StringReader(xml)));
        }
        catch (JAXBException | XMLStreamException | ClassCastException e) {
            return null;
        }
    }

    @NotNull
    public static String marshallToXml(Map<String,Map<String, Object>> allValues,
                                       Map<String, String> versionMap) {
        XmlCoderTargetData data = new XmlCoderTargetData();
        // Each outer key becomes one hardware entry holding the inner map as its values, and its
        // version is looked up under the same key, so a name with no entry in versionMap gets
        // whatever versionMap.get returns for it.
        for (Map.Entry<String,Map<String, Object>> entry : allValues.entrySet()) {
            XmlCoderTargetData.XmlConfiguredHardware configuredHardware = new XmlCoderTargetData.XmlConfiguredHardware();
            configuredHardware.setHardwareName(entry.getKey());
            configuredHardware.setValues(entry.getValue());
            configuredHardware.setVersion(versionMap.get(entry.getKey()));
            data.getHardware().add(configuredHardware);
        }
        return marshallToXml(data);
    }

    @NotNull
    private static String marshallToXml(XmlCoderTargetData data) {
        // 1024 is only the starting buffer size; the writer grows as the XML needs.
        StringWriter writer = new StringWriter(1024);
        try {
            Marshaller marshaller = JAXB_CONTEXT.createMarshaller();
            marshaller.marshal(data, writer);
            return writer.toString();
        } catch (JAXBException e) {
            // Marshalling errors become unchecked, so callers always get either a string or an
            // exception, never null.
            throw new IllegalStateException(e);
        }
    }

    @NotNull
    public static String marshalToConfiguration(Map<String,Map<String, Object>> allValues,
                                                Map<String, String> versionMap,
                                                Configuration configuration) {
        String xml = marshallToXml(allValues, versionMap);
        // Replaces the whole parameter, so any hardware absent from allValues is dropped;
        // applyHardwareProperties merges into existing data instead.
        configuration.setParamAsString(PARAM_CT_DATA, xml);
        return xml;
    }

    public static void forEachParameter(CoderTarget target, ParameterRunnable<CtParameter> action) {
        // Visits every parameter in every group of the target's hardware template, groups in the
        // map's iteration order.
        for (List<CtParameter> group : target.getHardwareTemplate().getParameterInfo().getAllParameterGroups().values()) {
            for (CtParameter parameter : group) {
                action.run(parameter);
            }
        }
    }

    @NotNull
    public static SwingTargetView createDdgStyleView(CoderTarget hardware) {
        // Callers must already be on the event dispatch thread; showDemoHardwareDialog satisfies
        // this by calling from inside runOnEventDispatchThread.
        assert MJUtilities.isEventDispatchThread();
        return new SwingTargetView(hardware, new DdgSwingTargetViewStrategy());
    }

    public static void showDemoHardwareDialog(final CoderTarget hardware) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                JFrame frame = new MJFrame(hardware.getHardwareTemplate().getId());
                frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                SwingTargetView view = createDdgStyleView(hardware);
                frame.add(view.getComponent());
                ((JComponent) frame.getContentPane()).setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
                frame.pack();
                // Passing null centres the frame on the screen.
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
            }
        });
    }

    @NotNull
    public static <T extends Enum<T>> Map<String, T> mapEnum(Class<T> enumClass, Converter<T, String> keyMapper) {
        T[] constants = enumClass.getEnumConstants();
        // A capacity of ceil(n / 0.75) keeps the map under HashMap's default load factor, so
        // filling it never rehashes; for example, 2 constants give ceil(2.67) = 3.
        Map<String, T> result = new HashMap<>((int) Math.ceil(constants.length / 0.75));
        for (T constant : constants) {
            // If two constants map to the same key, the later one in declaration order replaces
            // the earlier.
            result.put(keyMapper.convert(constant), constant);
        }
        return Collections.unmodifiableMap(result);
    }

    /**
     * @return Map of field values keyed by their id-attribute as read from the .xml file and attribute name.
     */
    @NotNull
    public static Map<String, Object> getTargetSettings(Configuration configuration, String hardwareName) {
        // The first entry whose name matches wins; with no parsable data or no match, the result
        // is an immutable empty map, so callers must not write into it.
        XmlCoderTargetData data = unmarshallFromConfiguration(configuration);
        if (data != null) {
            for (XmlConfiguredHardware xmlHardware : data.getHardware()) {
                if (hardwareName.equals(xmlHardware.getHardwareName())) {
                    return xmlHardware.getValues();
                }
            }
        }
        return Collections.emptyMap();
    }

    /** Activates the provided hardware. Calling this method has the following side-effects on {@code configuration}:
     * <ul>
     * <li>The settings for the selected hardware will either be overwritten or added.</li>
     * <li>The param.target.ActiveTarget parameter value is updated with the new active target.</li>
     * <li>All other existing settings will be unchanged.</li>
     * </ul>
     */
    public static void applyHardwareProperties(@NotNull Configuration configuration,
                                               @NotNull String hardwareName,
                                               @NotNull Map<String, Object> propertiesToSet,
                                               boolean clobber) {
        // Missing or unparsable data starts from an empty object, so the write below replaces
        // whatever was stored.
        XmlCoderTargetData data = unmarshallFromConfiguration(configuration);
        if (data == null) {
            data = new XmlCoderTargetData();
        }
        XmlConfiguredHardware selectedHardware = null;
        for (XmlConfiguredHardware configuredHardware : data.getHardware()) {
            if (configuredHardware.getHardwareName().equals(hardwareName)) {
                selectedHardware = configuredHardware;
                break;
            }
        }
        if (selectedHardware == null) {
            selectedHardware = new XmlConfiguredHardware();
            selectedHardware.setHardwareName(hardwareName);
            data.getHardware().add(selectedHardware);
        }

        // With clobber the values map is replaced; otherwise entries are merged. For example, with
        // existing {a=1, b=2} and propertiesToSet {b=3}, clobber gives {b=3} and merge gives {a=1,
        // b=3}.
        if (clobber) {
            selectedHardware.setValues(propertiesToSet);
        }
        else {
            selectedHardware.getValues().putAll(propertiesToSet);
        }
        configuration.setParamAsString(PARAM_CT_DATA, marshallToXml(data));
        configuration.setParamAsString("param.target.ActiveTarget", hardwareName);
    }

    public static void autoSetActiveTargetType(Configuration configuration, boolean useCoderTarget) {
        HardwareType type;
        if (useCoderTarget) {
            type = HardwareType.TARGET;
        }
        else {
            // When param.SameHardware is true, the production hardware setting is read; otherwise
            // the target hardware setting is read.
            String selectedHardware = configuration.getParamAsString(
                    configuration.getParamAsBoolean("param.SameHardware") ?
                            "param.HardwareType.Production" :
                            "param.HardwareType.Target");
            // Only the exact string "MATLAB Host Computer" maps to MATLAB_HOST; any other value,
            // null included, maps to CUSTOM_NONE.
            type = "MATLAB Host Computer".equals(selectedHardware) ? HardwareType.MATLAB_HOST : HardwareType.CUSTOM_NONE;
        }
        configuration.setParamAsString("param.target.ActiveType", type.getOptionValue());
    }

    /**
     * Check if a value indicates failure, and extract error message
     * @return {@code null} if no failure, error message otherwise.
     */
    @Nullable
    static String getErrorMessageIfFailed(@Nullable Object result) {
        // Only a non-empty String counts as failure: "boom" returns "boom", while "", null or a
        // non-String such as Boolean.FALSE return null.
        return (result != null && result instanceof String && !result.toString().isEmpty()) ? result.toString() : null;
    }

}
