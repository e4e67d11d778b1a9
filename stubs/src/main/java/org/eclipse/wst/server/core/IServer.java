/* Stand-in for WTP's server core (org.eclipse.wst.server.core), which no registry serves. */
package org.eclipse.wst.server.core;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IServer {

    int STATE_STARTED = 2;

    int STATE_STOPPED = 4;

    int PUBLISH_INCREMENTAL = 1;

    IModule[] getModules();

    /**
     * The child modules of the last module of the given module path.
     */
    IModule[] getChildModules(IModule[] module, IProgressMonitor monitor);

    IServerWorkingCopy createWorkingCopy();

    int getServerState();

    void publish(int kind, IProgressMonitor monitor);
}
