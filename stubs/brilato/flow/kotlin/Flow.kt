/*
 * Stand-in for the robot SDK and the robot: states and their handlers, the flow that runs them, and
 * a robot that prints what it does. Standard input stands in for the web buttons and the camera:
 * a line that begins a shown button's label presses it, "enter NAME" and "leave NAME" bring a user
 * in or take one out, and "responsefailed" sends the failed-response event.
 */
package brilato.flow.kotlin

import brilato.event.Event
import brilato.event.EventSystem
import brilato.event.actions.ActionSpeech
import brilato.flow.kotlin.voice.PollyVoice
import brilato.util.Gender
import brilato.util.Language
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/**
 * Each entry into a state rebuilds a fresh StateBuilder for that state and every parent by
 * rerunning their blocks, runs init only on the first entry of that State object, then runs entry.
 * Each queued item is handled in turn: speech is printed, and anything else goes to the first
 * matching handler, searched from the current state out to its parents. Only that one handler
 * runs, an unmatched item is dropped, and a goto thrown inside a handler ends it and enters the
 * target state.
 */
enum class Color { Blue, Green, Yellow }

class User(val name: String) {
    override fun toString() = name
}

class UserEnter(val user: User)
class UserLeave(val user: User)
object ResponseFailed

class State(val parent: State?, val block: StateBuilder.() -> Unit) {
    var initialized = false
}

fun state(parent: State? = null, block: StateBuilder.() -> Unit) = State(parent, block)

private class Goto(val state: State) : RuntimeException()

// The current state first, then its parents, each built when the state was entered.
private var chain = listOf<StateBuilder>()

class StateBuilder {
    var init: (StateBuilder.() -> Unit)? = null
    var entry: (StateBuilder.() -> Unit)? = null
    var reentry: (StateBuilder.() -> Unit)? = null
    val buttons = mutableListOf<String>()
    val handlers = mutableListOf<Pair<(Any) -> Boolean, StateBuilder.(Any) -> Unit>>()

    fun init(block: StateBuilder.() -> Unit) { init = block }

    fun onEntry(block: StateBuilder.() -> Unit) { entry = block }

    fun onReentry(block: StateBuilder.() -> Unit) { reentry = block }

    fun onButton(label: String, color: Color, block: StateBuilder.() -> Unit) {
        buttons += "$label [$color]"
        handlers += Pair({ e: Any -> e is String && e.isNotEmpty() && label.startsWith(e) }, { _: Any -> block() })
    }

    inline fun <reified T> onEvent(noinline block: StateBuilder.(T) -> Unit) {
        handlers += Pair({ e: Any -> e is T }, { e: Any -> block(e as T) })
    }

    fun onEvent(name: String, block: StateBuilder.() -> Unit) {
        handlers += Pair({ e: Any -> e is Event && e.name == name }, { _: Any -> block() })
    }

    fun goto(state: State): Nothing = throw Goto(state)

    fun reentry() = chain[0].let { (it.reentry ?: it.entry)?.invoke(it) }

    fun delay(ms: Long) = Thread.sleep(ms)
}

fun StateBuilder.onResponseFailed(block: StateBuilder.() -> Unit) = onEvent<ResponseFailed> { block() }

fun StateBuilder.onUserEnter(instant: Boolean = false, block: StateBuilder.(User) -> Unit) = onEvent<UserEnter> { block(it.user) }

fun StateBuilder.onUserLeave(instant: Boolean = false, block: StateBuilder.(User) -> Unit) = onEvent<UserLeave> { block(it.user) }

class Robot {
    var voice: PollyVoice? = null
        set(value) { field = value; println("[voice] $value") }
    var texture = ""
        set(value) { field = value; println("[texture] $value") }

    fun say(text: String) = println("[say] $text")

    fun setVoice(language: Language, gender: Gender) = println("[voice] $language $gender")

    @JvmName("setPollyVoice")
    fun setVoice(voice: PollyVoice) { this.voice = voice }

    fun attend(user: User?) { users.current = user; println("[attend] $user") }

    fun attendNobody() = println("[attend] nobody")

    fun glance(user: User) = println("[glance] $user")
}

val furhat = Robot()

class Users {
    val present = CopyOnWriteArrayList<User>()
    var current: User? = null
    val count get() = present.size
    val random get() = present.random()
    val other get() = present.firstOrNull { it != current }
}

val users = Users()

class Flow {
    // Enters the state, then handles what reaches the flow, one at a time; never returns.
    fun run(state: State) {
        thread(isDaemon = true) { System.`in`.bufferedReader().forEachLine(::console) }
        enter(state)
        while (true) handle(EventSystem.queue.take())
    }

    private fun console(line: String) {
        val name = line.substringAfter(" ")
        when (line.substringBefore(" ")) {
            "enter" -> User(name).also { users.present += it; EventSystem.queue.put(UserEnter(it)) }
            "leave" -> users.present.firstOrNull { it.name == name }?.also { users.present -= it; EventSystem.queue.put(UserLeave(it)) }
            "responsefailed" -> EventSystem.queue.put(ResponseFailed)
            else -> EventSystem.queue.put(line)
        }
    }

    private fun enter(state: State) {
        chain = generateSequence(state) { it.parent }.map { StateBuilder().apply(it.block) }.toList()
        chain.flatMap { it.buttons }.forEach { println("[button] $it") }
        val builder = chain[0]
        if (!state.initialized) {
            state.initialized = true
            builder.init?.invoke(builder)
        }
        builder.entry?.invoke(builder)
    }

    private fun handle(event: Any) {
        if (event is ActionSpeech) return furhat.say(event.text)
        for (builder in chain) for ((matches, handler) in builder.handlers) if (matches(event)) {
            try { handler(builder, event) } catch (g: Goto) { enter(g.state) }
            return
        }
    }
}
