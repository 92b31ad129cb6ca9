package com.mathworks.toolbox.rptgenxmlcomp.plugin;

import com.mathworks.comparisons.compare.ComparisonData;
import com.mathworks.comparisons.compare.SettableComparisonData;
import com.mathworks.comparisons.gui.SwingDTClientPlugin;
import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.register.ComparisonTypeDeterminant;
import com.mathworks.comparisons.register.ComparisonTypeDeterminantValueChecker;
import com.mathworks.comparisons.register.ComparisonTypeFeature;
import com.mathworks.comparisons.register.datatype.CDataTypeXML;
import com.mathworks.comparisons.register.impl.ComparisonTypeImpl;
import com.mathworks.comparisons.util.CheckNullArgument;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Selected only when the root determinant has a value and every paired determinant has a value
 * that its checker accepts. Instances come only from Builder.
 */
public final class ComparisonTypeXML extends ComparisonTypeImpl {
    
    private final CTypeDeterminantXMLRoot fXMLRootDeterminant;
    private final Collection<ComparisonTypeDeterminantCheckerPair<? extends ComparisonTypeDeterminant<?>>> fComparisonTypeDeterminantCheckers;
    private final ComparisonFactory fComparisonFactory;
    private final ComparisonRulesProvider fComparisonRulesProvider;
    private final ComparisonDataType fComparisonDataType;
    
    /**
     * Only the builder creates instances.
     *
     * @param builder the source object we build from
     */
    private ComparisonTypeXML(Builder builder) {
        super(builder.getComparisonDescription(),
                builder.getDataType());
        
        addFeature(ComparisonTypeFeature.CANRUNWITHOUTDISPLAY);

        // Determinant used to include this comparisonType
        fXMLRootDeterminant = CTypeDeterminantXMLRoot.getInstance();
        // The root determinant is always registered, even if the supplied pairs omit it. A pair
        // that includes it adds it again below.
        addDeterminant(fXMLRootDeterminant);
        
        // Different values determinants must meet to include this comparison
        fComparisonTypeDeterminantCheckers = builder.getDeterminantCheckers();
        // This is the builder's unmodifiable view, not a copy. Later changes to the caller's
        // collection still show through here.
        addDeterminants(fComparisonTypeDeterminantCheckers);
        
        // How to construct the comparison
        fComparisonFactory = builder.getComparisonFactory();
        fComparisonRulesProvider = builder.getComparisonRulesProvider();
        // Kept so that XMLComparisonData can expose the same data type the superclass received.
        fComparisonDataType = builder.getDataType();
    }
    
    /**
     * Example: pairs {root: any tag, X: tag-name check} with no value for X give false. This
     * happens even though the root matches.
     */
    @Override
    public boolean checkDeterminantValues(Map<ComparisonTypeDeterminant, Object> determinantValues) {
        // Defaults to false when the root determinant is missing
        boolean typeMatch = false;
        
        //Check the root of the XML file
        if (determinantValues.containsKey(fXMLRootDeterminant)) {
            // CTDValueCheckerXMLAnyTag always returns true, so a present key alone makes typeMatch
            // true.
            typeMatch = new CTDValueCheckerXMLAnyTag().checkValue(fXMLRootDeterminant, determinantValues.get(fXMLRootDeterminant));
        }
        
        boolean determinantsMatch = true;
        if (typeMatch) {
            //if the type matches then check the rest of the determinants
            for (ComparisonTypeDeterminantCheckerPair<? extends ComparisonTypeDeterminant<?>> comparisonTypeDeterminant : fComparisonTypeDeterminantCheckers) {
                ComparisonTypeDeterminant determinant = comparisonTypeDeterminant.getDeterminant();
                ComparisonTypeDeterminantValueChecker checker = comparisonTypeDeterminant.getChecker();
                
                //If we find a determinant that doesn't exist we can't see this as a comparison
                if (determinantValues.containsKey(determinant)) {
                    // && short-circuits, so after one rejection no later checker is called.
                    // Presence of the remaining determinants is still required.
                    determinantsMatch = determinantsMatch && checker.checkValue(determinant, determinantValues.get(determinant));
                } else {
                    // A missing value decides the result at once, and later pairs are not looked
                    // at.
                    determinantsMatch = false;
                    break;
                }
            }
        }
      
        // With no pairs the result would equal typeMatch, but build() rejects an empty collection.
        return typeMatch && determinantsMatch;
    }

    @Override
    protected SwingDTClientPlugin createConcreteComparison(ComparisonData comparisonData) {
        // Only SettableComparisonData is accepted; any other ComparisonData throws
        // ClassCastException. The rules provider and data type are taken unchanged from the
        // builder.
        XMLComparisonData xmlComparisonData = new XMLComparisonData((SettableComparisonData) comparisonData, fComparisonRulesProvider, fComparisonDataType);
        return fComparisonFactory.createComparison(xmlComparisonData);
    }
    
