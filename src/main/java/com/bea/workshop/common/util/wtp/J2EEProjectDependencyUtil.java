/*
 * Finds the projects a module's component references whose "<name>.jar" is absent from the
 * Class-Path of its META-INF/MANIFEST.MF, and appends those entries.
 * requires1_0_XModuleDependencyUpdate and update1_0_XModuleDependencies both resolve the component
 * and then rely on missingDependencies, which reads the manifest under the component's root folder
 * and compares its Class-Path tokens. updateManifestDependency rewrites the file one entry at a
 * time. Core and I/O failures while updating surface as ExecutionException.
 */
package com.bea.workshop.common.util.wtp;

import com.bea.workshop.common.wtp.core.internal.CommonWtpExtensionsPlugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;

/**
 * Keeps the Class-Path of a J2EE module's MANIFEST.MF in step with the projects its component
 * references, each listed as "&lt;project name&gt;.jar".
 */
public final class J2EEProjectDependencyUtil {

    /**
     * Adds the jar of the referenced project to the manifest's Class-Path when it is absent.
     */
    public static void updateManifestDependency(final IProject project, final IProject referencedProject,
            final IFile manifest, final IProgressMonitor monitor) throws ExecutionException {
        try {
            final Manifest mf = read(manifest);
            final List<String> classPath = classPath(mf);
            // An entry that is already present leaves the file untouched, so repeated calls add
            // nothing.
            if (classPath.contains(referencedProject.getName() + ".jar")) return; //$NON-NLS-1$
            classPath.add(referencedProject.getName() + ".jar"); //$NON-NLS-1$
            // Entries are re-joined with single spaces, so a Class-Path of "a.jar   b.jar" plus
            // project util becomes "a.jar b.jar util.jar".
            mf.getMainAttributes().put(Attributes.Name.CLASS_PATH, String.join(" ", classPath)); //$NON-NLS-1$
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            mf.write(out);
            // The manifest is serialized to memory first and then written over the workspace file
            // with force set, so content out of sync with the file system does not stop the write.
            manifest.write(out.toByteArray(), true, false, true, monitor);
        } catch (CoreException | IOException e) {
            throw new ExecutionException(e.getLocalizedMessage(), e);
        }
    }

    /**
     * Does the project's component reference a project whose jar its manifest does not list yet?
     */
    public static boolean requires1_0_XModuleDependencyUpdate(final IProject project) throws CoreException {
        final IVirtualComponent component = ComponentCore.createComponent(project);
        // A project without a component never needs the update.
        return component != null && !missingDependencies(component).isEmpty();
    }

    public static void update1_0_XModuleDependencies(final IProject project, final IProgressMonitor monitor)
    throws ExecutionException {
        final IVirtualComponent component = ComponentCore.createComponent(project);
        if (component == null) return;
        try {
            // Each call below reads the manifest again, so entries added for earlier referenced
            // projects are kept when the next one is appended.
            for (IProject referenced : missingDependencies(component)) {
                updateManifestDependency(project, referenced, manifestOf(component), monitor);
            }
        } catch (CoreException e) {
            throw new ExecutionException(e.getLocalizedMessage(), e);
        }
    }

    private static List<IProject> missingDependencies(final IVirtualComponent component) throws CoreException {
        final IFile manifest = manifestOf(component);
        // A manifest that does not exist counts as an empty Class-Path, so every referenced
        // project is then reported.
        final List<String> classPath = manifest.exists() ? classPath(read(manifest)) : List.<String>of();
        final List<IProject> missing = new ArrayList<IProject>();
        for (IVirtualReference ref : component.getReferences()) {
            final IVirtualComponent referenced = ref.getReferencedComponent();
            // References whose component cannot be resolved are skipped.
            if (referenced != null && !classPath.contains(referenced.getProject().getName() + ".jar")) { //$NON-NLS-1$
                missing.add(referenced.getProject());
            }
        }
        return missing;
    }

    private static IFile manifestOf(final IVirtualComponent component) {
        return component.getRootFolder().getFile(new Path("META-INF/MANIFEST.MF")).getUnderlyingFile(); //$NON-NLS-1$
    }

    private static Manifest read(final IFile manifest) throws CoreException {
        try {
            return new Manifest(new ByteArrayInputStream(manifest.readAllBytes()));
        } catch (IOException e) {
            throw CommonWtpExtensionsPlugin.createCoreException(e.getLocalizedMessage(), e);
        }
    }

    private static List<String> classPath(final Manifest manifest) {
        final String value = manifest.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
        // Returns a new mutable list so callers may append to it. A missing or blank attribute
        // gives an empty list; otherwise the trimmed value is split on any run of whitespace, so "
        // a.jar   b.jar " gives a.jar and b.jar.
        return new ArrayList<String>(value == null || value.isBlank() ? List.<String>of() : Arrays.asList(value.trim().split("\\s+"))); //$NON-NLS-1$
    }

    // Prevent instantiation.
    private J2EEProjectDependencyUtil() {
    }
}
