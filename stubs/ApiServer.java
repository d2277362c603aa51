/*
 * Stand-in for the app's backend API (the real service can't be had). JDK only, one file:
 *
 *     java stubs/ApiServer.java [port]        (default 18765, loopback only)
 *
 * The app reaches it through apiclient.ApiClientProvider, which points every API host (the code's
 * *.example placeholders and the worker hosts handed out here) at http://127.0.0.1:<api.port>/.
 * It answers every call api.ApiService declares, and computes each answer from the request:
 *
 *   GET  host                 {"host": "<this server>"}             (ApiService.getWorkerHost)
 *   GET  host/text            <this server> as text/plain           (getServerHost, getExpandHost)
 *   GET  config, endpoints    {"host": "<this server>"}             (fetchConfig, getEndpoints)
 *   GET  android-id?android_id=ID   {"valid": true|false}: asked about before (getAndroidId)
 *   POST generate/text, generate/image, refine, upscale, erase, replace, expand
 *        multipart/form-data: a JSON part + "img" (+ "mask" for erase, replace and expand)
 *        -> {"request-id": "...", "target-server": <this port>}
 *   GET  result, refine/result, upscale/result ?request_id=..&target_server=..
 *        first poll: 200 {"progress": 50, "image": ""} (not ready), then image/jpeg.
 *
 * 403: missing, unreadable or expired Authorization token (a JWT whose payload has "exp"), or a
 *      prompt asking for content that is not allowed (a word of NOT_ALLOWED).
 * 404: unknown or expired request id, or a target-server other than this one.
 * Fields read: prompt, negative_prompt, theme, seed, ratio ("3:4"), cfg_scale, denoising_strength
 * (generate/image), strength (refine), upscale (720p, 1080p, 2k, 4k).
 * Mask: white (and opaque) = the area to fill, black or transparent = keep. Expand sends the
 * enlarged canvas (the picture in place) with a mask of the same size.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {
    /** Words of prompts the service refuses (403), as a real image service refuses unsafe content. */
    static final Set<String> NOT_ALLOWED = Set.of("nude", "naked", "nsfw", "gore", "porn");

    static final String[] ROUTES = {"refine/result", "upscale/result", "generate/text", "generate/image", "host/text",
            "host", "config", "endpoints", "android-id", "refine", "upscale", "erase", "replace", "expand", "result"};
    static final long JOB_LIFETIME_MS = 30 * 60 * 1000L;
    static final Map<String, Job> jobs = new ConcurrentHashMap<>();
    static final Set<String> devices = ConcurrentHashMap.newKeySet();
    static int port;

    record Job(String queue, byte[] body, long created, AtomicInteger polls) {}

    static class Failure extends Exception {
        final int code;
        Failure(int code, String message) { super(message); this.code = code; }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("api.port", 18765));
    }

    /** Starts the server on 127.0.0.1:[p]; stop it with HttpServer.stop(0). */
    public static HttpServer start(int p) throws IOException {
        port = p;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), p), 0);
        server.createContext("/", ApiServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("ApiServer listening on http://127.0.0.1:" + p + "/");
        return server;
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            Map<String, String> query = urlDecoded(ex.getRequestURI().getRawQuery());
            String route = Arrays.stream(ROUTES).filter(r -> path.equals(r) || path.endsWith("/" + r)).findFirst().orElse("");
            boolean post = ex.getRequestMethod().equals("POST");
            switch (route) {
                case "host", "config", "endpoints" -> json(ex, 200, "{\"host\":\"" + self(ex) + "\"}");
                case "host/text" -> send(ex, 200, "text/plain; charset=utf-8", self(ex).getBytes(StandardCharsets.UTF_8));
                case "android-id" -> {
                    // a device id this server has been asked about before: the device went through onboarding
                    String id = query.getOrDefault("android_id", "");
                    json(ex, 200, "{\"valid\":" + (id.matches("[A-Za-z0-9_-]{1,64}") && !devices.add(id)) + "}");
                }
                case "result", "refine/result", "upscale/result" -> poll(ex, route, query);
                case "" -> send(ex, 404, "text/plain", "no such call".getBytes(StandardCharsets.UTF_8));
                default -> {
                    if (!post) throw new Failure(405, "POST expected");
                    submit(ex, route);
                }
            }
        } catch (Failure f) {
            json(ex, f.code, "{\"error\":\"" + f.getMessage() + "\"}");
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, 500, "{\"error\":\"" + e.getClass().getSimpleName() + "\"}");
        } finally {
            ex.close();
        }
    }

    /** This server as a worker host name ("127.0.0.1:18765"), as the client reached it. */
    static String self(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host != null && host.matches("[A-Za-z0-9.:\\[\\]-]+") ? host : "127.0.0.1:" + port;
    }

    // ---------------------------------------------------------------- submit and poll

    static void submit(HttpExchange ex, String route) throws Exception {
        checkToken(ex);
        Map<String, String> f = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        readBody(ex, f, files);
        long seed = (long) num(f, 1, "seed");
        String prompt = f.getOrDefault("prompt", "");
        if (!Collections.disjoint(NOT_ALLOWED, Arrays.asList(prompt.toLowerCase(Locale.ROOT).split("[^a-z]+")))) {
            throw new Failure(403, "content not allowed");
        }
        String look = prompt + "|" + f.getOrDefault("theme", "") + "|" + f.getOrDefault("negative_prompt", "");
        BufferedImage out = switch (route) {
            case "generate/text" -> {
                int[] size = ratioSize(f, 512, 0, 0);
                yield pattern(look, seed, size[0], size[1], num(f, 7, "cfg_scale"));
            }
            case "generate/image" -> {
                BufferedImage img = image(files, "img");
                int[] size = ratioSize(f, 512, img.getWidth(), img.getHeight());
                yield blend(resize(img, size[0], size[1]),
                        pattern(look, seed, size[0], size[1], num(f, 7, "cfg_scale")), strength(f));
            }
            case "refine" -> refine(image(files, "img"), prompt, num(f, 0.6, "strength"));
            case "upscale" -> upscale(image(files, "img"), f);
            case "replace" -> fill(image(files, "img"), image(files, "mask"), look, seed);
            default -> fill(image(files, "img"), image(files, "mask"), null, seed); // erase, expand
        };
        long now = System.currentTimeMillis();
        jobs.values().removeIf(j -> now - j.created() > JOB_LIFETIME_MS);
        String id = UUID.randomUUID().toString();
        String queue = route.equals("refine") || route.equals("upscale") ? route + "/result" : "result";
        jobs.put(id, new Job(queue, jpeg(out), now, new AtomicInteger()));
        json(ex, 200, "{\"request-id\":\"" + id + "\",\"target-server\":" + port + "}");
    }

    static void poll(HttpExchange ex, String route, Map<String, String> query) throws Exception {
        checkToken(ex);
        String id = query.getOrDefault("request_id", "");
        Job job = jobs.get(id);
        String target = query.get("target_server");
        if (job == null || !job.queue().equals(route) || System.currentTimeMillis() - job.created() > JOB_LIFETIME_MS
                || (target != null && !target.equals(String.valueOf(port)))) {
            throw new Failure(404, "unknown request id");
        }
        if (job.polls().getAndIncrement() == 0) json(ex, 200, "{\"progress\":50,\"image\":\"\"}");
        else send(ex, 200, "image/jpeg", job.body());
    }

    /** 403 unless the Authorization header holds a JWT (optionally "Bearer ") whose "exp" is still ahead. */
    static void checkToken(HttpExchange ex) throws Failure {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || auth.isBlank()) throw new Failure(403, "missing token");
        auth = auth.trim().replaceFirst("(?i)^bearer\\s+", "");
        String[] parts = auth.split("\\.", -1);
        try {
            String payload = new String(Base64.getUrlDecoder().decode(parts.length > 1 ? parts[1] : ""), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("\"exp\"\\s*:\\s*(\\d+)").matcher(payload);
            if (!m.find()) throw new Failure(403, "token without expiry");
            if (Long.parseLong(m.group(1)) <= System.currentTimeMillis() / 1000) throw new Failure(403, "expired token");
        } catch (IllegalArgumentException e) {
            throw new Failure(403, "unreadable token");
        }
    }

    // ---------------------------------------------------------------- pictures

    /** Deterministic picture of [look] and [seed]: a diagonal gradient with waves, colours from a hash. */
    static BufferedImage pattern(String look, long seed, int w, int h, double cfg) {
        byte[] d = sha256(look + "#" + seed);
        int[] c0 = rgb(d, 0), c1 = rgb(d, 3), c2 = rgb(d, 6);
        double angle = (d[9] & 0xff) / 255.0 * Math.PI, fx = 1 + (d[10] & 7), fy = 1 + (d[11] & 7);
        double p1 = (d[12] & 0xff) / 40.0, p2 = (d[13] & 0xff) / 40.0;
        double contrast = Math.max(0.4, Math.min(1.6, 0.6 + cfg / 15));
        double cos = Math.cos(angle), sin = Math.sin(angle), span = Math.abs(cos) * w + Math.abs(sin) * h;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double t = ((x - w / 2.0) * cos + (y - h / 2.0) * sin) / span + 0.5;
                double wave = 0.5 + 0.5 * Math.sin(fx * x * 2 * Math.PI / w + p1) * Math.cos(fy * y * 2 * Math.PI / h + p2);
                int[] px = new int[3];
                for (int k = 0; k < 3; k++) {
                    double v = c0[k] + (c1[k] - c0[k]) * t;
                    v += (c2[k] - v) * wave * 0.55;
                    px[k] = clamp(128 + (v - 128) * contrast);
                }
                img.setRGB(x, y, px[0] << 16 | px[1] << 8 | px[2]);
            }
        }
        return img;
    }

    /** Fills the masked area of [img] from its surroundings; with a prompt, tinted and patterned from it. */
    static BufferedImage fill(BufferedImage img, BufferedImage mask, String look, long seed) {
        int w = img.getWidth(), h = img.getHeight();
        int[] px = img.getRGB(0, 0, w, h, null, 0, w);
        int[] mk = resize(mask, w, h, true).getRGB(0, 0, w, h, null, 0, w);
        boolean[] known = new boolean[w * h];
        for (int i = 0; i < known.length; i++) known[i] = !masked(mk[i]);
        int[] out = pushPull(px, known, w, h);
        int[] art = look == null ? null : pattern(look, seed, w, h, 7).getRGB(0, 0, w, h, null, 0, w);
        Random noise = new Random(seed);
        for (int i = 0; i < out.length; i++) {
            if (known[i]) continue;
            int n = noise.nextInt(13) - 6;
            int[] c = split(out[i]);
            for (int k = 0; k < 3; k++) {
                double v = c[k] + n;
                if (art != null) v = v * 0.5 + ((art[i] >> (16 - 8 * k)) & 0xff) * 0.5;
                c[k] = clamp(v);
            }
            out[i] = c[0] << 16 | c[1] << 8 | c[2];
        }
        return fromPixels(out, w, h);
    }

    /** Unsharp mask plus a light tint from the prompt. */
    static BufferedImage refine(BufferedImage img, String prompt, double amount) {
        int w = img.getWidth(), h = img.getHeight();
        int[] px = img.getRGB(0, 0, w, h, null, 0, w), out = new int[px.length];
        int[] tint = rgb(sha256(prompt), 0);
        double a = amount > 1 ? amount / 100 : amount;
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
            int[] sum = new int[3];
            int n = 0;
            for (int dy = -1; dy <= 1; dy++) for (int dx = -1; dx <= 1; dx++) {
                int xx = Math.min(w - 1, Math.max(0, x + dx)), yy = Math.min(h - 1, Math.max(0, y + dy));
                int[] c = split(px[yy * w + xx]);
                for (int k = 0; k < 3; k++) sum[k] += c[k];
                n++;
            }
            int[] c = split(px[y * w + x]);
            int v = 0;
            for (int k = 0; k < 3; k++) {
                double s = c[k] + a * (c[k] - sum[k] / (double) n);
                v = v << 8 | clamp(s * 0.92 + tint[k] * 0.08);
            }
            out[y * w + x] = v;
        }
        return fromPixels(out, w, h);
    }

    /** Resizes so the short side matches "upscale" (720p 1080p 2k 4k). */
    static BufferedImage upscale(BufferedImage img, Map<String, String> f) {
        int w = img.getWidth(), h = img.getHeight();
        int shortSide = switch (f.getOrDefault("upscale", "4k")) {
            case "720p" -> 720; case "1080p" -> 1080; case "2k" -> 1440; default -> 2160;
        };
        double s = shortSide / (double) Math.min(w, h);
        return resize(img, (int) Math.round(w * s), (int) Math.round(h * s));
    }

    /** Push-pull fill: unknown pixels take the mask-weighted average of a coarser level, level by level. */
    static int[] pushPull(int[] px, boolean[] known, int w, int h) {
        float[][] c = new float[3][w * h];
        float[] wt = new float[w * h];
        for (int i = 0; i < px.length; i++) if (known[i]) {
            wt[i] = 1;
            for (int k = 0; k < 3; k++) c[k][i] = (px[i] >> (16 - 8 * k)) & 0xff;
        }
        pushPull(c, wt, w, h);
        int[] out = new int[w * h];
        for (int i = 0; i < out.length; i++)
            out[i] = known[i] ? px[i] & 0xffffff : clamp(c[0][i]) << 16 | clamp(c[1][i]) << 8 | clamp(c[2][i]);
        return out;
    }

    static void pushPull(float[][] c, float[] wt, int w, int h) {
        if (w == 1 && h == 1) return;
        int w2 = (w + 1) / 2, h2 = (h + 1) / 2;
        float[][] c2 = new float[3][w2 * h2];
        float[] wt2 = new float[w2 * h2];
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
            int i = y * w + x, j = (y / 2) * w2 + x / 2;
            wt2[j] += wt[i];
            for (int k = 0; k < 3; k++) c2[k][j] += c[k][i];
        }
        for (int j = 0; j < wt2.length; j++) if (wt2[j] > 0) {
            float s = Math.min(1, wt2[j]) / wt2[j];
            wt2[j] *= s;
            for (int k = 0; k < 3; k++) c2[k][j] *= s;
        }
        pushPull(c2, wt2, w2, h2);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
            int i = y * w + x;
            if (wt[i] >= 1) continue;
            double fx = Math.max(0, Math.min(w2 - 1, (x + 0.5) / 2 - 0.5)), fy = Math.max(0, Math.min(h2 - 1, (y + 0.5) / 2 - 0.5));
            int x1 = (int) fx, y1 = (int) fy, x2 = Math.min(w2 - 1, x1 + 1), y2 = Math.min(h2 - 1, y1 + 1);
            double ax = fx - x1, ay = fy - y1;
            for (int k = 0; k < 3; k++) {
                float[] p = c2[k];
                double top = p[y1 * w2 + x1] * (1 - ax) + p[y1 * w2 + x2] * ax, bottom = p[y2 * w2 + x1] * (1 - ax) + p[y2 * w2 + x2] * ax;
                c[k][i] += (1 - wt[i]) * (top * (1 - ay) + bottom * ay);
            }
            wt[i] = 1;
        }
    }

    static BufferedImage blend(BufferedImage a, BufferedImage b, double t) {
        int w = a.getWidth(), h = a.getHeight();
        int[] pa = a.getRGB(0, 0, w, h, null, 0, w), pb = b.getRGB(0, 0, w, h, null, 0, w);
        for (int i = 0; i < pa.length; i++) {
            int[] x = split(pa[i]), y = split(pb[i]);
            pa[i] = clamp(x[0] + (y[0] - x[0]) * t) << 16 | clamp(x[1] + (y[1] - x[1]) * t) << 8 | clamp(x[2] + (y[2] - x[2]) * t);
        }
        return fromPixels(pa, w, h);
    }

    static BufferedImage resize(BufferedImage img, int w, int h) { return resize(img, w, h, false); }

    static BufferedImage resize(BufferedImage img, int w, int h, boolean keepAlpha) {
        BufferedImage out = new BufferedImage(w, h, keepAlpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, keepAlpha
                ? RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR : RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.drawImage(img, 0, 0, w, h, null);
        g.dispose();
        return out;
    }

    // ---------------------------------------------------------------- request fields

    /** Output size for the asked ratio ("3:4"; none: the input's ratio, else square), short side [base]. */
    static int[] ratioSize(Map<String, String> f, int base, int iw, int ih) {
        double q = ratio(f, iw, ih);
        int w = q >= 1 ? (int) Math.round(base * q) : base, h = q >= 1 ? base : (int) Math.round(base / q);
        double cap = 1536.0 / Math.max(w, h);
        return cap < 1 ? new int[]{(int) Math.round(w * cap), (int) Math.round(h * cap)} : new int[]{w, h};
    }

    static double ratio(Map<String, String> f, int iw, int ih) {
        Matcher m = Pattern.compile("(\\d+):(\\d+)").matcher(f.getOrDefault("ratio", ""));
        if (m.find() && Double.parseDouble(m.group(2)) > 0 && Double.parseDouble(m.group(1)) > 0)
            return Double.parseDouble(m.group(1)) / Double.parseDouble(m.group(2));
        return iw > 0 && ih > 0 ? iw / (double) ih : 1;
    }

    static double strength(Map<String, String> f) {
        return Math.max(0, Math.min(1, num(f, 0.5, "denoising_strength")));
    }

    static double num(Map<String, String> f, double fallback, String... keys) {
        for (String k : keys) {
            String v = f.get(k);
            if (v == null || v.isBlank()) continue;
            try { return Double.parseDouble(v.trim()); } catch (NumberFormatException ignored) { }
        }
        return fallback;
    }

    static BufferedImage image(Map<String, byte[]> files, String name) throws Exception {
        byte[] data = files.get(name);
        if (data == null) throw new Failure(400, "missing part " + name);
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
        if (img == null) throw new Failure(400, "part " + name + " is no JPEG/PNG picture");
        return img;
    }

    /** Reads multipart/form-data: parts with a filename are files, the JSON part is spread into fields. */
    static void readBody(HttpExchange ex, Map<String, String> fields, Map<String, byte[]> files) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("");
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (type.startsWith("multipart/") && bm.find()) {
            byte[] delimiter = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
            while (pos >= 0) {
                int start = pos + delimiter.length - 2;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                int end = indexOf(body, delimiter, start);
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (end < 0 || headEnd < 0 || headEnd > end) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
                Matcher name = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"").matcher(head);
                if (name.find() && head.toLowerCase(Locale.ROOT).contains("filename=")) files.put(name.group(1), content);
                else jsonFields(new String(content, StandardCharsets.UTF_8), fields);
                pos = end + 2;
            }
        }
    }

    /** Top-level members of a JSON object as text (strings unquoted, numbers/booleans as written, objects raw). */
    static void jsonFields(String json, Map<String, String> fields) {
        Matcher m = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*").matcher(json);
        int depth = 0, i = 0;
        while (i < json.length()) {
            char ch = json.charAt(i);
            if (ch == '"') {
                if (depth == 1 && m.find(i) && m.start() == i) {
                    int v = m.end();
                    int e = skipValue(json, v);
                    String raw = json.substring(v, e).trim();
                    fields.put(unescape(m.group(1)), raw.startsWith("\"") ? unescape(raw.substring(1, raw.length() - 1))
                            : raw.equals("null") ? "" : raw);
                    i = e;
                    continue;
                }
                i = skipValue(json, i);
                continue;
            }
            if (ch == '{' || ch == '[') depth++;
            if (ch == '}' || ch == ']') depth--;
            i++;
        }
    }

    static int skipValue(String s, int i) {
        int depth = 0;
        boolean str = false;
        for (; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (str) {
                if (ch == '\\') i++;
                else if (ch == '"') { str = false; if (depth == 0) return i + 1; }
            } else if (ch == '"') str = true;
            else if (ch == '{' || ch == '[') depth++;
            else if (ch == '}' || ch == ']') { if (depth == 0) return i; if (--depth == 0) return i + 1; }
            else if (ch == ',' && depth == 0) return i;
        }
        return i;
    }

    static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch != '\\' || i + 1 >= s.length()) { b.append(ch); continue; }
            char n = s.charAt(++i);
            switch (n) {
                case 'n' -> b.append('\n'); case 't' -> b.append('\t'); case 'r' -> b.append('\r');
                case 'b' -> b.append('\b'); case 'f' -> b.append('\f');
                case 'u' -> { b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
                default -> b.append(n);
            }
        }
        return b.toString();
    }

    static Map<String, String> urlDecoded(String q) {
        Map<String, String> map = new HashMap<>();
        if (q == null) return map;
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    // ---------------------------------------------------------------- small helpers

    static boolean masked(int argb) {
        int a = argb >>> 24, r = (argb >> 16) & 0xff, g = (argb >> 8) & 0xff, b = argb & 0xff;
        return a >= 128 && (r * 299 + g * 587 + b * 114) / 1000 >= 128;
    }

    static int[] split(int rgb) { return new int[]{(rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff}; }

    static int[] rgb(byte[] d, int o) { return new int[]{d[o] & 0xff, d[o + 1] & 0xff, d[o + 2] & 0xff}; }

    static int clamp(double v) { return (int) Math.max(0, Math.min(255, Math.round(v))); }

    static BufferedImage fromPixels(int[] px, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, w, h, px, 0, w);
        return img;
    }

    static byte[] jpeg(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    static byte[] sha256(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    static void json(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
