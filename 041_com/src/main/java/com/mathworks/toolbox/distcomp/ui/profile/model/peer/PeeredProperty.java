/*
 * Binds one model Property to a child node of a section node, passing value changes both ways. The
 * constructor creates the node carrying metadata and the current value. It adds a model listener
 * that pushes value changes to the node, and node observers that push client set and unset events
 * back into the model. Outgoing values go through massagePropertyForJavaScript (null to "",
 * infinities to strings, VarEnumData to a map), and incoming ones through massagePropertyForJava,
 * chosen by the property's constraint type. dispose removes the model listener and destroys the
 * node.
 */
package com.mathworks.toolbox.distcomp.ui.profile.model.peer;

import com.mathworks.peermodel.PeerNode;
import com.mathworks.peermodel.events.Event;
import com.mathworks.peermodel.events.Observer;
import com.mathworks.toolbox.distcomp.ui.model.Constraint;
import com.mathworks.toolbox.distcomp.ui.model.DefaultValue;
import com.mathworks.toolbox.distcomp.ui.model.Property;
import com.mathworks.toolbox.distcomp.ui.model.PropertyInfo;
import com.mathworks.toolbox.distcomp.ui.model.VarEnumData;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

public class PeeredProperty {

    private final Property fProperty;
    private final PeerNode fNode;
    /**
     * Held in a field so dispose can remove the same instance that was added.
     */
    private final PeeredPropertyChangeListener fListener;

    /**
     * NEW_VALUE is read from propertySet event data; the other keys name attributes on the
     * property node or the constraint map.
     */
    private static final String NEW_VALUE = "newValue";
    private static final String VALUE = "value";
    private static final String NAME = "name";
    private static final String DESCRIPTION = "description";
    private static final String DEFAULT_VALUE = "defaultValue";
    private static final String PRIORITY = "priority";
    private static final String CONFIGURABLE = "configurable";
    private static final String HIDDEN = "hidden";
    private static final String OWNER = "owner";
    private static final String CONSTRAINT = "constraint";
    private static final String TYPE = "type";
    private static final String INPUTS = "inputs";

    /** VarEnumData fields: */
    private static final String VAR_ENUM_FUNCTION_NAME = "functionName";
    private static final String VAR_ENUM_SUBTEXTS = "subtexts";

    /**
     * An identity token compared with ==; its contents are never used.
     */
    private static final Object ORIGINATOR = new Object();

    @SuppressWarnings("synthetic-access")
    PeeredProperty(final Property propertyModel, final PeerNode sectionNode,
            final PeeredProfile.PropertyOwnerEnum owner) {
        this.fProperty = propertyModel;
        // The node is created with all its attributes at once from the map, so it starts with
        // metadata and, if set, the current value.
        fNode = sectionNode.addChild(propertyModel.getPropertyInfo().getName(),
                getPeerPropertiesMap(propertyModel, owner));
        // Handle changes to the propertyModel from the Model.
        fListener = new PeeredPropertyChangeListener();
        this.fProperty.addPropertyChangeListener(fListener);

        fNode.addEventListener("propertySet", new Observer() {
            public void handle(final Event event) {
                if (event.getOriginator() == null || event.getOriginator() == ORIGINATOR) {
                    // This was from the Model and we've already heard about it.
                    return;
                }
                final Map<String, Object> evtData = event.getData();
                // The incoming value is converted by constraint before it reaches the model, e.g.
                // a POSITIVEINTSCALAR value "Inf" becomes Double.POSITIVE_INFINITY.
                fProperty.setValue(
                        massagePropertyForJava(fProperty.getPropertyInfo().getConstraint(), evtData.get(NEW_VALUE)));
            }
        });

        fNode.addEventListener("propertyUnset", new Observer() {
            public void handle(final Event event) {
                if (event.getOriginator() == null || event.getOriginator() == ORIGINATOR) {
                    // This was from the Model and we've already heard about it.
                    return;
                }
                // Clearing the value on the node reverts the model property to unset.
                fProperty.unsetValue();
            }
        });
    }

    public void dispose() {
        // Listener removal comes first so a model change cannot write into a node that is being
        // destroyed.
        this.fProperty.removePropertyChangeListener(fListener);
        fNode.destroy();
    }

    private final class PeeredPropertyChangeListener implements PropertyChangeListener {

        private PeeredPropertyChangeListener() {
        }

        @SuppressWarnings("synthetic-access")
        public void propertyChange(final PropertyChangeEvent evt) {
            // A DefaultValue means "not set": the attribute is removed, matching
            // getPeerPropertiesMap, which leaves VALUE out in that case.
            if (evt.getNewValue() instanceof DefaultValue) {
                fNode.unsetProperty(VALUE);
            } else {
                fNode.setProperty(VALUE, massagePropertyForJavaScript(evt.getNewValue()));
            }
        }
    }

