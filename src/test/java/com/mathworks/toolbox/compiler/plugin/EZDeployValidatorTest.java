package com.mathworks.toolbox.compiler.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.project.api.ValidationMessage;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.model.Target;
import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The compiler's project check before a build (020): a standalone project with a main file needs an
 * application name that is a C identifier, a version such as 1.0 and a valid installation folder;
 * the extra compiler flags allow only the options the compiler takes from the user.
 */
class EZDeployValidatorTest {

    @Test
    void aStandaloneProjectIsCheckedByItsRules() {
        Configuration config = new Project(new File("magic.prj"),
                new Target(null, "target.ezdeploy.standalone", null, null, null, null, null, null, null, null, null, false))
                .getConfiguration();
        config.setParamAsString("param.target.type", "subtarget.standalone");
        config.getFileSet("fileset.main").add(new File("magicsquare.m"));
        config.setParamAsString("param.appname", "magic square");
        config.setParamAsString("param.version", "1");
        config.setParamAsString("param.installpath.string", "/opt/magic");

        List<String> keys = new EZDeployValidator().validate(config).stream()
                .map(ValidationMessage::getParamKey).collect(Collectors.toList());
        assertEquals(List.of("param.appname", "param.version"), keys);

        config.setParamAsString("param.appname", "magicsquare");
        config.setParamAsString("param.version", "1.0");
        assertEquals(List.of(), new EZDeployValidator().validate(config));

        assertNull(EZDeployValidator.validateSettings("-v -R -nodisplay"));
        assertTrue(EZDeployValidator.validateSettings("-v -o out").contains("-o"));
    }

    @Test
    void aForbiddenOptionAfterAQuotedArgumentIsReported() {
        String result = EZDeployValidator.validateSettings("-R '-nodisplay -nojvm' -o out");
        assertTrue(result != null && result.contains("-o"), String.valueOf(result));
    }
}
