package com.bea.workshop.common.wtp.core;

import com.bea.workshop.common.util.IOperation;

import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IRuntimeType;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerCore;

public class ServerUtil {

    //
    // Runtime definitions
    //

    private static final Object SERVER_CORE_LOCK = new Object();

    /**
     * Return a runtime name to use as the default when creating a new runtime of this type.
     * @param rtype runtime type.
     * @return the default runtime name.
     */
    public static String createDefaultRuntimeName(final IRuntimeType rtype) {
        // Starting at 1 makes the plain type name the first candidate. The next ones are "X (2)",
        // "X (3)" and so on. The loop stops at the first name ServerCore does not yet know.
        int counter = 1;
        while (true) {
            String name = createDefaultRuntimeName(rtype, counter);
            if (ServerCore.findRuntime(name) == null) {
                return name;
            }
            counter++;
        }
    }

    private static String createDefaultRuntimeName(final IRuntimeType rtype, final int counter) {
        StringBuilder buf = new StringBuilder();
        buf.append(rtype.getName());
        // Only counter 1 gives the bare name, so no runtime is ever named "X (1)".
        if (counter != 1) {
            buf.append(" (");
            buf.append(counter);
            buf.append(')');
        }
        return buf.toString();
    }

    //
    // Server definitions (relationship to modules)
    //

    /**
     * Is the given server, including any of its child modules, associated with the given workspace project?
     * @param server the server.
     * @param project the project.
     * @return <code>true</code> if the association exists, <code>false</code> otherwise.
     */
    public static boolean isAssociatedWithServer(final IServer server, final IProject project) {
        return isAssociatedWithServer(server, project, server.getModules());
    }

    /**
     * Walks the module tree depth first and stops at the first module whose project equals the
     * given one. Null entries are skipped.
     */
    private static boolean isAssociatedWithServer(final IServer server, final IProject project, final IModule[] modulesToSearch) {
        for (IModule m : modulesToSearch) {
            if (m != null) {
                IProject p = m.getProject();
                if (p != null && p.equals(project)) {
                    return true;
                }
                // The child lookup takes a module path, so the single module is wrapped in a
                // one-element array.
                IModule[] childModules = server.getChildModules(new IModule[] { m }, null);
                if (isAssociatedWithServer(server, project, childModules)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes one or more modules from the given server.
     * 
     * @param modules the modules.
     * @param server the server.
     * @throws CoreException on error.
     */
    public static void removeModulesFromServer(final IServer server, final IModule... modules)
    throws CoreException {
        IServerWorkingCopy wc = server.createWorkingCopy();
        // Nothing is added; only the given modules are removed. The change takes effect only once
        // the working copy is saved.
        wc.modifyModules(null, modules, null);
        wc.save(true, null);
        
        // Republish the running server in the background.
        Thread thread = new Thread() {
            @Override
            public void run() {
                if (server.getServerState() == IServer.STATE_STARTED) {
                    server.publish(IServer.PUBLISH_INCREMENTAL, null);
                }
            }
        };
        thread.start();
    }

    /**
     * @see #removeModulesFromServer(IServer, IModule...)
     */
    @SuppressWarnings("unchecked")
    public static void removeModulesFromServer(final IServer server, final Collection<IModule> modules)
    throws CoreException {
        removeModulesFromServer(server, modules.toArray(new IModule[modules.size()]));
    }

    //
    // Misc
    //

    /**
     * Use this method to serialize access to metadata in the ServerCore plugin.
     */
    public static void modifyServerCoreMetadata(final IOperation operation) throws CoreException {
        // One static lock serializes every caller of this method. The operation runs on the
        // caller's thread with no progress monitor.
        synchronized (SERVER_CORE_LOCK) {
            try {
                operation.execute(null);
            }
            catch (InterruptedException e) {
                // Should never happen because we run synchronously.
            }
        }
    }
}
