/*
 * Stand-in for the robot SDK: events, and the queue through which they reach the flow.
 */
package brilato.event

import java.util.concurrent.LinkedBlockingQueue

open class Event(val name: String? = null)

object EventSystem {
    val queue = LinkedBlockingQueue<Any>()

    fun send(event: Event) = queue.put(event)

    fun send(name: String) = send(Event(name))
}
