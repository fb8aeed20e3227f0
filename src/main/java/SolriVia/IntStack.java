/*
 * Last-in first-out stack of primitive ints held in an array that doubles when full; size marks
 * the next free slot.
 */
package SolriVia;

public class IntStack {
	
	private int[] data;
	private int capacity;
	private int size;
	
	public IntStack() {
		this(64);
	}
	
	public IntStack(int capacity) {
		data = new int[capacity];
		this.capacity = capacity;
		this.size = 0;
	}
	
	/**
	 * Copies only the size live entries into the new array, so a capacity of 64 becomes 128.
	 */
	private void grow() {
		int[] newData = new int[capacity * 2];
		System.arraycopy(data, 0, newData, 0, size);
		data = newData;
		capacity = capacity * 2;
	}
	
	public void push(int value) {
		if (size == capacity) {
			grow();
		}
		data[size] = value;
		size++;
	}
	
	public int pop() {
		size--;
		return data[size];
	}
	
	public boolean isEmpty() {
		return size == 0;
	}
	
	public void clear() {
		size = 0;
	}
}
