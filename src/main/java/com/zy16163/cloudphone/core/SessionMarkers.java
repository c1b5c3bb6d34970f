/*
 * Holds one shared SLF4J marker named FINALIZE_SESSION for tagging log events.
 */
package com.zy16163.cloudphone.core;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

public class SessionMarkers {
    public static final Marker finalizeSessionMarker  = MarkerFactory.getMarker("FINALIZE_SESSION");
}
