package com.mathworks.toolbox.compiler.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.model.Target;
import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The per-file data options of a project's functions (020): an option set for one file is set for
 * that file alone.
 */
class DataMarshallingHandlerTest {

    @Test
    void anOptionOfOneFileIsNotTakenForAFileWhoseNameEndsItsName() {
        Configuration config = new Project(new File("sheet.prj"),
                new Target(null, "target.ezdeploy.mps.archive", null, null, null, null, null, null, null, null, null, false))
                .getConfiguration();
        DataMarshallingHandler handler = new DataMarshallingHandler();

        handler.enableConvertDateToString(config, "xin.csv");
        assertFalse(handler.isConvertDateToStringEnabled(config, "in.csv"));

        handler.enableConvertDateToString(config, "in.csv");
        assertTrue(handler.isConvertDateToStringEnabled(config, "in.csv"));
        assertEquals(List.of("xin.csv-convertDateToString", "in.csv-convertDateToString"),
                config.getParamAsStringList("param.function.data"));
    }
}
