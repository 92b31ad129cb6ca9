/*
 * Abstract base for one named fimath property of a conversion model. Subclasses supply how values
 * are stored per key, their defaults, text parsing and transactions. Through setValue, each change
 * reads the old value, hands the store to doSetValue, then fires a property change on the shared
 * model under the subclass's prefix.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.toolbox.coder.model.AnnotatedMetadataTree;
import com.mathworks.toolbox.coder.model.FunctionScopedKey;
import com.mathworks.toolbox.coder.plugin.inputtypes.IDPFimath;

import java.util.Map;

/**
 * Represents an abstract fimath property of a conversion model.
 */
public abstract class ConversionFimathProperty {

    private final String fName;
    private final String fNameDisplayText;
    private final Class<?> fValueType;
    private final ConversionModel fModel;

    /**
     * The same name serves as both the plain and the serialized name; the localized name is used
     * only for display text.
     */
    ConversionFimathProperty(final String name, final String localizedName, final Class<?> valueType, final ConversionModel model) {
        fName = name;
        fValueType = valueType;
        fNameDisplayText = localizedName;
        fModel = model;
    }

    public ConversionModel getModel() {
        return fModel;
    }

    public String getName() {
        return fName;
    }

    public String getSerializedName() {
        return fName;
    }

    public String getNameDisplayText() {
        return fNameDisplayText;
    }

    public Class<?> getValueType() {
        return fValueType;
    }

    public abstract Object getDefaultValue();

    public abstract void setDefaultValue(final Object value);

    public abstract Object getDefaultValue(final FunctionScopedKey<?> key);

    public abstract Object getValue(final FunctionScopedKey<?> key);

    public abstract AnnotatedMetadataTree<?> getValues();

    /**
     * The old value is read before doSetValue runs, so the event carries the prior value. The
     * event fires even when the new value equals the old one.
     */
    public void setValue(final FunctionScopedKey<?> key, final Object value, final boolean isCodeBeingUpdated) {
        final Object oldValue = getValue(key);
        doSetValue(key, value, isCodeBeingUpdated);
        fModel.firePropertyChange(getPropertyNamePrefix(), key, oldValue, value);
    }

    /**
     * setValue fires the model event after this returns, so implementations only need to store the
     * value.
     */
    protected abstract void doSetValue(final FunctionScopedKey<?> key, final Object value, final boolean isCodeBeingUpdated);

    /**
     * By default the property applies to every key; subclasses can narrow this.
     */
    public boolean isApplicable(FunctionScopedKey<?> key) {
        return true;
    }

    public Map<?, String> getAcceptableValues() {
        return null;
    }

    public abstract Object deserialize(final String text);

    public abstract Object getValueFromFimath(final IDPFimath fimath);

    public abstract String getValueText(final FunctionScopedKey<?> key);

    public abstract String getPropertyNamePrefix();

    public abstract Transaction createTransaction(final FunctionScopedKey<?> key, final String value, final boolean updateCode);

    public interface Transaction {
        void commit();
    }


}
