// Stand-in for the theme server res.theme-assets.example (a small working replacement): the theme
// feed (POST /api/themes, answered from standin/themes.json) and the click statistics uploads
// (POST /api/stat/click and /api/stat/newclick), which it decrypts with the app's key and keeps.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ThemeServer {

    /** One decrypted statistics upload: the path it was posted to and its plain JSON text. */
    public record Upload(String path, String json) {
    }

    private static final List<Upload> uploads = Collections.synchronizedList(new ArrayList<Upload>());
    private static final Path LOG = Paths.get("target", "standin-statistics.log");

    public static List<Upload> uploads() {
        synchronized (uploads) {
            return new ArrayList<Upload>(uploads);
        }
    }

    static void handle(HttpExchange ex, String path) throws Exception {
        if ("POST".equals(ex.getRequestMethod()) && "/api/themes".equals(path)) {
            StandInServer.readBody(ex);
            StandInServer.send(ex, 200, "application/json; charset=utf-8", themes());
        } else if ("POST".equals(ex.getRequestMethod())
                && ("/api/stat/click".equals(path) || "/api/stat/newclick".equals(path))) {
            String data = StandInServer.form(StandInServer.readBody(ex)).get("data");
            String json = decrypt(data);
            uploads.add(new Upload(path, json));
            Files.createDirectories(LOG.getParent());
            Files.writeString(LOG, path + " " + json + "\n", StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            StandInServer.send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        } else {
            StandInServer.send(ex, 404, "text/plain", "no such theme server address".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] themes() throws IOException {
        try (InputStream in = ThemeServer.class.getResourceAsStream("themes.json")) {
            return in.readAllBytes();
        }
    }

    /** Base64 text of AES/ECB/PKCS5Padding with the app's key literal (as the app writes it) -> plain text. */
    static String decrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }
}
