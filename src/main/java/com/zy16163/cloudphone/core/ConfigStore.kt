/*
 * Keeps the latest game status as three observable values (playing, queue and ticket), and after
 * any update at most one of them is non-null. fetchGameStatus requests the status and applies the
 * three parts in turn. It then marks the store initialized and runs the callback; errors go to
 * GlobalPushErrorCallback instead.
 */
package com.zy16163.cloudphone.core

import androidx.lifecycle.LiveData
import com.quavino.inner.core.push.data.DataGameStatus
import com.quavino.inner.core.push.data.DataGamesPlaying
import com.quavino.inner.core.push.data.DataQueueStatus
import com.quavino.inner.core.push.data.DataTicket
import java.lang.Runnable

class ConfigStore {
	private val playing = StateLiveData<DataGamesPlaying?>()
	private val queue = StateLiveData<DataQueueStatus?>()
	private val ticket = StateLiveData<DataTicket?>()
	@Volatile
	private var initialized = false
	private var queueStatus: DataQueueStatus? = null

	/**
	 * The clearing calls pass null, so these mutual updates never recurse further.
	 */
	private fun updatePlaying(playing: DataGamesPlaying?) {
		if (playing != null) {
			updateQueue(null)
			updateTicket(null)
			queueStatus = null
		}
		this.playing.update(playing)
	}

	private fun updateQueue(q: DataQueueStatus?) {
		if (q != null) {
			updatePlaying(null)
			updateTicket(null)
			queueStatus = q
		}
		// The queue rank can stay the same or drop, never rise: with a current rank of 5, an
		// incoming 8 is rewritten to 5 on the incoming object.
		q?.also {
			val qq = queue.current() ?: return@also
			if (it.rankNumber > qq.rankNumber) {
				it.rankNumber = qq.rankNumber
			}
		}
		queue.update(q)
	}

	private fun updateTicket(ticket: DataTicket?) {
		this.ticket.update(ticket)
		if (ticket != null) {
			updatePlaying(null)
			updateQueue(null)
		}
	}

	fun fetchGameStatus(callback: Runnable?, fail: ResponseListener?) {
		RequestClient.getInstance().request(DataGameStatus::class.java, { resp ->
			Logger2.info("GlobalPush", "gamesPlaying ${resp.gamesPlaying}, queue ${resp.queueStatus}, ticket ${resp.ticket}")
			// The order sets precedence: if a ticket and a queue status both arrive, the queue
			// call runs last and clears the ticket, so only the queue stays non-null.
			updatePlaying(resp.firstPlaying)
			updateTicket(resp.ticket)
			updateQueue(resp.queueStatus)
			initialized = true
            callback?.run()
		}, GlobalPushErrorCallback(fail))
	}

	val ticketLiveData: LiveData<DataTicket?>
		get() = ticket

	val playingLiveData: LiveData<DataGamesPlaying?>
		get() = playing

	val queueLiveData: LiveData<DataQueueStatus?>
		get() = queue

	val isInitialized: Boolean
		get() = initialized
}
