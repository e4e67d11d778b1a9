/* Stand-in for WTP's component core (org.eclipse.wst.common.componentcore), which no registry serves. */
package org.eclipse.wst.common.componentcore.resources;

import org.eclipse.core.resources.IFile;

public interface IVirtualFile {

    boolean exists();

    IVirtualContainer getParent();

    IFile getUnderlyingFile();
}
