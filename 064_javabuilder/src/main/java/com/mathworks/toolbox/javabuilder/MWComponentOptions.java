package com.mathworks.toolbox.javabuilder;

/**
 * Options for starting a deployed component: where its archive is read from and where it is
 * extracted to.
 */
public class MWComponentOptions {
    private MWCtfSource fCtfSource;
    private MWCtfExtractLocation fExtractLocation;

    /**
     * Builds options from any number of {@link MWCtfSource} and {@link MWCtfExtractLocation}
     * values; a later value of one kind replaces an earlier one.
     *
     * @throws IllegalArgumentException for a value of any other kind
     */
    public MWComponentOptions(Object... options) {
        for (Object option : options) {
            if (option instanceof MWCtfSource)
                fCtfSource = (MWCtfSource) option;
            else if (option instanceof MWCtfExtractLocation)
                fExtractLocation = (MWCtfExtractLocation) option;
            else
                throw new IllegalArgumentException("Unknown component option: " + option);
        }
    }

    /**
     * Copies the given options; the copy can be changed without changing the original.
     */
    public MWComponentOptions(MWComponentOptions options) {
        fCtfSource = options.fCtfSource;
        fExtractLocation = options.fExtractLocation;
    }

    /** The archive source, or null when none is set. */
    public MWCtfSource getCtfSource() {
        return fCtfSource;
    }

    public void setCtfSource(MWCtfSource source) {
        fCtfSource = source;
    }

    /** The extract location, or null when none is set (the cache is used). */
    public MWCtfExtractLocation getExtractLocation() {
        return fExtractLocation;
    }
}
