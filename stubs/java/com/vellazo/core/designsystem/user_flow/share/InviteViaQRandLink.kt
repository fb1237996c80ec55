/*
 * Stand-in for the larger program's invite block: the invite link as text (no QR code is drawn)
 * with Share and Copy buttons.
 */
package com.vellazo.core.designsystem.user_flow.share

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.vellazo.core.designsystem.component.button.SecondaryButton
import com.vellazo.core.designsystem.theme.BodySmallFont
import com.vellazo.core.designsystem.theme.onBackgroundColor
import com.vellazo.core.designsystem.theme.onBackgroundVariantColor

@Composable
fun InviteViaQRandLink(inviteLink: String, onShareByTextClick: () -> Unit, onCopyLinkClick: () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text("Invite players with this link", color = onBackgroundVariantColor(), style = BodySmallFont())
        Text(inviteLink, Modifier.padding(vertical = 12.dp), onBackgroundColor(), textAlign = TextAlign.Center)
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            SecondaryButton("Share", onShareByTextClick, Modifier.weight(1f))
            SecondaryButton("Copy", onCopyLinkClick, Modifier.weight(1f))
        }
    }
}
