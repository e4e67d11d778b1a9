/*
 * Stand-in for a WTP server (no registry serves WTP's server core): it keeps its modules, its
 * state and the publish kinds it was asked for; a working copy applies its changes on save.
 */
package org.eclipse.wst.server.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IProgressMonitor;

public final class Server implements IServer {

    private final List<IModule> modules = new CopyOnWriteArrayList<IModule>();
    private final List<Integer> published = new CopyOnWriteArrayList<Integer>();
    private volatile int state = STATE_STOPPED;

    public IModule[] getModules() {
        return this.modules.toArray(new IModule[0]);
    }

    public IModule[] getChildModules(final IModule[] module, final IProgressMonitor monitor) {
        return ((ServerCore.Module) module[module.length - 1]).children();
    }

    public int getServerState() {
        return this.state;
    }

    public void setServerState(final int state) {
        this.state = state;
    }

    /**
     * Only records the kind, which getPublished returns; a WTP server would publish its modules
     * here.
     */
    public void publish(final int kind, final IProgressMonitor monitor) {
        this.published.add(kind);
    }

    public List<Integer> getPublished() {
        return this.published;
    }

    public IServerWorkingCopy createWorkingCopy() {
        return new IServerWorkingCopy() {
            private final List<IModule> added = new ArrayList<IModule>();
            private final List<IModule> removed = new ArrayList<IModule>();

            public void modifyModules(final IModule[] add, final IModule[] remove, final IProgressMonitor monitor) {
                if (add != null) this.added.addAll(Arrays.asList(add));
                if (remove != null) this.removed.addAll(Arrays.asList(remove));
            }

            public IServer save(final boolean force, final IProgressMonitor monitor) {
                Server.this.modules.addAll(this.added);
                Server.this.modules.removeAll(this.removed);
                return Server.this;
            }
        };
    }
}
