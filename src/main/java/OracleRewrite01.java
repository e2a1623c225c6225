import java.io.PrintWriter;

import oracle.ultrasearch.crawler.UrlCandidate;
import oracle.ultrasearch.crawler.UrlRewriteException;
import oracle.ultrasearch.crawler.UrlRewriter;

/**
 * OracleRewrite01 is a simple UrlRewriter implementation that modifies URLs
 * containing the "index.html?" string.
 */
public class OracleRewrite01 implements UrlRewriter
{
  private PrintWriter   m_log       = null;

  /**
   * Called at crawler startup. URL rewriter implementation program should
   * configure itself here.
   * 
   * @param log Log writer for URL rewrite
   * @exception UrlRewriteException Something is amiss in the process
   */
  public void open(PrintWriter log) throws UrlRewriteException
  {
    // Stored without a null check. rewrite prints to this writer every time it changes a URL.
    m_log = log;
  }
  
  /**
   * Perform URL transformation for crawling purpose.
   * 
   * Transform a candidate URL as defined in the UrlCandidate (Url+content type
   * info) to be used during content fetch. The URL may be rewritten in the
   * original candidate URL structure through setAccessUrl method call.
   * 
   * @return a boolean value specifying if the URL was modified
   * @param candidate A structure containing information regarding the request
   *                  to rewrite the URL
   * @exception UrlRewriteException Something is amiss in the process
   */
  public boolean rewrite(UrlCandidate candidate) throws UrlRewriteException
  {
    String url = candidate.getCandidateUrl();
    int    markerIndex=0;
    
    // check if URL contains index.html?
    markerIndex = url.lastIndexOf("index.html?");
    
    if (markerIndex != -1)
    {
      // The display URL keeps the unmodified form, while the access URL is the one fetched.
      candidate.setDisplayUrl(url);

      String retUrl =  url.substring(0, markerIndex) 
                       + url.substring(markerIndex+"index.html?".length()); 
      candidate.setAccessUrl(retUrl);
      
      m_log.println("XXX original URL="+url);
      m_log.println("XXX modified URL="+retUrl);
      return true;
    } 
    else 
    {
      if (url.endsWith("/")) 
      {
        // if url is one of the top level site pages, don't modify
        if (!(url.equals("http://www.vendor.example/products/") || 
              url.equals("http://www.vendor.example/solutions/") ||
              url.equals("http://www.vendor.example/services/")  ||
              url.equals("http://www.vendor.example/redhat/")    ||
              url.equals("http://www.vendor.example/investor/")  ||
              url.equals("http://www.vendor.example/online_services/") ||
              url.equals("http://www.vendor.example/events/")    ||
              url.equals("http://www.vendor.example/")           ||
              url.equals("http://www.vendor.example/technologies/")
              ))
        {
          // modify URLs ending with "/"
          candidate.setDisplayUrl(url);
          
          String retUrl = url + "content.html";

          candidate.setAccessUrl(retUrl);

          m_log.println("XXX original URL="+url);
          m_log.println("XXX modified display URL="+candidate.getDisplayUrl());
          m_log.println("XXX modified access URL="+candidate.getAccessUrl());

          return true;
        }
      } 
      else
      { 
         if (url.lastIndexOf("/index.html") != -1) {
            candidate.setDisplayUrl(url);
            candidate.setAccessUrl(url.substring(0, 
                                   url.lastIndexOf("index.html")) + "content.html");
            m_log.println("XXX original URL="+url);
            m_log.println("XXX modified display URL="+candidate.getDisplayUrl());
            m_log.println("XXX modified access URL="+candidate.getAccessUrl());
            return true;
         }
         else 
         { 
            /* don't do anything */
            return false;
         }
      }
    }
    // Reached only for the listed top-level pages.
    return false;
  }
  
  /**
   * Called at crawler shutdown for clean up resources. 
   * 
   * @exception UrlRewriteException Something is amiss in the process
   */
  public void close() throws UrlRewriteException
  {
  }
}
