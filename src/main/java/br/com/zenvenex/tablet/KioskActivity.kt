package br.com.zenvenex.tablet

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

/**
 * O corpo do quiosque: uma WebView em tela cheia que serve a página web que toca o sistema.
 *
 * Fica acordada com a tela ligada e pede a trava de tarefa do próprio Android.
 */
class KioskActivity : AppCompatActivity() {

    private lateinit var web: WebView
    private lateinit var config: Config
    private lateinit var avisoOffline: TextView
    /** A página principal falhou na carga em curso; o fim dessa carga não esconde o aviso. */
    private var falhou = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        config = Config(this)

        // Ainda não configurado? Volta pra escolher o modo.
        if (!config.configurado) {
            // This check runs before setContentView. The return keeps the rest of onCreate from
            // touching views that were never set.
            startActivity(Intent(this, SetupActivity::class.java))
            finish()
            return
        }

        setContentView(R.layout.activity_kiosk)
        web = findViewById(R.id.web)
        avisoOffline = findViewById(R.id.aviso_offline)

        // Tela acordada o tempo todo.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        configurarWebView()
        telaCheia()
        web.loadUrl(config.urlInicial())

        // O botão de voltar do Android só volta a página; nunca sai do quiosque.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // With no history the press is swallowed. The callback stays enabled, so the default
            // handling that would close the activity never runs.
            override fun handleOnBackPressed() { if (web.canGoBack()) web.goBack() }
        })
    }

    override fun onResume() {
        super.onResume()
        // The flags are set again here and whenever focus returns, since dialogs or leaving the
        // app can bring the system bars back.
        telaCheia()
        // Volta com a trava sempre que a tela reaparece.
        travar()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) telaCheia()
    }

    private fun configurarWebView() {
        web.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            // Mídia toca sem exigir toque do usuário.
            mediaPlaybackRequiresUserGesture = false
            useWideViewPort = true
            loadWithOverviewMode = true
            cacheMode = WebSettings.LOAD_DEFAULT
        }
        web.webChromeClient = WebChromeClient()
        web.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) { falhou = false }
            override fun onPageFinished(view: WebView?, url: String?) {
                // A load that finishes without a main-frame error hides the notice, including the
                // reload started by tapping it. WebView calls this right after a failure, too.
                if (!falhou) avisoOffline.visibility = View.GONE
            }
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // Failed subresources, such as images, are ignored. Only a failure of the page
                // itself shows the offline notice.
                if (request?.isForMainFrame == true) mostrarFalha()
            }
        }
    }

    private fun mostrarFalha() {
        falhou = true
        avisoOffline.visibility = View.VISIBLE
        // MESA and TOTEM get the store-connection wording. ERP gets the internet wording. In every
        // case a tap on the notice reloads the start address.
        avisoOffline.text = if (config.modo?.hibrido == true) {
            "Sem conexão com a loja. Tentando novamente…"
        } else {
            "Sem internet. Verifique a rede e toque para tentar de novo."
        }
        avisoOffline.setOnClickListener { web.loadUrl(config.urlInicial()) }
    }

    private fun telaCheia() {
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            or View.SYSTEM_UI_FLAG_FULLSCREEN
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
    }

    /** Pede a trava pro Android; falhas são ignoradas. */
    private fun travar() { runCatching { startLockTask() } }
    /**
     * Errors from either call are swallowed. If the lock is refused, the kiosk keeps running
     * unlocked with nothing shown.
     */
    private fun destravar() { runCatching { stopLockTask() } }

    // ------------------------------------------------------------------
    // Saída pelo canto: 7 toques no canto superior esquerdo em até 3 s pedem o PIN.
    // ------------------------------------------------------------------

    private var primeiroToqueEm = 0L
    private var toquesNoCanto = 0

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            // The corner is an 80 dp square. At density 2.0 that reaches 160 px from the top-left.
            val limite = 80 * resources.displayMetrics.density
            val noCanto = ev.x < limite && ev.y < limite
            val agora = System.currentTimeMillis()
            if (noCanto) {
                // The 3 s window starts at the first corner tap and is not extended. Taps outside
                // the corner neither count nor reset. For example, taps from 0 s to 3.0 s all
                // count, but a tap at 3.1 s restarts the count at 1.
                if (agora - primeiroToqueEm > 3000) { primeiroToqueEm = agora; toquesNoCanto = 0 }
                toquesNoCanto++
                if (toquesNoCanto >= 7) {
                    toquesNoCanto = 0
                    pedirPin()
                    // Returning true keeps the seventh tap from reaching the WebView. The six taps
                    // before it were delivered normally.
                    return true
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * A wrong PIN only shows a toast and closes the dialog, so the seven corner taps must be
     * repeated to try again.
     */
    private fun pedirPin() {
        val campo = EditText(this)
        campo.inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD
        campo.hint = "PIN"
        AlertDialog.Builder(this)
            .setTitle("Manutenção")
            .setView(campo)
            .setPositiveButton("Entrar") { _, _ ->
                if (campo.text.toString() == config.pin) menuDeManutencao()
                else Toast.makeText(this, "PIN incorreto.", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("Cancelar", null)
            .show()
    }

    private fun menuDeManutencao() {
        val opcoes = arrayOf("Recarregar a tela", "Destravar (sair do modo quiosque)", "Trocar o modo deste aparelho", "Trocar o PIN")
        AlertDialog.Builder(this)
            .setTitle("Manutenção")
            .setItems(opcoes) { _, i ->
                when (i) {
                    0 -> web.loadUrl(config.urlInicial())
                    1 -> {
                        // The unlock lasts only until onResume calls travar() again.
                        destravar()
                        Toast.makeText(this, "Destravado. Reabrir o app trava de novo.", Toast.LENGTH_LONG).show()
                    }
                    2 -> confirmarTrocaDeModo()
                    3 -> trocarPin()
                }
            }
            .show()
    }

    /** O PIN de fábrica vale até alguém da manutenção escolher outro aqui. Vazio não é aceito. */
    private fun trocarPin() {
        val campo = EditText(this)
        campo.inputType = android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD
        campo.hint = "Novo PIN"
        AlertDialog.Builder(this)
            .setTitle("Trocar o PIN")
            .setView(campo)
            .setPositiveButton("Salvar") { _, _ ->
                val novo = campo.text.toString()
                if (novo.isEmpty()) Toast.makeText(this, "Informe o novo PIN.", Toast.LENGTH_SHORT).show()
                else { config.pin = novo; Toast.makeText(this, "PIN trocado.", Toast.LENGTH_SHORT).show() }
            }
            .setNegativeButton("Cancelar", null)
            .show()
    }

    private fun confirmarTrocaDeModo() {
        AlertDialog.Builder(this)
            .setTitle("Trocar o modo?")
            .setMessage("O aparelho volta para a tela de escolha (ERP, Mesa ou Totem).")
            .setPositiveButton("Trocar") { _, _ ->
                destravar()
                // Clearing must happen before SetupActivity starts, or its onCreate would still
                // see a mode and jump straight back here. It also returns the PIN to PIN_PADRAO.
                config.limpar()
                startActivity(Intent(this, SetupActivity::class.java))
                finish()
            }
            .setNegativeButton("Cancelar", null)
            .show()
    }
}
