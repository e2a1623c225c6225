/*
 * Stand-in for the crawler's API, which ships inside the crawler program that loads the plug-ins.
 */
package oracle.ultrasearch.crawler;

import java.util.Date;

/**
 * A plug-in that hands the crawler the documents of a data source, one fetch at a time.
 */
public interface CrawlerAgent
{
  void open(DataSourceParams dsParams) throws AgentException;

  boolean isDeltaCrawlingCapable();

  void startCrawling(boolean fullCrawl, Date fromDate) throws AgentException;

  void stopCrawling() throws AgentException;

  UrlData fetch() throws AgentException;

  void received(UrlData url);

  String getCredential(String url, String realm, String scheme);

  String getCookies(String url, String realm, String scheme);

  boolean getAttributeLOVs(LovInfo inputObject) throws AgentException;

  void close() throws AgentException;
}
