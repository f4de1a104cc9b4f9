/*
 * Single-method callback that hands one value of type T to its receiver.
 */
package sdk.core.common.base.util.callback;

@FunctionalInterface
public interface ValueCallback<T> {
    void invoke(T value);
}
