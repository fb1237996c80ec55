/*
 * Stand-in for the larger program's icon set: drawable ids of plain placeholder shapes in the
 * stand-ins' resources (stubs/res).
 */
package com.vellazo.core.designsystem.icon

import com.vellazo.core.designsystem.R

object LucraIcons {
    val appWarningBlocked = R.drawable.app_warning_blocked
    val editIcon = R.drawable.edit_icon
    val closeIcon = R.drawable.close_icon
}
