package com.lanlaria.audio;

import java.util.HashMap;
import java.util.Map;

/** The voice-note players by message id, so a row that is bound again finds the one that plays. */
public class AudioPlayerCache {

    private static final Map<String, AudioPlayer> players = new HashMap<>();

    public static AudioPlayer getPlayer(String messageId) {
        return players.get(messageId);
    }

    public static void putPlayer(String messageId, AudioPlayer player) {
        players.put(messageId, player);
    }

    /** Forgets every player, with the rows they point at; called when the chat screen goes. */
    public static void clear() {
        players.clear();
    }
}
