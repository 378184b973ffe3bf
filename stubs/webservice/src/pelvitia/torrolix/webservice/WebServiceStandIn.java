// Stand-in for the app's web service: an HTTPS server on 127.0.0.1:443 serving the catalogue files,
// placeholder images, the composer page and the hz/mobile/*.php endpoints the app posts to.
//
// It is a test source (never part of the app). The app reaches it through the JVM settings
// -Djdk.net.hosts.file=stubs/webservice/hosts (every host the app names -> 127.0.0.1) and
// -Djavax.net.ssl.trustStore=<keystore made by the build with keytool, SANs for those hosts>.
//
// Start:
//   main()  serves in this JVM and waits (README start).
//   start() for tests: returns at once when a stand-in already answers on the port (started by main, by another
//           class loader's copy of this class such as Robolectric's sandbox, or earlier in this JVM); otherwise it
//           runs main() in a child JVM and waits until it answers. A separate JVM because Robolectric puts Conscrypt
//           first among the JVM's security providers, which the JDK's TLS server cannot work with. The child ends
//           with this JVM (or at stop()).
// Settings (system properties, all optional):
//   webservice.keystore  keystore file (default: javax.net.ssl.trustStore, else target/webservice/keystore.p12)
//   webservice.keystore.password  (default: javax.net.ssl.trustStorePassword, else "webservice")
//   webservice.data      data directory (default: stubs/webservice/data under the working directory)
//
// State (orders, events, uids, registrations, uploads, Facebook posts, composed videos) lives in the serving
// process. Tests read it over HTTPS, which works from any class loader or JVM: etat() returns GET /_stub/etat as
// JSON, fichier(nom) returns GET /_stub/fichiers/<nom>.
//
// Every answer is computed from the request and the stored state; bad input gets [0,"<raison>"]
// (synchronisation.php and checkMobileUser.php: {"status":"error","reason":...}).
package pelvitia.torrolix.webservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance serves everything: the constructor reads the catalogue once, ecouter binds the
 * HTTPS server, and each request goes through traiter, which picks an endpoint by path. Mutable
 * state is kept in the fields below and guarded by this object's monitor, so every read or write
 * of them takes the lock.
 */
public class WebServiceStandIn {

    /**
     * Used both to bind in ecouter and to connect in lire, so the serving side and the reading
     * side always meet on the same port.
     */
    public static final int PORT = 443;
    /** The video server the composer hands out; its hosts are <SERVEUR_VIDEO>.<domain> in the hosts file. */
    public static final String SERVEUR_VIDEO = "gen-videomaker01";

