package com.mathworks.toolbox.coder.proj.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

import com.mathworks.util.Predicate;

/** Row selection of a property table. */
class SelectionModelTest {

    @Test
    void shiftArrowOnTheFirstOrLastRowKeepsTheRange() {
        SelectionModel selection = new SelectionModel(new Predicate<Integer>() {
            public boolean accept(Integer row) {
                return true;
            }
        });
        selection.setAllowMultiselect(true);
        selection.mousePressed(1, false, false);

        for (int press = 0; press < 3; press++) {
            selection.navigationKeyPressed(3, 1, false, true);
        }

        assertEquals(new HashSet<Integer>(Arrays.asList(1, 2)), selection.getSelectedRows());
        assertEquals(2, selection.getFocusedRow());

        selection.mousePressed(1, false, false);
        for (int press = 0; press < 3; press++) {
            selection.navigationKeyPressed(3, -1, false, true);
        }

        assertEquals(new HashSet<Integer>(Arrays.asList(0, 1)), selection.getSelectedRows());
        assertEquals(0, selection.getFocusedRow());
    }
}
