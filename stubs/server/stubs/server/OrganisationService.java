package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the organisation data service (not the real service): an ASP.NET-style {@code .asmx} JSON
 * service that answers, from its own in-memory state, on the organisation's hosts (services.example,
 * dataservice.example, media.example, mapservice.example, map-service.example, server.example,
 * www.organisation.example, service.example; Google.asmx also on outdoors.example) plus the property search on
 * property-search.example. The GarveTor sign-in (portal.example, outdoors.example, api.example ChangePass) and the
 * GarveTor themes of DataView.asmx/ReadAny belong to GarveTorService: ReadAny of a theme unknown here is handed on.
 * Replies are {@code {"d":{...}}}, dates {@code "/Date(ms)/"}, and failures off 200 carry {@code {"Message","ExceptionType","StackTrace"}}.
 * <ul>
 * <li>Authentication.asmx: Authenticate (e-mail + SHA-512 hex of the password; wrong password → auth_1, five
 * wrong in a row lock the account for 15 minutes → auth_11), GetUserRoles, GetUserData, RegisterUser,
 * ResetPass (a reset code is kept and printed), ChangePass; Role.asmx ReadOwnGroups; Webservices/Version.ashx;
 * api/Profile/me DELETE (removes the account, its sessions and its own records).</li>
 * <li>Configuration.asmx ReadAppConfig (per GUI uuid: projection, WMS layers, the user's form layers);
 * DigiTheme.asmx GetUserDigiThemes / GetDigiThemeByUuid (themes shared with the user's groups).</li>
 * <li>DataView.asmx ReadAny / Save / Delete: records per theme, geometry held in EPSG:4326 and converted to and
 * from the SRID the app names (4326, 3857/900913, UTM 258xx/326xx zones 29-36); ST_INTERSECTS filter, sorting,
 * paging, foreign-key filter; the app's own themes (points, routes, tracks, areas, own maps, categories) keep
 * each user's records apart.</li>
 * <li>Media.asmx Read / Download / Upload (multipart); Baat.ashx map token for a session; Google.asmx
 * AuthenticateIdToken refuses every token (no Google check can be made here).</li>
 * <li>appinfo.json (sites and GUIs), help/index.html; Matrikkelsok.asmx FindPropertiesById.</li>
 * </ul>
 * Seeded data: users test@organisation.example / Passord123 (group Feltarbeid: writes the forms) and
 * leser@organisation.example / Lesetilgang1 (group Lesere: reads them); the forms "Observasjoner" (points,
 * EPSG:25833, with a species dictionary from the theme "Arter") and "Stiskader" (lines, EPSG:4326), a few
 * observations and a path damage, six species, a few properties (cadastral units in Oslo, Bergen, Trondheim).
 */
final class OrganisationService implements StandInServer.Service {

  static final Set<String> HOSTS = Set.of("services.example", "dataservice.example", "media.example", "mapservice.example",
      "map-service.example", "server.example", "www.organisation.example", "service.example", "property-search.example");

  /** The site URL handed out in appinfo.json: the app's backend for everything after sign-in. */
  static final String SITE_URL = "https://server.example";

  /** The last service made; other stand-ins may ask it who owns a session. */
  static volatile OrganisationService current;

  private static final long LOCK_MS = 15 * 60 * 1000L;
  private final SecureRandom random = new SecureRandom();

  // ---------------------------------------------------------------------------------------------
  // State

  static final class User {
    String uuid;
    int id;
    String email;
    String passHash;
    String firstName;
    String lastName;
    String phone = "";
    String street = "";
    String houseNo = "";
    int postCode;
    String postArea = "";
    String city = "";
    List<String> groups = new ArrayList<>();
    List<String[]> roles = new ArrayList<>();
    int failedLogins;
    long lockedUntil;
    String resetCode;
  }

  static final class Group {
    final String uuid;
    final String name;
    Group(String uuid, String name) {
      this.uuid = uuid;
      this.name = name;
    }
  }

  static final class Col {
    final String column;
    final String name;
    final String type;
    boolean required;
    boolean system;
    String rawDictionary;
    final List<String[]> configs = new ArrayList<>();
    Col(String column, String name, String type) {
      this.column = column;
      this.name = name;
      this.type = type;
    }
  }

  static final class Theme {
    final String uuid;
    final int id;
    final String name;
    final String shape;
    final int srid;
    boolean digi;
    boolean personal;
    /** group uuid → "read" or "write". */
    final Map<String, String> groupAccess = new LinkedHashMap<>();
    final List<Col> columns = new ArrayList<>();
    final List<String[]> configs = new ArrayList<>();
    final List<Rec> records = new ArrayList<>();
    long modified;
    int nextId = 1;
    Theme(String uuid, int id, String name, String shape, int srid) {
      this.uuid = uuid;
      this.id = id;
      this.name = name;
      this.shape = shape;
      this.srid = srid;
    }
  }

  static final class Rec {
    int id;
    String uuid;
    String createdBy;
    long created;
    long modified;
    final Map<String, Object> values = new LinkedHashMap<>();
    /** Vertices in EPSG:4326 as {lon, lat}; null when the record has no geometry. */
    List<double[]> geom;
    List<String> heights = new ArrayList<>();
    List<String> timestamps = new ArrayList<>();
  }

  static final class Media {
    String uuid;
    String appUuid;
    String name;
    String mime;
    String ownerUuid;
    String ownerType;
    String parentType = "digi_theme";
    String comment;
    String direction;
    String geom;
    long created;
    String createdBy;
    byte[] data;
  }

  /** A Gui of the app config: uuid, id, name. */
  static final String[][] GUIS = {
      {"5f0c2a9e-3b1d-4c47-9a0e-71d2c8e4b6a1", "31", "Friluftskart"},
      {"a3d4e5f6-1b2c-4d3e-8f9a-0b1c2d3e4f5a", "32", "Registrering"},
  };

  private final Map<String, User> users = new LinkedHashMap<>();
  private final Map<String, User> sessions = new HashMap<>();
  private final Map<String, Group> groups = new LinkedHashMap<>();
  private final Map<String, Theme> themes = new LinkedHashMap<>();
  private final Map<String, Media> media = new LinkedHashMap<>();
  private final Map<String, String> baatTokens = new HashMap<>();
  private final List<Object[]> properties = new ArrayList<>();
  private int nextUserId = 1000;

  static final String G_FIELD = "0b8f5c7e-2d4a-4e61-9c3b-5a7d9e1f2c48";
  static final String G_READ = "6e2a9d14-7c3b-4f85-a0d6-3b1e8c5f7a92";
  static final String T_OBS = "d2f7a1c4-5e3b-4a96-8c0d-1f2e3a4b5c6d";
  static final String T_PATH = "8a9b0c1d-2e3f-4a5b-9c6d-7e8f9a0b1c2d";
  static final String T_ART = "e4c3b2a1-0f9e-4d8c-b7a6-958473625140";

  /** Data type uuid → type name, sent as the records of GetDigiThemeByUuid. */
  static final String[][] TYPES = {
      {"10000000-0000-4000-8000-000000000001", "serial"}, {"10000000-0000-4000-8000-000000000002", "integer"},
      {"10000000-0000-4000-8000-000000000003", "decimal"}, {"10000000-0000-4000-8000-000000000004", "date"},
      {"10000000-0000-4000-8000-000000000005", "datetime"}, {"10000000-0000-4000-8000-000000000006", "boolean"},
      {"10000000-0000-4000-8000-000000000007", "text"}, {"10000000-0000-4000-8000-000000000008", "text_area"},
      {"10000000-0000-4000-8000-000000000009", "uuid"}, {"10000000-0000-4000-8000-00000000000a", "list"},
      {"10000000-0000-4000-8000-00000000000b", "dictionary"}, {"10000000-0000-4000-8000-00000000000c", "media"},
      {"10000000-0000-4000-8000-00000000000d", "foreign_key"}, {"10000000-0000-4000-8000-00000000000e", "separator"},
      {"10000000-0000-4000-8000-00000000000f", "url"},
  };

  OrganisationService() {
    seed();
    current = this;
  }

  // ---------------------------------------------------------------------------------------------
  // Seed

  private void seed() {
    groups.put(G_FIELD, new Group(G_FIELD, "Feltarbeid"));
    groups.put(G_READ, new Group(G_READ, "Lesere"));
    User test = addUser("test@organisation.example", "Passord123", "Test", "Testesen");
    test.uuid = "3f1e2d4c-5b6a-4798-8a7b-6c5d4e3f2a1b";
    test.groups.add(G_FIELD);
    test.roles.add(new String[] {"Registrator", "digitizer"});
    test.street = "Karl Johans gate";
    test.houseNo = "22";
    test.postCode = 159;
    test.postArea = "OSLO";
    test.city = "Oslo";
    User reader = addUser("leser@organisation.example", "Lesetilgang1", "Lise", "Leser");
    reader.groups.add(G_READ);

    long t0 = 1733000000000L;
    Theme art = theme(new Theme(T_ART, 501, "Arter", "no_geom", 4326), t0);
    art.groupAccess.put(G_FIELD, "read");
    art.groupAccess.put(G_READ, "read");
    col(art, "id", "id", "serial").system = true;
    col(art, "uuid", "uuid", "uuid").system = true;
    col(art, "kode", "Kode", "integer");
    col(art, "navn", "Navn", "text");
    String[] species = {"Elg", "Rådyr", "Hjort", "Rev", "Gaupe", "Jerv"};
    for (int i = 0; i < species.length; i++) {
      Rec r = insert(art, null, t0);
      r.values.put("kode", (long) (i + 1));
      r.values.put("navn", species[i]);
    }

    Theme obs = theme(new Theme(T_OBS, 502, "Observasjoner", "point", 25833), t0 + 3600000L);
    obs.digi = true;
    obs.groupAccess.put(G_FIELD, "write");
    obs.groupAccess.put(G_READ, "read");
    col(obs, "id", "id", "serial").system = true;
    col(obs, "uuid", "uuid", "uuid").system = true;
    col(obs, "date_created", "date_created", "datetime").system = true;
    col(obs, "created_by", "created_by", "uuid").system = true;
    col(obs, "beskrivelse", "Beskrivelse", "text").required = true;
    Col sp = col(obs, "art", "Art", "dictionary");
    sp.configs.add(new String[] {"dict_data_source", T_ART});
    sp.configs.add(new String[] {"dict_key_column", "kode"});
    sp.configs.add(new String[] {"dict_value_column", "navn"});
    Col count = col(obs, "antall", "Antall", "integer");
    count.configs.add(new String[] {"min_value", "1"});
    count.configs.add(new String[] {"max_value", "500"});
    col(obs, "observert", "Observert dato", "date");
    col(obs, "tilstand", "Tilstand", "list").rawDictionary = "God,Middels,Dårlig";
    col(obs, "sikker", "Sikker bestemmelse", "boolean");
    obs.configs.add(new String[] {"groupedFields", "[{\"title\":\"Observasjon\",\"description\":\"Hva ble sett\","
        + "\"firstItem\":\"beskrivelse\",\"lastItem\":\"antall\"},{\"title\":\"Detaljer\",\"description\":null,"
        + "\"firstItem\":\"observert\",\"lastItem\":\"sikker\"}]"});
    Object[][] seen = {{"Elg ved bekken", 1L, 2L, 59.9713, 10.7271}, {"Rev over stien", 4L, 1L, 59.9636, 10.6677},
        {"Rådyr i lysningen", 2L, 3L, 60.3946, 5.3445}};
    for (Object[] s : seen) {
      Rec r = insert(obs, test.uuid, t0 + 7200000L);
      r.values.put("beskrivelse", s[0]);
      r.values.put("art", s[1]);
      r.values.put("antall", s[2]);
      r.values.put("observert", new java.util.Date(t0));
      r.values.put("tilstand", "God");
      r.values.put("sikker", Boolean.TRUE);
      r.geom = new ArrayList<>(List.of(new double[] {(Double) s[4], (Double) s[3]}));
      r.heights.add(String.valueOf(Math.round(StandInServer.height((Double) s[3], (Double) s[4]))));
    }

    Theme path = theme(new Theme(T_PATH, 503, "Stiskader", "line", 4326), t0 + 5400000L);
    path.digi = true;
    path.groupAccess.put(G_FIELD, "write");
    col(path, "id", "id", "serial").system = true;
    col(path, "uuid", "uuid", "uuid").system = true;
    col(path, "date_created", "date_created", "datetime").system = true;
    col(path, "navn", "Navn", "text").required = true;
    Col len = col(path, "lengde", "Lengde (m)", "decimal");
    len.configs.add(new String[] {"decimals", "1"});
    col(path, "merknad", "Merknad", "text_area");
    col(path, "befart", "Befart", "boolean");
    col(path, "lenke", "Lenke", "url");
    Rec damage = insert(path, test.uuid, t0 + 9000000L);
    damage.values.put("navn", "Utvasket sti ved Sognsvann");
    damage.values.put("lengde", 140.5);
    damage.values.put("merknad", "Grusen er vasket bort etter flom");
    damage.values.put("befart", Boolean.FALSE);
    damage.geom = new ArrayList<>(List.of(new double[] {10.7271, 59.9713}, new double[] {10.7290, 59.9722},
        new double[] {10.7305, 59.9731}));

    // The app's own forms: every user keeps their own records (LayerCatalog's built-in themes)
    String[][] own = {{"32732124-b248-4507-abef-c4daef56c11b", "poi", "point"}, {"61da34e7-6c68-4841-9248-389a07a7861d", "route", "line"},
        {"2b6e670c-5bfa-4cbb-b053-616bc117650c", "track", "line"}, {"b4c0da01-71d6-406a-914c-12c134bd644e", "area", "polygon"},
        {"ac6566ba-fe44-4a54-a10e-c64a2c40d90e", "own_map", "no_geom"}, {"7d5451fd-010a-4acd-9b3f-cde800433eff", "category_poi", "no_geom"},
        {"5478afcf-1e4d-4e1f-b5ac-27329ad89d0f", "category_route", "no_geom"}, {"63b45f4f-c7e2-4c45-a3bf-4ea46f7d30e9", "category_track", "no_geom"},
        {"b809765f-1fc3-47d7-b30f-4def8e08fde2", "category_area", "no_geom"}};
    int themeId = 600;
    for (String[] o : own) {
      theme(new Theme(o[0], themeId++, o[1], o[2], 4326), t0).personal = true;
    }

    // Properties: municipality, gnr, bnr, fnr, latitude, longitude (null: no position registered)
    properties.add(new Object[] {301, "207", 1, "0", 59.9169, 10.7276});
    properties.add(new Object[] {301, "207", 2, "0", 59.9127, 10.7420});
    properties.add(new Object[] {301, "41", 37, "0", 59.9639, 10.6672});
    properties.add(new Object[] {301, "41", 37, "1", null, null});
    properties.add(new Object[] {4601, "166", 2, "0", 60.3970, 5.3237});
    properties.add(new Object[] {5001, "400", 12, "0", 63.4302, 10.3950});
  }

  private User addUser(String email, String password, String first, String last) {
    User u = new User();
    u.uuid = UUID.randomUUID().toString();
    u.id = nextUserId++;
    u.email = email;
    u.passHash = sha512(password);
    u.firstName = first;
    u.lastName = last;
    u.roles.add(new String[] {"Bruker", "user"});
    users.put(email.toLowerCase(Locale.ROOT), u);
    return u;
  }

  private Theme theme(Theme t, long modified) {
    t.modified = modified;
    themes.put(t.uuid, t);
    return t;
  }

  private static Col col(Theme t, String column, String name, String type) {
    Col c = new Col(column, name, type);
    t.columns.add(c);
    return c;
  }

  private Rec insert(Theme t, String owner, long when) {
    Rec r = new Rec();
    r.id = t.nextId++;
    r.uuid = UUID.randomUUID().toString();
    r.createdBy = owner;
    r.created = when;
    r.modified = when;
    t.records.add(r);
    return r;
  }

  private Media addMedia(String appUuid, String name, String mime, String owner, String ownerType, long when, byte[] data) {
    Media m = new Media();
    m.uuid = UUID.randomUUID().toString();
    m.appUuid = appUuid;
    m.name = name;
    m.mime = mime;
    m.ownerUuid = owner;
    m.ownerType = ownerType;
    m.created = when;
    m.data = data;
    media.put(m.uuid, m);
    return m;
  }

  static String sha512(String s) {
    try {
      byte[] d = MessageDigest.getInstance("SHA-512").digest(s.getBytes(StandardCharsets.UTF_8));
      StringBuilder sb = new StringBuilder();
      for (byte b : d) {
        sb.append(String.format("%02x", b & 0xff));
      }
      return sb.toString();
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The user signed in with a session, as {uuid, id, email}; null when the session is unknown. */
  static String[] sessionUser(String sessionId) {
    OrganisationService s = current;
    if (s == null || sessionId == null) {
      return null;
    }
    synchronized (s) {
      User u = s.sessions.get(sessionId);
      return u == null ? null : new String[] {u.uuid, String.valueOf(u.id), u.email};
    }
  }

  /** True for a map token that this service handed out (for the tile stand-in's GKT check). */
  static boolean isBaatToken(String token) {
    OrganisationService s = current;
    if (s == null || token == null) {
      return false;
    }
    synchronized (s) {
      return s.baatTokens.containsValue(token);
    }
  }

  // ---------------------------------------------------------------------------------------------
  // Routing

  @Override
  public boolean handle(HttpExchange ex, String host, String path, Map<String, String> query) throws IOException {
    String p = path.toLowerCase(Locale.ROOT);
    if (!HOSTS.contains(host.toLowerCase(Locale.ROOT)) && !(host.equals("outdoors.example") && p.contains("/google.asmx/"))) {
      return false;
    }
    String method = ex.getRequestMethod();
    Reply reply;
    synchronized (this) {
      try {
        reply = route(ex, host.toLowerCase(Locale.ROOT), p, method, query);
      } catch (BadRequest e) {
        reply = error(500, e.getMessage(), e.type);
      } catch (RuntimeException e) {
        reply = error(500, String.valueOf(e.getMessage()), "System." + e.getClass().getSimpleName());
      }
    }
    if (reply == null) {
      return false;
    }
    StandInServer.send(ex, reply.status, reply.type, reply.body);
    return true;
  }

  static final class Reply {
    final int status;
    final String type;
    final byte[] body;
    Reply(int status, String type, byte[] body) {
      this.status = status;
      this.type = type;
      this.body = body;
    }
  }

  static final class BadRequest extends RuntimeException {
    final String type;
    BadRequest(String message, String type) {
      super(message);
      this.type = type;
    }
  }

  private Reply route(HttpExchange ex, String host, String p, String method, Map<String, String> q) throws IOException {
    if (host.equals("property-search.example")) {
      return p.equals("/webservices/matrikkel/matrikkelsok.asmx/findpropertiesbyid") ? findProperties(body(ex)) : null;
    }
    switch (p) {
      case "/appinfo.json":
        return appInfo();
      case "/help/index.html":
      case "/help/":
        return html(HELP);
      case "/webservices/version.ashx":
        return json(200, map("version", "3.18.0", "versionCode", 3018000, "versionNotes", "Stand-in organisation service"));
      case "/api/profile/me":
        return "DELETE".equals(method) ? deleteProfile(ex) : error(405, "The requested resource does not support http method '" + method + "'.", "System.Web.HttpException");
      case "/webservices/generic/baat.ashx":
        return baat(q.get("gm_session_id"));
      case "/webservices/generic/media.asmx/download":
        return download(ex, q.get("uuid"));
      default:
        break;
    }
    Matcher m = ASMX.matcher(p);
    if (!m.matches()) {
      return null;
    }
    String service = m.group(1);
    String op = m.group(2);
    if (!"POST".equals(method)) {
      return error(500, "Request format is invalid: " + op + " only answers POST.", "System.InvalidOperationException");
    }
    switch (service + "/" + op) {
      case "authentication/authenticate":
        return authenticate(jsonBody(ex));
      case "authentication/getuserroles":
        return userRoles(ex);
      case "authentication/getuserdata":
        return userData(ex);
      case "authentication/registeruser":
        return register(jsonBody(ex));
      case "authentication/resetpass":
        return resetPass(jsonBody(ex));
      case "authentication/changepass":
        return changePass(ex, jsonBody(ex));
      case "role/readowngroups":
        return ownGroups(ex);
      case "configuration/readappconfig":
        return appConfig(ex, jsonBody(ex));
      case "digitheme/getuserdigithemes":
        return userDigiThemes(ex);
      case "digitheme/getdigithemebyuuid":
        return digiTheme(ex, jsonBody(ex));
      case "dataview/readany": {
        byte[] raw = body(ex);
        Map<String, Object> body = jsonBody(raw);
        if (!themes.containsKey(str(obj(body.get("request")) == null ? null : obj(body.get("request")).get("theme_uuid")))) {
          // not one of this service's themes: hand the body on unread to the next service
          ex.setStreams(new ByteArrayInputStream(raw), null);
          return null;
        }
        return readAny(ex, body);
      }
      case "dataview/save":
        return save(ex, jsonBody(ex));
      case "dataview/delete":
        return delete(ex, jsonBody(ex));
      case "media/read":
        return mediaRead(ex, jsonBody(ex));
      case "media/upload":
        return upload(ex);
      case "google/authenticateidtoken":
        return googleToken(jsonBody(ex));
      default:
        if (Arrays.asList("authentication", "role", "configuration", "digitheme", "dataview", "media", "google").contains(service)) {
          String name = ex.getRequestURI().getPath();
          return error(500, "Unknown web method " + name.substring(name.lastIndexOf('/') + 1) + ".", "System.ArgumentException");
        }
        return null;
    }
  }

  private static final Pattern ASMX = Pattern.compile("/webservices/(?:generic|client)/([a-z]+)\\.asmx/([a-z]+)");

  // ---------------------------------------------------------------------------------------------
  // Authentication

  private Reply authenticate(Map<String, Object> body) {
    String email = str(body.get("email"));
    String pass = str(body.get("pass"));
    User u = email == null ? null : users.get(email.toLowerCase(Locale.ROOT));
    long now = System.currentTimeMillis();
    if (u != null && u.lockedUntil > now) {
      return fail("auth_11", "The account is locked after too many failed sign-ins. Try again later.");
    }
    if (u == null || pass == null || !u.passHash.equalsIgnoreCase(pass)) {
      if (u != null && ++u.failedLogins >= 5) {
        u.lockedUntil = now + LOCK_MS;
        u.failedLogins = 0;
        return fail("auth_11", "The account is locked after too many failed sign-ins. Try again later.");
      }
      return fail("auth_1", "Invalid user name or password");
    }
    u.failedLogins = 0;
    String sid = token(24);
    sessions.put(sid, u);
    return ok(map("data", List.of(map("key", "gm_session_id", "value", sid))));
  }

  private User session(HttpExchange ex) {
    String sid = ex.getRequestHeaders().getFirst("gm_session_id");
    return sid == null ? null : sessions.get(sid);
  }

  private Reply userRoles(HttpExchange ex) {
    User u = session(ex);
    if (u == null) {
      return expired();
    }
    List<Object> records = new ArrayList<>();
    for (String[] r : u.roles) {
      records.add(map("name", r[0], "internal_name", r[1]));
    }
    return ok(map("total", records.size(), "records", records));
  }

  private Reply ownGroups(HttpExchange ex) {
    User u = session(ex);
    if (u == null) {
      return expired();
    }
    List<Object> records = new ArrayList<>();
    for (String g : u.groups) {
      records.add(map("uuid", g, "name", groups.get(g).name));
    }
    return ok(map("total", records.size(), "records", records));
  }

  private Reply userData(HttpExchange ex) {
    User u = session(ex);
    if (u == null) {
      return expired();
    }
    Map<String, Object> value = map("uuid", u.uuid, "id", u.id, "email", u.email, "first_name", u.firstName,
        "middle_name", "", "last_name", u.lastName, "nick_name", u.firstName, "www", "", "phone", u.phone, "mobile", "",
        "company", "", "department", "", "held_position", "", "profile", "", "description", "",
        "address_street", u.street, "address_house_no", u.houseNo, "address_flat_no", "", "address_post_code", u.postCode,
        "address_post_code_area_name", u.postArea, "address_city", u.city, "address_country", "Norge");
    return ok(map("data", List.of(map("key", "user", "value", value))));
  }

  private Reply register(Map<String, Object> body) {
    String email = str(body.get("email"));
    String pass = str(body.get("pass"));
    if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
      return fail("reg_2", "A valid e-mail address is needed");
    }
    if (pass == null || !pass.matches("[0-9a-fA-F]{128}")) {
      return fail("reg_3", "The password must be sent as a SHA-512 hash");
    }
    if (users.containsKey(email.toLowerCase(Locale.ROOT))) {
      return fail("reg_1", "A user with this e-mail address already exists");
    }
    User u = new User();
    u.uuid = UUID.randomUUID().toString();
    u.id = nextUserId++;
    u.email = email;
    u.passHash = pass.toLowerCase(Locale.ROOT);
    u.firstName = str(body.get("firstName")) == null ? "" : str(body.get("firstName"));
    u.lastName = str(body.get("surName")) == null ? "" : str(body.get("surName"));
    u.roles.add(new String[] {"Bruker", "user"});
    users.put(email.toLowerCase(Locale.ROOT), u);
    return ok(map("data", List.of(map("key", "user_uuid", "value", u.uuid))));
  }

  private Reply resetPass(Map<String, Object> body) {
    Object list = body.get("users");
    if (!(list instanceof List) || ((List<?>) list).isEmpty()) {
      throw new BadRequest("Invalid web service call, missing value for parameter: 'users'.", "System.InvalidOperationException");
    }
    int found = 0;
    for (Object o : (List<?>) list) {
      User u = o == null ? null : users.get(o.toString().toLowerCase(Locale.ROOT));
      if (u != null) {
        u.resetCode = token(8);
        found++;
        // stands in for the e-mail with the reset link
        System.out.println("organisation: password reset code for " + u.email + ": " + u.resetCode);
      }
    }
    return found == 0 ? fail("auth_5", "Unknown user") : ok(map());
  }

  private Reply changePass(HttpExchange ex, Map<String, Object> body) {
    User u = session(ex);
    if (u == null) {
      return expired();
    }
    String current = str(body.get("currentPass"));
    String next = str(body.get("newPass"));
    if (current == null || !u.passHash.equalsIgnoreCase(current)) {
      return fail("auth_1", "The current password is wrong");
    }
    if (next == null || !next.matches("[0-9a-fA-F]{128}")) {
      return fail("reg_3", "The password must be sent as a SHA-512 hash");
    }
    u.passHash = next.toLowerCase(Locale.ROOT);
    u.resetCode = null;
    return ok(map());
  }

  private Reply deleteProfile(HttpExchange ex) {
    User u = session(ex);
    if (u == null) {
      return error(401, "The session is not valid", "System.UnauthorizedAccessException");
    }
    users.values().remove(u);
    sessions.values().removeIf(s -> s == u);
    baatTokens.keySet().removeIf(sid -> !sessions.containsKey(sid));
    for (Theme t : themes.values()) {
      if (t.personal) {
        t.records.removeIf(r -> u.uuid.equals(r.createdBy));
      }
    }
    media.values().removeIf(m -> u.uuid.equals(m.createdBy));
    return new Reply(204, "application/json; charset=utf-8", new byte[0]);
  }

  private Reply googleToken(Map<String, Object> body) {
    if (str(body.get("idToken")) == null) {
      throw new BadRequest("Invalid web service call, missing value for parameter: 'idToken'.", "System.InvalidOperationException");
    }
    // No Google check can be made here, so no ID token is ever accepted.
    return error(401, "The ID token could not be verified", "System.Security.Authentication.AuthenticationException");
  }

  private Reply baat(String sid) {
    User u = sid == null ? null : sessions.get(sid);
    if (u == null) {
      return json(200, map("success", false, "message", "Invalid session"));
    }
    String t = baatTokens.computeIfAbsent(sid, k -> token(32));
    return json(200, map("success", true, "token", t));
  }

  // ---------------------------------------------------------------------------------------------
  // App info, configuration and forms

  private Reply appInfo() {
    List<Object> guis = new ArrayList<>();
    for (String[] g : GUIS) {
      guis.add(map("name", g[2], "guuid", g[0], "id", Integer.parseInt(g[1])));
    }
    return json(200, map("versionCode", 2, "versionName", "1.1", "messageNo", "", "messageEn", "", "forceUpgrade", false,
        "adaptiveSites", List.of(map("name", "Organisasjonen", "url", SITE_URL, "adaptiveGuis", guis))));
  }

  private Reply appConfig(HttpExchange ex, Map<String, Object> body) {
    User u = session(ex);
    if (u == null) {
      return expired();
    }
    String guuid = str(body.get("guuid"));
    String[] gui = null;
    for (String[] g : GUIS) {
      if (g[0].equals(guuid)) {
        gui = g;
      }
    }
    if (gui == null) {
      return fail("config_1", "Unknown GUI " + guuid);
    }
    String projection = "9c0f1e2d-3b4a-4c5d-8e6f-7a8b9c0d1e2f";
    List<Object> layers = new ArrayList<>();
    layers.add(wmsLayer("b1a2c3d4-e5f6-4a7b-8c9d-0e1f2a3b4c5d", "Terreng", "proxies/xWmsProxy.ashx?map=terreng", "terreng", true, false));
    if (gui[1].equals("31")) {
      // the outdoor map GUI carries the path overlay; the registration GUI only the base maps and forms
      layers.add(wmsLayer("c2b3d4e5-f6a7-4b8c-9d0e-1f2a3b4c5d6e", "Stier", "https://mapservice.example/WebServices/wms.ashx?", "stier", false, true));
    }
    layers.add(map("name", "OpenStreetMap", "uuid", "d3c4e5f6-a7b8-4c9d-0e1f-2a3b4c5d6e7f", "layer_type_value", "OSM",
        "url", "http://ows.terrestris.de/osm/service?", "version_value", "1.1.1", "is_base_layer", true,
        "config", map("configs", List.of())));
    for (Theme t : themes.values()) {
      String access = access(t, u);
      if (!t.digi || access == null) {
        continue;
      }
      List<Object> themeConfigs = new ArrayList<>();
      for (String[] c : t.configs) {
        themeConfigs.add(map("key", c[0], "value", c[1]));
      }
      Map<String, Object> themeData = map("is_digi_theme", true, "theme_uuid", t.uuid, "permissions",
          map("read", true, "write", access.equals("write"), "admin", false), "config", map("configs", themeConfigs));
      layers.add(map("name", t.name, "uuid", t.uuid, "layer_type_value", "DigiTheme",
          "config", map("configs", List.of(map("key", "theme_data", "value", toJson(themeData))))));
    }
    List<Object> data = List.of(
        map("key", "maps", "value", List.of(map("uuid", gui[0], "name", gui[2],
            "links", List.of(map("child_type_internal_name", "projection", "child_uuid", projection))))),
        map("key", "projections", "value", List.of(map("uuid", projection, "epsg", 3857))),
        map("key", "layers", "value", layers));
    return ok(map("data", data));
  }

  private static Map<String, Object> wmsLayer(String uuid, String name, String url, String layers, boolean base, boolean queryable) {
    return map("name", name, "uuid", uuid, "layer_type_value", "WMS", "layers", layers, "description", name,
        "image_format_value", "image/png", "is_base_layer", base, "is_internal", !base, "opacity", base ? 100 : 80, "url", url,
        "version_value", "1.3.0", "transparent", base ? "false" : "true", "queryable", queryable,
        "info_format_value", "text/html", "attribution", "© Organisasjonen", "config", map("configs", List.of()));
  }

  /** "write", "read" or null (no access) for a user on a theme. */
  private static String access(Theme t, User u) {
    if (u == null) {
      return null;
    }
    if (t.personal) {
      return "write";
    }
    String best = null;
    for (String g : u.groups) {
      String a = t.groupAccess.get(g);
      if ("write".equals(a)) {
        return "write";
      }
      if (a != null) {
        best = a;
      }
    }
    return best;
  }

  private Reply userDigiThemes(HttpExchange ex) {
    User u = session(ex);
    if (u == null) {
      return expired();
    }
    List<Object> records = new ArrayList<>();
    for (Theme t : themes.values()) {
      if (t.digi && access(t, u) != null) {
        records.add(map("uuid", t.uuid, "name", t.name, "modify_date", date(t.modified)));
      }
    }
    return ok(map("total", records.size(), "records", records));
  }

  private Reply digiTheme(HttpExchange ex, Map<String, Object> body) {
    User u = session(ex);
    if (u == null) {
      return expired();
    }
    Theme t = themes.get(str(body.get("uuid")));
    String access = t == null ? null : access(t, u);
    if (access == null) {
      return fail("theme_1", "No theme " + body.get("uuid") + " is shared with the user");
    }
    List<Object> columns = new ArrayList<>();
    for (Col c : t.columns) {
      List<Object> configs = new ArrayList<>();
      for (String[] kv : c.configs) {
        configs.add(map("key", kv[0], "value", kv[1]));
      }
      columns.add(map("name", c.name, "description", "", "column_name", c.column, "default_value", null,
          "required", c.required, "data_type", typeUuid(c.type), "visible_editor", c.system ? "hidden" : "show",
          "visible_info", c.system ? "hidden" : "show", "visible_dataview", "show", "config", map("configs", configs),
          "raw_dictionary", c.rawDictionary, "is_system", c.system));
    }
    List<Object> themeConfigs = new ArrayList<>();
    for (String[] c : t.configs) {
      themeConfigs.add(map("key", c[0], "value", c[1]));
    }
    Map<String, Object> def = map("theme_uuid", t.uuid, "theme_id", t.id, "metadata", map("name", t.name),
        "is_digi_theme", t.digi, "permissions", map("admin", false, "read", true, "readOwned", false,
            "write", access.equals("write"), "project_write", false),
        "data_source_projection", map("epsg", t.srid, "proj4j", proj4(t.srid)), "spatial_data_type", t.shape,
        "columns", columns, "config", map("configs", themeConfigs), "child_themes", List.of());
    List<Object> types = new ArrayList<>();
    for (String[] ty : TYPES) {
      types.add(map("uuid", ty[0], "value", ty[1]));
    }
    return ok(map("total", 1, "data", List.of(map("key", "theme", "value", toJson(def))), "records", types));
  }

  private static String typeUuid(String type) {
    for (String[] t : TYPES) {
      if (t[1].equals(type)) {
        return t[0];
      }
    }
    throw new IllegalStateException("no type " + type);
  }

  private static String proj4(int srid) {
    if (srid == 4326) {
      return "+proj=longlat +datum=WGS84 +no_defs";
    }
    if (srid == 3857 || srid == 900913) {
      return "+proj=merc +a=6378137 +b=6378137 +lat_ts=0 +lon_0=0 +x_0=0 +y_0=0 +k=1 +units=m +nadgrids=@null +no_defs";
    }
    // Every SRID other than 4326, 3857 and 900913 gets a UTM string on GRS80, with the zone taken
    // as srid % 100; EPSG defines the 326xx codes on the WGS84 datum instead.
    return "+proj=utm +zone=" + (srid % 100) + " +ellps=GRS80 +units=m +no_defs";
  }

  // ---------------------------------------------------------------------------------------------
  // DataView

  private Reply readAny(HttpExchange ex, Map<String, Object> body) {
    Map<String, Object> req = obj(body.get("request"));
    if (req == null) {
      throw new BadRequest("Invalid web service call, missing value for parameter: 'request'.", "System.InvalidOperationException");
    }
    User u = session(ex);
    Theme t = themes.get(str(req.get("theme_uuid")));
    if (t == null) {
      return fail("dataview_1", "Unknown theme " + req.get("theme_uuid"));
    }
    String access = access(t, u);
    if (access == null) {
      return u == null ? expired() : fail("dataview_2", "The user may not read theme " + t.uuid);
    }
    int srid = srid(ex, t);
    List<Rec> rows = new ArrayList<>();
    Map<String, Object> filter = obj(req.get("filter"));
    List<Object> conditions = new ArrayList<>();
    if (filter != null) {
      conditions.addAll(list(filter.get("defaultFilter")));
      conditions.addAll(list(filter.get("filterColumns")));
    }
    String fkColumn = str(req.get("fk_column"));
    Object fkId = req.get("fk_column_id");
    for (Rec r : t.records) {
      if (t.personal && (u == null || !u.uuid.equals(r.createdBy))) {
        continue;
      }
      if (fkColumn != null && fkId != null && !same(r.values.get(fkColumn), fkId)) {
        continue;
      }
      if (matches(r, conditions)) {
        rows.add(r);
      }
    }
    if (filter != null) {
      List<Object> sorts = new ArrayList<>(list(filter.get("sortColumns")));
      java.util.Collections.reverse(sorts);
      for (Object s : sorts) {
        Map<String, Object> so = obj(s);
        String name = str(so.get("name"));
        Comparator<Rec> c = Comparator.comparing(r -> sortKey(r, name), OrganisationService::compareValues);
        rows.sort("true".equalsIgnoreCase(String.valueOf(so.get("sortDesc"))) ? c.reversed() : c);
      }
    }
    int start = (int) num(req.get("start"), 0);
    int limit = (int) num(req.get("limit"), 25);
    List<Object> columns = list(req.get("columns"));
    boolean withGeometry = !Boolean.TRUE.equals(req.get("excludeGeometry")) && !t.shape.equals("no_geom");
    boolean editable = Boolean.TRUE.equals(req.get("editable"));
    List<Object> records = new ArrayList<>();
    for (Rec r : rows.subList(Math.min(start, rows.size()), Math.min(rows.size(), start + Math.max(0, limit)))) {
      Map<String, Object> out = new LinkedHashMap<>();
      if (columns.isEmpty()) {
        out.put("uuid", r.uuid);
        out.put("id", r.id);
        for (Map.Entry<String, Object> e : r.values.entrySet()) {
          out.put(e.getKey(), outValue(e.getKey(), e.getValue()));
        }
      } else {
        for (Object c : columns) {
          String name = String.valueOf(c);
          out.put(name, column(t, r, name));
        }
      }
      if (withGeometry && r.geom != null) {
        out.put("geom_wkt", wkt(t.shape, r.geom, srid));
      }
      if (editable) {
        out.put("editable", access.equals("write") && (!t.personal || u.uuid.equals(r.createdBy)));
      }
      records.add(out);
    }
    return ok(map("total", rows.size(), "records", records));
  }

  private static Object sortKey(Rec r, String name) {
    if ("id".equals(name)) {
      return r.id;
    }
    if ("uuid".equals(name)) {
      return r.uuid;
    }
    return r.values.get(name);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static int compareValues(Object a, Object b) {
    if (a == null || b == null) {
      return a == null ? (b == null ? 0 : -1) : 1;
    }
    if (a instanceof Number && b instanceof Number) {
      return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
    }
    if (a.getClass() == b.getClass() && a instanceof Comparable) {
      return ((Comparable) a).compareTo(b);
    }
    return a.toString().compareTo(b.toString());
  }

  private static boolean same(Object a, Object b) {
    if (a == null || b == null) {
      return a == b;
    }
    if (a instanceof Number && b instanceof Number) {
      return ((Number) a).doubleValue() == ((Number) b).doubleValue();
    }
    return a.toString().equals(b.toString());
  }

  /** The filter conditions: {name, comparisonOperator, value}; geometry filters take "SRID=n;WKT". */
  private boolean matches(Rec r, List<Object> conditions) {
    for (Object o : conditions) {
      Map<String, Object> c = obj(o);
      if (c == null) {
        continue;
      }
      String op = String.valueOf(c.get("comparisonOperator")).toUpperCase(Locale.ROOT);
      String name = str(c.get("name"));
      Object value = c.get("value");
      switch (op) {
        case "ST_INTERSECTS": {
          if (r.geom == null) {
            return false;
          }
          String w = String.valueOf(value);
          int filterSrid = 4326;
          Matcher m = Pattern.compile("SRID=(\\d+);").matcher(w);
          if (m.find()) {
            filterSrid = Integer.parseInt(m.group(1));
          }
          List<double[]> area = toWgs84(coordinates(w), filterSrid);
          if (!intersects(r.geom, area)) {
            return false;
          }
          break;
        }
        case "=":
        case "EQ":
        case "EQUALS":
          if (!same(sortKey(r, name), value)) {
            return false;
          }
          break;
        case "!=":
        case "<>":
        case "NE":
          if (same(sortKey(r, name), value)) {
            return false;
          }
          break;
        case "LIKE":
        case "ILIKE": {
          Object v = sortKey(r, name);
          String needle = String.valueOf(value).replace("%", "").toLowerCase(Locale.ROOT);
          if (v == null || !v.toString().toLowerCase(Locale.ROOT).contains(needle)) {
            return false;
          }
          break;
        }
        default:
          throw new BadRequest("Comparison operator " + op + " is not supported", "System.NotSupportedException");
      }
    }
    return true;
  }

  private Object column(Theme t, Rec r, String name) {
    switch (name) {
      case "uuid":
        return r.uuid;
      case "id":
        return r.id;
      case "date_created":
        return date(r.created);
      case "created_by":
        return r.createdBy;
      case "wkt_height":
        return r.heights.isEmpty() ? "-9999" : r.heights.get(0);
      case "wkt_heights":
        return String.join(",", r.heights);
      case "wkt_timestamp":
        return r.timestamps.isEmpty() ? null : r.timestamps.get(0);
      case "wkt_timestamps":
        return String.join(",", r.timestamps);
      default:
        return outValue(name, r.values.get(name));
    }
  }

  /** Dates are kept as ms in a Date key; everything else as it came. */
  private static Object outValue(String name, Object v) {
    return v instanceof java.util.Date ? date(((java.util.Date) v).getTime()) : v;
  }

  private Reply save(HttpExchange ex, Map<String, Object> body) {
    User u = session(ex);
    if (u == null) {
      return expired();
    }
    Theme t = themes.get(str(body.get("theme_uuid")));
    if (t == null) {
      return fail("dataview_1", "Unknown theme " + body.get("theme_uuid"));
    }
    if (!"write".equals(access(t, u))) {
      return fail("dataview_3", "The user may not write to theme " + t.uuid);
    }
    Map<String, Object> data = obj(body.get("data"));
    if (data == null) {
      throw new BadRequest("Invalid web service call, missing value for parameter: 'data'.", "System.InvalidOperationException");
    }
    Map<String, Object> fields = new LinkedHashMap<>();
    flatten(data, fields);
    for (Col c : t.columns) {
      Object v = fields.get(c.column);
      if (c.required && !c.system && (v == null || v.toString().isEmpty())) {
        return fail("dataview_4", "The field " + c.name + " is required");
      }
    }
    Object idValue = data.get("id");
    Rec r;
    long now = System.currentTimeMillis();
    if (idValue == null) {
      r = insert(t, u.uuid, now);
    } else {
      r = null;
      String uuid = str(data.get("uuid"));
      for (Rec x : t.records) {
        if (same(x.id, idValue) && (uuid == null || uuid.isEmpty() || uuid.equals(x.uuid))) {
          r = x;
        }
      }
      if (r == null || (t.personal && !u.uuid.equals(r.createdBy))) {
        // what the service answers when an edited record no longer exists
        return fail("dataview_5", "Cannot convert null to 'System.Guid' because it is a non-nullable value type");
      }
      r.modified = now;
    }
    String wkt = str(data.get("geom_wkt"));
    boolean geomModified = !Boolean.FALSE.equals(data.get("geom_modified"));
    if (!t.shape.equals("no_geom") && wkt != null && !wkt.isEmpty() && (geomModified || r.geom == null)) {
      Matcher m = Pattern.compile("SRID=(\\d+);").matcher(wkt);
      int srid = m.find() ? Integer.parseInt(m.group(1)) : srid(ex, t);
      List<double[]> coords = coordinates(wkt);
      if (coords.isEmpty()) {
        return fail("dataview_6", "The geometry " + wkt + " could not be read");
      }
      r.geom = toWgs84(coords, srid);
      r.heights = new ArrayList<>();
      r.timestamps = new ArrayList<>();
      String h = str(data.get("wkt_heights")) != null ? str(data.get("wkt_heights")) : str(data.get("wkt_height"));
      if (h == null && coords.get(0).length > 2 && t.shape.equals("point")) {
        h = String.valueOf(coords.get(0)[2]);
      }
      if (h != null && !h.isEmpty()) {
        r.heights.addAll(Arrays.asList(h.split(",")));
      }
      Object ts = data.get("wkt_timestamps") != null ? data.get("wkt_timestamps") : data.get("wkt_timestamp");
      if (ts != null && !ts.toString().isEmpty()) {
        for (String s : ts.toString().split(",")) {
          r.timestamps.add(s.contains(".") ? s.substring(0, s.indexOf('.')) : s);
        }
      }
    }
    for (Map.Entry<String, Object> e : fields.entrySet()) {
      String k = e.getKey();
      if (Arrays.asList("id", "uuid", "created_by", "modified_by", "geom_wkt", "geom_modified", "wkt_height", "wkt_heights",
          "wkt_timestamp", "wkt_timestamps").contains(k)) {
        continue;
      }
      r.values.put(k, inValue(t, k, e.getValue()));
    }
    t.modified = now;
    return ok(map("total", 1, "data", List.of(map("key", "record", "uuid", r.uuid, "id", r.id))));
  }

  /** Child objects (fields sent "as child") are stored beside the others. */
  @SuppressWarnings("unchecked")
  private static void flatten(Map<String, Object> in, Map<String, Object> out) {
    for (Map.Entry<String, Object> e : in.entrySet()) {
      if (e.getValue() instanceof Map) {
        flatten((Map<String, Object>) e.getValue(), out);
      } else {
        out.put(e.getKey(), e.getValue());
      }
    }
  }

  private static final Pattern ISO = Pattern.compile("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d(\\.\\d+)?Z");
  private static final Pattern MS_DATE = Pattern.compile("/?Date\\((-?\\d+)\\)/?");

  /** Date columns (by schema or by an ISO or /Date()/ text) are kept as dates, the rest as sent. */
  private static Object inValue(Theme t, String column, Object v) {
    if (v instanceof String) {
      String s = (String) v;
      Matcher m = MS_DATE.matcher(s);
      if (m.matches()) {
        return new java.util.Date(Long.parseLong(m.group(1)));
      }
      if (ISO.matcher(s).matches()) {
        SimpleDateFormat f = new SimpleDateFormat(s.contains(".") ? "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" : "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
          return f.parse(s);
        } catch (ParseException e) {
          return s;
        }
      }
    }
    for (Col c : t.columns) {
      if (c.column.equals(column) && (c.type.equals("date") || c.type.equals("datetime")) && v instanceof Number) {
        return new java.util.Date(((Number) v).longValue());
      }
    }
    return v;
  }

  private Reply delete(HttpExchange ex, Map<String, Object> body) {
    User u = session(ex);
    if (u == null) {
      return error(401, "The session is not valid", "System.UnauthorizedAccessException");
    }
    Theme t = themes.get(str(body.get("theme_uuid")));
    if (t == null || !"write".equals(access(t, u))) {
      return error(403, "The user may not delete from theme " + body.get("theme_uuid"), "System.UnauthorizedAccessException");
    }
    Object id = body.get("id");
    boolean removed = t.records.removeIf(r -> same(r.id, id) && (!t.personal || u.uuid.equals(r.createdBy)));
    if (!removed) {
      return error(500, "No record " + id + " in theme " + t.uuid, "System.Data.RowNotInTableException");
    }
    t.modified = System.currentTimeMillis();
    return ok(map());
  }

  private int srid(HttpExchange ex, Theme t) {
    String h = ex.getRequestHeaders().getFirst("X-Adaptive-SRID");
    return h == null || h.isBlank() ? t.srid : Integer.parseInt(h.trim());
  }

  // ---------------------------------------------------------------------------------------------
  // Media

  private Rec recordByUuid(String uuid) {
    for (Theme t : themes.values()) {
      for (Rec r : t.records) {
        if (r.uuid.equals(uuid)) {
          return r;
        }
      }
    }
    return null;
  }

  private Theme themeOf(Rec r) {
    for (Theme t : themes.values()) {
      if (t.records.contains(r)) {
        return t;
      }
    }
    return null;
  }

  private boolean mayRead(Media m, User u) {
    Rec owner = recordByUuid(m.ownerUuid);
    Theme t = owner == null ? null : themeOf(owner);
    if (t == null) {
      return u != null && u.uuid.equals(m.createdBy);
    }
    return access(t, u) != null && (!t.personal || (u != null && u.uuid.equals(owner.createdBy)));
  }

  private Reply mediaRead(HttpExchange ex, Map<String, Object> body) {
    User u = session(ex);
    if (u == null) {
      return expired();
    }
    String parentUuid = null;
    String parentType = null;
    for (Object o : list(body.get("extraParams"))) {
      Map<String, Object> kv = obj(o);
      if (kv != null && "parent_object_uuid".equals(kv.get("key"))) {
        parentUuid = str(kv.get("value"));
      } else if (kv != null && "parent_object_type".equals(kv.get("key"))) {
        parentType = str(kv.get("value"));
      }
    }
    List<Media> found = new ArrayList<>();
    for (Media m : media.values()) {
      if ((parentUuid == null || parentUuid.equals(m.ownerUuid)) && (parentType == null || parentType.equals(m.parentType))
          && mayRead(m, u)) {
        found.add(m);
      }
    }
    int start = (int) num(body.get("start"), 0);
    int limit = (int) num(body.get("limit"), 25);
    List<Object> records = new ArrayList<>();
    for (Media m : found.subList(Math.min(start, found.size()), Math.min(found.size(), start + Math.max(0, limit)))) {
      records.add(map("__type", "Organisation.Data.Media", "uuid", m.uuid, "app_uuid", m.appUuid, "name", m.name, "mime", m.mime,
          "owner_uuid", m.ownerUuid, "owner_type", m.ownerType, "parent_object_type", m.parentType,
          "parent_object_uuid", m.ownerUuid, "file_size", m.data.length, "comment", m.comment, "direction", m.direction,
          "the_geom", m.geom, "date_created", date(m.created)));
    }
    return ok(map("total", found.size(), "records", records));
  }

  private Reply download(HttpExchange ex, String uuid) {
    Media m = uuid == null ? null : media.get(uuid);
    if (m == null) {
      return error(404, "No media " + uuid, "System.IO.FileNotFoundException");
    }
    if (!mayRead(m, session(ex))) {
      return error(401, "The session is not valid", "System.UnauthorizedAccessException");
    }
    return new Reply(200, m.mime, m.data);
  }

  private Reply upload(HttpExchange ex) throws IOException {
    User u = session(ex);
    if (u == null) {
      return expired();
    }
    String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
    Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
    if (!type.startsWith("multipart/form-data") || !b.find()) {
      throw new BadRequest("The upload must be multipart/form-data", "System.ArgumentException");
    }
    Map<String, byte[]> parts = new LinkedHashMap<>();
    Map<String, String> fileNames = new HashMap<>();
    multipart(ex.getRequestBody().readAllBytes(), b.group(1), parts, fileNames);
    byte[] file = parts.get("file");
    if (file == null) {
      return fail("media_1", "No file was sent");
    }
    String owner = text(parts.get("owner_uuid"));
    Rec rec = owner == null ? null : recordByUuid(owner);
    Theme t = rec == null ? null : themeOf(rec);
    if (t == null || !"write".equals(access(t, u)) || (t.personal && !u.uuid.equals(rec.createdBy))) {
      return fail("media_2", "The owner record " + owner + " is not on the server or not writable");
    }
    String name = text(parts.get("name")) != null ? text(parts.get("name")) : fileNames.get("file");
    String mime = text(parts.get("mime")) != null ? text(parts.get("mime")) : "application/octet-stream";
    long created = System.currentTimeMillis();
    Object when = inValue(t, "date_created", text(parts.get("date_created")));
    if (when instanceof java.util.Date) {
      created = ((java.util.Date) when).getTime();
    }
    Media m = addMedia(text(parts.get("uuid")), name, mime, owner, text(parts.get("owner_type")), created, file);
    m.createdBy = u.uuid;
    m.comment = text(parts.get("comment"));
    m.direction = text(parts.get("direction"));
    m.geom = text(parts.get("the_geom"));
    return ok(map("total", 1, "data", List.of(map("key", "uuid", "value", m.uuid))));
  }

  private static String text(byte[] b) {
    return b == null ? null : new String(b, StandardCharsets.UTF_8);
  }

  /** Splits a multipart/form-data body into its named parts. */
  static void multipart(byte[] body, String boundary, Map<String, byte[]> parts, Map<String, String> fileNames) {
    String all = new String(body, StandardCharsets.ISO_8859_1);
    String delimiter = "--" + boundary;
    int pos = all.indexOf(delimiter);
    while (pos >= 0) {
      int headerStart = pos + delimiter.length();
      if (all.startsWith("--", headerStart)) {
        break;
      }
      headerStart = all.indexOf("\r\n", headerStart) + 2;
      int headerEnd = all.indexOf("\r\n\r\n", headerStart);
      int next = all.indexOf("\r\n" + delimiter, headerEnd);
      if (headerEnd < 0 || next < 0) {
        break;
      }
      String headers = all.substring(headerStart, headerEnd);
      Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
      if (n.find()) {
        parts.put(n.group(1), all.substring(headerEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1));
        Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
        if (f.find()) {
          fileNames.put(n.group(1), f.group(1));
        }
      }
      pos = next + 2;
    }
  }

  // ---------------------------------------------------------------------------------------------
  // Property search

  private Reply findProperties(byte[] raw) {
    Map<String, Object> body = obj(parse(new String(raw, StandardCharsets.UTF_8)));
    if (body == null) {
      throw new BadRequest("Invalid JSON primitive.", "System.ArgumentException");
    }
    long municipality = (long) num(body.get("municipalityNumber"), -1);
    String gnr = String.valueOf(body.get("gnr"));
    Object bnr = body.get("bnr");
    String fnr = String.valueOf(body.get("fnr"));
    int start = (int) num(body.get("start"), 0);
    int limit = (int) num(body.get("limit"), 25);
    List<Object> hits = new ArrayList<>();
    for (Object[] p : properties) {
      if ((Integer) p[0] != municipality || !p[1].equals(gnr)) {
        continue;
      }
      if (bnr != null && !same(p[2], bnr)) {
        continue;
      }
      if (!fnr.equals("null") && !fnr.isEmpty() && !p[3].equals(fnr)) {
        continue;
      }
      Object point = null;
      if (p[4] != null) {
        double[] utm = toUtm((Double) p[4], (Double) p[5], 32);
        point = map("point", map("Item", map("Value", String.format(Locale.ROOT, "%.2f %.2f", utm[0], utm[1]))));
      }
      hits.add(map("kommunenummer", p[0], "gardsnummer", p[1], "bruksnummer", p[2], "festenummer", p[3],
          "representasjonspunkt", point));
    }
    return json(200, map("d", hits.subList(Math.min(start, hits.size()), Math.min(hits.size(), start + Math.max(0, limit)))));
  }

  // ---------------------------------------------------------------------------------------------
  // Replies

  private static Reply ok(Map<String, Object> content) {
    Map<String, Object> d = new LinkedHashMap<>();
    d.put("success", true);
    d.putAll(content);
    return json(200, map("d", d));
  }

  private static Reply fail(String code, String msg) {
    return json(200, map("d", map("success", false, "exception", map("code", code, "msg", msg, "exception", msg))));
  }

  private static Reply expired() {
    return json(200, map("d", map("success", false, "sessionExpired", true,
        "exception", map("code", "session_1", "msg", "The session has expired", "exception", "The session has expired"))));
  }

  private static Reply error(int status, String message, String type) {
    return json(status, map("Message", message, "ExceptionType", type, "StackTrace", "   at Organisation.WebServices (stand-in)"));
  }

  private static Reply json(int status, Object body) {
    return new Reply(status, "application/json; charset=utf-8", StandInServer.bytes(toJson(body)));
  }

  private static Reply html(String page) {
    return new Reply(200, "text/html; charset=utf-8", StandInServer.bytes(page));
  }

  private static String date(long ms) {
    return "/Date(" + ms + ")/";
  }

  private String token(int bytes) {
    byte[] b = new byte[bytes];
    random.nextBytes(b);
    StringBuilder sb = new StringBuilder();
    for (byte x : b) {
      sb.append(String.format("%02x", x & 0xff));
    }
    return sb.toString();
  }

  private static byte[] body(HttpExchange ex) throws IOException {
    return ex.getRequestBody().readAllBytes();
  }

  private static Map<String, Object> jsonBody(HttpExchange ex) throws IOException {
    return jsonBody(body(ex));
  }

  private static Map<String, Object> jsonBody(byte[] raw) {
    String s = new String(raw, StandardCharsets.UTF_8).trim();
    if (s.isEmpty()) {
      return new LinkedHashMap<>();
    }
    Map<String, Object> m = obj(parse(s));
    if (m == null) {
      throw new BadRequest("Invalid JSON primitive: " + s, "System.ArgumentException");
    }
    return m;
  }

  // ---------------------------------------------------------------------------------------------
  // Geometry: WKT, projections, intersection

  /** The coordinates of a WKT text in reading order: {x, y[, z]}. */
  static List<double[]> coordinates(String wkt) {
    List<double[]> out = new ArrayList<>();
    int open = wkt.indexOf('(');
    if (open < 0) {
      return out;
    }
    String body = wkt.substring(open).replace("(", " ").replace(")", " ");
    for (String vertex : body.split(",")) {
      String[] parts = vertex.trim().split("\\s+");
      if (parts.length < 2 || parts[0].isEmpty()) {
        continue;
      }
      double[] c = new double[parts.length >= 3 ? 3 : 2];
      for (int i = 0; i < c.length; i++) {
        c[i] = Double.parseDouble(parts[i]);
      }
      out.add(c);
    }
    return out;
  }

  static String wkt(String shape, List<double[]> geom, int srid) {
    StringBuilder sb = new StringBuilder("SRID=").append(srid).append(';');
    sb.append(shape.equals("point") ? "POINT(" : shape.equals("line") ? "LINESTRING(" : "POLYGON((");
    for (int i = 0; i < geom.size(); i++) {
      double[] p = fromWgs84(geom.get(i), srid);
      sb.append(i > 0 ? "," : "").append(fmt(p[0])).append(' ').append(fmt(p[1]));
    }
    return sb.append(shape.equals("polygon") ? "))" : ")").toString();
  }

  private static String fmt(double v) {
    return String.format(Locale.ROOT, Math.abs(v) < 400 ? "%.7f" : "%.3f", v).replaceAll("0+$", "").replaceAll("\\.$", "");
  }

  static List<double[]> toWgs84(List<double[]> coords, int srid) {
    List<double[]> out = new ArrayList<>();
    for (double[] c : coords) {
      double[] p;
      if (srid == 4326) {
        p = new double[] {c[0], c[1]};
      } else if (srid == 3857 || srid == 900913) {
        p = new double[] {Math.toDegrees(c[0] / R), Math.toDegrees(2 * Math.atan(Math.exp(c[1] / R)) - Math.PI / 2)};
      } else {
        p = fromUtm(c[0], c[1], utmZone(srid));
      }
      out.add(p);
    }
    return out;
  }

  static double[] fromWgs84(double[] lonLat, int srid) {
    if (srid == 4326) {
      return lonLat;
    }
    if (srid == 3857 || srid == 900913) {
      return new double[] {R * Math.toRadians(lonLat[0]), R * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lonLat[1]) / 2))};
    }
    return toUtm(lonLat[1], lonLat[0], utmZone(srid));
  }

  private static int utmZone(int srid) {
    if ((srid >= 32629 && srid <= 32636) || (srid >= 25829 && srid <= 25836)) {
      return srid % 100;
    }
    throw new BadRequest("SRID " + srid + " is not supported", "System.NotSupportedException");
  }

  private static final double R = 6378137;
  private static final double F = 1 / 298.257223563;
  private static final double E2 = F * (2 - F);
  private static final double EP2 = E2 / (1 - E2);
  private static final double K0 = 0.9996;

  /** UTM easting and northing of a latitude/longitude in a zone. */
  static double[] toUtm(double lat, double lon, int zone) {
    double phi = Math.toRadians(lat);
    double lambda0 = Math.toRadians((zone - 1) * 6 - 180 + 3);
    double n = R / Math.sqrt(1 - E2 * Math.sin(phi) * Math.sin(phi));
    double t = Math.tan(phi) * Math.tan(phi);
    double c = EP2 * Math.cos(phi) * Math.cos(phi);
    double a = Math.cos(phi) * (Math.toRadians(lon) - lambda0);
    double e4 = E2 * E2;
    double e6 = e4 * E2;
    double m = R * ((1 - E2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * phi - (3 * E2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * phi)
        + (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * phi) - (35 * e6 / 3072) * Math.sin(6 * phi));
    double x = K0 * n * (a + (1 - t + c) * Math.pow(a, 3) / 6 + (5 - 18 * t + t * t + 72 * c - 58 * EP2) * Math.pow(a, 5) / 120) + 500000;
    double y = K0 * (m + n * Math.tan(phi) * (a * a / 2 + (5 - t + 9 * c + 4 * c * c) * Math.pow(a, 4) / 24
        + (61 - 58 * t + t * t + 600 * c - 330 * EP2) * Math.pow(a, 6) / 720));
    return new double[] {x, y};
  }

  /** Longitude and latitude of a UTM easting and northing (northern hemisphere). */
  static double[] fromUtm(double easting, double northing, int zone) {
    double e4 = E2 * E2;
    double e6 = e4 * E2;
    double mu = (northing / K0) / (R * (1 - E2 / 4 - 3 * e4 / 64 - 5 * e6 / 256));
    double e1 = (1 - Math.sqrt(1 - E2)) / (1 + Math.sqrt(1 - E2));
    double phi1 = mu + (3 * e1 / 2 - 27 * Math.pow(e1, 3) / 32) * Math.sin(2 * mu)
        + (21 * e1 * e1 / 16 - 55 * Math.pow(e1, 4) / 32) * Math.sin(4 * mu) + (151 * Math.pow(e1, 3) / 96) * Math.sin(6 * mu)
        + (1097 * Math.pow(e1, 4) / 512) * Math.sin(8 * mu);
    double sin = Math.sin(phi1);
    double n1 = R / Math.sqrt(1 - E2 * sin * sin);
    double t1 = Math.tan(phi1) * Math.tan(phi1);
    double c1 = EP2 * Math.cos(phi1) * Math.cos(phi1);
    double r1 = R * (1 - E2) / Math.pow(1 - E2 * sin * sin, 1.5);
    double d = (easting - 500000) / (n1 * K0);
    double phi = phi1 - (n1 * Math.tan(phi1) / r1) * (d * d / 2 - (5 + 3 * t1 + 10 * c1 - 4 * c1 * c1 - 9 * EP2) * Math.pow(d, 4) / 24
        + (61 + 90 * t1 + 298 * c1 + 45 * t1 * t1 - 252 * EP2 - 3 * c1 * c1) * Math.pow(d, 6) / 720);
    double lambda = Math.toRadians((zone - 1) * 6 - 180 + 3) + (d - (1 + 2 * t1 + c1) * Math.pow(d, 3) / 6
        + (5 - 2 * c1 + 28 * t1 - 3 * c1 * c1 + 8 * EP2 + 24 * t1 * t1) * Math.pow(d, 5) / 120) / Math.cos(phi1);
    return new double[] {Math.toDegrees(lambda), Math.toDegrees(phi)};
  }

  /** True when a geometry (point, line or ring) meets the area ring: a vertex inside or crossing edges. */
  static boolean intersects(List<double[]> geom, List<double[]> area) {
    for (double[] p : geom) {
      if (inside(p, area)) {
        return true;
      }
    }
    if (geom.size() > 2 && inside(area.get(0), geom)) {
      return true;
    }
    for (int i = 0; i + 1 < geom.size(); i++) {
      for (int j = 0; j + 1 < area.size(); j++) {
        if (crosses(geom.get(i), geom.get(i + 1), area.get(j), area.get(j + 1))) {
          return true;
        }
      }
    }
    return false;
  }

  private static boolean inside(double[] p, List<double[]> ring) {
    boolean in = false;
    for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
      double[] a = ring.get(i);
      double[] b = ring.get(j);
      if ((a[1] > p[1]) != (b[1] > p[1]) && p[0] < (b[0] - a[0]) * (p[1] - a[1]) / (b[1] - a[1]) + a[0]) {
        in = !in;
      }
    }
    return in;
  }

  private static boolean crosses(double[] a, double[] b, double[] c, double[] d) {
    double d1 = cross(c, d, a);
    double d2 = cross(c, d, b);
    double d3 = cross(a, b, c);
    double d4 = cross(a, b, d);
    return ((d1 > 0) != (d2 > 0)) && ((d3 > 0) != (d4 > 0));
  }

  private static double cross(double[] o, double[] a, double[] b) {
    return (a[0] - o[0]) * (b[1] - o[1]) - (a[1] - o[1]) * (b[0] - o[0]);
  }

  // ---------------------------------------------------------------------------------------------
  // JSON

  static Map<String, Object> map(Object... kv) {
    Map<String, Object> m = new LinkedHashMap<>();
    for (int i = 0; i < kv.length; i += 2) {
      m.put((String) kv[i], kv[i + 1]);
    }
    return m;
  }

  @SuppressWarnings("unchecked")
  private static Map<String, Object> obj(Object o) {
    return o instanceof Map ? (Map<String, Object>) o : null;
  }

  @SuppressWarnings("unchecked")
  private static List<Object> list(Object o) {
    return o instanceof List ? (List<Object>) o : List.of();
  }

  private static String str(Object o) {
    return o == null ? null : o.toString();
  }

  private static double num(Object o, double fallback) {
    if (o instanceof Number) {
      return ((Number) o).doubleValue();
    }
    try {
      return o == null ? fallback : Double.parseDouble(o.toString());
    } catch (NumberFormatException e) {
      return fallback;
    }
  }

  static String toJson(Object o) {
    return Json.write(o);
  }

  /** Reads a request body, failing as the ASP.NET service does on text that is no JSON. */
  static Object parse(String s) {
    if (s.isBlank()) {
      throw new BadRequest("Unexpected end of JSON", "System.ArgumentException");
    }
    try {
      return Json.parse(s);
    } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
      throw new BadRequest("Invalid JSON primitive: " + e.getMessage(), "System.ArgumentException");
    }
  }

  // ---------------------------------------------------------------------------------------------
  // Pages

  private static final String HELP = "<!DOCTYPE html><html lang=\"no\"><head><meta charset=\"utf-8\">"
      + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>Hjelp</title></head><body>"
      + "<h1>Hjelp</h1><h2>Kart</h2><p>Flytt kartet med én finger og zoom med to. Trykk på lag-knappen for å velge "
      + "bakgrunnskart og kartlag.</p><h2>Punkter, ruter og spor</h2><p>Hold fingeren på kartet for å lage et punkt. "
      + "Start sporing fra menyen for å registrere et spor.</p><h2>Registreringer</h2><p>Logg inn med brukeren din i "
      + "organisasjonen for å hente skjemaer, registrere og eksportere til serveren.</p><h2>Help in English</h2>"
      + "<p>Pan with one finger, zoom with two. Sign in with your organisation account to load forms and export "
      + "registrations.</p></body></html>";
}
