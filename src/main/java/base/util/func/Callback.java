/*
 * An action with no arguments and no result, usable as a lambda.
 */
package base.util.func;

@FunctionalInterface
public interface Callback {
    void invoke();
}
