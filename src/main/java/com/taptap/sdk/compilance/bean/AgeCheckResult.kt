package com.taptap.sdk.compilance.bean

import kotlinx.serialization.Serializable

/**
 * Content rating check; nothing of it is read, unknown keys are ignored.
 */
@Serializable
class AgeCheckResult
