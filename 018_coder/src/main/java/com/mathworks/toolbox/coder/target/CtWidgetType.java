/*
 * Names the widget kinds a parameter can use, ties each to its getDdgValue string, and maps such a
 * string back to its constant.
 */
package com.mathworks.toolbox.coder.target;

import com.mathworks.util.Converter;

import java.util.Map;

public enum CtWidgetType {
    TEXT_FIELD("edit"),
    TEXT_AREA("editarea"),
    COMBO_BOX("combobox"),
    CHECKBOX("checkbox"),
    RADIO_BUTTON("radiobutton"),
    BUTTON("pushbutton");

    private static final Map<String, CtWidgetType> VALUE_MAPPINGS = CoderTargetUtils.mapEnum(CtWidgetType.class, new Converter<CtWidgetType, String>() {
        public String convert(CtWidgetType value) {
            return value.getDdgValue();
        }
    });
    private final String fDdgValue;

    private CtWidgetType(String ddgValue) {
        fDdgValue = ddgValue;
    }

    public String getDdgValue() {
        return fDdgValue;
    }

    static CtWidgetType fromDdgValue(String value) {
        // Looks the string up in the map built from getDdgValue, so "combobox" gives COMBO_BOX;
        // any string not listed throws IllegalArgumentException.
        if (VALUE_MAPPINGS.containsKey(value)) {
            return VALUE_MAPPINGS.get(value);
        } else {
            throw new IllegalArgumentException("Unsupported widget type: " + value);
        }
    }
}
