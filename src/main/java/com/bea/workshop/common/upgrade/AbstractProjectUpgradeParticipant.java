/*
 * Builds a participant's actions anew on each getActions call by letting the subclass's prepare
 * fill a fresh set, which is then returned.
 */
package com.bea.workshop.common.upgrade;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;

/**
 * Collects the actions of a participant through {@link #prepare(IProject, Set)}.
 */
public abstract class AbstractProjectUpgradeParticipant implements IProjectUpgradeParticipant {

    public final Set<IProjectUpgradeParticipant.Action> getActions(final IProject project) {
        // A LinkedHashSet drops duplicate actions and keeps the rest in the order prepare added
        // them.
        final Set<IProjectUpgradeParticipant.Action> actions = new LinkedHashSet<IProjectUpgradeParticipant.Action>();
        prepare(project, actions);
        return actions;
    }

    protected abstract void prepare(IProject project, Set<IProjectUpgradeParticipant.Action> actions);
}
