/*
 * Single-method callback, so a lambda can supply it.
 */
package app.kit.sdk.base.util;

@FunctionalInterface
public interface ResultCallback {
    Object onResult(Object value);
}
