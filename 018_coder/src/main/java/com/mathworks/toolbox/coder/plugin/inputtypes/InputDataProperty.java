package com.mathworks.toolbox.coder.plugin.inputtypes;

import com.mathworks.project.api.XmlLooper;
import com.mathworks.project.api.XmlReader;
import com.mathworks.project.api.XmlWriter;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.EntryPoint;
import com.mathworks.toolbox.coder.plugin.Utilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Data container class used to store information about an entry-point function
 * input, including variable type, class and size.
 * <P>
 * Container is also internally modeled as a tree structure in order to support
 * the notion of a hierarchical input type (structs and cell arrays)
 * <P>
 */
@SuppressWarnings({"ImplicitArrayToString", "deprecation"})
public class InputDataProperty implements Serializable, Cloneable {
    public static final String INPUTS_TAG = "Inputs";
    public static final String DEFAULT_STRUCT_FIELD_PREFIX = "field";
    public static final String DEFAULT_HOMOGENEOUS_CELL_ELEMENT_NAME = "{:}";
    public static final String NAME_TAG = "Name";
    public static final String CLASS_TAG = "Class";
    public static final String SIZE_TAG = "Size";
    public static final String VALUE_TAG = "Value";
    public static final String INITIAL_VALUE_TAG = "InitialValue";
    public static final String COMPLEX_TAG = "Complex";
    public static final String CONSTANT_TAG = "Constant";
    public static final String ENUM_TAG = "Enum";
    public static final String FIELD_TAG = "Field";
    public static final String INPUT_TAG = "Input";
    public static final String CLASS_DEFINED_IN_TAG = "ClassDefinedIn";
    public static final String CSTRUCTNAME_TYPENAME_TAG = "TypeName";
    public static final String CSTRUCTNAME_EXTERN_TAG = "Extern";
    public static final String CSTRUCTNAME_HEADERFILE_TAG = "HeaderFile";
    public static final String CSTRUCTNAME_ALIGNMENT_TAG = "Alignment";
    public static final String CELL_HOMOGENEITY_TAG = "Homogeneous";  // (boolean) If it's a cell array, is it homogeneous?
    public static final String NUMERICTYPE_TAG = "numerictype";    // used for fixed-point numeric type
    public static final String FIMATH_TAG = "fimath";    // used for fixed-point arithmetic ops
    public static final String FIMATHISLOCAL_TAG = "fimathislocal";  // used for fixed-point arithmetic ops
    public static final String USER_DEFINED_TAG = "UserDefined"; // If user set, don't infer from main function arguments even if data no longer exists

    private EntryPoint                 fEntryPoint;      // Parent Entry Point (if available)
    private IDPAttributes              fAttributes;      // all property-specific attributes (for example, class, size, etc.)
    // Children keep insertion order; for varargin and heterogeneous cells, an element's position
    // determines its name.
    private Vector<InputDataProperty>  fFields = new Vector<InputDataProperty>(0);    // A list of children (used for vectors, structs, and cell arrays types)
    private InputDataProperty          fParent = null;       // parent in class hierarchy (used to determine whether item is a field or cell element)
    private String                     fValue = ""; // a "globally" scoped unique value for this array element ("this" can be a field or cell element,
    private String                     fInitialValue = ""; // an initial value defined by the user
    // not just a field in a parent field).
    private transient IDPChangeListener fChangeListener = null; // For top-level properties only (to call back to the dialog if tree structure changes)

    /**
     * Constructor used for creating an arbitrary field
     *
     * @param fname name of this field.
     */
    public InputDataProperty(String fname) {
        this.fEntryPoint = null;
        this.fAttributes = new IDPAttributes(fname);
    }

    /**
     * Constructor used for creating an arbitrary field
     *
     * @param fname name of this field.
     */
    public InputDataProperty(EntryPoint parentEntryPt, String fname) {
        this.fEntryPoint = parentEntryPt;
        this.fAttributes = new IDPAttributes(fname);
    }

    /**
     * Main Constructor
     *
     * @param parentEntryPt Parent entry-point to the function.  This may be used to determine options, etc.
     * @param idpa Attributes of the input to this function point.
     */
    public InputDataProperty(EntryPoint parentEntryPt, IDPAttributes idpa) {
        this.fEntryPoint = parentEntryPt;
        this.fAttributes = idpa;
    }

    /**
     * Constructor
     *
     * @param idpa Attributes associated with this data property
     */
    public InputDataProperty(IDPAttributes idpa) {
        this.fEntryPoint = null;
        this.fAttributes = idpa;
    }

    public void setChangeListener(IDPChangeListener listener) {
        this.fChangeListener = listener;
    }

    private void clearChangeListener() {
        this.fChangeListener = null;
    }

    /**
     * Allows the stored change listener and active dialog to be
     * cleared without marking the dialog as changed.  This is used
     * to clear the hooks back to the active Input Data dialog
     * when the information being represented is about to be replaced
     * (for example, after the input data has been loaded from file, but
     * before it is applied).
     */
    public void clearChangeListenerAndActiveDialog() {

        // Clear dialog and listener on children
        List<InputDataProperty> children = getChildren();
        // Children are cleared before this node, and the recursion covers the whole subtree.
        for (InputDataProperty child : children) {
            child.clearChangeListenerAndActiveDialog();
        }

        clearChangeListener();
    }

    private <E> void changeEvent(IDPFieldID field, E oldValue, boolean propChange) {
        // Events fire only when requested and a listener is set, so setters called with propChange
        // false stay silent.
        if (propChange && fChangeListener != null) {
            fChangeListener.stateChanged(new IDPChangeEvent<E>(this, field, oldValue));
        }
    }

