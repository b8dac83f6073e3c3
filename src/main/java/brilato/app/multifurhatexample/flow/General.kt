/*
 * Idle is the first state the flow enters. On init it starts the server, sets a voice and may
 * attend a user. On each entry it asks for a role to be chosen. Because it is built on Parent, the
 * role button and the gaze handlers are active here.
 */
package brilato.app.multifurhatexample.flow

import brilato.flow.kotlin.State
import brilato.flow.kotlin.furhat
import brilato.flow.kotlin.state
import brilato.flow.kotlin.users
import brilato.flow.kotlin.voice.PollyVoice
import brilato.util.Gender
import brilato.util.Language
import utilities.setupServer

val Idle: State = state(Parent) {

    init {
        // make sure we have a server running
        setupServer()

        // make furhat sound more interesting :-)
        furhat.setVoice(Language.ENGLISH_US, Gender.FEMALE)
        furhat.setVoice(PollyVoice.Amy())

        // Initially we want to pay attention to a user
        if (users.count > 0)
            // The count check ensures a user is attended only when at least one is present.
            furhat.attend(users.random)
    }

    onEntry {
        furhat.say("Hi, please click my wizard button, to select who, I am.")
        // Attention is dropped after the prompt, so the robot looks at no one while it waits for
        // the button.
        furhat.attendNobody()
    }
}
