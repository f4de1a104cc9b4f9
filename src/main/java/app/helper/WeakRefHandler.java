/*
 * A Handler that reaches its target only through a WeakReference, so queued messages do not keep
 * the target alive; getRef returns null once it is collected. Every what code that passes through
 * sendMessageAtTime or dispatchMessage is recorded, so removeAllMessages can cancel them all.
 */
package app.helper;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 使用弱引用的Handler
 */
public abstract class WeakRefHandler<T> extends Handler {

	public WeakReference<T> ref;
	public CopyOnWriteArraySet<Integer> whatCodes = new CopyOnWriteArraySet<Integer>();

	public WeakRefHandler(T reference) {
		ref = new WeakReference<T>(reference);
	}

	/** 移除所有消息 */
	public void removeAllMessages() {
		// Code 0 is removed first, then each recorded code; the set only grows.
		this.removeMessages(0);// 移除所有
		for (int what : whatCodes) {
			this.removeMessages(what);
		}
	}

	public T getRef() {
		return ref.get();
	}

	@Override
	public void dispatchMessage(Message msg) {
		whatCodes.add(msg.what);
		super.dispatchMessage(msg);
	}

	@Override
	public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
		whatCodes.add(msg.what);
		return super.sendMessageAtTime(msg, uptimeMillis);
	}

}
