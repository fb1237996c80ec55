/*
 * Shows a large dollar buy-in amount that can switch into a numeric text field, a drag slider, and
 * the player's available funds. Apart from the edit flag and the typed text, the composable holds
 * no amount of its own. Every change from typing, the edit icon or the slider goes out through one
 * callback, and the caller feeds the new amount back in as buyInAmount. Typed input is bounded by
 * maxBuyIn, while the slider is scaled by maxSliderBuyIn and its drag range never goes above 100.
 * BuyInSlider draws its own track and fill under a transparent Material Slider that supplies only
 * the thumb and the drag handling.
 */
package com.vellazo.create_recreational_game_flow.creator_flow.presentation

import android.text.TextUtils
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellazo.common.wholeNumberOrRoundTwoDecimalString
import com.vellazo.core.designsystem.haptic.SelectionHaptic
import com.vellazo.core.designsystem.haptic.performErrorHaptic
import com.vellazo.core.designsystem.icon.LucraIcons
import com.vellazo.core.designsystem.theme.BodyFont
import com.vellazo.core.designsystem.theme.H1Font
import com.vellazo.core.designsystem.theme.backgroundColor
import com.vellazo.core.designsystem.theme.medium
import com.vellazo.core.designsystem.theme.onBackgroundColor
import com.vellazo.core.designsystem.theme.onBackgroundVariantColor
import com.vellazo.core.designsystem.theme.primaryColor
import kotlin.math.min

/**
 * The caller must apply each value passed to onBuyInAmountUpdated to buyInAmount, or the shown
 * amount and the slider will not move. maxBuyIn limits typed and icon-confirmed amounts, and
 * maxSliderBuyIn only sets the slider's scale.
 */
