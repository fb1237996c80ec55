/*
 * Stand-in for the larger program's dialogs: a loading dialog, the payout explanation and a
 * slotted message dialog with one confirm button.
 */
package com.vellazo.core.designsystem.component.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.vellazo.core.designsystem.theme.onSurfaceColor
import com.vellazo.core.designsystem.theme.surfaceColor

@Composable
fun LoadingDialog(message: String) {
    Dialog(onDismissRequest = {}) {
        Column(
            Modifier.background(surfaceColor(), RoundedCornerShape(16.dp)).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            CircularProgressIndicator()
            Text(message, Modifier.padding(top = 16.dp), onSurfaceColor())
        }
    }
}

enum class PayoutInfoFormat(val explanation: String) {
    FreeForAll("The winner takes the whole pot."),
    TeamVTeam("Every player on the winning team gets an equal share of the pot."),
}

@Composable
fun PayoutInfoDialog(format: PayoutInfoFormat, onDismissRequest: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismissRequest,
        title = { Text("Payout") },
        text = { Text(format.explanation) },
        confirmButton = { TextButton(onClick = onDismissRequest) { Text("Got It") } },
    )
}

/** A message dialog; its grey container keeps both a dark title and a light body readable. */
@Composable
fun SlottedDialog(
    icon: @Composable () -> Unit,
    title: String,
    message: String,
    titleColor: Color,
    bodyColor: Color,
    confirmLabel: String,
    confirmTextColor: Color,
    confirmContainerColor: Color,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = icon,
        title = { Text(title, color = titleColor) },
        text = { Text(message, color = bodyColor) },
        confirmButton = {
            Button(onClick = onConfirm, colors = ButtonDefaults.buttonColors(confirmContainerColor, confirmTextColor)) {
                Text(confirmLabel)
            }
        },
        containerColor = Color(0xFF7C8799),
    )
}
