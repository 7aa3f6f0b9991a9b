/*
 * A JUnit rule: before each test it gives tests a running StubServer, read through server, and
 * after each test it stops it; signInAsSampleUser signs the sample account in against that server.
 */
package com.brinerio.emarketplace

import com.brinerio.signin.SignInStandIn
import com.brinerio.stubserver.StubServer
import com.zoho.creator.framework.utils.ZOHOCreator
import org.junit.rules.ExternalResource
import java.io.File

/**
 * Starts the server stand-in on a free loopback port with the test data folder and points the
 * framework's server setting at it; nobody is signed in until signInAsSampleUser.
 */
class StubServerRule(private val dataDir: String = "src/test/resources/data") : ExternalResource() {

    lateinit var server: StubServer

    override fun before() {
        server = StubServer(File(dataDir))
        // Port 0 lets the system pick the port, so baseUrl is only known after start.
        server.start(0)
        ZOHOCreator.serverUrl = server.baseUrl()
        // The current user is global, so one signed in by an earlier test would otherwise carry
        // over.
        ZOHOCreator.setCurrentUser(null)
    }

    override fun after() {
        // JUnit runs after() for an ExternalResource even when the test fails, so the server is
        // always stopped.
        server.stop()
    }

    fun signInAsSampleUser() {
        SignInStandIn.signIn("ana@example.com", "ana-secret")
    }
}
