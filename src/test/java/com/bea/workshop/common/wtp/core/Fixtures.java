/*
 * Creates projects, components, files and server deployments for the tests and the example,
 * writing the settings files an imported WTP project would carry. It also evaluates this plug-in's
 * property tests by parsing a one-element XML expression as plugin.xml would declare it. project,
 * component and write all create missing parent folders through mkdirs before writing.
 */
package com.bea.workshop.common.wtp.core;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.wst.common.componentcore.internal.util.IModuleConstants;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.xml.sax.InputSource;

/**
 * Builds the workspace of the tests and the example, projects carrying their facets and component
 * as imported WTP projects do, and evaluates expressions from their XML form.
 */
final class Fixtures {

    // A new open project with the given facets ("id:version") and, when asked, the Java nature.
    static IProject project(final String name, final boolean java, final String... facets) throws Exception {
        final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        // create fails when the project already exists, so each name can be used once per
        // workspace.
        project.create(null);
        project.open(null);
        String xml = "<faceted-project>";
        for (String facet : facets) {
            // "jst.web:2.4" becomes <installed facet="jst.web" version="2.4"/>, while a facet
            // without ':' gets no version attribute.
            xml += "<installed facet=\"" + facet.replace(":", "\" version=\"") + "\"/>";
        }
        write(project.getFile(".settings/org.eclipse.wst.common.project.facet.core.xml"), xml + "</faceted-project>");
        final IProjectDescription description = project.getDescription();
        final String facetNature = "org.eclipse.wst.common.project.facet.core.nature";
        // The facet nature is always set; the Java nature is set only when asked for.
        description.setNatureIds(java ? new String[] { facetNature, JavaCore.NATURE_ID } : new String[] { facetNature });
        project.setDescription(description, null);
        return project;
    }

    static void component(final IProject project, final String root, final String... referenced) throws Exception {
        String xml = "<project-modules><wb-module><wb-resource deploy-path=\"/\" source-path=\"/" + root + "\"/>";
        for (String name : referenced) {
            // util gives the handle module:/resource/util/util, with the project name serving as
            // both segments.
            xml += "<dependent-module handle=\"module:/resource/" + name + "/" + name + "\"/>";
        }
        write(project.getFile(IModuleConstants.R1_MODULE_META_FILE_PATH), xml + "</wb-module></project-modules>");
        // The root folder is created too, even though nothing is put in it.
        mkdirs(project.getFolder(root));
    }

    static void write(final IFile file, final String content) throws Exception {
        // Parent folders are made first so the write has a folder to land in.
        mkdirs(file.getParent());
        file.write(content.getBytes(), true, false, false, null);
    }

    static String read(final IFile file) throws Exception {
        return new String(file.readAllBytes());
    }

    private static void mkdirs(final IContainer container) throws Exception {
        if (!container.exists()) {
            // Recursion stops at the first existing ancestor, normally the project, and creates
            // folders from there downward.
            mkdirs(container.getParent());
            ((IFolder) container).create(true, true, null);
        }
    }

    static void deploy(final IServer server, final IModule... modules) {
        final IServerWorkingCopy wc = server.createWorkingCopy();
        wc.modifyModules(modules, null, null);
        // Modules are added on a working copy, which only takes effect on the server once saved.
        wc.save(true, null);
    }

    // Evaluates this plug-in's property test as Eclipse evaluates an expression from plugin.xml.
    static boolean evaluate(final String property, final String value, final Object receiver) throws Exception {
        // The value goes into the attribute unescaped, so it must not contain quotes, '<' or '&'.
        final String xml = "<test property=\"com.bea.workshop.common.wtp.core." + property + "\" value=\"" + value + "\"/>";
        // Only TRUE counts; FALSE and NOT_LOADED both give false.
        return ExpressionConverter.getDefault()
                .perform(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement())
                .evaluate(new EvaluationContext(null, receiver)) == EvaluationResult.TRUE;
    }

    private Fixtures() {
    }
}
