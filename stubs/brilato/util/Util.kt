/*
 * Stand-in for the robot SDK: the language and gender of a voice.
 */
package brilato.util

enum class Language { ENGLISH_US }

enum class Gender { FEMALE }
