/*
 * Builds immutable share extension customizations. Each setter records one value and returns the
 * builder for chaining. create copies the current values into a new read-only object. A builder
 * can be reused, because later setter calls do not change customizations already created.
 */
package com.mathworks.toolbox.slproject.project.sharing.api.r15a;

import javax.swing.Icon;

public class CustomizationBuilder {

    private String fName;
    private String fDescription;
    private Icon fIcon;
    private Icon fSmallIcon;
    private double fPriority;

    /**
     * Unset fields default to empty strings, no icons and the largest double priority. With that
     * priority, an extension sorts after any extension with a smaller priority.
     */
    public CustomizationBuilder() {
        fName = "";
        fDescription = "";
        fIcon = null;
        fSmallIcon = null;
        fPriority = Double.MAX_VALUE;
    }

    /**
     * Null is accepted here; a null name makes the sort skip its name tie-break.
     */
    public CustomizationBuilder setName(String name) {
        fName = name;
        return this;
    }

    public CustomizationBuilder setDescription(String description) {
        fDescription = description;
        return this;
    }

    public CustomizationBuilder setIcon(Icon icon) {
        fIcon = icon;
        return this;
    }

    public CustomizationBuilder setSmallIcon(Icon smallIcon) {
        fSmallIcon = smallIcon;
        return this;
    }

    public CustomizationBuilder setPriority(double priority) {
        fPriority = priority;
        return this;
    }

    public ShareExtension.Customization create() {
        return new ImmutableCustomization(fName, fDescription, fIcon, fSmallIcon, fPriority);
    }

    /**
     * Holds final copies of the builder's values and exposes them only through getters.
     */
    private static class ImmutableCustomization implements ShareExtension.Customization {

        private final String fName;
        private final String fDescription;
        private final Icon fIcon;
        private final Icon fSmallIcon;
        private final double fPriority;

        private ImmutableCustomization(String name, String description, Icon icon, Icon smallIcon, double priority) {
            fName = name;
            fDescription = description;
            fIcon = icon;
            fSmallIcon = smallIcon;
            fPriority = priority;
        }

        @Override
        public String getName() {
            return fName;
        }

        @Override
        public String getDescription() {
            return fDescription;
        }

        @Override
        public Icon getIcon() {
            return fIcon;
        }

        @Override
        public Icon getSmallIcon() {
            return fSmallIcon;
        }

        @Override
        public double getPriority() {
            return fPriority;
        }
    }
}