    public InputDataProperty clone() {
        InputDataProperty idp = new InputDataProperty(this.getName());
        // The copy keeps the same parent and change listener references as this property, but it
        // is not added to the parent's child list.
        idp.fParent = fParent;
        idp.fValue = fValue;
        idp.fInitialValue = fInitialValue;
        idp.fEntryPoint = fEntryPoint;
        idp.fAttributes = new IDPAttributes(fAttributes);
        idp.fChangeListener = fChangeListener;
        idp.fFields = new Vector<InputDataProperty>();

        // Children are cloned deeply and re-parented to the copy by addField. Children of a
        // heterogeneous cell are renamed from their position: index i becomes the subscripts of
        // linear index i + 1 in this cell's dimensions.
        for (int i = 0; i < fFields.size(); i++) {
            InputDataProperty child = fFields.get(i);
            InputDataProperty childClone = child.clone();
            if (this.isCell() && !isHomogeneous()) {
                childClone.setName(Utilities.getCellElementName(Utilities.indexToSubscripts(i + 1, getDimensions())), false);
            }
            idp.addField(childClone);
        }
        return idp;
    }

    public String getName() {
        return fAttributes.getName();
    }

    public void setName(String fname, boolean propChange) {
        String oldName = getName();
        // Setting the current name again changes nothing and fires no event.
        if (!oldName.equals(fname)) {
            // Names for which IDPAttributes.isTilde holds bypass uniquifying, so several siblings
            // may carry the same such name.
            if (IDPAttributes.isTilde(fname)) {
                fAttributes.setName(fname);
            } else {
                fAttributes.setName(uniquifyName(fname));
            }
            changeEvent(IDPFieldID.NAME, oldName, propChange);
        }
    }

    // Only struct fields are made unique among their siblings; other names are stored as given. A
    // clashing name gets a counter starting at 1, e.g. "a" with siblings "a" and "a1" becomes
    // "a2". The property itself is skipped, so keeping its own name is never a clash, and the scan
    // restarts after each bump.
    private String uniquifyName(String fname) {
        if (isField()) {
            int index = 0;
            uniquify:
            while (true) {
                String match = (index == 0) ? fname : fname + index;
                for (InputDataProperty fprop : fParent.getChildren()) {
                    if (fprop != this && match.equals(fprop.getName())) {
                        index++;
                        continue uniquify;
                    }
                }
                return match;
            }
        }
        return fname;
    }

    /**
     * Return the fully qualified dot path for this data object
     *
     * @return full dot path of this struct field
     */
    public String getPath() {
        // Only struct fields are dotted onto the parent path, e.g. "s.a.b". Cell elements and
        // other children return their own name.
        if (isField()) {
            StringBuilder builder = new StringBuilder();
            builder.append(getParent().getPath()).append(".").append(getName());
            return builder.toString();
        } else {
            // input properties are fully qualified by function names hence get path will be redundant
            return getName();
        }
    }

    public void setClass(String fclass, boolean propChange) {
        IDPClassEnum oldIDPClass = getClassID();
        if (!fclass.equals(fAttributes.getClassName())) {
            this.fAttributes.setClassName(fclass);
            changeEvent(IDPFieldID.CLASS, oldIDPClass, propChange);
        }
    }

    public void setIsEnum(boolean b) {
        this.fAttributes.setIsEnum(b);
    }

    public String getValue() {
        return fValue;
    }

    public void setValue(String val) {
        // null is stored as empty text, so getValue never returns null.
        fValue = (val == null) ? "" : val;
    }

    /**
    * Get the initial value string of this property.
    *
    * @return value string, empty if there is none
    */
    public String getInitialValue() {
        return fInitialValue;
    }

    /**
    * Set the initial value string of this property.  Note that
    * this method could accept a null value from calling fromXML
    * if there is no initial value XML tag found.
    *
    * @param initialValue. Can be null.
    */
    public void setInitialValue(String initialValue) {
        fInitialValue = (initialValue == null) ? "" : initialValue;
    }

    /**
     * Does this property have an initial value?
     *
     * @return boolean indicating whether there is an initial value tag
     */
    public boolean hasInitialValue() {
        // Empty text counts as no initial value.
        return !fInitialValue.isEmpty();
    }

    /**
     * Get a string representation of this property.  Properties in the resulting
     * string are denoted with a comma separator.
     *
     * @return string used to display this property in summary view.
     */
    public String getDefinition() {
        return getDefinition(true);
    }

    // Deferred (preconditions) and undefined properties show fixed text instead of a type.
    // Example: a constant complex double of size 1x3 gives "constant(complex(double(1x3)))". With
    // includeDimensions false it gives "double(1x3)", so the size is still included.
    public String getDefinition(boolean includeDimensions) {
        if (isDeferred()) {
            return CoderResources.getString("class.deferred");
        } else if (isUndefined()) {
            return CoderResources.getString("class.undefined");
        }

        final StringBuilder builder = new StringBuilder();
        if (this.isConstant() && includeDimensions) {
            builder.append("constant(");
        }
        if (this.isComplex() && includeDimensions) {
            builder.append("complex(");
        }
        builder.append(getClassName());
        builder.append("(");
        builder.append(getSizeString());
        builder.append(")");
        if (this.isComplex() && includeDimensions) {
            builder.append(")");
        }
        if (this.isConstant() && includeDimensions) {
            builder.append(")");
        }
        return builder.toString();
    }

    public String getClassName() {
        return fAttributes.getClassName();
    }

    public IDPClassEnum getClassID() {
        return fAttributes.getClassID();
    }

    public void setComplex(Boolean complex, boolean propChange) {
        boolean oldComplex = this.fAttributes.isComplex();
        // complex is unboxed here, so a null argument throws NullPointerException.
        if (oldComplex != complex) {
            this.fAttributes.setComplex(complex);
            changeEvent(IDPFieldID.COMPLEX, oldComplex, propChange);
        }
    }

    /**
     * Is this property complex?
     * This takes into account whether the class supports complexness.
     *
     * @return boolean indicating whether this property is complex
     */
    boolean isComplex() {
        return fAttributes.hasComplexness() && fAttributes.isComplex();
    }

    public void setConstant(Boolean constant, boolean propChange) {
        boolean oldConstness = this.fAttributes.isConstant();
        // constant is unboxed here, so a null argument throws NullPointerException.
        if (oldConstness != constant) {
            this.fAttributes.setConstant(constant);
            changeEvent(IDPFieldID.CONSTANT, oldConstness, propChange);
        }
    }

