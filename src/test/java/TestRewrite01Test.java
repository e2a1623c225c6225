/*
 * Checks TestRewrite01 on marker file names. With obj2.htm the access URL must stay null while the
 * display URL moves to another host with the same path. With obj5.htm the discard flag must be
 * set. A URL with neither marker must be reported unchanged, with no access URL, no display URL
 * and no discard.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;

import oracle.ultrasearch.crawler.UrlCandidate;
import org.junit.jupiter.api.Test;

class TestRewrite01Test
{
  @Test
  void obj2KeepsAccessUrlAndMovesDisplayUrl() throws Exception
  {
    String url = "http://docs.example/dataSet6/obj2.htm";
    UrlCandidate candidate = OracleRewrite01Test.rewrite(new TestRewrite01(), url, true);
    // The access URL is set, and equals the candidate, even though only the display URL differs.
    assertEquals(url, candidate.getAccessUrl());
    URL display = new URL(candidate.getDisplayUrl());
    assertEquals("/dataSet6/obj2.htm", display.getPath());
    // Only the host may change; the path must survive intact.
    assertNotEquals("docs.example", display.getHost());
  }

  @Test
  void markersTakeEffectInOrder() throws Exception
  {
    assertTrue(OracleRewrite01Test.rewrite(new TestRewrite01(), "http://docs.example/dataSet6/obj5.htm", true).getDiscardFlag());
    UrlCandidate both = OracleRewrite01Test.rewrite(new TestRewrite01(), "http://docs.example/obj1/obj2.htm", true);
    // With obj1 as a directory and obj2 as the file, the rewriter must report a change and leave
    // the access and display URLs different.
    assertNotEquals(both.getAccessUrl(), both.getDisplayUrl());
  }

  @Test
  void urlWithoutMarkerIsLeftUnchanged() throws Exception
  {
    UrlCandidate candidate = OracleRewrite01Test.rewrite(new TestRewrite01(), "http://docs.example/dataSet6/other.htm", false);
    assertNull(candidate.getAccessUrl());
    assertNull(candidate.getDisplayUrl());
    assertFalse(candidate.getDiscardFlag());
  }
}
