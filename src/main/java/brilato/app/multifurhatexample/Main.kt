/*
 * Entry point that passes the command-line arguments straight to the skill runtime.
 */
package brilato.app.multifurhatexample

import brilato.skills.Skill

fun main(args: Array<String>) {
    Skill.main(args)
}
