/*
 * Immutable value pairing a hardware type with an optional target template and target id. The two
 * public constructors both route into the private one. Passing a template derives the id from that
 * template's getId, while passing an id alone leaves the template null. equals, hashCode and
 * toString all work from the same stored fields, and the two shared constants carry a type with no
 * target at all.
 */
package com.mathworks.toolbox.coder.hardware;

import com.mathworks.toolbox.coder.target.CoderTargetTemplate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable specification for required hardware.
 */
public final class CoderHardwareTemplate {
    /**
     * The (String) cast selects the id constructor, since a bare null would match both public
     * two-argument constructors and not compile.
     */
    public static final CoderHardwareTemplate MATLAB_HOST_TEMPLATE = new CoderHardwareTemplate(HardwareType.MATLAB_HOST, (String)null);
    public static final CoderHardwareTemplate CUSTOM_NONE_TEMPLATE = new CoderHardwareTemplate(HardwareType.CUSTOM_NONE, (String)null);

    private final HardwareType fHardwareType;
    private final CoderTargetTemplate fTargetTemplate;
    private final String fTargetId;

    public CoderHardwareTemplate(@NotNull HardwareType hardwareType,
                                 @Nullable CoderTargetTemplate targetTemplate) {
        // Deriving the id from the template keeps the template and its id in agreement, for
        // example a template whose getId returns "x" yields fTargetId "x".
        this(hardwareType, targetTemplate, (targetTemplate != null) ? targetTemplate.getId() : null);
    }

    public CoderHardwareTemplate(@NotNull HardwareType hardwareType,
                                 @Nullable String targetId) {
        this(hardwareType, null, targetId);
    }

    private CoderHardwareTemplate(@NotNull HardwareType hardwareType,
                                  @Nullable CoderTargetTemplate targetTemplate,
                                  @Nullable String targetId) {
        // Invariant: a template is only stored with a non-null id, but an id may exist without a
        // template; this is checked only when assertions are enabled.
        assert ((targetTemplate == null) || (targetId != null));

        fHardwareType = hardwareType;
        fTargetTemplate = targetTemplate;
        fTargetId = targetId;
    }

    @NotNull
    public HardwareType getHardwareType() {
        return fHardwareType;
    }

    @Nullable
    public CoderTargetTemplate getTargetTemplate() {
        return fTargetTemplate;
    }

    @Nullable
    public String getTargetId() {
        return fTargetId;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        CoderHardwareTemplate that = (CoderHardwareTemplate)o;
        if (fHardwareType != that.fHardwareType) {
            return false;
        } else if ((fTargetId != null) ? !fTargetId.equals(that.fTargetId) : (that.fTargetId != null)) {
            return false;
        } else {
            // An id-only instance and a template-built instance with the same id are not equal,
            // because their templates differ (null versus non-null).
            return (fTargetTemplate != null) ? fTargetTemplate.equals(that.fTargetTemplate) : (that.fTargetTemplate == null);
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equals compares, so equal instances get equal hash codes.
        int result = fHardwareType.hashCode();
        result = 31 * result + ((fTargetTemplate != null) ? fTargetTemplate.hashCode() : 0);
        result = 31 * result + ((fTargetId != null) ? fTargetId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints the type, followed by " - " and the id only when an id is present.
        return getHardwareType().toString() + ((getTargetId() != null) ? (" - " + getTargetId()) : "");
    }
}