    public String getCStructNameTypeName() {
        return fAttributes.getCStructNameTypeName();
    }

    public void setCStructNameTypeName(String typeName, boolean propChange) {
        String oldValue = fAttributes.getCStructNameTypeName();
        if (!typeName.equals(oldValue)) {
            this.fAttributes.setCStructNameTypeName(typeName);
            changeEvent(IDPFieldID.CSTRUCTNAMETYPENAME, oldValue, propChange);
        }
    }

    public boolean isCStructNameExtern() {
        return fAttributes.isCStructNameExtern();
    }

    public void setCStructNameExtern(boolean isExtern, boolean propChange) {
        boolean oldValue = fAttributes.isCStructNameExtern();
        if (isExtern != oldValue) {
            this.fAttributes.setCStructNameExtern(isExtern);
            changeEvent(IDPFieldID.CSTRUCTNAMEEXTERN, oldValue, propChange);
        }
    }

    public String getCStructNameHeaderFile() {
        return fAttributes.getCStructNameHeaderFile();
    }

    public void setCStructNameHeaderFile(String headerFile, boolean propChange) {
        String oldValue = fAttributes.getCStructNameHeaderFile();
        if (!headerFile.equals(oldValue)) {
            this.fAttributes.setCStructNameHeaderFile(headerFile);
            changeEvent(IDPFieldID.CSTRUCTNAMEHEADERFILE, oldValue, propChange);
        }
    }

    public int getCStructNameAlignment() {
        return fAttributes.getCStructNameAlignment();
    }

    public void setCStructNameAlignment(int alignment, boolean propChange) {
        int oldValue = fAttributes.getCStructNameAlignment();
        if (alignment != oldValue) {
            this.fAttributes.setCStructNameAlignment(alignment);
            changeEvent(IDPFieldID.CSTRUCTNAMEALIGNMENT, oldValue, propChange);
        }
    }

    /**
    * Set whether or not this cell array input is homogeneous. No property
    * change event is fired.
    *
    * @param isHg True for homogeneous cell arrays, false otherwise.
    */
    public void setHomogeneous(boolean isHg) {
        this.fAttributes.setHomogeneous(isHg);
    }

    public boolean isHomogeneous() {
        return this.fAttributes.isHomogeneous();
    }

    private void setClassDefinedIn(String cdi) {
        this.fAttributes.setClassDefinedIn(cdi);
    }

    String getClassDefinedIn() {
        return this.fAttributes.getClassDefinedIn();
    }

    public boolean isLocked() {
        return isVarargin() ||                                   // varargin are always locked
            (!isFunctionInput() &&                               // other function inputs are never locked
             (isConstantDescendant() || isConstant() ||          // otherwise lock constants and
              (hasParent() &&                                    // children of locked or constant parents
               (getParent().isLocked() || getParent().isConstant()))));
    }

    public boolean isConstantDescendant() {
        // The root's own constness does not count here; only nodes below a constant root are
        // constant descendants.
        return (hasParent() && getRoot().isConstant());
    }

    public InputDataProperty getRoot() {
    	InputDataProperty root = this;
    	// Climbs while the parent is a struct, cell, object or string. It stops at a node with no
    	// parent, or whose parent is of another class, and returns that node.
    	while (root.isField() || root.isCellElement() || root.isProperty()) {
    		root = root.getParent();
    	}
    	return root;
    }

    public boolean isConstant() {
        return this.fAttributes.isConstant();
    }

    /**
    * @return True if the property type has been explicitly set by the user.
    */
    public boolean isUserDefined() {
        return this.fAttributes.isUserDefined();
    }

    /**
    * @param isUserDefined True to flag this class as defined by the user, False otherwise.
    */
    public void setUserDefined(boolean isUserDefined) {
        this.fAttributes.setUserDefined(isUserDefined);
    }

    /**
     *
     * @return clone of attributes object
     */
    public IDPAttributes getAttributes() {
        return new IDPAttributes(fAttributes);
    }

    /**
     * This method provides a human-readable string representation of the attributes
     * not covered by getDefinition(). These attributes are often viewable via a
     * rich tool tip in the widget view of property controllers.
     *
     * @return Human-readable attribute string, empty string if no such attributes.
     */
    public String getAttributeDisplayString() {

        String attributeString = "";
        if (isStruct() || (isCell() && !isHomogeneous()) ) {
            // Structs and heterogeneous cells show their C type name instead of a numeric type.
            attributeString = fAttributes.getCStructNameTypeName();
        } else if (isFixedPoint()) {
            IDPNumericType nt = fAttributes.getNumericType();
            StringBuilder sb = new StringBuilder();
            sb.append("numerictype(");

            // Example: a signed binary-point type with word length 16 and fraction length 15 shows
            // as "numerictype(1, 16, 15)"; unsigned types start with 0. For BOOLEAN, SINGLE and
            // DOUBLE the builder is dropped and the mode's own syntax string is used.
            sb.append( (nt.getSignedMode() == CoderSignedMode.SIGNED) ? "1, " : "0, " );
            switch (nt.getDataTypeMode()) {
                case BOOLEAN:
                case SINGLE:
                case DOUBLE:
                    attributeString = nt.getDataTypeMode().toSyntaxString();
                    break;
                case FIXED_UNSPECIFIED:
                case SCALED_UNSPECIFIED:
                    sb.append(nt.getWordLength()).append(")");
                    attributeString = sb.toString();
                    break;
                case FIXED_BINARY:
                case SCALED_BINARY:
                    sb.append(nt.getWordLength()).append(", ");
                    sb.append(nt.getFractionLength()).append(")");
                    attributeString = sb.toString();
                    break;
                case FIXED_SLOPE_AND_BIAS:
                case SCALED_SLOPE_AND_BIAS:
                    sb.append(nt.getWordLength()).append(", ");
                    sb.append(nt.getSlope()).append(", ");
                    sb.append(nt.getBias()).append(")");
                    attributeString = sb.toString();
                    break;
            }
        }
        return attributeString;
    }

