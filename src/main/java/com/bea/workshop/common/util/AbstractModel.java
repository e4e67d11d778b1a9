package com.bea.workshop.common.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A model whose properties are reached by name and whose changes are told to its listeners.
 */
public abstract class AbstractModel {

    private final List<PropertyChangeListener> listeners = new CopyOnWriteArrayList<PropertyChangeListener>();

    public void addListener(final PropertyChangeListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Tells every listener on every call, even when the old and new values are equal.
     */
    protected void notifyListeners(final String property, final Object oldValue, final Object newValue) {
        final PropertyChangeEvent event = new PropertyChangeEvent(this, property, oldValue, newValue);
        for (PropertyChangeListener listener : this.listeners) {
            listener.propertyChange(event);
        }
    }

    public abstract Object getProperty(String property);

    public abstract void setProperty(String property, Object value);
}
