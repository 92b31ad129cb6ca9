/*
 * Holds a fixed public array of toolbox names, some written as slash-separated relative paths, for
 * other code in the package to read.
 */
package com.mathworks.toolbox.compiler;

class MCCCompilableToolboxes {
    public static final String[] compilableToolboxes = {
        "daq", "imaq", "opc", 	"rtw/targets/xpc/xpc", "comm", "control", "curvefit", "database", "datafeed",
	"filterdesign", "finance", "finderiv", "finfixed", "ftseries", "fuzzy", "garch", "rf", "images",
	"instrument", "map", "mpc", "bioinfo", "nnet", "optim", "pde", "gads", "rptgen",
	"signal", "splines", "stats", "vr", "wavelet", "shared/optimlib", "shared/controllib",
	"shared/imageslib", "fixedpoint", "systemtest" };
}
