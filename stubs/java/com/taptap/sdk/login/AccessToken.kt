// Stand-in for the platform sign-in's token and account.
package com.taptap.sdk.login

class AccessToken(val token: String, val scopes: Set<String>)

class TapTapAccount(val accessToken: AccessToken?)
