/* Stand-in for WTP's server core (org.eclipse.wst.server.core), which no registry serves. */
package org.eclipse.wst.server.core;

import org.eclipse.core.resources.IProject;

public interface IModule {

    IProject getProject();
}
