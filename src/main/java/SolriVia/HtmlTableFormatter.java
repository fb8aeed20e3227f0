package SolriVia;

import java.util.Arrays;

class HtmlTableFormatter
    implements xpe
{
	@Override
	public String a() throws wpe
	{
		return "</body></html>";
	}
	
	@Override
	public String a(aqe record, String keys[]) throws wpe
	{
		return "<html><body>";
	}
	
	@Override
	public String a(aqe record) throws wpe
	{
		// Columns are sorted by key name; each value is taken from the first occurrence of that
		// key.
		String result = "<table>";
		String keys[] = record.a();
		
		Arrays.sort(keys);
		
		for(int i = 0; i < keys.length; i++)
		{
			String val = record.a(keys[i] + "#1");
			result += "<tr><td>" + keys[i] + "</td><td>" + val + "</td></tr>";
		}
		
		result += "</table>";
		return result;
	}
}
