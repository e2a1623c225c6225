import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Date;

import oracle.ultrasearch.crawler.AgentException;
import oracle.ultrasearch.crawler.DataSourceParams;
import oracle.ultrasearch.crawler.DocAttributes;
import oracle.ultrasearch.crawler.DocumentService;
import oracle.ultrasearch.crawler.UrlData;

/**
 * A simple document service agent.
 */
public class DocAgent01 implements DocumentService
{
  private PrintWriter     m_log = null;

  /**
   * Only the fields below carry state between calls. The getters ignore their id argument and
   * return whatever the most recent doService call stored.
   */
  private int             m_totalDocs = 6;
  private int             m_curDoc = 0;
  private int             m_id = 0;

  /**
   * m_reader, m_robotControl and m_attribute describe the last document passed to doService. They
   * are valid only until the next doService call.
   */
  private Reader          m_reader = null;
  private int             m_robotControl = 0;
  private UrlData         m_doca = null;
  private UrlData         m_attribute = null;

  
  /**
   * Called at crawler startup. Document service implementation program should
   * configure itself here. This routine can throw AgentException and pass on
   * information to the calling program.
   *
   * @param dsParams    Data source parameter name-values
   * @param log         Log writter for Document service
   * @exception AgentException    Something is amiss in the process
   */
  public void open(DataSourceParams dsParams, PrintWriter log)
     throws AgentException
  {
    // Later methods print to m_log without checking for null, so a missing writer is rejected
    // here.
    if (log == null)
    {
      throw new AgentException(AgentException.FATAL, "log PrintWriter for document service is null");
    }

    m_log = log;

    // When no parameters are given, the Admin_user check is skipped and open still succeeds.
    if (dsParams != null)
    {
      String adminUser = dsParams.getParameter("Admin_user");
      m_log.println("XXX adminUser="+adminUser);
      
      String password = dsParams.getParameter("Password");
      // Only whether a password exists is logged, never its value.
      m_log.println("XXX password="+(password == null ? "null" : "********"));
      
      dsParams.getParameter("Test \\: Parameter :");
      dsParams.getParameter("Host");
      dsParams.getParameter("Port");
      
      // compareTo must return 0, so the value has to match exactly, including case.
      if (adminUser == null || adminUser.compareTo("WK_TEST") != 0)
      {
        throw new AgentException(AgentException.FATAL, "Invalid Admin_user value: " + adminUser);
      }
    }

    // One attribute object is created here and reused for every document. received clears it after
    // each one.
    m_doca = new DocAttributes();
  }

  public int doService(String url, int id, Reader contents)
    throws AgentException
  {
    int action = 1;
    String urlPath = null;

    try
    {
      URL urlVal = new URL(url);

      // get the file part of URL to simulate returning different documents
      urlPath = urlVal.getFile();
    }
    catch (MalformedURLException mue)
    {
      // A malformed URL returns action 1 before anything is updated. m_curDoc is not counted, and
      // the reader and robot control still hold the previous document's values.
      m_log.println("Unable to process "+url+": "+mue.toString());
      return action;
    }

    m_curDoc++;
    // Cleared on every call so that only the seed page hands out extra attributes.
    m_attribute = null;

    if (urlPath.equals("/dataSet6/seed_shiphome.html"))
    {
      m_doca.clearData();
      m_doca.addAttribute("Title", "Seed Shiphome");
      m_doca.addAttribute("Publisher", "Addison Wesley");
      m_doca.addAttribute("price", new BigDecimal("56"));
      m_doca.addAttribute("Time Stamp", new Date(System.currentTimeMillis()));

      action = 2;
      // This is the same object as m_doca, so the clearData in received also empties what
      // getAttribute returned.
      m_attribute = m_doca;

      m_robotControl = 12;
      m_reader = null;
    }
    else
    if (urlPath.equals("/dataSet6/dlsun1710_ds6_obj1_lev1.htm"))
    {
      m_robotControl = 14;
      action = 2;

      m_reader = null;
      m_id = id;
    }
    else
    if (urlPath.equals("/dataSet6/dlsun1710_ds6_obj1_lev2.htm"))
    {
      m_robotControl = 12;
      action = 2;
      m_reader = null;
    }
    else
    if (urlPath.equals("/dataSet6/dlsun1710_ds6_obj2_lev1.htm"))
    {
      m_robotControl = 13;
      action = 2;
      m_reader = null;
    }
    else
    if (urlPath.equals("/dataSet6/dlsun1710_ds6_obj2_lev2.htm"))
    {
      m_robotControl = 12;
      action = 2;
      m_reader = null;
    }
    else
    if (urlPath.equals("/dataSet6/simple.pdf"))
    {
      m_robotControl = 12;
      action = 2;

      String content = "<HTML><HEAD><TITLE>Hello Kitty </TITLE></HEAD><BODY>" +
                       "This is a rewritten doc contents for " + urlPath + " </BDOY></HTNL>";

      // replace original contents with this
      m_reader = new StringReader(content);
    }
    else
    if (urlPath.equals("/dataSet6/tdrgi013.txt"))
    {
      m_robotControl = 12;
      action = 2;

      m_reader = new StringReader("<HTML><HEAD><TITLE>More flu vaccine on its way </TITLE></HEAD>" +
                 "<BODY>Federal health officials announced Thursday the purchase of extra flu vaccines " +
                 "as the illness became officially widespread in 24 states, nearly double the number " +
                 "reported last week.   </BDOY></HTNL>"); 
    }

    return action;
  }

  /**
   * Retrieve additional indexable document attributes that supplements the ones
   * passed in from the fetch operation.
   *
   * @param id            The document ID 
   * @return              The additional attributes to be index
   */
  public UrlData getAttribute(int id)
  {
    return m_attribute;
  }

  /**
   * Retrieve robot control parameter.
   *
   * @param id            The document ID that the control parameter pertain to 
   * @return              The robot control value
   */
  public int getRobotControl(int id)
  {
    return m_robotControl;
  }

  /**
   * Retrieve possibly modified contents as Reader object.
   *
   * @param id            The document ID 
   * @return              The modified contents as a Reader object
   */
  public Reader getContents(int id)
  {
    return m_reader;
  }

  /**
   * Crawler notification of completing fetching/processing of a document. This routine
   * gives document service a chance to free up any resources it previously allocated in
   * this or the <code>doService</code> method. The id parameter uniquely identifies
   * the document processed by the crawler.
   *
   * @param id    The document id assigned by the crawler
   * @exception AgentException    Whatever is amiss in the process
   */
  public void received(int id)
    throws AgentException
  {
    // free resources   
    if (m_reader != null)
    {
      // A close failure is ignored because the reader is dropped either way.
      try { m_reader.close(); } catch(IOException ie) {}
      m_reader = null;
    }

    m_doca.clearData();
  }

  /**
   * Crawler shutdown cleanup. Performed only once per session.
   *
   * @exception AgentException    Whatever is amiss in the process
   */
  public void close()
    throws AgentException
  {
  }

}
