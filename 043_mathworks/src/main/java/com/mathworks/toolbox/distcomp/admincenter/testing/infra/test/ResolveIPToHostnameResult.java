/*
 * Result type for the hostname resolution test, adding nothing to Result.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra.test;

class ResolveIPToHostnameResult extends Result {}
