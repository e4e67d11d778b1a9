/* Stand-in for WTP's component core (org.eclipse.wst.common.componentcore), which no registry serves. */
package org.eclipse.wst.common.componentcore.resources;

import org.eclipse.core.resources.IProject;

public interface IVirtualComponent {

    IProject getProject();

    /**
     * The folder deployed at "/".
     */
    IVirtualContainer getRootFolder();

    IVirtualReference[] getReferences();
}
