/*
 * Starts the skill by running a fresh flow that begins in the Idle state.
 */
package brilato.app.multifurhatexample

import brilato.app.multifurhatexample.flow.Idle
import brilato.flow.kotlin.Flow
import brilato.skills.Skill

class MultifurhatexampleSkill : Skill() {
    override fun start() {
        Flow().run(Idle)
    }
}
