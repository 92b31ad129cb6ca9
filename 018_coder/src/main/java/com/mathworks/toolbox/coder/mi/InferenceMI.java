/*
 * Plain data classes that mirror the records of a MATLAB inference result. Each nested class has
 * public fields and the implicit no-argument constructor, which StructureUtils.translate needs in
 * order to create instances and assign fields by reflection. A MATLAB field name maps to a Java
 * field by lowercasing its first letter, so renaming a field here silently stops it from being
 * filled. Object-array fields are filled by recursing into the component class.
 */
package com.mathworks.toolbox.coder.mi;

import java.io.File;

/**
 * Java translations of Inference MEX types.
 *
 */
public final class InferenceMI
{
    /**
     * Each array field is built by translate recursing on the array's component class, so an empty
     * MATLAB struct (a zero-length double[]) yields an empty array here.
     */
    public static class Inference
    {
        public int rootFunctionIDs; // Dt
        public InferFcnInfo[] functions; // Dt
        public InferScript[] scripts; // Dt
        public MxInfo[] mxInfos; // Dt
        public MxArrayData mxArrays; // Dt
    }

    public static class InferFcnInfo
    {
        public String functionName; // St
        /**
         * A MATLAB field named class (or Class) lands here, because translate appends Name to the
         * reserved words class and package.
         */
        public String className;    // St (TODO: Could be merged with functionName?)
        public int classdefUID;     // Db
        public int scriptID;        // Db
        public boolean isErrorTransparent; // Lc
        public boolean isAutoExtrinsic; // Lc
        public boolean isExtrinsic; // Lc
        public InferCallSite[] callSites;             // Dt (TODO: Rename to callSiteIDs)
        public MxInfoLocation[] mxInfoLocations;      // Dt (TODO: Rename to mxInfoLocationIDs)
        public ErrorMessage[] messages;               // Dt (TODO: Rename to messageIDs)
    }

    public static class InferCallSite
    {
        /**
         * Int fields take the first element of a double[], truncated, so a MATLAB value of 12.0
         * becomes 12; an empty double[] leaves the field at 0.
         */
        public int textStart;       // Db
        public int textLength;      // Db
        public int calledFunctionID; // Db
    }

    public static class MxInfoLocation
    {
        public String nodeTypeName; // St
        public int mxInfoID; // Dt
        public int mxValueID; // Db
        public int textStart; // Db
        public int textLength; // Db
    }

    public static class InferScript
    {
        public String scriptName; // St
        public int scriptInstanceID; // Db
        /**
         * Filled through new File((String) value), so the MATLAB value must be a character string.
         */
        public File scriptPath; // St
        public String scriptText; // St
        public boolean isUserVisible; // Lc
    }

    public static class MxArrayData
    {
        public FimathInfo[] fimaths;
        public NumericTypeInfo[] numericTypes;
    }

    /**
     * The id_ field comes from the superclass; Class.getField also finds inherited public fields,
     * so a MATLAB field named id_ fills it.
     */
    public static class FimathInfo extends AbstractIdentifiable
    {
        public String roundMode;
        public String roundingMethod;
        public String overflowMode;
        public String overflowAction;
        public String productMode;
        public String sumMode;

        public int productWordLength;
        public int productFractionLength;
        public int sumWordLength;
        public int sumFractionLength;

        public int maxProductWordLength;
        public int maxSumWordLength;

        public boolean castBeforeSum;
    }

    public static class NumericTypeInfo extends AbstractIdentifiable
    {
        public String dataTypeMode;
        public String signedness;
        public String scaling;

        public int wordLength;
        public int fractionLength;
    }

    public static abstract class AbstractIdentifiable
    {
        public int id_;

        public int getId()
        {
            return id_;
        }
    }

    public static class MxInfo
    {
        public String original_matlab_type; // St
        public boolean complex; // Lc
        public int sEACompID;
        public String className; // St
        /**
         * A double[] such as [1 3] is converted element by element with truncation; for
         * sizeDynamic only entries exactly equal to 1.0 become true, so [1 0 2] gives true, false,
         * false.
         */
        public int[] size; // Ml
        public boolean[] sizeDynamic; // Ml
        public FieldDefinition[] structFields; // Ml
        public PropertyDefinition[] classProperties; // Ml
        public boolean homogeneous; // Lc
        public int[] cellElements; // Ml
        public int fiMathID; // Db
        public int numericTypeID; // Db
        public boolean fiMathLocal; // Lc

        /**
         * Classifies by the suffix of the MATLAB type name; a null name counts as not a cell.
         */
        public boolean isCell()
        {
            return original_matlab_type != null && original_matlab_type.endsWith("MxCellInfo");
        }
    }

    public static class FieldDefinition
    {
        public int mxInfoID; // Db
        public String fieldName; // St
    }

    public static class PropertyDefinition
    {
        public int mxInfoID; // Db
        public int mxValueID; // Db
        public String propertyName; // St
        public String classDefinedIn; // St
    }

    public static class ErrorMessage
    {
        public String msgTypeName; // St
        public String msgID; // St
        public String msgText; // St
        public int textStart; // Db
        public int textLength; // Db
        public int ordinal; // Db
    }

    public static class PotentialDifference
    {
        public String id;
        public String text;
        public String functionName;
        public String file;
        public int position;
        public int length;
    }
}
