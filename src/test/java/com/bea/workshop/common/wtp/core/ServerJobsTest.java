/*
 * Checks the server-side utilities inside the running platform: bridging between server and facet
 * runtimes, default runtime naming, whether a project is deployed on a server, removing modules
 * with republishing, and running metadata operations one at a time. Projects are looked up by name
 * only and none are created here, since only the modules built around them matter.
 */
package com.bea.workshop.common.wtp.core;

import static org.junit.jupiter.api.Assertions.*;

import com.bea.workshop.common.util.IOperation;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.Server;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.ServerCore.Module;
import org.eclipse.wst.server.core.ServerCore.RuntimeType;
import org.junit.jupiter.api.Test;

class ServerJobsTest {

    private static IProject project(final String name) {
        return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
    }

    @Test
    void bridgeGoesBothWaysOrGivesNull() {
        final IRuntime runtime = ServerCore.createRuntime(new RuntimeType("stub.server", "Stub Server", "2.0"), "Bridged");
        final org.eclipse.wst.common.project.facet.core.runtime.IRuntime facetRuntime = RuntimeBridgeUtil.bridge(runtime);
        assertEquals("Bridged", facetRuntime.getName());
        assertEquals("2.0", facetRuntime.getRuntimeComponents().get(0).getRuntimeComponentVersion().getVersionString());
        assertSame(runtime, RuntimeBridgeUtil.bridge(facetRuntime));
        // A runtime type with no facet counterpart bridges to null.
        assertNull(RuntimeBridgeUtil.bridge(ServerCore.createRuntime(new RuntimeType("no.such.type", "Unknown", "1.0"), "Unbridged")));
    }

    @Test
    void defaultRuntimeNameCountsPastExistingRuntimes() {
        final RuntimeType type = new RuntimeType("stub.server", "Naming Server", "1.0");
        assertEquals("Naming Server", ServerUtil.createDefaultRuntimeName(type));
        ServerCore.createRuntime(type, "Naming Server");
        ServerCore.createRuntime(type, "Naming Server (2)");
        // With "Naming Server" and "Naming Server (2)" taken, counting moves on to (3).
        assertEquals("Naming Server (3)", ServerUtil.createDefaultRuntimeName(type));
    }

    @Test
    void projectIsAssociatedAsModuleOrAsChildModule() {
        final Server server = new Server();
        // util sits two levels down, inside web inside ear, and each of the three must count as
        // associated.
        Fixtures.deploy(server, null, new Module(project("ear"), null, new Module(project("web"), new Module(project("util")))));
        for (String name : new String[] { "ear", "web", "util" }) {
            assertTrue(ServerUtil.isAssociatedWithServer(server, project(name)), name);
        }
        assertFalse(ServerUtil.isAssociatedWithServer(server, project("other")));
    }

    @Test
    void removedModulesLeaveAndOnlyAStartedServerIsRepublished() throws Exception {
        final Module a = new Module(project("a")), b = new Module(project("b")), c = new Module(project("c"));
        final Server started = new Server(), stopped = new Server();
        Fixtures.deploy(started, a, b, c);
        Fixtures.deploy(stopped, a);
        started.setServerState(IServer.STATE_STARTED);
        ServerUtil.removeModulesFromServer(started, a);
        // Removal is accepted both as varargs and as a list.
        ServerUtil.removeModulesFromServer(started, List.<IModule>of(b));
        ServerUtil.removeModulesFromServer(stopped, a);
        assertArrayEquals(new IModule[] { c }, started.getModules());
        assertEquals(0, stopped.getModules().length);
        // Publishing happens asynchronously, so this polls every 50 ms for up to 5 seconds until
        // the publishes for both removals are recorded.
        for (int i = 0; i < 100 && started.getPublished().size() < 2; i++) Thread.sleep(50);
        assertEquals(List.of(IServer.PUBLISH_INCREMENTAL, IServer.PUBLISH_INCREMENTAL), started.getPublished());
        // Only the started server is republished; the stopped one records no publish.
        assertTrue(stopped.getPublished().isEmpty());
    }

    @Test
    void metadataOperationsRunOneAtATimeOnTheCallersThread() throws Exception {
        final AtomicInteger inside = new AtomicInteger(), most = new AtomicInteger();
        final Set<Thread> threads = new CopyOnWriteArraySet<Thread>();
        final IOperation operation = monitor -> {
            // Records the highest number of callers inside the operation at once. The 100 ms sleep
            // gives a second caller time to overlap if the lock did not hold it back.
            most.accumulateAndGet(inside.incrementAndGet(), Math::max);
            threads.add(Thread.currentThread());
            Thread.sleep(100);
            inside.decrementAndGet();
        };
        final FutureTask<Void> other = new FutureTask<Void>(() -> {
            ServerUtil.modifyServerCoreMetadata(operation);
            return null;
        });
        new Thread(other).start();
        ServerUtil.modifyServerCoreMetadata(operation);
        // get waits for the other thread and rethrows any failure from it.
        other.get();
        // A peak of 1 means the two runs never overlapped. Two distinct threads, one of them this
        // test's, means each ran on its caller's thread rather than on a job thread.
        assertEquals(1, most.get());
        assertEquals(2, threads.size());
        assertTrue(threads.contains(Thread.currentThread()));
    }
}
