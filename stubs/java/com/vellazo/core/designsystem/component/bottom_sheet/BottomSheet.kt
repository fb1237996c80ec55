/*
 * Stand-in for the larger program's slotted bottom sheet: a Material3 modal sheet with a header and
 * a content slot. A back press calls onDismiss; dismissing the sheet by a swipe or a tap outside
 * calls onDismissRequest.
 */
package com.vellazo.core.designsystem.component.bottom_sheet

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ModalBottomSheetProperties
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.vellazo.core.designsystem.theme.onBackgroundColor

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SlottedBottomSheetModal(
    isVisible: Boolean,
    onDismissRequest: () -> Unit,
    onDismiss: () -> Unit,
    sheetState: SheetState,
    header: @Composable () -> Unit,
    content: @Composable () -> Unit,
) {
    if (!isVisible) return
    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        sheetState = sheetState,
        properties = ModalBottomSheetProperties(shouldDismissOnBackPress = false),
    ) {
        BackHandler(onBack = onDismiss)
        header()
        content()
    }
}

@Composable
fun DefaultSlottedBottomSheetHeader(title: String, showBackButton: Boolean, onBackClick: () -> Unit, titleTextStyle: TextStyle) {
    Box(Modifier.fillMaxWidth().padding(horizontal = 8.dp)) {
        if (showBackButton) {
            IconButton(onClick = onBackClick, modifier = Modifier.align(Alignment.CenterStart)) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = onBackgroundColor())
            }
        }
        Text(title, Modifier.align(Alignment.Center).padding(vertical = 12.dp), onBackgroundColor(), style = titleTextStyle)
    }
}
