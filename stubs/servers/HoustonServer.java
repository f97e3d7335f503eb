// Stand-in for the Houston purchase server, a game's server: a small server on this machine that the code's own
// https://purchase-api.example and https://dev.purchase-api.example URLs reach (LocalHosts). It answers each call
// from what it was sent: validation checks the receipt's signature against the public key that comes with it
// (SHA1withRSA, as Play receipts are signed); Codashop keeps simulated orders per game key and user until they are
// consumed; the dynamic store and the subscriptions answer from data that the caller sets.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HoustonServer
{
    // dynamic store data by "platform/initialisation|packs|feed", and active subscriptions by "store/user"
    public static final Map<String, String> s_dynamicStore = new ConcurrentHashMap<>();
    public static final Map<String, String> s_subscriptions = new ConcurrentHashMap<>();
    // each request received, as "METHOD path"
    public static final List<String> s_requests = new ArrayList<>();
    private static final Map<String, List<JSONObject>> s_codashopOrders = new HashMap<>();
    private static int s_lastId = 0;
    private static HttpServer s_server;

    public static synchronized void Start() throws IOException
    {
        if ( s_server == null )
        {
            s_server = LocalHosts.Serve( "purchase-api.example", HoustonServer::Handle );
        }
    }

    public static synchronized void Reset()
    {
        s_dynamicStore.clear();
        s_subscriptions.clear();
        s_codashopOrders.clear();
        s_requests.clear();
    }

    private static void Handle( HttpExchange a_exchange ) throws IOException
    {
        int status = 404;
        String answer = "{\"error\":\"not found\"}";
        try
        {
            String body = new String( a_exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8 );
            String path = a_exchange.getRequestURI().getPath();
            String gameKey = a_exchange.getRequestHeaders().getFirst( "game-key" );
            Matcher match;
            synchronized ( HoustonServer.class )
            {
                s_requests.add( a_exchange.getRequestMethod() + " " + path );
                if ( path.matches( "/partners/\\w+/" ) )
                {
                    Map<String, String> form = Form( body );
                    status = 200;
                    answer = Validate( form.get( "receipt" ), form.get( "signature" ), form.get( "publickey" ), a_exchange );
                }
                else if ( path.matches( "/v2/games/\\d+/validation" ) )
                {
                    JSONObject request = new JSONObject( body );
                    boolean valid = Verify( request.optString( "receipt" ), request.optString( "signature" ), request.optString( "publicKey" ) );
                    status = valid ? 200 : 400;
                    answer = new JSONObject().put( "valid", valid ).put( "transactionId", valid ? NextId( "houston" ) : "" ).toString();
                }
                else if ( ( match = Pattern.compile( "/games/\\d+/dynamic-store/(\\w+)/(\\w+)" ).matcher( path ) ).matches() )
                {
                    String data = s_dynamicStore.get( match.group( 1 ) + "/" + match.group( 2 ) );
                    status = data != null ? 200 : 404;
                    answer = data != null ? data : answer;
                }
                else if ( ( match = Pattern.compile( "/games/\\d+/subscriptions/(\\w+)/([^/]+)" ).matcher( path ) ).matches() )
                {
                    status = 200;
                    answer = s_subscriptions.getOrDefault( match.group( 1 ) + "/" + match.group( 2 ), "[]" );
                }
                else if ( ( match = Pattern.compile( "/codashop/users/([^/]+)/(transactions|orders)" ).matcher( path ) ).matches() )
                {
                    List<JSONObject> orders = s_codashopOrders.computeIfAbsent( gameKey + "/" + match.group( 1 ), key -> new ArrayList<>() );
                    if ( match.group( 2 ).equals( "orders" ) )
                    {
                        JSONObject order = new JSONObject( body ).put( "orderId", NextId( "coda" ) );
                        orders.add( order );
                        status = 201;
                        answer = order.toString();
                    }
                    else
                    {
                        status = 200;
                        answer = new JSONArray( orders ).toString();
                    }
                }
                else if ( ( match = Pattern.compile( "/codashop/users/([^/]+)/orders/([^/]+)/consume" ).matcher( path ) ).matches() )
                {
                    List<JSONObject> orders = s_codashopOrders.getOrDefault( gameKey + "/" + match.group( 1 ), new ArrayList<>() );
                    String orderId = match.group( 2 );
                    if ( orders.removeIf( order -> order.optString( "orderId" ).equals( orderId ) ) )
                    {
                        status = 200;
                        answer = new JSONObject().put( "orderId", orderId ).put( "consumed", true ).toString();
                    }
                }
            }
        }
        catch ( JSONException e )
        {
            status = 400;
            answer = "{\"error\":\"bad request\"}";
        }
        a_exchange.getResponseHeaders().set( "Content-Type", "application/json" );
        LocalHosts.Answer( a_exchange, status, answer );
    }

    private static String NextId( String a_prefix )
    {
        s_lastId++;
        return a_prefix + "-" + s_lastId;
    }

    private static Map<String, String> Form( String a_body )
    {
        Map<String, String> form = new HashMap<>();
        for ( String pair : a_body.split( "&" ) )
        {
            int equals = pair.indexOf( '=' );
            if ( equals > 0 )
            {
                form.put( pair.substring( 0, equals ), URLDecoder.decode( pair.substring( equals + 1 ), StandardCharsets.UTF_8 ) );
            }
        }
        return form;
    }

    // the first validation: always 200, the outcome in "code" / "code_str", the transaction id in a header
    private static String Validate( String a_receipt, String a_signature, String a_publicKey, HttpExchange a_exchange ) throws JSONException
    {
        if ( !Verify( a_receipt, a_signature, a_publicKey ) )
        {
            return new JSONObject().put( "code", 1 ).put( "code_str", "INVALID_SIGNATURE" ).toString();
        }
        a_exchange.getResponseHeaders().set( "ubisoft-transaction-id", NextId( "houston" ) );
        JSONObject receipt = new JSONObject( a_receipt );
        JSONObject order = new JSONObject()
                .put( "orderId", receipt.optString( "orderId" ) )
                .put( "expired", "no" )
                .put( "autoRenewing", receipt.optBoolean( "autoRenewing" ) );
        return new JSONObject().put( "code", 0 ).put( "code_str", "OK" ).put( "orders", new JSONArray().put( order ) ).toString();
    }

    private static boolean Verify( String a_receipt, String a_signature, String a_publicKey )
    {
        try
        {
            PublicKey key = KeyFactory.getInstance( "RSA" ).generatePublic( new X509EncodedKeySpec( Base64.getDecoder().decode( a_publicKey ) ) );
            Signature verifier = Signature.getInstance( "SHA1withRSA" );
            verifier.initVerify( key );
            verifier.update( a_receipt.getBytes( StandardCharsets.UTF_8 ) );
            return verifier.verify( Base64.getDecoder().decode( a_signature ) );
        }
        catch ( Exception e )
        {
            return false;
        }
    }
}
