/*
 * Builds Type and TypeDefinition values through chained builders and interns them. Each build
 * looks the result up by checksum in a per-factory pool of weak references, so a value built while
 * an equal one is still reachable comes back as that earlier instance. A builder holds a mutable
 * working object; after each build it moves on to a fresh copy, so later setter calls cannot
 * change a value that has been returned or pooled. The pools do not keep values alive: once a
 * value is collected, the next build with that checksum stores its own object.
 */
package com.mathworks.toolbox.coder.plugin.inputtypes;

import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.fixedpoint.FimathPanel;
import com.mathworks.toolbox.fixedpoint.NumericTypePanel;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides builders and caches for data type-related API.
 *
 */
public class DataTypeFactory
{
    /**
     * Maps each checksum to a weak reference to the last Type pooled under it; every builder
     * created by this factory shares it.
     */
    private final Map<String, WeakReference<Type>> fDataTypePool;
    /**
     * Kept apart from the Type pool, so a definition and a type can never be returned for each
     * other's checksum.
     */
    private final Map<String, WeakReference<TypeDefinition>> fTypeDefinitionPool;

    /**
     * DataTypeApi creates the shared instance.
     */
    DataTypeFactory()
    {
        fDataTypePool = new HashMap<String, WeakReference<Type>>();
        fTypeDefinitionPool = new HashMap<String, WeakReference<TypeDefinition>>();
    }

    public TypeBuilder createTypeBuilder()
    {
        // Each call returns a new builder that starts from an empty WritableType; builders share
        // only the pools.
        return new PooledTypeBuilder();
    }

    public TypeDefinitionBuilder createTypeDefinitionBuilder()
    {
        return new PooledTypeDefinitionBuilder();
    }



    private Type lookup(Type dataType)
    {
        // Example: with the pool empty, building A with checksum c stores A and returns it;
        // building B with checksum c while A is reachable returns A and drops B; once A has been
        // collected, get() returns null and B is stored instead.
        final String checksum = dataType.getChecksum();
        final WeakReference<Type> pooledRef = fDataTypePool.get(checksum);
        final Type pooled = pooledRef == null ? null : pooledRef.get();
        if(pooled != null) {
            return pooled;
        }

        // The caller's object itself is stored, not a copy, and a cleared entry is simply
        // overwritten.
        fDataTypePool.put(checksum, new WeakReference<Type>(dataType));
        return dataType;
    }

    private TypeDefinition lookup(TypeDefinition typeDef)
    {
        // Same rules as the Type lookup above, applied to the definition pool.
        final String checksum = typeDef.getChecksum();
        final WeakReference<TypeDefinition> pooledRef = fTypeDefinitionPool.get(checksum);
        final TypeDefinition pooled = pooledRef == null ? null : pooledRef.get();
        if(pooled != null) {
            return pooled;
        }

        fTypeDefinitionPool.put(checksum, new WeakReference<TypeDefinition>(typeDef));
        return typeDef;
    }

    /**
     * Every setter changes the WritableType held in fDataType and returns this, so calls can be
     * chained. buildType hands that object to the pool and goes on with a copy of it.
     */
    private class PooledTypeBuilder implements TypeBuilder
    {
        /**
         * Working object edited by the setters; after each buildType it is replaced by a fresh
         * copy.
         */
        private WritableType fDataType;

        PooledTypeBuilder()
        {
            // Starts from an empty WritableType.
            this(new WritableType());
        }

        PooledTypeBuilder(WritableType type)
        {
            fDataType = type;
        }

        @Override
        public TypeBuilder initTo(Type dataType)
        {
            // Discards any earlier setter calls; later edits go to a new WritableType built from
            // dataType, not to dataType itself.
            fDataType = new WritableType(dataType);
            return this;
        }

        @Override
        public TypeBuilder setClassName(String className)
        {
            fDataType.setClassName(className);
            return this;
        }

        @Override
        public TypeBuilder setComplex(boolean isComplex)
        {
            fDataType.setComplex(isComplex);
            return this;
        }

        @Override
        public TypeBuilder setConstant(boolean isConstant)
        {
            fDataType.setConstant(isConstant);
            return this;
        }

        @Override
        public TypeBuilder setSize(String size)
        {
            fDataType.setSize(size);
            return this;
        }

        @Override
        public TypeBuilder setCStructNameTypeName(String typeName)
        {
            fDataType.setStructName(typeName);
            return this;
        }

        @Override
        public TypeBuilder setCStructNameExtern(boolean isExtern)
        {
            fDataType.setStructExtern(isExtern);
            return this;
        }

        @Override
        public TypeBuilder setCStructNameHeaderFile(String headerFile)
        {
            fDataType.setStructHeaderFile(headerFile);
            return this;
        }

        @Override
        public TypeBuilder setCStructNameAlignment(int alignment)
        {
            fDataType.setStructAlignment(alignment);
            return this;
        }

        @Override
        public TypeBuilder setHomogeneous(boolean isHomogeneous)
        {
            fDataType.setHomogeneous(isHomogeneous);
            return this;
        }

        @Override
        public TypeBuilder setDataTypeMode(String mode)
        {
            // The mode string is turned into a NumericTypePanel.DataTypeMode constant by
            // Utilities.getEnumeration; signedness, rounding, overflow, product and sum modes
            // below are converted the same way against their own enums.
            fDataType.setDataTypeMode(Utilities.getEnumeration(mode, NumericTypePanel.DataTypeMode.values()));
            return this;
        }

