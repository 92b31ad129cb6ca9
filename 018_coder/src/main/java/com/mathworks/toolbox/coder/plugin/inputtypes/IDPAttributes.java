/*
 * Holds the type description of one input argument as a mutable, serializable bean: class name,
 * complexity, constness, a dimension list, C struct naming, and numerictype and fimath objects
 * when fixed-point support is present. The name sets the defaults. "varargin" starts as a
 * heterogeneous cell whose second dimension is 0, "~" starts as double, and any other name starts
 * undefined. Changing the class through setClassName recomputes whether complexity applies and
 * clears the constant flag. A static flag, set once when the class loads, records whether
 * fixed-point is available, and a second static flag makes reportUnsupportedFixedPoint show its
 * error dialog only once. Equality and hashing combine the type attributes with the name, and the
 * type-only part is split out so types can be compared without names.
 */
package com.mathworks.toolbox.coder.plugin.inputtypes;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.coder.plugin.CoderResources;

import java.io.File;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Java bean to hold attributes of a data type of an input data property.
 */
public class IDPAttributes implements Serializable {

    /**
     * Derives the defaults from the name, so the name must be stored first, because isVarargin and
     * isTilde read it through getName. The class is assigned directly rather than through
     * setClassName, so resetAttributes does not run and complexness starts true for every class,
     * including the cell given to varargin.
     */
    public IDPAttributes(String name) {
        fName = name;
        final boolean isVarargin = isVarargin();
        fHomogeneous = true;
        if (isVarargin) {
            fClassName = IDPClassEnum.CELL.getClassName();
            // cells can be heterogeneous
            fHomogeneous = false;
        } else if (isTilde()) {
            fClassName = IDPClassEnum.DOUBLE.getClassName();
        } else {
            fClassName = IDPClassEnum.UNDEFINED.getClassName();
        }
        fComplex = false;
        fHasComplexness = true;
        fConstant = false;
        fIsEnum = false;
        fClassDefinedIn = "";
        fDimensions = new Vector<>(2);
        fDimensions.addElement(new InputDataPropertyDimSize());
        // A varargin starts with zero as its second dimension, so isEmpty reports true until its
        // dimensions are replaced.
        fDimensions.addElement(new InputDataPropertyDimSize(isVarargin ? 0L : 1L));
        fCStructNameTypeName = "";
        fCStructNameExtern = false;
        fCStructNameHeaderFile = "";
        fCStructNameAlignment = -1;
        // The fixed-point objects are created only when support was detected at class load;
        // otherwise both stay null.
        if (supportsFixedPoint()) {
            fNumericType = new IDPNumericType();
            fFimath = new IDPFimath();
        }
    }

    /**
     * Each dimension is rebuilt as a new entry in a new vector, so replacing dimensions on the
     * copy leaves the source untouched. The fixed-point objects are passed to new IDPNumericType
     * and IDPFimath instances only when support is present.
     */
    public IDPAttributes(IDPAttributes attrs) {
        fName = attrs.getName();
        fClassName = attrs.getClassName();
        fComplex = attrs.isComplex();
        fHasComplexness = attrs.hasComplexness();
        fUserDefined = attrs.isUserDefined();
        fConstant = attrs.isConstant();
        fIsEnum = attrs.isEnum();
        fDimensions = new Vector<>(attrs.getDimensions().size());
        for (int i = 0; i < attrs.getDimensions().size(); i++) {
            fDimensions.add(new InputDataPropertyDimSize(attrs.getDimensions().get(i).getDim(), attrs.getDimensions().get(i).getSizeCategory()));
        }
        fCStructNameTypeName = attrs.getCStructNameTypeName();
        fCStructNameExtern = attrs.isCStructNameExtern();
        fCStructNameHeaderFile = attrs.getCStructNameHeaderFile();
        fCStructNameAlignment = attrs.getCStructNameAlignment();
        fHomogeneous = attrs.isHomogeneous();
        fClassDefinedIn = attrs.getClassDefinedIn();
        if (supportsFixedPoint()) {
            fNumericType = new IDPNumericType(attrs.getNumericType());
            fFimath = new IDPFimath(attrs.getFimath());
        } else {
            fNumericType = null;
            fFimath = null;
        }
    }

