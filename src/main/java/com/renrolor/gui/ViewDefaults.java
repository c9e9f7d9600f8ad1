package com.renrolor.gui;

/**
 * Marker interface for the main views.
 *
 */
public interface ViewDefaults
{

}
