/*
 * Holds a combined status snapshot read from JSON: the list of running games, the queue status and
 * a ticket, each null when its key is absent.
 */
package com.quavino.inner.core.push.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DataGameStatus implements Serializable {
    @SerializedName("games_playing")
    public List<DataGamesPlaying> gamesPlaying = null;
    @SerializedName("queue_status")
    public DataQueueStatus queueStatus = null;
    @SerializedName("ticket")
    public DataTicket ticket = null;

    /**
     * Returns the first running game, or null when the list is null or empty.
     */
    public DataGamesPlaying getFirstPlaying() {
        List<DataGamesPlaying> list = gamesPlaying;
        if (list == null || list.size() <= 0) {
            return null;
        }
        return gamesPlaying.get(0);
    }
}
