/*
 * Records microphone audio to an AAC file inside the app's files directory and reports progress to
 * a single listener as JSON strings tagged with a request id. start validates the options and
 * output path on the main thread, checks the user restriction and the manifest declaration, then
 * creates a Job that starts at once or after the caller's permission callback. At most one Job is
 * held in active, and every read or write of it happens inside posts to the main handler. A
 * request's events end with "complete", except when a Job's recorder fails to release, which
 * leaves that Job in active.
 */
package uts.sdk.modules.manyunRecorder

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaRecorder
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.os.UserManager
import java.io.File
import java.util.UUID
import org.json.JSONObject

object RecorderNative {
    /**
     * All state changes are posted here, so active and every Job field are touched only on the
     * main thread.
     */
    private val main = Handler(Looper.getMainLooper())
    @Volatile
    private var eventListener: ((String) -> Unit)? = null
    /**
     * Set before the permission step and cleared by finish only after the recorder is released;
     * while non-null, new starts fail with "busy".
     */
    private var active: Job? = null

    fun setEventListener(listener: (String) -> Unit) {
        eventListener = listener
    }

    /**
     * Returns the id at once and runs every check later on the main thread, so failures arrive as
     * events for that id rather than as exceptions. The caller's permission function receives a
     * callback that must be invoked with the grant result.
     */
    fun start(
        activity: Activity?,
        options: String,
        permission: ((Boolean) -> Unit) -> Unit,
    ): String {
        val id = UUID.randomUUID().toString()
        main.post {
            if (active != null) {
                return@post reject(id, "busy")
            }
            if (
                activity == null ||
                activity.isFinishing ||
                activity.isDestroyed
            ) {
                return@post reject(id, "configuration-required", "activity")
            }
            // Holds the last step reached, so the catch block can report where an unexpected
            // exception came from.
            var stage = "options-json"
            try {
                val json = JSONObject(options)
                // One of these recognized _recorderStage values makes start reject with that value
                // as the stage, before any other check.
                json.optString("_recorderStage").takeIf { it in setOf("adapter-json", "adapter-output", "adapter-path", "adapter-path-empty", "adapter-serialize") }?.let {
                    return@post reject(id, "configuration-required", it)
                }
                stage = "options-values"
                // The options must carry exactly the fixed recording settings.
                mapOf("durationMs" to 60000, "sampleRate" to 16000, "bitRate" to 48000, "channels" to 1).forEach { (key, value) ->
                    require(json[key] is Number && json.getDouble(key) == value.toDouble())
                }
                stage = "options-output"
                val output = json.getString("outputPath")
                stage = "output-canonical"
                // outputFile yields either the destination file or the name of the check that
                // failed.
                val destination = outputFile(activity, output).let {
                    it.file ?: return@post reject(id, "configuration-required", it.stage)
                }
                stage = "user-restriction-query"
                if ((activity.getSystemService(Context.USER_SERVICE) as UserManager).hasUserRestriction(UserManager.DISALLOW_UNMUTE_MICROPHONE)) {
                    return@post reject(id, "permission-restricted")
                }
                stage = "permission-query"
                val packageInfo = activity.packageManager.getPackageInfo(
                    activity.packageName,
                    PackageManager.GET_PERMISSIONS,
                )
                // A manifest without RECORD_AUDIO is reported as configuration-required with stage
                // permission-declaration.
                if (packageInfo.requestedPermissions?.contains(Manifest.permission.RECORD_AUDIO) != true) return@post reject(id, "configuration-required", "permission-declaration")
                stage = "job-setup"
                val job = Job(id, activity, destination)
                // active is set before permission is asked, so stop or a lifecycle callback during
                // the prompt finishes this job.
                active = job
                activity.application.registerActivityLifecycleCallbacks(job)
                if (
                    activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) ==
                    PackageManager.PERMISSION_GRANTED
                ) {
                    job.begin()
                    return@post
                }
                // The grant may arrive on any thread, so it is reposted to main and ignored if the
                // job has finished or been replaced. The permission is checked again rather than
                // relying on the flag alone.
                permission { granted ->
                    main.post {
                        if (active === job && !job.finished) {
                            if (
                                granted &&
                                activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) ==
                                PackageManager.PERMISSION_GRANTED
                            ) {
                                job.begin()
                            } else {
                                job.finish(false, "permission-denied")
                            }
                        }
                    }
                }
            } catch (_: Exception) {
                // An exception after the job became active is routed through finish, so its
                // callbacks and focus are undone; otherwise the request is rejected with the last
                // stage.
                val job = active
                if (job != null && job.id == id) job.finish(false, "recording-failed") else reject(id, "configuration-required", stage)
            }
        }
        return id
    }

    /**
     * Ignored when no job is active or the id differs. With save true a usable file is kept; with
     * save false the job ends as cancelled.
     */
    fun stop(id: String, save: Boolean) {
        main.post {
            active?.takeIf { it.id == id }?.finish(save, null)
        }
    }

    /**
     * Sends an error and then complete for the id without touching active.
     */
    private fun reject(id: String, code: String, stage: String = "") {
        send(
            id,
            JSONObject().put("kind", "error").put("code", code).apply {
                if (stage.isNotEmpty()) put("stage", stage)
            },
        )
        send(id, JSONObject().put("kind", "complete"))
    }

    /**
     * Adds the id to the event; listener exceptions are swallowed so they cannot break a teardown
     * in progress.
     */
    private fun send(id: String, event: JSONObject) {
        try {
            eventListener?.invoke(event.put("id", id).toString())
        } catch (_: Exception) {}
    }

    /**
     * One recording attempt that owns the recorder, audio focus, output file and lifecycle
     * registration; finish is its only teardown path and runs once.
     */
    private class Job(
        val id: String,
        val activity: Activity,
        val output: File,
    ) : Application.ActivityLifecycleCallbacks {
        var finished = false
        private val audio = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        private var recorder: MediaRecorder? = null
        private var recording = false
        private var focus: AudioFocusRequest? = null
        /**
         * Marks that focus must be abandoned even if the request itself threw.
         */
        private var focusRequested = false
        private var startedAt = 0L
        private var file: File? = null
        /**
         * Set when MediaRecorder reports its maximum duration, so a stop failure at that moment is
         * not counted as a failure.
         */
        private var systemLimitReached = false

        /**
         * Any focus change other than full gain, transient losses included, ends the recording as
         * interrupted.
         */
        private val focusListener = AudioManager.OnAudioFocusChangeListener { change ->
            if (change != AudioManager.AUDIOFOCUS_GAIN) main.post { finish(false, "interrupted") }
        }
        /**
         * Every 100 ms while recording, reports the level as raw amplitude over Short.MAX_VALUE;
         * for example, a raw value of 16384 gives about 0.5. It reschedules only itself, and
         * finish removes the pending run.
         */
        private val tick = object : Runnable {
            override fun run() {
                if (!finished && recording) {
                    try {
                        if (
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                            recorder?.activeRecordingConfiguration?.isClientSilenced == true
                        ) {
                            finish(false, "interrupted")
                            return
                        }
                        val raw = recorder!!.maxAmplitude
                        val level = (raw.toDouble() / Short.MAX_VALUE).coerceIn(0.0, 1.0)
                        send(id, JSONObject().put("kind", "level").put("level", level).put("rawAmplitude", raw).put("durationMs", elapsed()))
                        main.postDelayed(this, 100)
                    } catch (_: Exception) {
                        finish(false, "recording-failed")
                    }
                }
            }
        }
        /**
         * A 60 s timer of its own beside setMaxDuration; whichever fires first wins, because
         * finish runs once.
         */
        private val cutoff = Runnable { finish(true, null) }

        /**
         * No-op once finished or no longer active. Focus, file creation and recorder setup happen
         * in that order, and a failure at any step goes to finish, which undoes what was done.
         */
        fun begin() {
            if (finished || active !== this) return
            try {
                if (activity.isFinishing || activity.isDestroyed) return finish(false, "interrupted")
                focusRequested = true
                val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE)
                        .setAudioAttributes(
                            AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                                .build(),
                        )
                        .setOnAudioFocusChangeListener(focusListener, main)
                        .setAcceptsDelayedFocusGain(false)
                        .build()
                    focus = request
                    audio.requestAudioFocus(request)
                } else {
                    @Suppress("DEPRECATION")
                    audio.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                }
                if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) return finish(false, "interrupted")
                // createNewFile returns false if the file appeared after outputFile's check; error
                // throws and the job ends as recording-failed. file is assigned only after
                // creation, so finish never deletes a file this job did not create.
                if (!output.createNewFile()) error("recording output exists")
                file = output
                recorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(activity.applicationContext) else MediaRecorder()
                recorder!!.apply {
                    setAudioSource(MediaRecorder.AudioSource.MIC)
                    setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
                    setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                    setAudioSamplingRate(16000)
                    setAudioEncodingBitRate(48000)
                    setAudioChannels(1)
                    setOutputFile(file!!.absolutePath)
                    setMaxDuration(60000)
                    // Recorder callbacks are reposted so finish always runs on the main thread.
                    setOnErrorListener { _, _, _ -> main.post { finish(false, "recording-failed") } }
                    setOnInfoListener { _, what, _ ->
                        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                            main.post { systemLimitReached = true; finish(true, null) }
                        }
                    }
                    prepare()
                    start()
                }
                // Set only after start succeeds; elapsed and wasRecording treat 0 as never
                // started.
                startedAt = SystemClock.elapsedRealtime()
                recording = true
                send(id, JSONObject().put("kind", "started"))
                main.postDelayed(tick, 100)
                main.postDelayed(cutoff, 60000)
            } catch (_: SecurityException) {
                finish(false, "permission-denied")
            } catch (_: Exception) {
                finish(false, "recording-failed")
            }
        }

        fun finish(save: Boolean, reasonIn: String?) {
            if (finished) return
            finished = true
            main.removeCallbacks(tick)
            main.removeCallbacks(cutoff)
            val duration = elapsed()
            // Only a save of a recording that actually started can produce a stopped event.
            val wasRecording = save && startedAt != 0L
            var reason = reasonIn
            // Without a recorder there is nothing to release; the job can complete.
            var engineReleased = recorder == null
            recorder?.let { engine ->
                if (recording) try {
                    engine.stop()
                } catch (_: Exception) {
                    // A stop failure changes the reason only when the file was to be kept and no
                    // earlier reason or duration limit applies.
                    if (wasRecording && reason == null && !systemLimitReached) reason = "recording-failed"
                }
                recording = false
                try {
                    engine.release()
                    engineReleased = true
                } catch (_: Exception) {
                    reason = "recording-failed"
                }
            }
            recorder = null
            try {
                // abandon stays null when focus was never requested or no request object was
                // built.
                val abandon = if (!focusRequested) null else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) focus?.let(audio::abandonAudioFocusRequest) else {
                    @Suppress("DEPRECATION")
                    audio.abandonAudioFocus(focusListener)
                }
                if (abandon != null && abandon != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) reason = "recording-failed"
            } catch (_: Exception) {
                reason = "recording-failed"
            }
            activity.application.unregisterActivityLifecycleCallbacks(this)
            val output = file
            // Every condition must hold. For example, stop(id, true) after 5 s with a non-empty
            // file gives stopped with durationMs near 5000, while stop(id, false) gives cancelled.
            val usable = wasRecording && reason == null && duration > 0 && output?.isFile == true && output.length() > 0
            // A save that left no usable file becomes recording-failed even without a specific
            // reason.
            val safeReason = reason ?: if (wasRecording && !usable) "recording-failed" else null
            // Unusable output is deleted only once the recorder was released; otherwise the file
            // is left in place.
            if (!usable && engineReleased) output?.delete()
            val event = when {
                safeReason != null -> JSONObject().put("kind", "error").put("code", safeReason)
                usable -> JSONObject().put("kind", "stopped").put("path", output!!.absolutePath).put("durationMs", duration)
                else -> JSONObject().put("kind", "cancelled")
            }
            send(id, event)
            // If release failed, complete is not sent and active stays set, so later starts report
            // "busy".
            if (engineReleased) {
                if (active === this) active = null
                send(id, JSONObject().put("kind", "complete"))
            }
        }

        /**
         * Clamped to 0..60000 ms; for example, a cutoff that runs at 60030 ms reports 60000.
         */
        private fun elapsed() = if (startedAt == 0L) 0L else (SystemClock.elapsedRealtime() - startedAt).coerceIn(0, 60000)
        /**
         * Pausing ends only a running recording, so a pause while waiting for permission does not
         * end the job; stop and destroy end it in any state.
         */
        override fun onActivityPaused(current: Activity) { if (current === activity && recording) finish(false, "interrupted") }
        override fun onActivityStopped(current: Activity) { if (current === activity) finish(false, "interrupted") }
        override fun onActivityDestroyed(current: Activity) { if (current === activity) finish(false, "interrupted") }
        override fun onActivityCreated(current: Activity, savedState: Bundle?) = Unit
        override fun onActivityResumed(current: Activity) = Unit
        override fun onActivitySaveInstanceState(current: Activity, outState: Bundle) = Unit
        override fun onActivityStarted(current: Activity) = Unit
    }

    /**
     * Canonicalizes the root and destination, which resolves ".." and symlinks before the prefix
     * check. Checks run in order, and the first failure names the stage: with an existing rec
     * folder, filesDir/rec/a.aac passes, filesDir/../x.aac fails as outside-root, and a.mp3 fails
     * as suffix.
     */
    private fun outputFile(activity: Activity, path: String): OutputCheck {
        val root = activity.filesDir?.canonicalFile ?: return OutputCheck(stage = "output-root")
        val destination = File(path).canonicalFile
        val parent = destination.parentFile ?: return OutputCheck(stage = "output-parent")
        // The appended separator rejects the root itself and siblings whose names merely begin
        // with the root's name.
        if (!destination.path.startsWith(root.path + File.separator)) return OutputCheck(stage = "output-outside-root")
        if (!parent.isDirectory) return OutputCheck(stage = "output-parent")
        if (destination.exists()) return OutputCheck(stage = "output-exists")
        // The name must start with a letter or digit and have 1 to 120 characters before ".aac".
        if (!Regex("[A-Za-z0-9][A-Za-z0-9._-]{0,119}\\.aac").matches(destination.name)) return OutputCheck(stage = "output-suffix")
        return OutputCheck(destination)
    }

    /**
     * Exactly one of file or stage is set by outputFile.
     */
    private data class OutputCheck(
        val file: File? = null,
        val stage: String = "",
    )

}
