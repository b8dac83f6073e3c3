/*
 * Starts an embedded Netty HTTP server on port 50505 that turns POST request bodies into events
 * for EventSystem. Each of the three routes reads the body as a string, rejects an empty one and
 * forwards the raw text, a SpeakNumber built from the parsed integer, or a speech action built
 * from the text. start(wait = false) returns at once, leaving the server running in the
 * background.
 */
package utilities

import brilato.event.EventSystem
import brilato.event.actions.ActionSpeech
import io.ktor.application.call
import io.ktor.request.receive
import io.ktor.response.respond
import io.ktor.routing.post
import io.ktor.routing.routing
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty

fun setupServer() {
    embeddedServer(Netty, 50505) {
        routing {
            post("/event") {
                try {
                    val text = call.receive<String>()
                    // Only a zero-length body is rejected here, so a body of spaces is still sent
                    // on as an event.
                    if(text.isEmpty()){
                        call.respond("Error:Text cannot be empty")
                    }else{
                        println("received event: $text")
                        EventSystem.send(text)
                        call.respond("Success")
                    }
                } catch (e: Exception) {
                    // Failures show up only as the "Error:" prefix in the reply text, the same as
                    // the empty-body reply.
                    call.respond("Error:There was an exception")
                }
            }
            post("/speakNumber") {
                try {
                    val text = call.receive<String>()
                    if(text.isEmpty()){
                        call.respond("Error:Text cannot be empty")
                    }else{
                        println("received event: $text")
                        // A body like "42" sends SpeakNumber(42), while "12a" makes toInt throw
                        // and ends in the generic error reply.
                        EventSystem.send(SpeakNumber(text.toInt()))
                        call.respond("Success")
                    }
                } catch (e: Exception) {
                    call.respond("Error:There was an exception")
                }
            }
            post("/say") {
                try {
                    val text = call.receive<String>()
                    if(text.isEmpty()){
                        call.respond("Error:Text cannot be empty")
                    }else{
                        EventSystem.send(ActionSpeech.Builder().text(text).buildEvent())
                        call.respond("Success")
                    }
                } catch (e: Exception) {
                    call.respond("Error:There was an exception")
                }
            }
        }
    }.start(wait = false)
}
