/*
 * Stand-in for the crawler's API, which ships inside the crawler program that loads the plug-ins.
 */
package oracle.ultrasearch.crawler;

import java.io.PrintWriter;
import java.io.Reader;

/**
 * A plug-in that the crawler asks about each document it fetches: the action to take, the robot
 * control, extra attributes and replacement contents.
 */
public interface DocumentService
{
  void open(DataSourceParams dsParams, PrintWriter log) throws AgentException;

  int doService(String url, int id, Reader contents) throws AgentException;

  UrlData getAttribute(int id);

  int getRobotControl(int id);

  Reader getContents(int id);

  void received(int id) throws AgentException;

  void close() throws AgentException;
}
