/*
 * Ranks an upgrade check as either a compatibility concern or an enhancement.
 */
package com.mathworks.toolbox.slproject.project.upgrade.check;

public enum Severity {
    COMPATIBILITY,
    ENHANCEMENT;
}
