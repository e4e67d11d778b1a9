/*
 * Static helpers that wrap an error message, or a throwable with its localized message, in an
 * ERROR status and write it to the log of the bundle named by the status's plug-in id.
 */
package com.bea.workshop.common.util.logging;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Writes errors to the platform log of the plug-in they belong to.
 */
public final class LoggingService {

    public static void logException(final String pluginId, final Throwable e) {
        log(new Status(IStatus.ERROR, pluginId, e.getLocalizedMessage(), e));
    }

    public static void logError(final String pluginId, final String message) {
        log(new Status(IStatus.ERROR, pluginId, message));
    }

    private static void log(final IStatus status) {
        Platform.getLog(Platform.getBundle(status.getPlugin())).log(status);
    }

    // Prevent instantiation.
    private LoggingService() {
    }
}
