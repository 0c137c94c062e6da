package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the outside servers that the app calls (not the real services): one program that answers,
 * from its own in-memory data, every host in stubs/hosts on HTTP and HTTPS.
 * <ul>
 * <li>Tile servers: WMTS GetTile (TILEMATRIX/TILEROW/TILECOL), WMS GetMap (BBOX), XYZ/TMS paths (z/x/y) and
 * quadkeys answer a PNG whose colour is computed from the tile's position; GetFeatureInfo answers HTML,
 * GetCapabilities XML (WMS or WMTS), GetLegendGraphic a PNG.</li>
 * <li>geonorge: hoydedata/v1/punkt (height from a terrain function), stedsnavn/v1/punkt and /sted (place
 * names near a point or by name), adresser/v1/punktsok and /sok (addresses near a point or by text).</li>
 * </ul>
 * Run: {@code java -cp target/test-classes stubs.server.StandInServer [httpPort httpsPort keystore]}; the
 * defaults are 80, 443 and target/stubs/server.p12 (made by stubs/make-cert).
 */
public final class StandInServer {

  private final List<HttpServer> servers = new ArrayList<>();

  /** A server that the app calls, answered by this stand-in: true when it took the request. */
  interface Service {
    boolean handle(HttpExchange ex, String host, String path, Map<String, String> query) throws IOException;
  }

  /** The services tried, in order, before the tile and geonorge stand-ins below. */
  static final List<Service> SERVICES = List.of(new GarveTorService(), new RouteAndLiveKmlService(), new OrganisationService());

