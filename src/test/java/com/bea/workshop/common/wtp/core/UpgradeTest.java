/*
 * Checks two project upgrade participants against a workspace built once before all tests: utility
 * modules, an EAR whose component lists some of them, plus web or plain projects made inside
 * single tests. Each test calls check and compares getActions with the expected EDIT actions. It
 * then runs execute, reads the edited file back, and calls check again to show the upgrade is not
 * offered a second time. Projects and the static ear outlive each test, so each test changes only
 * projects that no other test relies on: cpModule's classpath, cpClosed's open state, and mfWeb.
 */
package com.bea.workshop.common.wtp.core;

import static com.bea.workshop.common.upgrade.IProjectUpgradeParticipant.Action.Type.EDIT;
import static org.junit.jupiter.api.Assertions.*;

import com.bea.workshop.common.upgrade.IProjectUpgradeParticipant.Action;
import com.bea.workshop.common.wtp.core.upgrade.internal.J2EEComponentClasspathUpgradeParticipant;
import com.bea.workshop.common.wtp.core.upgrade.internal.WtpComponentFileUpgradeParticipant;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UpgradeTest {

    private static final IWorkspaceRoot ROOT = ResourcesPlugin.getWorkspace().getRoot();

    private static IProject ear;

    private final J2EEComponentClasspathUpgradeParticipant classpath = new J2EEComponentClasspathUpgradeParticipant();
    private final WtpComponentFileUpgradeParticipant componentFile = new WtpComponentFileUpgradeParticipant();

    @BeforeAll
    static void createEarAndModules() throws Exception {
        // Each of these gets a component rooted at src; cpNoComponent below gets the same facet
        // but no component, which the skip test needs.
        for (String name : new String[] { "cpModule", "cpClosed", "cpAlone", "util" }) {
            Fixtures.component(Fixtures.project(name, true, "jst.utility:1.0"), "src");
        }
        Fixtures.project("cpNoComponent", true, "jst.utility:1.0");
        ear = Fixtures.project("cpEar", false, "jst.ear:5.0");
        // cpAlone and util are left out of the EAR's list, so no EAR references them.
        Fixtures.component(ear, "EarContent", "cpModule", "cpClosed", "cpNoComponent");
    }

    @Test
    void classpathParticipantAddsTheEarLibrariesContainer() throws Exception {
        final IProject module = ROOT.getProject("cpModule");
        assertTrue(this.classpath.check(module));
        // List.copyOf turns whatever collection getActions returns into a list, so equals compares
        // the actions in order.
        assertEquals(List.of(new Action(EDIT, module.getFile(".classpath"))), List.copyOf(this.classpath.getActions(module)));
        this.classpath.execute(module, null);
        // The expected id is the container the classpath updater adds, so this shows that execute
        // reached that updater.
        assertTrue(Fixtures.read(module.getFile(".classpath")).contains("\"org.eclipse.jst.j2ee.internal.module.container\""));
        // A fresh participant is used, so the false result comes from the edited .classpath, not
        // from anything the first instance kept.
        assertFalse(new J2EEComponentClasspathUpgradeParticipant().check(module));
    }

    @Test
    void classpathParticipantSkipsEarsUnreferencedClosedAndNonComponentProjects() throws Exception {
        // Closed first, so cpClosed counts as closed even though cpEar still references it.
        ROOT.getProject("cpClosed").close(null);
        for (String name : new String[] { "cpEar", "cpClosed", "cpAlone", "cpNoComponent" }) {
            assertFalse(this.classpath.check(ROOT.getProject(name)), name);
        }
    }

    @Test
    void componentFileParticipantCreatesTheManifestThenAddsNewDependencies() throws Exception {
        final IProject web = Fixtures.project("mfWeb", false, "jst.web:2.4");
        Fixtures.component(web, "WebContent", "util");
        assertTrue(this.componentFile.check(web));
        // Only .project and .classpath are listed, in this order; the manifest that execute
        // creates is not an action.
        assertEquals(List.of(new Action(EDIT, web.getFile(".project")), new Action(EDIT, web.getFile(".classpath"))),
                List.copyOf(this.componentFile.getActions(web)));
        this.componentFile.execute(web, null);
        final IFile manifest = web.getFile("WebContent/META-INF/MANIFEST.MF");
        // The manifest creator writes only Manifest-Version, so this Class-Path line, a jar named
        // after the referenced project, comes from the participant.
        assertTrue(Fixtures.read(manifest).contains("Class-Path: util.jar\r\n"));
        assertFalse(this.componentFile.check(web));
        // The manifest exists now, but lacks the jar of a project referenced since.
        Fixtures.component(web, "WebContent", "util", "cpAlone");
        assertTrue(this.componentFile.check(web));
        this.componentFile.execute(web, null);
        // cpAlone.jar comes after util.jar, in reference order, and util.jar is not repeated.
        assertTrue(Fixtures.read(manifest).contains("Class-Path: util.jar cpAlone.jar\r\n"));
        assertFalse(this.componentFile.check(web));
    }

    @Test
    void componentFileParticipantSkipsEarsAndNonJ2eeProjects() throws Exception {
        assertFalse(this.componentFile.check(ear));
        assertFalse(this.componentFile.check(Fixtures.project("notJ2ee", true)));
    }
}
