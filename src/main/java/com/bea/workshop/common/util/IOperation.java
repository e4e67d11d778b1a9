package com.bea.workshop.common.util;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A unit of work that can be handed to a method which decides when and how it runs.
 */
public interface IOperation {

    void execute(IProgressMonitor monitor) throws CoreException, InterruptedException;
}
