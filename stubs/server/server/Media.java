// The media hosts of the replacement server: Cognito identities with their temporary credentials, and an
// S3 bucket store (path-style, as the app's S3 client is set) that keeps each object as a file under
// target/services/s3/<bucket>/<key>, so uploads are there to download. The user-files host serves the
// user files bucket for reading.
package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class Media {

    /** The bucket the app uploads user files to (TransferManager). */
    static final String USER_FILES_BUCKET = "example-userfiles-bucket";

    private final File root;

    Media(File root) {
        this.root = root;
    }

    void register(Map<String, ReplacementServer.Endpoint> hosts) {
        hosts.put("cognito-identity.us-east-1.amazonaws.com", this::cognito);
        hosts.put("s3.amazonaws.com", this::s3);
        // The S3 client asks a regional host for a bucket's region (x-amz-bucket-region) before its first request to it
        hosts.put("s3-us-west-1.amazonaws.com", this::s3);
        hosts.put("userfiles.example", this::userFiles);
    }

    private ReplacementServer.Reply userFiles(ReplacementServer.Request request) throws Exception {
        if (!"GET".equals(request.method) && !"HEAD".equals(request.method)) {
            return ReplacementServer.Reply.bytes(405, new byte[0], "text/plain");
        }
        return s3(new ReplacementServer.Request(request.method, "/" + USER_FILES_BUCKET + request.path, request.params,
                request.headers, request.body));
    }

    private ReplacementServer.Reply cognito(ReplacementServer.Request request) {
        String target = String.valueOf(request.header("X-Amz-Target"));
        String body = new String(request.body, StandardCharsets.UTF_8);
        Map<String, Object> reply = new LinkedHashMap<>();
        if (target.endsWith(".GetId")) {
            reply.put("IdentityId", "us-east-1:" + UUID.randomUUID());
        } else if (target.endsWith(".GetCredentialsForIdentity")) {
            Map<String, Object> credentials = new LinkedHashMap<>();
            credentials.put("AccessKeyId", "ASIA" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase());
            credentials.put("SecretKey", UUID.randomUUID().toString());
            credentials.put("SessionToken", UUID.randomUUID().toString());
            credentials.put("Expiration", System.currentTimeMillis() / 1000 + 3600);
            reply.put("Credentials", credentials);
            reply.put("IdentityId", body.replaceAll("(?s).*\"IdentityId\"\\s*:\\s*\"([^\"]*)\".*", "$1"));
        } else {
            return new ReplacementServer.Reply(400, ReplacementServer.error("unknown operation " + target));
        }
        ReplacementServer.Reply ok = ReplacementServer.Reply.ok(reply);
        ok.contentType = "application/x-amz-json-1.1";
        return ok;
    }

    private ReplacementServer.Reply s3(ReplacementServer.Request request) throws Exception {
        // Every bucket is reported as being in us-east-1, whereas S3 reports the region the bucket
        // was created in.
        return object(request).header("x-amz-bucket-region", "us-east-1");
    }

    private ReplacementServer.Reply object(ReplacementServer.Request request) throws Exception {
        File file = new File(root, request.path).getCanonicalFile();
        if (!file.toPath().startsWith(root.getCanonicalFile().toPath()) || file.equals(root.getCanonicalFile())) {
            return ReplacementServer.Reply.bytes(403, new byte[0], "application/xml");
        }
        // No request signature is checked, unlike S3, which rejects unsigned or wrongly signed
        // requests.
        switch (request.method) {
            case "PUT": {
                byte[] content = "STREAMING-AWS4-HMAC-SHA256-PAYLOAD".equals(request.header("x-amz-content-sha256"))
                        ? unchunk(request.body) : request.body;
                // Folders are made as needed, so a PUT succeeds into any bucket name, unlike S3,
                // which answers NoSuchBucket for a missing bucket.
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), content);
                ReplacementServer.Reply reply = ReplacementServer.Reply.bytes(200, new byte[0], "application/xml");
                return reply.header("ETag", "\"" + md5(content) + "\"");
            }
            case "GET":
            case "HEAD":
                // A missing key gives an empty 404, where S3 sends an XML NoSuchKey error.
                if (!file.isFile()) return ReplacementServer.Reply.bytes(404, new byte[0], "application/xml");
                byte[] content = Files.readAllBytes(file.toPath());
                // The type is always application/octet-stream, unlike S3, which returns the
                // Content-Type stored with the object.
                return ReplacementServer.Reply.bytes(200, content, "application/octet-stream").header("ETag", "\"" + md5(content) + "\"");
            case "DELETE":
                Files.deleteIfExists(file.toPath());
                return ReplacementServer.Reply.bytes(204, new byte[0], "application/xml");
            default:
                return ReplacementServer.Reply.bytes(405, new byte[0], "application/xml");
        }
    }

    /** The aws-chunked body: "<hex size>;chunk-signature=...\r\n<data>\r\n" until a chunk of size 0. */
    static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int at = 0;
        while (at < body.length) {
            int lineEnd = at;
            while (lineEnd + 1 < body.length && !(body[lineEnd] == '\r' && body[lineEnd + 1] == '\n')) lineEnd++;
            String header = new String(body, at, lineEnd - at, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0) break;
            out.write(body, lineEnd + 2, size);
            at = lineEnd + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static String md5(byte[] content) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(content)) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
