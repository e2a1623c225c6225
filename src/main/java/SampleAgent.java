import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

import oracle.ultrasearch.crawler.AgentException;
import oracle.ultrasearch.crawler.CrawlerAgent;
import oracle.ultrasearch.crawler.DataSourceParams;
import oracle.ultrasearch.crawler.DocAttributes;
import oracle.ultrasearch.crawler.LovInfo;
import oracle.ultrasearch.crawler.UrlData;

/**
 * A crawler agent implementation that reads URLs and their attributes from
 * a database table.
 * 
 * The URL column is selected first; it is followed by the attribute columns
 * and, if specified, the language and ignore flag columns.
 */
public class SampleAgent implements CrawlerAgent
{
  //
  // Agent specific constants
  //
  private static final String ORACLE_JDBC_DRIVER = "oracle.jdbc.driver.OracleDriver";
  private static final int INITIAL_LIST_SIZE = 20;

  /**
   * A pooled attribute holder. internalId is fixed when the node is created. usageCount counts how
   * often received has returned the node.
   */
  static class DocNode extends DocAttributes
  {
    private int internalId;
    private int usageCount;
    private final SampleAgent agent;

    DocNode(SampleAgent agent, int internalId)
    {
      this.agent = agent;
      this.internalId = internalId;
      this.usageCount = 0;
    }

    public void registerUsage()
    {
      usageCount++;
    }
  }

  //
  // Data source parameters
  //
  private String            m_connectString = null;
  private String            m_user = null;
  private String            m_password = null;
  private String            m_srcTable = null;
  private String            m_urlColumn = null;
  private String            m_ignoreColumn = null;
  private String            m_langColumn = null;
  private String            m_attributeList = null;
  private String            m_logName = null;
  private String            m_logPath = null;

  //
  // Data member used to store attributes information
  //
  private ArrayList         m_attrColumn = null;
  private ArrayList         m_attrName = null;
  private ArrayList         m_attrType = null;
  private int[]             m_attrTypeList = null;
  private int               m_attrCount = 0;
  private int               m_totalDocs = 0;
  private int               m_nodeIdSequence = 0;

  private PrintWriter       m_log = null;

  private ArrayList         m_docNodePool = null;

  //
  // JDBC related objects
  //
  private Connection        m_jdbc = null;
  private PreparedStatement m_selectStatement = null;
  private ResultSet         m_rs = null;


  //
  // Methods inherited from CrawlerAgent interface to perform crawling tasks
  //
   
