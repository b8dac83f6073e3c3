/*
 * Runs the skill as main does, types console lines, posts to its server and stands in for the
 * other robot with a small server on 127.0.0.1:50506 that records each path and body.
 */
package brilato.app.multifurhatexample

import brilato.skills.Skill
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestMethodOrder
import utilities.httpPostBody
import java.io.ByteArrayOutputStream
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * The tests share one running skill, one output buffer and one request queue, so each test starts
 * where the one before it left the skill. For example, test 4 depends on test 3 ending with the
 * robot 1 button shown. The order annotation keeps that sequence.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class SkillTest {
    /**
     * The output buffer collects everything the skill prints. The console pipe feeds its standard
     * input. The peer queue holds each request that the fake other robot receives. The mark is how
     * far into the output the tests have already read.
     */
    companion object {
        private val output = ByteArrayOutputStream()
        private val console = PipedOutputStream()
        private val peer = LinkedBlockingQueue<String>()
        private var mark = 0

        @BeforeAll
        @JvmStatic
        fun start() {
            // The peer answers each request with the two bytes "ok". Its status is 500 for /fail
            // and 200 for every other path, so it can act as a failing robot as well as a working
            // one.
            HttpServer.create(InetSocketAddress("127.0.0.1", 50506), 0).apply {
                createContext("/") { exchange ->
                    peer.put("${exchange.requestURI.path} ${exchange.requestBody.reader().readText()}")
                    exchange.sendResponseHeaders(if (exchange.requestURI.path == "/fail") 500 else 200, 2)
                    exchange.responseBody.use { it.write("ok".toByteArray()) }
                }
                start()
            }
            // Standard input and output are redirected before the skill starts, so the skill reads
            // its console from the pipe and prints into the buffer. "enter ann" then waits in the
            // pipe, so ann is already present when the skill begins.
            System.setIn(PipedInputStream(console))
            System.setOut(PrintStream(output, true))
            type("enter ann")
            // Flow.run never returns, so the skill runs on a daemon thread that will not keep the
            // JVM alive after the tests.
            thread(isDaemon = true) { Skill.main(arrayOf()) }
        }

        private fun type(line: String) = console.write("$line\n".toByteArray()).also { console.flush() }

        // Waits for the line after the last one expected, and returns what was printed in between.
        private fun expect(line: String): String {
            val end = System.currentTimeMillis() + 30000
            while (System.currentTimeMillis() < end) {
                val text = output.toString()
                val at = text.indexOf("$line\n", mark)
                if (at >= 0) return text.substring(mark, at).also { mark = at + line.length + 1 }
                Thread.sleep(50)
            }
            throw AssertionError("not printed: $line\n${output.toString().substring(mark)}")
        }

        /**
         * Takes requests in arrival order. A timeout gives null, which fails the comparison.
         */
        private fun peerGets(request: String) = assertEquals(request, peer.poll(30, TimeUnit.SECONDS))

        /**
         * HttpURLConnection throws on statuses of 400 and above when reading inputStream. The
         * error texts checked later must therefore arrive with a success status.
         */
        private fun post(path: String, body: String) = (URL("http://127.0.0.1:50505/$path").openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            doOutput = true
            outputStream.use { it.write(body.toByteArray()) }
            inputStream.reader().readText()
        }
    }

    @Test
    @Order(1)
    fun startGreetsAndShowsRoleButton() {
        expect("[button] SELECT ROLE [Blue]")
        expect("[say] Hi, please click my wizard button, to select who, I am.")
    }

    @Test
    @Order(2)
    fun gazeFollowsUsers() {
        // Ann entered before the greeting, so her attend line has to appear before it.
        assertTrue(output.toString().substringBefore("[say] Hi").contains("[attend] ann\n"))
        // Gaze rules checked here: a newcomer gets a glance, losing the attended user moves
        // attention to the one who remains, and losing the last user prints "attend nobody".
        type("enter bob")
        expect("[glance] bob")
        type("leave ann")
        expect("[attend] bob")
        type("enter cat")
        type("leave cat")
        expect("[glance] cat")
        type("leave bob")
        expect("[attend] nobody")
    }

    @Test
    @Order(3)
    fun roleButtonAlternatesRobots() {
        // Typed text presses the shown button whose label it begins. Each ROBOT press swaps
        // between the robot 1 and robot 2 buttons.
        type("SELECT")
        expect("[button] ROBOT 1 - my ip should be 127.0.0.1 [Green]")
        type("ROBOT")
        expect("[button] ROBOT 2 - my ip should be 127.0.0.1 [Yellow]")
        type("ROBOT")
        expect("[button] ROBOT 1 - my ip should be 127.0.0.1 [Green]")
    }

    @Test
    @Order(4)
    fun robot1StartsTheCount() {
        expect("[texture] default")
        expect("[say] I am robot 1. Click again to change me.")
        type("Start")
        expect("[say] Ok. 1.")
        peerGets("/speakNumber 2")
    }

    @Test
    @Order(5)
    fun robot1CountsAndTriggersRobot2() {
        assertEquals("Success", post("speakNumber", "3"))
        expect("[say] 3")
        peerGets("/speakNumber 4")
        // Robot 1 waits 4 s after its extra request before posting 6. The 30 s poll in peerGets
        // covers that wait.
        post("speakNumber", "5")
        peerGets("/say Robot 1 is telling me what text to speak")
        peerGets("/speakNumber 6")
        post("speakNumber", "7")
        peerGets("/event testEvent")
        peerGets("/speakNumber 8")
        // The "[say] 5" and "[say] 7" lines are never expected. This expect skips past them
        // because it searches forward from the mark.
        post("speakNumber", "13")
        expect("[say] There is nothing to see here. You should end this skill.")
        peerGets("/speakNumber 14")
    }

    @Test
    @Order(6)
    fun robot2CountsAndHandlesEvent() {
        type("ROBOT")
        expect("[texture] Marty")
        expect("[say] I am robot 2. Click again to change me.")
        post("speakNumber", "4")
        expect("[say] 4")
        peerGets("/speakNumber 5")
        assertEquals("Success", post("event", "testEvent"))
        expect("[say] And this event was triggered by robot 1")
    }

    @Test
    @Order(7)
    fun responseFailedReentersState() {
        // Robot 2 defines no onReentry and replays its entry line. Robot 1's onReentry is empty.
        // Dan's glance shows that the earlier responsefailed has been handled, because events are
        // handled one at a time, so no say may appear before it.
        type("responsefailed")
        expect("[say] I am robot 2. Click again to change me.")
        type("ROBOT")
        expect("[say] I am robot 1. Click again to change me.")
        type("responsefailed")
        type("enter dan")
        assertFalse(expect("[glance] dan").contains("[say]"))
    }

    @Test
    @Order(8)
    fun serverAnswersEachRoute() {
        assertEquals("Success", post("say", "Hello there"))
        expect("[say] Hello there")
        // An empty body gets the same error on all three routes.
        for (path in listOf("event", "speakNumber", "say")) assertEquals("Error:Text cannot be empty", post(path, ""))
        assertEquals("Error:There was an exception", post("speakNumber", "abc"))
    }

    @Test
    @Order(9)
    fun clientCopiesSuccessAndSurvivesFailure() {
        // Both calls go to the fake peer. A 200 answer with the two-byte body must give 2L, and a
        // 500 answer must give Unit rather than throw.
        assertEquals(2L, runBlocking { httpPostBody("http://127.0.0.1:50506/ok", "x") })
        assertEquals(Unit, runBlocking { httpPostBody("http://127.0.0.1:50506/fail", "x") })
    }
}