    /**
     * Replaces the attributes and fires a change event.
     *
     * @param idpa new attributes
     */
    public void setAttributes(IDPAttributes idpa) {
        // note that this does not clone the parameter
        IDPAttributes oldAttr = fAttributes;
        // The event is always requested, but it still fires only when a listener is set.
        fAttributes = idpa;
        changeEvent(IDPFieldID.ATTRIBUTES, oldAttr, true);
    }

    public void setSize(Collection<InputDataPropertyDimSize> dims, boolean propChange) {
        // The event carries the old size string, taken before replacement; equal dimensions fire
        // nothing.
        String oldSizeString = getSizeString();

        if (!fAttributes.dimensionsEqual(dims)) {
            fAttributes.replaceDimensions(dims);
            changeEvent(IDPFieldID.SIZE, oldSizeString, propChange);
        }
    }

    public void setSize(String sizeString, boolean propChange) {
        List<InputDataPropertyDimSize> dims = InputDataPropertyDimSize.stringToDimensions(sizeString);
        setSize(dims, propChange);
    }

    /**
     * Merges other input data property into this property.
     *
     * @param otherArg InputDataProperty being merged
     */
    public void merge(InputDataProperty otherArg) {

        // Equal properties need no merge; equality here includes children, entry point, value and
        // initial value.
        if (this.equals(otherArg)) {
            return;
        }

        // SIZE MERGING
        List<InputDataPropertyDimSize> otherDims = otherArg.getAttributes().getDimensions();
        List<InputDataPropertyDimSize> thisDims = fAttributes.getDimensions();

        // Size and complexness are widened only for the same class on both sides and homogeneous
        // data. Heterogeneous cells and varargin keep their size, since their size matches their
        // element count.
        if ( (getClassID() == otherArg.getClassID()) &&
             isHomogeneous() && (isHomogeneous() == otherArg.isHomogeneous()) &&
             !isVarargin() ) {

            // widen differing dimensions
            if (!thisDims.equals(otherDims)) {

                // Dimensions are paired by position; when the lists differ in length, the extra
                // dimensions on either side are left alone. Example: merging 1x3 with 1x5 leaves
                // the first dimension untouched and sets the second to 5, marked BOUNDED even if
                // both were fixed; if the other dimension is unbounded, it is marked UNBOUNDED
                // instead.
                Iterator<InputDataPropertyDimSize> thisDimsIt = thisDims.iterator();
                for (InputDataPropertyDimSize otherDim: otherDims) {
                    if (!thisDimsIt.hasNext()) {
                        break;
                    }
                    InputDataPropertyDimSize thisDim = thisDimsIt.next();

                    // Leave the dimension untouched if both dimensions are the same.
                    if (thisDim.getDim() != otherDim.getDim() || thisDim.getSizeCategory() != otherDim.getSizeCategory()) {
                        thisDim.setDim(Math.max(thisDim.getDim(), otherDim.getDim()));

                        // set the default assumption
                        if (otherDim.isDimUnbounded()) {
                            thisDim.setSizeCategory(DimensionSizeCategory.UNBOUNDED);
                        } else {
                            thisDim.setSizeCategory(DimensionSizeCategory.BOUNDED);
                        }
                    }
                }
            }

            // check for complex
            if (hasComplexness() && otherArg.isComplex()) {
                fAttributes.setComplex(true);
            }
        }

        // NEW STRUCTURE
        if (this.isStruct() || this.isObject() || this.isString() ||
            (this.isCell() &&
             ((isHomogeneous() && otherArg.isHomogeneous()) ||
             (!isHomogeneous() && !otherArg.isHomogeneous() && thisDims.equals(otherDims)))) ) {

            Iterator<InputDataProperty> thisChildItr = this.getChildren().iterator();
            Iterator<InputDataProperty> otherChildItr = otherArg.getChildren().iterator();

            // Walk both children lists until one or the other is exhausted.
            while (thisChildItr.hasNext() && otherChildItr.hasNext()) {
                InputDataProperty thisChild = thisChildItr.next();
                InputDataProperty otherChild = otherChildItr.next();

                // Only merge if the names match (thus, the entire list may not be merged)
                if (thisChild.getName().equals(otherChild.getName())) {
                    thisChild.merge(otherChild);
                }
            }
        }
    }

    public List<InputDataPropertyDimSize> getDimensions() {
        return fAttributes.getDimensions();
    }

    public String getSizeString() {
        return fAttributes.getSizeString();
    }

    /**
     * @param dims List of InputDataPropertyDimSize objects, must be non-null.
     * @return String of the size in bracket-form. Expression [] represents scalars, number arrays are shown in
     *         bracket form as "2x3" or "1x8", etc.
     */
    public static String getSizeString(Iterable<InputDataPropertyDimSize> dims) {
        return IDPAttributes.getSizeString(dims);
    }

    //////////////
    // Below are a set of convenience methods used for forwarding to the encapsulated IDPAttributes object
    public boolean isEmpty() {
        return fAttributes.isEmpty();
    }

    public boolean isDeferred() {
        // A property is deferred when its entry point is set to use preconditions
        return (fEntryPoint != null && fEntryPoint.isUsePreconditions());
    }

    public boolean isUndefined() {
        return fAttributes.isUndefined();
    }

    public boolean isStruct() {
        return fAttributes.isStruct();
    }

    public boolean isCell() {
        return fAttributes.isCell();
    }

    public boolean isFixedPoint() {
        return (fAttributes.isFixedPoint());
    }

    public boolean isEnum() {
        return (fAttributes.isEnum());
    }

    public boolean isObject() {
        return fAttributes.isObject();
    }

    public boolean isString() {
        return fAttributes.isString();
    }

    public boolean hasComplexness() {
        return fAttributes.hasComplexness();
    }

    boolean isHierarchical() {
        boolean hierarchical = false;
        // Objects are not counted here, although they can hold children.
        if ((this.getClassID() == IDPClassEnum.STRUCT) ||
            (this.getClassID() == IDPClassEnum.CELL) ||
            (this.getClassID() == IDPClassEnum.STRING)) {
            hierarchical = true;
        }
        return hierarchical;
    }

