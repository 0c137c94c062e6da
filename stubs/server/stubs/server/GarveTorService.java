/*
 * Answers each request it takes from collections held in this object, which the constructor fills
 * through seed() and which change only through these handlers under the instance lock, so
 * accounts, check-ins and sign-ons made through it last only as long as the instance.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the GarveTor hiking check-in services and their data sets (not the real services). It
 * answers, from in-memory state, the Adaptive-style JSON web services that the app's garvetor tasks call:
 * <ul>
 * <li>GarveTor login on portal.example / outdoors.example: Authentication.asmx Authenticate, GetUserRoles,
 * GetUserData, ResetPass (the new one-time password is printed), Role.asmx ReadOwnGroups; api.example
 * Authentication.asmx ChangePass (GarveTor accounts are kept apart from the organisation's).</li>
 * <li>outdoors.example checkin/Users.asmx RegisterUser; generic/Privacy.asmx Consents, Accept, Revoke.</li>
 * <li>garvetor/Trips.asmx CreateByTurmaalId (check-in, signed key), Read, Delete, ReadLast/TopVisitorsDestination
 * and the five statistics calls; Users.asmx GetGarveTorUserData, UpdateUser, DeleteGarveTorAccount;
 * FamilyMembers.asmx Create, Read, Delete; Competition.asmx JoinCompetition, UnjoinCompetition,
 * GetJoinedCompetitions, GetCompetitionResults (on api.example and services.example alike).</li>
 * <li>DataView.asmx/ReadAny for the GarveTor and BriviMex themes only (destinations, route lines, parking,
 * competitions, competition destinations, councils, council municipalities, municipalities, companies,
 * BriviMex trips and their lines); other themes are left to the next service.</li>
 * <li>Council pages www.trips.example/friluftsrad/&lt;uri&gt; and the trailcount site named in registrations.</li>
 * </ul>
 * Seeded data: users turbruker@trips.example / Tur2024! (member "Turbruker", id 1001, with family member
 * "Lillebror", 1002) and fjellgeit@trips.example / Fjell2024! ("Fjellgeit", 1003); three councils, eight
 * destinations (one outside its season), four parkings, route lines, three competitions, four companies,
 * five BriviMex trips, and a few visits and competition sign-ons. Passwords are kept as the SHA-512 hex that
 * the app sends. A check-in must carry the key the app signs (SHA-256 of "dest:user:date:secret", Base64).
 */
final class GarveTorService implements StandInServer.Service {

  /** The shared secret the app signs check-ins with (the placeholder the app's code holds). */
  static final String API_SECRET = "YOUR_GARVETOR_API_SECRET";

  static final ZoneId ZONE = ZoneId.of("Europe/Oslo");

  static final String T_DEST = "cc66a653-fc9b-4c63-9ce8-5ab99ae4f93f";
  static final String T_LINE = "100ad3a3-8a02-442b-99eb-468b85bf1e14";
  static final String T_PARK = "324a9681-dede-48ee-abaf-af76481f95e3";
  static final String T_COMP = "1f21a335-cc5c-432d-a3bb-c2f74f70a643";
  static final String T_COMP_DEST = "7ef9fc8b-343a-4109-9563-5a42e16162c8";
  static final String T_COUNCIL = "03845a0f-6d2e-4318-90d1-bd2a61812a5f";
  static final String T_COUNCIL_MUNI = "c27e8c08-1c7c-4c3c-9775-644deb97637f";
  static final String T_MUNI = "2f0a64ec-6f85-4523-839b-2a439b86bc24";
  static final String T_COMPANY = "4b5ea2a3-434a-4802-b056-2f81d834b853";
  static final String T_BRIVIMEX = "6dbdb11c-de3a-4a50-ba2d-ef0672f2db31";
  static final String T_BRIVIMEX_LINE = "66169621-dc05-40cf-a7da-b118be6a6150";

  private static final Set<String> HOSTS = Set.of("api.example", "services.example", "outdoors.example",
      "portal.example");
  private static final Set<String> LOGIN_HOSTS = Set.of("portal.example", "outdoors.example");

  /** A GarveTor account. */
  static final class User {
    int id;
    String uuid;
    String email;
    String passHash;
    String firstName;
    String lastName;
    String mobile;
    String description = "";
    String addressCity = "";
    final Set<String> consents = new LinkedHashSet<>();
  }

  /** A family member (the account's own member has the account's id and is the main member). */
  static final class Member {
    int id;
    String parentUuid;
    String nick;
    String yearOfBirth;
    String councilUuid;
    Integer companyId;
    boolean main;
  }

  /** A check-in at a destination. */
  static final class Visit {
    long id;
    int userId;
    long destId;
    long date;
    long created;
    String description = "";
  }

  /** A member's sign-on to a competition. */
  static final class Joined {
    long id;
    long competitionId;
    int userId;
    long created;
  }

  private final Map<String, User> users = new LinkedHashMap<>();
  private final Map<String, User> sessions = new HashMap<>();
  private final List<Member> members = new ArrayList<>();
  private final List<Visit> visits = new ArrayList<>();
  private final List<Joined> joined = new ArrayList<>();
  /** Theme uuid to its rows; a row's geometry is under "geom_wkt", dates are Long ms under DATE_KEYS. */
  private final Map<String, List<Map<String, Object>>> themes = new LinkedHashMap<>();
  private int nextUserId = 1100;
  private long nextVisitId = 5000;
  private long nextJoinedId = 700;

  private static final Set<String> DATE_KEYS = Set.of("startdato", "sluttdato", "start_date", "end_date", "visited");

  GarveTorService() {
    seed();
  }

  // ---------------------------------------------------------------------------------------------
  // Seed data

  private static final String[][] COUNCILS = {
      // id, uuid, name, role id, uri
      {"1", "7c0d7f0e-2b1e-4c53-9f2a-1b8b6f1a0001", "Oslo og Omland Friluftsråd", "101", "oslo-og-omland"},
      {"2", "7c0d7f0e-2b1e-4c53-9f2a-1b8b6f1a0002", "Friluftsrådet Vest", "102", "vest"},
      {"3", "7c0d7f0e-2b1e-4c53-9f2a-1b8b6f1a0003", "Trondheimsregionens Friluftsråd", "103", "trondheimsregionen"},
  };

  private static final String[][] MUNICIPALITIES = {
      // number, name, council id
      {"301", "Oslo", "1"}, {"3201", "Bærum", "1"}, {"3203", "Asker", "1"}, {"4601", "Bergen", "2"},
      {"5001", "Trondheim", "3"}, {"1103", "Stavanger", ""}, {"3434", "Lom", ""},
  };

  private static final Object[][] DESTINATIONS = {
      // id, name, type, grading, height m, length km, time h, points, municipality, council, lat, lon, season
      {1, "Vettakollen", "Fottur", "Enkel", 120, 3.2, 1.5, 10, "301", "1", 59.9706, 10.6938, "Hele året"},
      {2, "Kolsåstoppen", "Fottur", "Middels", 250, 4.5, 2.0, 15, "3201", "1", 59.9167, 10.4946, "Vår-høst"},
      {3, "Ullevålseter", "Skitur", "Middels", 200, 12.0, 3.5, 20, "301", "1", 60.0190, 10.7230, "Vinter"},
      {4, "Sognsvann rundt", "Trilletur", "Enkel", 20, 3.3, 1.0, 5, "301", "1", 59.9713, 10.7271, "Hele året"},
      {5, "Fløyen", "Fottur", "Enkel", 300, 3.0, 1.5, 10, "4601", "2", 60.3946, 5.3445, "Hele året"},
      {6, "Ulriken", "Fottur", "Krevende", 600, 6.0, 3.0, 25, "4601", "2", 60.3772, 5.3865, "Vår-høst"},
      {7, "Gråkallen", "Fottur", "Middels", 350, 5.0, 2.5, 15, "5001", "3", 63.4216, 10.2470, "Hele året"},
      {8, "Bygdøy padlerunde", "Padletur", "Enkel", 0, 6.0, 2.0, 10, "301", "1", 59.9050, 10.6830, "Sommer"},
  };

