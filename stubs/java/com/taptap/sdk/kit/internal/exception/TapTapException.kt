// Stand-in for the SDK kit's exception type.
package com.taptap.sdk.kit.internal.exception

class TapTapException(message: String) : Exception(message)
