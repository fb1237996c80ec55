/*
 * Shows a how-to-win explanation in the design system's slotted dialog, with a single Got It
 * button. Confirming and dismissing both call onDismiss, so the caller handles either path through
 * one callback.
 */
package com.vellazo.create_recreational_game_flow.creator_flow.presentation.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import com.vellazo.core.designsystem.component.dialog.SlottedDialog

@Composable
fun HowToWinInfoDialog(
    title: String,
    description: String,
    onDismiss: () -> Unit
) {
    SlottedDialog(
        {},
        title = title,
        message = description,
        titleColor = Color.Black,
        bodyColor = Color.White,
        confirmLabel = "Got It",
        confirmTextColor = Color.Black,
        confirmContainerColor = Color.White,
        onConfirm = onDismiss,
        onDismiss = onDismiss
    )
}

/**
 * Preview with sample title and description text; its dismiss callback does nothing.
 */
@Preview
@Composable
private fun HowToWinInfoDialogPreview() {
    HowToWinInfoDialog(
        title = "How to Win",
        description = "The winning team splits the total pot equally, and the amount each winning player gets is based off of the below formula.",
        onDismiss = {}
    )
}
