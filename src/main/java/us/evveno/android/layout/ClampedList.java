package us.evveno.android.layout;

import java.util.ArrayList;

/**
 * List implementation returns the last element
 * for get(i) if i >= size 
 */
public class ClampedList<T> extends ArrayList<T> {

	public ClampedList() {
	}
	
	public ClampedList(T element) {
		add(element);
	}
	
	/**
	 * An index at or past size returns the last element; an empty list still throws.
	 */
	@Override
	public T get(int index) {
		int size = size();
		return super.get(index < size ? index : size-1);
	}
}
