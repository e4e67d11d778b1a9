/* Stand-in for WTP's server core (org.eclipse.wst.server.core), which no registry serves. */
package org.eclipse.wst.server.core;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IServerWorkingCopy {

    /**
     * Records modules to add and to remove (either may be null); the server changes on save.
     */
    void modifyModules(IModule[] add, IModule[] remove, IProgressMonitor monitor);

    IServer save(boolean force, IProgressMonitor monitor);
}
