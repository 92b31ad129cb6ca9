/*
 * Empty output type carried from X through XResult to XTest.
 */
package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

class Z1Type {}
