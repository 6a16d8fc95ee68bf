/*
 * Holds the request paths for global config, real-name tokens and their upgrade, manual
 * verification, user config, heartbeat, payment submission and payable checks, so requests can
 * share one string per endpoint.
 */
package com.taptap.sdk.compilance.constants

internal object RequestPath {

    const val GET_REAL_NAME_GLOBAL_CONFIG = "/real-name/v1/get-global-config"

    const val GET_TAP_TOKEN = "/real-name/v1/anti-addiction-token-taptap"

    const val IDENTITY_VERIFY = "/real-name/v1/anti-addiction-token"

    const val UPGRADE_TOKEN = "/real-name/v1/anti-addiction-token-upgrade"

    const val IDENTITY_VERIFY_MANUAL = "/real-name/v1/anti-addiction-token-manual"

    const val GET_USER_ANTI_CONFIG = "/anti-addiction/v1/get-config-by-token"

    const val SUBMIT_PAYMENT = "anti-addiction/v1/payment-submit"

    const val HEARTBEAT = "/anti-addiction/v1/heartbeat"

    const val CHECK_PAYABLE = "/anti-addiction/v1/payable"
}