    /**
     * Called in the constructor to add the determinants to the comparisonType.
     *
     * @param comparisonTypeDeterminants the groups of determinants and checker to look for
     */
    private void addDeterminants(Iterable<ComparisonTypeDeterminantCheckerPair<? extends ComparisonTypeDeterminant<?>>> comparisonTypeDeterminants) {
        // Determinants are registered in the collection's iteration order.
        for (ComparisonTypeDeterminantCheckerPair<? extends ComparisonTypeDeterminant<?>> comparisonTypeDeterminant : comparisonTypeDeterminants) {
            addDeterminant(comparisonTypeDeterminant.getDeterminant());
        }
    }

    /**
     * Builder class for the containing object.
     * <p>
     * Usage:
     * <pre>
     *   ComparisonTypeXML.Builder builder;
     *   ComparisonTypeXML instance;
     *
     *   builder = new ComparisonTypeXML.Builder();
     *   builder.setDataType(myType);                           // Required
     *   builder.setDescription("My Description");              // Required
     *   builder.setComparisonFactory(myComparisonFactory);     // Optional
     *   builder.setRulesProvider(myRulesProvider);             // Optional
     *   builder.setDeterminantCheckers(myDeterminantCheckers); // Required - must contain at least one
     *   instance = builder.build();
     * </pre>
     * <p>
     * To summarize: The data type, description and determinant checkers must be set.
     */
    public static class Builder {

        private ComparisonDataType fDataType;
        private String fComparisonDescription;
        private Collection<ComparisonTypeDeterminantCheckerPair<? extends ComparisonTypeDeterminant<?>>> fDeterminantCheckers;

        private ComparisonFactory fComparisonFactory;
        private ComparisonRulesProvider fComparisonRulesProvider;

        /**
         * Defaults make the factory and rules provider optional. Their setters accept null, which
         * build() does not check.
         */
        public Builder() {
            fComparisonFactory = new XMLComparisonFactory();
            fComparisonRulesProvider = new XMLComparisonRulesProvider();
        }

        /**
         * Null checks run first, so a missing data type is reported by name rather than failing
         * inside hasXMLTypeAncestor.
         */
        public ComparisonTypeXML build() {
            CheckNullArgument.check(fDataType, "type");
            CheckNullArgument.check(fComparisonDescription, "description");
            CheckNullArgument.check(fDeterminantCheckers, "determinantCheckers");

            if (!hasXMLTypeAncestor(fDataType)) {
                throw new IllegalArgumentException("Comparison data type must have CDataTypeXML as ancestor type");
            }

            if (fDeterminantCheckers.isEmpty()) {
                throw new IllegalArgumentException("Collection of determinant checker pairs cannot be empty");
            }
            return new ComparisonTypeXML(this);
        }

        public ComparisonTypeXML.Builder setDataType(ComparisonDataType datatype) {
            fDataType = datatype;
            return this;
        }

        public ComparisonTypeXML.Builder setDescription(String comparisonDescription) {
            fComparisonDescription = comparisonDescription;
            return this;
        }

        public ComparisonTypeXML.Builder setComparisonFactory(ComparisonFactory factory) {
            fComparisonFactory = factory;
            return this;
        }

        public ComparisonTypeXML.Builder setRulesProvider(ComparisonRulesProvider rulesProvider) {
            fComparisonRulesProvider = rulesProvider;
            return this;
        }

        public ComparisonTypeXML.Builder setDeterminantCheckers(Collection<ComparisonTypeDeterminantCheckerPair<? extends ComparisonTypeDeterminant<?>>> determinantCheckers) {
            // Wraps the caller's collection without copying it. A null argument throws
            // NullPointerException here, so build() sees null only if this setter was never
            // called.
            fDeterminantCheckers = Collections.unmodifiableCollection(determinantCheckers);
            return this;
        }

        private String getComparisonDescription() {
            return fComparisonDescription;
        }

        private ComparisonFactory getComparisonFactory() {
            return fComparisonFactory;
        }

        private ComparisonRulesProvider getComparisonRulesProvider() {
            return fComparisonRulesProvider;
        }

        private ComparisonDataType getDataType() {
            return fDataType;
        }

        private Collection<ComparisonTypeDeterminantCheckerPair<? extends ComparisonTypeDeterminant<?>>> getDeterminantCheckers() {
            return fDeterminantCheckers;
        }

        /**
         * Validates that the comparison data type is CDataTypeXML or has it somewhere along
         * the ancestor chain.
         *
         * @param dataType the datatype to validate
         * @return true if the data type has XML as an ancestor, or false otherwise
         */
        private static boolean hasXMLTypeAncestor(ComparisonDataType dataType) {
            // CDataTypeXML itself, or any subclass, passes without walking parents.
            if (dataType instanceof CDataTypeXML) {
                return true;
            }
            // Walks up until getParentDataType returns null. For example, a type whose grandparent
            // is CDataTypeXML passes on the second step, and the chain must end in null for the
            // loop to stop.
            for (ComparisonDataType ancestor = dataType.getParentDataType(); ancestor != null; ancestor = ancestor.getParentDataType()) {
                if (ancestor instanceof CDataTypeXML) {
                    return true;
                }
            }
            return false;
        }
    }
}
