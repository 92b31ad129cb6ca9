/*
 * Result of the Or block; it adds nothing to the base result.
 */
package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

class OrResult extends Result {

}
