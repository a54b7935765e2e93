/*
 * Shared helpers for the Robolectric tests: a fresh Config over the test application, the screen
 * an activity started last, the address the kiosk WebView loaded last, and the newest alert dialog
 * with its text field. Each one reads what Robolectric shadows have already recorded, so it must
 * be called after the action that produced the intent, load or dialog.
 */
package br.com.zenvenex.tablet

import android.app.Activity
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Ajudas dos testes: a configuração do aparelho, a próxima tela e os diálogos. */
val config get() = Config(RuntimeEnvironment.getApplication())

/** Sobe a tela que [de] abriu por último, conferindo que é a [classe] esperada. */
fun <T : Activity> proxima(de: Activity, classe: Class<T>): T {
    // nextStartedActivity removes the intent from the shadow's queue, so a second call for the
    // same start finds nothing.
    val intent = shadowOf(de).nextStartedActivity
    assertEquals(classe.name, intent.component!!.className)
    // The recorded intent is reused so its extras reach the new screen, and setup() runs it
    // through create, start and resume.
    return Robolectric.buildActivity(classe, intent).setup().get()
}

/**
 * Only the latest loadUrl counts, so a test that loads another page afterwards sees that page
 * instead.
 */
fun urlCarregada(quiosque: Activity): String = shadowOf(quiosque.findViewById<WebView>(R.id.web)).lastLoadedUrl

fun ultimoDialogo() = ShadowDialog.getLatestDialog() as AlertDialog

/**
 * The cast works only while the dialog's custom view holds a single EditText.
 */
fun campoDe(dialogo: AlertDialog) = dialogo.findViewById<FrameLayout>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as EditText
