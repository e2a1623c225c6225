/*
 * Checks the rewriter OracleRewrite01 on vendor URLs. A query after index.html drops "index.html?"
 * so that its text follows the directory. A directory URL gets content.html, except /products/,
 * which stays unchanged. A bare index.html becomes content.html. Where checked, a changed URL
 * keeps its own text as display URL, and an unchanged one gets no access URL.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.PrintWriter;
import java.io.StringWriter;

import oracle.ultrasearch.crawler.UrlCandidate;
import oracle.ultrasearch.crawler.UrlRewriter;
import org.junit.jupiter.api.Test;

class OracleRewrite01Test
{
  /**
   * Runs one rewrite between open and close on a fresh candidate, asserts the returned changed
   * flag, and returns the candidate so its URLs can be checked; TestRewrite01Test reuses it.
   */
  static UrlCandidate rewrite(UrlRewriter rewriter, String url, boolean changed) throws Exception
  {
    rewriter.open(new PrintWriter(new StringWriter()));
    UrlCandidate candidate = new UrlCandidate(url);
    assertEquals(changed, rewriter.rewrite(candidate));
    rewriter.close();
    return candidate;
  }

  @Test
  void indexHtmlQueryIsCutFromAccessUrl() throws Exception
  {
    UrlCandidate candidate = rewrite(new OracleRewrite01(), "http://www.vendor.example/news/index.html?id=4", true);
    // Example: "news/index.html?id=4" loses "index.html?" and leaves "news/id=4".
    assertEquals("http://www.vendor.example/news/id=4", candidate.getAccessUrl());
    assertEquals("http://www.vendor.example/news/index.html?id=4", candidate.getDisplayUrl());
  }

  @Test
  void directoryGetsContentHtmlUnlessTopLevelPage() throws Exception
  {
    assertEquals("http://www.vendor.example/about/content.html",
                 rewrite(new OracleRewrite01(), "http://www.vendor.example/about/", true).getAccessUrl());
    // A rewrite that reports no change must leave the access URL unset (null), not copy the
    // candidate URL.
    assertNull(rewrite(new OracleRewrite01(), "http://www.vendor.example/products/", false).getAccessUrl());
  }

  @Test
  void indexHtmlBecomesContentHtmlAndOtherUrlsStay() throws Exception
  {
    UrlCandidate candidate = rewrite(new OracleRewrite01(), "http://www.vendor.example/news/index.html", true);
    assertEquals("http://www.vendor.example/news/content.html", candidate.getAccessUrl());
    assertEquals("http://www.vendor.example/news/index.html", candidate.getDisplayUrl());
    assertNull(rewrite(new OracleRewrite01(), "http://www.vendor.example/news/a.html", false).getAccessUrl());
  }
}
