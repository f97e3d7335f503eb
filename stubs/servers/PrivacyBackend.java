// Stand-in for the privacy backend, a game's server: a small server on this machine that the code's own
// https://*.backend.example URLs reach (LocalHosts). Geo-IP answers the zone and first-party age gate that the caller
// sets, in the ubisoft-zone and use-1stparty-agegate headers; the rules download answers the rules document that the
// caller sets (or the failing status it sets); the account requests decrypt their payload with the game's secret
// (AES/CTR, the key being the secret XOR the request's date header) and answer from it; the consent check answers
// for the install id it was sent.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class PrivacyBackend
{
    public static String s_zone = "";
    public static boolean s_firstPartyAgeGate = false;
    public static String s_rules = null;
    public static int s_rulesStatus = 200;
    // the games' secrets by game id, and the install ids whose user has consented
    public static final Map<Integer, String> s_gameSecrets = new HashMap<>();
    public static final Set<String> s_consentedInstallIds = new HashSet<>();
    private static final Set<String> s_deleteRequests = new HashSet<>();
    private static int s_lastRequest = 0;
    private static HttpServer s_server;

    public static synchronized void Start() throws IOException
    {
        if ( s_server == null )
        {
            s_server = LocalHosts.Serve( "backend.example", PrivacyBackend::Handle );
        }
    }

    public static synchronized void Reset()
    {
        s_zone = "";
        s_firstPartyAgeGate = false;
        s_rules = null;
        s_rulesStatus = 200;
        s_gameSecrets.clear();
        s_consentedInstallIds.clear();
        s_deleteRequests.clear();
    }

    private static void Handle( HttpExchange a_exchange ) throws IOException
    {
        int status = 404;
        String answer = "{\"error\":\"not found\"}";
        String path = a_exchange.getRequestURI().getPath();
        try
        {
            String body = new String( a_exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8 );
            synchronized ( PrivacyBackend.class )
            {
                if ( path.equals( "/public/get" ) )
                {
                    status = s_rules == null ? 404 : s_rulesStatus;
                    answer = status == 200 ? s_rules : "{\"error\":\"rules unavailable\"}";
                }
                else if ( path.equals( "/consent/check/google" ) )
                {
                    String installId = new JSONObject( body ).getString( "installId" );
                    status = 200;
                    answer = new JSONObject().put( "installId", installId ).put( "consent", s_consentedInstallIds.contains( installId ) ).toString();
                }
                else if ( path.startsWith( "/accounts/" ) || path.equals( "/register" ) )
                {
                    JSONObject payload = new JSONObject( body );
                    JSONObject data = Decrypt( payload, a_exchange.getRequestHeaders().getFirst( "date" ) );
                    status = 200;
                    if ( path.equals( "/accounts/delete" ) )
                    {
                        String requestId = "delete-" + ++s_lastRequest;
                        s_deleteRequests.add( requestId );
                        answer = new JSONObject().put( "requestId", requestId ).put( "services", data.getJSONObject( "services" ) ).toString();
                    }
                    else if ( path.equals( "/accounts/delete/cancel" ) )
                    {
                        boolean cancelled = s_deleteRequests.remove( data.getString( "requestId" ) );
                        status = cancelled ? 200 : 404;
                        answer = new JSONObject().put( "requestId", data.getString( "requestId" ) ).put( "cancelled", cancelled ).toString();
                    }
                    else
                    {
                        answer = new JSONObject().put( "appId", data.getString( "appId" ) ).put( "dnaId", data.getString( "dnaId" ) ).put( "registered", true ).toString();
                    }
                }
                else if ( path.equals( "/" ) )
                {
                    status = 200;
                    answer = "";
                    a_exchange.getResponseHeaders().set( "ubisoft-zone", s_zone );
                    a_exchange.getResponseHeaders().set( "use-1stparty-agegate", s_firstPartyAgeGate ? "1" : "0" );
                }
            }
        }
        catch ( Exception e )
        {
            status = 400;
            answer = "{\"error\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        LocalHosts.Answer( a_exchange, status, answer );
    }

    // the payload's data, decrypted with its game's secret; an unknown game or a wrong key fails
    private static JSONObject Decrypt( JSONObject a_payload, String a_date ) throws Exception
    {
        String secret = s_gameSecrets.get( a_payload.getInt( "gameId" ) );
        char[] key = new char[secret.length()];
        for ( int i = 0; i < key.length; i++ )
        {
            key[i] = (char) ( secret.charAt( i ) ^ a_date.charAt( i % a_date.length() ) );
        }
        Cipher cipher = Cipher.getInstance( "AES/CTR/NoPadding" );
        cipher.init( Cipher.DECRYPT_MODE, new SecretKeySpec( new String( key ).getBytes( StandardCharsets.US_ASCII ), "AES" ),
                new IvParameterSpec( Base64.getDecoder().decode( a_payload.getString( "iv" ) ) ) );
        byte[] plain = cipher.doFinal( Base64.getDecoder().decode( a_payload.getString( "data" ) ) );
        return new JSONObject( new String( plain, StandardCharsets.UTF_8 ) );
    }
}
