/*
 * Stand-in for the larger program's design-system theme: a dark Material3 colour scheme, the
 * colour and font functions that the screens call, and LucraFont's two text styles.
 */
package com.vellazo.core.designsystem.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

val electric_Green = Color(0xFF39E58C)
val error_Main = Color(0xFFFF5C5C)

private val lucraColors = darkColorScheme(
    primary = Color(0xFF7AA2FF),
    onPrimary = Color.Black,
    background = Color(0xFF07090F),
    onBackground = Color.White,
    surface = Color(0xFF1A1F2E),
    onSurface = Color.White,
    onSurfaceVariant = Color(0xFFA3A9BC),
    surfaceDim = Color(0xFF0B0E18),
)

@Composable
fun LucraTheme(content: @Composable () -> Unit) = MaterialTheme(colorScheme = lucraColors, content = content)

/** The colours of the current theme. */
@Composable
fun provideStyleGuide(): ColorScheme = MaterialTheme.colorScheme

@Composable fun primaryColor() = MaterialTheme.colorScheme.primary
@Composable fun backgroundColor() = MaterialTheme.colorScheme.background
@Composable fun backgroundDimColor() = MaterialTheme.colorScheme.surfaceDim
@Composable fun onBackgroundColor() = MaterialTheme.colorScheme.onBackground
@Composable fun onBackgroundVariantColor() = MaterialTheme.colorScheme.onSurfaceVariant
@Composable fun surfaceColor() = MaterialTheme.colorScheme.surface
@Composable fun onSurfaceColor() = MaterialTheme.colorScheme.onSurface
@Composable fun onSurfaceVariantColor() = MaterialTheme.colorScheme.onSurfaceVariant

fun H1Font() = TextStyle(fontSize = 40.sp, fontWeight = FontWeight.Bold)
fun H2Font() = TextStyle(fontSize = 28.sp, fontWeight = FontWeight.Bold)
fun h3Font() = TextStyle(fontSize = 22.sp, fontWeight = FontWeight.SemiBold)
fun H4Font() = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
fun H5Font() = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
fun BodyFont() = TextStyle(fontSize = 16.sp)
fun BodySmallFont() = TextStyle(fontSize = 14.sp)
fun CaptionFont() = TextStyle(fontSize = 12.sp)

fun TextStyle.medium() = copy(fontWeight = FontWeight.Medium)
fun TextStyle.normal() = copy(fontWeight = FontWeight.Normal)

enum class LucraFont(private val style: TextStyle) {
    PageTitle(TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)),
    Standard(TextStyle(fontSize = 14.sp));

    fun getTextStyle() = style
}
