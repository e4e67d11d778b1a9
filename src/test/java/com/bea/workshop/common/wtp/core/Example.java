/*
 * Has no framework of its own and relies on EclipseHost.main to start the platform and invoke it.
 * It sets up util, web and ear projects whose components reference one another, a stub runtime
 * bridged to a facet runtime, and a server deploying ear with web and util beneath it. It then
 * drives the server utilities, the faceted project config and its listener, the property testers,
 * the plug-in's status and logging helpers and both upgrade participants, printing each result.
 */
package com.bea.workshop.common.wtp.core;

import static com.bea.workshop.common.wtp.core.Fixtures.evaluate;
import static com.bea.workshop.common.wtp.core.internal.CommonWtpExtensionsPlugin.PLUGIN_ID;

import com.bea.workshop.common.upgrade.IProjectUpgradeParticipant;
import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.common.wtp.core.fproj.ModifyFacetedProjectOperationConfig;
import com.bea.workshop.common.wtp.core.internal.CommonWtpExtensionsPlugin;
import com.bea.workshop.common.wtp.core.upgrade.internal.J2EEComponentClasspathUpgradeParticipant;
import com.bea.workshop.common.wtp.core.upgrade.internal.WtpComponentFileUpgradeParticipant;

import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.Server;
import org.eclipse.wst.server.core.ServerCore;
import org.eclipse.wst.server.core.ServerCore.Module;
import org.eclipse.wst.server.core.ServerCore.RuntimeType;

/**
 * Builds a small workspace and calls each job of the plug-in once, printing what came back.
 */
public final class Example {

    public static void main(final String[] args) throws Exception {
        System.out.println("plug-in bundle state (32 = ACTIVE): " + Platform.getBundle(PLUGIN_ID).getState());
        final IProject util = Fixtures.project("util", true, "jst.utility:1.0");
        final IProject web = Fixtures.project("web", false, "jst.web:2.4");
        final IProject ear = Fixtures.project("ear", false, "jst.ear:5.0");
        Fixtures.component(util, "src");
        Fixtures.component(web, "WebContent", "util");
        Fixtures.component(ear, "EarContent", "web", "util");
        final RuntimeType type = new RuntimeType("stub.server", "Example Server", "1.0");
        // The name is taken before the runtime is created. The call in the next print comes once a
        // runtime with this name exists, so it shows the name counted on from this one.
        final String name = ServerUtil.createDefaultRuntimeName(type);
        final org.eclipse.wst.common.project.facet.core.runtime.IRuntime runtime = RuntimeBridgeUtil.bridge(ServerCore.createRuntime(type, name));
        System.out.println("runtime names: " + name + ", then " + ServerUtil.createDefaultRuntimeName(type));
        System.out.println("facet runtime " + runtime.getRuntimeComponents() + " and back: " + RuntimeBridgeUtil.bridge(runtime).getName());
        final Server server = new Server();
        // Web and util are given as modules beneath ear, so the association check below has to
        // look into ear's children.
        final Module module = new Module(ear, new Module(web), new Module(util));
        Fixtures.deploy(server, module);
        server.setServerState(IServer.STATE_STARTED);
        System.out.println("web deployed inside ear: " + ServerUtil.isAssociatedWithServer(server, web));
        ServerUtil.removeModulesFromServer(server, List.of(module));
        // The republish after removal is recorded asynchronously, and ServerJobsTest polls for it;
        // this pause gives getPublished time to show it.
        Thread.sleep(200);
        System.out.println("ear removed: " + List.of(server.getModules()) + ", publish kinds " + server.getPublished());
        // The operation runs on this thread while the metadata lock is held, as ServerJobsTest
        // checks.
        ServerUtil.modifyServerCoreMetadata(monitor -> System.out.println("ran under the lock on thread " + Thread.currentThread().getName()));
        // Targeting web at the bridged runtime gives the config below a runtime to report, and
        // gives the composition tests one stub.server 1.0 runtime to match.
        ProjectFacetsManager.create(web).setTargetedRuntimes(Set.of(runtime), null);
        final ModifyFacetedProjectOperationConfig config = ModifyFacetedProjectOperationConfig.create(web);
        System.out.println("web: " + config.getProjectFacets() + " on " + config.getTargetedRuntimes());
        config.addListener(e -> System.out.println("event " + e.getPropertyName() + ": " + e.getOldValue() + " -> " + e.getNewValue()));
        // The listener prints this removal as going from the one runtime to none.
        config.removeTargetedRuntime(runtime);
        System.out.println("jst.web 2.4 in [2.4: " + evaluate("projectFacetVersion", "[2.4", ProjectFacetsManager.getProjectFacet("jst.web").getVersion("2.4")));
        // Per FacetJobsTest's cases, 1.0 matches the targeted runtime and 2.0 does not, while
        // ":2.0" has no runtime type, so it is logged as invalid and gives false.
        for (String composition : new String[] { "stub.server:1.0", "stub.server:2.0", ":2.0" }) {
            System.out.println("web targets " + composition + ": " + evaluate("targetedRuntimeComposition", composition, web));
        }
        System.out.println("error status: " + CommonWtpExtensionsPlugin.createErrorStatus("example failure"));
        LoggingService.logError(PLUGIN_ID, "example error in the platform log");
        for (IProjectUpgradeParticipant participant : List.of(new J2EEComponentClasspathUpgradeParticipant(), new WtpComponentFileUpgradeParticipant())) {
            // Each participant gets the project it is checked against: the component-file
            // participant gets web, and the classpath participant gets the Java project util.
            final IProject project = participant instanceof WtpComponentFileUpgradeParticipant ? web : util;
            System.out.println(participant.getClass().getSimpleName() + " " + participant.check(project) + ", " + participant.getActions(project));
            participant.execute(project, null);
            System.out.println("executed, check again: " + participant.check(project));
        }
        // Shows util's .classpath and web's manifest after both participants have executed.
        System.out.println(Fixtures.read(util.getFile(".classpath")) + Fixtures.read(web.getFile("WebContent/META-INF/MANIFEST.MF")));
    }
}