    /**
     * @return Returns the number of children (fields or including cell elements) in this data property
     */
    public int numChildren() {
        return fFields.size();
    }

    /**
     * @return a list (possibly empty, but always non-null) containing the direct children of this data property.
     */
    public List<InputDataProperty> getChildren() {

        List<InputDataProperty> children = new ArrayList<InputDataProperty>(fFields.size());

        for (InputDataProperty child : fFields) {
            children.add(child);
        }
        return children;
    }

    /**
     * Returns the index of a child InputDataProperty in an intern children ordered list
     * @param idp
     * @return index or -1 if not a child node
     */
    public int getChildIndex(InputDataProperty idp) {
        return fFields.indexOf(idp);
    }

    /**
     * Returns a set of default names of children for this data property.  This method is
     * used after the size of a complex data type is created or modified to suggest field
     * names so the user does not need to manually enter each field.
     *
     * @return list (possibly empty, but always non-null) containing default names
     */
    public List<String> getDefaultChildrenNames() {
        List<String> defaultNames = new ArrayList<String>();

        // Structs always suggest a single field, field1, whatever their size.
        if (isStruct()) {
            defaultNames.add(DEFAULT_STRUCT_FIELD_PREFIX + "1");
        } else if (isCell()) {
            // Find the number of children
            long numElements = 1;
            // Unbounded dimensions are left out of the product, so a 2-by-unbounded cell counts 2.
            // Any zero dimension yields no names. A heterogeneous 2x3 cell gets 6 names, built
            // from linear indices 1 to 6.
            for (InputDataPropertyDimSize dim : getDimensions()) {
                if (!dim.isDimUnbounded()) {
                    numElements *= dim.getDim();
                }
            }
            if (numElements > 0) {

                // A homogeneous cell has a single element named "{:}"
                if (isHomogeneous()) {
                    defaultNames.add(DEFAULT_HOMOGENEOUS_CELL_ELEMENT_NAME);
                } else {
                    for (long i = 0; i < numElements; i++) {
                        defaultNames.add(Utilities.getCellElementName(Utilities.indexToSubscripts(i + 1, getDimensions())));
                    }
                }
            }
        } else if (isString()) {
            defaultNames.add("{1}");
        }

        // Classes and fixed point types do not have a child type attribute

        return defaultNames;
    }
    
    /**
     * Used to create children (at depth 1) when the size of a cell array, string, or struct
     * is modified. Also used by class input dialog to create/remove children at depth 1 when
     * a class is switched.
     * 
     * @param prevIDP
     */
    public void createOrCopyChildren(InputDataProperty prevIDP) {
    	
    	for (String childName : getDefaultChildrenNames()) {
    		
    		// Existing children of this property are kept and new ones are appended. Names found
    		// in prevIDP are copied as clones, and the others get fresh properties. prevIDP must
    		// be non-null.
    		if (prevIDP.hasField(childName)) {
    			addField(prevIDP.getField(childName).clone());
    		} else {
    			addField(new InputDataProperty(getEntryPoint(), childName));
    		}
    	}
    }

    public boolean isFunctionInput() {
        // A property with no parent, or a direct child of varargin, counts as a function input.
        return ((fParent == null) || (isVararg()));
    }

    public boolean isVarargin() {
        return isFunctionInput() && fAttributes.isVarargin();
    }

    public boolean isVararg() {
        return ((fParent != null) && (fParent.isVarargin()));
    }

    public boolean hasField(String fName) {
        for (InputDataProperty fprop : fFields) {
            if (fprop.getName().equals(fName)) {
                return true;
            }
        }

        return false;
    }

    public InputDataProperty getField(String fName) {
        for (InputDataProperty fprop : fFields) {
            if (fprop.getName().equals(fName)) {
                return fprop;
            }
        }
        return null;
    }

    public int getFieldIndex(InputDataProperty child) {
        return fFields.indexOf(child);
    }

    public int getFieldIndex() {
        if (fParent != null) {
            return fParent.getFieldIndex(this);
        }
        return -1;
    }

    public boolean isField() {
        return (fParent != null && fParent.isStruct());
    }

    public boolean isCellElement() {
        return (fParent != null && fParent.isCell());
    }

    public boolean isProperty() {
        return (fParent != null && (fParent.isObject() || fParent.isString()));
    }

    public void setParent(InputDataProperty parent) {
        fParent = parent;
    }

    public InputDataProperty getParent() {
        return fParent;
    }

    public boolean hasParent() {
        return (fParent != null);
    }

    /**
     * Convenience method for adding a child field / cell element
     *
     * @param fprop Input Data Property
     */
    public void addField(InputDataProperty fprop) {
        fprop.setParent(this);
        fFields.addElement(fprop);
    }

    public void insertField(InputDataProperty location, InputDataProperty newField) {
        /* place newField directly underneath location */
        int index = fFields.indexOf(location) + 1;
        // If location is not a child, indexOf gives -1, so newField goes to the front.
        insertField(index, newField);
    }

    public void insertField(int index, InputDataProperty newField) {
        newField.setParent(this);
        fFields.add(index, newField);
    }

    public void setVarargName(int orderNum) {
        fAttributes.setVarargName(orderNum);
    }

    public void addVararg(InputDataProperty varg) {
        addField(varg);
        adjustVararginSize();
    }

    public void addVararg(InputDataProperty location, InputDataProperty varg) {
        insertField(location, varg);
        adjustVararginSize();
    }

    public void delVararg(InputDataProperty varg) {
        // varg is removed before the loop, so indexOf below returns -1 and the loop starts at 0.
        // Every remaining element is renumbered from its position: index 0 becomes varargin{1},
        // index 1 becomes varargin{2}, and so on.
        delField(varg);

        /* adjust all varargin subsequent to deletion */
        for (int i = fFields.indexOf(varg) + 1; i < fFields.size(); i++) {  // These should begin at 1.
            InputDataProperty nxtVarg = fFields.get(i);
            nxtVarg.setVarargName(i + 1);
        }

        adjustVararginSize();
    }

