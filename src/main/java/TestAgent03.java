/*
 * Crawls the rows of a database table as documents. open reads the data source parameters, opens a
 * UTF-8 log and a JDBC connection, and parses the attribute list. startCrawling then runs one
 * SELECT over the table, each fetch turns the next row into a DocNode, and received pools the
 * nodes the crawler hands back. stopCrawling and close release the cursor and the connection. The
 * calls must come in that order, because each step uses state set by the one before: m_jdbc from
 * open, and m_rs and m_docNodePool from startCrawling.
 */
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

public class TestAgent03 implements CrawlerAgent
{
    private String  m_connectString = null;
    private String  m_user = null;
    private String  m_password = null;
    private String  m_srcTable = null;
    private String  m_urlColumn = null;
    private String  m_ignoreColumn = null;
    private String  m_langColumn = null;
    private String  m_attributeList = null;
    private String  m_logName = null;
    private String  m_logPath = null;
    /**
     * Parallel lists filled by open with one entry per attribute triple; index ix means the same
     * attribute in all three, and m_attrCount holds their common length.
     */
    private ArrayList  m_attrColumn = null;
    private ArrayList  m_attrName = null;
    private ArrayList  m_attrType = null;
    /**
     * Integer form of m_attrType, parsed once in open so that fetch can switch on it for every row
     * without parsing again.
     */
    private int[]  m_attrTypeList = null;
    private int    m_attrCount = 0;
    /**
     * Counts the rows turned into documents by fetch; close writes it to the log.
     */
    private int    m_totalDocs = 0;
    /**
     * Last id given to a new DocNode; it is pre-incremented, so the first node gets id 1.
     */
    private int    m_nodeIdSequence = 0;

    private PrintWriter  m_log = null;

    /**
     * Nodes the crawler handed back through received; allocateNode takes from here before creating
     * new ones.
     */
    private ArrayList  m_docNodePool = null;

    private Connection  m_jdbc = null;
    private PreparedStatement  m_selectStatement = null;
    private ResultSet  m_rs = null;
    
    private static final String  ORACLE_JDBC_DRIVER = "oracle.jdbc.driver.OracleDriver";
    private static final int  INITIAL_LIST_SIZE = 20;

