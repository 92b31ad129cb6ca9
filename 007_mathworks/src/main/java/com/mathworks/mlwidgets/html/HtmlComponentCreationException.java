/*
 * Collects the BrowserCreationException behind each component type that failed to create, so one
 * exception can report every failed attempt. Causes can be given at construction and added later
 * through the package-private methods, and a later cause for a type replaces the earlier one.
 * getCauses returns a read-only view in component-type enum order.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.BrowserCreationException;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class HtmlComponentCreationException extends Exception {
    private final Map<HtmlComponentFactory.HtmlComponentType,BrowserCreationException> fCauses
        = new EnumMap<HtmlComponentFactory.HtmlComponentType, BrowserCreationException>(HtmlComponentFactory.HtmlComponentType.class);

    HtmlComponentCreationException(Map<HtmlComponentFactory.HtmlComponentType,BrowserCreationException> causes) {
        // Causes are copied in, so later changes to the caller's map do not affect this exception.
        fCauses.putAll(causes);
    }

    void addCauseForHtmlComponentType(HtmlComponentFactory.HtmlComponentType componentType, BrowserCreationException cause) {
        fCauses.put(componentType, cause);
    }

    void addCauses(Map<HtmlComponentFactory.HtmlComponentType,BrowserCreationException> causeMap) {
        fCauses.putAll(causeMap);
    }

    public Map<HtmlComponentFactory.HtmlComponentType,BrowserCreationException> getCauses() {
        return Collections.unmodifiableMap(fCauses);
    }
}