    /**
     * Adjust the size of the vararg input so that it can be used later to determine
     * the number of varargin passed into the function.
     */
    private void adjustVararginSize() {
        List<InputDataPropertyDimSize> dims = new ArrayList<InputDataPropertyDimSize>(2);
        dims.add(0, new InputDataPropertyDimSize());
        // The size becomes two dimensions, with the second fixed to the child count; e.g. 3
        // varargin elements give a fixed 3 in the second dimension.
        dims.add(1, new InputDataPropertyDimSize(this.fFields.size(), DimensionSizeCategory.FIXED));
        fAttributes.replaceDimensions(dims);
    }

    public void delField(InputDataProperty fitem) {
        fitem.clearChangeListener();
        fFields.remove(fitem);

        // Struct grandchildren are detached one by one so that their change listeners are cleared
        // too. getChildren returns a new list, so removing inside the loop is allowed. Children of
        // a non-struct fitem stay attached to it.
        if (fitem.isStruct()) {
            List<InputDataProperty> ifprops = fitem.getChildren();
            for (InputDataProperty ifprop : ifprops) {
                fitem.delField(ifprop);
            }
        }
    }

    public void replaceField(InputDataProperty oldField, InputDataProperty newField) {

        // The index is taken before removal so that newField lands in oldField's slot. oldField
        // must be a child; otherwise the index is -1 and Vector.add throws
        // ArrayIndexOutOfBoundsException.
        int index = fFields.indexOf(oldField);

        delField(oldField);
        insertField(index, newField);
    }

    public void deleteAllFields() {
        fFields.clear();
    }

    public String nextVararginName() {
        int ordinalVarg = fFields.size() + 1;
        return ("varargin" + "{" + ordinalVarg + "}");
    }

    public String nextVararginName(InputDataProperty location) {
        // Naming a new element after location also renumbers the existing elements below it.
        // Example: with location at index 1, the result is varargin{3}, the element at index 2 is
        // renamed varargin{4} and the one at index 3 is renamed varargin{5}. If location is not a
        // child, indexOf gives -1, the name is varargin{1}, and every element shifts up by one.
        int ordinalVarg = fFields.indexOf(location) + 2;

        // Adjust varargin names for everything below
        for (int i = ordinalVarg - 1; i < fFields.size(); i++) {
            InputDataProperty nxtVarg = fFields.get(i);
            nxtVarg.setVarargName(i + 2);   // ordinalVarg was just created, so everything under it needs to be shifted down 1
        }

        return ("varargin" + "{" + ordinalVarg + "}");
    }

    // Unlike uniquifyName, the counter is always appended: with no children the result is baseName
    // + "1".
    public String nextFieldName(String baseName) {
        int fIndex = 1;
        String match;
        uniquify:
        while (true) {
            match = baseName + fIndex;
            for (InputDataProperty fprop : fFields) {
                if (match.equals(fprop.getName())) {
                    fIndex++;
                    continue uniquify;
                }
            }
            return match;
        }
    }

    /**
     * Writes the represented information to an XmlWriter object using the
     * full serialization mode. Performs recursion on the field property
     * item, to support hierarchical input types.
     *
     * @param writer a non-null XmlWriter
     */
    public void getData(@NotNull XmlWriter writer) {
        serializeToXml(writer, SerializationMode.FULL, null);
    }

    @NotNull
    XmlWriter serializeToXml(@NotNull final XmlWriter writer,
            @NotNull final SerializationMode mode,
            @Nullable final PartialTypePropertyTable idpTable) {
        return serializeToXml(writer, mode, idpTable, false);
    }

    @NotNull
    XmlWriter serializeToXml(@NotNull final XmlWriter writer,
            @NotNull final SerializationMode mode,
            @Nullable final PartialTypePropertyTable idpTable,
            boolean skipElement) {
        XmlWriter inputWriter;

        // If we are visiting a child of the current element, we create a child
        // element
        if (mode == SerializationMode.PARTIAL || skipElement) {
            inputWriter = writer;
        } else {
            // Any property with a parent is written as a Field element and top-level inputs as
            // Input; createInputDataProperty reads children from Field elements only.
            String type = isField() || isCellElement() || isProperty() || isVararg() ? FIELD_TAG : INPUT_TAG;
            inputWriter = writer.createElement(type);
            inputWriter.writeAttribute(NAME_TAG, getName());
        }

        // If we are writing minimal information, we only need to store the type
        // ID
        if (mode == SerializationMode.MINIMAL && idpTable != null) {
            idpTable.writeTypeId(this, inputWriter);
        } else {

            // Write out type properties
            inputWriter.writeText(CLASS_TAG, getClassName());
            inputWriter.writeText(SIZE_TAG, getSizeString());
            inputWriter.writeText(VALUE_TAG, getValue());
            inputWriter.writeText(INITIAL_VALUE_TAG, getInitialValue());
            inputWriter.writeText(USER_DEFINED_TAG, isUserDefined());

            if (hasComplexness()) {
                inputWriter.writeText(COMPLEX_TAG, isComplex());
            }

            if (isConstant()) {
                inputWriter.writeText(CONSTANT_TAG, isConstant());
            }

            if (isEnum()) {
                inputWriter.writeText(ENUM_TAG, isEnum());
            }

            if (isFixedPoint() && IDPAttributes.supportsFixedPoint()) {
                fAttributes.getNumericType().getData(inputWriter.createElement(NUMERICTYPE_TAG));
                boolean local = fAttributes.getFimath().getFimathIsLocal();
                inputWriter.writeText(FIMATHISLOCAL_TAG, local);
                // The fimath element is written only for a local fimath; the local flag itself is
                // always written.
                if (local) {
                    fAttributes.getFimath().getData(inputWriter.createElement(FIMATH_TAG));
                }
            }

            // C struct naming data belongs to structs and heterogeneous cells only, the same
            // condition used when reading it back.
            if (isStruct() || (isCell() && !isHomogeneous())) {
                inputWriter.writeText(CSTRUCTNAME_TYPENAME_TAG, getCStructNameTypeName());
                inputWriter.writeText(CSTRUCTNAME_EXTERN_TAG, isCStructNameExtern());
                inputWriter.writeText(CSTRUCTNAME_HEADERFILE_TAG, getCStructNameHeaderFile());
                inputWriter.writeText(CSTRUCTNAME_ALIGNMENT_TAG, getCStructNameAlignment());
            }

            if (isCell()) {
                inputWriter.writeText(CELL_HOMOGENEITY_TAG, isHomogeneous());
            }

            // ClassDefinedIn is written for every node under an object root, not only for the
            // object itself.
            if (getRoot().isObject()) {
                inputWriter.writeText(CLASS_DEFINED_IN_TAG, getClassDefinedIn());
            }
        }

        // Write child attributes, if appropriate
        if (mode != SerializationMode.PARTIAL) {
            if (isStruct() || isVarargin() || isCell() || isObject() || isString()) {
                for (InputDataProperty fprop : fFields) {
                    fprop.serializeToXml(inputWriter, mode, idpTable);
                }
            }
        }

        return inputWriter;
    }