    /**
     * Put in front of every catalogue answer except mobile_regexp.txt (see catalogue).
     */
    private static final byte[] BOM = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
    /**
     * The u (proleptic year) letter is what lets STRICT resolution work without an era field.
     * STRICT rejects an impossible day such as 30 in February instead of moving it to a valid
     * date.
     */
    private static final DateTimeFormatter YYYYMMDD = DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);
    private static final DateTimeFormatter YYYY_MM_DD = DateTimeFormatter.ofPattern("uuuu-MM-dd").withResolverStyle(ResolverStyle.STRICT);
    /**
     * One @, no whitespace or double quote anywhere, and at least one dot after the @. A domain
     * part with no dot fails.
     */
    private static final Pattern EMAIL = Pattern.compile("[^@\\s\"]+@[^@\\s\"]+\\.[^@\\s\"]+");
    /**
     * An optional leading + then 6 to 15 digits only. Spaces, dashes or parentheses make the
     * number fail.
     */
    private static final Pattern TELEPHONE = Pattern.compile("\\+?[0-9]{6,15}");
    /**
     * Only letters, digits, underscore, dot and dash before .png. No slash can appear, so the name
     * is always a single path element when used as a map key or a URL part.
     */
    private static final Pattern NOM_FICHIER = Pattern.compile("[A-Za-z0-9_.-]+\\.png");
    /**
     * A card's column 3 written as J-n is served as today minus n days (see catalogue). For
     * example, J-3 gives the date three days before the request.
     */
    private static final Pattern DATE_RELATIVE = Pattern.compile("J-([0-9]+)");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * The child JVM started by start() in this copy of the class. It is static, so each class
     * loader that loads the class has its own.
     */
    private static Process processus;

    // ---- catalogue, read once from the data directory
    private final JsonArray themes;                                   // [id, titre, description]
    /**
     * Theme id to its card rows, in file order. The LinkedHashMap keeps themes in the order of
     * themes.txt.
     */
    private final Map<Integer, JsonArray> cartesParTheme = new LinkedHashMap<>();
    /**
     * All cards of all themes by id. A card id that appears in two themes keeps the row read last.
     * Rows are used as [id, name, type, date, mms flag]: type "2" is a composer video card and an
     * mms flag of "0" refuses MMS.
     */
    private final Map<Integer, JsonArray> cartes = new HashMap<>();   // card id -> row
    /**
     * Stamp rows; only column 0, the stamp id, is read here (by timbreConnu).
     */
    private final JsonArray timbres;
    /**
     * The init_android.txt object, served as is; its BG_IMG key, when present, also names a
     * background image to serve.
     */
    private final JsonObject config;
    private final JsonObject pays;

    // ---- state, guarded by this
    private int dernierNumero = 500000;
    /**
     * Each counter is pre-incremented before use. The first values handed out are therefore order
     * 500001, event 1, UID M0000001, video 7001 and publication 1.
     */
    private int dernierEvenement = 0;
    private int dernierUid = 0;
    private int derniereVideo = 7000;
    private int dernierePublication = 0;
    /**
     * Order number to the order's fields. There is one order per recipient (see sending).
     */
    private final Map<String, Map<String, String>> commandes = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> evenements = new LinkedHashMap<>();
    /**
     * Each token gets one UID. checkMobileUser searches the values to know whether a UID was
     * handed out.
     */
    private final Map<String, String> uids = new LinkedHashMap<>();                  // device token -> UID
    /**
     * Keyed by token, so a second registration with the same token replaces the first.
     */
    private final Map<String, Map<String, String>> enregistrements = new LinkedHashMap<>(); // token -> registration
    /**
     * Uploaded PNG bytes by file name. A new upload under the same name replaces the old bytes,
     * and a name ending in .png also makes its stem a known stamp (timbreConnu).
     */
    private final Map<String, byte[]> fichiers = new LinkedHashMap<>();
    private final List<Map<String, String>> publications = new ArrayList<>();
    /**
     * Video id to its fields. The serveur field is always SERVEUR_VIDEO, and videoConnue compares
     * against it.
     */
    private final Map<String, Map<String, String>> videos = new LinkedHashMap<>();
    /**
     * Generated image bytes by request path. Each image is drawn once, and later requests for the
     * same path get the stored bytes.
     */
    private final Map<String, byte[]> images = new HashMap<>();

    private HttpsServer serveur;

    /**
     * Serves in this JVM until it exits. The data directory defaults to a path relative to the
     * working directory.
     */
    public static void main(String[] args) throws Exception {
        WebServiceStandIn s = new WebServiceStandIn(new File(System.getProperty("webservice.data", "stubs/webservice/data")));
        s.ecouter();
        System.out.println("Web service stand-in on https://127.0.0.1:" + PORT + " (Ctrl-C to stop)");
        // Boolean.getBoolean reads the system property webservice.enfant, which start() passes as
        // true.
        if (Boolean.getBoolean("webservice.enfant")) {
            // started by start(): ends with the JVM that started it
            ProcessHandle.current().parent().ifPresent(p -> p.onExit().thenRun(() -> System.exit(0)));
        }
        // The latch is never counted down, so the main thread waits forever. It has to: the
        // server's executor threads are daemons and would not keep the JVM alive on their own.
        new CountDownLatch(1).await();
    }

    /** Makes sure a stand-in answers on the port; see the header. */
    public static synchronized void start() {
        // repond succeeds whoever owns the server: main, another class loader's copy, or a child
        // started earlier. In all those cases there is nothing to start.
        if (repond()) {
            return;
        }
        try {
            // Only the directory or jar holding this class and the one holding Gson go on the
            // child's class path. Nothing else from the caller's class path is passed.
            String racine = racine(WebServiceStandIn.class, "pelvitia/torrolix/webservice/WebServiceStandIn.class");
            String gson = racine(JsonParser.class, "com/google/gson/JsonParser.class");
            // The child's output and errors are appended here across runs, and the exceptions
            // below point to this file.
            File journal = new File("target/webservice/server.log").getAbsoluteFile();
            journal.getParentFile().mkdirs();
            // The child runs the same java binary as this JVM. The data and keystore paths are
            // passed as absolute paths and the password is passed through, so the child uses the
            // same files and certificate the caller trusts.
            ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-Dwebservice.enfant=true",
                    "-Dwebservice.data=" + new File(System.getProperty("webservice.data", "stubs/webservice/data")).getAbsolutePath(),
                    "-Dwebservice.keystore=" + new File(cheminKeystore()).getAbsolutePath(),
                    "-Dwebservice.keystore.password=" + motDePasse(),
                    "-cp", racine + File.pathSeparator + gson, WebServiceStandIn.class.getName());
            pb.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(journal));
            Process p = pb.start();
            // Up to 300 polls 100 ms apart, roughly 30 seconds plus the time each probe request
            // takes.
            for (int i = 0; i < 300 && !repond(); i++) {
                // Stops waiting as soon as the child has died, for example when the port is taken
                // or the keystore cannot be read, rather than waiting the full time.
                if (!p.isAlive()) {
                    throw new IllegalStateException("the web service stand-in stopped (exit " + p.exitValue() + "), see " + journal);
                }
                Thread.sleep(100);
            }
            // A last probe after the loop; a child that still does not answer is destroyed so it
            // does not linger.
            if (!repond()) {
                p.destroy();
                throw new IllegalStateException("the web service stand-in does not answer on port " + PORT + ", see " + journal);
            }
            // Kept only once it answers, so stop() never destroys a child that failed to start.
            processus = p;
            // Destroys the child when this JVM shuts down normally. The child also watches its
            // parent's exit (see main).
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        } catch (IOException | InterruptedException e) {
            // Both a failed launch and an interrupted wait surface as an unchecked exception to
            // the test that called start().
            throw new IllegalStateException("web service stand-in could not start: " + e, e);
        }
    }

    /** Stops the child JVM started by this copy of the class (a JVM exit stops it too). */
    public static synchronized void stop() {
        // Does nothing when the server was started by main, by another class loader or by nobody;
        // only this copy's child is stopped.
        if (processus != null) {
            processus.destroy();
            try {
                // Waits for the child to be gone, so the port is free when stop() returns.
                processus.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            processus = null;
        }
    }

    /** The class path entry (directory or jar) a class was loaded from. */
    private static String racine(Class<?> c, String ressource) throws IOException {
        // Asks the class's own loader for its .class file, so the result names the entry that
        // loader actually used.
        URL url = c.getClassLoader().getResource(ressource);
        if (url == null) {
            throw new IOException("not found: " + ressource);
        }
        // Decoding turns percent escapes such as %20 in the path back into the real characters
        // before the path is cut.
        String u = URLDecoder.decode(url.toString(), "UTF-8");
        // A jar URL looks like jar:file:/a/b.jar!/com/... and gives /a/b.jar.
        if (u.startsWith("jar:file:")) {
            return u.substring("jar:file:".length(), u.indexOf("!/"));
        }
        // A directory URL looks like file:/a/classes/<ressource>; dropping the file: prefix and
        // the resource's length gives /a/classes/.
        return u.substring("file:".length(), u.length() - ressource.length());
    }

    /** The stand-in's state as JSON: commandes, evenements, uids, enregistrements, fichiers (name -> size), publications, videos. */
    public static JsonObject etat() throws IOException {
        // Goes over HTTPS, so it reads whichever process holds the state, from any class loader. A
        // non-2xx answer or a connection failure comes out as IOException.
        return JsonParser.parseString(new String(lire("/_stub/etat"), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The bytes of an uploaded file, as kept under its file name. */
    public static byte[] fichier(String nom) throws IOException {
        // The name is URL-encoded here and decoded in traiter, so names with characters that are
        // special in a URL still arrive intact. An unknown name gets a 404, which lire reports as
        // IOException.
        return lire("/_stub/fichiers/" + URLEncoder.encode(nom, "UTF-8"));
    }

    // ------------------------------------------------------------------------------------------------

    WebServiceStandIn(File donnees) throws IOException {
        // Every data file is read here. A missing or malformed file, or a theme without its
        // cartes_<id>.txt, makes construction fail and the server never listens.
        themes = lireDonnees(new File(donnees, "themes.txt")).getAsJsonArray();
        for (JsonElement t : themes) {
            // Theme ids must be plain decimal (parseInt). Card ids go through Integer.decode, as
            // do lookups in carte and composer, so stored keys and request ids are parsed the same
            // way.
            int id = Integer.parseInt(t.getAsJsonArray().get(0).getAsString());
            JsonArray liste = lireDonnees(new File(donnees, "cartes_" + id + ".txt")).getAsJsonArray();
            cartesParTheme.put(id, liste);
            for (JsonElement c : liste) {
                cartes.put(Integer.decode(c.getAsJsonArray().get(0).getAsString()), c.getAsJsonArray());
            }
        }
        timbres = lireDonnees(new File(donnees, "timbres.txt")).getAsJsonArray();
        config = lireDonnees(new File(donnees, "init_android.txt")).getAsJsonObject();
        pays = lireDonnees(new File(donnees, "mobile_regexp.txt")).getAsJsonObject();
    }

    /** A data file: comment lines start with #, the rest is JSON. */
    private static JsonElement lireDonnees(File f) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String ligne : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            // A whole line is dropped when its first non-blank character is #. A # later in a line
            // stays, so JSON strings may contain it.
            if (!ligne.trim().startsWith("#")) {
                sb.append(ligne).append('\n');
            }
        }
        // Every kept line is joined with newlines before parsing, so JSON may span several lines
        // between comment lines.
        return JsonParser.parseString(sb.toString());
    }

    /**
     * Called once per instance. Calling it again would try to bind the same port a second time.
     */
    private void ecouter() throws Exception {
        SSLContext ssl = contexteSsl(true);
        // Listens only on the loopback interface. A backlog of 0 lets the system choose its
        // default.
        serveur = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        serveur.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // A cached pool gives each concurrent request a thread. Handlers therefore run in
        // parallel, which is why state access is synchronized.
        serveur.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "webservice-stand-in");
            t.setDaemon(true);
            return t;
        }));
        // A single context on / receives every path; traiter does all the routing.
        serveur.createContext("/", this::traiter);
        serveur.start();
    }

    /**
     * One PKCS12 keystore serves both roles: as key material when serving and as the trust source
     * when reading. The reader thus trusts exactly the certificate the server presents.
     */
    private static SSLContext contexteSsl(boolean serveur) throws Exception {
        char[] motDePasse = motDePasse().toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(cheminKeystore())) {
            ks.load(in, motDePasse);
        }
        SSLContext ssl = SSLContext.getInstance("TLS");
        if (serveur) {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, motDePasse);
            ssl.init(kmf.getKeyManagers(), null, null);
        } else {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ks);
            ssl.init(null, tmf.getTrustManagers(), null);
        }
        return ssl;
    }

    private static String cheminKeystore() {
        // Precedence runs webservice.keystore, then javax.net.ssl.trustStore, then the build's
        // default path.
        return System.getProperty("webservice.keystore", System.getProperty("javax.net.ssl.trustStore", "target/webservice/keystore.p12"));
    }

    private static String motDePasse() {
        // Same precedence as the keystore path, with "webservice" as the last fallback.
        return System.getProperty("webservice.keystore.password", System.getProperty("javax.net.ssl.trustStorePassword", "webservice"));
    }

    /** GET on the running stand-in (whoever started it), trusting the stand-in's own certificate. */
    private static byte[] lire(String chemin) throws IOException {
        // Connects by the name localhost, so the keystore's certificate must list that name for
        // the handshake to pass.
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://localhost:" + PORT + chemin).openConnection();
        try {
            // Setting the factory on this connection only means the JVM's default trust settings
            // do not matter here.
            c.setSSLSocketFactory(contexteSsl(false).getSocketFactory());
        } catch (Exception e) {
            throw new IOException(e);
        }
        // Both timeouts are 5 seconds, so a probe in repond cannot hang start() for long.
        c.setConnectTimeout(5000);
        c.setReadTimeout(5000);
        // getInputStream throws IOException for an error status, so a 404 never reaches the caller
        // as bytes.
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    private static boolean repond() {
        try {
            // Requires the commandes key, so some other server answering on the port is not
            // mistaken for this one.
            return etat().has("commandes");
        } catch (Exception | LinkageError e) {
            return false;
        }
    }

    // ------------------------------------------------------------------------------------------------

    private void traiter(HttpExchange x) throws IOException {
        try {
            // The raw, still-encoded path is used, so comparisons below see escapes as sent. Only
            // the file name after /_stub/fichiers/ is decoded.
            String chemin = x.getRequestURI().getRawPath();
            String methode = x.getRequestMethod();
            // Every /hz/mobile/ endpoint accepts POST only. Any other method gets a 405 before the
            // body is read.
            if (chemin.startsWith("/hz/mobile/")) {
                if (!methode.equals("POST")) {
                    envoyer(x, 405, "text/plain", "POST attendu".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                byte[] corps = x.getRequestBody().readAllBytes();
                String nom = chemin.substring("/hz/mobile/".length());
                // The upload body is binary multipart and is passed on as raw bytes with its
                // Content-Type. Every other endpoint gets the body decoded to text and split into
                // fields.
                if (nom.equals("upload.php")) {
                    repondre(x, upload(x.getRequestHeaders().getFirst("Content-Type"), corps));
                    return;
                }
                Map<String, String> champs = champs(texte(corps));
                String reponse;
                switch (nom) {
                    case "sending.php": reponse = sending(champs); break;
                    case "sendingStatus.php": reponse = sendingStatus(champs); break;
                    case "createMobileEvent.php": reponse = createEvent(champs); break;
                    case "updateMobileEvent.php": reponse = updateEvent(champs); break;
                    case "deleteMobileEvent.php": reponse = deleteEvent(champs); break;
                    case "synchronisation.php": reponse = synchronisation(champs); break;
                    case "checkMobileUser.php": reponse = checkMobileUser(champs); break;
                    case "mobileUserRegistration.php": reponse = registration(champs); break;
                    case "facebookPost.php": reponse = facebookPost(champs); break;
                    // An unknown PHP name gets an empty 404 and no JSON error.
                    default: envoyer(x, 404, "text/plain", new byte[0]); return;
                }
                repondre(x, reponse);
                return;
            }
            // Outside /hz/mobile/, only GET and HEAD are served. For HEAD, envoyer sends the
            // headers without the body.
            if (!methode.equals("GET") && !methode.equals("HEAD")) {
                envoyer(x, 405, "text/plain", new byte[0]);
                return;
            }
            // Routes are tried in this order: composer, state, uploaded files, catalogue, images,
            // then 404. A path matching none of them falls through to the 404.
            if (chemin.equals("/webview/composer.php")) {
                composer(x);
                return;
            }
            if (chemin.equals("/_stub/etat")) {
                envoyer(x, 200, "application/json; charset=utf-8", etatJson().getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (chemin.startsWith("/_stub/fichiers/")) {
                byte[] f;
                synchronized (this) {
                    // Read under the lock because upload handlers on other threads may be writing
                    // the map.
                    f = fichiers.get(URLDecoder.decode(chemin.substring("/_stub/fichiers/".length()), "UTF-8"));
                }
                envoyer(x, f == null ? 404 : 200, "image/png", f == null ? new byte[0] : f);
                return;
            }
            byte[] catalogue = catalogue(chemin);
            if (catalogue != null) {
                // mobile_regexp.txt: no charset, so the app's reader takes the bytes as Latin-1 and its
                // own re-decoding of the names gives back the UTF-8 text.
                envoyer(x, 200, chemin.endsWith("mobile_regexp.txt") ? "text/plain" : "text/plain; charset=utf-8", catalogue);
                return;
            }
            byte[] image = image(chemin, x.getRequestHeaders().getFirst("Host"));
            if (image != null) {
                envoyer(x, 200, chemin.endsWith(".jpg") ? "image/jpeg" : "image/png", image);
                return;
            }
            envoyer(x, 404, "text/plain", "introuvable".getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            envoyer(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            // The exchange is closed on every path, including early returns and errors.
            x.close();
        }
    }

    private static void repondre(HttpExchange x, String reponse) throws IOException {
        envoyer(x, 200, "text/html; charset=utf-8", reponse.getBytes(StandardCharsets.UTF_8));
    }

    private static void envoyer(HttpExchange x, int code, String type, byte[] corps) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        // An empty body and every HEAD answer are sent with length -1, which HttpExchange takes as
        // "no body", and nothing is written.
        boolean vide = corps.length == 0 || x.getRequestMethod().equals("HEAD");
        // Otherwise the exact length is announced, so the body is sent with a fixed
        // Content-Length.
        x.sendResponseHeaders(code, vide ? -1 : corps.length);
        if (!vide) {
            x.getResponseBody().write(corps);
        }
    }

    // ---- catalogue --------------------------------------------------------------------------------

    private byte[] catalogue(String chemin) {
        // Returns null for a path that is not a catalogue file, so traiter goes on to try images.
        // Otherwise returns the JSON bytes, prefixed with the BOM except for mobile_regexp.txt.
        JsonElement contenu;
        boolean bom = true;
        Matcher m;
        if (chemin.equals("/iphone/themes.txt")) {
            JsonArray servi = new JsonArray();
            for (JsonElement t : themes) {
                JsonArray r = t.getAsJsonArray();
                JsonArray ligne = new JsonArray();
                ligne.add(r.get(0));
                ligne.add(r.get(1));
                // The served third column is computed, not read: the number of card rows of that
                // theme as a string. A theme with 12 cards gives "12".
                ligne.add(String.valueOf(cartesParTheme.get(Integer.parseInt(r.get(0).getAsString())).size()));
                ligne.add(r.get(2));
                servi.add(ligne);
            }
            contenu = servi;
        } else if ((m = Pattern.compile("/iphone/version3/cartes_(-?[0-9]+)\\.txt").matcher(chemin)).matches()) {
            JsonArray liste = cartesParTheme.get(Integer.parseInt(m.group(1)));
            if (liste == null) {
                // Null means "not a catalogue file": traiter then tries the image routes and
                // finally answers 404.
                return null;
            }
            JsonArray servi = new JsonArray();
            for (JsonElement c : liste) {
                // The row is copied so the J-n form stays in the stored catalogue. Each request
                // therefore recomputes the date from the current day.
                JsonArray ligne = c.getAsJsonArray().deepCopy();
                Matcher j = DATE_RELATIVE.matcher(ligne.get(3).getAsString());
                if (j.matches()) {
                    // Written as yyyyMMdd. J-0 gives today.
                    ligne.set(3, GSON.toJsonTree(LocalDate.now().minusDays(Long.parseLong(j.group(1))).format(YYYYMMDD)));
                }
                servi.add(ligne);
            }
            contenu = servi;
        } else if (chemin.equals("/iphone/timbres.txt")) {
            contenu = timbres;
        } else if (chemin.equals("/iphone/init_android.txt")) {
            contenu = config;
        } else if (chemin.equals("/iphone/mobile_regexp.txt")) {
            contenu = pays;
            bom = false;
        } else {
            return null;
        }
        // Every catalogue answer is compact Gson output of the data, so comments and layout in the
        // data files are never served.
        byte[] json = GSON.toJson(contenu).getBytes(StandardCharsets.UTF_8);
        if (!bom) {
            return json;
        }
        // The result is the 3 BOM bytes followed by the JSON bytes.
        byte[] r = new byte[BOM.length + json.length];
        System.arraycopy(BOM, 0, r, 0, BOM.length);
        System.arraycopy(json, 0, r, BOM.length, json.length);
        return r;
    }

    /** Placeholder images for what the catalogue and the composed videos hold; null (404) for anything else. */
    private byte[] image(String chemin, String hote) {
        // The first matching rule fixes the hue, the size and the format. Each rule also requires
        // that the item exists: a theme, a card, a stamp, the configured background or a composed
        // video. An unknown item gives null and a 404.
        Matcher m;
        float teinte;
        int largeur, hauteur;
        String format = "png";
        if ((m = Pattern.compile("/iphone/images/themes/([0-9]+)_big\\.png").matcher(chemin)).matches()
                && cartesParTheme.containsKey(Integer.parseInt(m.group(1)))) {
            // Theme 3 gives a hue of 0.30.
            teinte = 0.10f * Integer.parseInt(m.group(1));
            largeur = 320;
            hauteur = 160;
        } else if ((m = Pattern.compile("/iphone/images/cartes/([0-9]+)/([0-9]+)_main\\.png").matcher(chemin)).matches()
                && m.group(1).equals(m.group(2)) && cartes.containsKey(Integer.parseInt(m.group(1)))) {
            // Card 5 gives 0.05 + 1.85 = 1.90. Only the fractional part, 0.90, is used below.
            teinte = 0.05f + 0.37f * Integer.parseInt(m.group(1));
            largeur = 240;
            hauteur = 180;
        } else if ((m = Pattern.compile("/iphone/images/timbres/([A-Za-z0-9_]+)\\.png").matcher(chemin)).matches()
                && timbreConnu(m.group(1))) {
            // hashCode may be negative or huge; the fraction taken below still yields a hue in
            // [0,1).
            teinte = 0.6f + 0.11f * m.group(1).hashCode();
            largeur = 100;
            hauteur = 100;
        } else if (config.has("BG_IMG") && chemin.equals("/iphone/images/" + config.get("BG_IMG").getAsString())) {
            teinte = 0.55f;
            largeur = 360;
            hauteur = 640;
        } else if ((m = Pattern.compile("/preview/([0-9]+)\\.jpg").matcher(chemin)).matches() && videoConnue(m.group(1),
                hote == null ? "" : hote.split("[.:]")[0])) {
            teinte = 0.8f + 0.29f * Integer.parseInt(m.group(1));
            largeur = 320;
            hauteur = 240;
            format = "jpg";
        } else {
            return null;
        }
        // Cache check under the lock. Drawing happens outside it, so two simultaneous first
        // requests may both draw, and the later put keeps equal bytes.
        synchronized (this) {
            byte[] deja = images.get(chemin);
            if (deja != null) {
                return deja;
            }
        }
        BufferedImage img = new BufferedImage(largeur, hauteur, BufferedImage.TYPE_INT_RGB);
        // teinte - floor(teinte) keeps the hue fraction in [0,1) even when negative: -0.25 becomes
        // 0.75. Saturation and brightness are fixed, so images differ only by hue and size.
        int rgb = Color.HSBtoRGB(teinte - (float) Math.floor(teinte), 0.55f, 0.85f);
        for (int y = 0; y < hauteur; y++) {
            for (int x = 0; x < largeur; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The format name is png or jpg, as chosen above.
            ImageIO.write(img, format, out);
        } catch (IOException e) {
            // A write into memory only fails in the encoder; it is turned into an unchecked
            // exception, which traiter answers with a 500.
            throw new IllegalStateException(e);
        }
        synchronized (this) {
            images.put(chemin, out.toByteArray());
        }
        return out.toByteArray();
    }

    private boolean timbreConnu(String id) {
        // Catalogue stamps are checked first, without the lock, because that array never changes
        // after construction.
        for (JsonElement t : timbres) {
            if (t.getAsJsonArray().get(0).getAsString().equals(id)) {
                return true;
            }
        }
        synchronized (this) {
            // An uploaded file named <id>.png also counts as a stamp, so a stamp accepted by
            // upload can be used in sending.
            return fichiers.containsKey(id + ".png");
        }
    }

    private synchronized boolean videoConnue(String videoId, String serveurVideo) {
        Map<String, String> v = videos.get(videoId);
        // Both the id and the server must match. A known id on another server name is refused.
        return v != null && v.get("serveur").equals(serveurVideo);
    }

    // ---- composer page (type 2 cards) -------------------------------------------------------------

    /**
     * composer.php?id=<card>: the form; &creer=1&texte=...: makes a video and redirects to
     * composer.php?id=<card>&server=<serveur>&video_id=<video> (the URL the app reads); &modify=1 shows the form again.
     */
    private void composer(HttpExchange x) throws IOException {
        // Query names and values are URL-decoded. A part without = gets an empty value, and a
        // repeated name keeps its last value.
        Map<String, String> q = new HashMap<>();
        String requete = x.getRequestURI().getRawQuery();
        if (requete != null) {
            for (String p : requete.split("&")) {
                int eq = p.indexOf('=');
                q.put(URLDecoder.decode(eq < 0 ? p : p.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(p.substring(eq + 1), "UTF-8"));
            }
        }
        JsonArray carte = null;
        try {
            // A missing or non-numeric id makes decode throw. It ends, like an unknown id, in the
            // 404 below.
            carte = cartes.get(Integer.decode(q.getOrDefault("id", "")));
        } catch (NumberFormatException e) {
            // unknown card below
        }
        // Only cards whose type column is "2" can be composed.
        if (carte == null || !carte.get(2).getAsString().equals("2")) {
            envoyer(x, 404, "text/html; charset=utf-8", page("Carte introuvable",
                    "<p>Cette carte n'est pas une carte vidéo personnalisable.</p>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        String id = carte.get(0).getAsString();
        // Escaped once here because page() inserts the title as given.
        String nom = echapper(carte.get(1).getAsString());
        if (q.containsKey("creer")) {
            String texte = q.getOrDefault("texte", "").trim();
            // Text that is blank after trimming redisplays the form with a message, and no video
            // is made.
            if (texte.isEmpty()) {
                envoyer(x, 200, "text/html; charset=utf-8", formulaire(id, nom, "Veuillez écrire le texte de votre vidéo.", "")
                        .getBytes(StandardCharsets.UTF_8));
                return;
            }
            String video;
            synchronized (this) {
                // The id is taken and the video stored in the same locked block, so two concurrent
                // creations never share an id.
                video = String.valueOf(++derniereVideo);
                Map<String, String> v = new LinkedHashMap<>();
                v.put("video_id", video);
                v.put("serveur", SERVEUR_VIDEO);
                v.put("carte", id);
                v.put("texte", texte);
                videos.put(video, v);
            }
            // The Location is relative. The caller gets the new video's id and server from the
            // query of the URL it is sent to.
            x.getResponseHeaders().set("Location", "/webview/composer.php?id=" + id + "&server=" + SERVEUR_VIDEO + "&video_id=" + video);
            envoyer(x, 302, "text/html; charset=utf-8", new byte[0]);
            return;
        }
        String video = q.get("video_id");
        // A video_id alone shows the finished video; adding modify instead shows the form again
        // with the stored text.
        if (video != null && !q.containsKey("modify")) {
            if (!videoConnue(video, q.getOrDefault("server", ""))) {
                envoyer(x, 404, "text/html; charset=utf-8", page("Vidéo introuvable", "<p>Cette vidéo n'existe pas.</p>")
                        .getBytes(StandardCharsets.UTF_8));
                return;
            }
            // The preview URL uses the video server's host name, so image() can check the Host
            // label against the video's server.
            String apercu = "https://" + SERVEUR_VIDEO + ".greetings.example/preview/" + video + ".jpg";
            envoyer(x, 200, "text/html; charset=utf-8", page(nom, "<p>Votre vidéo est prête.</p><img src=\"" + apercu
                    + "\" alt=\"aperçu\"/><p><a href=\"/webview/composer.php?id=" + id + "&amp;server=" + SERVEUR_VIDEO
                    + "&amp;video_id=" + video + "&amp;modify=1\">Modifier</a></p>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        String ancien;
        synchronized (this) {
            // An unknown or absent video_id simply gives an empty text area.
            ancien = video != null && videos.containsKey(video) ? videos.get(video).get("texte") : "";
        }
        envoyer(x, 200, "text/html; charset=utf-8", formulaire(id, nom, "", ancien).getBytes(StandardCharsets.UTF_8));
    }

    private static String formulaire(String id, String nom, String erreur, String texte) {
        // The error text is not escaped, so only the fixed message from composer is passed here.
        // The user's text is escaped.
        return page(nom, (erreur.isEmpty() ? "" : "<p class=\"erreur\">" + erreur + "</p>")
                + "<form method=\"get\" action=\"/webview/composer.php\"><input type=\"hidden\" name=\"id\" value=\"" + id + "\"/>"
                + "<input type=\"hidden\" name=\"creer\" value=\"1\"/><label>Votre texte <textarea name=\"texte\">"
                + echapper(texte) + "</textarea></label><button type=\"submit\">Créer ma vidéo</button></form>");
    }

    private static String page(String titre, String corps) {
        // The title goes in unescaped, so callers escape anything that came from data.
        return "<!DOCTYPE html><html lang=\"fr\"><head><meta charset=\"utf-8\"/><title>" + titre + "</title></head><body><h1>"
                + titre + "</h1>" + corps + "</body></html>";
    }

    private static String echapper(String s) {
        // & is replaced first. If it came later, it would turn the entities made by the other
        // replacements into &amp;lt; and similar.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- form bodies ------------------------------------------------------------------------------

    /** Body bytes: UTF-8 when they decode as such, else Latin-1 (some callers send StringEntity's default charset). */
    private static String texte(byte[] corps) {
        // The decode is strict: any invalid UTF-8 sequence throws instead of being replaced by
        // U+FFFD, which is what allows the Latin-1 fallback.
        try {
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(corps)).toString();
        } catch (CharacterCodingException e) {
            // Latin-1 maps each byte to one character, so this never fails. A lone 0xE9 byte,
            // invalid as UTF-8, comes out as é.
            return new String(corps, StandardCharsets.ISO_8859_1);
        }
    }

    /**
     * Form-like text: name=value pairs joined by &, values are raw JSON (not url-encoded); an & inside a value comes
     * as %26. A pair only starts at an & followed by name=, so a stray & inside a value does not cut it.
     */
    static Map<String, String> champs(String corps) {
        Map<String, String> champs = new LinkedHashMap<>();
        // Splits only at an & followed by a name and =. In a=["x&y"]&b=2, the & inside the string
        // is followed by y" and no =, so only the & before b=2 splits. The result is a=["x&y"] and
        // b=2.
        for (String p : corps.split("&(?=[A-Za-z_][A-Za-z0-9_]*=)")) {
            int eq = p.indexOf('=');
            // A part without = or with an empty name is dropped. A repeated name keeps the value
            // of its last occurrence.
            if (eq <= 0) {
                continue;
            }
            String v = p.substring(eq + 1).trim();
            // JSON values (starting with [ or {) are never URL-decoded. Other values containing %
            // are, so x=a%20b gives "a b", and a + would become a space.
            if (!v.startsWith("[") && !v.startsWith("{") && v.contains("%")) {
                try {
                    v = URLDecoder.decode(v, "UTF-8");
                } catch (IllegalArgumentException | IOException e) {
                    // kept as sent
                }
            }
            // %26 becomes & in every value, JSON included. This is how a caller sends an & that
            // would otherwise start a new pair.
            champs.put(p.substring(0, eq).trim(), v.replace("%26", "&"));
        }
        return champs;
    }

    /**
     * Gives null for unparsable text and for JSON that is not an array, so callers test only for
     * null.
     */
    private static JsonArray tableau(String json) {
        try {
            JsonElement e = JsonParser.parseString(json);
            return e.isJsonArray() ? e.getAsJsonArray() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Same rule as tableau, for objects.
     */
    private static JsonObject objet(String json) {
        try {
            JsonElement e = JsonParser.parseString(json);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String chaine(JsonArray a, int i) {
        // Gives "" for a null array, an index past the end, JSON null, or a nested array or
        // object, so callers never need their own bounds or type checks.
        if (a == null || i >= a.size() || a.get(i).isJsonNull() || !a.get(i).isJsonPrimitive()) {
            return "";
        }
        return a.get(i).getAsString();
    }

    private static String chaine(JsonObject o, String cle) {
        // Also gives "" for a null object. checkMobileUser relies on that to read fields before
        // testing data for null.
        if (o == null || !o.has(cle) || !o.get(cle).isJsonPrimitive()) {
            return "";
        }
        return o.get(cle).getAsString();
    }

    private static boolean absent(String s) {
        // The literal text null counts as absent, as do null, empty and blank.
        return s == null || s.trim().isEmpty() || s.trim().equals("null");
    }

    private static String erreur(String raison) {
        JsonArray r = new JsonArray();
        r.add(0);
        r.add(raison);
        // The common failure answer, [0,"<raison>"].
        return GSON.toJson(r);
    }

    private JsonArray carte(String id) {
        try {
            // Trims and decodes like composer, so an id sent with spaces around it still finds its
            // card. A non-number gives null.
            return cartes.get(Integer.decode(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- endpoints ----------------------------------------------------------------------------------

    /** expediteur=[civ,nom,prenom,email,pub,tel,uid(,pays)]&donnees=[carte,timbre,message,yyyy-MM-dd,""(,video,serveur)]&destinataire=[[prenom,email,tel|"NULL",confirm(,pays)],...] */
    private String sending(Map<String, String> f) {
        // Fields are checked in a fixed order and the first failure is the answer. No order is
        // stored unless every field and every recipient passes.
        JsonArray exp = tableau(f.getOrDefault("expediteur", ""));
        JsonArray don = tableau(f.getOrDefault("donnees", ""));
        JsonArray dest = tableau(f.getOrDefault("destinataire", ""));
        if (exp == null || don == null || dest == null) {
            return erreur((exp == null ? "expediteur" : don == null ? "donnees" : "destinataire") + " manquant ou illisible (tableau JSON attendu)");
        }
        // At least 7 sender items are needed, because column 3 (email) and column 6 (uid) are
        // read.
        if (exp.size() < 7) {
            return erreur("expediteur incomplet");
        }
        String emailExpediteur = chaine(exp, 3);
        if (!EMAIL.matcher(emailExpediteur).matches()) {
            return erreur("adresse email de l'expéditeur invalide : " + emailExpediteur);
        }
        if (don.size() < 4) {
            return erreur("donnees incomplètes");
        }
        // Column 0 of donnees is the card id. Column 2 (message) is stored without any check.
        JsonArray carte = carte(chaine(don, 0));
        if (carte == null) {
            return erreur("carte inconnue : " + chaine(don, 0));
        }
        String timbre = chaine(don, 1);
        if (!timbreConnu(timbre)) {
            return erreur("timbre inconnu : " + timbre);
        }
        LocalDate date;
        try {
            // Any valid date is accepted, past dates included. sendingStatus compares it with
            // today.
            date = LocalDate.parse(chaine(don, 3), YYYY_MM_DD);
        } catch (DateTimeParseException e) {
            return erreur("date d'envoi invalide : " + chaine(don, 3));
        }
        String video = "";
        // Only composer cards (type "2") need a video: columns 5 and 6 must name a composed video
        // and its server. For other cards, video stays "".
        if (carte.get(2).getAsString().equals("2")) {
            video = chaine(don, 5);
            if (!videoConnue(video, chaine(don, 6))) {
                return erreur("vidéo personnalisée inconnue : " + video + " sur " + chaine(don, 6));
            }
        }
        if (dest.size() == 0) {
            return erreur("aucun destinataire");
        }
        List<Map<String, String>> nouvelles = new ArrayList<>();
        for (JsonElement d : dest) {
            JsonArray r = d.isJsonArray() ? d.getAsJsonArray() : null;
            if (r == null || r.size() < 4) {
                return erreur("destinataire incomplet : " + d);
            }
            String email = chaine(r, 1).trim();
            String tel = chaine(r, 2).trim();
            // A recipient goes by MMS when its phone is neither empty nor the text NULL. Otherwise
            // it goes by email, and the email is then required.
            boolean mms = !tel.isEmpty() && !tel.equals("NULL");
            if (mms) {
                if (!TELEPHONE.matcher(tel).matches()) {
                    return erreur("numéro de téléphone invalide : " + tel);
                }
                // The card's column 4 equal to "0" refuses every MMS recipient of that card.
                if (carte.get(4).getAsString().equals("0")) {
                    return erreur("carte non disponible par MMS : " + carte.get(0).getAsString());
                }
                // With MMS the email is optional, but one that is given must still be valid.
                if (!email.isEmpty() && !EMAIL.matcher(email).matches()) {
                    return erreur("adresse email invalide : " + email);
                }
            } else if (!EMAIL.matcher(email).matches()) {
                return erreur("adresse email invalide : " + email);
            }
            Map<String, String> c = new LinkedHashMap<>();
            c.put("date", date.format(YYYY_MM_DD));
            c.put("carte", carte.get(0).getAsString());
            c.put("timbre", timbre);
            c.put("message", chaine(don, 2));
            c.put("video", video);
            c.put("expediteur", emailExpediteur);
            c.put("uid", chaine(exp, 6));
            c.put("prenom", chaine(r, 0));
            c.put("email", email);
            c.put("telephone", mms ? tel : "");
            // Column 4, the country, is optional and stored as "" when absent.
            c.put("pays", chaine(r, 4));
            c.put("canal", mms ? "mms" : "email");
            nouvelles.add(c);
        }
        JsonArray numeros = new JsonArray();
        // Numbers are given out under the lock in recipient order, so one request gets consecutive
        // numbers. From 500000, two recipients get [1,["500001","500002"]].
        synchronized (this) {
            for (Map<String, String> c : nouvelles) {
                String numero = String.valueOf(++dernierNumero);
                Map<String, String> avecNumero = new LinkedHashMap<>();
                avecNumero.put("numero", numero);
                avecNumero.putAll(c);
                commandes.put(numero, avecNumero);
                numeros.add(numero);
            }
        }
        JsonArray r = new JsonArray();
        r.add(1);
        r.add(numeros);
        return GSON.toJson(r);
    }

    /** num_cmd=["n"]: [1] once the order's date has come, [0] before it or for an unknown order. */
    private String sendingStatus(Map<String, String> f) {
        // Only the first element of num_cmd is read.
        JsonArray num = tableau(f.getOrDefault("num_cmd", ""));
        if (num == null || num.size() == 0) {
            return erreur("num_cmd attendu : [\"<numéro>\"]");
        }
        Map<String, String> c;
        synchronized (this) {
            c = commandes.get(chaine(num, 0));
        }
        // [1] when the order's date is today or earlier. A future date, or an order this server
        // never made, gives [0].
        boolean arrivee = c != null && !LocalDate.parse(c.get("date"), YYYY_MM_DD).isAfter(LocalDate.now());
        return arrivee ? "[1]" : "[0]";
    }

    /** evenement=[[type,nom,yyyyMMdd,uid,repetition],...] -> ["<id>",...] */
    private String createEvent(Map<String, String> f) {
        // The same all-or-nothing rule as sending: one bad event rejects the request and none is
        // stored.
        JsonArray liste = tableau(f.getOrDefault("evenement", ""));
        if (liste == null || liste.size() == 0) {
            return erreur("evenement attendu : [[type,nom,date,uid,repetition]]");
        }
        List<Map<String, String>> nouveaux = new ArrayList<>();
        for (JsonElement e : liste) {
            JsonArray r = e.isJsonArray() ? e.getAsJsonArray() : null;
            if (r == null || r.size() < 5) {
                return erreur("evenement incomplet : " + e);
            }
            // The row's column 3 is the uid, stored as given. Type (column 0) and repetition
            // (column 4) are not checked.
            Map<String, String> ev = evenement(chaine(r, 0), chaine(r, 1), chaine(r, 2), chaine(r, 4));
            if (ev.containsKey("erreur")) {
                return erreur(ev.get("erreur"));
            }
            ev.put("uid", chaine(r, 3));
            nouveaux.add(ev);
        }
        JsonArray ids = new JsonArray();
        synchronized (this) {
            for (Map<String, String> ev : nouveaux) {
                // Ids are consecutive within one request and never reused, even after a delete.
                String id = String.valueOf(++dernierEvenement);
                Map<String, String> avecId = new LinkedHashMap<>();
                avecId.put("id", id);
                avecId.putAll(ev);
                evenements.put(id, avecId);
                ids.add(id);
            }
        }
        // A bare array of ids, with no leading 1.
        return GSON.toJson(ids);
    }

    private static Map<String, String> evenement(String type, String nom, String date, String repetition) {
        Map<String, String> ev = new LinkedHashMap<>();
        // Returns a map with only an erreur key on failure, which callers test with containsKey.
        if (absent(nom)) {
            ev.put("erreur", "nom de l'événement manquant");
            return ev;
        }
        try {
            // Strict yyyyMMdd: a date with dashes, or an impossible day, gives an error.
            LocalDate.parse(date, YYYYMMDD);
        } catch (DateTimeParseException e) {
            ev.put("erreur", "date de l'événement invalide (aaaammjj) : " + date);
            return ev;
        }
        ev.put("type", type);
        ev.put("nom", nom);
        ev.put("date", date);
        ev.put("repetition", repetition);
        return ev;
    }

    /** evenement=[id,type,nom,yyyyMMdd,repetition] */
    private String updateEvent(Map<String, String> f) {
        JsonArray r = tableau(f.getOrDefault("evenement", ""));
        if (r == null || r.size() < 5) {
            return erreur("evenement attendu : [id,type,nom,date,repetition]");
        }
        // Validated before the lock. Only an event that still exists is changed.
        Map<String, String> ev = evenement(chaine(r, 1), chaine(r, 2), chaine(r, 3), chaine(r, 4));
        if (ev.containsKey("erreur")) {
            return erreur(ev.get("erreur"));
        }
        String id = chaine(r, 0);
        synchronized (this) {
            Map<String, String> existant = evenements.get(id);
            if (existant == null) {
                return erreur("événement inconnu : " + id);
            }
            // putAll replaces type, name, date and repetition. The id and uid given at creation
            // stay.
            existant.putAll(ev);
        }
        return "[1]";
    }

    /** ID=<id> */
    private String deleteEvent(Map<String, String> f) {
        // Trimmed, and compared as text with the ids handed out by createEvent.
        String id = f.getOrDefault("ID", "").trim();
        synchronized (this) {
            // Deleting an id twice gives the error the second time.
            if (evenements.remove(id) == null) {
                return erreur("événement inconnu : " + id);
            }
        }
        return "[1]";
    }

    /** data={"device_token":...} -> {"status":"ok","UID":...}, the same UID for the same token. */
    private String synchronisation(Map<String, String> f) {
        JsonObject data = objet(f.getOrDefault("data", ""));
        JsonObject r = new JsonObject();
        if (data == null) {
            r.addProperty("status", "error");
            r.addProperty("reason", "data attendu (objet JSON)");
        } else if (absent(chaine(data, "device_token"))) {
            r.addProperty("status", "error");
            r.addProperty("reason", "device_token manquant");
        } else {
            String token = chaine(data, "device_token");
            String uid;
            synchronized (this) {
                uid = uids.get(token);
                if (uid == null) {
                    // %07d zero-pads to 7 digits: 1 gives M0000001. Past 9999999 the number simply
                    // grows to 8 digits.
                    uid = String.format("M%07d", ++dernierUid);
                    // Looking up and assigning in one locked block gives one UID per token even
                    // when two threads ask at once.
                    uids.put(token, uid);
                }
            }
            r.addProperty("status", "ok");
            r.addProperty("UID", uid);
        }
        return GSON.toJson(r);
    }

    /** data={"UID":...,"device_token":...} -> ok for a UID this service gave out, else error with the reason. */
    private String checkMobileUser(Map<String, String> f) {
        JsonObject data = objet(f.getOrDefault("data", ""));
        // Read before the null test; chaine gives "" for a null object, so this cannot throw.
        String uid = chaine(data, "UID");
        String token = chaine(data, "device_token");
        String raison = null;
        if (data == null) {
            raison = "data attendu (objet JSON)";
        } else if (absent(uid)) {
            raison = "UID manquant";
        } else {
            synchronized (this) {
                // containsValue scans every token's UID, so a UID is known only if synchronisation
                // has handed it out.
                if (!uids.containsValue(uid)) {
                    raison = "UID inconnu : " + uid;
                } else if (!absent(token) && uids.containsKey(token) && !uids.get(token).equals(uid)) {
                    raison = "device_token lié à un autre UID";
                }
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("status", raison == null ? "ok" : "error");
        if (raison != null) {
            r.addProperty("reason", raison);
        }
        return GSON.toJson(r);
    }

    /** android=[uuid,token,application,version]: keeps the device's token. */
    private String registration(Map<String, String> f) {
        JsonArray a = tableau(f.getOrDefault("android", ""));
        // Two items are enough. Application and version are stored as "" when missing.
        if (a == null || a.size() < 2) {
            return erreur("android attendu : [uuid,token,application,version]");
        }
        // The token is checked before the uuid, so a request missing both reports the token.
        if (absent(chaine(a, 1))) {
            return erreur("token manquant");
        }
        if (absent(chaine(a, 0))) {
            return erreur("uuid manquant");
        }
        Map<String, String> e = new LinkedHashMap<>();
        e.put("uuid", chaine(a, 0));
        e.put("token", chaine(a, 1));
        e.put("application", chaine(a, 2));
        e.put("version", chaine(a, 3));
        synchronized (this) {
            // Re-registering a token replaces the earlier record, so only the latest record per
            // token is kept.
            enregistrements.put(chaine(a, 1), e);
        }
        return "[1]";
    }

    /** multipart/form-data with one file part: keeps the PNG under its file name. */
    private String upload(String type, byte[] corps) {
        // The boundary may be quoted or not, and ends at a quote or semicolon. A missing
        // Content-Type, a type that is not multipart, or no boundary gives the error.
        Matcher m = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (m == null || !type.startsWith("multipart/form-data") || !m.find()) {
            return erreur("multipart/form-data attendu");
        }
        byte[] debut = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        // Only the first part is read; any later parts are ignored.
        int i = chercher(corps, debut, 0);
        if (i < 0) {
            return erreur("délimiteur introuvable");
        }
        int entetes = i + debut.length;
        // The part's headers run from the delimiter to the first blank line.
        int finEntetes = chercher(corps, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), entetes);
        if (finEntetes < 0) {
            return erreur("partie sans en-têtes");
        }
        String enTetes = new String(corps, entetes, finEntetes - entetes, StandardCharsets.UTF_8);
        // Only a part with a filename is taken. A plain form field as the first part gives the
        // error below.
        Matcher nom = Pattern.compile("filename=\"([^\"]*)\"").matcher(enTetes);
        if (!nom.find()) {
            return erreur("aucun fichier dans la requête");
        }
        // The file bytes start right after the blank line (4 bytes) and end before the CRLF that
        // precedes the next delimiter.
        int donnees = finEntetes + 4;
        int fin = chercher(corps, ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1), donnees);
        if (fin < 0) {
            return erreur("fin de partie introuvable");
        }
        String fichier = nom.group(1);
        // The name is checked against NOM_FICHIER only after the part has been parsed, so a wrong
        // name and a malformed body give different reasons.
        if (!NOM_FICHIER.matcher(fichier).matches()) {
            return erreur("nom de fichier refusé : " + fichier);
        }
        byte[] png = java.util.Arrays.copyOfRange(corps, donnees, fin);
        byte[] signature = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};
        // The first 8 bytes must equal the PNG signature; a shorter file fails the same way.
        if (png.length < signature.length || !java.util.Arrays.equals(java.util.Arrays.copyOf(png, signature.length), signature)) {
            return erreur("le fichier n'est pas une image PNG");
        }
        synchronized (this) {
            fichiers.put(fichier, png);
        }
        JsonArray r = new JsonArray();
        r.add(1);
        r.add(fichier);
        // The answer echoes the stored name: [1,"<name>"].
        return GSON.toJson(r);
    }

    private static int chercher(byte[] dans, byte[] quoi, int depuis) {
        // A naive byte search from depuis. It gives -1 when quoi is not found or is longer than
        // what is left.
        for (int i = depuis; i + quoi.length <= dans.length; i++) {
            int k = 0;
            while (k < quoi.length && dans[i + k] == quoi[k]) {
                k++;
            }
            if (k == quoi.length) {
                return i;
            }
        }
        return -1;
    }

    /** expediteur=[...]&ID_carte=<id>&destinataire=[[id,nom,nom],...](&cvp=[video,serveur]) -> [1,"<publication>"] */
    private String facebookPost(Map<String, String> f) {
        JsonArray exp = tableau(f.getOrDefault("expediteur", ""));
        JsonArray dest = tableau(f.getOrDefault("destinataire", ""));
        // The sender must have at least 7 items, because columns 3 and 6 are stored.
        if (exp == null || dest == null || exp.size() < 7) {
            return erreur("expediteur et destinataire sont attendus (tableaux JSON)");
        }
        JsonArray carte = carte(f.getOrDefault("ID_carte", ""));
        if (carte == null) {
            return erreur("carte inconnue : " + f.getOrDefault("ID_carte", ""));
        }
        String video = "";
        if (carte.get(2).getAsString().equals("2")) {
            JsonArray cvp = tableau(f.getOrDefault("cvp", ""));
            // When cvp is missing, tableau gives null and chaine gives "". No video has id "", so
            // a composer card without cvp is refused.
            video = chaine(cvp, 0);
            if (!videoConnue(video, chaine(cvp, 1))) {
                return erreur("vidéo personnalisée inconnue : " + video);
            }
        }
        List<String> amis = new ArrayList<>();
        for (JsonElement d : dest) {
            JsonArray r = d.isJsonArray() ? d.getAsJsonArray() : null;
            // Each recipient needs at least two items and a non-absent id in column 0. The name in
            // column 1 is what gets stored.
            if (r == null || r.size() < 2 || absent(chaine(r, 0))) {
                return erreur("destinataire incomplet : " + d);
            }
            amis.add(chaine(r, 1));
        }
        Map<String, String> p = new LinkedHashMap<>();
        String numero;
        synchronized (this) {
            numero = String.valueOf(++dernierePublication);
            p.put("numero", numero);
            p.put("carte", carte.get(0).getAsString());
            p.put("video", video);
            p.put("expediteur", chaine(exp, 3));
            p.put("uid", chaine(exp, 6));
            // All friend names are stored in one string, joined by ", ".
            p.put("destinataires", String.join(", ", amis));
            publications.add(p);
        }
        JsonArray r = new JsonArray();
        r.add(1);
        r.add(numero);
        return GSON.toJson(r);
    }

    /**
     * Built under the lock, so the JSON is one consistent view across every map.
     */
    private synchronized String etatJson() {
        JsonObject e = new JsonObject();
        // Orders go out as an array of their field maps, in creation order. The other maps keep
        // their keys.
        e.add("commandes", GSON.toJsonTree(new ArrayList<>(commandes.values())));
        e.add("evenements", GSON.toJsonTree(evenements));
        e.add("uids", GSON.toJsonTree(uids));
        e.add("enregistrements", GSON.toJsonTree(enregistrements));
        JsonObject tailles = new JsonObject();
        for (Map.Entry<String, byte[]> f : fichiers.entrySet()) {
            // Only the byte count of each uploaded file is listed. The bytes themselves come from
            // /_stub/fichiers/<name>.
            tailles.addProperty(f.getKey(), f.getValue().length);
        }
        e.add("fichiers", tailles);
        e.add("publications", GSON.toJsonTree(publications));
        e.add("videos", GSON.toJsonTree(videos));
        return GSON.toJson(e);
    }
}
