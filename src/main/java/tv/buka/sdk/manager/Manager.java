/*
 * mListenerList is protected so subclasses loop over it directly. A null listener is ignored, and
 * removing one that was never added changes nothing.
 */
package tv.buka.sdk.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * 各Manager的监听者列表, 同一个监听者只加一次, 按加入顺序回调
 */
public abstract class Manager<L> {
	
	protected List<L> mListenerList = new ArrayList<L>();
	
	public void addListener(L listener) {
		if (listener != null && !mListenerList.contains(listener)) {
			mListenerList.add(listener);
		}
	}
	
	public void removeListener(L listener) {
		mListenerList.remove(listener);
	}
	
}
