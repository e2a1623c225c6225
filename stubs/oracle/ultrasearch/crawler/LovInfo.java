/*
 * Stand-in for the crawler's API, which ships inside the crawler program that loads the plug-ins.
 */
package oracle.ultrasearch.crawler;

/**
 * The request for an attribute's list of values; the plug-ins here provide none.
 */
public class LovInfo
{
}
