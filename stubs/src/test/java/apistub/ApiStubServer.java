// Stand-in for the app's HTTP API (app.net.ApiService), served by okhttp's MockWebServer on localhost;
// used by tests and the start command. Answers are computed from the request and the data files in
// stubs/data/ (class path /stubdata/): query filters and pages the catalog, detail looks a video up.
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class ApiStubServer {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, JsonObject> catalog = new LinkedHashMap<>();

    public static ApiStubServer start() {
        ApiStubServer s = new ApiStubServer();
        for (JsonElement e : read("videos.json").getAsJsonArray()) {
            s.catalog.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
        s.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return s.answer(request);
            }
        });
        try {
            s.server.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return s;
    }

    public String baseUrl() {
        return server.url("/").toString();
    }

    public void shutdown() {
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public MockWebServer server() {
        return server;
    }

    private MockResponse answer(RecordedRequest r) {
        Map<String, String> form = form(r);
        switch (r.getMethod() + " " + r.getRequestUrl().encodedPath()) {
            case "POST /duckvideo/app/configdata": return ok(read("appconfig.json"));
            case "POST /duckvideo/channel/list": return ok(channels());
            case "GET /duckvideo/video/hot/keywords": return ok(read("keywords.json"));
            case "GET /json/tv.json": return json(read("tv.json"));
            case "POST /duckvideo/video/detail": return detail(form.get("videoId"));
            case "POST /duckvideo/video/query": return query(form);
            default: return new MockResponse().setResponseCode(404);
        }
    }

    /** Form fields with a non-empty value (an empty filter code means "all"). */
    private static Map<String, String> form(RecordedRequest r) {
        Map<String, String> form = new HashMap<>();
        String type = r.getHeader("Content-Type");
        if (type == null || !type.startsWith("application/x-www-form-urlencoded")) return form;
        try {
            for (String pair : r.getBody().readUtf8().split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) continue;
                String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if (!value.isEmpty()) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), value);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return form;
    }

    private JsonArray channels() {
        JsonArray channels = read("channels.json").getAsJsonArray();
        for (JsonElement c : channels) {
            JsonElement plates = c.getAsJsonObject().get("plates");
            if (plates == null) continue;
            for (JsonElement p : plates.getAsJsonArray()) {
                JsonArray videos = new JsonArray();
                for (JsonElement id : p.getAsJsonObject().remove("videoIds").getAsJsonArray()) {
                    videos.add(video(catalog.get(id.getAsString())));
                }
                p.getAsJsonObject().add("videos", videos);
            }
        }
        return channels;
    }

    private MockResponse detail(String videoId) {
        JsonObject v = videoId == null ? null : catalog.get(videoId);
        if (v == null) {
            JsonObject body = new JsonObject();
            body.addProperty("code", 404);
            body.add("data", JsonNull.INSTANCE);
            body.addProperty("msg", "video not found");
            return json(body);
        }
        JsonArray playInfo = new JsonArray();
        addSource(playInfo, v, "m3u8", "M3U8", "http://localhost/vod/%s/%d.m3u8");
        addSource(playInfo, v, "web", "Web", "http://localhost/play/%s-%d.html");
        JsonObject d = new JsonObject();
        d.addProperty("videoId", videoId);
        d.addProperty("title", v.get("title").getAsString());
        d.addProperty("cover", v.get("cover").getAsString());
        d.add("playInfo", playInfo);
        return ok(d);
    }

    /** A play source whose episode count is the video's field {@code type}. */
    private static void addSource(JsonArray playInfo, JsonObject v, String type, String name, String url) {
        int count = v.has(type) ? v.get(type).getAsInt() : 0;
        if (count == 0) return;
        JsonArray items = new JsonArray();
        for (int i = 1; i <= count; i++) {
            JsonObject item = new JsonObject();
            item.addProperty("name", "EP" + i);
            item.addProperty("url", String.format(Locale.ROOT, url, v.get("id").getAsString(), i));
            item.addProperty("type", type);
            items.add(item);
        }
        JsonObject source = new JsonObject();
        source.addProperty("name", name);
        source.addProperty("code", type);
        source.add("items", items);
        playInfo.add(source);
    }

    private MockResponse query(Map<String, String> form) {
        String keywords = form.get("keywords");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject v : catalog.values()) {
            if (matches(form, "channelId", v, "ch") && matches(form, "category", v, "cat")
                    && matches(form, "region", v, "reg") && matches(form, "years", v, "yr")
                    && matches(form, "lang", v, "lang")
                    && (keywords == null || v.get("title").getAsString().toLowerCase(Locale.ROOT)
                            .contains(keywords.toLowerCase(Locale.ROOT)))) {
                found.add(v);
            }
        }
        int pageNum = Integer.parseInt(form.getOrDefault("pageNum", "1"));
        int pageSize = Integer.parseInt(form.getOrDefault("pageSize", "10"));
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, (pageNum - 1) * pageSize); i < Math.min(found.size(), pageNum * pageSize); i++) {
            page.add(video(found.get(i)));
        }
        JsonObject d = new JsonObject();
        d.add("videoList", page);
        return ok(d);
    }

    private static boolean matches(Map<String, String> form, String field, JsonObject v, String key) {
        String want = form.get(field);
        return want == null || want.equals(v.get(key).getAsString());
    }

    /** A catalog entry as the app's Video: videoId and labels title/cover/score/description. */
    private static JsonObject video(JsonObject v) {
        JsonArray labels = new JsonArray();
        String[] keys = {"title", "cover", "score", "desc"};
        for (int i = 0; i < keys.length; i++) {
            JsonObject label = new JsonObject();
            label.addProperty("id", "label0" + (i + 1));
            label.addProperty("value", v.get(keys[i]).getAsString());
            labels.add(label);
        }
        JsonObject video = new JsonObject();
        video.addProperty("videoId", v.get("id").getAsString());
        video.add("labels", labels);
        return video;
    }

    private static MockResponse ok(JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", 1);
        body.add("data", data);
        body.addProperty("msg", "");
        return json(body);
    }

    private static MockResponse json(JsonElement body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body.toString());
    }

    private static JsonElement read(String name) {
        try (Reader in = new InputStreamReader(
                ApiStubServer.class.getResourceAsStream("/stubdata/" + name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