  /** Starts the servers; an https port of -1 (or a missing keystore) serves HTTP alone. */
  public static StandInServer start(int httpPort, int httpsPort, String keystore) throws Exception {
    StandInServer s = new StandInServer();
    HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 64);
    s.servers.add(http);
    if (httpsPort >= 0 && keystore != null && new java.io.File(keystore).exists()) {
      HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 64);
      https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
      s.servers.add(https);
    }
    for (HttpServer server : s.servers) {
      server.createContext("/", s::handle);
      server.setExecutor(Executors.newFixedThreadPool(8));
      server.start();
    }
    return s;
  }

  public void stop() {
    for (HttpServer server : servers) {
      server.stop(0);
    }
  }

  public static void main(String[] args) throws Exception {
    int http = args.length > 0 ? Integer.parseInt(args[0]) : 80;
    int https = args.length > 1 ? Integer.parseInt(args[1]) : 443;
    String keystore = args.length > 2 ? args[2] : "target/stubs/server.p12";
    start(http, https, keystore);
    System.out.println("stand-in server on http " + http + ", https " + https);
  }

  private static SSLContext sslContext(String keystore) throws Exception {
    char[] password = "changeit".toCharArray();
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (FileInputStream in = new FileInputStream(keystore)) {
      ks.load(in, password);
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, password);
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(kmf.getKeyManagers(), null, null);
    return context;
  }

  // ---------------------------------------------------------------------------------------------
  // Routing

  private void handle(HttpExchange ex) throws IOException {
    try {
      String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
      String path = ex.getRequestURI().getRawPath();
      Map<String, String> q = query(ex.getRequestURI().getRawQuery());
      for (Service service : SERVICES) {
        if (service.handle(ex, host, path, q)) {
          return;
        }
      }
      if (host.equals("ws.geonorge.no")) {
        geonorge(ex, path, q);
      } else if (!q.getOrDefault("request", "").isEmpty() || q.containsKey("tilematrix")) {
        ogc(ex, q);
      } else {
        Matcher m = XYZ.matcher(path);
        if (m.find()) {
          int z = Integer.parseInt(m.group(1));
          int a = Integer.parseInt(m.group(2));
          int b = Integer.parseInt(m.group(3));
          // ArcGIS REST tiles are z/row/col, XYZ and TMS are z/x/y: the colour only needs the three numbers
          send(ex, 200, "image/png", tile(z, a, b));
        } else if (q.containsKey("quadkey") || path.matches(".*/[0-3]+\\.(png|jpe?g)$")) {
          String key = q.containsKey("quadkey") ? q.get("quadkey") : path.replaceAll(".*/([0-3]+)\\..*", "$1");
          int[] t = quadKeyToTile(key);
          send(ex, 200, "image/png", tile(t[0], t[1], t[2]));
        } else {
          send(ex, 404, "text/plain", bytes("no stand-in for " + host + path));
        }
      }
    } catch (RuntimeException e) {
      send(ex, 500, "text/plain", bytes(e.toString()));
    }
  }

  private static final Pattern XYZ = Pattern.compile("/(\\d{1,2})/(\\d+)/(\\d+)(?:\\.(?:png|jpe?g))?$");

  /** OGC requests: WMTS GetTile, WMS GetMap, GetFeatureInfo, GetCapabilities, GetLegendGraphic. */
  private void ogc(HttpExchange ex, Map<String, String> q) throws IOException {
    String request = q.getOrDefault("request", "GetTile").toLowerCase(Locale.ROOT);
    switch (request) {
      // The layer, style, tile matrix set and format parameters are ignored here, so every layer
      // gives the same PNG for the same tile; a WMTS server returns that layer's imagery in the
      // requested format.
      case "gettile": {
        String matrix = q.getOrDefault("tilematrix", "0");
        int z = Integer.parseInt(matrix.substring(matrix.lastIndexOf(':') + 1));
        send(ex, 200, "image/png", tile(z, Integer.parseInt(q.get("tilecol")), Integer.parseInt(q.get("tilerow"))));
        break;
      }
      // The layers, styles, CRS and format parameters are ignored here and the answer is always a
      // PNG filled with one colour; a WMS GetMap draws the named layers in the requested format
      // and CRS.
      case "getmap": {
        double[] b = bbox(q.get("bbox"));
        int w = Integer.parseInt(q.getOrDefault("width", "256"));
        int h = Integer.parseInt(q.getOrDefault("height", "256"));
        // the colour follows the box's centre and size, so neighbouring boxes differ
        int hash = (int) Math.floor((b[0] + b[2]) / (b[2] - b[0])) * 31 + (int) Math.floor((b[1] + b[3]) / (b[3] - b[1]));
        send(ex, 200, "image/png", png(w, h, colour(hash, (int) Math.round(Math.log(1e7 / (b[2] - b[0])) / Math.log(2)))));
        break;
      }
      // This echoes the layer names, pixel and box as an HTML table and ignores the info format; a
      // WMS GetFeatureInfo returns the features of the queried layers found at that pixel.
      case "getfeatureinfo": {
        String layers = q.getOrDefault("query_layers", q.getOrDefault("layers", ""));
        String html = "<html><body><table><tr><th>Lag</th><td>" + escape(layers) + "</td></tr>"
            + "<tr><th>Punkt</th><td>" + escape(q.getOrDefault("x", q.getOrDefault("i", ""))) + ","
            + escape(q.getOrDefault("y", q.getOrDefault("j", ""))) + "</td></tr>"
            + "<tr><th>Område</th><td>" + escape(q.getOrDefault("bbox", "")) + "</td></tr></table></body></html>";
        send(ex, 200, "text/html; charset=utf-8", bytes(html));
        break;
      }
      // Both capability documents are fixed text that ignores the version and layer parameters,
      // unlike a server describing its own layers.
      case "getcapabilities":
        send(ex, 200, "application/xml", bytes("wmts".equalsIgnoreCase(q.get("service")) ? wmtsCapabilities() : wmsCapabilities()));
        break;
      // A solid 120×40 swatch stands in for the legend; a WMS legend graphic draws the symbols of
      // the named layer.
      case "getlegendgraphic":
        send(ex, 200, "image/png", png(120, 40, colour(q.getOrDefault("layer", "").hashCode(), 0)));
        break;
      default:
        send(ex, 400, "text/plain", bytes("unknown request " + request));
    }
  }

  private static String wmsCapabilities() {
    return "<?xml version=\"1.0\"?><WMS_Capabilities version=\"1.3.0\"><Service><Name>WMS</Name>"
        + "<Title>Stand-in WMS</Title></Service><Capability><Layer><Title>Stand-in</Title><CRS>EPSG:3857</CRS>"
        + "<CRS>EPSG:25833</CRS><Layer queryable=\"1\"><Name>terreng</Name><Title>Terreng</Title>"
        + "<Abstract>Generated tiles</Abstract><CRS>EPSG:3857</CRS><Style><Name>default</Name></Style></Layer>"
        + "<Layer queryable=\"1\"><Name>stier</Name><Title>Stier</Title><CRS>EPSG:3857</CRS></Layer>"
        + "</Layer></Capability></WMS_Capabilities>";
  }

  /**
   * Each TileMatrix here carries only its identifier; the WMTS standard also gives each one a
   * scale denominator, top-left corner, tile size and matrix size, so a client that reads those
   * finds nothing here.
   */
  private static String wmtsCapabilities() {
    StringBuilder matrices = new StringBuilder();
    for (int z = 0; z <= 18; z++) {
      matrices.append("<TileMatrix><ows:Identifier>").append(z).append("</ows:Identifier></TileMatrix>");
    }
    return "<?xml version=\"1.0\"?><Capabilities xmlns:ows=\"http://www.opengis.net/ows/1.1\" version=\"1.0.0\">"
        + "<Contents><Layer><ows:Title>Terreng</ows:Title><ows:Identifier>terreng</ows:Identifier>"
        + "<Style><ows:Identifier>default</ows:Identifier></Style><Format>image/png</Format>"
        + "<TileMatrixSetLink><TileMatrixSet>googlemaps</TileMatrixSet></TileMatrixSetLink></Layer>"
        + "<TileMatrixSet><ows:Identifier>googlemaps</ows:Identifier>"
        + "<ows:SupportedCRS>urn:ogc:def:crs:EPSG::3857</ows:SupportedCRS>" + matrices
        + "</TileMatrixSet></Contents></Capabilities>";
  }

  // ---------------------------------------------------------------------------------------------
  // geonorge: height, place names, addresses

  /** A place name: name, type, latitude, longitude, municipality, county. */
  private static final String[][] PLACES = {
      {"Oslo", "By", "59.9133", "10.7389", "Oslo", "Oslo"},
      {"Holmenkollen", "Ås", "59.9636", "10.6677", "Oslo", "Oslo"},
      {"Sognsvann", "Innsjø", "59.9713", "10.7271", "Oslo", "Oslo"},
      {"Frognerseteren", "Bydel", "59.9796", "10.6785", "Oslo", "Oslo"},
      {"Bergen", "By", "60.3913", "5.3221", "Bergen", "Vestland"},
      {"Fløyen", "Fjell", "60.3946", "5.3445", "Bergen", "Vestland"},
      {"Trondheim", "By", "63.4305", "10.3951", "Trondheim", "Trøndelag"},
      {"Tromsø", "By", "69.6492", "18.9553", "Tromsø", "Troms"},
      {"Galdhøpiggen", "Fjell", "61.6364", "8.3125", "Lom", "Innlandet"},
      {"Preikestolen", "Berg", "58.9863", "6.1904", "Strand", "Rogaland"},
      {"Karl Johans gate", "Adressenavn", "59.9127", "10.7420", "Oslo", "Oslo"},
  };

  /** An address: text, postcode, post town, municipality, latitude, longitude. */
  private static final String[][] ADDRESSES = {
      {"Karl Johans gate 22", "0159", "OSLO", "OSLO", "59.9127", "10.7420"},
      {"Slottsplassen 1", "0010", "OSLO", "OSLO", "59.9169", "10.7276"},
      {"Holmenkollbakken 1", "0787", "OSLO", "OSLO", "59.9639", "10.6672"},
      {"Bryggen 1", "5003", "BERGEN", "BERGEN", "60.3970", "5.3237"},
      {"Munkegata 1", "7013", "TRONDHEIM", "TRONDHEIM", "63.4302", "10.3950"},
      {"Storgata 1", "9008", "TROMSØ", "TROMSØ", "69.6496", "18.9560"},
  };

  private void geonorge(HttpExchange ex, String path, Map<String, String> q) throws IOException {
    String json;
    if (path.startsWith("/hoydedata/v1/punkt")) {
      double lat = Double.parseDouble(q.get("nord"));
      double lon = Double.parseDouble(q.get("ost"));
      double z = height(lat, lon);
      json = "{\"koordsys\":4326,\"punkter\":[{\"x\":" + lon + ",\"y\":" + lat + ",\"z\":" + String.format(Locale.ROOT, "%.1f", z)
          + ",\"terreng\":\"" + (z <= 0 ? "Hav" : "Fastmark") + "\"}]}";
    } else if (path.startsWith("/stedsnavn/v1/punkt")) {
      double lat = Double.parseDouble(q.get("nord"));
      double lon = Double.parseDouble(q.get("ost"));
      double radius = Double.parseDouble(q.getOrDefault("radius", "100"));
      List<String[]> near = near(PLACES, 2, lat, lon, radius);
      json = placesJson(near, lat, lon, q);
    } else if (path.startsWith("/stedsnavn/v1/sted") || path.startsWith("/stedsnavn/v1/navn")) {
      json = placesJson(matching(PLACES, 0, q.getOrDefault("sok", "")), Double.NaN, Double.NaN, q);
    } else if (path.startsWith("/adresser/v1/punktsok")) {
      double lat = Double.parseDouble(q.get("lat"));
      double lon = Double.parseDouble(q.get("lon"));
      json = addressesJson(near(ADDRESSES, 4, lat, lon, Double.parseDouble(q.getOrDefault("radius", "1000"))), q);
    } else if (path.startsWith("/adresser/v1/sok")) {
      json = addressesJson(matching(ADDRESSES, 0, q.getOrDefault("sok", "")), q);
    } else {
      send(ex, 404, "application/json", bytes("{\"message\":\"unknown path\"}"));
      return;
    }
    send(ex, 200, "application/json; charset=utf-8", bytes(json));
  }

  /** A terrain: sea west of a coastline, hills rising inland, with ridges. */
  static double height(double lat, double lon) {
    double coast = 4.8 + (lat - 58) * 0.35;
    if (lon < coast) {
      return 0;
    }
    double inland = Math.min(lon - coast, 6) * 180;
    return Math.max(1, inland + 250 * Math.sin(lat * 40) * Math.cos(lon * 25) + 250);
  }

  private static List<String[]> near(String[][] rows, int latColumn, double lat, double lon, double radius) {
    List<String[]> found = new ArrayList<>();
    for (String[] r : rows) {
      if (distance(lat, lon, Double.parseDouble(r[latColumn]), Double.parseDouble(r[latColumn + 1])) <= radius) {
        found.add(r);
      }
    }
    found.sort(Comparator.comparingDouble(r -> distance(lat, lon, Double.parseDouble(r[latColumn]), Double.parseDouble(r[latColumn + 1]))));
    return found;
  }

  /** Rows whose text starts with the search (a trailing '*' is the wildcard the app appends), ignoring case. */
  private static List<String[]> matching(String[][] rows, int column, String search) {
    String s = search.replace("*", "").trim().toLowerCase(Locale.ROOT);
    List<String[]> found = new ArrayList<>();
    for (String[] r : rows) {
      if (!s.isEmpty() && r[column].toLowerCase(Locale.ROOT).startsWith(s)) {
        found.add(r);
      }
    }
    return found;
  }

  private static List<String[]> page(List<String[]> rows, Map<String, String> q, int firstPage) {
    int size = Integer.parseInt(q.getOrDefault("treffperside", "10"));
    int side = Math.max(0, Integer.parseInt(q.getOrDefault("side", String.valueOf(firstPage))) - firstPage);
    return rows.subList(Math.min(rows.size(), side * size), Math.min(rows.size(), (side + 1) * size));
  }

  private static String placesJson(List<String[]> rows, double lat, double lon, Map<String, String> q) {
    StringBuilder sb = new StringBuilder("{\"metadata\":{\"totaltAntallTreff\":").append(rows.size()).append("},\"navn\":[");
    List<String[]> shown = page(rows, q, 1);
    for (int i = 0; i < shown.size(); i++) {
      String[] r = shown.get(i);
      double plat = Double.parseDouble(r[2]);
      double plon = Double.parseDouble(r[3]);
      sb.append(i > 0 ? "," : "").append("{\"navneobjekttype\":\"").append(r[1]).append("\",");
      if (!Double.isNaN(lat)) {
        sb.append("\"meterFraPunkt\":").append(Math.round(distance(lat, lon, plat, plon))).append(',');
      }
      sb.append("\"representasjonspunkt\":{\"nord\":").append(plat).append(",\"øst\":").append(plon)
          .append(",\"koordsys\":4258},\"fylker\":[{\"fylkesnavn\":\"").append(r[5]).append("\"}],")
          .append("\"kommuner\":[{\"kommunenavn\":\"").append(r[4]).append("\"}],")
          .append("\"stedsnavn\":[{\"skrivemåte\":\"").append(r[0])
          .append("\",\"skrivemåtestatus\":\"vedtatt\",\"språk\":\"Norsk\"}]}");
    }
    return sb.append("]}").toString();
  }

  private static String addressesJson(List<String[]> rows, Map<String, String> q) {
    StringBuilder sb = new StringBuilder("{\"metadata\":{\"totaltAntallTreff\":").append(rows.size()).append("},\"adresser\":[");
    List<String[]> shown = page(rows, q, 0);
    for (int i = 0; i < shown.size(); i++) {
      String[] r = shown.get(i);
      sb.append(i > 0 ? "," : "").append("{\"adressetekst\":\"").append(r[0]).append("\",\"postnummer\":\"")
          .append(r[1]).append("\",\"poststed\":\"").append(r[2]).append("\",\"kommunenavn\":\"").append(r[3])
          .append("\",\"representasjonspunkt\":{\"epsg\":\"EPSG:4258\",\"lat\":").append(r[4]).append(",\"lon\":")
          .append(r[5]).append("}}");
    }
    return sb.append("]}").toString();
  }

  /** Great-circle distance in metres. */
  static double distance(double lat1, double lon1, double lat2, double lon2) {
    double p1 = Math.toRadians(lat1);
    double p2 = Math.toRadians(lat2);
    double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
        + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
    return 2 * 6371008.8 * Math.asin(Math.sqrt(a));
  }

  // ---------------------------------------------------------------------------------------------
  // Images and plumbing

  /** A tile: one colour computed from z/x/y, with a darker edge so the tile grid shows. */
  static byte[] tile(int z, int x, int y) {
    return png(256, 256, colour(x * 73 + y * 37, z));
  }

  static Color colour(int position, int zoom) {
    float hue = position * 0.061803f + zoom * 0.13f;
    hue -= (float) Math.floor(hue);
    return Color.getHSBColor(hue, 0.35f, 0.92f);
  }

  static byte[] png(int w, int h, Color c) {
    BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(c);
    g.fillRect(0, 0, w, h);
    g.setColor(c.darker());
    g.drawRect(0, 0, w - 1, h - 1);
    g.dispose();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      ImageIO.write(image, "png", out);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return out.toByteArray();
  }

  static int[] quadKeyToTile(String key) {
    int x = 0;
    int y = 0;
    int z = key.length();
    for (int i = z; i > 0; i--) {
      int mask = 1 << (i - 1);
      int digit = key.charAt(z - i) - '0';
      if ((digit & 1) != 0) {
        x |= mask;
      }
      if ((digit & 2) != 0) {
        y |= mask;
      }
    }
    return new int[] {z, x, y};
  }

  private static double[] bbox(String value) {
    String[] p = value.split(",");
    return new double[] {Double.parseDouble(p[0]), Double.parseDouble(p[1]), Double.parseDouble(p[2]), Double.parseDouble(p[3])};
  }

  /** The query's parameters, keys in lower case. */
  static Map<String, String> query(String raw) {
    Map<String, String> map = new LinkedHashMap<>();
    if (raw == null) {
      return map;
    }
    for (String pair : raw.split("&")) {
      if (pair.isEmpty()) {
        continue;
      }
      int eq = pair.indexOf('=');
      String key = eq < 0 ? pair : pair.substring(0, eq);
      String value = eq < 0 ? "" : pair.substring(eq + 1);
      map.put(URLDecoder.decode(key, StandardCharsets.UTF_8).toLowerCase(Locale.ROOT),
          URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8));
    }
    return map;
  }

  private static String escape(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  static byte[] bytes(String s) {
    return s.getBytes(StandardCharsets.UTF_8);
  }

  static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(body);
    }
  }
}
