/*
 * Upgrade participant for J2EE module projects other than EARs. check selects projects whose
 * virtual root lacks META-INF/MANIFEST.MF or that need the 1.0.x module dependency update. prepare
 * declares .project and .classpath as edited. execute first writes a default manifest and then
 * runs the dependency update. Checked ExecutionException and IOException from the library calls
 * are wrapped in a CoreException with ERROR severity and this plugin's id.
 */
package com.bea.workshop.common.wtp.core.upgrade.internal;

import com.bea.workshop.common.upgrade.AbstractProjectUpgradeParticipant;
import com.bea.workshop.common.upgrade.IProjectUpgradeParticipant;
import com.bea.workshop.common.util.wtp.J2EEProjectDependencyUtil;
import com.bea.workshop.common.wtp.core.internal.CommonWtpExtensionsPlugin;

import java.io.IOException;
import java.util.Set;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jst.j2ee.internal.project.J2EEProjectUtilities;
import org.eclipse.jst.j2ee.internal.project.ManifestFileCreationAction;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualContainer;
import org.eclipse.wst.common.componentcore.resources.IVirtualFile;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;

public final class WtpComponentFileUpgradeParticipant extends AbstractProjectUpgradeParticipant {

	@Override
	public boolean check(final IProject project) throws CoreException {
		if (project == null || project.isAccessible() == false) return false;
		final String j2eeType = J2EEProjectUtilities.getJ2EEProjectType(project);
		// A null or empty type means the project is not a J2EE module, so nothing is upgraded.
		if (j2eeType == null || j2eeType.length() == 0) return false;
		if (j2eeType.equals("jst.ear")) return false; //$NON-NLS-1$
		// Either condition alone selects the project; when the manifest is missing, the dependency
		// test is skipped.
		return missingManifest(project) || J2EEProjectDependencyUtil.requires1_0_XModuleDependencyUpdate(project);
	}

	@Override
	protected void prepare(final IProject project, final Set<IProjectUpgradeParticipant.Action> actions) {
		actions.add(new IProjectUpgradeParticipant.Action(IProjectUpgradeParticipant.Action.Type.EDIT, project.getFile(".project"))); //$NON-NLS-1$
		actions.add(new IProjectUpgradeParticipant.Action(IProjectUpgradeParticipant.Action.Type.EDIT, project.getFile(".classpath"))); //$NON-NLS-1$
	}

	public void execute(final IProject project, final IProgressMonitor monitor) throws CoreException {
		// The manifest comes before the dependency update. createDefaultManifest returns early
		// when the manifest already exists, so projects selected only for the dependency update
		// pass through unchanged here.
		createDefaultManifest(project);
		try {
			J2EEProjectDependencyUtil.update1_0_XModuleDependencies(project, monitor);
		} catch (ExecutionException ee) {
			throw new CoreException(new Status(IStatus.ERROR, CommonWtpExtensionsPlugin.PLUGIN_ID, 0, ee.getLocalizedMessage(), ee));
		}
	}
	
	/**
	 * Returns true only when a virtual component exists and its root has no manifest. A project
	 * without a component counts as not missing, so it can be selected only by the dependency
	 * test.
	 */
	private boolean missingManifest(final IProject project) {
		IVirtualComponent component = ComponentCore.createComponent(project);
		if (component == null) return false;
		IVirtualFile virtualManifest = component.getRootFolder().getFile(new Path("META-INF/MANIFEST.MF")); //$NON-NLS-1$
		if (virtualManifest.exists())
			return false;
		return true;
	}
	
	private void createDefaultManifest(final IProject project) throws CoreException {
		IVirtualComponent component = ComponentCore.createComponent(project);
		if (component == null) return;
		IVirtualFile virtualManifest = component.getRootFolder().getFile(new Path("META-INF/MANIFEST.MF")); //$NON-NLS-1$
		// An existing manifest is left untouched, and its reference entries are not rewritten.
		if (virtualManifest.exists()) return;
		// Create META-INF folder if not exists.
		IVirtualContainer virtualMetaInf = virtualManifest.getParent();
		if (virtualMetaInf.exists() == false) {
			// Not forced and local, with no progress monitor; the underlying resource of the
			// META-INF container is cast to a folder.
			IFolder metaInf = (IFolder) virtualMetaInf.getUnderlyingResource();
			metaInf.create(false, true, null);
		}
		// Create default manifest. It can be referred below to update the dependencies.
		IFile manifest = virtualManifest.getUnderlyingFile();
		try {
			ManifestFileCreationAction.createManifestFile(manifest, project);
		} catch (IOException ioe) {
			throw new CoreException(new Status(IStatus.ERROR, CommonWtpExtensionsPlugin.PLUGIN_ID, 0, ioe.getLocalizedMessage(), ioe));
		}
		// Update referenced projects.
		IVirtualReference[] refs = component.getReferences();
		// Each reference with a resolvable component is added as a manifest dependency; references
		// whose component is null are skipped. The first failure aborts the loop, and entries
		// already written stay in the manifest.
		for (IVirtualReference ref : refs) {
			IVirtualComponent comp = ref.getReferencedComponent();
			if (comp == null) continue;
			try {
				// The manifest created above is passed explicitly, and no progress monitor is
				// used.
				J2EEProjectDependencyUtil.updateManifestDependency(project, comp.getProject(), manifest, null);					
			} catch (ExecutionException ee) {
				throw new CoreException(new Status(IStatus.ERROR, CommonWtpExtensionsPlugin.PLUGIN_ID, 0, ee.getLocalizedMessage(), ee));
			}
		}
	}

}