    private void setStructData(final XmlReader reader) {
        XmlReader opNode = reader.getChild(CSTRUCTNAME_TYPENAME_TAG);
        if (opNode != null) {
            String tname = opNode.readText();
            if (tname != null) {
                setCStructNameTypeName(tname, false);
            }
        }
        opNode = reader.getChild(CSTRUCTNAME_EXTERN_TAG);
        if (opNode != null) {
            String extern = opNode.readText();
            if (extern != null) {
                setCStructNameExtern(Boolean.parseBoolean(extern), false);
            }
        }
        opNode = reader.getChild(CSTRUCTNAME_HEADERFILE_TAG);
        if (opNode != null) {
            String hfile = opNode.readText();
            if (hfile != null) {
                setCStructNameHeaderFile(hfile, false);
            }
        }

        opNode = reader.getChild(CSTRUCTNAME_ALIGNMENT_TAG);
        if (opNode != null) {
            final String alignText = opNode.readText();
            if (alignText != null) {
                int alignment = Integer.parseInt(alignText);
                if (alignment == 0) {
                    // a stored 0 is kept as -1
                    alignment = -1;
                }
                setCStructNameAlignment(alignment, false);
            }
        }
    }

    private void setFixedPointData(final XmlReader reader) {
        if (IDPAttributes.supportsFixedPoint()) {
            Utilities.setPropertyValues(reader.getChild(FIMATH_TAG), fAttributes.getFimath());
            // FIMATHISLOCAL is read without a presence check; serializeToXml always writes it for
            // fixed-point data.
            boolean fimathIsLocal = Boolean.parseBoolean(reader.getChild(FIMATHISLOCAL_TAG).readText());
            fAttributes.getFimath().setFimathIsLocal(fimathIsLocal);
            Utilities.setPropertyValues(reader.getChild(NUMERICTYPE_TAG), fAttributes.getNumericType());
        } else {
            IDPAttributes.reportUnsupportedFixedPoint();
        }
    }

    public EntryPoint getEntryPoint() {
        return fEntryPoint;
    }

    public void setEntryPoint(EntryPoint entryPoint) {
        fEntryPoint = entryPoint;
    }

    // without listeners or entry point
    @NotNull
    public static InputDataProperty createInputDataProperty(final XmlReader inputDataPropertyReader) {
        return createInputDataProperty(inputDataPropertyReader, null, null);
    }

    /**
     * Convenience method which creates the appropriate InputDataProperty based on
     * the provided reader and the {@link IDPClassEnum}.
     *
     * @param childReader {@link XmlReader}
     * @return an {@link InputDataProperty}; will not be {@code null}
     */
    @NotNull
    public static InputDataProperty createInputDataProperty(final XmlReader childReader,
                                                            final IDPChangeListener changeListener,
                                                            final EntryPoint entryPoint) {
        return createInputDataProperty(childReader, changeListener, entryPoint, null);
    }

    /**
     * Convenience method which creates the appropriate InputDataProperty based on
     * the provided reader and the {@link IDPClassEnum}.
     *
     * @param childReader {@link XmlReader}
     * @return an {@link InputDataProperty}; will not be {@code null}
     */
    @NotNull
    static InputDataProperty createInputDataProperty(final XmlReader childReader,
                                                            @Nullable final IDPChangeListener aChangeListener,
                                                            @Nullable final EntryPoint aEntryPoint,
                                                            @Nullable final PartialTypePropertyTable idpTable) {
        // Read data
        final String childName = childReader.readAttribute(NAME_TAG);
        final InputDataProperty idp = new InputDataProperty(aEntryPoint, childName);
        // Plain attributes are applied first; a type table entry, when present, is applied on top
        // of them.
        applyTypeAttributes(childReader, idp);

        if (idpTable != null) {
            idpTable.applyTypeToIDP(idp, childReader);
        }

        // Recursively create sub-elements
        childReader.loop(new XmlLooper() {
            public void iterate(final XmlReader fieldChildReader) {
                final InputDataProperty child = createInputDataProperty(fieldChildReader,
                                                                        aChangeListener,
                                                                        aEntryPoint,
                                                                        idpTable);
                // A child of any other parent class is treated as a varargin element, and adding
                // it resizes this property to its child count.
                if (idp.isStruct() || idp.isCell() || idp.isObject() || idp.isString()) {
                    idp.addField(child);
                } else {
                    idp.addVararg(child);
                }
            }
        }, FIELD_TAG);

        // The listener is attached after all children are built, and every setter during loading
        // passes propChange false, so loading fires no change events. Each child gets the same
        // listener from its own call.
        idp.setChangeListener(aChangeListener);
        return idp;
    }

