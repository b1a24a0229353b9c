// The push-notification host of the replacement server (Amazon SNS, its Query API as the app's AWS SNS
// client calls it): devices' platform endpoints by push token, with their attributes, topics, and the
// endpoints subscribed to them. Answers are SNS's XML; an unknown endpoint is NotFound.
package server;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Sns {

    private static final String ARN = "arn:aws:sns:us-east-1:000000000000:";

    /** Endpoint ARN to its attributes (Token, Enabled). */
    private final Map<String, Map<String, String>> endpoints = new LinkedHashMap<>();
    /** Topic ARN to the endpoint ARNs subscribed to it. */
    private final Map<String, Set<String>> topics = new LinkedHashMap<>();

    void register(Map<String, ReplacementServer.Endpoint> hosts) {
        hosts.put("sns.us-east-1.amazonaws.com", this::action);
    }

    private synchronized ReplacementServer.Reply action(ReplacementServer.Request request) {
        String action = String.valueOf(request.param("Action"));
        switch (action) {
            case "CreatePlatformEndpoint": {
                String token = request.param("Token");
                if (token == null || token.isEmpty()) return error(400, "InvalidParameter", "Token is required");
                String arn = null;
                for (Map.Entry<String, Map<String, String>> e : endpoints.entrySet()) {
                    // An endpoint that already holds the token is returned whatever else the call
                    // carries, where SNS refuses a repeat call for the same token whose attributes
                    // differ.
                    if (token.equals(e.getValue().get("Token"))) arn = e.getKey();
                }
                if (arn == null) {
                    // PlatformApplicationArn is never checked here, and any CustomUserData or
                    // Attributes sent are ignored; a missing PlatformApplicationArn throws, and
                    // the server answers with its own 500 JSON error, where SNS answers with an
                    // XML error.
                    arn = request.param("PlatformApplicationArn").replace(":app/", ":endpoint/") + "/" + UUID.randomUUID();
                    Map<String, String> attributes = new LinkedHashMap<>();
                    attributes.put("Token", token);
                    attributes.put("Enabled", "true");
                    endpoints.put(arn, attributes);
                }
                return result(action, "<EndpointArn>" + arn + "</EndpointArn>");
            }
            case "GetEndpointAttributes": {
                Map<String, String> attributes = endpoints.get(request.param("EndpointArn"));
                if (attributes == null) return error(404, "NotFound", "Endpoint does not exist");
                StringBuilder entries = new StringBuilder("<Attributes>");
                for (Map.Entry<String, String> e : attributes.entrySet()) {
                    entries.append("<entry><key>").append(e.getKey()).append("</key><value>").append(xml(e.getValue()))
                            .append("</value></entry>");
                }
                return result(action, entries.append("</Attributes>").toString());
            }
            case "SetEndpointAttributes": {
                Map<String, String> attributes = endpoints.get(request.param("EndpointArn"));
                if (attributes == null) return error(404, "NotFound", "Endpoint does not exist");
                for (int i = 1; request.param("Attributes.entry." + i + ".key") != null; i++) {
                    // Any key is stored as given, where SNS accepts only its defined endpoint
                    // attributes.
                    attributes.put(request.param("Attributes.entry." + i + ".key"), request.param("Attributes.entry." + i + ".value"));
                }
                return result(action, null);
            }
            case "CreateTopic": {
                String arn = ARN + request.param("Name");
                topics.computeIfAbsent(arn, t -> new LinkedHashSet<>());
                return result(action, "<TopicArn>" + xml(arn) + "</TopicArn>");
            }
            case "Subscribe": {
                Set<String> subscribed = topics.get(request.param("TopicArn"));
                if (subscribed == null || !endpoints.containsKey(request.param("Endpoint"))) {
                    return error(404, "NotFound", "Topic or endpoint does not exist");
                }
                subscribed.add(request.param("Endpoint"));
                return result(action, "<SubscriptionArn>" + xml(request.param("TopicArn")) + ":" + UUID.randomUUID()
                        + "</SubscriptionArn>");
            }
            // Every other action, Publish and DeleteEndpoint among them, gets InvalidAction here,
            // though SNS carries them out.
            default:
                return error(400, "InvalidAction", "Unknown action " + action);
        }
    }

    private static ReplacementServer.Reply result(String action, String result) {
        String body = "<" + action + "Response xmlns=\"http://sns.amazonaws.com/doc/2010-03-31/\">"
                + (result == null ? "" : "<" + action + "Result>" + result + "</" + action + "Result>")
                + "<ResponseMetadata><RequestId>" + UUID.randomUUID() + "</RequestId></ResponseMetadata></" + action + "Response>";
        return ReplacementServer.Reply.bytes(200, body.getBytes(StandardCharsets.UTF_8), "text/xml");
    }

    private static ReplacementServer.Reply error(int status, String code, String message) {
        String body = "<ErrorResponse xmlns=\"http://sns.amazonaws.com/doc/2010-03-31/\"><Error><Type>Sender</Type><Code>" + code
                + "</Code><Message>" + xml(message) + "</Message></Error><RequestId>" + UUID.randomUUID() + "</RequestId></ErrorResponse>";
        return ReplacementServer.Reply.bytes(status, body.getBytes(StandardCharsets.UTF_8), "text/xml");
    }

    private static String xml(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
