/*
 * Drives KioskActivity through Robolectric: the mode is saved before the screen is built, touches
 * are sent near the top-left corner, and the main looper is advanced by hand. The maintenance menu
 * is reached by seven corner taps followed by the PIN dialog. The tests cover the WebView setup,
 * fullscreen and lock task, back handling, the offline notice, the tap window, and the menu's four
 * actions.
 */
package br.com.zenvenex.tablet

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class KioskActivityTest {

    /**
     * The mode has to be saved before setup(), because the screen reads it at creation; with no
     * mode it finishes instead (see SetupActivityTest).
     */
    private fun quiosque(modo: Modo): ActivityController<KioskActivity> {
        config.modo = modo
        return Robolectric.buildActivity(KioskActivity::class.java).setup()
    }

    private fun web(k: Activity) = k.findViewById<WebView>(R.id.web)

    /** Um toque a 10 px do topo; x = 10 cai no canto de 80 dp. */
    private fun toque(k: Activity, x: Float = 10f) = k.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10f, 0))

    /**
     * idleFor also runs any delayed tasks that fall within the interval.
     */
    private fun passar(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun confirmar(dialogo: AlertDialog) {
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Lets posted work run, such as closing this dialog and showing the next one, before the
        // caller reads ultimoDialogo().
        ShadowLooper.idleMainLooper()
    }

    /**
     * The default PIN is also the value that a mode reset restores. With a wrong PIN, the dialog
     * returned is still the PIN dialog rather than the menu.
     */
    private fun abrirMenu(k: Activity, pin: String = "2468"): AlertDialog {
        repeat(7) { toque(k) }
        campoDe(ultimoDialogo()).setText(pin)
        confirmar(ultimoDialogo())
        return ultimoDialogo()
    }

    private fun escolher(k: Activity, pin: String, item: Int) {
        // Menu positions, as these tests use them: 0 reloads, 1 unlocks, 2 resets the mode, 3
        // changes the PIN.
        abrirMenu(k, pin).listView.performItemClick(null, item, item.toLong())
        ShadowLooper.idleMainLooper()
    }

    /**
     * A minimal request whose main-frame flag decides the case; the test shows that only a
     * main-frame error brings up the notice.
     */
    private fun pedido(principal: Boolean) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(Config.NUVEM)
        override fun isForMainFrame() = principal
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun abreOSistemaEmTelaCheiaAcordadaETravada() {
        val k = quiosque(Modo.ERP).get()
        val ajustes = web(k).settings
        assertTrue(ajustes.javaScriptEnabled && ajustes.domStorageEnabled && !ajustes.mediaPlaybackRequiresUserGesture)
        assertEquals("https://erp.example", urlCarregada(k))
        // FLAG_KEEP_SCREEN_ON keeps the display awake for as long as this window is shown.
        assertTrue(k.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        val barras = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        // Masking keeps only the two bar bits, so any other visibility flags do not affect the
        // check.
        assertEquals(barras, k.window.decorView.systemUiVisibility and barras)
        assertTrue(shadowOf(k).isLockTask)
    }

    @Test
    fun voltarSoVoltaNaWebView() {
        val k = quiosque(Modo.ERP).get()
        // With no history, back neither navigates nor finishes the screen.
        k.onBackPressedDispatcher.onBackPressed()
        assertEquals(0, shadowOf(web(k)).goBackInvocations)
        shadowOf(web(k)).setCanGoBack(true)
        k.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(web(k)).goBackInvocations)
        assertFalse(k.isFinishing)
    }

    @Test
    fun avisoOfflineSoQuandoAPaginaFalha() {
        // ERP asks for a tap, while MESA and TOTEM announce an automatic retry.
        val textos = mapOf(
            Modo.ERP to "Sem internet. Verifique a rede e toque para tentar de novo.",
            Modo.MESA to "Sem conexão com a loja. Tentando novamente…",
            Modo.TOTEM to "Sem conexão com a loja. Tentando novamente…",
        )
        for ((modo, texto) in textos) {
            val k = quiosque(modo).get()
            val cliente = shadowOf(web(k)).webViewClient
            val aviso = k.findViewById<TextView>(R.id.aviso_offline)
            assertEquals(View.GONE, aviso.visibility)
            cliente.onPageStarted(web(k), config.urlInicial(), null)
            // An error on a subresource must leave the notice hidden.
            cliente.onReceivedError(web(k), pedido(false), null)
            assertEquals(View.GONE, aviso.visibility)
            cliente.onReceivedError(web(k), pedido(true), null)
            // A WebView encerra a carga que falhou com onPageFinished; o aviso fica.
            cliente.onPageFinished(web(k), config.urlInicial())
            assertEquals(View.VISIBLE, aviso.visibility)
            assertEquals(texto, aviso.text.toString())
            // Loading a blank page first makes the next check prove that tapping the notice
            // reloaded the start address.
            web(k).loadUrl("about:blank")
            aviso.performClick()
            assertEquals(config.urlInicial(), urlCarregada(k))
            // A successful start-and-finish cycle hides the notice again.
            cliente.onPageStarted(web(k), config.urlInicial(), null)
            cliente.onPageFinished(web(k), config.urlInicial())
            assertEquals(View.GONE, aviso.visibility)
        }
    }

    @Test
    fun seteToquesNoCantoPedemOPin() {
        val k = quiosque(Modo.ERP).get()
        var naPagina = 0
        // A WebView de teste fica sem tamanho; conta o que chega ao layout da página.
        (web(k).parent as View).setOnTouchListener { _, _ -> naPagina++; false }
        val pin = abrirMenu(k, "1111")
        // Six of the seven taps reach the page; the seventh, which opens the PIN dialog, is
        // consumed.
        assertEquals(6, naPagina)
        assertEquals("PIN incorreto.", ShadowToast.getTextOfLatestToast())
        // After a wrong PIN, the PIN dialog stays the newest dialog, and no menu opens.
        assertSame(pin, ultimoDialogo())
        // The correct default PIN opens the menu with its four items.
        assertEquals(4, abrirMenu(k).listView.count)
    }

    /** Instrumentar o app faz o System.currentTimeMillis dele seguir o relógio do Robolectric. */
    @Test
    @org.robolectric.annotation.Config(instrumentedPackages = ["br.com.zenvenex.tablet"])
    fun toquesForaDoCantoNaoContamENaoZeramEOPrazoEDe3s() {
        val k = quiosque(Modo.ERP).get()
        // Three corner taps, one tap outside, and three more corner taps make six counted taps:
        // one short of the seven needed.
        repeat(3) { toque(k) }
        toque(k, x = 200f)
        repeat(3) { toque(k) }
        assertNull(ShadowDialog.getLatestDialog())
        toque(k)
        val primeiro = ShadowDialog.getLatestDialog()

        // O prazo conta do primeiro toque e não se estende: o toque aos 3,1 s recomeça em 1.
        passar(3100)
        toque(k)
        passar(2000)
        repeat(5) { toque(k) }
        passar(1100)
        repeat(6) { toque(k) }
        assertSame(primeiro, ShadowDialog.getLatestDialog())
        toque(k)
        assertNotSame(primeiro, ShadowDialog.getLatestDialog())
    }

    @Test
    fun menuDeManutencaoRecarregaDestravaTrocaOPinEOModo() {
        // The PIN is stored before the screen is built, so the menu checks against it.
        config.pin = "1357"
        val controle = quiosque(Modo.ERP)
        val k = controle.get()
        // Moving to another page shows that item 0 goes back to the start address rather than
        // reloading the current page.
        web(k).loadUrl("https://erp.example/pedidos")
        escolher(k, "1357", 0)
        assertEquals("https://erp.example", urlCarregada(k))

        escolher(k, "1357", 1)
        assertFalse(shadowOf(k).isLockTask)
        assertEquals("Destravado. Reabrir o app trava de novo.", ShadowToast.getTextOfLatestToast())
        // Pausing and resuming locks the task again, as the toast promises.
        controle.pause().resume()
        assertTrue(shadowOf(k).isLockTask)

        escolher(k, "1357", 3)
        // Confirming with the field empty keeps the old PIN and shows a toast.
        confirmar(ultimoDialogo())
        assertEquals("Informe o novo PIN.", ShadowToast.getTextOfLatestToast())
        escolher(k, "1357", 3)
        campoDe(ultimoDialogo()).setText("9753")
        confirmar(ultimoDialogo())
        assertEquals("9753", config.pin)

        // Only the new PIN opens the menu now. Resetting the mode clears it, restores the default
        // PIN, and opens the setup screen with its three cards.
        escolher(k, "9753", 2)
        confirmar(ultimoDialogo())
        assertNull(config.modo)
        assertEquals("2468", config.pin)
        assertEquals(3, proxima(k, SetupActivity::class.java).findViewById<LinearLayout>(R.id.lista_modos).childCount)
    }
}
