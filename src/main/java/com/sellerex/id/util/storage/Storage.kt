package com.sellerex.id.util.storage

import com.sellerex.id.util.runInMainThread
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * Storage keeps an immutable state that can be changed by sending [Actionable] objects.
 * Dispatches state either to main or background thread.
 */
abstract class Storage<T> {
    private var _state: T? = null
    /**
     * Only the keys matter; the values are unused. WeakReference compares by identity, so each
     * registration is a separate entry and removal has to compare referents.
     */
    private val _listeners = ConcurrentHashMap<WeakReference<(T?) -> Unit>, Int>()
    private val _uiListeners = ConcurrentHashMap<WeakReference<(T?) -> Unit>, Int>()
    private val _myname = toString()

    /**
     * Returns current state of the Storage. Do not modify object in state.
     */
    val state: T?
        get() = _state

    /**
     * Calls listener immediately and then on every subsequent state change.
     * Listener is only weakly referenced and may be garbage collected.
     * The first call happens in the thread that invoked onNext, later calls
     * in the thread that invoked action.
     */
    fun onNext(listener: (T?) -> Unit) {
        listener(_state)
        synchronized(_listeners) {
            _listeners[WeakReference(listener)] = 0
        }
    }

    /**
     * Calls listener with the current state and then on every subsequent state change.
     * Listener is only weakly referenced and may be garbage collected.
     * Listener is called on Main UI Thread.
     */
    fun onNextUi(listener: (T?) -> Unit) {
        runInMainThread {
            listener(_state)
        }
        synchronized(_uiListeners) {
            _uiListeners[WeakReference(listener)] = 0
        }
    }

    fun unsubscribeOnNext(listener: (T?) -> Unit) {
        synchronized(_listeners) {
            _listeners.iterator().also {
                while (it.hasNext()) {
                    // Removes only the first match, so a listener registered twice still has one
                    // registration left.
                    if (it.next().key.get() == listener) {
                        it.remove()
                        break
                    }
                }
            }
        }

        synchronized(_uiListeners) {
            _uiListeners.iterator().also {
                while (it.hasNext()) {
                    if (it.next().key.get() == listener) {
                        it.remove()
                        break
                    }
                }
            }
        }
    }

    /**
     * Runs on the acting thread, inside the lock, before any listener is notified, even when the
     * state did not change.
     */
    protected open fun onStateChanged(oldState: T?, newState: T?) {}

    /**
     * Processes an Actionable object in the same thread as
     * action(actionObject) was invoked.
     */
    fun action(actionObject: Actionable<T>) {
        // Holding the lock serializes concurrent actions, so synchronous listeners see states in
        // order. Entries whose listener was collected are pruned here.
        synchronized(_listeners) {
            val oldState = _state
            // Returning null clears the state.
            _state = actionObject(_state)
            onStateChanged(oldState, _state)
            val iterator = _listeners.iterator()
            while (iterator.hasNext()) {
                val listener = iterator.next().key.get()
                if (listener != null) {
                    listener(_state)
                } else {
                    iterator.remove()
                }
            }
        }

        runInMainThread {
            synchronized(_uiListeners) {
                val iterator = _uiListeners.iterator()
                while (iterator.hasNext()) {
                    val listener = iterator.next().key.get()
                    if (listener != null) {
                        // _state is read when this block runs, not when the action was applied, so
                        // a later state may be delivered, possibly more than once.
                        listener(_state)
                    } else {
                        iterator.remove()
                    }
                }
            }
        }
    }
}
