/*
 * Drives the database crawler agent SampleAgent against an H2 in-memory table of three rows, and
 * lends its helpers to TestAgent03Test. createTable must run before the agent opens, and its
 * connection must stay open for the whole crawl, since the table lives only while that connection
 * does. crawl follows the crawler's order of calls: open, startCrawling, fetch and received until
 * fetch gives null, stopCrawling, close. It then reads the end of the agent's log. The other tests
 * check how open, fetch and startCrawling meet bad attribute lists, an odd type code, an unknown
 * column and null parameters.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.ultrasearch.crawler.AgentException;
import oracle.ultrasearch.crawler.CrawlerAgent;
import oracle.ultrasearch.crawler.DataSourceParams;
import oracle.ultrasearch.crawler.UrlData;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

class SampleAgentTest
{
  private static final String[] LANGUAGES = {"en", null, "fr"};
  /**
   * Only row 0's flag of 1 becomes property 6 "TRUE"; both 0 and SQL NULL leave it null, as crawl
   * asserts.
   */
  private static final Integer[] IGNORE_FLAGS = {1, 0, null};

  @TempDir
  Path m_logDir;

  /**
   * Makes an H2 in-memory table of three documents; it lives while the returned connection is open.
   */
  static Connection createTable(String db) throws Exception
  {
    // params names the same database as "mem:" plus db, with the same user and password.
    Connection h2 = DriverManager.getConnection("jdbc:h2:mem:" + db, "crawler", "crawler");
    h2.createStatement().execute("CREATE TABLE DOCS (URL VARCHAR(100), PRICE NUMERIC(10,2), TITLE VARCHAR(50),"
                                 + " PUBLISHED DATE, LANG VARCHAR(5), IGNORE_FLAG INT)");
    PreparedStatement insert = h2.prepareStatement("INSERT INTO DOCS VALUES (?, ?, ?, ?, ?, ?)");
    for (int row = 0; row < 3; row++)
    {
      insert.setString(1, "http://docs.example/" + row);
      // Row n gets price n.50 and title "Title n", with a publication day that grows with the row;
      // row 2 gives 2.50 and "Title 2".
      insert.setBigDecimal(2, new BigDecimal(row + ".50"));
      insert.setString(3, "Title " + row);
      insert.setDate(4, Date.valueOf("2026-01-1" + row));
      insert.setString(5, LANGUAGES[row]);
      insert.setObject(6, IGNORE_FLAGS[row]);
      insert.executeUpdate();
    }
    return h2;
  }

  /**
   * The parameters of a crawl of createTable's table; pairs of name and value replace them.
   */
  static DataSourceParams params(String db, Path logDir, String... replaced)
  {
    // Each Attribute List entry is [column/name/type], with a newline allowed between entries. The
    // copy into a HashMap is needed because Map.of refuses null, and a replacement such as "Table
    // Name", null must be accepted.
    Map<String, String> params = new HashMap<>(Map.of(
      "Database Connect String", "mem:" + db, "User Name", "crawler", "Password", "crawler",
      "Table Name", "DOCS", "URL Column", "URL", "Language Column", "LANG", "Ignore Flag Column", "IGNORE_FLAG",
      "Attribute List", "[PRICE/Price/0][TITLE/Title/1]\n[PUBLISHED/Published/2]",
      "Log File Name", "agent.log", "Log Directory", logDir.toString()));
    for (int i = 0; i < replaced.length; i += 2)
    {
      params.put(replaced[i], replaced[i + 1]);
    }
    return new DataSourceParams(params);
  }

  static void assertFatal(Executable call)
  {
    // Both the thrown type and its FATAL level are checked; a WARNING-level AgentException fails
    // the test.
    assertEquals(AgentException.FATAL, assertThrows(AgentException.class, call).getLevel());
  }

  /**
   * Crawls createTable's table as the crawler does, checking each document and the log's end.
   */
  static void crawl(CrawlerAgent agent, String db, Path logDir, String shutdownLine) throws Exception
  {
    // The try keeps the H2 connection, and with it the table, alive until the agent has closed.
    try (Connection h2 = createTable(db))
    {
      agent.open(params(db, logDir));
      agent.startCrawling(true, null);
      UrlData previous = null;
      for (int row = 0; row < 3; row++)
      {
        UrlData doc = agent.fetch();
        if (previous != null)
        {
          // Every fetch after the first must return the very object of the previous one, so the
          // agent refills one UrlData per row.
          assertSame(previous, doc);
        }
        assertEquals("http://docs.example/" + row, doc.getProperty(1));
        // Values must follow the Attribute List order, with type codes 0, 1 and 2 giving
        // BigDecimal, String and java.sql.Date.
        assertEquals(List.of(new BigDecimal(row + ".50"), "Title " + row, Date.valueOf("2026-01-1" + row)),
                     List.copyOf(doc.getAttributes().values()));
        assertEquals(LANGUAGES[row], doc.getProperty(4));
        assertEquals(row == 0 ? "TRUE" : null, doc.getProperty(6));
        agent.received(doc);
        previous = doc;
      }
      // A null fetch marks the end of the rows; only then may stopCrawling and close follow.
      assertNull(agent.fetch());
      agent.stopCrawling();
      agent.close();
    }
    List<String> log = Files.readAllLines(logDir.resolve("agent.log"));
    // The log must end with the fetched count, the closing of the connection and the agent's own
    // shutdown line, in that order.
    assertEquals(List.of("Total URL fetched = 3", "Close database connection", shutdownLine),
                 log.subList(log.size() - 3, log.size()));
  }

  @Test
  void crawlsTableRows() throws Exception
  {
    crawl(new SampleAgent(), "sample", m_logDir, "SampleAgent shutdown");
  }

  @Test
  void openRefusesBadParameters()
  {
    assertFatal(() -> new SampleAgent().open(params("sample", m_logDir, "Table Name", null)));
    // An entry with only two fields, or a type that is the word "number", must make open fail
    // fatally.
    assertFatal(() -> new SampleAgent().open(params("sample", m_logDir, "Attribute List", "[PRICE/Price]")));
    assertFatal(() -> new SampleAgent().open(params("sample", m_logDir, "Attribute List", "[PRICE/Price/number]")));
    assertFatal(() -> new SampleAgent().open(null));
  }

  @Test
  void fetchPassesOverColumnOfOtherType() throws Exception
  {
    try (Connection h2 = createTable("types"))
    {
      SampleAgent agent = new SampleAgent();
      // Type code 3 is outside the 0 to 2 used elsewhere; fetch must pass over that attribute
      // without failing and still fill in Title and the language.
      agent.open(params("types", m_logDir, "Attribute List", "[PRICE/Price/3][TITLE/Title/1]"));
      agent.startCrawling(true, null);
      UrlData doc = agent.fetch();
      assertEquals(Map.of("Title", "Title 0"), doc.getAttributes());
      assertEquals("en", doc.getProperty(4));
      agent.stopCrawling();
      agent.close();
    }
  }

  @Test
  void startCrawlingRefusesUnknownColumn() throws Exception
  {
    try (Connection h2 = createTable("columns"))
    {
      SampleAgent agent = new SampleAgent();
      // AUTHOR is not a column of DOCS; open still succeeds, and the fatal error must come at
      // startCrawling.
      agent.open(params("columns", m_logDir, "Attribute List", "[AUTHOR/Author/1]"));
      assertFatal(() -> agent.startCrawling(true, null));
      agent.close();
    }
  }
}