  public void open(DataSourceParams dsParams) throws AgentException
  {
    if (dsParams != null)
    {
      // The language and ignore-flag columns are optional. Every other parameter is checked below
      // and must be present.
      m_connectString = dsParams.getParameter("Database Connect String");
      m_user = dsParams.getParameter("User Name");
      m_password = dsParams.getParameter("Password");
      m_srcTable = dsParams.getParameter("Table Name");
      m_urlColumn = dsParams.getParameter("URL Column");
      m_ignoreColumn = dsParams.getParameter("Ignore Flag Column");
      m_langColumn = dsParams.getParameter("Language Column");
      m_attributeList = dsParams.getParameter("Attribute List");
      m_logName = dsParams.getParameter("Log File Name");
      m_logPath = dsParams.getParameter("Log Directory");

      // initialize objects
      if (m_connectString == null)
      {
        throw new AgentException(AgentException.FATAL, "No database connection string specified");
      }
      if (m_user == null)
      {
        throw new AgentException(AgentException.FATAL, "No database schema user specified");
      }
      if (m_password == null)
      {
        throw new AgentException(AgentException.FATAL, "No user password specified");
      }
      if (m_srcTable == null)
      {
        throw new AgentException(AgentException.FATAL, "Name of URL table is not available");
      }
      if (m_urlColumn == null)
      {
        throw new AgentException(AgentException.FATAL, "URL column name not specified");
      }
      if (m_logName == null)
      {
        throw new AgentException(AgentException.FATAL, "Log file name not specified");
      }
      if (m_logPath == null)
      {
        throw new AgentException(AgentException.FATAL, "Log directory path not specified");
      }

      // The checks above throw before a log exists, so their messages appear only in the
      // exception.
      m_log = createLog(m_logPath, m_logName);
      if (m_log == null)
      {
        throw new AgentException(AgentException.FATAL, "Unable to create log file " + m_logName + " under " + m_logPath);
      }

      m_log.println("connectString = " + m_connectString);
      m_log.println("user = " + m_user); 
      m_log.println("password = ********"); 
      m_log.println("srcTable = " + m_srcTable); 
      m_log.println("urlColumn = " + m_urlColumn); 
      m_log.println("logName = " + m_logPath); 

      // parse the attribute list
      if (m_attributeList == null)
      {
        m_log.close();
        throw new AgentException(AgentException.FATAL, "Table attribute list not specified");
      }

      m_log.println("attributeList = " + m_attributeList); 

      // The list is read as triples of column, attribute name and type, split on '[', ']', '/' or
      // newline. Consecutive delimiters count as one. For example,
      // "[TITLE/Title/1][PDATE/Published/2]" gives two attributes. A list made only of delimiters
      // gives zero attributes.
      StringTokenizer st = new StringTokenizer(m_attributeList, "[]/\n"); 
      m_attrColumn = new ArrayList(INITIAL_LIST_SIZE);  
      m_attrName = new ArrayList(INITIAL_LIST_SIZE);  
      m_attrType = new ArrayList(INITIAL_LIST_SIZE);  

      String   columnName = null;
      String   attrName = null;
      String   attrType = null;
      m_attrCount = 0;

      while (st.hasMoreTokens())
      {
        columnName = null;  
        attrName = null;
        attrType = null;

        columnName = st.nextToken(); 
        m_attrColumn.add(columnName);

        if (st.hasMoreTokens())
        {
          attrName = st.nextToken(); 
          m_attrName.add(attrName);
        }
        else
        {
          m_log.close();
          throw new AgentException(AgentException.FATAL, "Missing attribute name for column " + columnName);
        }

        if (st.hasMoreTokens())
        {
          attrType = st.nextToken(); 
          m_attrType.add(attrType);
        }
        else
        {
          m_log.close();
          throw new AgentException(AgentException.FATAL, "Missing attribute type for column " + columnName);
        }

        m_log.println("Attribute column: " + columnName + "   Attribute name: " + attrName + "   Attribute type: " + attrType);
        m_attrCount++;
      }

      m_attrTypeList = new int[m_attrCount];

      for (int i=0; i<m_attrCount; i++)
      {
        try
        {
          // The type must be an integer. fetch reads 0 as a number, 1 as a string and 2 as a date.
          m_attrTypeList[i] = Integer.parseInt((String) m_attrType.get(i));
        }
        catch (NumberFormatException nfe)
        {
          m_log.println("Invalid attribute type value: " + m_attrType.get(i)); 
          m_log.close();
          throw new AgentException(AgentException.FATAL, "Invalid attribute type value" + m_attrType.get(i)); 
        }
      }

      // connect to the ORACLE database
      try
      {
           Class.forName(ORACLE_JDBC_DRIVER);

           m_log.print("Connectting to database...");
           // The connect string is appended directly after the thin-driver URL prefix.
           m_jdbc =  DriverManager.getConnection("jdbc:oracle:thin:@" + m_connectString, m_user, m_password);
           m_log.println("connected");

           Statement stmt;
           stmt = m_jdbc.createStatement();
           // Fixes the session's language and territory for every statement later run on this
           // connection.
           stmt.execute("ALTER SESSION SET NLS_LANGUAGE = 'AMERICAN' ");
           stmt.execute("ALTER SESSION SET NLS_TERRITORY = 'AMERICA' ");
           stmt.close();
      }
      catch (SQLException se)
      {
         // Known errors are recognised by substring matches on the exception text. Each gets its
         // own log line, but all end in the same fatal exception.
         if (se.toString().indexOf("ORA-01034") != -1)
         {
            m_log.println("ORACLE not available");
         }
         else if (se.toString().indexOf("ORA-01017") != -1)
         {
            m_log.println("Invalid username or password for user " + m_user);
         }
         else if (se.toString().indexOf("(CODE=12505)") != -1)
         {
            m_log.println("Invalid SID in connect string: " + m_connectString);
         }
         else if (se.toString().indexOf("ORA-01045") != -1)
         {
            m_log.println("User " + m_user + " lacks CREATE SESSION privilege");
         }
         else 
         {
            m_log.println("SQL error in startCrawling: " + se.toString());
         }
         // Closed before throwing, which also writes the message to the log file.
         m_log.close();
         throw new AgentException(AgentException.FATAL, "agent initialization failed");
      } 
      catch (ClassNotFoundException notFound)
      {
          m_log.println("Failed to load JDBC driver " + ORACLE_JDBC_DRIVER);
          m_log.close();
          throw new AgentException(AgentException.FATAL, "startCrawling initialization failed");
      }
      m_log.flush();
    }
    else
    {
      // Unlike the document services, this agent cannot run without parameters.
      throw new AgentException(AgentException.FATAL, "Data source parameter values not available");
    }
  }


