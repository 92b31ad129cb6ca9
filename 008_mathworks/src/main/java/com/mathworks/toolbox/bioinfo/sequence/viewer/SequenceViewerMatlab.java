package com.mathworks.toolbox.bioinfo.sequence.viewer;

import com.mathworks.jmi.Matlab;

/** The viewer's calls to the engine, made on the engine's thread. */
class SequenceViewerMatlab {

    private SequenceViewerMatlab() {
    }

    /** Opens a sequence file in the viewer; the engine answers "" or an error message. */
    static Object open_file(String path) throws Exception {
        return Matlab.mtFeval("seqviewer.SVUtil.openfile", new Object[]{path}, 1);
    }

    /** Shows the toolbox's version and feedback page. */
    static Object bioinfo_version() throws Exception {
        return Matlab.mtFeval("seqviewer.SVUtil.bioinfoversion", null, 0);
    }
}
