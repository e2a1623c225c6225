/*
 * Stand-in for the crawler program that loads the plug-ins. It runs one plug-in on the command
 * line, the way the crawler calls it, and prints what the plug-in hands back.
 */
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.ultrasearch.crawler.AgentException;
import oracle.ultrasearch.crawler.CrawlerAgent;
import oracle.ultrasearch.crawler.DataSourceParams;
import oracle.ultrasearch.crawler.DocumentService;
import oracle.ultrasearch.crawler.UrlCandidate;
import oracle.ultrasearch.crawler.UrlData;
import oracle.ultrasearch.crawler.UrlRewriteException;
import oracle.ultrasearch.crawler.UrlRewriter;

/**
 * Loads a plug-in class by name and runs it as a crawler agent, a document service or a URL
 * rewriter: Crawler plug-in-class [-p parameter-file] [url ...]
 */
public class Crawler
{
  private static final PrintWriter m_out = new PrintWriter(new OutputStreamWriter(System.out), true);

  public static void main(String[] args) throws Exception
  {
    if (args.length == 0)
    {
      System.err.println("usage: Crawler plug-in-class [-p parameter-file] [url ...]");
      System.exit(2);
    }
    DataSourceParams params = null;
    int firstUrl = 1;
    if (args.length > 2 && args[1].equals("-p"))
    {
      params = readParams(args[2]);
      firstUrl = 3;
    }
    List<String> urls = Arrays.asList(args).subList(firstUrl, args.length);
    Object plugin = Class.forName(args[0]).getDeclaredConstructor().newInstance();
    try
    {
      if (plugin instanceof CrawlerAgent)
      {
        crawl((CrawlerAgent) plugin, params);
      }
      else if (plugin instanceof DocumentService)
      {
        serve((DocumentService) plugin, params, urls);
      }
      else
      {
        rewrite((UrlRewriter) plugin, urls);
      }
    }
    catch (AgentException | UrlRewriteException e)
    {
      System.err.println(e.getClass().getSimpleName() + ": " + e.getMessage());
      System.exit(1);
    }
  }

  /**
   * Reads one name=value a line, split at the first '='.
   */
  private static DataSourceParams readParams(String fileName) throws IOException
  {
    Map<String, String> params = new LinkedHashMap<>();
    for (String line : Files.readAllLines(Paths.get(fileName)))
    {
      int split = line.indexOf('=');
      if (split != -1)
      {
        params.put(line.substring(0, split), line.substring(split + 1));
      }
    }
    return new DataSourceParams(params);
  }

  private static void crawl(CrawlerAgent agent, DataSourceParams params) throws AgentException
  {
    agent.open(params);
    // Always asks for a full crawl with no start date and never calls isDeltaCrawlingCapable,
    // whereas the crawler can ask a delta-capable agent for only the documents changed since a
    // date.
    agent.startCrawling(true, null);
    while (true)
    {
      UrlData doc;
      try
      {
        doc = agent.fetch();
      }
      catch (AgentException ae)
      {
        if (ae.getLevel() != AgentException.WARNING)
        {
          throw ae;
        }
        m_out.println("warning: " + ae.getMessage());
        continue;
      }
      if (doc == null)
      {
        break;
      }
      m_out.println(doc.getProperty(1) + " " + doc.getAttributes()
                    + " language=" + doc.getProperty(4) + " ignore=" + doc.getProperty(6));
      agent.received(doc);
    }
    agent.stopCrawling();
    agent.close();
  }

  private static void serve(DocumentService service, DataSourceParams params, List<String> urls)
    throws AgentException, IOException
  {
    service.open(params, m_out);
    for (int id = 1; id <= urls.size(); id++)
    {
      String url = urls.get(id - 1);
      // Each URL goes to the service with empty contents here, whereas the crawler hands over the
      // contents of the document it fetched.
      int action = service.doService(url, id, new StringReader(""));
      m_out.println(url + ": action " + action + ", robot control " + service.getRobotControl(id));
      UrlData attributes = service.getAttribute(id);
      if (attributes != null)
      {
        m_out.println("  attributes " + attributes.getAttributes());
      }
      Reader contents = service.getContents(id);
      if (contents != null)
      {
        StringWriter text = new StringWriter();
        contents.transferTo(text);
        m_out.println("  contents " + text);
      }
      service.received(id);
    }
    service.close();
  }

  private static void rewrite(UrlRewriter rewriter, List<String> urls) throws UrlRewriteException
  {
    rewriter.open(m_out);
    for (String url : urls)
    {
      UrlCandidate candidate = new UrlCandidate(url);
      boolean changed = rewriter.rewrite(candidate);
      m_out.println(url + ": changed " + changed + ", access URL " + candidate.getAccessUrl()
                    + ", display URL " + candidate.getDisplayUrl() + ", discard " + candidate.getDiscardFlag());
    }
    rewriter.close();
  }
}
