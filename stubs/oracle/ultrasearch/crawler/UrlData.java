/*
 * Stand-in for the crawler's API, which ships inside the crawler program that loads the plug-ins.
 */
package oracle.ultrasearch.crawler;

import java.util.Map;

/**
 * A document handed to the crawler: numbered properties (1 the access URL, 4 the language, 6 the
 * ignore flag) and named attributes whose values are String, BigDecimal or java.sql.Date.
 */
public interface UrlData
{
  void setProperty(int property, String value);

  String getProperty(int property);

  void addAttribute(String name, Object value);

  /**
   * @return the attributes in the order added
   */
  Map<String, Object> getAttributes();

  /**
   * Removes every property and attribute, so that the object can hold another document.
   */
  void clearData();
}
