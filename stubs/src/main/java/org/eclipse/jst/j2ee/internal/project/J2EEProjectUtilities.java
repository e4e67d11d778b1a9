/*
 * Stand-in for WTP's J2EE project utilities (org.eclipse.jst.j2ee), which no registry serves: a
 * project's J2EE type is its installed J2EE module facet.
 */
package org.eclipse.jst.j2ee.internal.project;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public final class J2EEProjectUtilities {

    private static final List<String> J2EE_TYPES = List.of("jst.web", "jst.utility", "jst.ear");

    /**
     * The id of the project's J2EE module facet, or the empty string when it has none.
     */
    public static String getJ2EEProjectType(final IProject project) throws CoreException {
        final IFacetedProject fproj = ProjectFacetsManager.create(project);
        for (IProjectFacetVersion fv : fproj == null ? List.<IProjectFacetVersion>of() : fproj.getProjectFacets()) {
            if (J2EE_TYPES.contains(fv.getProjectFacet().getId())) return fv.getProjectFacet().getId();
        }
        return "";
    }

    public static boolean isEARProject(final IProject project) throws CoreException {
        return getJ2EEProjectType(project).equals("jst.ear");
    }

    /**
     * The EAR projects whose component references the given project.
     */
    public static IProject[] getReferencingEARProjects(final IProject project) throws CoreException {
        final List<IProject> ears = new ArrayList<IProject>();
        for (IProject ear : project.getWorkspace().getRoot().getProjects()) {
            final IVirtualComponent component = ComponentCore.createComponent(ear);
            if (component == null || !isEARProject(ear)) continue;
            for (IVirtualReference ref : component.getReferences()) {
                final IVirtualComponent referenced = ref.getReferencedComponent();
                if (referenced != null && referenced.getProject().equals(project)) ears.add(ear);
            }
        }
        return ears.toArray(new IProject[0]);
    }

    private J2EEProjectUtilities() {
    }
}
