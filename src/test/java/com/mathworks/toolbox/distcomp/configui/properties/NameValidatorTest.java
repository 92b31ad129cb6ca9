package com.mathworks.toolbox.distcomp.configui.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Renaming a configuration: a name another configuration holds, or no text, is refused. */
class NameValidatorTest {

    @Test
    void renameRefusesTakenNamesAndKeepsTheOriginal() {
        HashSet<String> names = new HashSet<String>(Arrays.asList("local", "cluster1"));
        NameValidator validator = new NameValidator("local", names);
        List<Boolean> seen = new ArrayList<Boolean>();
        FieldValidator.ValidationObserver observer = seen::add;

        validator.validate("local", observer);
        validator.validate("cluster1", observer);
        validator.validate("cluster2", observer);
        validator.validate(null, observer);
        validator.validate(Integer.valueOf(3), observer);
        names.add("cluster2");
        validator.validate("cluster2", observer);

        assertEquals(Arrays.asList(true, false, true, false, false, false), seen);
    }
}