  private static final Object[][] PARKINGS = {
      // id, name, lat, lon, destination
      {1, "Parkering Frognerseteren", 59.9785, 10.6775, 1},
      {2, "Parkering Kolsås", 59.9170, 10.5050, 2},
      {3, "Parkering Fløibanen", 60.3962, 5.3286, 5},
      {4, "Parkering Skistua", 63.4270, 10.2660, 7},
  };

  private static final Object[][] BRIVIMEX = {
      // id, title, type, distance km, time, season, county, municipality, lat, lon, keywords
      {1, "Tur til Preikestolen", "Fottur", 8.0, "4 t", "Vår-høst", "Rogaland", "Strand", 58.9863, 6.1904, "fjell,utsikt"},
      {2, "Sykkeltur rundt Tyrifjorden", "Sykkeltur", 75.0, "6 t", "Sommer", "Buskerud", "Hole", 60.0000, 10.1900, "sykkel,fjord"},
      {3, "Padling i Oslofjorden", "Padletur", 10.0, "3 t", "Sommer", "Oslo", "Oslo", 59.8900, 10.7300, "kajakk,øyer"},
      {4, "Skitur på Finse", "Skitur", 15.0, "5 t", "Vinter", "Vestland", "Ulvik", 60.6020, 7.5040, "høyfjell,ski"},
      {5, "Fiske i Femunden", "Fisketur", 2.0, "hel dag", "Sommer", "Innlandet", "Engerdal", 62.2000, 11.8700, "fiske,innsjø"},
  };

  private void seed() {
    int year = LocalDate.now(ZONE).getYear();
    long yearStart = ms(LocalDate.of(year, 1, 1));
    long yearEnd = ms(LocalDate.of(year, 12, 31));

    List<Map<String, Object>> councils = new ArrayList<>();
    for (String[] c : COUNCILS) {
      councils.add(Json.obj("id", Long.parseLong(c[0]), "uuid", c[1], "navn", c[2], "rolle_id", Long.parseLong(c[3]),
          "thumbnail", null, "uri", c[4]));
    }
    themes.put(T_COUNCIL, councils);

    List<Map<String, Object>> munis = new ArrayList<>();
    List<Map<String, Object>> councilMunis = new ArrayList<>();
    for (int k = 0; k < MUNICIPALITIES.length; k++) {
      String[] m = MUNICIPALITIES[k];
      // a data view row has its id and uuid, whatever its own key column
      munis.add(Json.obj("id", (long) k + 1, "uuid", uuid("kommune", k + 1), "gid", (long) k + 1, "navn", m[1],
          "komm", Long.parseLong(m[0])));
      if (!m[2].isEmpty()) {
        councilMunis.add(Json.obj("id", (long) councilMunis.size() + 1, "uuid", uuid("municip", councilMunis.size() + 1),
            // fr_id names the council by its role id, as the profile's municipality pick looks it up
            "fr_id", Long.parseLong(COUNCILS[Integer.parseInt(m[2]) - 1][3]), "kommune", Long.parseLong(m[0])));
      }
    }
    themes.put(T_MUNI, munis);
    themes.put(T_COUNCIL_MUNI, councilMunis);

    List<Map<String, Object>> parkings = new ArrayList<>();
    List<Map<String, Object>> lines = new ArrayList<>();
    for (Object[] p : PARKINGS) {
      double lat = (Double) p[2];
      double lon = (Double) p[3];
      parkings.add(Json.obj("id", (long) (Integer) p[0], "uuid", uuid("parking", (Integer) p[0]), "navn", p[1],
          "beskrivelse", "Parkering for " + DESTINATIONS[(Integer) p[4] - 1][1], "type_id", 1L,
          "geom_wkt", "SRID=4326;POINT(" + lon + " " + lat + ")"));
      Object[] d = DESTINATIONS[(Integer) p[4] - 1];
      double[][] line = bentLine(lat, lon, (Double) d[10], (Double) d[11]);
      lines.add(Json.obj("id", (long) lines.size() + 1, "uuid", uuid("line", lines.size() + 1), "navn", "Sti til " + d[1],
          "beskrivelse", "Merket sti fra " + p[1], "fk_turmal", (long) (Integer) d[0],
          "auto_length", Math.round(length(line) / 10.0) / 100.0, "geom_wkt", lineWkt(line)));
    }
    themes.put(T_PARK, parkings);
    themes.put(T_LINE, lines);

    List<Map<String, Object>> dests = new ArrayList<>();
    for (Object[] d : DESTINATIONS) {
      int id = (Integer) d[0];
      boolean outOfSeason = id == 8;
      String extent = null;
      for (Map<String, Object> l : lines) {
        if (((Long) l.get("fk_turmal")) == id) {
          extent = extent((String) l.get("geom_wkt"));
        }
      }
      dests.add(Json.obj("id", (long) id, "uuid", uuid("turmaal", id), "navn", d[1], "type", d[2],
          "hoydemeter", (long) (Integer) d[4], "lengde", d[5], "tid", d[6], "poeng", (long) (Integer) d[7],
          "beskrivelse", d[1] + " er et GarveTor-turmål. Sjekk inn når du er fremme.", "omradetype", "Skog og mark",
          "sesong", d[12], "passerfor", "Alle", "kode", "GT" + id,
          "startdato", outOfSeason ? ms(LocalDate.of(year - 1, 5, 1)) : yearStart,
          "sluttdato", outOfSeason ? ms(LocalDate.of(year - 1, 9, 30)) : yearEnd,
          "bilde", null, "kommune", muniName((String) d[8]), "gradering", d[3], "insta_tag", "#garvetor",
          "friluftsrad", COUNCILS[Integer.parseInt((String) d[9]) - 1][2], "visited", null, "geom_extent", extent,
          "geom_wkt", "SRID=4326;POINT(" + d[11] + " " + d[10] + ")", "komm", Long.parseLong((String) d[8])));
    }
    themes.put(T_DEST, dests);

    List<Map<String, Object>> comps = new ArrayList<>();
    comps.add(Json.obj("id", 1L, "title", "Marka-konkurransen " + year, "description",
        "Besøk turmålene i Oslomarka og samle poeng.", "start_date", yearStart, "end_date", yearEnd, "image", null,
        "show", true, "_acl", List.of(COUNCILS[0][1]), "year_of_birth_from", 1900L, "year_of_birth_to", (long) year));
    comps.add(Json.obj("id", 2L, "title", "Vestlandsløypa " + year, "description", "Fjelltoppene rundt Bergen.",
        "start_date", yearStart, "end_date", yearEnd, "image", null, "show", true, "_acl", List.of(COUNCILS[1][1]),
        "year_of_birth_from", 1900L, "year_of_birth_to", (long) year));
    comps.add(Json.obj("id", 3L, "title", "Barnas turkonkurranse " + year, "description", "For turgåere under 16 år.",
        "start_date", yearStart, "end_date", yearEnd, "image", null, "show", true, "_acl", List.of(COUNCILS[0][1]),
        "year_of_birth_from", (long) year - 15, "year_of_birth_to", (long) year));
    themes.put(T_COMP, comps);

    List<Map<String, Object>> compDests = new ArrayList<>();
    int[][] links = {{1, 1}, {1, 2}, {1, 3}, {1, 4}, {2, 5}, {2, 6}, {3, 1}, {3, 4}};
    for (int[] l : links) {
      Object[] d = DESTINATIONS[l[1] - 1];
      compDests.add(Json.obj("id", (long) compDests.size() + 1, "fk_garvetor_konkurranse", (long) l[0],
          "points", (long) (Integer) d[7], "garvetor_turmaal_id", uuid("turmaal", l[1]), "turmal_id", (long) l[1],
          "turmal_navn", d[1], "turmal_type", d[2]));
    }
    themes.put(T_COMP_DEST, compDests);

    List<Map<String, Object>> companies = new ArrayList<>();
    String[][] comp = {{"Turbedriften AS", "0"}, {"Fjellutstyr Oslo", "0"}, {"Vestland Energi", "1"}, {"Trondheim Tech", "2"}};
    for (int k = 0; k < comp.length; k++) {
      companies.add(Json.obj("id", (long) k + 1, "navn", comp[k][0], "uuid", uuid("bedrift", k + 1),
          "_acl", List.of(COUNCILS[Integer.parseInt(comp[k][1])][1])));
    }
    themes.put(T_COMPANY, companies);

    List<Map<String, Object>> trips = new ArrayList<>();
    List<Map<String, Object>> tripLines = new ArrayList<>();
    for (Object[] b : BRIVIMEX) {
      int id = (Integer) b[0];
      double lat = (Double) b[8];
      double lon = (Double) b[9];
      String extent = null;
      if (id <= 2) {
        double[][] line = bentLine(lat - 0.02, lon - 0.03, lat, lon);
        String wkt = lineWkt(line);
        extent = extent(wkt);
        tripLines.add(Json.obj("id", (long) id, "uuid", uuid("brivimexline", id), "name", "Rute: " + b[1],
            "description", "Anbefalt rute", "fk_trips", (long) id, "auto_length", Math.round(length(line) / 10.0) / 100.0,
            "geom_wkt", wkt));
      }
      trips.add(Json.obj("id", (long) id, "uuid", uuid("brivimex", id), "title", b[1], "description",
          b[1] + ": en tur for hele familien.", "keywords", b[10], "type", b[2], "distance", b[3], "time", b[4],
          "season", b[5], "media", null, "county", b[6], "municipality", b[7], "geom_extent", extent,
          "geom_wkt", "SRID=4326;POINT(" + lon + " " + lat + ")"));
    }
    themes.put(T_BRIVIMEX, trips);
    themes.put(T_BRIVIMEX_LINE, tripLines);

    User kari = addUser(1001, "turbruker@trips.example", "Tur2024!", "Kari", "Nordmann", "91234567", "301");
    kari.consents.add("garvetor_user_email_consent");
    addMember(1001, kari.uuid, "Turbruker", "1985", COUNCILS[0][1], 1, true);
    addMember(1002, kari.uuid, "Lillebror", String.valueOf(year - 9), COUNCILS[0][1], null, false);
    User ola = addUser(1003, "fjellgeit@trips.example", "Fjell2024!", "Ola", "Nordmann", "92345678", "3201");
    addMember(1003, ola.uuid, "Fjellgeit", "1979", COUNCILS[0][1], 2, true);

    LocalDate today = LocalDate.now(ZONE);
    int[][] seeded = {{1001, 1, 10}, {1001, 4, 5}, {1001, 2, 2}, {1002, 4, 5}, {1003, 1, 20}, {1003, 3, 15},
        {1003, 2, 12}, {1003, 1, 3}};
    for (int[] s : seeded) {
      Visit v = new Visit();
      v.id = nextVisitId++;
      v.userId = s[0];
      v.destId = s[1];
      v.date = ms(today.minusDays(s[2]));
      v.created = v.date + 15 * 3600_000L;
      visits.add(v);
    }
    int[][] signOns = {{1001, 1}, {1002, 3}, {1003, 1}};
    for (int[] s : signOns) {
      Joined j = new Joined();
      j.id = nextJoinedId++;
      j.userId = s[0];
      j.competitionId = s[1];
      j.created = yearStart + 86_400_000L;
      joined.add(j);
    }
  }

