package com.mathworks.toolbox.coder.proj.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/** The tree model behind a property table. */
class PropertyTableModelTest {

    @Test
    void listsEachValueOnceWhileARowIsExpanded() {
        PropertyTableNode<String> root = new PropertyTableNode<String>(null, false, Arrays.asList("size"));
        new PropertyTableNode<String>(root, false, Arrays.asList("rows"));
        PropertyTableModel<String> model = new PropertyTableModel<String>(
                Collections.<PropertyTableColumn<String>>emptyList(), Arrays.asList(root));
        model.setExpanded(0, true);

        assertEquals(Arrays.asList("size", "rows"), model.getAllData());
    }
}
