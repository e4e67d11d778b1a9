package com.bea.workshop.common.wtp.core;

import org.eclipse.jst.server.core.FacetUtil;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;

/**
 * Utility class to obtain IRuntime instances for runtimes defined in the Eclipse WTP runtime subsystem, and vice versa. Delegates to the
 * {@link FacetUtil} class.
 */
public final class RuntimeBridgeUtil {

    /**
     * The parameter type picks the direction: a server runtime gives its facet runtime, and a
     * facet runtime gives its server runtime.
     */
    public static IRuntime bridge(final org.eclipse.wst.server.core.IRuntime runtime) {
        return FacetUtil.getRuntime(runtime);
    }

    public static org.eclipse.wst.server.core.IRuntime bridge(final IRuntime runtime) {
        return FacetUtil.getRuntime(runtime);
    }

    // Prevent instantiation.
    private RuntimeBridgeUtil() {
    }
}