@Composable
fun SetBuyInScreenContent(
    buyInAmount: Int,
    availableFunds: Double,
    maxBuyIn: Int,
    maxSliderBuyIn: Int,
    onBuyInAmountUpdated: (Int) -> Unit,
) {
    // Toggled only by the edit icon and the keyboard Done action. It selects whether the TextField
    // or the Text is composed, and it triggers the focus effect below.
    val isEditing = remember { mutableStateOf(false) }
    // Seeded from buyInAmount and seeded again whenever it changes, so a slider move is what the
    // field shows and what the confirm icon reports. It holds digits without the dollar sign.
    var editableAmount by remember(buyInAmount) { mutableStateOf(buyInAmount.toString()) }
    val focusManager = LocalFocusManager.current
    val view = LocalView.current
    val focusRequester = remember { FocusRequester() }

    // Runs after the composition that switched to editing, when the TextField carrying
    // focusRequester is already attached, so the number keyboard comes up without another tap.
    // Leaving edit mode needs nothing here because both exit paths clear focus themselves.
    LaunchedEffect(isEditing.value) {
        if (isEditing.value) {
            focusRequester.requestFocus()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Text(
            text = "Set the Buy In",
            modifier = Modifier.padding(top = 60.dp),
            style = BodyFont().medium(),
            color = onBackgroundVariantColor()
        )

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp, bottom = 42.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
        ) {
            // The field's text is rebuilt from editableAmount on every recomposition, with the
            // cursor pinned after the last digit. The +1 in the selection counts the leading
            // dollar sign.
            if (isEditing.value) {
                TextField(
                    value = TextFieldValue(
                        text = "$$editableAmount",
                        selection = TextRange(editableAmount.length + 1)
                    ),
                    onValueChange = { newValue ->
                        val newAmount = newValue.text.removePrefix("$")
                        if (newAmount.isNotBlank() && TextUtils.isDigitsOnly(newAmount)) {
                            // removePrefix has already dropped the leading dollar sign, so typing
                            // 0 after "$25" gives "250" here. Digits past the Int range give null.
                            val newAmountInt = newAmount.toIntOrNull()

                            // Out-of-range input is rejected rather than clamped. With maxBuyIn
                            // 600, "$2500" triggers an error haptic and editableAmount stays
                            // "250", so the field redraws its previous text. Accepted values are
                            // reported on every keystroke, which keeps the slider and the caller
                            // in step while typing.
                            if (newAmountInt !in 0..maxBuyIn) {
                                performErrorHaptic(view)
                            } else {
                                editableAmount = newAmount
                                onBuyInAmountUpdated(newAmount.toInt())
                            }
                        } else if (newAmount.isBlank()) {
                            // Deleting every digit shows "$0" and reports zero instead of leaving
                            // the field empty.
                            editableAmount = "0"
                            onBuyInAmountUpdated(0)
                        } else {
                            // Reached for non-digit characters such as a decimal point or minus
                            // sign. The text stays as it was.
                            performErrorHaptic(view)
                        }
                    },
                    textStyle = H1Font().copy(
                        fontSize = 80.sp,
                        textAlign = TextAlign.Center
                    ),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Done
                    ),
                    keyboardActions = KeyboardActions(
                        onDone = {
                            isEditing.value = false
                            focusManager.clearFocus()
                        }
                    ),
                    colors = TextFieldDefaults.colors(
                        focusedTextColor = onBackgroundColor(),
                        unfocusedTextColor = onBackgroundColor(),
                        disabledTextColor = onBackgroundColor(),
                        focusedContainerColor = Color.Transparent,
                        unfocusedContainerColor = Color.Transparent,
                        disabledContainerColor = Color.Transparent,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent,
                        disabledIndicatorColor = Color.Transparent
                    ),
                    modifier = Modifier.focusRequester(focusRequester),
                    singleLine = true,
                )
            } else {
                // Outside edit mode the amount comes from buyInAmount, not editableAmount, so it
                // reflects slider changes too.
                Text(
                    text = "$${buyInAmount.wholeNumberOrRoundTwoDecimalString()}",
                    fontSize = 80.sp,
                    style = H1Font(),
                    color = onBackgroundColor()
                )
            }

            // One icon both enters and confirms the edit, and only its content description differs
            // between the two modes.
            Icon(
                painter = painterResource(LucraIcons.editIcon),
                contentDescription = if (isEditing.value) "Confirm edit" else "Edit buy-in amount",
                tint = onBackgroundColor(),
                modifier = Modifier
                    .size(24.dp)
                    .clickable {
                        // clamp the editable amount to be between 0 and maxBuyIn
                        if (isEditing.value) {
                            // An empty or unparsable string counts as 0, and coerceIn then bounds
                            // the result to 0..maxBuyIn before it is reported.
                            val newAmount = editableAmount.toIntOrNull() ?: 0
                            val clampedAmount = newAmount.coerceIn(0, maxBuyIn)
                            onBuyInAmountUpdated(clampedAmount)
                            focusManager.clearFocus()
                        }

                        // Toggling last means a tap in view mode only enters editing and reports
                        // nothing. The keyboard Done path exits without reporting, relying on the
                        // per-keystroke updates.
                        isEditing.value = !isEditing.value
                    }
            )
        }

        // The slider writes through the same callback as typing, so whichever input moved last
        // decides buyInAmount.
        BuyInSlider(
            value = buyInAmount,
            onValueChange = onBuyInAmountUpdated,
            minValue = 0,
            maxValue = maxSliderBuyIn,
        )

        Text(
            text = buildAnnotatedString {
                withStyle(style = SpanStyle(color = onBackgroundVariantColor())) {
                    append("Your available funds: ")
                }
                withStyle(style = SpanStyle(color = onBackgroundColor())) {
                    append("$${availableFunds.wholeNumberOrRoundTwoDecimalString()}")
                }
            },
            modifier = Modifier.padding(vertical = 22.dp),
            style = BodyFont().medium(),
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Draws a 10dp rounded track and a primary-colored fill, then lays a Material Slider on top with
 * transparent colors. That way only the slider's custom round thumb and its drag handling are
 * visible.
 */
@Composable
private fun BuyInSlider(
    value: Int,
    onValueChange: (Int) -> Unit,
    minValue: Int,
    maxValue: Int,
    modifier: Modifier = Modifier,
) {
    val view = LocalView.current
    // The fill fraction is the value's position within minValue..maxValue. For example, value 10
    // in 0..100 gives 0.1, so the fill covers a tenth of the width. The fill animates to each new
    // value, while the thumb follows the raw value.
    val animatedProgress by animateFloatAsState(
        targetValue = (value - minValue).toFloat() / (maxValue - minValue),
        label = "sliderProgress"
    )

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(44.dp)
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(10.dp)
                .align(Alignment.Center)
                .clip(RoundedCornerShape(2.dp))
                .background(backgroundColor().copy(alpha = 0.2f))
        )

        // CenterStart anchors the fill to the left edge, so fillMaxWidth(fraction) makes it grow
        // to the right.
        Box(
            modifier = Modifier
                .fillMaxWidth(animatedProgress)
                .height(10.dp)
                .align(Alignment.CenterStart)
                .clip(RoundedCornerShape(2.dp))
                .background(primaryColor())
        )

        // The drag range is capped at 100 whatever maxValue is, and steps 0 makes it continuous.
        // toInt truncates, so a drag to 37.8 reports 37. A tick haptic fires on each change.
        Slider(
            value = value.toFloat(),
            onValueChange = {
                SelectionHaptic.performFrequentSegmentTickHaptic(view)
                onValueChange(it.toInt())
            },
            valueRange = minValue.toFloat()..min(maxValue.toFloat(), 100f),
            steps = 0,
            modifier = Modifier.fillMaxWidth(),
            colors = SliderDefaults.colors(
                thumbColor = Color.Transparent,
                activeTrackColor = Color.Transparent,
                inactiveTrackColor = Color.Transparent
            ),
            thumb = {
                Box(
                    modifier = Modifier
                        .size(24.dp)
                        .clip(CircleShape)
                        .background(primaryColor())
                )
            }
        )
    }
}


/**
 * Keeps the amount in local state and writes callback values back into it, closing the loop a real
 * caller must close. maxBuyIn 600 against a slider scale of 100 lets typed amounts go past the
 * slider's range.
 */
@Preview
@Composable
private fun SetBuyInScreenContentPreview() {
    val buyInAmount = remember { mutableIntStateOf(10) }
    SetBuyInScreenContent(
        buyInAmount = buyInAmount.intValue,
        availableFunds = 500.02,
        maxBuyIn = 600,
        maxSliderBuyIn = 100,
        onBuyInAmountUpdated = { amount ->
            buyInAmount.intValue = amount
        }
    )
}
