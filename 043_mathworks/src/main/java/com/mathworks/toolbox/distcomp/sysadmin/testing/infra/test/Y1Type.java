/*
 * Empty input type passed from XTest to X; it has no members.
 */
package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

class Y1Type {}