  /**
   * Indicate if the agent can gather delta information from source system.
   *
   * @return        Always false; this agent is not capable of delta crawling
   */
  public boolean isDeltaCrawlingCapable()
  {
    return false;
  }


  /**
   * Crawler initialization at the begining of a session. Builds and executes
   * the select statement on the source table.
   *
   * @param fullCrawl     Is an initial, full crawl operation
   * @param fromDate      Only applicable to delta crawl
   * @exception AgentException    Something is amiss in preparing for crawling
   */
  public void startCrawling(boolean fullCrawl, Date fromDate)
     throws AgentException
  {
    String   selectStmt = null;

    try
    {
       // Construct the select statement
       StringBuffer sql = new StringBuffer();

       // fetch reads columns by position, so this order must stay as it is: URL, attributes in
       // list order, language, then ignore flag. For example, two attributes plus a language
       // column give "SELECT URL,C1,C2,LANG FROM T".
       sql.append("SELECT ");
       sql.append(m_urlColumn);

       for (int i=0; i<m_attrCount; i++)
       {
         sql.append(",");
         sql.append((String) m_attrColumn.get(i));
       }

       if (m_langColumn != null)
       {
          sql.append(",").append(m_langColumn);
       }

       if (m_ignoreColumn != null)
       {
          sql.append(",").append(m_ignoreColumn);
       }

       sql.append(" FROM ").append(m_srcTable);

       selectStmt = sql.toString();
       m_log.println("select statement is " + selectStmt);
       // The statement and result set stay open across fetch calls until stopCrawling closes them.
       m_selectStatement = m_jdbc.prepareStatement(selectStmt);

       // execute statement
       m_rs = m_selectStatement.executeQuery();
    }
    catch (SQLException se)
    {
      // display error message
      if (se.toString().indexOf("ORA-00904") != -1)
      {
         m_log.println("Invalid column name in select statement: " + selectStmt);
      }
      else
      {
         m_log.println("SQL error in startCrawling: ");
         se.printStackTrace(m_log);
      }
         
      m_log.flush();
      throw new AgentException(AgentException.FATAL, "startCrawling initialization failed");
    }
    catch (Exception e)
    {
        m_log.println("Error in startCrawling: ");
        e.printStackTrace(m_log);
    }

    // A new pool is made each session, so nodes from an earlier session are not reused.
    m_docNodePool = new ArrayList(INITIAL_LIST_SIZE);
    m_log.flush();
  }


  /**
   * Crawler termination at end of a session (either completion or termination).
   * Performed only once per session.
   *
   * @exception AgentException    Whatever is amiss in stopping the crawling
   */
  public void stopCrawling()
     throws AgentException
  {
    try
    {
      if (m_rs != null)
      {
        m_rs.close();
      }
      m_selectStatement.close();
    } 
    catch (SQLException sql)
    {
      m_log.println("Error close m_selectStatement in stopCrawling()");
      sql.printStackTrace(m_log);
      throw new AgentException(AgentException.FATAL, "stopCrawling failed: " + sql.toString());
    }
    
    // The pool holds only nodes that have come back through received. Nodes still held by the
    // crawler are not reported.
    for (int i=0; i<m_docNodePool.size(); i++)
    {
      DocNode node = (DocNode) m_docNodePool.get(i);
      m_log.println("node id = " + node.internalId + ", usage count = " + node.usageCount);
    }
  }


