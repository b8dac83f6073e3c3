/*
 * Stand-in for the robot SDK: the named voices the robot can speak with.
 */
package brilato.flow.kotlin.voice

open class PollyVoice(val name: String) {
    class Amy : PollyVoice("Amy")
    class Matthew : PollyVoice("Matthew")

    override fun toString() = name
}
