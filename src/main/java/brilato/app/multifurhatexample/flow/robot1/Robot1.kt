/*
 * Defines robot 1's start state: on entry it sets its voice and texture and introduces itself, and
 * the button starts a count by saying 1 and posting 2 to robot 2. Each SpeakNumber event makes
 * robot 1 say the number and post number+1 back to robot 2, so the robots take turns.
 */
package brilato.app.multifurhatexample.flow.robot1

import brilato.app.multifurhatexample.flow.Parent
import brilato.app.multifurhatexample.utilities.robot2Url
import brilato.flow.kotlin.Color
import brilato.flow.kotlin.State
import brilato.flow.kotlin.furhat
import brilato.flow.kotlin.state
import brilato.flow.kotlin.voice.PollyVoice
import utilities.SpeakNumber
import utilities.httpPost

// Start state for robot 1
val Robot1Start : State = state(Parent) {
    onEntry {
        furhat.voice = PollyVoice.Amy()
        furhat.texture = "default"
        delay(200)
        furhat.say("I am robot 1. Click again to change me.")
    }

    // Do nothing on reentry
    onReentry {
    }

    // Robot 1 receives only odd numbers, which is why the checks are odd. For example, 5 posts 6.
    onEvent<SpeakNumber> {
        furhat.say(it.number.toString())
        if(it.number == 5){
            httpPost(robot2Url+"say", "Robot 1 is telling me what text to speak")
            // Pauses before posting the next number, which gives robot 2 time for its extra line.
            delay(4000)
        }
        if(it.number == 7){
            httpPost(robot2Url+"event", "testEvent")
            delay(4000)
        }
        if(it.number == 9){
            httpPost(robot2Url+"say", "It will not get more fun than this. But I hope you can see how this works")
            delay(8000)
        }
        if(it.number == 13){
            furhat.say("There is nothing to see here. You should end this skill.")
        }
        // Hand the next number over to robot 2
        httpPost(robot2Url+"speakNumber", (it.number+1).toString())
    }
    onButton("Start (requires an existing robot 2)", color = Color.Blue) {
        furhat.say("Ok. 1.")
        httpPost(robot2Url+"speakNumber", "2")
    }
}
