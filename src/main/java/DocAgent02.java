/*
 * Answers the crawler's document-service calls with constants: open only stores a non-null log
 * writer, doService returns 1 for every document, and the getters give no attributes, no contents
 * and robot control 12, whatever the id.
 */
import java.io.PrintWriter;
import java.io.Reader;

import oracle.ultrasearch.crawler.AgentException;
import oracle.ultrasearch.crawler.DataSourceParams;
import oracle.ultrasearch.crawler.DocumentService;
import oracle.ultrasearch.crawler.UrlData;

/**
 * A document service that returns the same fixed action and robot control
 * value for every document.
 */
public class DocAgent02 implements DocumentService
{
  private PrintWriter      m_log = null;


  public void open(DataSourceParams dsParams, PrintWriter log)
     throws AgentException
  {
    // A null writer is rejected as fatal, so a successful open always leaves m_log set.
    if (log == null)
    {
      throw new AgentException(AgentException.FATAL, "log PrintWriter for document service is null");
    }
    m_log = log;
  }


  public int doService(String url, int id, Reader contents)
    throws AgentException
  {
    // The url, id and contents are all ignored.
    return 1;
  }


  public UrlData getAttribute(int id)
  {
    return null;
  }


  public int getRobotControl(int id)
  {
    return 12;
  }


  public Reader getContents(int id)
  {
    return null;
  }


  public void received(int id)
    throws AgentException
  {
  }


  public void close()
    throws AgentException
  {
  }

}