    /**
     * Reads every parameter first, then throws FATAL on the first required one that is missing.
     * Ignore Flag Column and Language Column are optional and stay null when absent. The log is
     * created before the attribute list is checked, so that the later failures can be written to
     * it.
     */
    public void open( DataSourceParams params ) throws AgentException
    {
        if ( params != null )
        {
            m_connectString = params.getParameter( "Database Connect String" );
            m_user = params.getParameter( "User Name" );
            m_password = params.getParameter( "Password" );
            m_srcTable = params.getParameter( "Table Name" );
            m_urlColumn = params.getParameter( "URL Column" );
            m_ignoreColumn = params.getParameter( "Ignore Flag Column" );
            m_langColumn = params.getParameter( "Language Column" );
            m_attributeList = params.getParameter( "Attribute List" );
            m_logName = params.getParameter( "Log File Name" );
            m_logPath = params.getParameter( "Log Directory" );

            if ( m_connectString == null )
                throw new AgentException( AgentException.FATAL,
                    "No database connection string specified" );

            if ( m_user == null )
                throw new AgentException( AgentException.FATAL,
                    "No database schema user specified" );
        
            if ( m_password == null )
                throw new AgentException( AgentException.FATAL,
                    "No user password specified" );

            if ( m_srcTable == null )
                throw new AgentException( AgentException.FATAL, 
                    "Name of URL table is not available" );

            if ( m_urlColumn == null )
                throw new AgentException( AgentException.FATAL,
                    "URL column name not specified" );
        
            if ( m_logName == null )
                throw new AgentException( AgentException.FATAL,
                    "Log file name not specified" );

            if ( m_logPath == null )
                throw new AgentException( AgentException.FATAL,
                    "Log directory path not specified" );

            // createLog either returns a writer or throws, so this null test only guards against a
            // changed createLog.
            m_log = createLog( m_logPath, m_logName );
            if ( m_log == null )
                throw new AgentException( AgentException.FATAL,
                    "Unable to create log file " + m_logName + " under " + m_logPath );

            m_log.println( "connectString = " + m_connectString );
            m_log.println( "user = " + m_user );
            m_log.println( "password = ********" );
            m_log.println( "srcTable = " + m_srcTable );
            m_log.println( "urlColumn = " + m_urlColumn );
            m_log.println( "logName = " + m_logPath );
            if ( m_attributeList == null )
            {
                m_log.close();
                throw new AgentException( AgentException.FATAL,
                    "Table attribute list not specified" );
            }

            m_log.println( "attributeList = " + m_attributeList );
            // Splitting on brackets, slashes and newlines reads the list as column/name/type
            // triples; for example "[TITLE/Title/1][PRICE/Price/0]" yields TITLE, Title, 1, PRICE,
            // Price, 0, which makes two attributes. A column token without a following name or
            // type aborts with FATAL.
            StringTokenizer  tk = new StringTokenizer( m_attributeList, "[]/\n" );
            m_attrColumn = new ArrayList( INITIAL_LIST_SIZE );
            m_attrName = new ArrayList( INITIAL_LIST_SIZE );
            m_attrType = new ArrayList( INITIAL_LIST_SIZE );

            String  colName = null;
            String  attrName = null;
            String  attrType = null;
            m_attrCount = 0;
            while ( tk.hasMoreTokens() )
            {
                colName = null;
                attrName = null;
                colName = tk.nextToken();
                m_attrColumn.add( colName );
                if ( tk.hasMoreTokens() )
                    attrName = tk.nextToken();
                else
                {
                    m_log.close();
                    throw new AgentException( AgentException.FATAL,
                        "Missing attribute name for column " + colName );
                }

                m_attrName.add( attrName );
                if ( tk.hasMoreTokens() )
                    attrType = tk.nextToken();
                else
                {
                    m_log.close();
                    throw new AgentException( AgentException.FATAL,
                        "Missing attribute type for column " + colName );
                }

                m_attrType.add( attrType );
                m_log.println( "Attribute column: " + colName + 
                               "   Attribute name: " + attrName +
                               "   Attribute type: " + attrType );
                m_attrCount++;
            }

            // Every type must parse as an integer, or open fails; fetch handles 0 as number, 1 as
            // string and 2 as date.
            m_attrTypeList = new int[ m_attrCount ];
            for ( int ix = 0; ix < m_attrCount; ix++ )
            {
                try { m_attrTypeList[ ix ] =
                    Integer.parseInt( (String)m_attrType.get( ix ) );
                } catch ( NumberFormatException nfe )
                {
                    m_log.println( "Invalid attribute type value: " + m_attrType.get( ix ) );
                    m_log.close();
                    throw new AgentException( AgentException.FATAL,
                        "Invalid attribute type value" + m_attrType.get( ix ) );
                }
            }

            try
            {
                Class.forName( ORACLE_JDBC_DRIVER );
                m_log.print( "Connectting to database..." );
                // The parameter supplies everything after the thin-driver prefix of the JDBC URL.
                m_jdbc = DriverManager.getConnection(
                    "jdbc:oracle:thin:@" + m_connectString, m_user, m_password );
                m_log.println( "connected" );

                // set session language and territory
                Statement  stmt = m_jdbc.createStatement();
                // Fixing the session language and territory keeps this session's settings
                // independent of the database defaults.
                stmt.execute( "ALTER SESSION SET NLS_LANGUAGE = 'AMERICAN' " );
                stmt.execute( "ALTER SESSION SET NLS_TERRITORY = 'AMERICA' " );
                stmt.close();
            } catch ( SQLException se )
            {
                // Matches the error text against known codes only to choose the log message; every
                // SQL failure ends in the same FATAL exception once the log has been closed.
                if ( se.toString().indexOf( "ORA-01034" ) != -1 )
                    m_log.println( "ORACLE not available" );
                else if ( se.toString().indexOf( "ORA-01017" ) != -1 )
                    m_log.println( "Invalid username or password for user " + m_user );
                else if ( se.toString().indexOf( "(CODE=12505)" ) != -1 )
                    m_log.println( "Invalid SID in connect string: " + m_connectString );
                else if ( se.toString().indexOf( "ORA-01045" ) != -1 )
                    m_log.println( "User " + m_user + " lacks CREATE SESSION privilege" );
                else
                    m_log.println( "SQL error in startCrawling: " + se.toString() );
                m_log.close();
                throw new AgentException( AgentException.FATAL, 
                    "agent initialization failed" );
            } catch ( ClassNotFoundException notFound )
            {
                m_log.println( "Failed to load JDBC driver " + ORACLE_JDBC_DRIVER );
                m_log.close();
                throw new AgentException( AgentException.FATAL,
                    "startCrawling initialization failed" );
            }
            m_log.flush();
        } else
            throw new AgentException( AgentException.FATAL, 
                "Data source parameter values not available" );
    }

