/*
 * Stand-in for the larger program's user, reward and navigation models (package com.vellazo), with
 * only the members that this module calls. The funds and demographic checks work for real.
 */
package com.vellazo

enum class VerificationProcedure { FullKYCVerification }

sealed interface FundsCheckStatus {
    data object IdVerificationRequired : FundsCheckStatus
    data object InsufficientFunds : FundsCheckStatus
    data object SufficientFunds : FundsCheckStatus
}

/** Which demographic data the server wants before a user may play. */
data class DemographicUserProperties(val collectName: Boolean = false, val collectDateOfBirth: Boolean = false)

data class PrivateInfo(val balance: Double = 0.0, val firstName: String? = null, val dateOfBirth: String? = null)

data class LucraUser(
    val id: String,
    val username: String,
    val avatarUrl: String? = null,
    val privateInfo: PrivateInfo? = null,
    val verifiedProcedures: Set<VerificationProcedure> = emptySet(),
) {
    /** The form that previews use: a display name and a profile image. */
    constructor(id: String, name: String, profile_image_url: String? = null) :
        this(id = id, username = name, avatarUrl = profile_image_url)

    val idString: String get() = id

    fun checkAvailableFunds(
        verificationProcedure: VerificationProcedure,
        minimumRequired: Double,
        shouldByPassVerification: Boolean,
    ): FundsCheckStatus = when {
        !shouldByPassVerification && verificationProcedure !in verifiedProcedures -> FundsCheckStatus.IdVerificationRequired
        (privateInfo?.balance ?: 0.0) < minimumRequired -> FundsCheckStatus.InsufficientFunds
        else -> FundsCheckStatus.SufficientFunds
    }

    fun requiresDemographicCollection(properties: DemographicUserProperties): Boolean =
        (properties.collectName && privateInfo?.firstName == null) ||
            (properties.collectDateOfBirth && privateInfo?.dateOfBirth == null)
}

data class Reward(
    val id: String,
    val title: String,
    val descriptor: String,
    val bannerIconUrl: String? = null,
    val bannerPhotoUrl: String? = null,
    val terms: String? = null,
    val metadata: Map<String, String> = emptyMap(),
)

data class ReferralDeeplink(val inviterId: String, val inviterUsername: String, val contestId: String)

interface LucraNavigationDestination {
    val route: String
    val destination: String
}
