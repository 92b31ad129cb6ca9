/*
 * Binds the stored configuration document to XML through JAXB: a root ctdata element wraps a list
 * of hardware entries, each with a name, a version attribute and a customValues map. The map
 * passes through MapBinder, which writes each non-null value as a key, its toString text and its
 * StorageType name. On reading, MapBinder uses that type name to parse the text back into an
 * Integer, Long, Double, Boolean or String.
 */
package com.mathworks.toolbox.coder.target;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.jetbrains.annotations.Nullable;

/**
 * Access type NONE binds only annotated fields, so the getters and setters are not treated as XML
 * properties.
 */
@XmlRootElement(name = "ctdata")
@XmlAccessorType(XmlAccessType.NONE)
public final class XmlCoderTargetData {
    @XmlElementWrapper(name = "configuredHardware")
    @XmlElement(name = "hardware")
    private List<XmlConfiguredHardware> fHardware = new LinkedList<>();

    public List<XmlConfiguredHardware> getHardware() { return fHardware; }

    public void setHardware(List<XmlConfiguredHardware> hardware) {
        fHardware = hardware;
    }

    /**
     * Linear scan returning the first entry whose name equals the argument, or null when none
     * does.
     */
    public @Nullable XmlConfiguredHardware findByName(String name) {
        for(XmlConfiguredHardware configured : getHardware()) {
            if(name.equals(configured.getHardwareName())) return configured;
        }
        return null;
    }

    @XmlAccessorType(XmlAccessType.NONE)
    public static final class XmlConfiguredHardware {
        @XmlElement(name = "name")
        private String fHardwareName;

        @XmlElement(name = "customValues")
        @XmlJavaTypeAdapter(MapBinder.class)
        private Map<String, Object> fValues = Collections.emptyMap();

        @XmlAttribute(name = "version")
        private String fVersion;

        public String getHardwareName() { return fHardwareName; }

        public void setHardwareName(String hardwareName) {
            fHardwareName = hardwareName;
        }

        public Map<String, Object> getValues() { return fValues; }

        public void setValues(final Map<String, Object> values) { fValues = values; }

        public String getVersion() { return fVersion; }

        public void setVersion(String version) { fVersion = version; }
    }

    /**
     * Carries no accessor annotation, so JAXB's default access binds the public entries field as
     * repeated elements.
     */
    public static final class BoundStringMap {
        public List<TypedKeyValuePair> entries = new LinkedList<>();

    }

    @XmlAccessorType(XmlAccessType.NONE)
    public static final class TypedKeyValuePair {
        @XmlAttribute
        public String key;

        @XmlAttribute
        public String value;

        @XmlAttribute
        public String dataType;
    }

    public static final class MapBinder extends XmlAdapter<BoundStringMap, Map<String, Object>> {
        public MapBinder() {
        }

        @Override
        public Map<String, Object> unmarshal(BoundStringMap boundMap) throws Exception {
            Map<String, Object> values =
                    new HashMap<>((int)Math.ceil(boundMap.entries.size() / 0.75));
            for(TypedKeyValuePair entry : boundMap.entries) {
                if(entry.key == null) {
                    throw new IllegalStateException("Key must not be null");
                }

                if(entry.value != null && entry.dataType != null) {
                    StorageType type;
                    try {
                        type = StorageType.valueOf(entry.dataType);
                    } catch(IllegalArgumentException unknownType) {
                        type = null;
                    }
                    if(type == null) { type = StorageType.STRING; }
                    values.put(entry.key, StorageType.asType(entry.value, type));
                }
            }
            return values;
        }

        @Override
        public BoundStringMap marshal(Map<String, Object> valueMap) throws Exception {
            BoundStringMap boundValues = new BoundStringMap();
            for(Map.Entry<String, Object> entry : valueMap.entrySet()) {
                if(entry.getValue() == null) continue;

                TypedKeyValuePair binder = new TypedKeyValuePair();
                binder.key = entry.getKey();
                binder.value = entry.getValue().toString();
                binder.dataType = StorageType.fromValue(entry.getValue()).toString();
                boundValues.entries.add(binder);
            }
            return boundValues;
        }
    }
}