    static void applyTypeAttributes(final XmlReader reader, final InputDataProperty idp) {
        // The Class and Size nodes are used without a null check, unlike Value or Constant; only
        // their text is checked for null.
        String className = reader.getChild(CLASS_TAG).readText();

        String userDefined = reader.readText(USER_DEFINED_TAG);
        if (userDefined != null) {
            // Only the exact text "true" sets the flag. Without the element, every property is
            // user defined except varargin. idp has no parent yet, so isVarargin rests on its
            // attributes alone.
            idp.setUserDefined(userDefined.equals("true"));
        } else {
            idp.setUserDefined(!idp.isVarargin());
        }

        XmlReader opNode = reader.getChild(VALUE_TAG);
        if (opNode != null) {
            idp.setValue(opNode.readText());
        }

        opNode = reader.getChild(INITIAL_VALUE_TAG);
        if (opNode != null) {
            idp.setInitialValue(opNode.readText());
        }

        // The class is set before size, complexness, homogeneity and the struct and fixed-point
        // checks, since each of them depends on it.
        if (className != null) {
            idp.setClass(className, false);
        }

        String size = reader.getChild(SIZE_TAG).readText();
        if (size != null) {
            idp.setSize(size, false);
        }

        // Complex is read only for classes that support complexness.
        if (idp.hasComplexness()) {
            String complex = reader.getChild(COMPLEX_TAG).readText();
            if (complex != null) {
                idp.setComplex(Boolean.parseBoolean(complex), false);
            }
        }

        opNode = reader.getChild(CONSTANT_TAG);
        if (opNode != null) {
            idp.setConstant(Boolean.parseBoolean(opNode.readText()), false);
        }

        opNode = reader.getChild(ENUM_TAG);
        if (opNode != null) {
            idp.setIsEnum(Boolean.parseBoolean(opNode.readText()));
        }

        if (idp.isCell() && !idp.isVarargin()) {    // Varargin are always heterogeneous
            String homogeneous = reader.getChild(CELL_HOMOGENEITY_TAG).readText();
            if (homogeneous != null) {
                idp.setHomogeneous(Boolean.parseBoolean(homogeneous));
            }
        }

        String classDefinedIn = reader.getChild(CLASS_DEFINED_IN_TAG).readText();
        if (classDefinedIn != null) {
            idp.setClassDefinedIn(classDefinedIn);
        }

        // todo: with these 2 hierarchical types, the size determines whether to
        // look for fields or children, but we are not checking to make sure the
        // pieces of size are consistent.
        if (idp.isStruct() || (idp.isCell() && !idp.isHomogeneous())) {
            // Homogeneity is read before this check, because it decides whether a cell carries C
            // struct naming data.
            idp.setStructData(reader);
        }

        if (idp.isFixedPoint()) {
            idp.setFixedPointData(reader);
        }
    }

    @NotNull
    public static List<InputDataProperty> parse(@NotNull final XmlReader inputDataPropertiesReader,
                                                @Nullable final IDPChangeListener aChangeListener,
                                                @Nullable final EntryPoint aEntryPoint) {
        final List<InputDataProperty> parsedTypes = new ArrayList<InputDataProperty>();
        // The type table is read before any input so that each input, and every child below it,
        // can resolve types written in MINIMAL mode.
        final PartialTypePropertyTable idpTable = PartialTypePropertyTable.deserializeTypePropertyTable(inputDataPropertiesReader);

        inputDataPropertiesReader.loop(new XmlLooper() {
            public void iterate(final XmlReader typeReader) {
                final InputDataProperty inputType = createInputDataProperty(typeReader,
                                                                            aChangeListener,
                                                                            aEntryPoint,
                                                                            idpTable);
                parsedTypes.add(inputType);
            }
        }, INPUT_TAG);

        return parsedTypes;
    }

    /**
     * Convenience method for creating a list of {@link InputDataProperty}
     *
     * @param inputDataPropertiesReader reader over the input elements
     * @return a list of the created {@link InputDataProperty}; will not be {@code null}
     */
    @NotNull
    public static List<InputDataProperty> parse(final XmlReader inputDataPropertiesReader) {
        return parse(inputDataPropertiesReader, null, null);
    }

    public boolean equals(Object obj) {
        return doEquals(obj, true);
    }

    public int hashCode() {
        return doHashcode(true);
    }

    boolean typeEquals(Object obj) {
        return doEquals(obj, false);
    }

    int typeHashcode() {
        return doHashcode(false);
    }

    private boolean doEquals(Object obj, boolean checkFields) {
        if (this == obj) {
            return true;
        }
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }

        final InputDataProperty that = (InputDataProperty) obj;

        // With checkFields false, attributes compare by type only and children are ignored. Entry
        // point, value and initial value are compared either way, while parent and change listener
        // never take part.
        if (fAttributes != null ? (checkFields ?
                                  !fAttributes.equals(that.fAttributes) :
                                  !fAttributes.typeAttributesEqual(that.fAttributes)) :
                                  that.fAttributes != null) {
            return false;
        }
        if (fEntryPoint != null ? !fEntryPoint.equals(that.fEntryPoint) : that.fEntryPoint != null) {
            return false;
        }
        // Vector.equals compares children in order using their own equals, so equality runs over
        // the whole subtree.
        if (checkFields && (fFields != null ? !fFields.equals(that.fFields) : that.fFields != null)) {
            return false;
        }
        if (fInitialValue != null ? !fInitialValue.equals(that.fInitialValue) : that.fInitialValue != null) {
            return false;
        }
        if (fValue != null ? !fValue.equals(that.fValue) : that.fValue != null) {
            return false;
        }

        return true;
    }

    // This uses the same members and the same checkFields switch as doEquals, so equal objects
    // hash alike.
    private int doHashcode(boolean checkFields) {
        int result;
        result = (fEntryPoint != null ? fEntryPoint.hashCode() : 0);
        result = 31 * result + (fAttributes != null ? (checkFields ? fAttributes.hashCode() : fAttributes.typeAttributesHashcode()) : 0);
        result = 31 * result + (fFields != null && checkFields ? fFields.hashCode() : 0);
        result = 31 * result + (fValue != null ? fValue.hashCode() : 0);
        result = 31 * result + (fInitialValue != null ? fInitialValue.hashCode() : 0);
        return result;
    }

    public String toString() {
        return getPath();
    }

    enum SerializationMode {
        MINIMAL,    // Write information needed to determine the type;
        // For scalar data this is the size and class
        // For more complex data structured this can be a partial or
        // full type description
        PARTIAL,    // Write partial information about the type (e.g. just the class type)
        FULL        // Write full information.
    }
}
