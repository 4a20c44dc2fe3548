/*
 * Drives the account endpoints through the SDK's shared account client and checks the SDK's state
 * and what the recording game delegate was told. Each login test registers first and then logs
 * out, so the login starts with nobody signed in. The PIN for each step is read back from the
 * backend by email or phone. Failures are checked by the ApiError key the server answers with,
 * after awaitError has waited for the Deferred to fail.
 */
package com.sellerex.id.server

import com.sellerex.id.SupercellId
import com.sellerex.id.api.ApiError
import com.sellerex.id.util.RemoteConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import com.sellerex.id.unity.SupercellId as Facade
import game.GameExample as ExampleGame

/** Preload, log in by email and phone, token login, register (email, phone, young player). */
class AccountJobsTest : ServerJobsBase() {

    @Test
    fun preloadStoresTheServersRemoteConfiguration() {
        backend.setRemoteConfiguration(org.json.JSONObject("""{"webSocket":false,"Android":{"maxPasses":7}}"""))
        // Cleared first so that hasValues() can only turn true through this preload, not through a
        // configuration an earlier test left behind.
        SupercellId.clearRemoteConfiguration()
        Facade.getInstance().setListener(ExampleGame("gameA", "prod", "player-1"))
        Facade.getInstance().preload()
        eventually("the remote configuration") { SupercellId.remoteConfiguration.hasValues() }
        // Only maxPasses under the Android key is checked: the 7 sent must read back as the Long
        // 7.
        assertEquals(7L, SupercellId.remoteConfiguration.getLong(RemoteConfiguration.MAX_PASSES))
        // The loop above has already seen values, so the promise is complete by now and awaiting
        // it returns at once.
        assertTrue(await(SupercellId.remoteConfigurationPromise).hasValues())
    }

    @Test
    fun loginByEmailSendsAPinThatConfirmsAndAWrongPinGivesTheServersError() {
        val email = newEmail()
        register(email)
        SupercellId.logout()
        val accounts = SupercellId.sharedServices.accountApi

        // login answers true once the server has taken the request and issued the PIN that the
        // backend then hands back.
        assertTrue(await(accounts.login(email, null, true, false)))
        val pin = backend.pin(email)
        // Picks a PIN that cannot match: 111111 if the real PIN is 000000, otherwise 000000.
        val wrongPin = if (pin == "000000") "111111" else "000000"
        assertEquals("invalid_pin", (awaitError(accounts.loginValidate(email, null, wrongPin, false)) as ApiError).key)
        // The wrong attempt did not use the PIN up, because the real one still validates here.
        val validation = await(accounts.loginValidate(email, null, pin, false))
        // Registered in the game, the account is bound to it.
        assertTrue(validation.bound)
        val connection = await(accounts.loginConfirm(email, null, pin, false))
        // Only loadAccount signs the account in; confirming just returned its token.
        SupercellId.loadAccount(email, null, connection.scidToken, true)
        assertEquals(backend.scidOf(email), SupercellId.currentAccount?.supercellId)
        assertTrue(game.has("loadAccount $email"))
    }

    @Test
    fun registerAndLogInByPhoneKeepThePlusOfTheNumber() {
        // The leading plus must survive: the assertion on phone below compares the exact string.
        val phone = "+358401234567"
        val accounts = SupercellId.sharedServices.accountApi
        // Phone registration takes the same create, confirm and bind steps as email, with email
        // passed as null.
        await(accounts.create(null, phone, false))
        val created = await(accounts.createConfirm(null, phone, backend.pin(phone)))
        await(SupercellId.bindAccount(created.token, created.scidToken, null, phone, true))
        // Logging out makes the phone login below start with no signed-in account.
        SupercellId.logout()

        await(accounts.login(null, phone, true, false))
        val connection = await(accounts.loginConfirm(null, phone, backend.pin(phone), false))
        SupercellId.loadAccount(null, phone, connection.scidToken, true)
        assertEquals(phone, SupercellId.currentAccount?.phone)
        assertEquals(backend.scidOf(phone), SupercellId.currentAccount?.supercellId)
    }

    @Test
    fun tokenLoginValidatesAndConfirmsAStoredToken() {
        val email = newEmail()
        register(email)
        val account = login(email)
        val accounts = SupercellId.sharedServices.accountApi

        val validation = await(accounts.tokenLoginValidate(account.scidToken))
        assertTrue(validation.bound)
        val connection = await(accounts.tokenLoginConfirm(account.scidToken))
        assertNotNull(connection.scidToken)
        // A string with three dot-separated parts that the server never issued is refused as
        // login_expired.
        assertEquals("login_expired", (awaitError(accounts.tokenLoginConfirm("x.y.z")) as ApiError).key)
    }

    @Test
    fun registerByEmailBindsTheNewAccountThroughTheGame() {
        val email = newEmail()
        val account = register(email)
        assertEquals(backend.scidOf(email), account.supercellId)
        // The event comes from Game.bindAccount, which at once reports the account as bound to the
        // SDK.
        assertTrue(game.has("bindAccount $email"))
        assertEquals("account_already_exists",
            (awaitError(SupercellId.sharedServices.accountApi.create(email, null, false)) as ApiError).key)
    }

    @Test
    fun registerAsAYoungPlayerAllowsTheYoungPlayerLogin() {
        val email = newEmail()
        val accounts = SupercellId.sharedServices.accountApi
        await(accounts.createYoungPlayer(email))
        // A young player's account is confirmed with the same createConfirm as an ordinary one.
        val created = await(accounts.createConfirm(email, null, backend.pin(email)))
        await(SupercellId.bindAccount(created.token, created.scidToken, email, null, true))

        assertTrue(await(accounts.loginYoungPlayer(email, true, false)))
        val other = newEmail()
        register(other)
        // An ordinary account, registered the usual way, is not found by the young player login.
        assertEquals("account_not_found", (awaitError(accounts.loginYoungPlayer(other, true, false)) as ApiError).key)
    }
}
