package com.mathworks.toolbox.slproject.project.extensions.customization;

/**
 * This interface is not used for any methods that providers must implement; it is just used to
 * tag classes implementing file analysis.
 *
 * @see FileTypeAnalyser
 */
public interface FileTypeAnalyserProvider {

}
