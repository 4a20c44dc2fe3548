package com.sellerex.id.audio

import android.media.AudioAttributes
import android.media.SoundPool
import android.util.Log
import com.sellerex.id.SupercellId

/**
 * Plays the SDK's short sound effects while the game's configuration enables them. The sounds are
 * remote assets ("<name>.ogg"); one not on the device yet is listed as missing, so the next asset
 * fetch brings it. Loaded sounds stay in memory until clearAudioAssetsFromMemoryCache.
 */
class AudioPlayer {

    /**
     * The ordinal is the value of a layout's app:audioEffect.
     */
    enum class Effect(val fileName: String) {
        BUTTON_01("button_01.ogg"),
        TAB_SWITCH("tab_switch.ogg")
    }

    private var soundPool: SoundPool? = null
    private val soundIds = mutableMapOf<Effect, Int>()
    private val loadedSoundIds = mutableSetOf<Int>()

    @Synchronized
    fun playAudioEffect(effect: Effect) {
        val services = SupercellId.sharedServices
        if (!services.configuration.sfxEnabled) {
            return
        }
        val pool = soundPool ?: SoundPool.Builder()
            .setMaxStreams(2)
            .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
            .build()
            .also { pool ->
                pool.setOnLoadCompleteListener { _, sampleId, status ->
                    if (status == 0) {
                        synchronized(this) { loadedSoundIds.add(sampleId) }
                        pool.play(sampleId, 1f, 1f, 0, 0, 1f)
                    }
                }
                soundPool = pool
            }
        val soundId = soundIds[effect]
        if (soundId != null) {
            if (soundId in loadedSoundIds) {
                pool.play(soundId, 1f, 1f, 0, 0, 1f)
            }
            return
        }
        val file = services.localAssets.getLocalFile(effect.fileName)
        if (file?.isFile != true) {
            Log.d("AudioPlayer", "Sound ${effect.fileName} not on the device")
            services.localAssets.assetMissing(effect.fileName)
            return
        }
        // The first play happens when loading completes.
        soundIds[effect] = pool.load(file.path, 1)
    }

    @Synchronized
    fun clearAudioAssetsFromMemoryCache() {
        soundPool?.release()
        soundPool = null
        soundIds.clear()
        loadedSoundIds.clear()
    }
}
