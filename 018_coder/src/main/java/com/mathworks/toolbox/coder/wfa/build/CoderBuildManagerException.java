/*
 * Checked exception that startBuild throws when a restorative build yields no build command.
 */
package com.mathworks.toolbox.coder.wfa.build;

final class CoderBuildManagerException extends Exception  {
    CoderBuildManagerException(String msg) {
        super(msg);
    }
}
