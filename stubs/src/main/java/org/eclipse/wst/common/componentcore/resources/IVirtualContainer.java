/* Stand-in for WTP's component core (org.eclipse.wst.common.componentcore), which no registry serves. */
package org.eclipse.wst.common.componentcore.resources;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public interface IVirtualContainer {

    boolean exists();

    IResource getUnderlyingResource();

    IVirtualFile getFile(IPath path);
}
