/*
 * Boots an OSGi framework in a fresh temporary area under target, installs the class path entries
 * as bundles and starts them, then works through the bundle built from target/classes so that its
 * classes load under OSGi. runTestsInsideEclipse loads three test classes from that bundle and
 * runs them with the JUnit Platform launcher. It prints each failure and a count, then fails if
 * any test failed. main instead invokes the main method of the class named by its first argument.
 * Both shut the framework down afterwards, even on failure.
 */
package com.bea.workshop.common.wtp.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.jupiter.api.Test;
import org.junit.platform.engine.DiscoverySelector;
import org.junit.platform.engine.discovery.DiscoverySelectors;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;
import org.junit.platform.launcher.listeners.TestExecutionSummary;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;

/**
 * Starts a headless Eclipse from the bundles on the class path. As the one test Surefire runs, it
 * runs the tests inside Eclipse; its main runs there the main of the class it is given.
 */
public class EclipseHost {

    @Test
    public void runTestsInsideEclipse() throws Exception {
        final Bundle plugin = start();
        try {
            final List<DiscoverySelector> selectors = new ArrayList<DiscoverySelector>();
            for (String test : new String[] { "ServerJobsTest", "FacetJobsTest", "UpgradeTest" }) {
                // Loading through the bundle rather than this class's loader makes the tests see
                // the plug-in's classes as the framework resolves them.
                selectors.add(DiscoverySelectors.selectClass(plugin.loadClass(EclipseHost.class.getPackageName() + "." + test)));
            }
            final SummaryGeneratingListener listener = new SummaryGeneratingListener();
            LauncherFactory.create().execute(LauncherDiscoveryRequestBuilder.request().selectors(selectors).build(), listener);
            final TestExecutionSummary summary = listener.getSummary();
            for (TestExecutionSummary.Failure failure : summary.getFailures()) {
                System.out.println("FAILED " + failure.getTestIdentifier().getUniqueId());
                failure.getException().printStackTrace(System.out);
            }
            System.out.println(summary.getTestsSucceededCount() + " passed, " + summary.getTotalFailureCount() + " failed");
            assertEquals(0, summary.getTotalFailureCount());
        } finally {
            EclipseStarter.shutdown();
        }
    }

    public static void main(final String[] args) throws Exception {
        final Bundle plugin = start();
        try {
            // The full argument array, class name included, is passed on to the invoked main.
            plugin.loadClass(args[0]).getMethod("main", String[].class).invoke(null, (Object) args);
        } finally {
            EclipseStarter.shutdown();
        }
    }

    private static Bundle start() throws Exception {
        // A new area each run: a stale workspace breaks later runs.
        final Path area = Files.createTempDirectory(Files.createDirectories(Paths.get("target")).toAbsolutePath(), "eclipse");
        // JUnit and its companion packages are boot-delegated to the application loader, so the
        // launcher here and the tests inside bundles share one copy of the annotation and
        // assertion classes; osgi.clean discards cached framework state.
        EclipseStarter.setInitialProperties(Map.of("osgi.parentClassloader", "app",
                "org.osgi.framework.bootdelegation", "org.junit.*,org.opentest4j.*,org.apiguardian.*",
                "osgi.configuration.area", area.resolve("configuration").toUri().toString(),
                "osgi.instance.area", area.resolve("workspace").toUri().toString(),
                "osgi.clean", "true", "eclipse.consoleLog", "true"));
        final BundleContext context = EclipseStarter.startup(new String[0], null);
        final List<Bundle> bundles = new ArrayList<Bundle>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            // The framework jar and the test runner's jars are not installed: the framework is
            // already running, and the others arrive through boot delegation.
            if (!new File(entry).getName().matches("(org\\.eclipse\\.osgi-|junit|opentest4j|apiguardian|surefire).*")) {
                // A reference: location installs the jar or folder in place instead of copying it.
                bundles.add(context.installBundle("reference:" + new File(entry).toURI()));
            }
        }
        // Declarative services first: the workspace needs the content types they provide.
        bundles.sort(Comparator.comparing(bundle -> !"org.apache.felix.scr".equals(bundle.getSymbolicName())));
        for (Bundle bundle : bundles) {
            try {
                // Fragments are not started. The flags start each bundle without persisting its
                // start state and honour lazy activation policies.
                if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) == null) bundle.start(Bundle.START_TRANSIENT | Bundle.START_ACTIVATION_POLICY);
            } catch (BundleException e) {
                // A bundle that cannot resolve here, such as the workbench, is left out.
            }
        }
        // Looks the plug-in up by the same location string it was installed under, so it is found
        // only when target/classes is on the class path.
        return context.getBundle("reference:" + new File("target/classes").getAbsoluteFile().toURI());
    }
}
