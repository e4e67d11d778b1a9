package com.bea.workshop.common.wtp.core.internal;

import com.bea.workshop.common.util.logging.LoggingService;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IStartup;

/**
 * Utility class for access to Common Extensions Plugin services.
 */
public final class CommonWtpExtensionsPlugin {

	/**
	 * Plugin id
	 */
	public static final String PLUGIN_ID = "com.bea.workshop.common.wtp.core"; //$NON-NLS-1$

	/**
	 * Startup handler stub that does nothing on early startup.
	 */
	public static final class StartupHandler implements IStartup {
	    /**
	     * Does nothing, so this class adds no work of its own at workbench startup.
	     */
	    public void earlyStartup() {
	        // do nothing
	    }
	}
	
	
	/**
	 * Creates error status object with related severity, within the range of plug-in.
	 * 
	 * @param message
	 *            the mssage of the status
	 * @return error status object with severity
	 */
	public static IStatus createErrorStatus(String message) {
		// A null exception gives a status with no cause attached.
		return createErrorStatus(message, null);
	}

	/**
	 * Creates error status object with related severity, within the range of
	 * plug-in.
	 * 
	 * @param message
	 *            the mssage of the status
	 * @param exception
	 *            the important exception(throwable object) through which the
	 *            error happened
	 * @return error status object with severity
	 */
	public static IStatus createErrorStatus(String message, Exception exception) {
		// Severity is always ERROR and the code always 0, tagged with this plug-in's id so the
		// source can be told apart.
		return new Status(IStatus.ERROR, PLUGIN_ID, 0, message, exception);
	}

	/**
	 * Creates core exception object with error status.
	 * 
	 * @param message
	 *            the message of the status
	 * @return core exception object with severity
	 */
	public static CoreException createCoreException(String message) {
		return createCoreException(message, null);
	}

	/**
	 * Creates core exception object with error status.
	 * 
	 * @param message
	 *            the message of the status
	 * @param exception
	 *            the important exception(throwable object) through which the
	 *            error happened
	 * @return core exception object with severity
	 */
	public static CoreException createCoreException(String message,
			Exception exception) {
		// Only builds the exception around an ERROR status; the caller still has to throw it.
		return new CoreException(createErrorStatus(message, exception));
	}

	/**
	 * Logs the given exception
	 * @param e the exception
	 */
	public static void logException(Exception e) {
		LoggingService.logException(PLUGIN_ID, e);
	}
}
