/*
 * Stand-in for WTP's org.eclipse.jst.server.core.FacetUtil, which no registry serves: a server
 * runtime has the facet runtime of the same name, defined from its runtime type's id and version.
 */
package org.eclipse.jst.server.core;

import java.util.List;

import org.eclipse.wst.common.project.facet.core.runtime.RuntimeManager;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.ServerCore;

public final class FacetUtil {

    /**
     * Null when the runtime type is no runtime-component type of the facet framework.
     */
    public static org.eclipse.wst.common.project.facet.core.runtime.IRuntime getRuntime(final IRuntime runtime) {
        final String name = runtime.getName(), type = runtime.getRuntimeType().getId();
        if (RuntimeManager.isRuntimeDefined(name)) return RuntimeManager.getRuntime(name);
        if (!RuntimeManager.isRuntimeComponentTypeDefined(type)) return null;
        return RuntimeManager.defineRuntime(name, List.of(RuntimeManager.createRuntimeComponent(
                RuntimeManager.getRuntimeComponentType(type).getVersion(runtime.getRuntimeType().getVersion()), null)), null);
    }

    public static IRuntime getRuntime(final org.eclipse.wst.common.project.facet.core.runtime.IRuntime runtime) {
        return ServerCore.findRuntime(runtime.getName());
    }

    private FacetUtil() {
    }
}
