/*
 * Defines a Furhat event that carries a single integer to whichever handlers receive it.
 */
package utilities

import brilato.event.Event

class SpeakNumber(val number: Int): Event()
