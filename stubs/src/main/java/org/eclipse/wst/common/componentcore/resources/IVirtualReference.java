/* Stand-in for WTP's component core (org.eclipse.wst.common.componentcore), which no registry serves. */
package org.eclipse.wst.common.componentcore.resources;

public interface IVirtualReference {

    /**
     * The component of the referenced project, or null when that project has none.
     */
    IVirtualComponent getReferencedComponent();
}
