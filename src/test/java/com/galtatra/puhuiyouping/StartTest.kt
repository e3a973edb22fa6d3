package com.galtatra.puhuiyouping

import com.galtatra.puhuiyouping.module.main.ui.MainActivity
import com.galtatra.puhuiyouping.module.user.ui.LoginActivity
import org.junit.Assert.assertTrue
import org.junit.Test

class StartTest : AppTest() {

    @Test
    fun freshInstallReachesLogin() {
        assertTrue(launch() is LoginActivity)
    }

    @Test
    fun passwordLoginOpensMain() {
        assertTrue(login() is MainActivity)
    }
}