  private User addUser(int id, String email, String password, String first, String last, String mobile, String city) {
    User u = new User();
    u.id = id;
    u.uuid = uuid("user", id);
    u.email = email;
    u.passHash = sha512(password);
    u.firstName = first;
    u.lastName = last;
    u.mobile = mobile;
    u.addressCity = city;
    users.put(email.toLowerCase(Locale.ROOT), u);
    return u;
  }

  private Member addMember(int id, String parentUuid, String nick, String yob, String council, Integer company, boolean main) {
    Member m = new Member();
    m.id = id;
    m.parentUuid = parentUuid;
    m.nick = nick;
    m.yearOfBirth = yob;
    m.councilUuid = council;
    m.companyId = company;
    m.main = main;
    members.add(m);
    return m;
  }

  /** A fixed, readable uuid for a seeded row, so the ids stay the same between runs. */
  private static String uuid(String kind, int n) {
    return UUID.nameUUIDFromBytes((kind + ":" + n).getBytes(StandardCharsets.UTF_8)).toString();
  }

  // ---------------------------------------------------------------------------------------------
  // Routing

  @Override
  public boolean handle(HttpExchange ex, String host, String path, Map<String, String> query) throws IOException {
    String p = path.toLowerCase(Locale.ROOT);
    if ((host.equals("www.trips.example") || host.equals("trips.example")) && p.startsWith("/friluftsrad")) {
      councilPage(ex, path.replaceAll("^/[^/]*/?", "").replaceAll("/$", ""));
      return true;
    }
    if (host.equals("www.trailcount.example")) {
      trailcountPage(ex, query);
      return true;
    }
    if (p.endsWith("/dataview.asmx/readany")) {
      byte[] raw = ex.getRequestBody().readAllBytes();
      Map<String, Object> body = Json.object(new String(raw, StandardCharsets.UTF_8));
      Map<String, Object> request = map(body.get("request"));
      if (request == null || !themes.containsKey(str(request.get("theme_uuid")))) {
        // not one of ours: hand the body on unread to the next service
        ex.setStreams(new ByteArrayInputStream(raw), null);
        return false;
      }
      synchronized (this) {
        json(ex, readAny(request));
      }
      return true;
    }
    if (!HOSTS.contains(host)) {
      return false;
    }
    String op = p.substring(p.lastIndexOf('/') + 1);
    boolean auth = p.contains("/generic/authentication.asmx/") || p.contains("/generic/role.asmx/");
    if (auth && !LOGIN_HOSTS.contains(host) && !op.equals("changepass")) {
      return false;
    }
    if (!auth && !p.contains("/webservices/garvetor/") && !p.contains("/webservices/checkin/")
        && !p.contains("/generic/privacy.asmx/")) {
      return false;
    }
    byte[] raw = ex.getRequestBody().readAllBytes();
    Map<String, Object> body;
    try {
      body = Json.object(new String(raw, StandardCharsets.UTF_8));
    } catch (RuntimeException e) {
      error(ex, 500, "Invalid JSON primitive: " + e.getMessage(), "System.ArgumentException");
      return true;
    }
    String session = ex.getRequestHeaders().getFirst("gm_session_id");
    synchronized (this) {
      Map<String, Object> d = dispatch(p, op, body, session);
      if (d == null) {
        error(ex, 500, "Unknown web method " + op + ".", "System.InvalidOperationException");
      } else {
        json(ex, d);
      }
    }
    return true;
  }

  private Map<String, Object> dispatch(String p, String op, Map<String, Object> body, String session) {
    User user = session == null ? null : sessions.get(session);
    if (p.contains("/authentication.asmx/") || p.contains("/role.asmx/")) {
      switch (op) {
        case "authenticate": return authenticate(body);
        case "getuserroles": return user == null ? expired() : ok("records",
            List.of(Json.obj("name", "GarveTor-bruker", "internal_name", "garvetor_user")));
        case "readowngroups": return user == null ? expired() : ownGroups(user);
        case "getuserdata": return user == null ? expired() : ok("data", List.of(Json.obj("key", "user", "value", userData(user))));
        case "changepass": return user == null ? expired() : changePass(user, body);
        case "resetpass": return resetPass(body);
        default: return null;
      }
    }
    if (p.contains("/checkin/users.asmx/") && op.equals("registeruser")) {
      return register(body);
    }
    if (p.contains("/privacy.asmx/")) {
      if (user == null) {
        return expired();
      }
      switch (op) {
        case "consents": {
          List<Object> records = new ArrayList<>();
          for (String c : user.consents) {
            records.add(Json.obj("category", c, "version", 1L));
          }
          return ok("records", records);
        }
        case "accept":
          user.consents.add(str(body.get("category")));
          return ok();
        case "revoke":
          return user.consents.remove(str(body.get("category"))) ? ok() : fail("consent_not_found", "consent_not_found");
        default: return null;
      }
    }
    if (p.contains("/trips.asmx/")) {
      switch (op) {
        case "createbyturmaalid": return user == null ? expired() : checkIn(user, body);
        case "read": return readTrips(body);
        case "delete": return user == null ? expired() : deleteTrip(user, body);
        case "readlastvisitorsdestination": return visitors(body, false);
        case "readtopvisitorsdestination": return visitors(body, true);
        case "readstatisticswithsearch": return statistics(body, false, null);
        case "readuniquedestinationsstatisticswithsearch": return statistics(body, true, null);
        case "readpointstatistics": return user == null ? expired() : statistics(body, false, user);
        case "readuniquedestinationsstatistics": return user == null ? expired() : statistics(body, true, user);
        case "readallcompaniespointstatistics": return user == null ? expired() : companyStatistics(body);
        default: return null;
      }
    }
    if (p.contains("/users.asmx/")) {
      if (user == null) {
        return expired();
      }
      switch (op) {
        case "getgarvetoruserdata": return garveTorUserData(user, body);
        case "updateuser": return updateUser(user, body);
        case "deletegarvetoraccount": return deleteAccount(user, body);
        default: return null;
      }
    }
    if (p.contains("/familymembers.asmx/")) {
      if (user == null) {
        return expired();
      }
      switch (op) {
        case "create": return saveMember(user, map(body.get("data")));
        case "read": return ok("data", List.of(Json.obj("key", "records", "value", memberList(user))));
        case "delete": return deleteMember(user, body);
        default: return null;
      }
    }
    if (p.contains("/competition.asmx/")) {
      if (user == null) {
        return expired();
      }
      switch (op) {
        case "joincompetition": return join(user, body);
        case "unjoincompetition": return unjoin(user, body);
        case "getjoinedcompetitions": return joinedCompetitions(user);
        case "getcompetitionresults": return competitionResults(body);
        default: return null;
      }
    }
    return null;
  }

