/* Stand-in for WTP's component core (org.eclipse.wst.common.componentcore), which no registry serves. */
package org.eclipse.wst.common.componentcore.internal.util;

public interface IModuleConstants {

    String R1_MODULE_META_FILE_PATH = ".settings/org.eclipse.wst.common.component";
}
