/* Stand-in for WTP's server core (org.eclipse.wst.server.core), which no registry serves. */
package org.eclipse.wst.server.core;

public interface IRuntimeType {

    String getId();

    String getName();

    String getVersion();
}