    /**
     * The metadata is a one-time snapshot; afterwards only VALUE is updated, by the model
     * listener.
     */
    private static Map<String, Object> getPeerPropertiesMap(final Property propertyModel,
            final PeeredProfile.PropertyOwnerEnum owner) {
        final PropertyInfo info = propertyModel.getPropertyInfo();
        final Map<String, Object> map = new HashMap<String, Object>();

        map.put(NAME, info.getName());
        map.put(DESCRIPTION, massagePropertyForJavaScript(info.getDescription()));
        // Passes through the same conversion as values, so a null default string is sent as "".
        map.put(DEFAULT_VALUE, massagePropertyForJavaScript(info.getDefaultString()));
        map.put(PRIORITY, info.getPriorityIndex());
        map.put(CONSTRAINT, getConstraintInfo(info.getConstraint()));
        map.put(CONFIGURABLE, info.isConfigurable());
        map.put(HIDDEN, info.isHidden());
        map.put(OWNER, owner);
        final Object value = propertyModel.getValue();
        if (!(value instanceof DefaultValue)) {
            map.put(VALUE, massagePropertyForJavaScript(value));
        }

        return map;
    }

    /**
     * Reads the constraint type without a null check, so every property is expected to carry a
     * constraint.
     */
    private static Map<String, Object> getConstraintInfo(final Constraint constraint) {
        final Map<String, Object> constraintMap = new HashMap<String, Object>();
        constraintMap.put(TYPE, constraint.getConstraintType());
        constraintMap.put(INPUTS, massagePropertyForJavaScript(constraint.getAdditionalInputs()));
        return constraintMap;
    }

    /**
     * Converts a model value for the client: null becomes "", infinite doubles become text,
     * VarEnumData becomes a map, and anything else is returned unchanged.
     */
    private static Object massagePropertyForJavaScript(final Object object) {
        if (object == null) {
            return "";
        }

        // Infinite values are sent as strings
        if (object instanceof Double) {
            final double double1 = ((Double) object).doubleValue();
            if (Double.isInfinite(double1)) {
                // Sign decides the text: Double.NEGATIVE_INFINITY gives "-inf" and
                // POSITIVE_INFINITY gives "inf".
                if (double1 < 0) {
                    return "-inf";
                }
                return "inf";
            }
            return object;
        }
        if (object instanceof Double[]) {
            final Double doubles[] = (Double[]) object;
            final Object[] objects = new Object[doubles.length];
            // Builds a new Object array so infinite elements can hold strings, e.g. {1.0,
            // +Infinity} becomes {1.0, "inf"}.
            for (int i = 0; i < doubles.length; i++) {
                final Double doubleV = doubles[i].doubleValue();
                if (doubleV.isInfinite()) {
                    objects[i] = "inf";
                } else {
                    objects[i] = doubleV;
                }
            }
            return objects;
        }
        if (object instanceof VarEnumData) {
            return serializeVariableEnumData((VarEnumData) object);
        }
        return object;

    }

    /**
     * The client gets the function name plus the translated messages as a plain array under
     * subtexts.
     */
    private static Map<String, Object> serializeVariableEnumData(final VarEnumData variableEnumData) {
        final Map<String, Object> serializedObject = new HashMap<String, Object>();
        serializedObject.put(VAR_ENUM_FUNCTION_NAME, variableEnumData.getMatlabFunctionName());
        serializedObject.put(VAR_ENUM_SUBTEXTS, variableEnumData.getTranslatedMessages().toArray());
        return serializedObject;
    }

    private static Object massagePropertyForJava(final Constraint constraint, final Object object) {
        // For WORKERLIMITS a Double passes through and any String means unlimited. Otherwise an
        // array is expected, and each non-Double element becomes infinity, e.g. {1.0, "inf"}
        // becomes {1.0, Infinity}.
        if (constraint.getConstraintType() == Constraint.PCTConstraint.WORKERLIMITS) {
            if (object instanceof Double) {
                return object;
            }
            if (object instanceof String) {
                return Double.POSITIVE_INFINITY;
            }
            final Object objects[] = (Object[]) object;
            final Double newdoubles[] = new Double[objects.length];
            for (int i = 0; i < objects.length; i++) {
                if (objects[i] instanceof Double) {
                    newdoubles[i] = (Double) objects[i];
                } else {
                    newdoubles[i] = Double.POSITIVE_INFINITY;
                }
            }
            return newdoubles;
        }
        // The comparison ignores case, so "inf", "Inf" and "INF" all map to positive infinity.
        if (constraint.getConstraintType() == Constraint.PCTConstraint.POSITIVEINTSCALAR
                && "inf".equalsIgnoreCase(object.toString())) { //$NON-NLS-1$
            return Double.POSITIVE_INFINITY;
        }
        return object;
    }

}
