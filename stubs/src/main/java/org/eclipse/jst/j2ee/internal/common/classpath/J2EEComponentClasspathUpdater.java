/*
 * Stand-in for WTP's J2EE classpath updater (org.eclipse.jst.j2ee), which no registry serves: it
 * adds the EAR libraries classpath container to the Java modules of each EAR it is given.
 */
package org.eclipse.jst.j2ee.internal.common.classpath;

import java.util.Arrays;
import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;

/**
 * Walks each EAR's component references and, for each referenced module whose project has the Java
 * nature, appends the container entry to the raw classpath unless an equal entry is already there;
 * an EAR with no component is skipped.
 */
public final class J2EEComponentClasspathUpdater {

    private static final J2EEComponentClasspathUpdater INSTANCE = new J2EEComponentClasspathUpdater();

    public static J2EEComponentClasspathUpdater getInstance() {
        return INSTANCE;
    }

    /**
     * Runs on the caller's thread, whatever runAsJob says.
     */
    public void forceUpdate(final Collection<IProject> ears, final boolean runAsJob) throws CoreException {
        for (IProject ear : ears) {
            final IVirtualComponent component = ComponentCore.createComponent(ear);
            for (IVirtualReference ref : component == null ? new IVirtualReference[0] : component.getReferences()) {
                final IVirtualComponent module = ref.getReferencedComponent();
                if (module != null && module.getProject().hasNature(JavaCore.NATURE_ID)) addContainer(JavaCore.create(module.getProject()));
            }
        }
    }

    private static void addContainer(final IJavaProject project) throws CoreException {
        final IClasspathEntry[] entries = project.getRawClasspath();
        final IClasspathEntry container = JavaCore.newContainerEntry(new Path("org.eclipse.jst.j2ee.internal.module.container"));
        if (Arrays.asList(entries).contains(container)) return;
        final IClasspathEntry[] updated = Arrays.copyOf(entries, entries.length + 1);
        updated[entries.length] = container;
        project.setRawClasspath(updated, null);
    }

    private J2EEComponentClasspathUpdater() {
    }
}