    public boolean  isDeltaCrawlingCapable() { return false; }
    /**
     * The deltaCrawl and since arguments are not used, matching isDeltaCrawlingCapable returning
     * false; the whole table is always selected.
     */
    public void  startCrawling( boolean deltaCrawl, Date since ) throws AgentException
    {
        String  selectStmt = null;

        try
        {
            StringBuffer  sbuf = new StringBuffer();
            // Builds the column list in this fixed order: URL, then attribute columns in list
            // order, then language, then ignore flag, e.g. "SELECT URL,TITLE,PRICE,LANG FROM
            // DOCS". fetch reads columns by these positions, so the two must change together.
            sbuf.append( "SELECT " ).append( m_urlColumn );
            for ( int ix = 0; ix < m_attrCount; ix++ )
            {
                sbuf.append( "," );
                sbuf.append( (String)m_attrColumn.get( ix ) );
            }

            if ( m_langColumn != null )
                sbuf.append( "," ).append( m_langColumn );

            if ( m_ignoreColumn != null )
                sbuf.append( "," ).append( m_ignoreColumn ); 

            sbuf.append( " FROM " ).append( m_srcTable );
            selectStmt = sbuf.toString();
            m_log.println( "select statement is " + selectStmt );
            // The result set stays open across all fetch calls until stopCrawling closes it.
            m_selectStatement = m_jdbc.prepareStatement( selectStmt );
            m_rs = m_selectStatement.executeQuery();

        } catch ( SQLException se )
        {
            if ( se.toString().indexOf( "ORA-00904" ) != -1 )
            {
                m_log.println( "Invalid column name in select statement: " + selectStmt );
            } else
            {
                m_log.println( "SQL error in startCrawling: " );
                se.printStackTrace( m_log );
            }
            m_log.flush();
            throw new AgentException( AgentException.FATAL, 
                "startCrawling initialization failed" );
        } catch ( Exception e )
        {
            // Non-SQL errors are only logged here, and startCrawling still goes on to create the
            // pool and return normally.
            m_log.println( "Error in startCrawling: " );
            e.printStackTrace( m_log );
        }
        // A fresh pool for each crawl, so no nodes are carried over from a previous one.
        m_docNodePool = new ArrayList( INITIAL_LIST_SIZE );
        m_log.flush();
    }

    /**
     * Closes the cursor and statement, then logs every pooled node with the number of times it was
     * received.
     */
    public void  stopCrawling() throws AgentException
    {
        try
        {
            if ( m_rs != null )
                m_rs.close();
            m_selectStatement.close();
        } catch ( SQLException se )
        {
            m_log.println( "Error close m_selectStatement in stopCrawling()" );
            se.printStackTrace( m_log );
            throw new AgentException( AgentException.FATAL, 
                "stopCrawling failed: " + se.toString() );
        }

        DocNode  node = null;
        for ( int ix = 0; ix < m_docNodePool.size(); ix++ )
        {
            node = (DocNode)m_docNodePool.get( ix );
            m_log.println( "node id = " + node.internalId + 
                             ", usage count = " + node.usageCount );
        }
    }

    /**
     * Returns null once the result set is exhausted, which ends the stream of documents; otherwise
     * returns a recycled or new node filled from the current row.
     */
    public UrlData  fetch() throws AgentException
    {
        UrlData  ndata = null;
        String   url = null;
        int      colIndex = 1;

        try 
        {
            if ( ! m_rs.next() )
                return ndata;

            DocNode  data = allocateNode();
            // A reused node still holds the previous row's values, so it is cleared before
            // filling.
            data.clearData();

            // colIndex walks the 1-based columns in SELECT order; with two attributes and a
            // language column, the URL is 1, the attributes are 2 and 3, and the language is 4.
            colIndex = 1;
            url = m_rs.getString( colIndex++ );
            data.setProperty( 1, url );       // access URL
            m_log.println( "url fetched = " + url );

            for ( int ix = 0; ix < m_attrCount; ix++ )
            {
                // Each type code picks the JDBC getter, so the attribute value keeps a number,
                // string or date type.
                switch ( m_attrTypeList[ ix ] )
                {
                  case 0:       // number type
                    data.addAttribute( (String)m_attrName.get( ix ),
                        m_rs.getBigDecimal( colIndex++ ) );
                    break;
                  case 1:       // varchar2 type
                    data.addAttribute( (String)m_attrName.get( ix ),
                        m_rs.getString( colIndex++ ) );
                    break;
                  case 2:       // date type
                    data.addAttribute( (String)m_attrName.get( ix ),
                        m_rs.getDate( colIndex++ ) );
                    break;
                  default:      // no attribute, but its column is still passed over
                    colIndex++;
                    break;
                }
            }

            if ( m_langColumn != null )
            {
                String  lang = m_rs.getString( colIndex++ );
                // A NULL language leaves the property unset instead of storing null.
                if ( lang != null )
                    data.setProperty( 4, lang );       // language
            }

            if ( m_ignoreColumn != null )
            {
                // Only the value 1 marks the row to be ignored; a SQL NULL reads as 0 through
                // getInt and is not ignored.
                int  ignore = m_rs.getInt( colIndex++ );
                if ( ignore == 1 )
                    data.setProperty( 6, "TRUE" );     // ignore flag
            }
            ndata = data;
        } catch ( SQLException se )
        {
            // SQL errors are thrown as WARNING and other exceptions as FATAL; the message names
            // the URL only when it was read before the failure.
            if ( url != null )
            {
                m_log.println( "Error fetching " + url + ":" );
                se.printStackTrace( m_log );
                throw new AgentException( AgentException.WARNING,
                    "Error fetching " + url + ":" + se.toString() );
            } else
            {
                m_log.println( "Error fetching document:" );
                se.printStackTrace( m_log );
                throw new AgentException( AgentException.WARNING,
                    "Error fetching document: " + se.toString() );
            }
        } catch ( Exception e )
        {
            m_log.println( "Error in fetching " + url );
            e.printStackTrace( m_log );
            m_log.flush();
            throw new AgentException( AgentException.FATAL, 
                "fetch failed: " + e.toString() );
        }
        m_log.flush();
        // Only rows that became documents are counted, because the end-of-rows path returns before
        // this point.
        m_totalDocs++;
        return ndata;
    }

