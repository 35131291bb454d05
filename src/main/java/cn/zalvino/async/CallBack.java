/*
 * Single-method callback receiving one value, such as AsyncDialog's background result.
 */
package cn.zalvino.async;

public abstract class CallBack<T> {
    public abstract void run(T param);

}
