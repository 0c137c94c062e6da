/*
 * Empty marker interface that declares no methods for implementers to provide.
 */
package no.soldetec.ui.views.layouts;

public interface LayoutMarker { }
