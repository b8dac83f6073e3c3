/*
 * Stand-in for the robot SDK: an event that makes the robot say its text when it reaches the flow.
 */
package brilato.event.actions

import brilato.event.Event

class ActionSpeech(val text: String) : Event() {
    class Builder {
        private var text = ""

        fun text(text: String) = apply { this.text = text }

        fun buildEvent() = ActionSpeech(text)
    }
}
