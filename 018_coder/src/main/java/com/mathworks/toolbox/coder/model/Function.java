package com.mathworks.toolbox.coder.model;

import com.mathworks.matlab.api.explorer.FileLocation;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A {@code Function} is an object consisting of an individual function name, its
 * backing source file, and its specialization id as determined by the compiler.
 * Based on its field composition, function signatures (as opposed to unique
 * function names) appear as instances of this class.
 *
 */
public class Function extends CodableEntityAdapter
    implements Comparable<Function>
{
    public static final int NO_SPECIALIZATION_ID = -1;
    public static final FunctionFactory DEFAULT_FUNCTION_FACTORY = createDefaultFunctionFactory();
    private static final Object MUTEX = new Object();
    /**
     * This map is created lazily and holds one name per file. It is only read or written while
     * holding MUTEX.
     */
    private static Map<File, String> sVirtualEntryPoints;

    private final File fFile;
    private final String fName;
    private final String fSpecializationName;

    private final FunctionSpecializationId fSpecializationId;

    private final boolean fEntryPointFunction;

    public Function(@NotNull final File file,
                    @NotNull final String name,
                    @Nullable final String specializationName)
    {
        this(file, name, specializationName, null);
    }

    public Function(@NotNull final File file,
                    @NotNull final String name,
                    @Nullable final String specializationName,
                    @Nullable final FunctionSpecializationId specializationId)
    {
        super(Type.FUNCTION);
        fFile = file;
        fName = name;
        fSpecializationName = specializationName != null ? specializationName : fName;
        // The specialization id is never null after construction here. It falls back to
        // UNSPECIALIZED_NONMETHOD.
        fSpecializationId = specializationId != null ? specializationId
                : FunctionSpecializationId.UNSPECIALIZED_NONMETHOD;
        // The entry-point flag is fixed at construction. Marking or unmarking a virtual entry
        // point later does not change existing instances. A file foo.m with a function foo
        // qualifies.
        fEntryPointFunction = isVirtualEntryPoint(fFile, fName) ||
                CoderFileSupport.isMatlabSourceFile(file) &&
                        new FileLocation(file).getNameBeforeDot().equals(fName);
    }

    @NotNull
    public static Function unspecializedFunction(final File file, final String name)
    {
        return new Function(file, name, null);
    }

    @NotNull
    private static FunctionFactory createDefaultFunctionFactory()
    {
        return new FunctionFactory()
        {
            @NotNull
            public Function createFunction(@NotNull final File file,
                                           @NotNull final String name,
                                           @Nullable final String specializationName)
            {
                return new Function(file, name, specializationName);
            }

            @NotNull
            public Function createFunction(@NotNull final File file,
                                           @NotNull final String name,
                                           @Nullable final String specializationName,
                                           @Nullable final FunctionSpecializationId specializationId)
            {
                return new Function(file, name, specializationName, specializationId);
            }
        };
    }


    /**
     * Mark the file+function as a virtual entry-point. When a function is a virtual
     * entry-point then we pretend that it is the primary function of the file. i.e.
     * its "entry-point function".
     */
    public static void markAsVirtualEntryPoint(@NotNull final File file,
                                               @NotNull final String name)
    {
        synchronized (MUTEX)
        {
            if (sVirtualEntryPoints == null)
            {
                sVirtualEntryPoints = new HashMap<File, String>();
            }
            // A later mark for the same file replaces the earlier name.
            sVirtualEntryPoints.put(file, name);
        }
    }

    /**
     * Remove the "virtual entry-point" marker on the specified file.
     */
    public static void unmarkAsVirtualEntryPoint(@NotNull final File file)
    {
        synchronized (MUTEX)
        {
            if (sVirtualEntryPoints != null)
            {
                sVirtualEntryPoints.remove(file);
            }
        }
    }

    /**
     * Returns true if the specified file/function-name is marked as virtual entry-point.
     */
    public static boolean isVirtualEntryPoint(@NotNull final File file,
                                              @NotNull final String name)
    {
        synchronized (MUTEX)
        {
            return sVirtualEntryPoints != null && name.equals(sVirtualEntryPoints.get(file));
        }
    }

    /**
     * Specialized functions that correspond to their containing file are, by
     * definition, an "entry-point function".
     */
    public boolean isEntryPointFunction()
    {
        return fEntryPointFunction;
    }

    /**
     * Returns this function's certain backing file.
     *
     * @return the file underlying this function in the MATLAB source tree
     */
    @NotNull
    public final File getFile()
    {
        return fFile;
    }

    /**
     * Returns this function's simple name (as would appear in initial
     * commented-out help text).
     * <p/>
     * MATLAB functions can have subfunctions, meaning that multiple
     * functions can be defined in the same file.  Refer to these
     * nested functions using the unique names assigned to
     * subfunctions by MATLAB at parse time.
     *
     * @return this function's simple name
     */
    @NotNull
    public final String getName()
    {
        return fName;
    }

    @NotNull
    public final String getSpecializationName()
    {
        return fSpecializationName;
    }

    /**
     * Returns the gateway function specialization id.
     *
     * @return the gateway function specialization id, or null if unknown
     */
    @Nullable
    public FunctionSpecializationId getSpecializationId()
    {
        return fSpecializationId;
    }

    /**
     * Returns the legacy (numerical) specialization id.  This value should be used only for display.
     *
     * @return the legacy specialization id number, or -1 if None
     */
    public final int getLegacySpecializationId()
    {
        // The null check covers subclasses that override getSpecializationId.
        return getSpecializationId() != null ? getSpecializationId().getSpecializationId() : -1;
    }

    /**
     * Returns whether this function is specialized, i.e. whether it has a specialization id.
     *
     * @return whether this is specialized
     */
    public final boolean isSpecialized()
    {
    	if ( getSpecializationId() != null && getSpecializationId().isSpecialized() ){
    		// New style specializations
    		return true;
    	} else {
    		// Old style name specializations
    		return ! getSpecializationName().equals( getName() );
    	}
    }

    /**
     * Tests whether this function equals another.
     *
     * @param specialization the function to compare
     * @return whether the input function equals this
     */
    public final boolean equals(final Object specialization)
    {
        if (this == specialization)
        {
            return true;
        }
        if (specialization == null || getClass() != specialization.getClass())
        {
            return false;
        }

        final Function that = (Function) specialization;

        if (!fFile.equals(that.fFile))
        {
            return false;
        }

        if (!this.fName.equals(that.fName))
        {
            return false;
        }

        if (!this.fSpecializationName.equals(that.fSpecializationName))
        {
            return false;
        }

        // The id is read through the getter on the other function, so an override in a subclass
        // takes part.
        if (!Objects.equals(fSpecializationId, that.getSpecializationId()))
        {
            return false;
        }
        if (!extendedEquals(that))
        {
            return false;
        }

        return true;
    }

    protected boolean extendedEquals(@NotNull final Function that)
    {
        return true;
    }

    /**
     * A hash code based on fields similar to those consulted by the
     * "equals" method in this class.
     *
     * @return a hash code
     */
    @Override
    public final int hashCode()
    {
        // The specialization id is left out. Functions that are equal still hash alike, because
        // equals compares everything used here.
        int result = fFile.hashCode();
        result = 31 * result + fName.hashCode();
        result = 31 * result + fSpecializationName.hashCode();
        result = result + 31 * extendedHashCode();
        return result;
    }


    /**
     * Overridable method to allow subclasses to extend the
     * {@link #hashCode} method.
     *
     * @return the extended hash code
     */
    protected int extendedHashCode()
    {
        return 0;
    }

    @Override
    public String toString()
    {
        return this.getSpecializationName();
    }

    /**
     * The order is by name, then specialization name, then file. Specialization id and
     * extendedEquals are not consulted, so unequal functions can compare as 0.
     */
    public final int compareTo(@NotNull final Function specialization)
    {
        int compare = this.fName.compareTo(specialization.getName());
        if (compare == 0)
        {
            compare = this.fSpecializationName.compareTo(specialization.getSpecializationName());
        }
        if (compare == 0)
        {
            compare = this.fFile.compareTo(specialization.getFile());
        }
        return compare;
    }

    /**
     * Returns whether this function occupies the same file as
     * the input function. Naturally the input function is allowed
     * to be {@code null}.
     *
     * @param function the function to check
     * @return whether the function occupies the same file
     */
    public final boolean isSameFile(@Nullable final Function function)
    {
        return function != null && this.getFile().equals(function.getFile());
    }
}
