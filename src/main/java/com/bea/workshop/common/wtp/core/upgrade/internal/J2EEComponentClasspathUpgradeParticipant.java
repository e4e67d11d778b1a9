/*
 * Upgrade participant for a non-EAR module project that has the component metadata file, is
 * referenced by at least one EAR, and lacks the EAR library classpath container on its raw
 * classpath. For such a project it has the J2EE classpath updater refresh each referencing EAR.
 * check stores the referencing EARs in a field that execute later reads, so check must run on the
 * same instance before execute. prepare declares .classpath as the file to be edited.
 */
package com.bea.workshop.common.wtp.core.upgrade.internal;

import com.bea.workshop.common.upgrade.AbstractProjectUpgradeParticipant;
import com.bea.workshop.common.upgrade.IProjectUpgradeParticipant;

import java.util.Collections;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jst.j2ee.internal.common.classpath.J2EEComponentClasspathUpdater;
import org.eclipse.jst.j2ee.internal.project.J2EEProjectUtilities;
import org.eclipse.wst.common.componentcore.internal.util.IModuleConstants;

public final class J2EEComponentClasspathUpgradeParticipant extends AbstractProjectUpgradeParticipant {
	
	/**
	 * EARs that reference this project.
	 */
	private IProject[] referencingEARs = null;

	@Override
	public boolean check(final IProject project) throws CoreException {
		if (project == null || project.isAccessible() == false) return false;
		if (project.findMember(IModuleConstants.R1_MODULE_META_FILE_PATH) == null) return false;
		if (J2EEProjectUtilities.isEARProject(project)) return false;
		this.referencingEARs = J2EEProjectUtilities.getReferencingEARProjects(project);
		// With no referencing EAR there is nothing for the updater to refresh.
		if (this.referencingEARs.length == 0) return false;
		boolean hasEARLibCPEntry = false;
		// A project without the Java nature keeps the flag false, so check returns true for it.
		if (project.hasNature(JavaCore.NATURE_ID)) {
			IJavaProject jproject = JavaCore.create(project);
			// Only the first path segment is compared, so any container whose path starts with
			// this id counts as present.
			for (IClasspathEntry cpe : jproject.getRawClasspath())
				if (cpe.getEntryKind() == IClasspathEntry.CPE_CONTAINER && cpe.getPath().segment(0).equals("org.eclipse.jst.j2ee.internal.module.container")) //$NON-NLS-1$
					hasEARLibCPEntry = true;
		}
		return hasEARLibCPEntry == false;
	}

	@Override
	protected void prepare(final IProject project, final Set<IProjectUpgradeParticipant.Action> actions) {
		actions.add(new IProjectUpgradeParticipant.Action(IProjectUpgradeParticipant.Action.Type.EDIT, project.getFile(".classpath"))); //$NON-NLS-1$
	}

	public void execute(final IProject project, final IProgressMonitor monitor) throws CoreException {
		if (this.referencingEARs == null) return;
		J2EEComponentClasspathUpdater updater = J2EEComponentClasspathUpdater.getInstance();
		// Holding the updater's monitor keeps these updates from interleaving with other code that
		// synchronizes on the same instance.
		synchronized (updater) {
			// An update with an empty list comes first, then one update per referencing EAR, each
			// given a single-element collection.
			updater.forceUpdate(Collections.<IProject>emptyList(), false);
			for (IProject ear : this.referencingEARs)
				updater.forceUpdate(Collections.singleton(ear), false);
		}
	}
	
}
