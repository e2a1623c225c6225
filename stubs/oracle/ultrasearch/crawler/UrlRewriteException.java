/*
 * Stand-in for the crawler's API, which ships inside the crawler program that loads the plug-ins.
 */
package oracle.ultrasearch.crawler;

/**
 * An error that a URL rewriter reports to the crawler.
 */
public class UrlRewriteException extends Exception
{
}
