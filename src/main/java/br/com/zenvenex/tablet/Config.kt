package br.com.zenvenex.tablet

import android.content.Context
import android.content.SharedPreferences

/** Quem está configurado pra quê no quiosque, e os endereços. Fica no tablet. */
class Config(contexto: Context) {

    /**
     * All settings live in one private preferences file, so limpar() wipes every key in it, the
     * PIN included.
     */
    private val prefs = contexto.getSharedPreferences("tauras", Context.MODE_PRIVATE)

    /** O modo escolhido na instalação. Null = o aparelho ainda não foi configurado. */
    var modo: Modo?
        get() = prefs.getString("modo", null)?.let { runCatching { Modo.valueOf(it) }.getOrNull() }
        set(v) = prefs.edit().putString("modo", v?.name).apply()

    /** Unidade em que o aparelho pertence. */
    var unidade: String?
        get() = prefs.getString("unidade", null)
        set(v) = prefs.edit().putString("unidade", v).apply()

    var mesa: String?
        get() = prefs.getString("mesa", null)
        set(v) = prefs.edit().putString("mesa", v).apply()

    /** PIN que quebra a trava e abre o menu de manutenção. */
    var pin: String
        get() = prefs.getString("pin", PIN_PADRAO) ?: PIN_PADRAO
        set(v) = prefs.edit().putString("pin", v).apply()

    /**
     * Only modo decides this. A stored name that no longer matches a Modo constant reads as null,
     * which sends the device back to setup.
     */
    val configurado: Boolean get() = modo != null

    fun limpar() = prefs.edit().clear().apply()

    /** Por onde o quiosque abre assim que sobe, conforme o modo. */
    fun urlInicial(): String = when (modo) {
        Modo.ERP -> NUVEM
        // Mesa e Totem abrem a subpasta /tablet da mesma Nuvem; a Mesa leva o número da mesa.
        Modo.MESA, Modo.TOTEM -> "$NUVEM/tablet" + (mesa?.let { "?mesa=$it" } ?: "")
        // With no mode, the root address opens, the same as ERP.
        null -> NUVEM
    }

    companion object {
        /** Endereço do sistema na Nuvem. */
        const val NUVEM = "https://erp.example"

        /** PIN de fábrica. */
        private const val PIN_PADRAO = "2468"
    }
}
