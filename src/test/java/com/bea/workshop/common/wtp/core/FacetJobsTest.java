/*
 * Checks, inside the running platform, the faceted-project operation config, the facet and
 * targeted-runtime property testers, the plug-in's error statuses and logging, and its startup
 * registration. A web 2.4 project targeting a stub 1.0 runtime is built once before all tests and
 * shared by them. A listener on the plug-in's log collects messages, so a test can clear the list
 * and then compare what was logged.
 */
package com.bea.workshop.common.wtp.core;

import static com.bea.workshop.common.wtp.core.Fixtures.evaluate;
import static com.bea.workshop.common.wtp.core.fproj.ModifyFacetedProjectOperationConfig.PROP_ACTIONS;
import static com.bea.workshop.common.wtp.core.fproj.ModifyFacetedProjectOperationConfig.PROP_FACETS;
import static com.bea.workshop.common.wtp.core.fproj.ModifyFacetedProjectOperationConfig.PROP_TARGETED_RUNTIMES;
import static com.bea.workshop.common.wtp.core.internal.CommonWtpExtensionsPlugin.PLUGIN_ID;
import static org.junit.jupiter.api.Assertions.*;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.common.wtp.core.fproj.ModifyFacetedProjectOperationConfig;
import com.bea.workshop.common.wtp.core.internal.CommonWtpExtensionsPlugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;
import org.eclipse.wst.server.core.ServerCore;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

class FacetJobsTest {

    private static final IProjectFacet WEB = ProjectFacetsManager.getProjectFacet("jst.web");
    private static final IProjectFacetVersion WEB_24 = WEB.getVersion("2.4");

    /**
     * Filled by the log listener. Tests clear it right before the calls whose messages they check,
     * so earlier messages never count.
     */
    private static final List<String> LOGGED = new CopyOnWriteArrayList<String>();

    private static IProject project;
    private static IRuntime runtime;

    @BeforeAll
    static void createWebProjectTargetingARuntime() throws Exception {
        project = Fixtures.project("facetWeb", false, "jst.web:2.4");
        runtime = RuntimeBridgeUtil.bridge(ServerCore.createRuntime(new ServerCore.RuntimeType("stub.server", "Stub", "1.0"), "Facet Server"));
        ProjectFacetsManager.create(project).setTargetedRuntimes(Set.of(runtime), null);
        // LoggingService writes to the log of the bundle named by the status's plug-in id, so
        // messages logged under PLUGIN_ID reach this listener.
        Platform.getLog(Platform.getBundle(PLUGIN_ID)).addLogListener((status, plugin) -> LOGGED.add(status.getMessage()));
    }

    @Test
    void configHoldsTheFacetsAndTargetedRuntimesOfAFacetedProjectOnly() throws Exception {
        final ModifyFacetedProjectOperationConfig config = ModifyFacetedProjectOperationConfig.create(project);
        // Project, facets and runtimes are compared as one list so that a failure shows all three.
        assertEquals(List.of(project, Set.of(WEB_24), Set.of(runtime)), List.of(config.getProject(), config.getProjectFacets(), config.getTargetedRuntimes()));
        final IProject plain = project.getWorkspace().getRoot().getProject("plain");
        plain.create(null);
        plain.open(null);
        // A project without the facet nature yields an empty facet set rather than an error.
        assertEquals(Set.of(), ModifyFacetedProjectOperationConfig.create(plain).getProjectFacets());
    }

    @Test
    void configTellsListenersOfChangesAndOfEveryAdd() {
        final ModifyFacetedProjectOperationConfig config = new ModifyFacetedProjectOperationConfig();
        final List<List<Object>> events = new ArrayList<List<Object>>();
        // The new value is copied when the event arrives, so the record does not follow later
        // changes to the config's set.
        config.addListener(e -> events.add(List.of(e.getPropertyName(), e.getOldValue(), new HashSet<Object>((Set<?>) e.getNewValue()))));
        final IFacetedProject.Action install = new IFacetedProject.Action(IFacetedProject.Action.Type.INSTALL, WEB_24, null);
        // Each call runs twice. The expected events show that setting an equal value again fires
        // nothing, while the second add fires again with the runtime in both the old and new sets.
        for (int i = 0; i < 2; i++) {
            config.setProjectFacets(Set.of(WEB_24));
            config.setActions(Set.of(install));
            config.addTargetedRuntime(runtime);
        }
        // The second removal finds nothing to remove and fires no event.
        config.removeTargetedRuntime(runtime);
        config.removeTargetedRuntime(runtime);
        config.setProperty(PROP_TARGETED_RUNTIMES, Set.of(runtime));
        final Set<IRuntime> none = Set.of(), one = Set.of(runtime);
        // Trace: facets go from {} to {2.4} and actions from {} to {install}. Runtimes go from {}
        // to {rt}, then {rt} to {rt} for the duplicate add, {rt} to {} for the removal, and {} to
        // {rt} through setProperty.
        assertEquals(List.of(List.of(PROP_FACETS, Set.of(), Set.of(WEB_24)), List.of(PROP_ACTIONS, Set.of(), Set.of(install)),
                List.of(PROP_TARGETED_RUNTIMES, none, one), List.of(PROP_TARGETED_RUNTIMES, one, one),
                List.of(PROP_TARGETED_RUNTIMES, one, none), List.of(PROP_TARGETED_RUNTIMES, none, one)), events);
        assertEquals(Set.of(WEB_24), config.getProperty(PROP_FACETS));
        // getProperty answers null for the actions property although actions were set.
        assertNull(config.getProperty(PROP_ACTIONS));
    }

