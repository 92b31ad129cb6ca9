package classify.lm_net_classify;

import static org.junit.jupiter.api.Assertions.*;

import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;
import com.mathworks.toolbox.javabuilder.internal.NativeMCR;
import evdeRel.Call;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LMClassTest {
    private static final String ID = "lm_net_class_C5C442F892F7B60F7B1FEA0B596A0B22";

    /** Puts the test archive into the folder under the component's archive name. */
    private static void archive(Path folder, String componentName) throws Exception {
        try (InputStream in = LMClassTest.class.getResourceAsStream("lm_net_classify.ctf")) {
            Files.copy(in, folder.resolve(componentName + ".ctf"));
        }
    }

    @Test
    void factoryFillsSourceOnACopyAndAFolderPathIsReadAndExtractedThere(@TempDir Path cache, @TempDir Path folder) throws Exception {
        MWComponentOptions options = new MWComponentOptions(new MWCtfExtractLocation(cache.toString()));
        MWMCR mcr = Lm_net_classifyMCRFactory.newInstance(options);
        mcr.dispose();
        assertNull(options.getCtfSource());
        assertTrue(Files.isRegularFile(cache.resolve(ID).resolve("lm_net_classify/manifest.txt")));

        archive(folder, "lm_net_classify");
        new LMClass(folder.toString()).dispose();
        assertTrue(Files.isRegularFile(folder.resolve(ID).resolve("lm_net_classify/manifest.txt")));
    }

    @Test
    void componentsCallTheRuntimeDisposeAndRunMain(@TempDir Path folder) throws Exception {
        List<Object> calls = new ArrayList<Object>();
        NativeMCR.define("lmNetClassify", (nargout, args) -> {
            calls.add("lmNetClassify " + nargout + " " + Arrays.asList(args));
            return new Object[]{"class-2"};
        });
        NativeMCR.define("CalCost", (nargout, args) -> new Object[]{(Double) args[0] + (Double) args[1]});
        archive(folder, "lm_net_classify");
        archive(folder, "evdeRel");

        LMClass lm = new LMClass(folder.toString());
        assertArrayEquals(new Object[]{"class-2"}, lm.lmNetClassify(1, "x1", "x2"));
        assertEquals("lmNetClassify 1 [x1, x2]", calls.get(0));
        lm.dispose();
        assertThrows(MWException.class, () -> lm.lmNetClassify(1, "x1"));

        Call call = new Call(folder.toString());
        Call other = new Call(folder.toString());
        assertEquals(5.0, call.CalCost(1, 2.0, 3.0)[0]);
        Call.disposeAllInstances();
        assertThrows(MWException.class, () -> call.CalCost(1, 2.0, 3.0));
        assertThrows(MWException.class, () -> other.CalCost(1, 2.0, 3.0));

        LMClass a = new LMClass(folder.toString());
        LMClass b = new LMClass(folder.toString());
        LMClass.disposeAllInstances();
        assertThrows(MWException.class, () -> a.lmNetClassify(1, "x"));
        assertThrows(MWException.class, () -> b.lmNetClassify(1, "x"));

        LMClass.main(new String[]{"input.csv"});
        assertEquals("lmNetClassify 0 [input.csv]", calls.get(calls.size() - 1));
    }
}
