/*
 * Wraps one MATLAB Runtime instance, obtained from Lm_net_classifyMCRFactory, to call the compiled
 * lmNetClassify function. Each instance stays in a static registry from construction until
 * dispose, so disposeAllInstances can release any that callers forget. Every call path, including
 * the program entry, uses the same static function signature. The signature is built in the static
 * initializer before any instance can exist.
 */
package classify.lm_net_classify;

import com.mathworks.toolbox.javabuilder.Disposable;
import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfDirectorySource;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.internal.MWComponentInstance;
import com.mathworks.toolbox.javabuilder.internal.MWFunctionSignature;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class LMClass extends MWComponentInstance<LMClass> {
    /**
     * Every constructed and not yet disposed instance; read and written only while holding the
     * LMClass class lock.
     */
    private static final Set<Disposable> sInstances = new HashSet();
    private static final MWFunctionSignature sLmNetClassifySignature;

    /**
     * Every public constructor reaches this one, so each instance is registered exactly once.
     */
    private LMClass(MWMCR mcr) throws MWException {
        super(mcr);
        synchronized(LMClass.class) {
            sInstances.add(this);
        }
    }

    public LMClass() throws MWException {
        this(Lm_net_classifyMCRFactory.newInstance());
    }

    /**
     * Uses the same path both as the extraction location and as the directory holding the
     * component archive.
     */
    private static MWComponentOptions getPathToComponentOptions(String path) {
        MWComponentOptions options = new MWComponentOptions(new Object[]{new MWCtfExtractLocation(path), new MWCtfDirectorySource(path)});
        return options;
    }

    public LMClass(String path) throws MWException {
        this(Lm_net_classifyMCRFactory.newInstance(getPathToComponentOptions(path)));
    }

    public LMClass(MWComponentOptions options) throws MWException {
        this(Lm_net_classifyMCRFactory.newInstance(options));
    }

    /**
     * Removal sits in finally, so the instance leaves the registry even if the runtime dispose
     * throws.
     */
    public void dispose() {
        try {
            super.dispose();
        } finally {
            synchronized(LMClass.class) {
                sInstances.remove(this);
            }

        }

    }

    /**
     * Runs the function as a standalone program with the command-line arguments; errors are
     * printed rather than rethrown.
     */
    public static void main(String[] args) {
        try {
            MWMCR mcr = Lm_net_classifyMCRFactory.newInstance();
            mcr.runMain(sLmNetClassifySignature, args);
            mcr.dispose();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public static void disposeAllInstances() {
        synchronized(LMClass.class) {
            // Iterates over a copy because each dispose removes itself from sInstances, which
            // would otherwise change the set mid-iteration; the nested lock in dispose is
            // reentrant.
            Iterator iterator = new HashSet(sInstances).iterator();

            while(iterator.hasNext()) {
                Disposable disposable = (Disposable)iterator.next();
                disposable.dispose();
            }

            sInstances.clear();
        }
    }

    public void lmNetClassify(List lhs, List rhs) throws MWException {
        this.fMCR.invoke(lhs, rhs, sLmNetClassifySignature);
    }

    public void lmNetClassify(Object[] lhs, Object[] rhs) throws MWException {
        this.fMCR.invoke(Arrays.asList(lhs), Arrays.asList(rhs), sLmNetClassifySignature);
    }

    /**
     * Allocates nargout empty slots for the runtime to fill; for example, nargout 2 returns a
     * two-element array. getRhsCompat adapts the varargs inputs to the signature.
     */
    public Object[] lmNetClassify(int nargout, Object... rhs) throws MWException {
        Object[] outputs = new Object[nargout];
        this.fMCR.invoke(Arrays.asList(outputs), MWMCR.getRhsCompat(rhs, sLmNetClassifySignature), sLmNetClassifySignature);
        return outputs;
    }

    static {
        sLmNetClassifySignature = new MWFunctionSignature(5, false, "lmNetClassify", 10, false);
    }
}
