/*
 * Stand-in for the host's find-files API (com.mathworks.find_files_api, in no part): which lines of
 * a hit the find-files tool asks to highlight. No member is called.
 */
package com.mathworks.find_files_api;

public final class HighLightLine {
}
