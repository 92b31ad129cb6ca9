package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

/**
 * This CheckServices result is general enough to contain all the info we want for now.
 */
class CheckServicesResult extends Result
{
}
