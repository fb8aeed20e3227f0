package SolriVia;

import java.util.Arrays;

class HtmlTableFormatter
    implements RecordFormatter
{
	@Override
	public String footer() throws SchemaException
	{
		return "</body></html>";
	}
	
	@Override
	public String header(DataRecord record, String keys[]) throws SchemaException
	{
		return "<html><body>";
	}
	
	@Override
	public String format(DataRecord record) throws SchemaException
	{
		// Columns are sorted by key name; each value is taken from the first occurrence of that
		// key. Keys and values are written as text, with markup characters escaped.
		String result = "<table>";
		String keys[] = record.keys();
		
		Arrays.sort(keys);
		
		for(int i = 0; i < keys.length; i++)
		{
			String val = record.get(keys[i] + "#1");
			result += "<tr><td>" + XmlElement.escape(keys[i]) + "</td><td>" + XmlElement.escape(String.valueOf(val)) + "</td></tr>";
		}
		
		result += "</table>";
		return result;
	}
}
