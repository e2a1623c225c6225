/*
 * Checks the document service DocAgent01 one URL at a time, in the order open, doService, the
 * getters for the same id, then received. For the seed page the test expects action 2, robot
 * control 12, and four attributes in a fixed order. For a PDF it expects replacement contents and
 * no attributes. A string that is not a URL gets action 1. open must refuse an Admin_user other
 * than WK_TEST, and must refuse null parameters and log.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import oracle.ultrasearch.crawler.AgentException;
import oracle.ultrasearch.crawler.DataSourceParams;
import oracle.ultrasearch.crawler.UrlData;
import org.junit.jupiter.api.Test;

class DocAgent01Test
{
  private static final String BASE = "http://docs.example/dataSet6/";

  /**
   * Opens a service whose only parameter is Admin_user, logging into a StringWriter that nobody
   * reads; open can throw AgentException, which assertFatal catches through a lambda.
   */
  private static DocAgent01 open(String adminUser) throws AgentException
  {
    DocAgent01 service = new DocAgent01();
    service.open(new DataSourceParams(Map.of("Admin_user", adminUser)), new PrintWriter(new StringWriter()));
    return service;
  }

  @Test
  void seedPageGetsAttributesThatReceivedEmpties() throws Exception
  {
    DocAgent01 service = open("WK_TEST");
    assertEquals(2, service.doService(BASE + "seed_shiphome.html", 1, new StringReader("")));
    assertEquals(12, service.getRobotControl(1));
    UrlData attributes = service.getAttribute(1);
    // The key order must be exactly this, so the service must add its attributes in this order.
    assertEquals(List.of("Title", "Publisher", "price", "Time Stamp"), List.copyOf(attributes.getAttributes().keySet()));
    assertEquals(new BigDecimal("56"), attributes.getAttributes().get("price"));
    service.received(1);
    // The same UrlData taken before received must now be empty, so received clears the object the
    // caller already holds.
    assertTrue(attributes.getAttributes().isEmpty());
    service.close();
  }

  @Test
  void pdfGetsReplacementContentsAndBadUrlGetsActionOne() throws Exception
  {
    DocAgent01 service = open("WK_TEST");
    assertEquals(2, service.doService(BASE + "simple.pdf", 1, new StringReader("")));
    StringWriter contents = new StringWriter();
    service.getContents(1).transferTo(contents);
    assertTrue(contents.toString().startsWith("<HTML><HEAD><TITLE>Hello Kitty"));
    assertNull(service.getAttribute(1));
    service.received(1);
    // A string with no scheme must still give an action, 1, rather than an exception.
    assertEquals(1, service.doService("no url", 2, new StringReader("")));
  }

  @Test
  void openRefusesOtherAdminUserAndNullLog()
  {
    SampleAgentTest.assertFatal(() -> open("SYSTEM"));
    SampleAgentTest.assertFatal(() -> new DocAgent01().open(null, null));
  }
}
