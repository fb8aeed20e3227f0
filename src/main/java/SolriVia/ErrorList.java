/*
 * Keeps error messages in the order added, read back by index from 0.
 */
package SolriVia;

import java.util.ArrayList;

/**
 * List of error messages.
 */
class ErrorList
{
	private final ArrayList<String> errors = new ArrayList<>();

	void add(String message)
	{
		this.errors.add(message);
	}

	int size()
	{
		return this.errors.size();
	}

	String get(int index)
	{
		return this.errors.get(index);
	}
}
