/*
 * Stand-in for the crawler's API, which ships inside the crawler program that loads the plug-ins.
 */
package oracle.ultrasearch.crawler;

import java.util.Map;

/**
 * The name/value parameters of a data source, which the crawler hands to a plug-in's open.
 */
public class DataSourceParams
{
  private final Map<String, String> m_params;

  public DataSourceParams(Map<String, String> params)
  {
    m_params = params;
  }

  /**
   * @return the value of the named parameter, or null when it is absent
   */
  public String getParameter(String name)
  {
    return m_params.get(name);
  }
}
