package com.mathworks.mlservices;

/*
 * Stand-in for the host's interface com.mathworks.mlservices.MLCSHelpRegistrar (not in any part):
 * hands the host the context-sensitive help viewer.
 */
public interface MLCSHelpRegistrar {
    MLCSHelpViewer getCSHelpViewer();
}