    /**
     * Returns true only when the named panel class can be loaded. Class.forName either returns a
     * class or throws, so the null test never fails.
     */
    private static boolean canSupportFixedPoint() {
        try {
            return Class.forName("com.mathworks.toolbox.fixedpoint.NumericTypePanel") != null;
        } catch (ClassNotFoundException e) {
            // Expected if fixed-point is not available
        }
        return false;
    }

    private static void setSupportsFixedPoint(boolean available) {
        // Clearing the reported flag lets a later reportUnsupportedFixedPoint call show its dialog
        // again.
        sSupportsFixedPoint = available && canSupportFixedPoint();
        setSupportsFixedPointReported(false);
    }

    public static boolean supportsFixedPoint() {
        return sSupportsFixedPoint;
    }

    public static boolean supportsFixedPointReported() {
        return sSupportsFixedPointReported;
    }

    public static void setSupportsFixedPointReported(boolean sSupportsFixedPointReported) {
        IDPAttributes.sSupportsFixedPointReported = sSupportsFixedPointReported;
    }

    /**
     * The flag is set before the dialog is queued, so repeated calls show one dialog until the
     * flag is cleared. The dialog is posted to the Swing event thread through invokeLater.
     */
    public static void reportUnsupportedFixedPoint() {
        if (!supportsFixedPoint() && !supportsFixedPointReported()) {
            setSupportsFixedPointReported(true);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    MJOptionPane.showMessageDialog(MLDesktop.getInstance().getMainFrame(),
                            CoderResources.getString("msg.fixedPointTypeNotSupported"),
                            CoderResources.getString("msg.fixedPointTypeNotSupported.title"),
                            JOptionPane.ERROR_MESSAGE);
                }
            });
        }
    }

    /**
     * Describes only complexity and constness, with a trailing space. A complex constant gives
     * "complex constant ". A type that cannot carry complexity reads "real " even if its complex
     * flag is set.
     */
    public String toString() {
        StringBuilder result = new StringBuilder();
        if (hasComplexness() && isComplex()) {
            result.append("complex ");
        } else {
            result.append("real ");
        }
        if (isConstant()) {
            result.append("constant ");
        }
        return result.toString();
    }

    // name

    public void setName(String name) {
        // A "~" name with no class yet gets double. This goes through setClassName, so complexness
        // and constness are reset as well.
        fName = name;
        if (isTilde() && isUndefined()) {
            setClassName(IDPClassEnum.DOUBLE.getClassName());
        }
    }

    public String getName() {
        return fName;
    }

    /**
     * Index 2 gives "varargin{2}", which isVarargin no longer matches, because that test needs the
     * exact name.
     */
    public void setVarargName(int index) {
        fName = "varargin" + '{' + index + '}';
    }

    public static boolean isTilde(String name) {
        return "~".equals(name);
    }

    public boolean isTilde() {
        return isTilde(getName());
    }

    public static boolean isVarargin(String name) {
        return "varargin".equals(name);
    }

    public boolean isVarargin() {
        return isVarargin(getName());
    }

    // class

    public void setClassName(String typeClass) {
        // Every class change recomputes complexness and clears constant, so set those after the
        // class; the complex flag itself is kept.
        fClassName = typeClass;
        resetAttributes();
    }

    public String getClassName() {
        return fClassName;
    }

    /**
     * The enum flag takes precedence over the stored name. Otherwise the name is matched against
     * every constant, and any unmatched name, including null, yields OBJECT: "embedded.fi" maps to
     * FI, while "myPoint" maps to OBJECT.
     */
    public IDPClassEnum getClassID() {
        if (isEnum()) {
            return IDPClassEnum.ENUM;
        }
        for (IDPClassEnum classEnum : IDPClassEnum.values()) {
            if (classEnum.getClassName().equals(fClassName)) {
                return classEnum;
            }
        }
        return IDPClassEnum.OBJECT;
    }

    /**
     * Does not recompute complexness, so set it before setClassName if resetAttributes should
     * treat the type as an enum.
     */
    public void setIsEnum(boolean enumeration) {
        fIsEnum = enumeration;
    }

    public boolean isUndefined() {
        return getClassID() == IDPClassEnum.UNDEFINED;
    }

    public boolean isStruct() {
        return getClassID() == IDPClassEnum.STRUCT;
    }

    public boolean isFixedPoint() {
        return getClassID() == IDPClassEnum.FI;
    }

    public boolean isChar() {
        return getClassID() == IDPClassEnum.CHAR;
    }

    public boolean isLogical() {
        return getClassID() == IDPClassEnum.LOGICAL;
    }

    public boolean isEnum() {
        return fIsEnum;
    }

    public boolean isObject() {
        return getClassID() == IDPClassEnum.OBJECT;
    }

    public boolean isString() {
        return getClassID() == IDPClassEnum.STRING;
    }

    public boolean isCell() {
        return getClassID() == IDPClassEnum.CELL;
    }

    // reset all attributes to defaults for current class

    private void resetAttributes() {
        // initialize complexness for data types that support it
        setHasComplexness(!isStruct() && !isEnum() && !isObject() && !isCell() && !isChar() && !isLogical());
        // never initialize constant to true
        setConstant(false);
    }

    // complex

    public boolean isComplex() {
        return fComplex;
    }

    public void setComplex(boolean complex) {
        fComplex = complex;
    }

    public boolean hasComplexness() {
        return fHasComplexness;
    }

    public boolean isUserDefined() {
        return fUserDefined;
    }

    public void setUserDefined(boolean userDefined) {
        fUserDefined = userDefined;
    }

    public void setHasComplexness(boolean hasComplexness) {
        fHasComplexness = hasComplexness;
    }

    // constant

    public boolean isConstant() {
        return fConstant;
    }

    public void setConstant(boolean constant) {
        fConstant = constant;
    }

    // size

    public boolean dimensionsEqual(Collection<InputDataPropertyDimSize> dims) {
        return fDimensions.equals(dims);
    }

    /**
     * Pads with a single default entry only, so a one-element input ends with two dimensions and
     * an empty input ends with one.
     */
    public void replaceDimensions(Collection<InputDataPropertyDimSize> dims) {
        fDimensions.removeAllElements();
        fDimensions.addAll(dims);
        if (fDimensions.size() < 2) {
            fDimensions.add(new InputDataPropertyDimSize());
        }
    }

    /**
     * The view is backed by the vector, so later replaceDimensions calls show through it, while
     * attempts to modify it throw UnsupportedOperationException.
     */
    public List<InputDataPropertyDimSize> getDimensions() {
        return Collections.unmodifiableList(fDimensions);
    }

    /**
     * True if any dimension is zero: 3 x 0 is empty, and 3 x 4 is not.
     */
    public boolean isEmpty() {
        for (InputDataPropertyDimSize dim : fDimensions) {
            if (dim.isZero()) {
                return true;
            }
        }
        return false;
    }

    public String getSizeString() {
        return getSizeString(fDimensions);
    }

    /**
     * Joins the dimensions with " x ", prefixing dynamic ones with a colon and writing unbounded
     * ones as inf. Fixed 1, bounded 10 and unbounded give "1 x :10 x :inf", and no dimensions give
     * an empty string.
     */
    public static String getSizeString(Iterable<InputDataPropertyDimSize> dimensions) {
        final StringBuilder result = new StringBuilder();
        for (InputDataPropertyDimSize dim : dimensions) {
            if (result.length() > 0) {
                result.append(" x ");
            }
            if (dim.isDimDynamic()) {
                result.append(':');
                if (dim.isDimUnbounded()) {
                    result.append("inf");
                } else {
                    result.append(dim.getDim());
                }
            } else {
                result.append(dim.getDim());
            }
        }
        return result.toString();
    }

    // numerictype

    public IDPNumericType getNumericType() {
        return fNumericType;
    }

    public void setNumericType(IDPNumericType numericType) {
        fNumericType = numericType;
    }

    // fimath

    public IDPFimath getFimath() {
        return fFimath;
    }

    public void setFimath(IDPFimath fimath) {
        fFimath = fimath;
    }

    // type name for struct data

    public String getCStructNameTypeName() {
        return fCStructNameTypeName;
    }

    public void setCStructNameTypeName(String cstructTypeName) {
        // Trimming stores "  S  " as "S"; a null argument throws NullPointerException.
        fCStructNameTypeName = cstructTypeName.trim();
    }

    public boolean hasCStructNameTypeName() {
        return fCStructNameTypeName != null && !fCStructNameTypeName.isEmpty();
    }

    public boolean isCStructNameExtern() {
        return fCStructNameExtern;
    }

    public void setCStructNameExtern(boolean cstructExtern) {
        fCStructNameExtern = cstructExtern;
    }

    // header name for struct data

    public String getCStructNameHeaderFile() {
        return fCStructNameHeaderFile;
    }

    public void setCStructNameHeaderFile(String cstructHeaderFile) {
        // Trimmed the same way as the type name, with the same NullPointerException on null.
        fCStructNameHeaderFile = cstructHeaderFile.trim();
    }

    // alignment for struct data

    public int getCStructNameAlignment() {
        return fCStructNameAlignment;
    }

    /**
     * Clamps the value into 1..128 and stores any non-positive value as -1, the constructor's
     * default: 0 gives -1, 200 gives 128, and 16 stays 16.
     */
    public void setCStructNameAlignment(int alignment) {
        if (alignment <= 0) {
            fCStructNameAlignment = -1;
        } else if (alignment > 128) {
            fCStructNameAlignment = 128;
        } else {
            fCStructNameAlignment = alignment;
        }
    }

    // homogeneous

    public void setHomogeneous(boolean homogeneous) {
        fHomogeneous = homogeneous;
    }

    public boolean isHomogeneous() {
        return fHomogeneous;
    }

    // class defined in

    void setClassDefinedIn(String className) {
        fClassDefinedIn = className;
    }

    String getClassDefinedIn() {
        return fClassDefinedIn;
    }

    // Equals and hashcode

    @SuppressWarnings({"SimplifiableIfStatement"})
    @Override
    public boolean equals(Object o) {
        // The cast is reached only after typeAttributesEqual has confirmed that o is non-null and
        // of exactly this class, so it cannot fail.
        return typeAttributesEqual(o) && Objects.equals(fName, ((IDPAttributes) o).fName);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects get equal hashes.
        int result = typeAttributesHashcode();
        result = result + 31 * (fName != null ? fName.hashCode() : 0);
        return result;
    }

    /**
     * (Overridable) Compares the type attributes of two objects.
     */
    boolean typeAttributesEqual(Object o) {
        // The exact getClass comparison means a subclass instance is never equal to a base
        // instance, which keeps equals symmetric.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IDPAttributes that = (IDPAttributes) o;

        if (fCStructNameAlignment != that.fCStructNameAlignment) return false;
        if (fCStructNameExtern != that.fCStructNameExtern) return false;
        if (fComplex != that.fComplex) return false;
        if (fConstant != that.fConstant) return false;
        if (fHasComplexness != that.fHasComplexness) return false;
        if (fHomogeneous != that.fHomogeneous) return false;
        if (fUserDefined != that.fUserDefined) return false;
        if (fClassDefinedIn != null ? !fClassDefinedIn.equals(that.fClassDefinedIn) : that.fClassDefinedIn != null)
            return false;
        if (fCStructNameHeaderFile != null ? !fCStructNameHeaderFile.equals(that.fCStructNameHeaderFile) : that.fCStructNameHeaderFile != null)
            return false;
        if (fCStructNameTypeName != null ? !fCStructNameTypeName.equals(that.fCStructNameTypeName) : that.fCStructNameTypeName != null)
            return false;
        if (fClassName != null ? !fClassName.equals(that.fClassName) : that.fClassName != null) return false;
        if (fDimensions != null ? !fDimensions.equals(that.fDimensions) : that.fDimensions != null) return false;
        if (fFimath != null ? !fFimath.equals(that.fFimath) : that.fFimath != null) return false;
        if (fNumericType != null ? !fNumericType.equals(that.fNumericType) : that.fNumericType != null) return false;

        return true;
    }

    /**
     * (Overridable) Hashcode from object's common properties.
     */
    int typeAttributesHashcode() {
        // Folds the same fields that typeAttributesEqual compares with the 31 multiplier, counting
        // booleans as 1 or 0 and null references as 0.
        int result = fClassName != null ? fClassName.hashCode() : 0;
        result = 31 * result + (fComplex ? 1 : 0);
        result = 31 * result + (fHasComplexness ? 1 : 0);
        result = 31 * result + (fConstant ? 1 : 0);
        result = 31 * result + (fUserDefined ? 1 : 0);
        result = 31 * result + (fDimensions != null ? fDimensions.hashCode() : 0);
        result = 31 * result + (fCStructNameTypeName != null ? fCStructNameTypeName.hashCode() : 0);
        result = 31 * result + (fCStructNameExtern ? 1 : 0);
        result = 31 * result + (fCStructNameHeaderFile != null ? fCStructNameHeaderFile.hashCode() : 0);
        result = 31 * result + fCStructNameAlignment;
        result = 31 * result + (fHomogeneous ? 1 : 0);
        result = 31 * result + (fClassDefinedIn != null ? fClassDefinedIn.hashCode() : 0);
        result = 31 * result + (fNumericType != null ? fNumericType.hashCode() : 0);
        result = 31 * result + (fFimath != null ? fFimath.hashCode() : 0);
        return result;
    }

    static {
        // Fixed-point counts as supported only when MATLAB reports itself available, the
        // fixed-point Contents.m exists under the MATLAB root, and canSupportFixedPoint finds the
        // panel class.
        setSupportsFixedPoint(Matlab.isMatlabAvailable() &&
                new File(Matlab.matlabRoot(), "toolbox/fixedpoint/fixedpoint/Contents.m").exists());
    }

    // no initializers here: they would run after the static block above and overwrite its result
    private static boolean sSupportsFixedPoint;
    /**
     * Set by reportUnsupportedFixedPoint and cleared by setSupportsFixedPoint.
     */
    private static boolean sSupportsFixedPointReported;
    private String fName;
    private String fClassName;
    private boolean fComplex;
    private boolean fHasComplexness;
    private boolean fConstant;
    private boolean fIsEnum;
    /**
     * The name-based constructor never sets it, so it starts false; only setUserDefined and the
     * copy constructor change it.
     */
    private boolean fUserDefined;
    // size
    private Vector<InputDataPropertyDimSize> fDimensions;
    // fixed-point
    private IDPNumericType fNumericType = null;
    /**
     * Like the numeric type, it stays null unless fixed-point support was detected or a setter
     * supplies a value.
     */
    private IDPFimath fFimath = null;
    // struct
    private String fCStructNameTypeName;
    private boolean fCStructNameExtern;
    private String fCStructNameHeaderFile;
    /**
     * Holds -1 or a value from 1 to 128 when set through the setter or the name constructor; the
     * copy constructor copies it unchanged.
     */
    private int fCStructNameAlignment;
    // cell
    private boolean fHomogeneous;
    // class
    private String fClassDefinedIn;
}
