// Stand-in for the WebRTC library (org.webrtc), a native media engine that cannot be had here: it makes offers and
// answers as SDP text and reports call states, so the project's call code runs. No audio or video is carried.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {
    public static class KeyValuePair {
        private final String key;
        private final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    public final List<KeyValuePair> mandatory = new ArrayList<>();
    public final List<KeyValuePair> optional = new ArrayList<>();

    String find(String key) {
        for (KeyValuePair pair : mandatory) {
            if (pair.getKey().equals(key)) return pair.getValue();
        }
        for (KeyValuePair pair : optional) {
            if (pair.getKey().equals(key)) return pair.getValue();
        }
        return null;
    }
}
