/*
 * Stand-in for the crawler's API, which ships inside the crawler program that loads the plug-ins.
 */
package oracle.ultrasearch.crawler;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The plain holder of a document's properties and attributes.
 */
public class DocAttributes implements UrlData
{
  private final Map<Integer, String> m_properties = new HashMap<>();
  private final Map<String, Object> m_attributes = new LinkedHashMap<>();

  public void setProperty(int property, String value)
  {
    m_properties.put(property, value);
  }

  public String getProperty(int property)
  {
    return m_properties.get(property);
  }

  public void addAttribute(String name, Object value)
  {
    m_attributes.put(name, value);
  }

  public Map<String, Object> getAttributes()
  {
    return m_attributes;
  }

  public void clearData()
  {
    m_properties.clear();
    m_attributes.clear();
  }
}
