/*
 * Evaluates the targetedRuntimeComposition expression property. The receiver is a faceted project,
 * or a workspace project converted to one, and it passes when at least one of its targeted
 * runtimes has a component for every entry in the expected composition. parseRuntimeComposition
 * turns the expected value into a list of component types, each with an optional version
 * expression, and match checks one runtime component against one entry. Parse failures, receivers
 * of other types, non-faceted projects and CoreExceptions all yield false; only an unexpected
 * property name throws.
 */
package com.bea.workshop.common.wtp.core.fproj.internal;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.common.wtp.core.internal.CommonWtpExtensionsPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.osgi.util.NLS;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntimeComponent;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntimeComponentType;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntimeComponentVersion;
import org.eclipse.wst.common.project.facet.core.runtime.RuntimeManager;

/**
 * A property tester that checks whether a Project Facets-enabled project has
 * at least one targeted runtime that satisfies the specified runtime component
 * composition.
 */
public final class TargetedRuntimeCompositionPropertyTester extends PropertyTester
{
    private static final String PROP_TARGETED_RUNTIME_COMPOSITION = "targetedRuntimeComposition"; //$NON-NLS-1$

    @Override
    public boolean test( final Object receiver,
                         final String property,
                         final Object[] args, 
                         final Object value )
    {
        try
        {
            // Property names other than targetedRuntimeComposition throw IllegalStateException
            // before the receiver is examined.
            if( ! property.equals( PROP_TARGETED_RUNTIME_COMPOSITION ) )
                throw new IllegalStateException();
            
            IFacetedProject fproj = null;
            
            if( receiver instanceof IFacetedProject )
            {
                fproj = (IFacetedProject) receiver;
            }
            else if( receiver instanceof IProject )
            {
                // create yields null for a project that is not faceted, and a receiver of any
                // other type also leaves fproj null, so both cases end as false.
                fproj = ProjectFacetsManager.create( (IProject) receiver );
            }
            
            if( fproj == null )
                return false;
            
            final List<RuntimeComponentSig> expectedRuntimeComposition 
                = parseRuntimeComposition( value.toString() );
            
            if( expectedRuntimeComposition == null )
                return false;

            // A runtime qualifies only if each parsed entry matches at least one of its
            // components; an entry with no match jumps to the next runtime through the label. For
            // the value 'A:1.0; B', a runtime needs an A component whose version is in the set for
            // 1.0, plus any B component. An empty composition lets the first targeted runtime
            // pass, and a project with no targeted runtimes fails.
            TARGETED_RUNTIMES: for( IRuntime runtime : fproj.getTargetedRuntimes() )
            {
                for( RuntimeComponentSig rcsig : expectedRuntimeComposition )
                {
                    boolean found = false;
                    
                    for( IRuntimeComponent rc : runtime.getRuntimeComponents() )
                    {
                        if( match( rc, rcsig ) )
                        {
                            found = true;
                            break;
                        }
                    }
                    
                    if( ! found )
                        continue TARGETED_RUNTIMES;
                }

                return true;
            }
            
            return false;
        }
        catch( CoreException e )
        {
            LoggingService.logException( CommonWtpExtensionsPlugin.PLUGIN_ID, e );
            return false;
        }
    }

    private static boolean match( final IRuntimeComponent component, 
                                  final RuntimeComponentSig expectedSignature )
    
    throws CoreException
    {
        // Types are compared by reference, and a null version expression accepts any version of
        // the type.
        if( component.getRuntimeComponentType() == expectedSignature.type )
        {
            if( expectedSignature.vexpr != null )
            {
                // The expression is parsed again on every call; a CoreException from it propagates
                // to test, which logs it and returns false.
                final Set<IRuntimeComponentVersion> expectedVersions
                    = expectedSignature.type.getVersions( expectedSignature.vexpr );
                
                return expectedVersions.contains( component.getRuntimeComponentVersion() );
            }
            else
            {
                return true;
            }
        }
        
        return false;
    }
    
    private static List<RuntimeComponentSig> parseRuntimeComposition( final String propertyValue )
    {
        final List<RuntimeComponentSig> result = new ArrayList<RuntimeComponentSig>();
        
        // Entries are separated by semicolons, and blank entries, such as the middle one in 'A;;B'
        // or one after a trailing ';', are skipped.
        for( String segment : propertyValue.split( ";" ) ) //$NON-NLS-1$
        {
            segment = segment.trim();
            
            if( segment.length() == 0 )
                continue;
            
            String typeString = null, vexpr = null;
            
            // Only the first colon splits, so 'A:1.0:x' gives type A and version expression
            // '1.0:x'. A colon at the start or end of an entry is a syntax error, which is logged
            // and makes the whole value unusable.
            final int colon = segment.indexOf( ':' );
            
            if( colon == -1 )
            {
                typeString = segment;
            }
            else if( colon == 0 || colon == segment.length() - 1 )
            {
                final String msg = Resources.bind( Resources.invalidSyntax, propertyValue );
                LoggingService.logError( CommonWtpExtensionsPlugin.PLUGIN_ID, msg );
                return null;
            }
            else
            {
                typeString = segment.substring( 0, colon );
                vexpr = segment.substring( colon + 1 );
            }
            
            // An undefined component type rejects the whole composition without logging anything.
            if( ! RuntimeManager.isRuntimeComponentTypeDefined( typeString ) )
                return null;
            
            final IRuntimeComponentType type = RuntimeManager.getRuntimeComponentType( typeString );
            result.add( new RuntimeComponentSig( type, vexpr ) );
        }
        
        return result;
    }

    /**
     * One parsed entry: the component type and its version expression, which is null when none was
     * given.
     */
    private static final class RuntimeComponentSig
    {
        public final IRuntimeComponentType type;
        public final String vexpr;
        
        public RuntimeComponentSig( final IRuntimeComponentType type,
                                    final String vexpr )
        {
            this.type = type;
            this.vexpr = vexpr;
        }
    }

    private static final class Resources extends NLS
    {
        /**
         * initializeMessages fills this from the message bundle named after the tester class; it
         * is bound with the full property value when the syntax is invalid.
         */
        public static String invalidSyntax;
        
        static
        {
            initializeMessages( TargetedRuntimeCompositionPropertyTester.class.getName(), 
                                Resources.class );
        }
    }

}
