/*
 * Shared parent state holding the role button and the gaze handlers that child states inherit.
 * Each button press alternates a global role between 1 and 2. It also cuts an address string from
 * that robot's URL and jumps to that robot's start state. The two top-level vars are the state
 * shared between presses.
 */
package brilato.app.multifurhatexample.flow

import brilato.app.multifurhatexample.flow.robot1.Robot1Start
import brilato.app.multifurhatexample.flow.robot2.Robot2Start
import brilato.app.multifurhatexample.utilities.robot1Url
import brilato.app.multifurhatexample.utilities.robot2Url
import brilato.flow.kotlin.Color
import brilato.flow.kotlin.State
import brilato.flow.kotlin.furhat
import brilato.flow.kotlin.onResponseFailed
import brilato.flow.kotlin.onUserEnter
import brilato.flow.kotlin.onUserLeave
import brilato.flow.kotlin.state
import brilato.flow.kotlin.users

/**
 * 0 means no role has been chosen yet. After any press the value is 1 or 2.
 */
var robotRole: Int = 0
var myIp: String = ""

val Parent: State = state {

    onButton(if (robotRole == 0) "SELECT ROLE" else "ROBOT $robotRole - my ip should be $myIp", color = if (robotRole == 1 ) Color.Green else if (robotRole == 2) Color.Yellow else Color.Blue) {
        // The value is incremented and then clamped. 0→1 and 2→3 both fall to the else branch and
        // become 1, while 1→2 selects robot 2, so presses go 1, 2, 1, 2.
        robotRole++
        if (robotRole == 2){
            // Drops the first seven and last seven characters, so a 30-character URL gives
            // substring(7, 23), which is 16 characters.
            myIp = robot2Url.substring(7, robot2Url.length-7)
            goto(Robot2Start)
        }else {
            robotRole = 1
            myIp = robot1Url.substring(7, robot1Url.length-7)
            goto(Robot1Start)
        }
    }

    // Re-enter the current state if the response fails
    onResponseFailed {
        reentry()
    }

    // Look at whoever enters
    onUserEnter(instant = true) {
        furhat.glance(it)
    }

    // Attend another user if the current user leaves, otherwise glance at the leaving user
    onUserLeave(instant = true) {
        if (users.count > 0) {
            // Attention moves to another user only when the currently attended user leaves. Any
            // other leaving user just gets a glance.
            if (it == users.current) {
                furhat.attend(users.other)
            } else {
                furhat.glance(it)
            }
        } else {
            furhat.attendNobody()
        }
    }
}
