/*
 * Reports the text of an EditText, and whether the keyboard is composing in it, to one listener on
 * the main thread. watch stores an Observer under a random id, then on the main looper finds the
 * first EditText under the given view and attaches the observer both as its TextWatcher and as a
 * span on its Editable. Text edits and changes to other spans all feed one queued check, which
 * calls the listener only when the text or the composing state has changed. If no EditText exists,
 * or the input or root view is garbage-collected, the listener gets one "unavailable" event.
 * unwatch marks the observer disposed and detaches it on the main thread.
 */
package uts.sdk.modules.manyunUtils

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.NoCopySpan
import android.text.SpanWatcher
import android.text.Spannable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.BaseInputConnection
import android.widget.EditText
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

object InputCompositionNative {
    /**
     * Every listener call and every change to observer state runs through this handler, which
     * keeps them on the main thread.
     */
    private val main = Handler(Looper.getMainLooper())
    private var listener: ((String, Boolean, String, String) -> Unit)? = null
    private val observers = ConcurrentHashMap<String, Observer>()

    @JvmStatic
    fun setEventListener(callback: (String, Boolean, String, String) -> Unit) {
        // Posting the assignment keeps writes to listener on the main thread, which is where the
        // listener is read.
        main.post { listener = callback }
    }

    /**
     * Depth-first search in child order that returns the root itself when it is an EditText,
     * otherwise the first one found among its descendants.
     */
    private fun findInput(view: View): EditText? {
        if (view is EditText) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val input = findInput(view.getChildAt(i))
                if (input != null) return input
            }
        }
        return null
    }

    @JvmStatic
    fun watch(view: View): String {
        // The id is returned before attachment runs, so events for it arrive only after the posted
        // block below has run.
        val id = UUID.randomUUID().toString()
        val observer = Observer(id, view)
        observers[id] = observer
        main.post {
            // unwatch may run before this block does, and the disposed flag then stops a late
            // attach.
            if (observer.disposed.get()) {
                return@post
            }
            val input = findInput(view)
            if (input == null) {
                // The two-argument remove deletes the entry only if it still maps to this
                // observer.
                observers.remove(id, observer)
                observer.unavailable()
                return@post
            }
            observer.attach(input)
        }
        return id
    }

    @JvmStatic
    fun unwatch(id: String) {
        // Unknown or already removed ids return without doing anything.
        val observer = observers.remove(id) ?: return
        observer.disposed.set(true)
        main.post { observer.detach() }
    }

    private class Observer(
        val id: String,
        root: View,
    ) : TextWatcher, SpanWatcher, NoCopySpan {
        /**
         * The root is held weakly, and its collection is treated the same as the input
         * disappearing.
         */
        private val root = WeakReference(root)
        val disposed = AtomicBoolean(false)
        private var input: WeakReference<EditText>? = null
        private var editable: WeakReference<Editable>? = null
        /**
         * Both start as null so that the first check always calls the listener, even for empty
         * text.
         */
        private var previousValue: String? = null
        private var previousComposing: Boolean? = null
        /**
         * Set while a check is queued, so a burst of edits and span changes produces one posted
         * check.
         */
        private var pending = false

        /**
         * Sends "unavailable" with empty text only if not yet disposed, then disposes, which turns
         * later schedule calls into no-ops.
         */
        fun unavailable() {
            if (!disposed.get()) {
                listener?.invoke(id, false, "", "unavailable")
            }
            observers.remove(id, this)
            disposed.set(true)
        }

        fun attach(view: EditText) {
            input = WeakReference(view)
            view.addTextChangedListener(this)
            bind(view.text)
            schedule()
        }

        private fun bind(value: Editable?) {
            // The EditText can swap in a new Editable, so the watcher span moves to whichever
            // instance is current. Inclusive flags over the full length let the span grow with
            // inserts at either end.
            if (editable?.get() !== value) {
                editable?.get()?.removeSpan(this)
                editable = value?.let { WeakReference(it) }
                value?.setSpan(this, 0, value.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            }
        }

        fun detach() {
            input?.get()?.removeTextChangedListener(this)
            editable?.get()?.removeSpan(this)
            editable = null
            input = null
        }

        private fun schedule() {
            if (pending || disposed.get()) return
            pending = true
            main.post {
                pending = false
                if (disposed.get()) {
                    return@post
                }
                val view = input?.get()
                if (view == null || root.get() == null) {
                    unavailable()
                    detach()
                    return@post
                }
                val value = view.text
                bind(value)
                val start = BaseInputConnection.getComposingSpanStart(value)
                val end = BaseInputConnection.getComposingSpanEnd(value)
                // An empty span counts as not composing: start 3 and end 3 gives false, while
                // start 3 and end 5 gives true.
                val composing = start >= 0 && end >= 0 && start != end
                val text = value.toString()
                if (previousValue == text && previousComposing == composing) {
                    return@post
                }
                previousValue = text
                previousComposing = composing
                listener?.invoke(id, composing, text, "ready")
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        override fun afterTextChanged(s: Editable?) {
            bind(s)
            schedule()
        }

        override fun onSpanAdded(text: Spannable, what: Any, start: Int, end: Int) {
            // bind adds this observer as a span, which fires this callback, so its own span is
            // skipped to avoid scheduling itself.
            if (what !== this) schedule()
        }

        override fun onSpanRemoved(text: Spannable, what: Any, start: Int, end: Int) {
            if (what !== this) schedule()
        }

        override fun onSpanChanged(
            text: Spannable,
            what: Any,
            oldStart: Int,
            oldEnd: Int,
            newStart: Int,
            newEnd: Int,
        ) {
            if (what !== this) schedule()
        }
    }
}