  /**
   * Fetch the next record of the source table and return its URL and
   * attribute information. The UrlData returned is either new or one of the
   * nodes previously handed back through received().
   *
   * @return                    The UrlData structure containing URL specific
   *                            information, or null if no more records exist
   * @exception AgentException  Error while reading the record
   */
  public UrlData fetch()
     throws AgentException
  {
    DocNode        node = null;
    String          url = null;   
    String    langValue = null;
    int          isSkip = 0;

    try
    {
      // get data from source
      if (!m_rs.next())
      {
        // Returning null ends the crawl. m_totalDocs counts only records actually returned.
        return null;              // no more records we exit here
      }

      // get next available node
      node = allocateNode();
      // A pooled node still carries the previous record's attributes, so it must be cleared first.
      node.clearData();

      // get the value of the first column as URL string
      int id = 1;

      url = m_rs.getString(id++); 
      node.setProperty(1, url);

      m_log.println("url fetched = " + url);

      // go through the rest of output columns and get the value
      for (int i=0; i<m_attrCount; i++)
      {
        switch (m_attrTypeList[i])
        {
          case 0 :
              // add a number attribute to the URL info
              node.addAttribute((String) m_attrName.get(i), m_rs.getBigDecimal(id++));
              break;
          case 1 :
              // add a string attribute to the URL info
              node.addAttribute((String) m_attrName.get(i), m_rs.getString(id++));
              break;
          case 2 :
              // add a date attribute to the URL info
              node.addAttribute((String) m_attrName.get(i), m_rs.getDate(id++));
              break;
          default :
              // any other type adds no attribute, but its column is still passed over
              id++;
              break;
        }
      }

      // if language column is specified
      if (m_langColumn != null)
      {
        langValue = m_rs.getString(id++); 
        // A NULL language leaves the property unset.
        if (langValue != null)
        {
          node.setProperty(4, langValue);
        }
      }

      // if ignore flag is specified
      if (m_ignoreColumn != null)
      {
        isSkip = m_rs.getInt(id++); 
        // JDBC getInt returns 0 for SQL NULL, so a NULL flag counts as not ignored. Only the value
        // 1 sets the property.
        if (isSkip == 1)
        {
          node.setProperty(6, "TRUE");
        }
      }
    }
    catch (SQLException se)
    {
      // display Error Message
      if (url != null)
      {
        m_log.println("Error fetching " + url + ":");
        se.printStackTrace(m_log);
        throw new AgentException(AgentException.WARNING, "Error fetching " + url + ":" + se.toString());
      }
      else
      {
        m_log.println("Error fetching document:");
        se.printStackTrace(m_log);
        throw new AgentException(AgentException.WARNING, "Error fetching document: " + se.toString());
      }
    }
    catch (Exception e)
    {
      m_log.println("Error in fetching " + url);
      e.printStackTrace(m_log);
      m_log.flush();
      throw new AgentException(AgentException.FATAL, "fetch failed: " + e.toString());
    }

    // return back URL info for next step
    m_log.flush();
    m_totalDocs++;
    return node;
  }


  /**
   * The crawler signals the completion of its actions regarding a document
   * returned from a fetch() call. The node is returned to the pool.
   *
   * @param url                         The UrlData structure containing URL 
   *                                    specific information 
   */
  public void received(UrlData url)
  {
    // The cast accepts only objects that fetch handed out. Any other UrlData throws
    // ClassCastException.
    m_log.println("doc " + ((DocNode) url).internalId + " received");
    ((DocNode) url).registerUsage();
    // Appended at the end, while allocateNode takes from the front, so the oldest returned node is
    // reused first.
    m_docNodePool.add(url);
  }


  /**
   * Returns authentication credential for the http url.
   *
   * @param url     The http URL string on whose behalf the method is invoked
   * @param realm   The realm name defined by the http server
   * @param scheme  The authentication scheme, e.g. Basic or NTLM
   * @return        Always null; no credential is available
   */
  public String getCredential(String url, String realm, String scheme)
  {
     return null;
  }


