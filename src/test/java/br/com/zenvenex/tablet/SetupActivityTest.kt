/*
 * Exercises SetupActivity: one card per Modo entry, with the third shown but not clickable. ERP
 * saves and opens the kiosk directly, while Mesa first asks for a table number in a dialog. The
 * last test checks the routing between the two screens: the kiosk without a mode sends the user to
 * setup, and setup with a mode sends them on to the kiosk.
 */
package br.com.zenvenex.tablet

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SetupActivityTest {

    /**
     * Each call builds a new screen, which reads whatever mode has been saved so far.
     */
    private fun setup() = Robolectric.buildActivity(SetupActivity::class.java).setup().get()

    private fun cartao(setup: Activity, i: Int) = setup.findViewById<LinearLayout>(R.id.lista_modos).getChildAt(i)

    @Test
    fun primeiraPartidaMostraUmCartaoPorModo() {
        val lista = setup().findViewById<LinearLayout>(R.id.lista_modos)
        val cartoes = (0 until lista.childCount).map { lista.getChildAt(it) }
        assertEquals(listOf("ERP", "Mesa", "Totem"), cartoes.map { it.findViewById<TextView>(R.id.titulo).text.toString() })
        // Descriptions come from Modo itself, so new text in the enum needs no change here.
        assertEquals(Modo.entries.map { it.descricao }, cartoes.map { it.findViewById<TextView>(R.id.descricao).text.toString() })
        // Totem is listed but disabled, and its card is dimmed to 0.35 opacity.
        assertEquals(listOf(true, true, false), cartoes.map { it.isClickable })
        assertEquals(0.35f, cartoes[2].alpha)
    }

    @Test
    fun erpSalvaOModoEAbreOQuiosque() {
        val setup = setup()
        cartao(setup, 0).performClick()
        assertEquals(Modo.ERP, config.modo)
        assertEquals("https://erp.example", urlCarregada(proxima(setup, KioskActivity::class.java)))
    }

    @Test
    fun mesaSoSalvaComONumeroDaMesa() {
        val setup = setup()
        cartao(setup, 1).performClick()
        var dialogo = ultimoDialogo()
        // A value of only spaces counts as empty: the dialog stays open, and a toast asks for the
        // number.
        campoDe(dialogo).setText("  ")
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(dialogo.isShowing)
        assertEquals("Informe o número da mesa.", ShadowToast.getTextOfLatestToast())
        // Cancelling saves no mode and starts no screen.
        dialogo.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(dialogo.isShowing)
        assertNull(config.modo)
        assertNull(shadowOf(setup).nextStartedActivity)

        cartao(setup, 1).performClick()
        dialogo = ultimoDialogo()
        // The number is kept as text, so the leading zero survives both in the saved value and in
        // the query of the kiosk address.
        campoDe(dialogo).setText("012")
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(Modo.MESA, config.modo)
        assertEquals("012", config.mesa)
        assertEquals("https://erp.example/tablet?mesa=012", urlCarregada(proxima(setup, KioskActivity::class.java)))
    }

    @Test
    fun cadaTelaMandaParaAOutraConformeAConfiguracao() {
        val semModo = Robolectric.buildActivity(KioskActivity::class.java).setup().get()
        // With no mode saved, the kiosk finishes during setup and starts the setup screen.
        assertTrue(semModo.isFinishing)
        proxima(semModo, SetupActivity::class.java)

        config.modo = Modo.ERP
        val configurado = setup()
        // Once a mode exists, the setup screen finishes and forwards to the kiosk.
        assertTrue(configurado.isFinishing)
        proxima(configurado, KioskActivity::class.java)
    }
}
