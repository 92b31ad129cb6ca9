/*
 * Joins the Worker and DistcompServiceLocal contracts into one type with no members of its own.
 */
package com.mathworks.toolbox.distcomp.worker;

import com.mathworks.toolbox.distcomp.service.DistcompServiceLocal;

public abstract interface WorkerLocal
    extends Worker, DistcompServiceLocal
{}
