/*
 * Runs SampleAgentTest's table crawl on TestAgent03, expecting its own shutdown line, and checks
 * that open fatally refuses a non-numeric attribute type.
 */
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TestAgent03Test
{
  @TempDir
  Path m_logDir;

  @Test
  void crawlsTableRows() throws Exception
  {
    SampleAgentTest.crawl(new TestAgent03(), "test03", m_logDir, "TestAgent03 shutdown");
  }

  @Test
  void openRefusesNonNumericAttributeType()
  {
    SampleAgentTest.assertFatal(() -> new TestAgent03().open(
      SampleAgentTest.params("test03", m_logDir, "Attribute List", "[PRICE/Price/number]")));
  }
}