    public void received( UrlData document )
    {
        // The cast requires that the document came from fetch. Pooling it lets allocateNode reuse
        // it for a later row, and registerUsage counts how often it came back.
        m_log.println( "doc " + ((DocNode)document).internalId + " received" );
        ((DocNode)document).registerUsage();
        m_docNodePool.add( document );
    }

    public String  getCredential( String url, String realm, String scheme )
    {
        return "USERNAME:PASSWORD";
    }

    public String  getCookies( String url, String realm, String scheme )
    {
        return null;
    }

    public boolean  getAttributeLOVs( LovInfo info ) throws AgentException
    {
        return false;
    }

    /**
     * Closes the connection only if it is still open, and closes the log last so that a close
     * failure can still be written to it.
     */
    public void close() throws AgentException
    {
        m_log.println( "Total URL fetched = " + m_totalDocs );
        try
        {
            if ( ! m_jdbc.isClosed() )
            {
                if ( m_log != null )
                    m_log.println( "Close database connection" );
                m_jdbc.close();
            }
        } catch ( SQLException  se )
        {
            m_log.println( "Error in close():" );
            se.printStackTrace( m_log );
            throw new AgentException( AgentException.FATAL,
                "agent close failed: " + se.toString() );
        }

        if ( m_log != null )
        {
            m_log.println( "TestAgent03 shutdown" );
            m_log.close();
        }
    }

    /**
     * Appends the platform separator when it is missing, creates the directory tree if needed, and
     * opens the file as UTF-8, truncating any existing file. A null logName sends output to
     * standard output instead. It sets m_log as well as returning it.
     */
    private PrintWriter createLog( String logPath, String logName )
      throws AgentException
    {
        if ( logName != null )
        {
            FileOutputStream  ostream = null;
            OutputStreamWriter  writer = null;
            File  f = null;

            String  separator = System.getProperty( "file.separator" );
            String  path = logPath; 
            if ( ! path.endsWith( separator ) )
                path = path.concat( separator );

            String  fullName = path.concat( logName );

            f = new File( path );
            if ( f.exists() )
            {
                if ( ! f.canWrite() )
                    throw new AgentException( AgentException.FATAL,
                        "log directory " + logPath + " is not writable" );
            } else
            {
                if ( ! f.mkdirs() )
                    throw new AgentException( AgentException.FATAL, 
                        "unable to create log directory " + logPath );
            }

            try
            {
                ostream = new FileOutputStream( fullName );
                writer = new OutputStreamWriter( ostream, "UTF8" );
                m_log = new PrintWriter( writer );

            } catch ( IOException ioe )
            {
                throw new AgentException( AgentException.FATAL, 
                    "unable to create log file " + fullName );
            }
        } else
        {
            m_log = new PrintWriter( new OutputStreamWriter( System.out ) );
        }
        return m_log;
    }

    /**
     * Reuses the oldest pooled node (index 0) first; only an empty pool creates a new node, so ids
     * count distinct nodes, not rows.
     */
    private DocNode   allocateNode()
    {
        if ( m_docNodePool.isEmpty() )
            return new DocNode( this, ++m_nodeIdSequence );
        else
            return (DocNode)m_docNodePool.remove( 0 );
    }

    /**
     * Document attributes plus an id and a count of receipts; the outer class reads both fields
     * directly for logging.
     */
    static class DocNode extends DocAttributes
    {
        private int  internalId;
        private int  usageCount;
        private final TestAgent03  owner;

        DocNode( TestAgent03 instance, int id )
        {
            owner = instance;
            internalId = id;
            usageCount = 0;
        }

        public void   registerUsage() { usageCount++; }
    }
}
