/*
 * Reacts to Media3 events for a MainPlayer by keeping the play/pause button and progress indicator
 * in step with playback, retrying failed playback, and recording the position after jumps. Errors
 * drive two counters on the player: liveErrorCount for live TV and seekErrorCount for on-demand
 * video. Both reset to zero whenever the player reaches READY, so each failure streak gets its own
 * budget of three decoder retries. When retries run out or do not apply, genError receives a
 * readable message tagged with the content type and error code.
 */
package quavozo.tv.netvideo

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast

import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

/**
 * Listener de Media3 del reproductor: estado de los controles, recuperación ante errores
 * y posición actual tras una discontinuidad.
 */
class PlayerListener(private val player: MainPlayer) : Player.Listener {
    /**
     * This runs only while not casting. The icon shows pause while playing and play otherwise; a
     * stop calls visibleButton and playback calls scheduleAutoHide.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (!player.isCasting()) {
            (player.castPlay)!!.setBackgroundResource(if (isPlaying) com.google.android.gms.cast.framework.R.drawable.cast_ic_expanded_controller_pause else com.google.android.gms.cast.framework.R.drawable.cast_ic_expanded_controller_play)
            if (!isPlaying) player.visibleButton() else player.scheduleAutoHide()
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            // Reaching READY ends a failure streak, so both counters reset here. The icon follows
            // playWhenReady rather than isPlaying.
            Player.STATE_READY -> {
                (player.progress)!!.visibility = View.GONE
                player.seekErrorCount = 0
                player.liveErrorCount = 0
                if (!player.isCasting()) {
                    (player.castPlay)!!.setBackgroundResource(if (player.exoPlayer != null && player.exoPlayer!!.playWhenReady) com.google.android.gms.cast.framework.R.drawable.cast_ic_expanded_controller_pause else com.google.android.gms.cast.framework.R.drawable.cast_ic_expanded_controller_play)
                }
            }

            // Other states, such as idle and ended, leave the progress indicator as it was.
            Player.STATE_BUFFERING -> (player.progress)!!.visibility = View.VISIBLE
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        // Only these four decoder codes count as recoverable, and only they use up the limited
        // retry budget.
        val isRecoverable = error.errorCode == PlaybackException.ERROR_CODE_DECODER_INIT_FAILED ||
                error.errorCode == PlaybackException.ERROR_CODE_DECODING_FAILED ||
                error.errorCode == PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED ||
                error.errorCode == PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES
        // For live TV, non-decoder errors such as network failures are retried every time with no
        // cap, but decoder errors only while liveErrorCount is below 3. A fourth decoder error in
        // a row goes to the final branch, because the middle branch needs non-live content. Each
        // retry reloads the same file after 1000 ms.
        if (player.isLiveTv && (!isRecoverable || (player.liveErrorCount < 3))) {
            if (isRecoverable) player.liveErrorCount++
            Handler(Looper.getMainLooper()).postDelayed({ restartPlayback(player) }, 1000)
        } else if (!player.isLiveTv && (player.seekErrorCount < 3) && (error.errorCode == PlaybackException.ERROR_CODE_DECODING_FAILED || error.errorCode == PlaybackException.ERROR_CODE_DECODER_INIT_FAILED || error.errorCode == PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED)) {
            // On-demand video gets up to three in-place retries for three decoder codes, excluding
            // EXCEEDS_CAPABILITIES. The position is read before prepare; for example, a failure at
            // 65000 ms resumes at 66000 ms.
            player.seekErrorCount++
            val currentPos = if (player.exoPlayer != null) player.exoPlayer!!.currentPosition else 0L
            if (player.exoPlayer != null) player.exoPlayer!!.prepare()
            player.exoPlayer?.seekTo(currentPos + 1000) // Reintento de rescate un poco más adelante
            player.exoPlayer?.setPlayWhenReady(true)
            // The toast shows the attempt number, e.g. (2/3) on the second retry.
            Toast.makeText(player, "Recuperando (" + player.seekErrorCount + "/3)...", Toast.LENGTH_SHORT).show()
        } else {
            // Live TV reaches this branch only after three decoder retries. On-demand video
            // reaches it after three retries or on any other error code.
            val errorMessage = when (error.errorCode) {
                PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT -> "Error de red: Comprueba tu conexión."
                PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS, PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND -> "El servidor no encuentra el video (404/500)."
                PlaybackException.ERROR_CODE_DECODER_INIT_FAILED, PlaybackException.ERROR_CODE_DECODING_FAILED, PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED -> "Error de decodificación: Video no compatible."
                PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES -> "El video supera las capacidades de este dispositivo (ej. 4K)."
                else -> "Error al reproducir el contenido."
            }
            val contentType = if (player.isLiveTv) "TV" else "VOD"
            player.genError("$errorMessage [$contentType-${error.errorCode}]")
        }
    }

    override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int) {
        // Keeps positionMs at the new position after a seek or jump; it is unchanged when no player
        // exists.
        player.positionMs = if (player.exoPlayer != null) player.exoPlayer!!.currentPosition.toInt() else player.positionMs
    }

    companion object {
        /** Reinicia la reproducción del mismo archivo. */
        @JvmStatic
        fun restartPlayback(player: MainPlayer) {
            // Rebuilds the media item from player.file, which must not be null, and starts it
            // again with playback on.
            player.exoPlayer?.setMediaItem(MediaItem.fromUri(player.file!!))
            player.exoPlayer?.prepare()
            player.exoPlayer?.setPlayWhenReady(true)
        }
    }
}
