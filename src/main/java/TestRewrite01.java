/*
 * Rewrites crawler candidate URLs by substring match. The first marker found, in a fixed order,
 * decides whether to set the access URL, the display URL or the discard flag. rewrite returns true
 * only when a marker matched. open keeps the given log writer, and close does nothing.
 */
import java.io.PrintWriter;

import oracle.ultrasearch.crawler.UrlCandidate;
import oracle.ultrasearch.crawler.UrlRewriteException;
import oracle.ultrasearch.crawler.UrlRewriter;

public class TestRewrite01 implements UrlRewriter
{
    private PrintWriter m_log = null;

    public void open( PrintWriter log ) throws UrlRewriteException
    { m_log = log; }

    public boolean rewrite( UrlCandidate data ) throws UrlRewriteException
    {
        boolean  rwrtFlag = false;
        String candidate = data.getCandidateUrl();

        // Markers are tested in this order, so a URL containing two of them takes the earlier
        // branch.
        if ( candidate.indexOf( "obj2" ) != -1 )
        {
            data.setAccessUrl( candidate );
            // With no slash after the host, only what follows the host name (a query, say) is kept.
            int pathStart = candidate.indexOf( "/", 8 );
            String displayUrl = "http://otn.oracle.com" + ( pathStart != -1
                ? candidate.substring( pathStart ) : candidate.substring( 8 ).replaceFirst( "[^?#]*", "" ) );
            data.setDisplayUrl( displayUrl );
            rwrtFlag = true;
        } else if ( candidate.indexOf( "obj1" ) != -1 )
        {
            data.setDisplayUrl( candidate );
            data.setAccessUrl( candidate );
            rwrtFlag = true;
        } else if ( candidate.indexOf( "obj5" ) != -1 )
        {
            // The candidate is discarded without any access or display URL being set.
            data.setDiscardFlag( true );
            rwrtFlag = true;
        } else if ( candidate.indexOf( "obj3" ) != -1 )
        {
            data.setDisplayUrl( candidate );
            rwrtFlag = true;
        } else if ( candidate.indexOf( "seed_ds3" ) != -1 )
        {
            data.setDisplayUrl( "http://dummy/display_seed_ds3.htm" );
            data.setAccessUrl( candidate );
            rwrtFlag = true;
        }

        // False when no marker matched, leaving the candidate unchanged.
        return rwrtFlag;
    }

    public void close() throws UrlRewriteException
    {
    }
}
