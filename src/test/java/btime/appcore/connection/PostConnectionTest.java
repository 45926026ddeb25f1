/*
 * Tests PostConnection against the back end that BackEnd runs, for a form post, a multipart post
 * with a file, and a refused login. Each test builds its connection with background true, so the
 * background timeout applies. It calls sendPost, then checks the status and either what the back
 * end recorded or the reply's error body.
 */
package btime.appcore.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import btime.appcore.Urls;
import btime.appcore.connection.apache.http.entity.mime.HttpMultipartMode;
import btime.appcore.connection.apache.http.entity.mime.MultipartEntity;
import btime.appcore.connection.apache.http.entity.mime.content.FileBody;
import btime.appcore.connection.apache.http.entity.mime.content.StringBody;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import standin.BackEnd;

public class PostConnectionTest {

    /**
     * BackEnd is started and reset before every test, so replies and photos recorded by an earlier
     * test can't satisfy a later assertion.
     */
    @Before
    public void startBackEnd() throws Exception {
        BackEnd.start();
        BackEnd.reset();
    }

    @Test
    public void formPostSendsEachValueAsUtf8TextAndAJsonArrayAsItsJson() throws Exception {
        Map<String, Object> fields = new HashMap<>();
        fields.put("apikey", "chave-carlos");
        // The int goes as its text "102", the same key that BackEnd.replies is read by below.
        fields.put("serviceOrder", 102);
        // The reply holds '&' and '=', which must be url-encoded to survive as one value, and
        // non-ASCII letters, which must go as UTF-8. The JSONArray is sent through String.valueOf,
        // so the back end gets its JSON text and can find the reply under id 1023.
        fields.put("checkLists", new JSONArray().put(new JSONObject().put("id", "1023").put("reply", "Fiação & disjuntor = ok")));
        PostConnection post = new PostConnection(Urls.CHECKLIST, fields, false, true);
        post.sendPost();
        assertEquals(200, post.getResponseCode());
        assertEquals("Fiação & disjuntor = ok", BackEnd.replies("102").get("1023"));
    }

    @Test
    public void multipartPostSendsItsTextPartsAndTheFileByteForByte() throws Exception {
        // The cast wraps at 256, so bytes 0 to 255 appear twice; any change a text encoding makes
        // to the file would break the byte-for-byte check.
        byte[] bytes = new byte[512];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        File picture = File.createTempFile("foto", ".jpg");
        Files.write(picture.toPath(), bytes);
        // With BROWSER_COMPATIBLE only the file part gets a Content-Type header; the three text
        // parts go with just their names.
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        entity.addPart("serviceOrder", new StringBody("102"));
        entity.addPart("apikey", new StringBody("chave-carlos"));
        entity.addPart("projectPicture", new StringBody("902"));
        entity.addPart("picture", new FileBody(picture));
        PostConnection post = new PostConnection(Urls.UPLOAD_PHOTOS, entity, false, true);
        post.sendPost();
        assertEquals(200, post.getResponseCode());
        assertEquals("902", BackEnd.photos("102").get(0).get("projectPicture"));
        assertArrayEquals(bytes, (byte[]) BackEnd.photos("102").get(0).get("picture"));
    }

    @Test
    public void refusedRequestReportsItsStatusAndTheErrorBody() throws Exception {
        Map<String, Object> fields = new HashMap<>();
        fields.put("username", "carlos@tecnicos.example");
        fields.put("password", "errada");
        PostConnection post = new PostConnection(Urls.POST_LOGIN, fields, false, true);
        post.sendPost();
        // Since 401 is at least 400, getResponseText reads the body from the connection's error
        // stream rather than its input stream.
        assertEquals(401, post.getResponseCode());
        assertEquals("Usuário ou senha inválidos", new JSONObject(post.getResponseText()).getJSONObject("error").getString("message"));
    }
}
