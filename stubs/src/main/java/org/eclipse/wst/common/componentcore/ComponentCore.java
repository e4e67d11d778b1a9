/*
 * Stand-in for WTP's component core (org.eclipse.wst.common.componentcore), which no registry
 * serves: reads the project's component file, whose "wb-resource" deployed at "/" gives the root
 * folder and whose "dependent-module" handles (module:/resource/<project>/<module>) the references.
 */
package org.eclipse.wst.common.componentcore;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.wst.common.componentcore.internal.util.IModuleConstants;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualContainer;
import org.eclipse.wst.common.componentcore.resources.IVirtualFile;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class ComponentCore {

    private record Component(IProject getProject, IVirtualContainer getRootFolder, IVirtualReference[] getReferences) implements IVirtualComponent {
    }

    /**
     * The component of the project, or null when the project has no component file.
     */
    public static IVirtualComponent createComponent(final IProject project) {
        final IFile file = project.getFile(IModuleConstants.R1_MODULE_META_FILE_PATH);
        if (!file.exists()) return null;
        final Element module;
        try {
            module = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(file.readAllBytes())).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalStateException(file.toString(), e);
        }
        IContainer root = project;
        final NodeList resources = module.getElementsByTagName("wb-resource");
        for (int i = 0; i < resources.getLength(); i++) {
            final Element resource = (Element) resources.item(i);
            // When several wb-resources deploy to "/", the last one read becomes the whole root
            // here; in WTP the root folder is virtual and spans every resource mapped there.
            if (resource.getAttribute("deploy-path").equals("/")) root = project.getFolder(resource.getAttribute("source-path"));
        }
        final List<IVirtualReference> references = new ArrayList<IVirtualReference>();
        final NodeList modules = module.getElementsByTagName("dependent-module");
        for (int i = 0; i < modules.getLength(); i++) {
            // Every handle is read as a project by its segment after module:/resource/; WTP also
            // resolves other handle kinds, such as classpath archives, which this stub does not.
            final IPath handle = new Path(((Element) modules.item(i)).getAttribute("handle").replace("module:/resource/", ""));
            final IProject referenced = project.getWorkspace().getRoot().getProject(handle.segment(0));
            references.add(() -> createComponent(referenced));
        }
        return new Component(project, new VirtualResource(root), references.toArray(new IVirtualReference[0]));
    }

    /**
     * A virtual file or folder that maps to one workspace resource.
     */
    private record VirtualResource(IResource getUnderlyingResource) implements IVirtualContainer, IVirtualFile {

        public boolean exists() {
            return getUnderlyingResource().exists();
        }

        public IVirtualFile getFile(final IPath path) {
            return new VirtualResource(((IContainer) getUnderlyingResource()).getFile(path));
        }

        public IVirtualContainer getParent() {
            return new VirtualResource(getUnderlyingResource().getParent());
        }

        public IFile getUnderlyingFile() {
            return (IFile) getUnderlyingResource();
        }
    }

    private ComponentCore() {
    }
}
