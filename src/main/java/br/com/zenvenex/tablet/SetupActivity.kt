/*
 * Shows one card per mode and, once a mode is chosen, saves it in Config and opens KioskActivity.
 * A device that is already configured skips the screen entirely. Mesa asks for the table number
 * first, so its mode and table are saved together only after a number is confirmed.
 */
package br.com.zenvenex.tablet

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

/** A tela de escolha, primeira coisa que o app exibe até o aparelho ser configurado. */
class SetupActivity : AppCompatActivity() {

    private lateinit var config: Config

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        config = Config(this)

        // Já configurado? Pula direto pro quiosque.
        if (config.configurado) { abrirQuiosque(); return }

        setContentView(R.layout.activity_setup)
        val lista = findViewById<LinearLayout>(R.id.lista_modos)

        // Cards follow the enum's declaration order, so ERP comes first and Totem last.
        for (modo in Modo.entries) lista.addView(cartaoDe(modo))
    }

    private fun cartaoDe(modo: Modo): View {
        val linha = layoutInflater.inflate(R.layout.item_modo, null)
        linha.findViewById<TextView>(R.id.titulo).text = modo.rotulo
        linha.findViewById<TextView>(R.id.descricao).text = modo.descricao

        if (modo.disponivel) {
            linha.setOnClickListener { escolher(modo) }
        } else {
            // Modo indisponível: o cartão aparece apagado e não responde ao toque.
            linha.alpha = 0.35f
            // No click listener is set on this branch, so tapping an unavailable card never calls
            // escolher.
            linha.isClickable = false
        }

        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // Converts 16 dp to pixels: at density 2.0 the margin is 32 px.
        params.bottomMargin = (16 * resources.displayMetrics.density).toInt()
        linha.layoutParams = params
        return linha
    }

    private fun escolher(modo: Modo) {
        if (modo == Modo.MESA) {
            // Nothing is saved until a table number is confirmed, so tapping Voltar leaves the
            // device unconfigured and this screen stays open.
            perguntarMesa { numero ->
                config.modo = modo
                config.mesa = numero
                abrirQuiosque()
            }
            return
        }
        config.modo = modo
        abrirQuiosque()
    }

    /** Pede o número da mesa; só confirma com um número preenchido. */
    private fun perguntarMesa(aoConfirmar: (String) -> Unit) {
        val campo = EditText(this).apply {
            inputType = android.text.InputType.TYPE_CLASS_NUMBER
            hint = "Ex: 12"
            gravity = Gravity.CENTER
            textSize = 28f
            val pad = (24 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
        }
        val dialogo = AlertDialog.Builder(this)
            .setTitle("Qual é o número da mesa?")
            .setView(campo)
            .setPositiveButton("Confirmar", null) // o listener real entra abaixo, para não fechar com número vazio
            .setNegativeButton("Voltar", null)
            .create()
        dialogo.show()
        // The button exists only after show(). Replacing its listener here keeps the dialog open
        // on empty input, which the builder's default dismiss would not allow.
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            // Trimming makes input of only spaces count as empty.
            val numero = campo.text.toString().trim()
            if (numero.isEmpty()) {
                Toast.makeText(this, "Informe o número da mesa.", Toast.LENGTH_SHORT).show()
            } else {
                dialogo.dismiss()
                aoConfirmar(numero)
            }
        }
    }

    private fun abrirQuiosque() {
        startActivity(Intent(this, KioskActivity::class.java))
        // Finishing removes the setup screen from the back stack, so back cannot return to it from
        // the kiosk.
        finish()
    }
}
