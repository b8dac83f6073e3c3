/*
 * Stand-in for the robot SDK: starts the skill class named in META-INF/services/brilato.skills.Skill.
 */
package brilato.skills

import java.util.ServiceLoader

abstract class Skill {
    abstract fun start()

    companion object {
        fun main(args: Array<String>) = ServiceLoader.load(Skill::class.java).first().start()
    }
}
