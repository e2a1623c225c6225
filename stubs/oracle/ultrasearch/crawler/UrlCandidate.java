/*
 * Stand-in for the crawler's API, which ships inside the crawler program that loads the plug-ins.
 */
package oracle.ultrasearch.crawler;

/**
 * A URL that the crawler found, with the access URL, display URL and discard flag that a rewriter
 * may set on it.
 */
public class UrlCandidate
{
  private final String m_candidateUrl;
  private String m_accessUrl = null;
  private String m_displayUrl = null;
  private boolean m_discard = false;

  public UrlCandidate(String candidateUrl)
  {
    m_candidateUrl = candidateUrl;
  }

  public String getCandidateUrl()
  {
    return m_candidateUrl;
  }

  public void setAccessUrl(String url)
  {
    m_accessUrl = url;
  }

  public String getAccessUrl()
  {
    return m_accessUrl;
  }

  public void setDisplayUrl(String url)
  {
    m_displayUrl = url;
  }

  public String getDisplayUrl()
  {
    return m_displayUrl;
  }

  public void setDiscardFlag(boolean discard)
  {
    m_discard = discard;
  }

  public boolean getDiscardFlag()
  {
    return m_discard;
  }
}