  // ---------------------------------------------------------------------------------------------
  // Login, registration, profile

  private Map<String, Object> authenticate(Map<String, Object> body) {
    User u = users.get(str(body.get("email")).toLowerCase(Locale.ROOT));
    if (u == null || !u.passHash.equalsIgnoreCase(str(body.get("pass")))) {
      return fail("auth_1", "Feil brukernavn eller passord");
    }
    String session = UUID.randomUUID().toString();
    sessions.put(session, u);
    return ok("data", List.of(Json.obj("key", "gm_session_id", "value", session)));
  }

  private Map<String, Object> ownGroups(User u) {
    List<Object> groups = new ArrayList<>();
    Member main = mainMember(u);
    if (main != null && main.councilUuid != null) {
      for (String[] c : COUNCILS) {
        if (c[1].equals(main.councilUuid)) {
          groups.add(Json.obj("uuid", c[1], "name", c[2]));
        }
      }
    }
    return ok("records", groups);
  }

  /** The fields of the app's UserData (no others: its parser rejects unknown ones). */
  private Map<String, Object> userData(User u) {
    Member main = mainMember(u);
    return Json.obj("uuid", u.uuid, "id", u.id, "email", u.email, "first_name", u.firstName, "last_name", u.lastName,
        "nick_name", main == null ? "" : main.nick, "mobile", u.mobile, "company", companyName(main),
        "description", u.description, "address_city", u.addressCity);
  }

  private Map<String, Object> changePass(User u, Map<String, Object> body) {
    if (!u.passHash.equalsIgnoreCase(str(body.get("currentPass")))) {
      return fail("auth_1", "Feil passord");
    }
    String next = str(body.get("newPass"));
    if (!next.matches("[0-9a-fA-F]{128}")) {
      return fail("auth_5", "Ugyldig passord");
    }
    u.passHash = next.toLowerCase(Locale.ROOT);
    return ok();
  }

  /** Gives each named account a new one-time password; there is no mail here, so it is printed. */
  private Map<String, Object> resetPass(Map<String, Object> body) {
    List<Object> emails = list(body.get("users"));
    boolean any = false;
    for (Object e : emails == null ? List.of() : emails) {
      User u = users.get(str(e).toLowerCase(Locale.ROOT));
      if (u != null) {
        String password = "Tur-" + UUID.randomUUID().toString().substring(0, 8);
        u.passHash = sha512(password);
        sessions.values().removeIf(s -> s == u);
        System.out.println("GarveTor password reset for " + u.email + ": new password " + password);
        any = true;
      }
    }
    return any ? ok() : fail("user_not_found", "Fant ingen bruker med denne e-postadressen");
  }

  private Map<String, Object> register(Map<String, Object> body) {
    String email = str(body.get("email")).trim();
    String nick = str(body.get("nick_name")).trim();
    String pass = str(body.get("pass"));
    if (email.isEmpty() || !email.contains("@") || !pass.matches("[0-9a-fA-F]{128}")) {
      return fail("user_2", "Ugyldig e-post eller passord");
    }
    if (users.containsKey(email.toLowerCase(Locale.ROOT))) {
      return fail("user_1", "E-postadressen er allerede registrert");
    }
    if (nick.isEmpty() || nickTaken(nick, null)) {
      return fail("USER_EXISTS", "Kallenavnet er i bruk");
    }
    User u = new User();
    u.id = nextUserId++;
    u.uuid = UUID.randomUUID().toString();
    u.email = email;
    u.passHash = pass.toLowerCase(Locale.ROOT);
    u.firstName = str(body.getOrDefault("first_name", body.get("firstname")));
    u.lastName = str(body.getOrDefault("last_name", body.get("surname")));
    u.mobile = str(body.get("mobile"));
    u.description = str(body.get("description"));
    u.addressCity = str(body.get("address_city"));
    users.put(email.toLowerCase(Locale.ROOT), u);
    String company = str(body.get("bedrift_id"));
    Integer companyId = company.isEmpty() || company.equals("-1") ? null : (int) Double.parseDouble(company);
    addMember(u.id, u.uuid, nick, str(body.get("yearOfBirth")), emptyToNull(str(body.get("selected_friluftsraad_uuid"))),
        companyId, true);
    return ok("data", List.of(Json.obj("key", "uuid", "value", u.uuid), Json.obj("key", "id", "value", String.valueOf(u.id))));
  }

  private Map<String, Object> garveTorUserData(User u, Map<String, Object> body) {
    String wanted = str(body.get("user_uuid"));
    if (!wanted.isEmpty() && !wanted.equals(u.uuid)) {
      return fail("access_denied", "Ingen tilgang til brukeren");
    }
    Member main = mainMember(u);
    Map<String, Object> userData = Json.obj("address_city", u.addressCity, "company", companyName(main),
        "first_name", u.firstName, "last_name", u.lastName, "mobile", u.mobile,
        "nick_name", main == null ? "" : main.nick, "description", u.description);
    return ok("data", List.of(Json.obj("key", "record", "value", Json.obj("uuid", u.uuid, "id", u.id, "email", u.email,
        "user_data", userData)), Json.obj("key", "familymembers", "value", memberList(u))));
  }

  private Map<String, Object> updateUser(User u, Map<String, Object> body) {
    Map<String, Object> data = map(body.get("data"));
    if (data == null || !u.uuid.equals(str(data.get("uuid")))) {
      return fail("access_denied", "Ingen tilgang til brukeren");
    }
    Map<String, Object> ud = map(data.get("user_data"));
    Member main = mainMember(u);
    String nick = ud == null ? "" : str(ud.get("nick_name")).trim();
    if (!nick.isEmpty() && nickTaken(nick, main)) {
      return fail("USER_EXISTS", "Kallenavnet er i bruk");
    }
    String email = str(data.get("email")).trim();
    if (!email.isEmpty() && !email.equalsIgnoreCase(u.email)) {
      if (users.containsKey(email.toLowerCase(Locale.ROOT))) {
        return fail("USER_EXISTS", "E-postadressen er i bruk");
      }
      users.remove(u.email.toLowerCase(Locale.ROOT));
      u.email = email;
      users.put(email.toLowerCase(Locale.ROOT), u);
    }
    if (ud != null) {
      u.firstName = str(ud.getOrDefault("first_name", u.firstName));
      u.lastName = str(ud.getOrDefault("last_name", u.lastName));
      u.mobile = str(ud.getOrDefault("mobile", u.mobile));
      u.description = str(ud.getOrDefault("description", u.description));
      u.addressCity = str(ud.getOrDefault("address_city", u.addressCity));
      if (!nick.isEmpty() && main != null) {
        main.nick = nick;
      }
    }
    return ok();
  }

