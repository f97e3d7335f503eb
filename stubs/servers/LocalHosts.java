// Part of the stand-ins for the game's servers (see HoustonServer): the code's own https URLs of those servers reach
// the stand-ins on this machine without being changed. Installed once, a URL handler for https sends a request for a
// routed host (or any host under it) to http://127.0.0.1:<port> with the same path and query. This machine reaches
// no other https host. The routes are system properties, so every Robolectric sandbox sees the same ones.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

public class LocalHosts
{
    private static final String ROUTE = "servers.route.";

    // a server on this machine that answers for the host (and any host under it)
    static HttpServer Serve( String a_host, HttpHandler a_handler ) throws IOException
    {
        HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
        server.createContext( "/", a_handler );
        server.start();
        Route( a_host, server.getAddress().getPort() );
        return server;
    }

    static void Answer( HttpExchange a_exchange, int a_status, String a_body ) throws IOException
    {
        byte[] bytes = a_body.getBytes( StandardCharsets.UTF_8 );
        a_exchange.sendResponseHeaders( a_status, bytes.length == 0 ? -1 : bytes.length );
        try ( OutputStream out = a_exchange.getResponseBody() )
        {
            out.write( bytes );
        }
    }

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
