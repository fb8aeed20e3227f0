package SolriVia;

import java.util.ArrayList;

/**
 * List of error messages.
 */
class goa
{
	private final ArrayList<String> errors = new ArrayList<>();

	void b(String message)
	{
		this.errors.add(message);
	}

	int a()
	{
		return this.errors.size();
	}

	String a(int index)
	{
		return this.errors.get(index);
	}
}
