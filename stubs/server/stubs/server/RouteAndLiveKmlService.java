package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for two KML sources the app reads (not the real services):
 * <ul>
 * <li>Routing, www.yournavigation.org /api/1.0/gosmore.php?format=kml&amp;flat=&amp;flon=&amp;tlat=&amp;tlon=&amp;v=&amp;fast=:
 * a route between the two points as a gently bent line (a Folder with one LineString Placemark), with its
 * length in km (&lt;distance&gt;) and a travel time in seconds (&lt;traveltime&gt;) from the vehicle's speed.</li>
 * <li>Live-point feeds, any stand-in host, path /live/&lt;feed&gt;.kml (e.g. https://server.example/live/turgrupper.kml):
 * a small feed whose points move with the clock around a centre (query lat/lon, default Oslo; n = number of
 * points, default 6). Each point is a Placemark with name, styleUrl #icon-&lt;n&gt;-&lt;colour&gt;, a description
 * holding its UTC time stamp and speed, and a Point; points are grouped in Folders named after their category.</li>
 * </ul>
 */
final class RouteAndLiveKmlService implements StandInServer.Service {

  /** Categories of the live points: name, icon number, colour, speed in km/h. */
  private static final Object[][] CATEGORIES = {
      {"Turgruppe", 1596, "0288D1", 4.5},
      {"Syklist", 1522, "FF5252", 18.0},
      {"Båt", 1504, "7CB342", 25.0},
  };

  @Override
  public boolean handle(HttpExchange ex, String host, String path, Map<String, String> q) throws IOException {
    if (host.equals("www.yournavigation.org") && path.toLowerCase(Locale.ROOT).endsWith("/gosmore.php")) {
      route(ex, q);
      return true;
    }
    if (path.startsWith("/live/") || path.equals("/live")) {
      live(ex, path, q);
      return true;
    }
    return false;
  }

  // ---------------------------------------------------------------------------------------------
  // Routing

  private void route(HttpExchange ex, Map<String, String> q) throws IOException {
    double flat;
    double flon;
    double tlat;
    double tlon;
    try {
      flat = Double.parseDouble(q.get("flat"));
      flon = Double.parseDouble(q.get("flon"));
      tlat = Double.parseDouble(q.get("tlat"));
      tlon = Double.parseDouble(q.get("tlon"));
    } catch (RuntimeException e) {
      StandInServer.send(ex, 400, "text/plain", StandInServer.bytes("flat, flon, tlat and tlon are required numbers"));
      return;
    }
    String vehicle = q.getOrDefault("v", "motorcar");
    boolean fast = !"0".equals(q.get("fast"));
    double[][] line = GarveTorService.bentLine(flat, flon, tlat, tlon);
    double km = GarveTorService.length(line) / 1000;
    double speed;
    switch (vehicle) {
      case "foot": speed = 5; break;
      case "bicycle": speed = 16; break;
      default: speed = fast ? 70 : 55;
    }
    long seconds = Math.round(km / speed * 3600);
    StringBuilder coords = new StringBuilder();
    for (double[] p : line) {
      coords.append(p[0]).append(',').append(p[1]).append('\n');
    }
    String kml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<kml xmlns=\"http://earth.google.com/kml/2.0\">\n<Document>\n<name>KML route</name>\n<open>1</open>\n"
        + "<distance>" + String.format(Locale.ROOT, "%.6f", km) + "</distance>\n"
        + "<traveltime>" + seconds + "</traveltime>\n"
        + "<description>" + vehicle + (fast ? ", fastest" : ", shortest") + " route</description>\n"
        + "<Folder>\n<name>Paths</name>\n<visibility>0</visibility>\n<description>Route</description>\n"
        + "<Placemark>\n<name>Route</name>\n<visibility>0</visibility>\n<LineString>\n<tessellate>1</tessellate>\n"
        + "<coordinates>" + coords + "</coordinates>\n</LineString>\n</Placemark>\n</Folder>\n</Document>\n</kml>\n";
    StandInServer.send(ex, 200, "application/vnd.google-earth.kml+xml; charset=utf-8", StandInServer.bytes(kml));
  }

  // ---------------------------------------------------------------------------------------------
  // Live points

  private void live(HttpExchange ex, String path, Map<String, String> q) throws IOException {
    double lat;
    double lon;
    int n;
    try {
      lat = Double.parseDouble(q.getOrDefault("lat", "59.9300"));
      lon = Double.parseDouble(q.getOrDefault("lon", "10.7500"));
      n = Math.max(1, Math.min(50, Integer.parseInt(q.getOrDefault("n", "6"))));
    } catch (RuntimeException e) {
      StandInServer.send(ex, 400, "text/plain", StandInServer.bytes("lat, lon and n must be numbers"));
      return;
    }
    String feed = path.replaceAll("^/live/?", "").replaceAll("\\.kml$", "");
    if (feed.isEmpty()) {
      feed = "live";
    }
    int seed = feed.hashCode();
    Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
    double t = now.getEpochSecond();
    StringBuilder kml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n<Document>\n<name>")
        .append(escape(feed)).append("</name>\n");
    for (int c = 0; c < CATEGORIES.length; c++) {
      Object[] cat = CATEGORIES[c];
      StringBuilder placemarks = new StringBuilder();
      for (int k = c; k < n; k += CATEGORIES.length) {
        // each point circles the centre at its own radius and phase; its speed sets the angular rate
        double radiusKm = 1.0 + Math.floorMod(seed + k * 7919, 9) * 0.6;
        double phase = Math.floorMod(seed * 31 + k * 104729, 360) * Math.PI / 180;
        double speed = (Double) cat[3];
        double omega = speed / 3600 / radiusKm * (k % 2 == 0 ? 1 : -1);
        double angle = phase + omega * t;
        double plat = lat + radiusKm / 111.32 * Math.sin(angle);
        double plon = lon + radiusKm / (111.32 * Math.cos(Math.toRadians(lat))) * Math.cos(angle);
        placemarks.append("<Placemark>\n<name>").append(cat[0]).append(' ').append(k + 1).append("</name>\n")
            .append("<styleUrl>#icon-").append(cat[1]).append('-').append(cat[2]).append("</styleUrl>\n")
            .append("<description>Oppdatert ").append(now).append(" fart ")
            .append(String.format(Locale.ROOT, "%.1f", speed)).append(" km/t</description>\n")
            .append("<Point>\n<coordinates>").append(String.format(Locale.ROOT, "%.6f,%.6f,0", plon, plat))
            .append("</coordinates>\n</Point>\n</Placemark>\n");
      }
      if (placemarks.length() > 0) {
        kml.append("<Folder>\n<name>").append(cat[0]).append("</name>\n").append(placemarks).append("</Folder>\n");
      }
    }
    kml.append("</Document>\n</kml>\n");
    StandInServer.send(ex, 200, "application/vnd.google-earth.kml+xml; charset=utf-8", StandInServer.bytes(kml.toString()));
  }

  private static String escape(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
