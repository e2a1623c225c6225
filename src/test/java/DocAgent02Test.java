/*
 * Checks that DocAgent02 opens with null parameters, gives action 1 and robot control 12 for a PDF
 * URL, supplies neither attributes nor contents, and accepts received and close.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

class DocAgent02Test
{
  @Test
  void everyUrlGetsActionOneAndRobotControlTwelve() throws Exception
  {
    DocAgent02 service = new DocAgent02();
    service.open(null, new PrintWriter(new StringWriter()));
    assertEquals(1, service.doService("http://docs.example/dataSet6/simple.pdf", 1, new StringReader("")));
    assertEquals(12, service.getRobotControl(1));
    assertNull(service.getAttribute(1));
    assertNull(service.getContents(1));
    service.received(1);
    service.close();
  }
}
