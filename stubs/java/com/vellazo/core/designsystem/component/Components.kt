/*
 * Stand-in for the larger program's general design-system components: plain Material3 versions of
 * the ones that the screens call. PermissionActions stands in for the device's location permission
 * request with a dialog that asks for it.
 */
package com.vellazo.core.designsystem.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.vellazo.core.designsystem.theme.H5Font
import com.vellazo.core.designsystem.theme.onBackgroundColor

/** Forwards the lifecycle owner's events to [onEvent] while composed. */
@Composable
fun OnLifecycleEvent(onEvent: (owner: LifecycleOwner, event: Lifecycle.Event) -> Unit) {
    val currentOnEvent by rememberUpdatedState(onEvent)
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { owner, event -> currentOnEvent(owner, event) }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
}

@Composable
fun LoadingIcon(modifier: Modifier = Modifier) = CircularProgressIndicator(modifier)

enum class PermissionActionContents(val title: String, val message: String) {
    Location("Location needed", "Matchups are only offered where they are allowed, so your location is needed to go on."),
}

/** While [requesting], asks for the permission: Allow calls [onGranted], Not now calls [onDismiss]. */
@Composable
fun PermissionActions(
    contents: PermissionActionContents,
    requesting: Boolean,
    onDismiss: () -> Unit,
    onGranted: () -> Unit,
) {
    if (!requesting) return
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(contents.title) },
        text = { Text(contents.message) },
        confirmButton = { TextButton(onClick = onGranted) { Text("Allow") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Not now") } },
    )
}

/** Scrolls [mContent] and hands it the height that is available, as its minimum height. */
@Composable
fun ScrollableMinScreenWrapper(backgroundColor: Color, mContent: @Composable (minHeight: Dp) -> Unit) {
    BoxWithConstraints(Modifier.fillMaxSize().background(backgroundColor)) {
        val minHeight = maxHeight
        Column(Modifier.verticalScroll(rememberScrollState())) { mContent(minHeight) }
    }
}

/** Two options side by side; a tap reports whether the left one was chosen. */
@Composable
fun ToggleButton(
    leftOptionText: String,
    rightOptionText: String,
    width: Dp,
    height: Dp,
    shape: Shape,
    thumbShape: Shape,
    isLeftSelected: Boolean,
    backgroundColor: Color,
    thumbColor: Color,
    selectedTextStyle: TextStyle,
    onSelectionChanged: (isLeftSelected: Boolean) -> Unit,
) {
    Row(Modifier.size(width, height).clip(shape).background(backgroundColor).padding(3.dp)) {
        listOf(leftOptionText to true, rightOptionText to false).forEach { (text, isLeft) ->
            val selected = isLeft == isLeftSelected
            val color = if (selected) thumbColor else backgroundColor
            Box(
                Modifier.weight(1f).fillMaxHeight().clip(thumbShape).background(color)
                    .selectable(selected = selected, role = Role.Tab) { onSelectionChanged(isLeft) },
                contentAlignment = Alignment.Center,
            ) {
                Text(text, style = selectedTextStyle, color = if (color.luminance() > 0.18f) Color.Black else Color.White)
            }
        }
    }
}

@Composable
fun LucraTopAppBar(headerTitle: String, backArrowIcon: Painter, onBackArrowClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBackArrowClick) { Icon(backArrowIcon, "Back", tint = onBackgroundColor()) }
        Text(headerTitle, Modifier.weight(1f), onBackgroundColor(), style = H5Font(), textAlign = TextAlign.Center)
        Spacer(Modifier.size(48.dp))
    }
}

@Composable
fun LucraGradientBackground(content: @Composable () -> Unit) {
    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color(0xFF1B2140), Color(0xFF07090F))))) {
        content()
    }
}
