/*
 * Stand-in for the crawler's API, which ships inside the crawler program that loads the plug-ins.
 */
package oracle.ultrasearch.crawler;

/**
 * An error that a plug-in reports to the crawler, with the level that tells whether the crawl can
 * go on.
 */
public class AgentException extends Exception
{
  public static final int FATAL = 1;
  public static final int WARNING = 2;

  private final int m_level;

  public AgentException(int level, String message)
  {
    super(message);
    m_level = level;
  }

  public int getLevel()
  {
    return m_level;
  }
}
