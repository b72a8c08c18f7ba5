/*
 * A listener type with no methods; PoolProxy only stores it, through setExpansionListener.
 */
package com.sybevio.app.sdk.framework;

public interface PoolExpansionListener {
}
