package com.mathworks.toolbox.physmod.pmsimulink;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.mathworks.mwt.table.DynamicEnumWithState;
import com.mathworks.mwt.table.EnumWithState;
import com.mathworks.toolbox.physmod.pmdialog.UnitsChoice;

import org.junit.jupiter.api.Test;

/** A joint's primitives edited as a table, one row per primitive. */
class JointDataTest {

    @Test
    void aRowChangedFromRevoluteToPrismaticOffersLengthUnits() {
        JointPrimitive revolute = JointPrimitive.newPrimitive(JointPrimitive.REVOLUTE_PRIMITIVE);
        revolute.setName("R1");
        JointData data = new JointData(new JointPrimitive[] {revolute}, new String[] {"WORLD"});

        EnumWithState id = (EnumWithState) data.getData(0, JointData.COL_ID_ENUM);
        id.setCurrentString("P1 - Prismatic");
        data.setData(0, JointData.COL_ID_ENUM, id);

        DynamicEnumWithState offsetUnits = (DynamicEnumWithState) data.getData(0, JointData.COL_OFFU);
        assertArrayEquals(UnitsChoice.LENGTH_UNITS, offsetUnits.getAllStrings());
    }
}
