/*
 * Checks that the start address follows the saved mode, and that a stored mode name that is no
 * longer a Modo entry leaves the device unconfigured.
 */
package br.com.zenvenex.tablet

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConfigTest {

    @Test
    fun urlInicialConformeOModo() {
        // One instance is kept here; with no mode set yet, the start address is the same as in
        // ERP.
        val c = config
        assertEquals("https://erp.example", c.urlInicial())
        c.modo = Modo.ERP
        assertEquals("https://erp.example", c.urlInicial())
        c.modo = Modo.MESA
        assertEquals("https://erp.example/tablet", c.urlInicial())
        c.modo = Modo.TOTEM
        assertEquals("https://erp.example/tablet", c.urlInicial())
    }

    @Test
    fun modoGuardadoQueNaoExisteMaisNaoContaComoConfigurado() {
        // commit() writes at once, so the Config built on the next line already reads the unknown
        // name.
        RuntimeEnvironment.getApplication().getSharedPreferences("tauras", Context.MODE_PRIVATE)
            .edit().putString("modo", "BALCAO").commit()
        assertFalse(config.configurado)
    }
}