    @Test
    void facetTesterMatchesIdsAndVersionExpressions() throws Exception {
        assertTrue(evaluate("projectFacetId", "jst.web", WEB));
        assertFalse(evaluate("projectFacetId", "jst.ear", WEB_24));
        assertTrue(evaluate("projectFacetVersion", "[2.4", WEB_24));
        // Neither 2.3 nor 2.5 is 2.4, so the list does not match.
        assertFalse(evaluate("projectFacetVersion", "2.3,2.5", WEB_24));
        LOGGED.clear();
        // A malformed expression evaluates to false and logs exactly one message naming it.
        assertFalse(evaluate("projectFacetVersion", "2.3-", WEB_24));
        assertEquals(List.of("Version expression \"2.3-\" is invalid."), LOGGED);
    }

    @Test
    void compositionTesterMatchesTargetedRuntimesAndLogsBadSyntax() throws Exception {
        final String composition = "targetedRuntimeComposition";
        // The receiver may be the faceted project or the plain project, as the next line shows.
        assertTrue(evaluate(composition, "stub.server:1.0", ProjectFacetsManager.create(project)));
        // Entries are separated by ';'. This list holds with both entries matching the 1.0
        // runtime, while the next one fails on its 2.0 entry.
        assertTrue(evaluate(composition, "stub.server:[1.0;stub.server", project));
        assertFalse(evaluate(composition, "stub.server;stub.server:2.0", project));
        assertFalse(evaluate(composition, "no.such.type", project));
        // A project with no targeted runtime matches no type.
        assertFalse(evaluate(composition, "stub.server", Fixtures.project("untargeted", false, "jst.web:2.5")));
        LOGGED.clear();
        assertFalse(evaluate(composition, ":5.0", project));
        assertFalse(evaluate(composition, "stub.server:", project));
        // An entry without a type and an entry with an empty version are each logged, in the order
        // they were evaluated.
        assertTrue(LOGGED.get(0).startsWith("Invalid targeted runtime composition \":5.0\": each entry must be"), LOGGED.get(0));
        assertTrue(LOGGED.get(1).contains("\"stub.server:\""));
    }

    @Test
    void pluginCreatesErrorStatusesAndLogsThem() throws Exception {
        final Exception cause = new IllegalStateException("cause");
        cause.setStackTrace(new StackTraceElement[0]);
        final IStatus status = CommonWtpExtensionsPlugin.createCoreException("failed", cause).getStatus();
        // The status from createCoreException carries ERROR severity, the plug-in id, the given
        // message and the cause.
        assertEquals(List.of(IStatus.ERROR, PLUGIN_ID, "failed", cause), List.of(status.getSeverity(), status.getPlugin(), status.getMessage(), status.getException()));
        LOGGED.clear();
        CommonWtpExtensionsPlugin.logException(cause);
        LoggingService.logError(PLUGIN_ID, "plain");
        // logException logs the cause's own message.
        assertEquals(List.of("cause", "plain"), LOGGED);
    }

    @Test
    void startupHandlerIsRegisteredAndThePluginRunsWithoutTheWorkbench() throws Exception {
        final Bundle bundle = Platform.getBundle(PLUGIN_ID);
        assertEquals(Bundle.ACTIVE, bundle.getState());
        // The workbench bundle is not available, so the plug-in is shown active without it.
        assertNull(Platform.getBundle("org.eclipse.ui"));
        // Without the workbench, org.eclipse.ui.startup is no extension point of the registry: read plugin.xml.
        assertTrue(new String(bundle.getEntry("plugin.xml").openStream().readAllBytes()).contains("<extension point=\"org.eclipse.ui.startup\">\n    <startup class=\""
                + CommonWtpExtensionsPlugin.StartupHandler.class.getName() + "\"/>"));
    }
}
