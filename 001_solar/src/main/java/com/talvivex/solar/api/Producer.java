/*
 * Marker subtype of Processor that adds no methods; Endpoint extends it.
 */
package com.talvivex.solar.api;

public interface Producer extends Processor {
}