  private Map<String, Object> deleteAccount(User u, Map<String, Object> body) {
    if (!u.uuid.equals(str(body.get("uuid")))) {
      return fail("access_denied", "Ingen tilgang til brukeren");
    }
    List<Integer> ids = memberIds(u);
    members.removeIf(m -> m.parentUuid.equals(u.uuid));
    visits.removeIf(v -> ids.contains(v.userId));
    joined.removeIf(j -> ids.contains(j.userId));
    users.values().remove(u);
    sessions.values().removeIf(s -> s == u);
    return ok();
  }

  // ---------------------------------------------------------------------------------------------
  // Family members

  private List<Object> memberList(User u) {
    List<Object> list = new ArrayList<>();
    for (Member m : members) {
      if (m.parentUuid.equals(u.uuid)) {
        list.add(Json.obj("id", m.id, "nick_name", m.nick, "is_main_familymember", m.main, "bedrift_id", m.companyId,
            "yearofbirth", m.yearOfBirth, "selected_friluftsraad_uuid", m.councilUuid, "parent_user_uuid", m.parentUuid));
      }
    }
    return list;
  }

  private Map<String, Object> saveMember(User u, Map<String, Object> data) {
    if (data == null || !u.uuid.equals(str(data.get("parent_user_uuid")))) {
      return fail("access_denied", "Ingen tilgang til brukeren");
    }
    Member m = null;
    if (data.get("id") instanceof Number) {
      m = member(((Number) data.get("id")).intValue());
      if (m == null || !m.parentUuid.equals(u.uuid)) {
        return fail("INVALID_MEMBER", "Invalid family member");
      }
    }
    String nick = str(data.get("nick_name")).trim();
    if (nick.isEmpty() || nickTaken(nick, m)) {
      return fail("USER_EXISTS", "Kallenavnet er i bruk");
    }
    if (m == null) {
      m = addMember(nextUserId++, u.uuid, nick, null, null, null, false);
    }
    m.nick = nick;
    m.yearOfBirth = str(data.get("yearofbirth"));
    m.councilUuid = emptyToNull(str(data.get("selected_friluftsraad_uuid")));
    if (data.containsKey("bedrift_id")) {
      m.companyId = data.get("bedrift_id") instanceof Number ? ((Number) data.get("bedrift_id")).intValue() : null;
    }
    return ok("data", List.of(Json.obj("key", "id", "value", String.valueOf(m.id))));
  }

  private Map<String, Object> deleteMember(User u, Map<String, Object> body) {
    Member m = member((int) num(body.get("id")));
    if (m == null || !m.parentUuid.equals(u.uuid)) {
      return fail("INVALID_MEMBER", "Invalid family member");
    }
    if (m.main) {
      return fail("MAIN_MEMBER", "Hovedmedlemmet kan ikke slettes");
    }
    members.remove(m);
    joined.removeIf(j -> j.userId == m.id);
    return ok();
  }

  // ---------------------------------------------------------------------------------------------
  // Check-ins and visits

  private Map<String, Object> checkIn(User u, Map<String, Object> body) {
    String dest = str(body.get("turmaal_id"));
    String userId = body.get("user_id") == null ? "null" : String.valueOf(((Number) body.get("user_id")).longValue());
    String date = str(body.get("tripdate"));
    String key = Base64.getEncoder().encodeToString(sha256(dest + ":" + userId + ":" + date + ":" + API_SECRET));
    if (!key.equals(str(body.get("key")))) {
      return fail("INVALID_KEY", "Invalid key");
    }
    Member m = userId.equals("null") ? null : member(Integer.parseInt(userId));
    if (m == null || !m.parentUuid.equals(u.uuid)) {
      return fail("INVALID_MEMBER", "Invalid family member");
    }
    Map<String, Object> d = row(T_DEST, num(dest));
    if (d == null) {
      return fail("TURMAAL_NOT_FOUND", "Unknown turmaal");
    }
    long day;
    try {
      day = ms(LocalDate.parse(date.trim()));
    } catch (RuntimeException e) {
      return fail("INVALID_DATE", "Invalid tripdate");
    }
    if (day < (Long) d.get("startdato") || day > (Long) d.get("sluttdato")) {
      return fail("TURMAAL_NOT_ACTIVE", "The turmaal is not active on this date");
    }
    for (Visit v : visits) {
      if (v.userId == m.id && v.destId == (Long) d.get("id") && v.date == day) {
        return fail("ALREADY_REGISTERED", "You can only register one trip on this turmaal per day");
      }
    }
    Visit v = new Visit();
    v.id = nextVisitId++;
    v.userId = m.id;
    v.destId = (Long) d.get("id");
    v.date = day;
    v.created = System.currentTimeMillis();
    v.description = str(body.get("description"));
    visits.add(v);
    return ok("data", List.of(Json.obj("key", "id", "value", String.valueOf(v.id))));
  }

  /** A visit as the rows that Trips.asmx reads and filters. */
  private Map<String, Object> visitRow(Visit v) {
    Map<String, Object> d = row(T_DEST, v.destId);
    Member m = member(v.userId);
    int count = 0;
    for (Visit o : visits) {
      if (o.userId == v.userId && o.destId == v.destId) {
        count++;
      }
    }
    Long competition = null;
    String competitionTitle = "";
    for (Joined j : joined) {
      Map<String, Object> c = row(T_COMP, j.competitionId);
      if (j.userId == v.userId && c != null && inCompetition(c, v)) {
        competition = j.competitionId;
        competitionTitle = str(c.get("title"));
        break;
      }
    }
    return Json.obj("id", v.id, "competition_id", competition, "competition_title", competitionTitle,
        "create_date", v.created, "date", v.date, "description", v.description,
        "kommune", d == null ? "" : d.get("kommune"), "navn", d == null ? "" : d.get("navn"),
        "nick_name", m == null ? "" : m.nick, "points", d == null ? 0L : d.get("poeng"), "turmaal_id", v.destId,
        "turmaal_kommune", d == null ? null : d.get("komm"), "turmaal_navn", d == null ? "" : d.get("navn"),
        "user_id", (long) v.userId, "visits", (long) count,
        "selected_friluftsraad_uuid", m == null ? null : m.councilUuid, "bedrift_id", m == null ? null : m.companyId);
  }

  private boolean inCompetition(Map<String, Object> c, Visit v) {
    if (v.date < (Long) c.get("start_date") || v.date > (Long) c.get("end_date")) {
      return false;
    }
    for (Map<String, Object> cd : themes.get(T_COMP_DEST)) {
      if (num(cd.get("fk_garvetor_konkurranse")) == num(c.get("id")) && num(cd.get("turmal_id")) == v.destId) {
        return true;
      }
    }
    return false;
  }

  private List<Map<String, Object>> visitRows(Map<String, Object> body) {
    List<Map<String, Object>> rows = new ArrayList<>();
    for (Visit v : visits) {
      rows.add(visitRow(v));
    }
    Map<String, Object> filter = map(body.get("filter"));
    rows = Filters.apply(rows, filter == null ? null : list(filter.get("filterColumns")));
    Filters.sort(rows, filter == null ? null : list(filter.get("sortColumns")));
    return rows;
  }

  private Map<String, Object> readTrips(Map<String, Object> body) {
    List<Map<String, Object>> rows = Filters.page(visitRows(body), body);
    List<Object> out = new ArrayList<>();
    for (Map<String, Object> r : rows) {
      Map<String, Object> o = new LinkedHashMap<>(r);
      o.remove("selected_friluftsraad_uuid");
      o.remove("bedrift_id");
      o.put("create_date", date((Long) r.get("create_date")));
      o.put("date", date((Long) r.get("date")));
      out.add(o);
    }
    return ok("data", List.of(Json.obj("key", "records", "value", out), Json.obj("key", "total", "value", String.valueOf(out.size()))));
  }

  private Map<String, Object> deleteTrip(User u, Map<String, Object> body) {
    long id = num(body.get("id"));
    long userId = num(body.get("user_id"));
    List<Integer> mine = memberIds(u);
    for (Visit v : visits) {
      if (v.id == id && v.userId == userId && mine.contains(v.userId)) {
        visits.remove(v);
        return ok();
      }
    }
    return fail("TRIP_NOT_FOUND", "trip_not_found");
  }

