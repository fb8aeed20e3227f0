/*
 * Models an RSS item element whose title, description and link are child elements, plus footer
 * text written after them. render writes the element into a buffer while dirty is set and returns
 * the cached text; clone copies each child, cloning Cloneable ones, then the footer.
 */
package SolriVia;

/**
 * This class defines the RSS item element. 
 */

public class RssItem extends XmlElement
{
  private String  cachedText = "";
  private String  footer = "";
  private boolean enabled = true;

	public RssItem()
	{
		this("", "", "");
	}
	
	public RssItem (String title, String description, String link) 
	{
		super("item", "");
    dirty = true; // always re-render
		setTitle(title);
		setDescription(description);
		setLink(link);
	}

	public String render()
    throws ElementException
  {
		if (dirty == true)
    {
      StringBuffer buf = new StringBuffer(); 
      write(buf);
      cachedText = buf.toString();
    }
		return cachedText;
	}

	public void setDescription (String description) throws ElementException
  {
		addChild ("description", description);
	}	

	public void setLink (String link) throws ElementException
  {
		addChild ("link", link);
	}	

	public void setTitle (String title) throws ElementException
  {
		addChild ("title", title);
	}	

	public void setFooter(String footer)
  {
    this.footer = footer;
    dirty = true;
  }

  @Override
  public Object clone()
  {
    RssItem r = new RssItem();
    for (int i = 0; i < size(); i++)
    {
      // Cloneable children are cloned as XmlElement; any other child object is shared between
      // original and copy.
      if (elementAt(i) instanceof Cloneable)
      {
        r.add(((XmlElement)elementAt(i)).clone());
      }
      else
      {
        r.add(elementAt(i));      
      }
    }
    r.setFooter(footer);
    return r;
  }
	
  @Override
  public void writeContent(StringBuffer buf)
  {
	  super.writeContent(buf);
    // The default empty footer adds nothing, not even the CRLF.
    if (footer.length() > 0)
    {
      buf.append(footer + "\r\n");
    }
	}
}