  /**
   * Returns cookie information for the http url.
   *
   * @param url     The http URL string on whose behalf the method is invoked
   * @param realm   The realm name defined by the http server
   * @param scheme  The authentication scheme, e.g. Basic or NTLM
   * @return        Always null; no cookie is available
   */
  public String getCookies(String url, String realm, String scheme)
  {
     return null;
  }


  /**
   * Returns list of values for attributes.
   *
   * @param inputObject           Encapsulated object
   * @return                      Always false; no LOV information is provided
   * @exception AgentException    Possible error in JDBC/database
   */
  public boolean getAttributeLOVs(LovInfo inputObject) throws AgentException
  {
    return false;
  }


  /**
   * Crawler shutdown cleanup. Performed only once per session.
   *
   * @exception AgentException    Whatever is amiss in the process
   */
  public void close()
     throws AgentException
  {
    m_log.println("Total URL fetched = " + m_totalDocs);

    // close db connection
    try
    {
      if (m_jdbc.isClosed() == false)
      {
        if (m_log != null)
        {
           m_log.println("Close database connection");
        }
        m_jdbc.close();
      } 
    }
    catch (SQLException se)
    {
      m_log.println("Error in close():");
      se.printStackTrace(m_log);
      throw new AgentException(AgentException.FATAL, "agent close failed: " + se.toString());
    }
    
    if (m_log != null)
    {
      m_log.println("SampleAgent shutdown");
      // Closing the writer also closes the underlying log file.
      m_log.close();
    } 
  }

  //
  // Private utility methods
  //
  private PrintWriter createLog(String dirName, String logName)
    throws AgentException
  {
    // open passes a log name only after checking it is present, so the stdout branch is not
    // reached from there.
    if (logName != null)
    {
      String logDir = null;
      String fullPath = null;
      File aFile = null;
      FileOutputStream fo = null;
      OutputStreamWriter os = null;

      //
      // Append only if its a filename is defined
      // append the separator if directory name doesn't end with it already
      // 
      String fileSeparator = System.getProperty("file.separator");

      // For example, "/var/log" with "crawl.log" gives "/var/log/crawl.log" where the separator is
      // "/".
      if (dirName.endsWith(fileSeparator) == false)
      {
        logDir = dirName.concat(fileSeparator);
      }
      else
      {
        logDir = dirName;
      }
      fullPath = logDir.concat(logName);

      // check if it exist and writable...
      aFile = new File(logDir);

      if (aFile.exists())
      {
        if (aFile.canWrite() == false)
        {
          throw new AgentException(AgentException.FATAL,"log directory "+dirName+" is not writable");
        } 
      }
      else
      {
        // mkdirs also creates any missing parent directories.
        if (aFile.mkdirs() == false)
        {
          throw new AgentException(AgentException.FATAL, "unable to create log directory " + dirName);
        }
      }

      try
      {
        // Opening without append truncates an existing file, so each open starts a fresh log.
        fo = new FileOutputStream(fullPath);

        // create the output stream writer to handle UTF-8 encoding
        os = new OutputStreamWriter(fo, "UTF8");
        // m_log is assigned here as well as returned.
        m_log = new PrintWriter(os);
      }
      catch (IOException ioe)
      {
        throw new AgentException(AgentException.FATAL, "unable to create log file " + fullPath);
      }
    }
    else
    {
      //
      // Create a default PrintWriter object that writes to STDOUT
      // using the platform-default encoding.
      //
      m_log = new PrintWriter(new OutputStreamWriter(System.out)); 
    }

    return m_log;
  }


  private DocNode allocateNode()
  {
    DocNode node = null;
    if (m_docNodePool.isEmpty())
    {
      // Ids start at 1 and grow only when the pool is empty. The number of distinct nodes
      // therefore equals the most records held by the crawler at once.
      node = new DocNode(this, ++m_nodeIdSequence);
    }
    else
    {
      node = (DocNode) m_docNodePool.remove(0);
    }
    return node;
  }

}