  private Map<String, Object> visitors(Map<String, Object> body, boolean top) {
    List<Map<String, Object>> rows = new ArrayList<>();
    for (Visit v : visits) {
      rows.add(visitRow(v));
    }
    Map<String, Object> filter = map(body.get("filter"));
    rows = Filters.apply(rows, filter == null ? null : list(filter.get("filterColumns")));
    List<Map<String, Object>> out = new ArrayList<>();
    if (top) {
      // one row per member: number of visits in the period and the last one
      Map<Long, Map<String, Object>> byUser = new LinkedHashMap<>();
      for (Map<String, Object> r : rows) {
        Map<String, Object> o = byUser.computeIfAbsent((Long) r.get("user_id"), k -> Json.obj("id", r.get("user_id"),
            "nick_name", r.get("nick_name"), "visits", 0L, "date", 0L));
        o.put("visits", (Long) o.get("visits") + 1);
        o.put("date", Math.max((Long) o.get("date"), (Long) r.get("date")));
      }
      out.addAll(byUser.values());
      out.sort(Comparator.comparing((Map<String, Object> o) -> -(Long) o.get("visits")).thenComparing(o -> -(Long) o.get("date")));
    } else {
      for (Map<String, Object> r : rows) {
        out.add(Json.obj("id", r.get("id"), "nick_name", r.get("nick_name"), "visits", r.get("visits"), "date", r.get("date")));
      }
      out.sort(Comparator.comparing((Map<String, Object> o) -> -(Long) o.get("date")));
    }
    out = Filters.page(out, body);
    for (Map<String, Object> o : out) {
      o.put("date", date((Long) o.get("date")));
    }
    return ok("records", out);
  }

  // ---------------------------------------------------------------------------------------------
  // Statistics

  /** Points (or unique destinations) per member in the filtered period, ranked; mine = only these members. */
  private Map<String, Object> statistics(Map<String, Object> body, boolean unique, User mine) {
    Map<Long, String> nicks = new LinkedHashMap<>();
    Map<Long, Long> points = new LinkedHashMap<>();
    Map<Long, Set<Long>> destinations = new LinkedHashMap<>();
    String search = str(body.get("search")).trim().toLowerCase(Locale.ROOT);
    for (Map<String, Object> r : visitRows(body)) {
      long user = (Long) r.get("user_id");
      nicks.put(user, str(r.get("nick_name")));
      points.merge(user, num(r.get("points")), Long::sum);
      destinations.computeIfAbsent(user, k -> new LinkedHashSet<>()).add((Long) r.get("turmaal_id"));
    }
    List<Long> ranked = new ArrayList<>(nicks.keySet());
    ranked.sort(Comparator.comparing((Long k) -> -(unique ? destinations.get(k).size() : points.get(k))).thenComparing(nicks::get));
    List<Integer> own = mine == null ? null : memberIds(mine);
    List<Object> records = new ArrayList<>();
    int place = 0;
    long previous = Long.MIN_VALUE;
    for (int k = 0; k < ranked.size(); k++) {
      long user = ranked.get(k);
      long aggregate = unique ? destinations.get(user).size() : points.get(user);
      if (aggregate != previous) {
        place = k + 1;
        previous = aggregate;
      }
      if ((own == null || own.contains((int) user)) && nicks.get(user).toLowerCase(Locale.ROOT).contains(search)) {
        records.add(List.of(Json.obj("Key", "nick_name", "Value", nicks.get(user)),
            Json.obj("Key", "aggregate", "Value", aggregate), Json.obj("Key", "place", "Value", (long) place),
            Json.obj("Key", "user_id", "Value", user)));
      }
    }
    return ok("records", pageList(records, body));
  }

  private Map<String, Object> companyStatistics(Map<String, Object> body) {
    Map<Long, Long> total = new LinkedHashMap<>();
    for (Map<String, Object> r : visitRows(body)) {
      if (r.get("bedrift_id") != null) {
        total.merge(num(r.get("bedrift_id")), num(r.get("points")), Long::sum);
      }
    }
    Map<String, Object> filter = map(body.get("filter"));
    List<Map<String, Object>> rows = new ArrayList<>();
    for (Map<String, Object> company : themes.get(T_COMPANY)) {
      long id = num(company.get("id"));
      int participants = 0;
      for (Member m : members) {
        if (m.companyId != null && m.companyId == id) {
          participants++;
        }
      }
      if (participants == 0) {
        continue;
      }
      long sum = total.getOrDefault(id, 0L);
      rows.add(Json.obj("bedrift_navn", company.get("navn"), "total_poeng", sum,
          "snitt_poeng", Math.round(sum * 10.0 / participants) / 10.0, "antall_deltagere", (long) participants,
          "bedrift_id", id));
    }
    // only the company filter applies to the company rows (the dates were applied to the visits)
    List<Object> companyFilter = new ArrayList<>();
    if (filter != null && list(filter.get("filterColumns")) != null) {
      for (Object f : list(filter.get("filterColumns"))) {
        if ("bedrift_id".equals(str(map(f).get("name")))) {
          companyFilter.add(f);
        }
      }
    }
    rows = Filters.apply(rows, companyFilter);
    rows.sort(Comparator.comparing((Map<String, Object> o) -> -(Double) o.get("snitt_poeng")));
    List<Object> records = new ArrayList<>();
    for (Map<String, Object> r : rows) {
      List<Object> pairs = new ArrayList<>();
      for (Map.Entry<String, Object> e : r.entrySet()) {
        pairs.add(Json.obj("Key", e.getKey(), "Value", e.getValue()));
      }
      records.add(pairs);
    }
    return ok("records", pageList(records, body));
  }

  // ---------------------------------------------------------------------------------------------
  // Competitions

  private Map<String, Object> join(User u, Map<String, Object> body) {
    Map<String, Object> c = row(T_COMP, num(body.get("competition_id")));
    Member m = member((int) num(body.get("user_id")));
    if (m == null || !m.parentUuid.equals(u.uuid)) {
      return fail("INVALID_MEMBER", "Invalid family member");
    }
    if (c == null) {
      return fail("COMPETITION", "competition_not_found");
    }
    long now = System.currentTimeMillis();
    if (now < (Long) c.get("start_date") || now > (Long) c.get("end_date") + 86_400_000L) {
      return fail("COMPETITION", "competition_not_active");
    }
    for (Joined j : joined) {
      if (j.userId == m.id && j.competitionId == num(c.get("id"))) {
        return fail("COMPETITION", "already_joined_competition");
      }
    }
    int born = m.yearOfBirth == null || !m.yearOfBirth.trim().matches("\\d{4}") ? -1 : Integer.parseInt(m.yearOfBirth.trim());
    if (born > 0 && born < num(c.get("year_of_birth_from"))) {
      return fail("COMPETITION", "user_too_old");
    }
    if (born > 0 && born > num(c.get("year_of_birth_to"))) {
      return fail("COMPETITION", "user_too_young");
    }
    List<Object> acl = list(c.get("_acl"));
    if (acl != null && !acl.isEmpty() && !acl.contains(m.councilUuid)) {
      return fail("COMPETITION", "competition_wrong_friluftsrad");
    }
    Joined j = new Joined();
    j.id = nextJoinedId++;
    j.userId = m.id;
    j.competitionId = num(c.get("id"));
    j.created = now;
    joined.add(j);
    return ok("data", List.of(Json.obj("key", "id", "value", String.valueOf(j.id))));
  }

  private Map<String, Object> unjoin(User u, Map<String, Object> body) {
    long id = num(body.get("joined_competition_id"));
    List<Integer> mine = memberIds(u);
    for (Joined j : joined) {
      if (j.id == id && mine.contains(j.userId)) {
        joined.remove(j);
        return ok();
      }
    }
    return fail("COMPETITION", "competition_not_found");
  }

  private Map<String, Object> joinedCompetitions(User u) {
    List<Integer> mine = memberIds(u);
    List<Object> records = new ArrayList<>();
    for (Joined j : joined) {
      Map<String, Object> c = row(T_COMP, j.competitionId);
      if (!mine.contains(j.userId) || c == null) {
        continue;
      }
      records.add(Json.obj("id", j.id, "competition_id", j.competitionId, "title", c.get("title"),
          "create_date", date(j.created), "start_date", date((Long) c.get("start_date")),
          "end_date", date((Long) c.get("end_date")), "nick_name", member(j.userId).nick, "parent_user_uuid", u.uuid,
          "user_id", (long) j.userId));
    }
    return ok("records", records);
  }

