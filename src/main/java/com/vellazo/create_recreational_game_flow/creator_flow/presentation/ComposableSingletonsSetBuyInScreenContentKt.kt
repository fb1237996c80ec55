/*
 * Supplies a custom slider thumb: a 44dp white square with 8dp rounded corners, holding a centred
 * 24dp canvas that draws two light-grey vertical grip lines. The SliderState argument fits the
 * thumb slot's signature but is never read, so the thumb looks the same at every slider value.
 */
package com.vellazo.create_recreational_game_flow.creator_flow.presentation

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.SliderState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsSetBuyInScreenContentKt {

    // Slider thumb: a white rounded square with two vertical grip lines
    internal val sliderThumb: @Composable (SliderState) -> Unit =
        { sliderState: SliderState ->
            Box(
                modifier = Modifier.size(44.dp).clip(RoundedCornerShape(8.dp)).background(Color.White),
                contentAlignment = Alignment.Center,
                content = {
                    Canvas(
                        modifier = Modifier.size(24.dp),
                        onDraw = {
                            val lineSpacing = size.width / 3
                            val lineHeight = size.height * 0.6f
                            val startY = (size.height - lineHeight) / 2

                            for (i in 0..<2) {
                                // The lines sit at one third and two thirds of the canvas width.
                                // On a 24px canvas, lineSpacing is 8, so x is 8 and then 16, which
                                // leaves equal 8px gaps at each side and between the lines.
                                val x = lineSpacing + i * lineSpacing
                                // Each line spans the middle 60% of the height: for 24px,
                                // lineHeight is 14.4 and startY is 4.8, so the line ends at 19.2.
                                // Round caps extend each end by half of the 5px stroke.
                                drawLine(
                                    color = Color.LightGray,
                                    start = Offset(x, startY),
                                    end = Offset(x, startY + lineHeight),
                                    strokeWidth = 5.0f,
                                    cap = StrokeCap.Round
                                )
                            }
                        })
                }
            )
        }
}
