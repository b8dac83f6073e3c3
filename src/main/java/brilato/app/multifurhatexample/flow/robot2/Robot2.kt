/*
 * Defines robot 2's start state: it sets its own voice and texture, says each SpeakNumber and
 * posts number+1 back to robot 1, and speaks a fixed line on testEvent.
 */
package brilato.app.multifurhatexample.flow.robot2

import brilato.app.multifurhatexample.flow.Parent
import brilato.app.multifurhatexample.utilities.robot1Url
import brilato.flow.kotlin.State
import brilato.flow.kotlin.furhat
import brilato.flow.kotlin.state
import brilato.flow.kotlin.voice.PollyVoice
import utilities.SpeakNumber
import utilities.httpPost

val Robot2Start : State = state(Parent) {
    onEntry {
        furhat.voice = PollyVoice.Matthew()
        furhat.texture = "Marty"

        delay(200)

        furhat.say("I am robot 2. Click again to change me.")

    }

    // Robot 2 receives the even numbers. For example, 2 posts 3.
    onEvent<SpeakNumber> {
        furhat.say(it.number.toString())
        // Hand the next number back to robot 1
        httpPost(robot1Url+"speakNumber", (it.number+1).toString())
    }

    onEvent("testEvent"){
        furhat.say("And this event was triggered by robot 1")
    }
}