  private Map<String, Object> competitionResults(Map<String, Object> body) {
    Map<String, Object> c = row(T_COMP, num(body.get("competition_id")));
    if (c == null) {
      return fail("COMPETITION", "competition_not_found");
    }
    List<Map<String, Object>> results = new ArrayList<>();
    for (Joined j : joined) {
      if (j.competitionId != num(c.get("id"))) {
        continue;
      }
      long points = 0;
      for (Visit v : visits) {
        if (v.userId == j.userId && inCompetition(c, v)) {
          for (Map<String, Object> cd : themes.get(T_COMP_DEST)) {
            if (num(cd.get("fk_garvetor_konkurranse")) == j.competitionId && num(cd.get("turmal_id")) == v.destId) {
              points += num(cd.get("points"));
            }
          }
        }
      }
      Member m = member(j.userId);
      results.add(Json.obj("nick_name", m == null ? "" : m.nick, "points", points, "user_id", (long) j.userId));
    }
    results.sort(Comparator.comparing((Map<String, Object> r) -> -(Long) r.get("points")));
    return ok("records", results);
  }

  // ---------------------------------------------------------------------------------------------
  // DataView ReadAny for the GarveTor and BriviMex themes

  private Map<String, Object> readAny(Map<String, Object> request) {
    List<Map<String, Object>> rows = new ArrayList<>(themes.get(str(request.get("theme_uuid"))));
    Map<String, Object> filter = map(request.get("filter"));
    rows = Filters.apply(rows, filter == null ? null : list(filter.get("filterColumns")));
    String fkColumn = str(request.get("fk_column"));
    if (!fkColumn.isEmpty() && request.get("fk_column_id") != null) {
      rows = Filters.apply(rows, List.of(Json.obj("name", fkColumn, "value", request.get("fk_column_id"),
          "comparisonOperator", "=")));
    }
    Filters.sort(rows, filter == null ? null : list(filter.get("sortColumns")));
    int total = rows.size();
    rows = Filters.page(rows, request);
    List<Object> columns = list(request.get("columns"));
    List<Object> records = new ArrayList<>();
    for (Map<String, Object> r : rows) {
      Map<String, Object> o = new LinkedHashMap<>();
      // uuid and id come with every row, as the data view always sends them
      for (String always : new String[] {"uuid", "id"}) {
        if (r.containsKey(always)) {
          o.put(always, r.get(always));
        }
      }
      for (Object c : columns == null ? new ArrayList<>(r.keySet()) : columns) {
        String name = str(c);
        if (r.containsKey(name) && !name.equals("geom_wkt")) {
          Object v = r.get(name);
          o.put(name, DATE_KEYS.contains(name) && v instanceof Long ? date((Long) v) : v);
        }
      }
      if (r.containsKey("geom_wkt")) {
        o.put("geom_wkt", r.get("geom_wkt"));
      }
      records.add(o);
    }
    Map<String, Object> d = ok("records", records);
    d.put("total", total);
    return d;
  }

  // ---------------------------------------------------------------------------------------------
  // Pages

