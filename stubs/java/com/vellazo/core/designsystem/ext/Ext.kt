/*
 * Stand-in for the larger program's Compose and Context extensions.
 */
package com.vellazo.core.designsystem.ext

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

/** Runs [onAppear] once, when first composed. */
@Composable
fun OnComposableAppear(onAppear: suspend () -> Unit) {
    LaunchedEffect(Unit) { onAppear() }
}

fun Context.copyToClipBoard(label: String, text: String) {
    (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(label, text))
}

fun Context.sendTextContent(text: String) {
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
    startActivity(Intent.createChooser(send, null))
}
