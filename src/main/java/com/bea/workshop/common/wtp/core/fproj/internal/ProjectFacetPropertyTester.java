/*
 * Evaluates the projectFacetId and projectFacetVersion properties in Eclipse expressions against a
 * receiver that is a project facet or a facet version. A facet matches when its id equals the
 * expected value. A facet version hands the id test to its facet and tests the version by
 * expanding the value as a version expression over that facet's versions. Any other property or
 * receiver type raises IllegalStateException.
 */
package com.bea.workshop.common.wtp.core.fproj.internal;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.common.wtp.core.internal.CommonWtpExtensionsPlugin;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public final class ProjectFacetPropertyTester extends PropertyTester
{
    private static final String PROP_PROJECT_FACET_ID = "projectFacetId"; //$NON-NLS-1$
    private static final String PROP_PROJECT_FACET_VERSION = "projectFacetVersion"; //$NON-NLS-1$

    @Override
    public boolean test( final Object receiver,
                         final String property,
                         final Object[] args, 
                         final Object value )
    {
        try
        {
            if( receiver instanceof IProjectFacet )
            {
                if( property.equals( PROP_PROJECT_FACET_ID ) )
                {
                    final IProjectFacet f = (IProjectFacet) receiver;
                    // The id is compared with equals, so a value that is not a String never
                    // matches.
                    return f.getId().equals( value );
                }
                else
                {
                    throw new IllegalStateException();
                }
            }
            else if( receiver instanceof IProjectFacetVersion )
            {
                final IProjectFacetVersion fv = (IProjectFacetVersion) receiver;
    
                if( property.equals( PROP_PROJECT_FACET_ID ) )
                {
                    return test( fv.getProjectFacet(), property, args, value );
                }
                else if( property.equals( PROP_PROJECT_FACET_VERSION ) )
                {
                    // value.toString() is parsed as a version expression, and the test passes when
                    // the resulting version set contains this version. A CoreException from the
                    // parsing is logged and yields false.
                    return fv.getProjectFacet().getVersions( value.toString() ).contains( fv );
                }
                else
                {
                    throw new IllegalStateException();
                }
            }
        }
        catch( CoreException e )
        {
            LoggingService.logException( CommonWtpExtensionsPlugin.PLUGIN_ID, e );
            return false;
        }
        
        throw new IllegalStateException();
    }

}