  private void councilPage(HttpExchange ex, String uri) throws IOException {
    for (String[] c : COUNCILS) {
      if (c[4].equalsIgnoreCase(uri)) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(c[2])
            .append("</title></head><body><h1>").append(c[2]).append("</h1><h2>Turmål</h2><ul>");
        synchronized (this) {
          for (Map<String, Object> d : themes.get(T_DEST)) {
            if (c[2].equals(d.get("friluftsrad"))) {
              html.append("<li>").append(d.get("navn")).append(" (").append(d.get("kommune")).append(", ")
                  .append(d.get("poeng")).append(" poeng)</li>");
            }
          }
        }
        html.append("</ul></body></html>");
        StandInServer.send(ex, 200, "text/html; charset=utf-8", StandInServer.bytes(html.toString()));
        return;
      }
    }
    StandInServer.send(ex, 404, "text/html; charset=utf-8", StandInServer.bytes("<html><body>Fant ikke friluftsrådet</body></html>"));
  }

  private void trailcountPage(HttpExchange ex, Map<String, String> query) throws IOException {
    int destinations;
    int checkIns;
    int accounts;
    synchronized (this) {
      destinations = themes.get(T_DEST).size();
      checkIns = visits.size();
      accounts = users.size();
    }
    StandInServer.send(ex, 200, "text/html; charset=utf-8", StandInServer.bytes("<html><head><meta charset=\"utf-8\">"
        + "<title>GarveTor</title></head><body><h1>GarveTor</h1><p>" + destinations + " turmål, " + accounts
        + " brukere, " + checkIns + " innsjekkinger.</p></body></html>"));
  }

  // ---------------------------------------------------------------------------------------------
  // Helpers

  private Member mainMember(User u) {
    for (Member m : members) {
      if (m.main && m.parentUuid.equals(u.uuid)) {
        return m;
      }
    }
    return null;
  }

  private Member member(int id) {
    for (Member m : members) {
      if (m.id == id) {
        return m;
      }
    }
    return null;
  }

  private List<Integer> memberIds(User u) {
    List<Integer> ids = new ArrayList<>();
    for (Member m : members) {
      if (m.parentUuid.equals(u.uuid)) {
        ids.add(m.id);
      }
    }
    return ids;
  }

  private boolean nickTaken(String nick, Member except) {
    for (Member m : members) {
      if (m != except && m.nick != null && m.nick.equalsIgnoreCase(nick)) {
        return true;
      }
    }
    return false;
  }

  private String companyName(Member m) {
    if (m != null && m.companyId != null) {
      Map<String, Object> c = row(T_COMPANY, m.companyId);
      if (c != null) {
        return str(c.get("navn"));
      }
    }
    return "";
  }

  private Map<String, Object> row(String theme, long id) {
    for (Map<String, Object> r : themes.get(theme)) {
      if (r.get("id") instanceof Number && ((Number) r.get("id")).longValue() == id) {
        return r;
      }
    }
    return null;
  }

  private static String muniName(String number) {
    for (String[] m : MUNICIPALITIES) {
      if (m[0].equals(number)) {
        return m[1];
      }
    }
    return number;
  }

  static Map<String, Object> ok(Object... kv) {
    Map<String, Object> d = Json.obj(kv);
    d.put("success", true);
    return d;
  }

  static Map<String, Object> fail(String code, String msg) {
    return Json.obj("success", false, "exception", Json.obj("code", code, "msg", msg, "exception", ""));
  }

  private static Map<String, Object> expired() {
    Map<String, Object> d = fail("session_expired", "Sesjonen er utløpt");
    d.put("sessionExpired", true);
    return d;
  }

  private static void json(HttpExchange ex, Map<String, Object> d) throws IOException {
    StandInServer.send(ex, 200, "application/json; charset=utf-8", StandInServer.bytes(Json.write(Json.obj("d", d))));
  }

  /** The ASP.NET error body that the app parses as AdaptiveErrorResponse. */
  private static void error(HttpExchange ex, int status, String message, String type) throws IOException {
    StandInServer.send(ex, status, "application/json; charset=utf-8", StandInServer.bytes(Json.write(Json.obj(
        "Message", message, "StackTrace", "", "ExceptionType", type))));
  }

  private static List<Object> pageList(List<Object> records, Map<String, Object> body) {
    int start = (int) num(body.get("start"));
    int limit = (int) num(body.get("limit"));
    int from = Math.min(records.size(), Math.max(0, start));
    int to = limit <= 0 ? records.size() : Math.min(records.size(), from + limit);
    return new ArrayList<>(records.subList(from, to));
  }

  static String date(long ms) {
    return "/Date(" + ms + ")/";
  }

  static long ms(LocalDate day) {
    return day.atStartOfDay(ZONE).toInstant().toEpochMilli();
  }

  @SuppressWarnings("unchecked")
  static Map<String, Object> map(Object o) {
    return o instanceof Map ? (Map<String, Object>) o : null;
  }

  @SuppressWarnings("unchecked")
  static List<Object> list(Object o) {
    return o instanceof List ? (List<Object>) o : null;
  }

  static String str(Object o) {
    if (o == null) {
      return "";
    }
    if (o instanceof Double && (Double) o == Math.rint((Double) o)) {
      return String.valueOf(((Double) o).longValue());
    }
    return o.toString();
  }

  static long num(Object o) {
    if (o instanceof Number) {
      return ((Number) o).longValue();
    }
    try {
      return o == null ? 0 : (long) Double.parseDouble(o.toString().trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  private static String emptyToNull(String s) {
    return s == null || s.isEmpty() ? null : s;
  }

  static String sha512(String s) {
    try {
      StringBuilder sb = new StringBuilder();
      for (byte b : MessageDigest.getInstance("SHA-512").digest(s.getBytes(StandardCharsets.UTF_8))) {
        sb.append(String.format("%02x", b & 0xff));
      }
      return sb.toString();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static byte[] sha256(String s) {
    try {
      return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /** A path from a to b that bends gently to one side, as lon/lat pairs. */
  static double[][] bentLine(double lat1, double lon1, double lat2, double lon2) {
    int n = 12;
    double[][] pts = new double[n + 1][];
    for (int k = 0; k <= n; k++) {
      double t = (double) k / n;
      double bend = Math.sin(Math.PI * t) * 0.12;
      double lat = lat1 + (lat2 - lat1) * t - (lon2 - lon1) * bend * 0.5;
      double lon = lon1 + (lon2 - lon1) * t + (lat2 - lat1) * bend * 2;
      pts[k] = new double[] {Math.round(lon * 1e6) / 1e6, Math.round(lat * 1e6) / 1e6};
    }
    return pts;
  }

  static double length(double[][] pts) {
    double m = 0;
    for (int k = 1; k < pts.length; k++) {
      m += StandInServer.distance(pts[k - 1][1], pts[k - 1][0], pts[k][1], pts[k][0]);
    }
    return m;
  }

  private static String lineWkt(double[][] pts) {
    StringBuilder sb = new StringBuilder("SRID=4326;LINESTRING(");
    for (int k = 0; k < pts.length; k++) {
      sb.append(k > 0 ? "," : "").append(pts[k][0]).append(' ').append(pts[k][1]);
    }
    return sb.append(')').toString();
  }

  /** The bounding box of a WKT geometry, as PostGIS writes it. */
  private static String extent(String wkt) {
    double minX = Double.MAX_VALUE;
    double minY = Double.MAX_VALUE;
    double maxX = -Double.MAX_VALUE;
    double maxY = -Double.MAX_VALUE;
    for (String pair : wkt.substring(wkt.indexOf('(') + 1, wkt.lastIndexOf(')')).split(",")) {
      String[] xy = pair.trim().split(" ");
      double x = Double.parseDouble(xy[0]);
      double y = Double.parseDouble(xy[1]);
      minX = Math.min(minX, x);
      minY = Math.min(minY, y);
      maxX = Math.max(maxX, x);
      maxY = Math.max(maxY, y);
    }
    return "BOX(" + minX + " " + minY + "," + maxX + " " + maxY + ")";
  }

  /** Adaptive filter columns, sort columns and paging over rows of plain values. */
  static final class Filters {

    static List<Map<String, Object>> apply(List<Map<String, Object>> rows, List<Object> filterColumns) {
      if (filterColumns == null || filterColumns.isEmpty()) {
        return new ArrayList<>(rows);
      }
      List<Map<String, Object>> out = new ArrayList<>();
      for (Map<String, Object> r : rows) {
        Boolean result = null;
        for (Object f : filterColumns) {
          Map<String, Object> c = map(f);
          if (c == null) {
            continue;
          }
          boolean match = matches(r, c);
          String logical = str(c.get("logicalOperator"));
          result = result == null ? match : logical.equalsIgnoreCase("OR") ? result || match : result && match;
        }
        if (result == null || result) {
          out.add(r);
        }
      }
      return out;
    }

    private static boolean matches(Map<String, Object> r, Map<String, Object> c) {
      String name = str(c.get("name"));
      if (!r.containsKey(name)) {
        return true; // a column the rows don't have does not narrow them
      }
      Object have = r.get(name);
      Object want = c.get("value");
      String op = str(c.get("comparisonOperator")).trim();
      if (op.isEmpty()) {
        op = "=";
      }
      switch (op.toUpperCase(Locale.ROOT)) {
        case "ANY":
        case "IN":
          if (want instanceof List) {
            for (Object w : (List<?>) want) {
              if (compare(have, w) == 0) {
                return true;
              }
            }
            return false;
          }
          return compare(have, want) == 0;
        case "@>": {
          List<?> haveList = have instanceof List ? (List<?>) have : List.of(String.valueOf(have));
          List<?> wantList = want instanceof List ? (List<?>) want : List.of(String.valueOf(want));
          for (Object w : wantList) {
            boolean found = false;
            for (Object h : haveList) {
              found |= compare(h, w) == 0;
            }
            if (!found) {
              return false;
            }
          }
          return true;
        }
        // Both operators drop every % and test for a case-insensitive substring. In PostgreSQL, by
        // contrast, LIKE is case-sensitive, % and _ are wildcards only where they stand, and the
        // pattern must match the whole value. So a pattern such as "ab%" also matches "xaby" here.
        case "LIKE":
        case "ILIKE":
          return str(have).toLowerCase(Locale.ROOT).contains(str(want).replace("%", "").toLowerCase(Locale.ROOT));
        case "=": return compare(have, want) == 0;
        case "<>":
        case "!=": return compare(have, want) != 0;
        case ">=": return have != null && compare(have, want) >= 0;
        case "<=": return have != null && compare(have, want) <= 0;
        case ">": return have != null && compare(have, want) > 0;
        case "<": return have != null && compare(have, want) < 0;
        default: return true;
      }
    }

    /** Compares numbers as numbers, dates (ISO or /Date(ms)/) as times, anything else as text. */
    static int compare(Object a, Object b) {
      if (a == null || b == null) {
        return a == b ? 0 : a == null ? -1 : 1;
      }
      Double x = number(a);
      Double y = number(b);
      if (x != null && y != null) {
        return Double.compare(x, y);
      }
      return str(a).compareToIgnoreCase(str(b));
    }

    private static Double number(Object o) {
      if (o instanceof Number) {
        return ((Number) o).doubleValue();
      }
      if (o instanceof Boolean) {
        return null;
      }
      String s = str(o).trim();
      if (s.startsWith("/Date(")) {
        return Double.parseDouble(s.substring(6, s.indexOf(')')));
      }
      if (s.matches("\\d{4}-\\d{2}-\\d{2}T.*")) {
        try {
          return (double) Instant.parse(s).toEpochMilli();
        } catch (RuntimeException e) {
          return (double) ZonedDateTime.parse(s).toInstant().toEpochMilli();
        }
      }
      if (s.matches("\\d{4}-\\d{2}-\\d{2}")) {
        return (double) ms(LocalDate.parse(s));
      }
      try {
        return Double.parseDouble(s);
      } catch (NumberFormatException e) {
        return null;
      }
    }

    static void sort(List<Map<String, Object>> rows, List<Object> sortColumns) {
      if (sortColumns == null) {
        return;
      }
      Comparator<Map<String, Object>> order = null;
      for (Object s : sortColumns) {
        Map<String, Object> c = map(s);
        if (c == null || str(c.get("name")).equals("row")) {
          continue;
        }
        String name = str(c.get("name"));
        boolean desc = Boolean.parseBoolean(str(c.get("sortDesc")));
        Comparator<Map<String, Object>> one = (p, q) -> compare(p.get(name), q.get(name));
        one = desc ? one.reversed() : one;
        order = order == null ? one : order.thenComparing(one);
      }
      if (order != null) {
        rows.sort(order);
      }
    }

    static List<Map<String, Object>> page(List<Map<String, Object>> rows, Map<String, Object> body) {
      int start = (int) num(body.get("start"));
      int limit = (int) num(body.get("limit"));
      int from = Math.min(rows.size(), Math.max(0, start));
      int to = limit <= 0 ? rows.size() : Math.min(rows.size(), from + limit);
      return new ArrayList<>(rows.subList(from, to));
    }
  }
}
