/*
 * A single-method callback that hands one untyped value to its listener.
 */
package common.base;

public interface CallBack {
    void onCallBack(Object value);
}
