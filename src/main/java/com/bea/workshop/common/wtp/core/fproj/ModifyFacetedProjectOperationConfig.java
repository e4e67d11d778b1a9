/*
 * Holds the inputs for a faceted-project modification: the target project, the chosen facet
 * versions, a set of facet actions and the targeted runtimes. Each change is reported to listeners
 * through the inherited notifyListeners. The static create fills the project, facets and runtimes
 * from the project's current faceted state. Each collection is a copy-on-write set, and callers
 * only ever get an unmodifiable view of that same set, so they see later changes but cannot make
 * them. The setters replace the whole content and fire a property event that carries a snapshot of
 * the old content, and getters and setters synchronize on the instance.
 */
package com.bea.workshop.common.wtp.core.fproj;

import com.bea.workshop.common.util.AbstractModel;
import com.bea.workshop.common.wtp.core.internal.CommonWtpExtensionsPlugin;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;

/**
 * A Pojo that drives the operation. It holds the project facets, the actions and the targeted runtimes.
 */
public final class ModifyFacetedProjectOperationConfig extends AbstractModel {

    private static final String CLASS_NAME = ModifyFacetedProjectOperationConfig.class.getName();

    /** Property holding a set of IProjectFacetVersion objects. */
    public static final String PROP_FACETS = CLASS_NAME + ".FACETS";

    /**
     * Property holding a set of IFacetedProject.Action constants.
     */
    public static final String PROP_ACTIONS = CLASS_NAME + ".ACTIONS";

    /**
     * Property holding a set of IRuntime objects.
     */
    public static final String PROP_TARGETED_RUNTIMES = CLASS_NAME + ".TARGETED_RUNTIMES";

    /**
     * Stays null until create or setProject assigns it, and no change event is fired for it.
     */
    private IProject project = null;
    /**
     * Copy-on-write backing sets let readers iterate the views below while another thread replaces
     * the content, without ConcurrentModificationException.
     */
    private final Set<IProjectFacetVersion> facets = new CopyOnWriteArraySet<IProjectFacetVersion>();
    /**
     * Live read-only view of facets; getProjectFacets returns it and events pass it as the new
     * value.
     */
    private final Set<IProjectFacetVersion> facetsReadOnly = Collections.unmodifiableSet(this.facets);
    private final Set<IFacetedProject.Action> actions = new CopyOnWriteArraySet<IFacetedProject.Action>();
    private final Set<IFacetedProject.Action> actionsReadOnly = Collections.unmodifiableSet(this.actions);
    private final Set<IRuntime> targetedRuntimes = new CopyOnWriteArraySet<IRuntime>();
    private final Set<IRuntime> targetedRuntimesReadOnly = Collections.unmodifiableSet( this.targetedRuntimes );

    public static ModifyFacetedProjectOperationConfig create( final IProject project )
    {
        final ModifyFacetedProjectOperationConfig res
            = new ModifyFacetedProjectOperationConfig();

        res.setProject( project );

        try
        {
            // Returns null when the project is not faceted, in which case only the project is set
            // and the sets stay empty. A CoreException is logged and the partly filled config is
            // still returned.
            final IFacetedProject fproj = ProjectFacetsManager.create( project );

            if( fproj != null )
            {
                res.setProjectFacets( fproj.getProjectFacets() );
                res.setTargetedRuntimes( fproj.getTargetedRuntimes() );
            }
        }
        catch( CoreException e )
        {
            CommonWtpExtensionsPlugin.logException( e );
        }

        return res;
    }

    public synchronized IProject getProject() {
        return this.project;
    }

    public synchronized void setProject( final IProject project ) {
        this.project = project;
    }

    public synchronized Set<IProjectFacetVersion> getProjectFacets() {
        return this.facetsReadOnly;
    }

    public synchronized void setProjectFacets( final Set<IProjectFacetVersion> facets ) {
        // Equal content is a no-op, so no event fires; the argument must not be null since it is
        // passed to addAll.
        if( ! this.facets.equals( facets ) ) {
            // The old value is copied before clearing because the read-only view would otherwise
            // already show the new content by the time listeners receive it.
            final Set<IProjectFacetVersion> oldFacets = new HashSet<IProjectFacetVersion>( this.facets );
            this.facets.clear();
            this.facets.addAll( facets );
            notifyListeners( PROP_FACETS, oldFacets, this.facetsReadOnly );
        }
    }

    public synchronized Set<IFacetedProject.Action> getActions() {
        return this.actionsReadOnly;
    }

    public synchronized void setActions( final Set<IFacetedProject.Action> actions ) {
        if( ! this.actions.equals( actions ) ) {
            final Set<IFacetedProject.Action> oldActions = new HashSet<IFacetedProject.Action>( this.actions );
            this.actions.clear();
            this.actions.addAll( actions );
            notifyListeners( PROP_ACTIONS, oldActions, this.actionsReadOnly );
        }
    }

    @SuppressWarnings("unchecked")
	public synchronized Set getTargetedRuntimes() {
    	return this.targetedRuntimesReadOnly;
    }
    
    public synchronized void setTargetedRuntimes(final Set<IRuntime> runtimes) {
    	if (!this.targetedRuntimes.equals(runtimes)) {
    		final Set<IRuntime> oldTargetedRuntimes = new HashSet<IRuntime>(this.targetedRuntimes);
    		this.targetedRuntimes.clear();
    		this.targetedRuntimes.addAll(runtimes);
    		notifyListeners(PROP_TARGETED_RUNTIMES, oldTargetedRuntimes, this.targetedRuntimesReadOnly);
    	}
    }
    
    public synchronized void addTargetedRuntime(final IRuntime runtime) {
		if( runtime == null )
		{
			throw new NullPointerException();
		}
    	
		// Adding a runtime that is already present leaves the set unchanged, but an event still
		// fires whose old and new values hold the same runtimes.
		final Set<IRuntime> oldTargetedRuntimes = new HashSet<IRuntime>( this.targetedRuntimes );
		this.targetedRuntimes.add( runtime );
		notifyListeners( PROP_TARGETED_RUNTIMES, oldTargetedRuntimes, this.targetedRuntimesReadOnly );
    }
    
	public synchronized void removeTargetedRuntime(final IRuntime runtime) {
		if (runtime == null) {
			throw new NullPointerException();
		}

		final Set<IRuntime> oldTargetedRuntimes = new HashSet<IRuntime>(this.targetedRuntimes);

		// remove reports whether the set changed, so removing an absent runtime fires no event.
		if (this.targetedRuntimes.remove(runtime)) {
			notifyListeners(PROP_TARGETED_RUNTIMES, oldTargetedRuntimes, this.targetedRuntimesReadOnly);
		}
	}

    @Override
    public Object getProperty( final String property ) {
        // Only the facet and targeted-runtime names are resolved here; any other name returns
        // null.
        if( property.equals( PROP_FACETS ) ) return getProjectFacets();
        if( property.equals( PROP_TARGETED_RUNTIMES ) ) return getTargetedRuntimes();
        return null;
    }

    @Override
    public void setProperty( final String property, final Object value ) {
        // The casts are unchecked, so a value with the wrong element type is stored without error;
        // other property names are ignored.
        if( property.equals( PROP_FACETS ) ) { setProjectFacets( (Set<IProjectFacetVersion>) value ); }
        else if( property.equals( PROP_TARGETED_RUNTIMES ) ) { setTargetedRuntimes( (Set<IRuntime>) value ); }
    }

}
