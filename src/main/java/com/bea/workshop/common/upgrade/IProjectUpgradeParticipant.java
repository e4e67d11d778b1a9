package com.bea.workshop.common.upgrade;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Takes part in upgrading a project: tells whether the project needs it, which resources it will
 * change, and does the change.
 */
public interface IProjectUpgradeParticipant {

    /**
     * A change the participant will make to one resource.
     */
    record Action(Type type, IResource resource) {

        public enum Type {
            EDIT
        }
    }

    boolean check(IProject project) throws CoreException;

    Set<Action> getActions(IProject project);

    void execute(IProject project, IProgressMonitor monitor) throws CoreException;
}
