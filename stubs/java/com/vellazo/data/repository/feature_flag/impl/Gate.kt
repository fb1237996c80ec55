/*
 * Stand-in for the larger program's feature gates: the one this module checks.
 */
package com.vellazo.data.repository.feature_flag.impl

enum class Gate { GYP_FTP_ENABLED }
