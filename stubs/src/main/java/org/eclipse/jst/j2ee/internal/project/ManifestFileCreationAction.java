/* Stand-in for WTP's manifest creation (org.eclipse.jst.j2ee), which no registry serves. */
package org.eclipse.jst.j2ee.internal.project;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Writes only a version header and ignores the project argument.
 */
public final class ManifestFileCreationAction {

    public static void createManifestFile(final IFile file, final IProject project) throws CoreException, IOException {
        file.write("Manifest-Version: 1.0\r\n\r\n".getBytes(), true, false, false, null);
    }

    private ManifestFileCreationAction() {
    }
}
