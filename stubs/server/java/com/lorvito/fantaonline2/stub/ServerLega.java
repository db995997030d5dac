/*
 * Stand-in for the league's game server (www.sportsite.example/jumi_includes/api_json/), which
 * can't be had here. A small HTTP server that keeps one league state, loaded from
 * stubs/server/lega.json, answers the app's 20 services from it and applies writes in memory
 * (never back to the file). The app reaches it through the JVM's HTTP proxy setting.
 */
package com.lorvito.fantaonline2.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerLega implements HttpHandler {

    static final String FILE = "stubs/server/lega.json";
    static final List<String> SERVIZI = Arrays.asList("login.php", "getLeghe.php", "getImg.php",
            "registraDispositivo.php", "getSquadre.php", "getRosa.php", "getClassifica.php", "getCalciatori.php",
            "postRosa.php", "putScambio.php", "getCalendario.php", "getExitPoll.php", "getGiornateCompetizione.php",
            "getFormazioniGiornata.php", "getInvioFormazione.php", "postInvioFormazione.php", "getInviti.php",
            "rispondiInvito.php", "getVoti.php", "registraAccount.php");
    /** Vote events: code in lega.json, field in the answers, icon (VOTO_STM), fantasy bonus. */
    static final String[][] EVENTI = {{"g", "GOL_SEGNATI", "GOL_FATTO", "3"}, {"rs", "RIGORI_SEGNATI", "RIGORE_SEGNATO", "3"},
            {"rb", "RIGORI_SBAGLIATI", "RIGORE_SBAGLIATO", "-3"}, {"rp", "RIGORI_PARATI", "RIGORE_PARATO", "3"},
            {"gs", "GOL_SUBITI", "GOL_SUBITO", "-1"}, {"a", "ASSIST", "ASSIST", "1"}, {"af", "ASSIST_FERMO", "ASSIST_FERMO", "1"},
            {"amm", "AMMONIZIONE", "AMMONITO", "-0.5"}, {"esp", "ESPULSIONE", "ESPULSO", "-1"}, {"ag", "AUTOGOL", "AUTOGOL", "-2"},
            {"gv", "GOL_PARTITA", "GOL_PARTITA", "0"}, {"gp", "GOL_PAREGGIO", "GOL_PAREGGIO", "0"}};
    static final int[] PUNTI_F1 = {25, 18, 15, 12, 10, 8, 6, 4, 2, 1};
    static final String RUOLI = "PDCA";
    static final String[] GIRONI = {"A", "B"};

    private static ServerLega istanza;
    private final HttpServer http;
    private JSONObject stato;

    /** A refusal: the answer becomes codice 4 with this message. */
    static class Rifiuto extends RuntimeException {
        Rifiuto(String messaggio) { super(messaggio); }
    }

    private ServerLega() throws IOException {
        ricarica();
        // The server binds to the loopback address only, on a port the system picks because 0 is
        // passed. It can be reached only from this machine, and each start may get a different
        // port. porta() reads the port actually bound, and avvia() copies it into the proxy
        // setting.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", this);
        http.start();
    }

    /** Starts the server once per JVM (later calls give the same one) and points the JVM's HTTP proxy at it. */
    public static synchronized ServerLega avvia() {
        try {
            if (istanza == null) istanza = new ServerLega();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // Both properties are JVM-wide. From here on, every plain-HTTP URL connection in this
        // process goes through the stub, whatever host it names. HTTPS connections use separate
        // properties and are not redirected. The properties are set again on every avvia() call,
        // even when the server already exists.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(istanza.porta()));
        return istanza;
    }

    /** Reloads the state from the data file, dropping every write (the sessions issued so far stay valid). */
    public synchronized void ricarica() {
        try {
            JSONObject sessioni = stato == null ? new JSONObject() : stato.getJSONObject("SESSIONI");
            // The data file path is relative, so it resolves against the process's working
            // directory. A missing or malformed file ends in a RuntimeException rather than an
            // empty league. The old SESSIONI object is put back into the fresh state, so tokens
            // issued before a reload still match.
            stato = new JSONObject(new String(Files.readAllBytes(Paths.get(FILE)), StandardCharsets.UTF_8));
            stato.put("SESSIONI", sessioni);
        } catch (IOException | JSONException e) {
            throw new RuntimeException("Impossibile leggere " + FILE, e);
        }
    }

    public int porta() { return http.getAddress().getPort(); }

    /** The live state: changes show in the next answers. */
    public synchronized JSONObject stato() { return stato; }

    // ---------------------------------------------------------------- HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int codiceHttp = 200;
        String corpo;
        try (InputStream in = ex.getRequestBody()) {
            in.readAllBytes(); // GET or POST: the parameters are in the query string
            String path = ex.getRequestURI().getPath();
            String servizio = path.substring(path.lastIndexOf('/') + 1);
            JSONObject r;
            // Each answer is built while holding the server's own lock, the same one that
            // ricarica() and stato() take. A reload therefore never swaps the state in the middle
            // of an answer.
            synchronized (this) { r = rispondi(servizio, parametri(ex.getRequestURI().getRawQuery())); }
            if (r == null) codiceHttp = 404;
            corpo = r == null ? "Servizio sconosciuto: " + servizio : "(" + r + ")";
        } catch (Exception e) {
            e.printStackTrace();
            codiceHttp = 500;
            corpo = String.valueOf(e);
        }
        byte[] b = corpo.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (codiceHttp == 200 ? "application/json" : "text/plain") + "; charset=UTF-8");
        ex.sendResponseHeaders(codiceHttp, b.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(b); }
    }

    /** Query parameters, each decoded once (the app URL-encodes the credentials itself: one decoding gives them back). */
    static Map<String, String> parametri(String query) {
        Map<String, String> p = new HashMap<>();
        if (query != null) for (String c : query.split("&")) {
            int i = c.indexOf('=');
            if (!c.isEmpty()) p.put(dec(i < 0 ? c : c.substring(0, i)), i < 0 ? "" : dec(c.substring(i + 1)));
        }
        return p;
    }

    static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** The answer to one call, or null for an unknown service (HTTP 404). */
    JSONObject rispondi(String s, Map<String, String> p) throws Exception {
        if (!SERVIZI.contains(s)) return null;
        String ver = p.getOrDefault("versione", "");
        // Both version limits are read from the state, not from the app. Codice 6 here, and codice
        // 7 at the end, appear only when VERSIONE_MINIMA or VERSIONE_ULTIMA is set in the data
        // file or edited through stato(). A request without "versione" skips both checks.
        if (!ver.isEmpty() && confronta(ver, stato.getString("VERSIONE_MINIMA")) < 0)
            return o("codice", 6, "messaggio", "Questa versione dell'app non è più supportata: aggiorna l'applicazione");
        JSONObject r = o("codice", 1, "messaggio", "");
        try {
            JSONObject u = null;
            if (!s.equals("login.php") && !s.equals("registraAccount.php") && !s.equals("getVoti.php")) {
                u = autentica(p.get("usernameal"), p.get("passwordal"));
                // In this stub, sessions are a token-to-user map kept in memory, and no code ever
                // removes an entry. A token stays usable for the life of the JVM, even across
                // ricarica(). Codice 5 comes only from a missing token, an unknown token, or a
                // token issued to a different user than the one the credentials name.
                if (stato.getJSONObject("SESSIONI").optInt(p.getOrDefault("token", ""), -1) != u.getInt("ID_UTENTE"))
                    return o("codice", 5, "messaggio", "Sessione scaduta: effettua di nuovo l'accesso");
            }
            Object out = null;
            switch (s) {
                case "login.php": out = login(p, r); break;
                case "registraAccount.php": out = registraAccount(p, r); break;
                case "getVoti.php": out = voti(); break;
                case "getLeghe.php": out = leghe(u); break;
                case "getImg.php": out = stato.getJSONArray("IMMAGINI"); break;
                case "registraDispositivo.php": u.put("REG_ID", p.getOrDefault("regId", "")); r.put("messaggio", "Dispositivo registrato"); break;
                case "getSquadre.php": out = squadre(lega(p, u)); break;
                case "getRosa.php": out = rosa(p, u); break;
                case "getClassifica.php": out = classifica(lega(p, u), comp(lega(p, u), p)); break;
                case "getCalciatori.php": out = calciatori(lega(p, u), u); break;
                case "postRosa.php": out = postRosa(p, u, r); break;
                case "putScambio.php": out = putScambio(p, u, r); break;
                case "getCalendario.php": out = calendario(p, u); break;
                case "getExitPoll.php": out = exitPoll(p, u); break;
                case "getGiornateCompetizione.php": out = giornateCompetizione(p, u); break;
                case "getFormazioniGiornata.php": out = formazioniGiornata(p, u); break;
                case "getInvioFormazione.php": out = invioFormazione(p, u); break;
                case "postInvioFormazione.php": postInvioFormazione(p, u, r); break;
                case "getInviti.php": out = inviti(u); break;
                case "rispondiInvito.php": out = rispondiInvito(p, u, r); break;
            }
            if (out != null) r.put("output", out);
        } catch (Rifiuto e) {
            return o("codice", 4, "messaggio", e.getMessage());
        }
        if (!ver.isEmpty() && confronta(ver, stato.getString("VERSIONE_ULTIMA")) < 0) r.put("codice", 7);
        return r;
    }

    // ---------------------------------------------------------------- accounts and leagues

    JSONObject login(Map<String, String> p, JSONObject r) throws Exception {
        JSONObject u = autentica(p.get("user"), p.get("password"));
        // Every login adds a new random token and leaves the user's earlier tokens in SESSIONI.
        // Several tokens for the same user can therefore be valid at once.
        String token = UUID.randomUUID().toString().replace("-", "");
        stato.getJSONObject("SESSIONI").put(token, u.getInt("ID_UTENTE"));
        r.put("messaggio", token);
        return o("ID_UTENTE", u.getInt("ID_UTENTE"), "NOME_UTENTE", u.getString("USERNAME"), "EMAIL", u.getString("EMAIL"),
                "GIORNATA_ATTIVA", stato.getJSONObject("GIORNATA_ATTIVA"));
    }

    JSONObject registraAccount(Map<String, String> p, JSONObject r) throws Exception {
        String user = p.getOrDefault("username", "").trim(), email = p.getOrDefault("email", "").trim(), pw = p.getOrDefault("password", "");
        String nome = dec(p.getOrDefault("name", "")).trim(); // the app encodes the name twice
        if (user.isEmpty() || email.isEmpty() || pw.isEmpty() || nome.isEmpty()) throw new Rifiuto("Compila tutti i campi");
        if (!pw.equals(p.get("password2"))) throw new Rifiuto("Le password non coincidono");
        int id = 1;
        for (JSONObject u : ogg(stato, "UTENTI")) {
            if (u.getString("USERNAME").equalsIgnoreCase(user)) throw new Rifiuto("Username già in uso: scegline un altro");
            id = Math.max(id, u.getInt("ID_UTENTE") + 1);
        }
        stato.getJSONArray("UTENTI").put(o("ID_UTENTE", id, "USERNAME", user, "PASSWORD", pw, "NOME", nome, "EMAIL", email,
                "REG_ID", "", "INVITI", new JSONArray()));
        r.put("messaggio", "Registrazione completata");
        return o("ID_UTENTE", id);
    }

    JSONObject autentica(String user, String password) throws Exception {
        for (JSONObject u : ogg(stato, "UTENTI"))
            if (u.getString("USERNAME").equals(user) && u.getString("PASSWORD").equals(password)) return u;
        throw new Rifiuto("Username o password non corretti");
    }

    /** The user's leagues, as getLeghe and rispondiInvito answer them. */
    JSONArray leghe(JSONObject u) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject l : ogg(stato, "LEGHE")) {
            JSONObject me = squadra(l, u.getInt("ID_UTENTE"));
            if (me == null) continue;
            JSONObject x = o("PARTECIPANTI", l.getJSONArray("SQUADRE").length(), "COMPETIZIONI", new JSONArray());
            for (String k : new String[]{"ID_LEGA", "NOME", "SCADENZA_CONSEGNA", "LINK_LEGA", "CALC_DUPLICATI", "MODULI_CONSENTITI",
                    "FORMAZIONE_UNICA", "POR_PANCHINA", "DIF_PANCHINA", "CEN_PANCHINA", "ATT_PANCHINA", "PORTIERI", "DIFENSORI",
                    "CENTROCAMPISTI", "ATTACCANTI", "SCAMBI", "SCAMBI_MERCATO"}) x.put(k, l.get(k));
            for (String k : new String[]{"NOME_SQUADRA", "CREDITI_RESIDUI", "SCAMBI_STAGIONE", "SCAMBI_SESSIONE"}) x.put(k, me.get(k));
            for (JSONObject c : ogg(l, "COMPETIZIONI")) {
                List<JSONObject> gg = ogg(c, "GIORNATE");
                int attuale = gg.size();
                for (int i = gg.size() - 1; i >= 0; i--) if (gg.get(i).getInt("GIORNATA_TORNEO") >= attiva()) attuale = i + 1;
                x.getJSONArray("COMPETIZIONI").put(o("ID_COMPETIZIONE", c.get("ID_COMPETIZIONE"), "NOME", c.get("NOME"),
                        "TIPO_COMPETIZIONE", c.get("TIPO_COMPETIZIONE"), "ATTIVA_SERIE_A", c.get("ATTIVA_SERIE_A"), "GIORNATA_ATTUALE", attuale));
            }
            out.put(x);
        }
        return out;
    }

    JSONArray inviti(JSONObject u) throws Exception {
        JSONArray out = new JSONArray();
        for (int id : interi(u.getJSONArray("INVITI"))) out.put(o("ID_LEGA", id, "NOME", legaPerId(id).getString("NOME")));
        return out;
    }

    /** ACCETTA: a team for the user in that league; RIFIUTA: the invitation is dropped. */
    JSONArray rispondiInvito(Map<String, String> p, JSONObject u, JSONObject r) throws Exception {
        int id = par(p, "id_lega");
        List<Integer> inv = interi(u.getJSONArray("INVITI"));
        String scelta = p.getOrDefault("scelta", "");
        if (!inv.remove(Integer.valueOf(id))) throw new Rifiuto("Invito non trovato");
        if (!scelta.equals("ACCETTA") && !scelta.equals("RIFIUTA")) throw new Rifiuto("Risposta all'invito non valida");
        u.put("INVITI", new JSONArray(inv));
        JSONObject l = legaPerId(id);
        if (scelta.equals("ACCETTA") && squadra(l, u.getInt("ID_UTENTE")) == null)
            l.getJSONArray("SQUADRE").put(o("ID_SQUADRA", u.getInt("ID_UTENTE"), "NOME_SQUADRA", "FC " + u.getString("USERNAME"),
                    "CREDITI_RESIDUI", l.getInt("BUDGET"), "SCAMBI_STAGIONE", 0, "SCAMBI_SESSIONE", 0, "ROSA", new JSONArray()));
        r.put("messaggio", scelta.equals("ACCETTA") ? "Invito accettato: ora fai parte della lega " + l.getString("NOME")
                : "Invito alla lega " + l.getString("NOME") + " rifiutato");
        return leghe(u);
    }

    // ---------------------------------------------------------------- teams, rosters, market

    JSONArray squadre(JSONObject l) throws Exception {
        Map<Integer, JSONObject> cal = calciatori();
        int migliore = -1; // BEST_TEAM: the leader of the league's first competition
        if (l.getJSONArray("COMPETIZIONI").length() > 0) {
            JSONArray cl = classifica(l, l.getJSONArray("COMPETIZIONI").getJSONObject(0)).getJSONObject(0).getJSONArray("CLASSIFICA");
            if (cl.length() > 0) migliore = cl.getJSONObject(0).getInt("ID_SQUADRA");
        }
        JSONArray out = new JSONArray();
        for (JSONObject s : ogg(l, "SQUADRE")) {
            int valore = 0, id = s.getInt("ID_SQUADRA");
            for (int c : rosaDi(s).keySet()) valore += cal.get(c).getInt("COSTO");
            String username = "?";
            for (JSONObject u : ogg(stato, "UTENTI")) if (u.getInt("ID_UTENTE") == id) username = u.getString("USERNAME");
            out.put(o("ID_USER", id, "USERNAME", username, "NOME_SQUADRA", s.get("NOME_SQUADRA"), "VALORE_ROSA", valore,
                    "CREDITI_RESIDUI", s.get("CREDITI_RESIDUI"), "SCAMBI", s.get("SCAMBI_STAGIONE"), "TOTALI", rosaDi(s).size(),
                    "BEST_TEAM", id == migliore));
        }
        return out;
    }

    JSONArray rosa(Map<String, String> p, JSONObject u) throws Exception {
        JSONObject s = squadra(lega(p, u), par(p, "id_squadra"));
        if (s == null) throw new Rifiuto("Squadra non trovata");
        Map<Integer, JSONObject> cal = calciatori();
        List<JSONObject> righe = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : rosaDi(s).entrySet())
            righe.add(o("ID_CALCIATORE", e.getKey(), "RUOLO", cal.get(e.getKey()).get("RUOLO"), "CALCIATORE", cal.get(e.getKey()).get("CALCIATORE"),
                    "SQUADRA", cal.get(e.getKey()).get("SQUADRA"), "COSTO", cal.get(e.getKey()).get("COSTO"), "COSTO_ACQUISTO", e.getValue()));
        return ordinati(righe);
    }

    JSONArray calciatori(JSONObject l, JSONObject u) throws Exception {
        Set<Integer> miei = rosaDi(squadra(l, u.getInt("ID_UTENTE"))).keySet();
        JSONArray out = new JSONArray();
        for (JSONObject c : ogg(stato, "CALCIATORI"))
            out.put(o("ID_CALCIATORE", c.get("ID_CALCIATORE"), "CALCIATORE", c.get("CALCIATORE"), "RUOLO", c.get("RUOLO"),
                    "SQUADRA", c.get("SQUADRA"), "COSTO", c.get("COSTO"), "ESTERO", c.get("ESTERO"), "MIO", miei.contains(c.getInt("ID_CALCIATORE"))));
        return out;
    }

    /** Replaces the roster ("calciatori" = ";7;12") and sets the credits to the budget minus the quotations. */
    JSONObject postRosa(Map<String, String> p, JSONObject u, JSONObject r) throws Exception {
        JSONObject l = lega(p, u), me = squadra(l, u.getInt("ID_UTENTE"));
        Map<Integer, JSONObject> cal = calciatori();
        Map<Integer, Integer> vecchia = rosaDi(me), nuova = new LinkedHashMap<>();
        int crediti = l.getInt("BUDGET");
        for (int id : ids(p.get("calciatori"))) {
            JSONObject c = cal.get(id);
            if (c == null) throw new Rifiuto("Calciatore sconosciuto: " + id);
            if (l.getString("CALC_DUPLICATI").equals("0")) for (JSONObject s : ogg(l, "SQUADRE"))
                if (s.getInt("ID_SQUADRA") != me.getInt("ID_SQUADRA") && rosaDi(s).containsKey(id))
                    throw new Rifiuto(c.getString("CALCIATORE") + " fa già parte della rosa di " + s.getString("NOME_SQUADRA"));
            if (nuova.containsKey(id)) continue;
            crediti -= c.getInt("COSTO");
            nuova.put(id, vecchia.getOrDefault(id, c.getInt("COSTO")));
        }
        salvaRosa(me, nuova);
        me.put("CREDITI_RESIDUI", crediti);
        r.put("messaggio", "Rosa salvata");
        return o("CREDITI_RESIDUI", crediti);
    }

    /** My player "esce" for "entra": their owners swap (in a league without duplicates), credits move by the quotations' difference. */
    JSONObject putScambio(Map<String, String> p, JSONObject u, JSONObject r) throws Exception {
        JSONObject l = lega(p, u), me = squadra(l, u.getInt("ID_UTENTE"));
        Map<Integer, JSONObject> cal = calciatori();
        Map<Integer, Integer> mia = rosaDi(me);
        int esce = par(p, "esce"), entra = par(p, "entra");
        JSONObject ce = cal.get(esce), cn = cal.get(entra);
        if (ce == null || cn == null) throw new Rifiuto("Calciatore sconosciuto");
        if (!mia.containsKey(esce)) throw new Rifiuto(ce.getString("CALCIATORE") + " non fa parte della tua rosa");
        if (mia.containsKey(entra)) throw new Rifiuto(cn.getString("CALCIATORE") + " fa già parte della tua rosa");
        if (!ce.getString("RUOLO").equals(cn.getString("RUOLO"))) throw new Rifiuto("Puoi scambiare solo calciatori dello stesso ruolo");
        if (me.getInt("SCAMBI_STAGIONE") >= l.getInt("SCAMBI") || me.getInt("SCAMBI_SESSIONE") >= l.getInt("SCAMBI_MERCATO"))
            throw new Rifiuto("Hai esaurito gli scambi a disposizione");
        int diff = ce.getInt("COSTO") - cn.getInt("COSTO");
        if (l.getString("CALC_DUPLICATI").equals("0")) for (JSONObject s : ogg(l, "SQUADRE")) {
            Map<Integer, Integer> altra = rosaDi(s);
            if (s.getInt("ID_SQUADRA") == me.getInt("ID_SQUADRA") || altra.remove(entra) == null) continue;
            altra.put(esce, ce.getInt("COSTO"));
            salvaRosa(s, altra);
            s.put("CREDITI_RESIDUI", s.getInt("CREDITI_RESIDUI") - diff);
        }
        mia.remove(esce);
        mia.put(entra, cn.getInt("COSTO"));
        salvaRosa(me, mia);
        for (String k : new String[]{"SCAMBI_STAGIONE", "SCAMBI_SESSIONE"}) me.put(k, me.getInt(k) + 1);
        me.put("CREDITI_RESIDUI", me.getInt("CREDITI_RESIDUI") + diff);
        r.put("messaggio", "Scambio effettuato");
        return o("SCAMBI_SESSIONE", me.get("SCAMBI_SESSIONE"), "SCAMBI_MERCATO", l.get("SCAMBI_MERCATO"), "SCAMBI", l.get("SCAMBI"));
    }

    // ---------------------------------------------------------------- competitions

    JSONArray calendario(Map<String, String> p, JSONObject u) throws Exception {
        JSONObject l = lega(p, u), c = comp(l, p);
        Map<Integer, JSONObject> cal = calciatori();
        JSONArray out = new JSONArray();
        for (int i = 0; i < c.getJSONArray("GIORNATE").length(); i++) out.put(giornata(l, c, i, false, cal));
        return out;
    }

    /** The running matchday with partial scores, for a competition with EXIT_POLL once the first votes are in. */
    JSONObject exitPoll(Map<String, String> p, JSONObject u) throws Exception {
        JSONObject l = lega(p, u), c = comp(l, p);
        Map<Integer, JSONObject> cal = calciatori();
        boolean voti = false;
        for (JSONObject x : cal.values()) voti |= voto(x, attiva(), 0) != null;
        List<JSONObject> gg = ogg(c, "GIORNATE");
        for (int i = 0; i < gg.size(); i++)
            if (c.optBoolean("EXIT_POLL") && voti && gg.get(i).getInt("GIORNATA_TORNEO") == attiva()) return giornata(l, c, i, true, cal);
        throw new Rifiuto("Nessun exit poll disponibile per questa competizione");
    }

    JSONArray giornateCompetizione(Map<String, String> p, JSONObject u) throws Exception {
        JSONArray out = new JSONArray();
        List<JSONObject> gg = ogg(comp(lega(p, u), p), "GIORNATE");
        for (int i = 0; i < gg.size(); i++)
            out.put(o("ID_GIORNATA", i + 1, "GIORNATA_TORNEO", gg.get(i).get("GIORNATA_TORNEO"),
                    "CALCOLATA", gg.get(i).getInt("GIORNATA_TORNEO") < attiva() ? "1" : "0", "TIPO_FASE_GIRONI", gg.get(i).get("TIPO_FASE_GIRONI")));
        return out;
    }

    /** One matchday of a competition: scores once calculated, partial ones when live (exit poll). */
    JSONObject giornata(JSONObject l, JSONObject c, int pos, boolean live, Map<Integer, JSONObject> cal) throws Exception {
        JSONObject gd = c.getJSONArray("GIORNATE").getJSONObject(pos);
        int g = gd.getInt("GIORNATA_TORNEO"), idComp = c.getInt("ID_COMPETIZIONE");
        // Whether a matchday counts as played is decided only by comparing it with
        // GIORNATA_ATTIVA.NUMERO from the state, not by any clock or results feed, and nothing in
        // the stub ever advances that number. For example, with NUMERO 5, matchdays 1 to 4 are
        // calculated and matchday 5 is the live one until the state is edited or reloaded.
        boolean calcolata = g < attiva(), conPunti = calcolata || live;
        JSONObject out = o("ID_GIORNATA", pos + 1, "GIORNATA_TORNEO", g, "ID_COMPETIZIONE", idComp,
                "CALCOLATA", calcolata ? "1" : "0", "TIPO_FASE_GIRONI", gd.get("TIPO_FASE_GIRONI"));
        List<JSONObject> log = new ArrayList<>();
        Map<Integer, Double> punti = new HashMap<>();
        for (int sq : squadreComp(l, c)) {
            JSONObject k = conPunti ? calcola(l, sq, g, idComp, cal) : o("PUNTEGGIO", 0, "N_TIT", 0);
            punti.put(sq, k.getDouble("PUNTEGGIO"));
            log.add(o("ID_SQUADRA", sq, "ID_USER", sq, "NOME_SQUADRA", nomeSquadra(l, sq), "PUNTEGGIO", k.get("PUNTEGGIO"),
                    "PUNTI_FORMULA_UNO", 0, "N_TIT", k.get("N_TIT")));
        }
        if (conPunti) { // Formula 1 points by the matchday's ranking
            log.sort((a, b) -> Double.compare(b.optDouble("PUNTEGGIO"), a.optDouble("PUNTEGGIO")));
            for (int i = 0; i < log.size() && i < PUNTI_F1.length; i++) log.get(i).put("PUNTI_FORMULA_UNO", PUNTI_F1[i]);
        }
        out.put("LOG_CALCOLO", new JSONArray(log));
        for (String gir : GIRONI) {
            JSONArray coppie = gd.optJSONArray("SCONTRI_GIRONE_" + gir), scontri = new JSONArray();
            for (int i = 0; coppie != null && i < coppie.length(); i++) {
                int casa = coppie.getJSONArray(i).getInt(0), fuori = coppie.getJSONArray(i).getInt(1);
                scontri.put(o("ID_CASA", casa, "NOME_CASA", nomeSquadra(l, casa), "GOL_CASA", gol(punti.get(casa)),
                        "ID_TRASFERTA", fuori, "NOME_TRASFERTA", nomeSquadra(l, fuori), "GOL_TRASFERTA", gol(punti.get(fuori))));
            }
            if (coppie != null) out.put("SCONTRI_GIRONE_" + gir, scontri);
        }
        return out;
    }

    /** Standings from the calculated matchdays: 3/1/0 for A and B (group phase, per group), Formula 1 points for C, fantasy points for D. */
    JSONArray classifica(JSONObject l, JSONObject c) throws Exception {
        String tipo = c.getString("TIPO_COMPETIZIONE");
        Map<Integer, JSONObject> cal = calciatori();
        Map<Integer, double[]> tab = new HashMap<>(); // team -> {PUNTI, SOMMA_PTI}
        for (int sq : squadreComp(l, c)) tab.put(sq, new double[2]);
        List<JSONObject> gg = ogg(c, "GIORNATE");
        for (int i = 0; i < gg.size(); i++) {
            if (gg.get(i).getInt("GIORNATA_TORNEO") >= attiva() || !gg.get(i).getString("TIPO_FASE_GIRONI").isEmpty()) continue;
            JSONObject gi = giornata(l, c, i, false, cal);
            for (JSONObject x : ogg(gi, "LOG_CALCOLO")) {
                tab.get(x.getInt("ID_SQUADRA"))[1] += x.getDouble("PUNTEGGIO");
                if (tipo.equals("C")) tab.get(x.getInt("ID_SQUADRA"))[0] += x.getInt("PUNTI_FORMULA_UNO");
            }
            for (String gir : GIRONI) if (gi.has("SCONTRI_GIRONE_" + gir))
                for (JSONObject s : ogg(gi, "SCONTRI_GIRONE_" + gir)) {
                    int gc = s.getInt("GOL_CASA"), gt = s.getInt("GOL_TRASFERTA");
                    tab.get(s.getInt("ID_CASA"))[0] += gc > gt ? 3 : gc == gt ? 1 : 0;
                    tab.get(s.getInt("ID_TRASFERTA"))[0] += gt > gc ? 3 : gc == gt ? 1 : 0;
                }
        }
        JSONArray out = new JSONArray();
        for (String gir : tipo.equals("B") ? GIRONI : new String[]{"A"}) {
            List<Integer> ids = tipo.equals("B") ? interi(c.getJSONObject("GIRONI").getJSONArray(gir)) : squadreComp(l, c);
            ids.sort(Comparator.comparingDouble((Integer s) -> -tab.get(s)[0]).thenComparingDouble(s -> -tab.get(s)[1]));
            JSONArray righe = new JSONArray();
            for (int sq : ids)
                righe.put(o("ID_SQUADRA", sq, "NOME_SQUADRA", nomeSquadra(l, sq), "PUNTI", (int) tab.get(sq)[0], "SOMMA_PTI", tab.get(sq)[1]));
            out.put(o("GIRONE", gir, "CLASSIFICA", righe));
        }
        return out;
    }

    /** The lineups of a matchday, in home/away pairs (one group per GIRONE), or all teams for C and D. */
    JSONArray formazioniGiornata(Map<String, String> p, JSONObject u) throws Exception {
        JSONObject l = lega(p, u), c = comp(l, p);
        int pos = par(p, "id_giornata") - 1;
        if (pos < 0 || pos >= c.getJSONArray("GIORNATE").length()) throw new Rifiuto("Giornata non trovata");
        Map<Integer, JSONObject> cal = calciatori();
        JSONObject gd = c.getJSONArray("GIORNATE").getJSONObject(pos);
        int g = gd.getInt("GIORNATA_TORNEO");
        Map<Integer, Object> f1 = new HashMap<>();
        for (JSONObject x : ogg(giornata(l, c, pos, true, cal), "LOG_CALCOLO")) f1.put(x.getInt("ID_SQUADRA"), x.get("PUNTI_FORMULA_UNO"));
        List<List<Integer>> gruppi = new ArrayList<>();
        for (String gir : GIRONI) if (gd.has("SCONTRI_GIRONE_" + gir)) {
            List<Integer> ids = new ArrayList<>();
            for (int i = 0; i < gd.getJSONArray("SCONTRI_GIRONE_" + gir).length(); i++) ids.addAll(interi(gd.getJSONArray("SCONTRI_GIRONE_" + gir).getJSONArray(i)));
            gruppi.add(ids);
        }
        if (gruppi.isEmpty()) gruppi.add(squadreComp(l, c));
        JSONArray out = new JSONArray();
        for (List<Integer> ids : gruppi) {
            JSONArray forms = new JSONArray();
            for (int sq : ids) {
                JSONObject k = calcola(l, sq, g, c.getInt("ID_COMPETIZIONE"), cal);
                boolean nascosta = g >= attiva() && k.getString("INVISIBILE").equals("1") && sq != u.getInt("ID_UTENTE");
                JSONObject x = o("ID_SQUADRA", sq, "NOME_SQUADRA", nomeSquadra(l, sq), "GOL", gol(k.getDouble("PUNTEGGIO")),
                        "LOG_FORMAZIONE", o("DATA", k.get("DATA")),
                        "LOG_CALCOLO", o("PUNTEGGIO", k.get("PUNTEGGIO"), "PUNTI_FORMULA_UNO", f1.get(sq), "MOD_P", k.get("MOD_P"),
                                "MOD_D", k.get("MOD_D"), "MOD_C", 0, "MOD_A", 0, "PORTIERE_IMBATTUTO", k.get("PORTIERE_IMBATTUTO")),
                        "FORMAZIONE", nascosta ? new JSONArray() : k.get("FORMAZIONE"));
                if (k.getJSONArray("PENALITA").length() > 0) x.put("PENALITA", k.get("PENALITA"));
                forms.put(x);
            }
            out.put(o("FORMAZIONI", forms));
        }
        return out;
    }

    /**
     * A team's score in a Serie A matchday: the lineup sent for it, the first newspaper's votes, up to 3
     * substitutions from the bench by role (once the matchday is over), goalkeeper and defence modifiers,
     * clean sheet, penalties. No lineup: no players and no points.
     */
    JSONObject calcola(JSONObject l, int sq, int g, int idComp, Map<Integer, JSONObject> cal) throws Exception {
        JSONObject f = formazione(l, sq, g, idComp, false);
        JSONArray righe = new JSONArray(), pen = new JSONArray();
        double tot = 0, modP = 0, modD = 0, imbattuto = 0, sommaDif = 0;
        int nTit = 0, difensori = 0;
        if (f != null) {
            List<Integer> tit = interi(f.getJSONArray("TITOLARI")), pan = interi(f.getJSONArray("PANCHINA")), validi = new ArrayList<>();
            Set<Integer> usciti = new HashSet<>(), entrati = new HashSet<>();
            for (int id : tit) {
                if (conVoto(cal.get(id), g)) validi.add(id);
                else if (g < attiva()) for (int b : pan)
                    if (entrati.size() < 3 && !entrati.contains(b) && conVoto(cal.get(b), g)
                            && cal.get(b).getString("RUOLO").equals(cal.get(id).getString("RUOLO"))) {
                        entrati.add(b);
                        usciti.add(id);
                        validi.add(b);
                        break;
                    }
            }
            for (int id : validi) {
                Map<String, Double> m = voto(cal.get(id), g, 0);
                tot += fantavoto(m);
                nTit++;
                if (cal.get(id).getString("RUOLO").equals("P")) {
                    if (m.get("V") >= 7) modP = 1;
                    if (!m.containsKey("gs")) imbattuto = 1;
                } else if (cal.get(id).getString("RUOLO").equals("D")) {
                    difensori++;
                    sommaDif += m.get("V");
                }
            }
            double media = difensori >= 4 ? sommaDif / difensori : 0;
            modD = media >= 7 ? 3 : media >= 6.5 ? 2 : media >= 6 ? 1 : 0;
            List<Integer> tutti = new ArrayList<>(tit);
            tutti.addAll(pan);
            for (int i = 0; i < tutti.size(); i++) {
                int id = tutti.get(i);
                righe.put(riga(cal.get(id), i < tit.size() ? i + 1 : 12 + i - tit.size(), g,
                        usciti.contains(id) ? "USCITO" : entrati.contains(id) ? "ENTRATO" : null));
            }
        }
        for (JSONObject x : ogg(l, "PENALITA"))
            if (x.getInt("ID_SQUADRA") == sq && x.getInt("GIORNATA") == g) {
                pen.put(o("DESCRIZIONE", x.get("DESCRIZIONE"), "PENALITA", x.get("PENALITA")));
                tot += x.getDouble("PENALITA");
            }
        return o("PUNTEGGIO", tot + modP + modD + imbattuto, "N_TIT", nTit, "MOD_P", modP, "MOD_D", modD, "PORTIERE_IMBATTUTO", imbattuto,
                "PENALITA", pen, "FORMAZIONE", righe, "DATA", f == null ? null : f.get("DATA"), "INVISIBILE", f == null ? "0" : f.get("INVISIBILE"));
    }

    /** A player's row in a lineup, with his votes and icons of that matchday. */
    static JSONObject riga(JSONObject c, int ordine, int g, String icona) throws Exception {
        Map<String, Double> m = voto(c, g, 0);
        boolean sv = m != null && m.get("V").isNaN();
        JSONArray icone = new JSONArray();
        if (icona != null) icone.put(icona);
        if (m != null) for (String[] e : EVENTI) for (int i = 0; i < m.getOrDefault(e[0], 0.0); i++) icone.put(e[2]);
        return o("ID_CALCIATORE", c.get("ID_CALCIATORE"), "ORDINE", ordine, "RUOLO", c.get("RUOLO"), "CALCIATORE", c.get("CALCIATORE"),
                "SQUADRA", c.get("SQUADRA"), "VOTO_PRNT", m == null ? "-" : sv ? "SV" : num(m.get("V")),
                "VOTO_PRNT_TOT", m == null || sv ? "-" : num(fantavoto(m)), "VOTO_STM", icone);
    }

    // ---------------------------------------------------------------- lineups

    /** The user's roster with ORDINE from the last lineup sent (null: stand, 1-11 starters, 12+ bench) and each player's stats. */
    JSONObject invioFormazione(Map<String, String> p, JSONObject u) throws Exception {
        JSONObject l = lega(p, u), c = attivaSerieA(comp(l, p));
        int me = u.getInt("ID_UTENTE");
        Map<Integer, JSONObject> cal = calciatori();
        JSONObject f = formazione(l, me, attiva(), c.getInt("ID_COMPETIZIONE"), true);
        List<Integer> tit = f == null ? new ArrayList<>() : interi(f.getJSONArray("TITOLARI"));
        List<Integer> pan = f == null ? new ArrayList<>() : interi(f.getJSONArray("PANCHINA"));
        List<JSONObject> righe = new ArrayList<>();
        for (int id : rosaDi(squadra(l, me)).keySet()) {
            JSONObject x = cal.get(id);
            righe.add(o("ID_CALCIATORE", id, "CALCIATORE", x.get("CALCIATORE"), "RUOLO", x.get("RUOLO"), "SQUADRA", x.get("SQUADRA"),
                    "COSTO", x.get("COSTO"), "ORDINE", tit.contains(id) ? (Integer) (tit.indexOf(id) + 1) : pan.contains(id) ? (Integer) (12 + pan.indexOf(id)) : null,
                    "STATISTICHE", statistiche(x)));
        }
        ordinati(righe); // players with no ORDINE by role and name, after the lineup's rows in the order sent
        righe.sort(Comparator.comparingInt(x -> x.optInt("ORDINE", Integer.MAX_VALUE)));
        return o("INVISIBILE", f == null ? "0" : f.get("INVISIBILE"), "FORMAZIONE_FINALE", new JSONArray(righe));
    }

    /** A player's season up to the last calculated matchday (first newspaper) and his next opponent. */
    JSONObject statistiche(JSONObject c) throws Exception {
        int presenze = 0, conVoto = 0;
        double voti = 0, fanta = 0;
        double[] somme = new double[EVENTI.length];
        for (int g = 1; g < attiva(); g++) {
            Map<String, Double> m = voto(c, g, 0);
            if (m == null) continue;
            presenze++;
            if (!m.get("V").isNaN()) { conVoto++; voti += m.get("V"); fanta += fantavoto(m); }
            for (int i = 0; i < EVENTI.length; i++) somme[i] += m.getOrDefault(EVENTI[i][0], 0.0);
        }
        JSONObject avv = o("SQUADRA", "-", "CASA", false);
        JSONArray partite = stato.getJSONObject("SERIE_A").optJSONArray(String.valueOf(attiva()));
        for (int i = 0; partite != null && i < partite.length(); i++)
            for (int k = 0; k < 2; k++)
                if (partite.getJSONArray(i).getString(k).equals(c.getString("SQUADRA"))) avv = o("SQUADRA", partite.getJSONArray(i).get(1 - k), "CASA", k == 0);
        JSONObject s = o("AVVERSARIO", avv, "PRESENZE", presenze, "MEDIA", conVoto == 0 ? null : Math.round(voti / conVoto * 100) / 100.0,
                "FANTAMEDIA", conVoto == 0 ? null : Math.round(fanta / conVoto * 100) / 100.0);
        for (int i = 0; i < EVENTI.length; i++) s.put("sum(" + EVENTI[i][1] + ")", (int) somme[i]);
        return s;
    }

    /** Keeps a lineup ("formazione"/"panchina" = "12;45;7") for the matchday, for this competition or (tuttecomp) for all. */
    void postInvioFormazione(Map<String, String> p, JSONObject u, JSONObject r) throws Exception {
        JSONObject l = lega(p, u), c = attivaSerieA(comp(l, p)), modulo = null;
        int me = u.getInt("ID_UTENTE"), idComp = c.getInt("ID_COMPETIZIONE");
        Map<Integer, JSONObject> cal = calciatori();
        Set<Integer> rosa = rosaDi(squadra(l, me)).keySet(), visti = new HashSet<>();
        List<Integer> tit = ids(p.get("formazione")), pan = ids(p.get("panchina"));
        int[] t = new int[4];
        for (int i = 0; i < tit.size() + pan.size(); i++) {
            int id = i < tit.size() ? tit.get(i) : pan.get(i - tit.size());
            if (!rosa.contains(id) || !visti.add(id)) throw new Rifiuto("Calciatore " + id + " non in rosa o schierato due volte");
            if (i < tit.size()) t[RUOLI.indexOf(cal.get(id).getString("RUOLO"))]++;
        }
        for (JSONObject m : ogg(l, "MODULI_CONSENTITI")) if (m.getString("ID_MODULO").equals(p.get("id_modulo"))) modulo = m;
        if (tit.size() > 11 || t[0] > 1 || modulo == null || t[1] > modulo.getInt("D") || t[2] > modulo.getInt("C") || t[3] > modulo.getInt("A"))
            throw new Rifiuto("Formazione non valida: modulo non consentito in questa lega");
        int g = attiva(), pos = p.containsKey("id_giornata") ? par(p, "id_giornata") - 1 : -1;
        if (pos >= 0 && pos < c.getJSONArray("GIORNATE").length()) g = c.getJSONArray("GIORNATE").getJSONObject(pos).getInt("GIORNATA_TORNEO");
        if (g < attiva()) throw new Rifiuto("La giornata è già stata giocata");
        boolean tutte = l.getString("FORMAZIONE_UNICA").equals("1") || "true".equals(p.get("tuttecomp"));
        JSONArray restano = new JSONArray();
        for (JSONObject x : ogg(l, "FORMAZIONI"))
            if (x.getInt("ID_SQUADRA") != me || x.getInt("GIORNATA") != g || !tutte && (x.isNull("ID_COMPETIZIONE") || x.getInt("ID_COMPETIZIONE") != idComp))
                restano.put(x);
        restano.put(o("ID_SQUADRA", me, "GIORNATA", g, "ID_COMPETIZIONE", tutte ? null : idComp,
                "DATA", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "ID_MODULO", modulo.get("ID_MODULO"),
                "INVISIBILE", "1".equals(p.get("invisibile")) ? "1" : "0", "TITOLARI", new JSONArray(tit), "PANCHINA", new JSONArray(pan)));
        l.put("FORMAZIONI", restano);
        r.put("messaggio", "Formazione inviata correttamente");
    }

    static JSONObject attivaSerieA(JSONObject c) throws JSONException {
        if (!c.getBoolean("ATTIVA_SERIE_A")) throw new Rifiuto("La competizione non è attiva: non si possono inviare formazioni");
        return c;
    }

    /** A team's lineup for matchday g (ultima: the last one sent up to g); one for the competition wins over one for all. */
    static JSONObject formazione(JSONObject l, int sq, int g, int idComp, boolean ultima) throws Exception {
        JSONObject scelta = null;
        for (JSONObject f : ogg(l, "FORMAZIONI")) {
            int fg = f.getInt("GIORNATA");
            if (f.getInt("ID_SQUADRA") != sq || (ultima ? fg > g : fg != g) || !f.isNull("ID_COMPETIZIONE") && f.getInt("ID_COMPETIZIONE") != idComp) continue;
            if (scelta == null || fg > scelta.getInt("GIORNATA") || fg == scelta.getInt("GIORNATA") && !f.isNull("ID_COMPETIZIONE")) scelta = f;
        }
        return scelta;
    }

    // ---------------------------------------------------------------- votes

    /** The votes of the last calculated matchday, per newspaper, grouped by club. */
    JSONObject voti() throws Exception {
        int g = attiva() - 1;
        List<JSONObject> cal = ogg(stato, "CALCIATORI");
        cal.sort(Comparator.comparing((JSONObject c) -> c.optString("SQUADRA")).thenComparing(c -> RUOLI.indexOf(c.optString("RUOLO")))
                .thenComparing(c -> c.optString("CALCIATORE")));
        JSONObject out = new JSONObject();
        JSONArray giornali = stato.getJSONArray("GIORNALI");
        for (int n = 0; n < giornali.length(); n++) {
            JSONArray righe = new JSONArray();
            for (JSONObject c : cal) {
                Map<String, Double> m = voto(c, g, n);
                if (m == null) continue;
                boolean sv = m.get("V").isNaN();
                JSONObject x = o("NUMERO_GIORNATA", g, "SQUADRA", c.get("SQUADRA"), "RUOLO", c.get("RUOLO"), "CALCIATORE", c.get("CALCIATORE"),
                        "VOTO", sv ? "0" : num(m.get("V")), "SENZA_VOTO", sv ? "1" : "0");
                for (String[] e : EVENTI) {
                    int q = (int) (double) m.getOrDefault(e[0], 0.0);
                    if (e[0].equals("amm") || e[0].equals("esp")) x.put(e[1], q > 0 ? "1" : "0");
                    else if (!e[0].equals("gv") && !e[0].equals("gp")) x.put(e[1], q);
                }
                righe.put(x);
            }
            out.put(giornali.getString(n), righe);
        }
        return out;
    }

    /** A player's matchday g from newspaper n: null when he didn't play or that newspaper gave no vote; "V" is NaN for "sv". */
    static Map<String, Double> voto(JSONObject c, int g, int n) {
        JSONObject voti = c.optJSONObject("VOTI");
        String s = voti == null || !voti.has("" + g) ? "" : voti.optString("" + g, "");
        String[] t = s.trim().split(" +"), v = t[0].split("/");
        if (s.isEmpty() || n >= v.length || v[n].equals("-")) return null;
        Map<String, Double> m = new HashMap<>();
        m.put("V", v[n].equals("sv") ? Double.NaN : Double.parseDouble(v[n]));
        for (int i = 1; i < t.length; i++) {
            String k = t[i].replaceAll("[0-9]+$", "");
            m.put(k, k.length() == t[i].length() ? 1.0 : Double.parseDouble(t[i].substring(k.length())));
        }
        return m;
    }

    static boolean conVoto(JSONObject c, int g) {
        Map<String, Double> m = voto(c, g, 0);
        return m != null && !m.get("V").isNaN();
    }

    static double fantavoto(Map<String, Double> m) {
        double f = m.get("V");
        for (String[] e : EVENTI) f += m.getOrDefault(e[0], 0.0) * Double.parseDouble(e[3]);
        return f;
    }

    /** Goals from fantasy points: 66 gives 1, every 6 more one more. */
    static int gol(double punti) { return punti < 66 ? 0 : 1 + (int) ((punti - 66) / 6); }

    // ---------------------------------------------------------------- state helpers

    int attiva() throws JSONException { return stato.getJSONObject("GIORNATA_ATTIVA").getInt("NUMERO"); }

    JSONObject legaPerId(int id) throws Exception {
        for (JSONObject l : ogg(stato, "LEGHE")) if (l.getInt("ID_LEGA") == id) return l;
        throw new Rifiuto("Lega non trovata");
    }

    /** The league named by id_lega, which the user must belong to. */
    JSONObject lega(Map<String, String> p, JSONObject u) throws Exception {
        JSONObject l = legaPerId(par(p, "id_lega"));
        if (squadra(l, u.getInt("ID_UTENTE")) == null) throw new Rifiuto("Non fai parte di questa lega");
        return l;
    }

    static JSONObject comp(JSONObject l, Map<String, String> p) throws Exception {
        for (JSONObject c : ogg(l, "COMPETIZIONI")) if (c.getInt("ID_COMPETIZIONE") == par(p, "id_competizione")) return c;
        throw new Rifiuto("Competizione non trovata");
    }

    static JSONObject squadra(JSONObject l, int id) throws Exception {
        for (JSONObject s : ogg(l, "SQUADRE")) if (s.getInt("ID_SQUADRA") == id) return s;
        return null;
    }

    static String nomeSquadra(JSONObject l, int id) throws Exception {
        JSONObject s = squadra(l, id);
        return s == null ? "Squadra " + id : s.getString("NOME_SQUADRA");
    }

    /** The competition's teams: its groups (GIRONI) for type B, otherwise every team of the league. */
    static List<Integer> squadreComp(JSONObject l, JSONObject c) throws Exception {
        List<Integer> ids = new ArrayList<>();
        JSONObject gironi = c.optJSONObject("GIRONI");
        if (gironi != null) for (Iterator<String> k = gironi.keys(); k.hasNext(); ) ids.addAll(interi(gironi.getJSONArray(k.next())));
        else for (JSONObject s : ogg(l, "SQUADRE")) ids.add(s.getInt("ID_SQUADRA"));
        return ids;
    }

    /** A team's roster: player id -> purchase cost (ROSA holds [id, cost] pairs). */
    static Map<Integer, Integer> rosaDi(JSONObject s) throws JSONException {
        Map<Integer, Integer> m = new LinkedHashMap<>();
        JSONArray r = s.getJSONArray("ROSA");
        for (int i = 0; i < r.length(); i++) m.put(r.getJSONArray(i).getInt(0), r.getJSONArray(i).getInt(1));
        return m;
    }

    static void salvaRosa(JSONObject s, Map<Integer, Integer> m) throws JSONException {
        JSONArray r = new JSONArray();
        for (Map.Entry<Integer, Integer> e : m.entrySet()) r.put(new JSONArray().put(e.getKey()).put(e.getValue()));
        s.put("ROSA", r);
    }

    Map<Integer, JSONObject> calciatori() throws Exception {
        Map<Integer, JSONObject> m = new HashMap<>();
        for (JSONObject c : ogg(stato, "CALCIATORI")) m.put(c.getInt("ID_CALCIATORE"), c);
        return m;
    }

    // ---------------------------------------------------------------- small utilities

    /** A JSON object from key/value pairs; a null value becomes JSON null. */
    static JSONObject o(Object... kv) throws JSONException {
        JSONObject r = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
        return r;
    }

    static List<JSONObject> ogg(JSONObject x, String chiave) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < x.getJSONArray(chiave).length(); i++) l.add(x.getJSONArray(chiave).getJSONObject(i));
        return l;
    }

    static List<Integer> interi(JSONArray a) throws JSONException {
        List<Integer> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.getInt(i));
        return l;
    }

    /** Player rows ordered by role (P, D, C, A), then by name. */
    static JSONArray ordinati(List<JSONObject> righe) {
        righe.sort(Comparator.comparing((JSONObject c) -> RUOLI.indexOf(c.optString("RUOLO"))).thenComparing(c -> c.optString("CALCIATORE")));
        return new JSONArray(righe);
    }

    /** Ids from a list like ";7;12" or "12;45;7". */
    static List<Integer> ids(String s) {
        List<Integer> l = new ArrayList<>();
        for (String x : (s == null ? "" : s).split(";")) if (!x.trim().isEmpty()) l.add(intero(x));
        return l;
    }

    static int par(Map<String, String> p, String k) { return intero(p.get(k)); }

    static int intero(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            throw new Rifiuto("Parametro non valido: " + s);
        }
    }

    static String num(double v) { return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v); }

    /** Compares dotted version numbers ("1.10" > "1.9"). */
    static int confronta(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(parte(x, i), parte(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    static int parte(String[] v, int i) {
        try {
            return i < v.length ? Integer.parseInt(v[i].replaceAll("\\D.*", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