        @Override
        public TypeBuilder setSignedness(String signedMode)
        {
            // Signedness is resolved against CoderSignedMode, not NumericTypePanel.SignedMode.
            fDataType.setSignedness(Utilities.getEnumeration(signedMode, CoderSignedMode.values()));
            return this;
        }

        @Override
        public TypeBuilder setWordLength(int wordLength)
        {
            fDataType.setWordLength(wordLength);
            return this;
        }

        @Override
        public TypeBuilder setFractionLength(int fractionLength)
        {
            fDataType.setFractionLength(fractionLength);
            return this;
        }

        @Override
        public TypeBuilder setSlope(String slope)
        {
            fDataType.setSlope(slope);
            return this;
        }

        @Override
        public TypeBuilder setBias(String bias)
        {
            fDataType.setBias(bias);
            return this;
        }

        @Override
        public TypeBuilder setRoundingMethod(String roundingMethod)
        {
            fDataType.setRoundingMethod(Utilities.getEnumeration(roundingMethod, FimathPanel.RoundingMethod.values()));
            return this;
        }

        @Override
        public TypeBuilder setOverflowAction(String overflowAction)
        {
            fDataType.setOverflowAction(Utilities.getEnumeration(overflowAction, FimathPanel.OverflowAction.values()));
            return this;
        }

        @Override
        public TypeBuilder setProductMode(String productMode)
        {
            // Product and sum modes share the FimathPanel.PrecisionMode constants.
            fDataType.setProductMode(Utilities.getEnumeration(productMode, FimathPanel.PrecisionMode.values()));
            return this;
        }

        @Override
        public TypeBuilder setSumMode(String sumMode)
        {
            fDataType.setSumMode(Utilities.getEnumeration(sumMode, FimathPanel.PrecisionMode.values()));
            return this;
        }

        @Override
        public TypeBuilder setCastBeforeSum(boolean isCastBeforeSum)
        {
            fDataType.setCastBeforeSum(isCastBeforeSum);
            return this;
        }

        @Override
        public TypeBuilder setProductWordLength(int productWordLength)
        {
            fDataType.setProductWordLength(productWordLength);
            return this;
        }

        @Override
        public TypeBuilder setMaxProductWordLength(int maxProductWordLength)
        {
            fDataType.setMaxProductWordLength(maxProductWordLength);
            return this;
        }

        @Override
        public TypeBuilder setProductFractionLength(int productFractionLength)
        {
            fDataType.setProductFractionLength(productFractionLength);
            return this;
        }

        @Override
        public TypeBuilder setSumWordLength(int sumWordLength)
        {
            fDataType.setSumWordLength(sumWordLength);
            return this;
        }

        @Override
        public TypeBuilder setMaxSumWordLength(int maxSumWordLength)
        {
            fDataType.setMaxSumWordLength(maxSumWordLength);
            return this;
        }

        @Override
        public TypeBuilder setSumFractionLength(int sumFractionLength)
        {
            fDataType.setSumFractionLength(sumFractionLength);
            return this;
        }

        @Override
        public TypeBuilder setFimathIsLocal(boolean fimathIsLocal)
        {
            fDataType.setFimathIsLocal(fimathIsLocal);
            return this;
        }

        @Override
        public Type buildType()
        {
            // lookup may put fDataType itself into the pool, which is why the builder must not
            // keep editing it.
            final Type built = lookup(fDataType);
            // The copy constructor leaves out the maximum lengths, so they are carried over here.
            final WritableType next = new WritableType(fDataType);
            // A maximum length is copied only if it was set: after setMaxSumWordLength(64), the
            // copy has 64; if it was never set, the copy stays without the attribute and does not
            // get a value.
            if(fDataType.getAllAttributes().containsKey(TypeAttribute.MAXPRODUCTWORDLENGTH)) {
                next.setMaxProductWordLength(fDataType.getMaxProductWordLength());
            }
            if(fDataType.getAllAttributes().containsKey(TypeAttribute.MAXSUMWORDLENGTH)) {
                next.setMaxSumWordLength(fDataType.getMaxSumWordLength());
            }
            // From here on, setters change only the copy.
            fDataType = next;
            return built;
        }
    }

    /**
     * Follows the same edit, intern and move-on pattern as the type builder, for definitions, with
     * no extra fields carried over.
     */
    private class PooledTypeDefinitionBuilder implements TypeDefinitionBuilder
    {
        private WritableTypeDefinition fTypeDefinition;

        PooledTypeDefinitionBuilder()
        {
            fTypeDefinition = new WritableTypeDefinition();
        }

        @Override
        public TypeDefinitionBuilder initTo(TypeDefinition dataTypeDefinition)
        {
            fTypeDefinition = new WritableTypeDefinition(dataTypeDefinition);
            return this;
        }

        @Override
        public TypeDefinitionBuilder setName(String name)
        {
            fTypeDefinition.setName(name);
            return this;
        }

        @Override
        public TypeDefinitionBuilder setType(Type type)
        {
            fTypeDefinition.setType(type);
            return this;
        }

        @Override
        public TypeDefinitionBuilder addChild(TypeDefinition child)
        {
            // Children accumulate on the working definition across calls until initTo replaces it.
            fTypeDefinition.addChild(child);
            return this;
        }

        @Override
        public TypeDefinition buildDefinition()
        {
            // The built definition may be the pooled equal one; the builder then goes on with a
            // copy so the returned definition is left as it is.
            final TypeDefinition built = lookup(fTypeDefinition);
            fTypeDefinition = new WritableTypeDefinition(fTypeDefinition);
            return built;
        }
    }
}
