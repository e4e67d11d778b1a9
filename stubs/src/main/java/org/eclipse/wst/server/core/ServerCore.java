/*
 * Stand-in for WTP's server core (org.eclipse.wst.server.core), which no registry serves: the
 * server runtimes that exist, kept in memory, and plain records for runtime types and modules.
 */
package org.eclipse.wst.server.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;

public final class ServerCore {

    public record RuntimeType(String getId, String getName, String getVersion) implements IRuntimeType {
    }

    private record Runtime(String getName, IRuntimeType getRuntimeType) implements IRuntime {
    }

    /**
     * A project deployed as a module, with the child modules deployed inside it.
     */
    public record Module(IProject getProject, IModule... children) implements IModule {
    }

    private static final List<IRuntime> RUNTIMES = new CopyOnWriteArrayList<IRuntime>();

    public static IRuntime findRuntime(final String name) {
        for (IRuntime runtime : RUNTIMES) {
            if (runtime.getName().equals(name)) return runtime;
        }
        return null;
    }

    public static IRuntime createRuntime(final IRuntimeType type, final String name) {
        final IRuntime runtime = new Runtime(name, type);
        RUNTIMES.add(runtime);
        return runtime;
    }

    private ServerCore() {
    }
}
