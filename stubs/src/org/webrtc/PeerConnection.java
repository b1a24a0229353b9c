// Stand-in for the WebRTC library (org.webrtc), a native media engine that cannot be had here: it makes offers and
// answers as SDP text and reports call states, so the project's call code runs. No audio or video is carried.
package org.webrtc;

import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * One connection: it writes its offer or answer as SDP text from its local streams and the constraints, checks the
 * order of local and remote descriptions like the engine does, gathers one host candidate, and reports the ICE
 * connection as CONNECTED once both descriptions are set and a remote candidate is known. Every observer call
 * comes on the factory's signalling thread.
 */
public class PeerConnection {
    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    /**
     * Only four states are defined, while the library also has COMPLETED, FAILED and DISCONNECTED;
     * this stub never reports those, so code that handles a lost or failed connection is never
     * reached here.
     */
    public enum IceConnectionState { NEW, CHECKING, CONNECTED, CLOSED }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER, CLOSED }

    public enum TcpCandidatePolicy { ENABLED, DISABLED }

    public enum BundlePolicy { BALANCED, MAXBUNDLE }

    public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    public enum KeyType { RSA, ECDSA }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        private IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String uri) {
            return new Builder(uri);
        }

        public static class Builder {
            private final String uri;
            private String username = "";
            private String password = "";

            private Builder(String uri) {
                this.uri = uri;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(uri, username, password);
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public Boolean enableDtlsSrtp;
        public KeyType keyType = KeyType.ECDSA;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    private static final String CRLF = "\r\n";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final RTCConfiguration config;
    private final Observer observer;
    private final ExecutorService signalingThread;
    private final List<MediaStream> localStreams = new ArrayList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private final long sessionId = RANDOM.nextLong() & Long.MAX_VALUE;
    private final String iceUfrag = randomToken(4);
    private final String icePwd = randomToken(24);
    private String fingerprint;
    private DatagramSocket hostSocket;
    private volatile SessionDescription localDescription;
    private volatile SessionDescription remoteDescription;
    private SignalingState signalingState = SignalingState.STABLE;
    private IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private boolean gathered;

    PeerConnection(RTCConfiguration config, Observer observer, ExecutorService signalingThread) {
        this.config = config;
        this.observer = observer;
        this.signalingThread = signalingThread;
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public boolean addStream(MediaStream stream) {
        synchronized (localStreams) {
            return localStreams.add(stream);
        }
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        signalingThread.execute(() -> {
            if (signalingState == SignalingState.CLOSED) {
                sdpObserver.onCreateFailure("CreateOffer called when PeerConnection is closed.");
                return;
            }
            Map<String, String> media = new LinkedHashMap<>();
            if (hasLocalTracks("audio") || "true".equals(constraints.find("OfferToReceiveAudio"))) {
                media.put("audio", "audio");
            }
            if (hasLocalTracks("video") || "true".equals(constraints.find("OfferToReceiveVideo"))) {
                media.put("video", "video");
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, writeSdp(media, "actpass")));
        });
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        signalingThread.execute(() -> {
            if (signalingState != SignalingState.HAVE_REMOTE_OFFER) {
                sdpObserver.onCreateFailure("CreateAnswer can't be called before SetRemoteDescription.");
                return;
            }
            // The answer takes the offer's media sections, in its order and with its mids.
            Map<String, String> media = new LinkedHashMap<>();
            String kind = null;
            for (String line : remoteDescription.description.split(CRLF)) {
                if (line.startsWith("m=")) {
                    kind = line.substring(2).split(" ")[0];
                } else if (line.startsWith("a=mid:") && kind != null) {
                    media.put(line.substring(6), kind);
                }
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, writeSdp(media, "active")));
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        signalingThread.execute(() -> {
            SignalingState next;
            if (sdp.type == SessionDescription.Type.OFFER && signalingState == SignalingState.STABLE) {
                next = SignalingState.HAVE_LOCAL_OFFER;
            } else if (sdp.type == SessionDescription.Type.ANSWER && signalingState == SignalingState.HAVE_REMOTE_OFFER) {
                next = SignalingState.STABLE;
            } else {
                sdpObserver.onSetFailure("Failed to set local " + sdp.type.canonicalForm() + " sdp: Called in wrong state: " + signalingState);
                return;
            }
            localDescription = sdp;
            changeSignalingState(next);
            sdpObserver.onSetSuccess();
            gatherCandidates();
            checkConnection();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        signalingThread.execute(() -> {
            // Only the opening v=0 line and the presence of an m= line are checked, whereas the
            // library parses the whole description and rejects a malformed one; other broken text
            // passes here.
            if (!sdp.description.startsWith("v=0") || !sdp.description.contains(CRLF + "m=")) {
                sdpObserver.onSetFailure("Failed to set remote " + sdp.type.canonicalForm() + " sdp: Failed to parse SessionDescription.");
                return;
            }
            SignalingState next;
            if (sdp.type == SessionDescription.Type.OFFER && signalingState == SignalingState.STABLE) {
                next = SignalingState.HAVE_REMOTE_OFFER;
            } else if (sdp.type == SessionDescription.Type.ANSWER && signalingState == SignalingState.HAVE_LOCAL_OFFER) {
                next = SignalingState.STABLE;
            } else {
                sdpObserver.onSetFailure("Failed to set remote " + sdp.type.canonicalForm() + " sdp: Called in wrong state: " + signalingState);
                return;
            }
            remoteDescription = sdp;
            changeSignalingState(next);
            // Candidates written into the description count as added ones.
            int index = -1;
            String mid = null;
            for (String line : sdp.description.split(CRLF)) {
                if (line.startsWith("m=")) {
                    index++;
                } else if (line.startsWith("a=mid:")) {
                    mid = line.substring(6);
                } else if (line.startsWith("a=candidate:")) {
                    remoteCandidates.add(new IceCandidate(mid, index, line.substring(2)));
                }
            }
            announceRemoteStream(sdp.description);
            sdpObserver.onSetSuccess();
            checkConnection();
        });
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        if (remoteDescription == null) {
            return false;
        }
        signalingThread.execute(() -> {
            remoteCandidates.add(candidate);
            checkConnection();
        });
        return true;
    }

    public void close() {
        // Unlike the library, whose close() has finished when it returns, this only queues the
        // close on the signalling thread, so a call made right after it may still see the old
        // state.
        signalingThread.execute(() -> {
            if (signalingState == SignalingState.CLOSED) {
                return;
            }
            if (hostSocket != null) {
                hostSocket.close();
            }
            changeSignalingState(SignalingState.CLOSED);
            changeIceConnectionState(IceConnectionState.CLOSED);
        });
    }

    private boolean hasLocalTracks(String kind) {
        synchronized (localStreams) {
            for (MediaStream stream : localStreams) {
                if (!("audio".equals(kind) ? stream.audioTracks : stream.videoTracks).isEmpty()) return true;
            }
        }
        return false;
    }

    /** Writes a session description with one media section per entry of media (mid to kind). */
    private String writeSdp(Map<String, String> media, String setup) {
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0").append(CRLF);
        sdp.append("o=- ").append(sessionId).append(" 2 IN IP4 127.0.0.1").append(CRLF);
        sdp.append("s=-").append(CRLF);
        sdp.append("t=0 0").append(CRLF);
        if (config.bundlePolicy == BundlePolicy.MAXBUNDLE && !media.isEmpty()) {
            sdp.append("a=group:BUNDLE ").append(String.join(" ", media.keySet())).append(CRLF);
        }
        StringBuilder streamIds = new StringBuilder();
        synchronized (localStreams) {
            for (MediaStream stream : localStreams) streamIds.append(' ').append(stream.getId());
        }
        sdp.append("a=msid-semantic: WMS").append(streamIds).append(CRLF);
        for (Map.Entry<String, String> section : media.entrySet()) {
            boolean audio = "audio".equals(section.getValue());
            // Each section offers a single codec (opus for audio, VP8 for video), where the
            // library lists several, so codec negotiation between the two sides is not exercised.
            String payload = audio ? "111" : "96";
            sdp.append("m=").append(section.getValue()).append(" 9 UDP/TLS/RTP/SAVPF ").append(payload).append(CRLF);
            sdp.append("c=IN IP4 0.0.0.0").append(CRLF);
            sdp.append("a=rtcp:9 IN IP4 0.0.0.0").append(CRLF);
            sdp.append("a=ice-ufrag:").append(iceUfrag).append(CRLF);
            sdp.append("a=ice-pwd:").append(icePwd).append(CRLF);
            if (!Boolean.FALSE.equals(config.enableDtlsSrtp)) {
                sdp.append("a=fingerprint:sha-256 ").append(fingerprint()).append(CRLF);
                sdp.append("a=setup:").append(setup).append(CRLF);
            }
            sdp.append("a=mid:").append(section.getKey()).append(CRLF);
            List<String[]> tracks = new ArrayList<>();
            synchronized (localStreams) {
                for (MediaStream stream : localStreams) {
                    for (MediaStreamTrack track : audio ? stream.audioTracks : stream.videoTracks) {
                        tracks.add(new String[]{stream.getId(), track.id()});
                    }
                }
            }
            sdp.append(tracks.isEmpty() ? "a=recvonly" : "a=sendrecv").append(CRLF);
            if (config.rtcpMuxPolicy == RtcpMuxPolicy.REQUIRE) {
                sdp.append("a=rtcp-mux").append(CRLF);
            }
            sdp.append(audio ? "a=rtpmap:111 opus/48000/2" : "a=rtpmap:96 VP8/90000").append(CRLF);
            for (String[] track : tracks) {
                long ssrc = RANDOM.nextInt() & 0xffffffffL;
                sdp.append("a=ssrc:").append(ssrc).append(" msid:").append(track[0]).append(' ').append(track[1]).append(CRLF);
            }
        }
        return sdp.toString();
    }

    /** The DTLS fingerprint: SHA-256 of a key of the configured type, made once per connection. */
    private String fingerprint() {
        if (fingerprint == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance(config.keyType == KeyType.ECDSA ? "EC" : "RSA");
                generator.initialize(config.keyType == KeyType.ECDSA ? 256 : 2048, RANDOM);
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(generator.generateKeyPair().getPublic().getEncoded());
                StringBuilder hex = new StringBuilder();
                for (byte b : digest) {
                    if (hex.length() > 0) hex.append(':');
                    hex.append(String.format("%02X", b & 0xff));
                }
                fingerprint = hex.toString();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return fingerprint;
    }

    /** Gathers one host candidate (a bound UDP port) per transport: one for a bundle, else one per media section. */
    private void gatherCandidates() {
        if (gathered) {
            return;
        }
        gathered = true;
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        try {
            // Only one host candidate on a freshly bound UDP port is made, and the configured ICE
            // servers are never contacted, so no server-reflexive or relay candidate appears,
            // unlike the library.
            hostSocket = new DatagramSocket(0);
        } catch (SocketException e) {
            observer.onIceGatheringChange(IceGatheringState.COMPLETE);
            return;
        }
        String address = hostAddress();
        int index = -1;
        for (String line : localDescription.description.split(CRLF)) {
            if (line.startsWith("a=mid:")) {
                index++;
                observer.onIceCandidate(new IceCandidate(line.substring(6), index, "candidate:" + (1 + index)
                        + " 1 udp 2122260223 " + address + " " + hostSocket.getLocalPort()
                        + " typ host generation 0 ufrag " + iceUfrag));
                if (config.bundlePolicy == BundlePolicy.MAXBUNDLE) break;
            }
        }
        if (config.continualGatheringPolicy == ContinualGatheringPolicy.GATHER_ONCE) {
            observer.onIceGatheringChange(IceGatheringState.COMPLETE);
        }
    }

    private static String hostAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isLoopback() || !networkInterface.isUp()) continue;
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address) return address.getHostAddress();
                }
            }
        } catch (SocketException ignored) {
        }
        return "127.0.0.1";
    }

    /** Plan B: the remote description's msid lines name the remote streams and their tracks. */
    private void announceRemoteStream(String description) {
        Map<String, MediaStream> streams = new LinkedHashMap<>();
        String kind = null;
        for (String line : description.split(CRLF)) {
            if (line.startsWith("m=")) {
                kind = line.substring(2).split(" ")[0];
            } else if (line.startsWith("a=ssrc:") && line.contains(" msid:")) {
                String[] msid = line.substring(line.indexOf(" msid:") + 6).split(" ");
                MediaStream stream = streams.get(msid[0]);
                if (stream == null) {
                    stream = new MediaStream(msid[0]);
                    streams.put(msid[0], stream);
                }
                String trackId = msid.length > 1 ? msid[1] : msid[0];
                if ("video".equals(kind)) {
                    stream.addTrack(new VideoTrack(trackId, null));
                } else {
                    stream.addTrack(new AudioTrack(trackId, null));
                }
            }
        }
        for (MediaStream stream : streams.values()) {
            observer.onAddStream(stream);
            observer.onAddTrack(new RtpReceiver(), new MediaStream[]{stream});
        }
    }

    private void checkConnection() {
        if (signalingState == SignalingState.CLOSED || localDescription == null || remoteDescription == null) {
            return;
        }
        if (iceConnectionState == IceConnectionState.NEW) {
            changeIceConnectionState(IceConnectionState.CHECKING);
        }
        // CONNECTED follows from any remote candidate being known, with no connectivity check
        // sent, unlike the library, which reports CONNECTED only after a candidate pair answers.
        if (iceConnectionState == IceConnectionState.CHECKING && !remoteCandidates.isEmpty()) {
            changeIceConnectionState(IceConnectionState.CONNECTED);
            observer.onIceConnectionReceivingChange(true);
        }
    }

    private void changeSignalingState(SignalingState state) {
        signalingState = state;
        observer.onSignalingChange(state);
    }

    private void changeIceConnectionState(IceConnectionState state) {
        iceConnectionState = state;
        observer.onIceConnectionChange(state);
    }

    private static String randomToken(int length) {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < length; i++) token.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        return token.toString();
    }
}
