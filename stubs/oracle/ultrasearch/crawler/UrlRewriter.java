/*
 * Stand-in for the crawler's API, which ships inside the crawler program that loads the plug-ins.
 */
package oracle.ultrasearch.crawler;

import java.io.PrintWriter;

/**
 * A plug-in that may change the access URL, the display URL or the discard flag of each URL that
 * the crawler finds.
 */
public interface UrlRewriter
{
  void open(PrintWriter log) throws UrlRewriteException;

  boolean rewrite(UrlCandidate candidate) throws UrlRewriteException;

  void close() throws UrlRewriteException;
}
