/*
 * Holds an XML element tree that write renders as text with CRLF line ends. Children may be
 * elements or any other objects, which are written as escaped text. Element children are unique by
 * name, because add swaps in a new child at the old one's position.
 */
package SolriVia;

import java.util.Vector;

/**
 * An XML element with a name and text that holds child elements. A child added under the name
 * of an existing child replaces it in place.
 */
public class XmlElement implements Cloneable
{
  protected boolean dirty = false;
  private String name;
  private String text;
  private Vector<Object> children = new Vector<>();

  public XmlElement(String name, String text)
  {
    this.name = name;
    this.text = text;
  }

  public void addChild(String childName, String childText) throws ElementException
  {
    if (childName == null || childName.length() == 0)
    {
      throw new ElementException("An element needs a name.");
    }
    add(new XmlElement(childName, childText));
  }

  public void add(Object child)
  {
    // Set even when the child replaces an existing one.
    dirty = true;
    // Only element children are matched by name; any other object is always appended.
    if (child instanceof XmlElement)
    {
      for (int i = 0; i < children.size(); i++)
      {
        if (children.get(i) instanceof XmlElement
            && ((XmlElement)children.get(i)).name.equals(((XmlElement)child).name))
        {
          children.set(i, child);
          return;
        }
      }
    }
    children.add(child);
  }

  public int size()
  {
    return children.size();
  }

  public Object elementAt(int index)
  {
    return children.elementAt(index);
  }

  public void write(StringBuffer buf)
  {
    // A line break follows the opening tag only when there are children, so a text-only element
    // stays on one line.
    buf.append("<" + name + ">");
    if (children.size() > 0)
    {
      buf.append("\r\n");
    }
    writeContent(buf);
    buf.append("</" + name + ">\r\n");
  }

  public void writeContent(StringBuffer buf)
  {
    // The element's own text comes before all of its children; null text writes nothing.
    buf.append(escape(text));
    for (Object child : children)
    {
      if (child instanceof XmlElement)
      {
        ((XmlElement)child).write(buf);
      }
      else
      {
        buf.append(escape(String.valueOf(child)));
      }
    }
  }

  @Override
  public Object clone()
  {
    try
    {
      XmlElement copy = (XmlElement)super.clone();
      // Element children are cloned deeply, while other children are shared with the copy; name,
      // text and dirty come from super.clone.
      copy.children = new Vector<>();
      for (Object child : children)
      {
        copy.children.add(child instanceof XmlElement ? ((XmlElement)child).clone() : child);
      }
      return copy;
    }
    catch (CloneNotSupportedException ex)
    {
      throw new IllegalStateException(ex);
    }
  }

  static String escape(String s)
  {
    // & is replaced first so the entities added for < and > are not escaped again; for example,
    // "a<b&c" gives "a&lt;b&amp;c". Quotes are left as they are.
    return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
