// Part of the stand-ins for the game's servers (see HoustonServer): the code's own https URLs of those servers reach
// the stand-ins on this machine without being changed. Installed once, a URL handler for https sends a request for a
// routed host (or any host under it) to http://127.0.0.1:<port> with the same path and query. This machine reaches
// no other https host. The routes are system properties, so every Robolectric sandbox sees the same ones.
package servers;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;

public class LocalHosts
{
    private static final String ROUTE = "servers.route.";

    public static synchronized void Route( String a_host, int a_port )
    {
        if ( System.getProperties().stringPropertyNames().stream().noneMatch( name -> name.startsWith( ROUTE ) ) )
        {
            try
            {
                URL.setURLStreamHandlerFactory( protocol -> protocol.equals( "https" ) ? new RoutingHandler() : null );
            }
            catch ( Error alreadyInstalled )
            {
                // another sandbox's copy of this class installed it; it reads the same routes
            }
        }
        System.setProperty( ROUTE + a_host, Integer.toString( a_port ) );
    }

    private static class RoutingHandler extends URLStreamHandler
    {
        @Override
        protected URLConnection openConnection( URL a_url ) throws IOException
        {
            String host = a_url.getHost();
            for ( String name : System.getProperties().stringPropertyNames() )
            {
                String routed = name.startsWith( ROUTE ) ? name.substring( ROUTE.length() ) : null;
                if ( routed != null && ( host.equals( routed ) || host.endsWith( "." + routed ) ) )
                {
                    return new URL( "http", "127.0.0.1", Integer.parseInt( System.getProperty( name ) ), a_url.getFile() ).openConnection();
                }
            }
            throw new UnknownHostException( host );
        }
    }
}
