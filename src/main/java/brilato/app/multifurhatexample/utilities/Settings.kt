/*
 * Holds the base HTTP addresses, with ports, of the two robots this program connects to.
 */
package brilato.app.multifurhatexample.utilities

// These are just example IP addresses and ports for this tutorial
// You will need to change these with the ones displayed on your robot,
// or set ROBOT1_URL and ROBOT2_URL, which take their place

val robot1Url : String = System.getenv("ROBOT1_URL") ?: "http://203.0.113.10:50505/"

val robot2Url : String = System.getenv("ROBOT2_URL") ?: "http://10.10.26.90:50505/"
