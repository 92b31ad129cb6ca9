/*
 * Holds the name, value and change-type conditions read by ParameterFilter, under an ID kept by
 * IDBackedFilterDefinition. The public constructor assigns a random UUID, while the nested Builder
 * can set a chosen ID. Two definitions with equal conditions therefore still differ by ID unless
 * they are built with the same one.
 */
package com.mathworks.toolbox.rptgenxmlcomp.filter;

import com.mathworks.comparisons.filter.definitions.ChangeTypeFilterDefinition;
import com.mathworks.comparisons.filter.definitions.IDBackedFilterDefinition;
import com.mathworks.comparisons.filter.definitions.string.StringIsFilterDefinition;
import com.mathworks.comparisons.filter.definitions.string.StringSideFilterDefinition;
import com.mathworks.comparisons.serialization.annotations.Serializable;

import java.util.UUID;

@Serializable
public class ParameterFilterDefinition extends IDBackedFilterDefinition
{
    /**
     * Null means ParameterFilter does not check the name.
     */
    private final StringSideFilterDefinition fNameFilter;
    /**
     * Null means ParameterFilter does not check the value.
     */
    private final StringSideFilterDefinition fValueFilter;
    private final ChangeTypeFilterDefinition fChangeType;

    public ParameterFilterDefinition(StringSideFilterDefinition nameFilter, StringSideFilterDefinition valueFilter, ChangeTypeFilterDefinition changeFilterDef){
        // Each call gets a fresh random UUID string as its ID.
        this(UUID.randomUUID().toString(), nameFilter, valueFilter, changeFilterDef);
    }

    private ParameterFilterDefinition(String id, StringSideFilterDefinition nameFilter, StringSideFilterDefinition valueFilter, ChangeTypeFilterDefinition changeFilterDef){
        super(id, "ParameterFilter");
        this.fNameFilter = nameFilter;
        this.fValueFilter = valueFilter;
        this.fChangeType = changeFilterDef;
    }

    public StringSideFilterDefinition getNameFilter(){
        return fNameFilter;
    }

    public StringSideFilterDefinition getValueFilter(){
        return fValueFilter;
    }

    public ChangeTypeFilterDefinition getChangeType(){
        return fChangeType;
    }

    public static class Builder {
        /**
         * Generated once when the Builder is created, so repeated build() calls on one Builder
         * yield definitions sharing that ID unless setID changes it.
         */
        private String fId = UUID.randomUUID().toString();
        private StringSideFilterDefinition fNameFilter;
        private StringSideFilterDefinition fValueFilter;
        private ChangeTypeFilterDefinition fChangeTypeFilter;

        public Builder(){}

        public Builder setID(String id){
            fId = id;
            return this;
        }
        public Builder setNameFilter(final StringSideFilterDefinition nameFilter){
            fNameFilter = nameFilter;
            return this;
        }
        public Builder setValueFilter(final StringSideFilterDefinition valueFilter){
            fValueFilter = valueFilter;
            return this;
        }
        public Builder setChangeType(final ChangeTypeFilterDefinition changeFilterDef){
            fChangeTypeFilter = changeFilterDef;
            return this;
        }
        /**
         * Writes the same field as setNameFilter, so whichever of the two is called last wins;
         * valueEquals and setValueFilter share a field the same way.
         */
        public Builder nameEquals(final String name){
            fNameFilter = new StringSideFilterDefinition(new StringIsFilterDefinition(name));
            return this;
        }
        public Builder valueEquals(final String value){
            fValueFilter = new StringSideFilterDefinition(new StringIsFilterDefinition(value));
            return this;
        }
        /**
         * Any condition never set stays null.
         */
        public ParameterFilterDefinition build(){
            return new ParameterFilterDefinition(fId, fNameFilter, fValueFilter, fChangeTypeFilter);
        }
    }

    @Override
    public String toString()
    {
        // Lists the three conditions but not the ID.
        return "ParameterFilter{" +
                "fNameFilter =" + fNameFilter +
                ", fValueFilter =" + fValueFilter +
                ", fChangeType =" + fChangeType +
                '}';
    }
}
