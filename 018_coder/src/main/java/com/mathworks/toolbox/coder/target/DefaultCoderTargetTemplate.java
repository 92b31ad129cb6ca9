/*
 * Holds one coder target's description: identity fields filled in through setters after
 * construction, and parameter data derived once from a parameter info in the constructor. The
 * constructor walks every parameter group and indexes parameters by tag. It also collects those
 * whose value comes from a callback and sorts storage keys into do-not-store and save-as-string
 * sets; a duplicate tag marks the template invalid. Equality and hashing use only the id, so two
 * templates with the same id are equal.
 */
package com.mathworks.toolbox.coder.target;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implementation of the {@link CoderTargetTemplate} class.
 */
final class DefaultCoderTargetTemplate implements CoderTargetTemplate {

    //~ Instance state fields ------------------------------------------------------------------------------------------

    private String fDeviceVendor;
    private String fDeviceType;
    private String fDeviceId;
    private String fTargetName;
    private String fIdName;
    private String fSubFamily;
    private String fVersion;
    private File fTargetPath;
    private final CtParameterInfo fParameterInfo;
    private final CtToolchainInfo fToolchainInfo;
    /**
     * Indexed by tag; with duplicate tags the parameter visited last wins, so the count can be
     * lower than the number of parameters.
     */
    private final Map<String, CtParameter> fParamsByTag;
    /**
     * Parameters whose value comes from a callback, kept read-only in the order the groups and
     * their lists are visited.
     */
    private final List<CtParameter> fCallbackInitialParameters;
    /**
     * Storage keys of parameters marked not to be stored; parameters without a storage key are in
     * neither this set nor the save-as-string set.
     */
    private final Set<String> fDoNotStoreStorageKeys;
    private final Set<String> fSaveAsStringStorageKeys;
    /**
     * False if any tag appeared twice; the template is still fully built in that case.
     */
    private final boolean fValid;


    //~ Constructors ---------------------------------------------------------------------------------------------------

    DefaultCoderTargetTemplate(final @NotNull CtParameterInfo parameterInfo, @Nullable final CtToolchainInfo toolchainInfo, boolean printErrorMessages) {
        fParameterInfo = parameterInfo;
        fToolchainInfo = toolchainInfo;

        Map<String, CtParameter> tagsToParameters = new HashMap<String, CtParameter>(30);
        List<CtParameter> callbackInitialParameters = new LinkedList<CtParameter>();
        Set<String> doNotStoreStorageKeys = new HashSet<String>();
        Set<String> stringStorageKeys = new HashSet<String>();

        boolean valid = true;
        for (final List<CtParameter> list : parameterInfo.getAllParameterGroups().values()) {
            for (final CtParameter p : list) {
                // Example: two parameters tagged X leave one entry for X, the later one, and set
                // valid to false.
                if (tagsToParameters.containsKey(p.getTag())) {
                    if (printErrorMessages) {
                        System.out.println("Malformed ParamterInfo has non-unique Parameter tags: " + p.getTag());
                    }
                    valid = false;
                }
                tagsToParameters.put(p.getTag(), p);

                if (p.isValueCallback()) {
                    callbackInitialParameters.add(p);
                }

                if (p.getStorageKey() != null) {
                    if (!p.isStore()) {
                        doNotStoreStorageKeys.add(p.getStorageKey());
                    }
                    if (p.isSaveValueAsString()) {
                        stringStorageKeys.add(p.getStorageKey());
                    }
                }
            }
        }

        // Copied into a fresh map, while the other collections are wrapped read-only.
        fParamsByTag = new HashMap<String, CtParameter>(tagsToParameters);
        fCallbackInitialParameters = Collections.unmodifiableList(callbackInitialParameters);
        fDoNotStoreStorageKeys = Collections.unmodifiableSet(doNotStoreStorageKeys);
        fSaveAsStringStorageKeys = Collections.unmodifiableSet(stringStorageKeys);
        fValid = valid;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    boolean isValid() {
        return fValid;
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public String getDeviceVendor() {
        return fDeviceVendor;
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public String getDeviceType() {
        return fDeviceType;
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    public String getDeviceId() {
        return fDeviceId;
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public String getTargetName() {
        return fTargetName;
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public String getSubFamily() {
        return fSubFamily;
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public File getTargetPath() {
        return fTargetPath;
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public CtToolchainInfo getToolchainInfo() {
        return fToolchainInfo;
    }

    /**
     * Also used by getName, equals and hashCode, which all dereference the id, so setIdName must
     * be called before any of them.
     */
    @NotNull
    @Override
    public String getId() {
        return fIdName;
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public String getName() {
        return getId();
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public List<CtParameter> getCallbackInitialValueParameters() {
        return fCallbackInitialParameters;
    }

    @Override
    @NotNull
    public CtParameterInfo getParameterInfo() {
        return fParameterInfo;
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public CtParameter getParameterByTag(final String parameterTag) {
        return fParamsByTag.get(parameterTag);
    }

    @Override
    public int getParameterCount() {
        return fParamsByTag.size();
    }

    public Set<String> getDoNotStoreStorageKeys() {
        return fDoNotStoreStorageKeys;
    }

    public boolean isSaveAsString(String storageKey) {
        return fSaveAsStringStorageKeys.contains(storageKey);
    }

    @Override
    @NotNull
    public String getVersion() {
        return fVersion;
    }

    @Override
    public boolean equals(final Object obj) {
        // Compares only ids and accepts any CoderTargetTemplate, not just this class.
        return obj instanceof CoderTargetTemplate && getId().equals(((CoderTargetTemplate) obj).getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    /**
     * The setters are the only way to change a template; the parameter-derived fields are fixed by
     * the constructor.
     */
    public void setDeviceVendor(final String deviceVendor) {
        fDeviceVendor = deviceVendor;
    }

    public void setDeviceType(final String deviceType) {
        fDeviceType = deviceType;
    }

    public void setDeviceId(final String deviceId) {
        fDeviceId = deviceId;
    }

    public void setTargetName(final String targetName) {
        fTargetName = targetName;
    }

    public void setSubFamily(final String subFamily) {
        fSubFamily = subFamily;
    }

    public void setTargetPath(final File targetPath) {
        fTargetPath = targetPath;
    }

    public void setIdName(final String idName) {
        fIdName = idName;
    }

    public void setVersion(final String version) {
        fVersion = version;
    }
}
